/*
 * Records licensing client progress events as timestamped lines in a log file. The constructor
 * opens the file, truncating any earlier content, and writes a first line naming engine or console
 * events. Each listener callback then builds a message and passes it to logEvent. deleteLogFile
 * closes the writer and removes the file, so it belongs at the end of use.
 */
package com.obnero.dratafen.licensing;

import com.obnero.licensing.client.ConnectionProgressListener;
import com.obnero.licensing.client.LicenseManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger class for license events.
 * A log file is generated for the following events:
 * <li> connect to server </li>
 * <li> new license  request </li>
 * <li> renewal license request </li>
 * <li> error reading files </li>
 * <li> error writing files </li>
 * <p>
 * @see LicenseManager
 */
public class JPConnectionProgressLogger implements ConnectionProgressListener
{
    private File logFile = null;
    private PrintWriter prWriter = null;
    /**
     * Each line starts with the time in this pattern, which ends in a space that separates it from
     * the message.
     */
    private SimpleDateFormat formatter;

    public JPConnectionProgressLogger(File file, boolean engineEvents)
        throws IOException
    {
        formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ");
        logFile = file;
        try
        {
            // Auto-flush is on, so each println writes its line through to the file at once.
            prWriter = new PrintWriter( new BufferedWriter(new FileWriter(file)), true);
        }
        catch(IOException e)
        {
            // The writer is cleared and the error rethrown, so no logger is returned without an
            // open file.
            prWriter = null;
            throw e;
        }
        if(engineEvents)
            logEvent("Logging engine events");
        else
            logEvent("Logging console events");
    }

    /////////////////////////////////////////////////////
    ///  ConnectionProgressListener implementation
    /////////////////////////////////////////////////////
    public void connectingToServerBegin(java.net.URL serverUrl)
    {
        // The server address is appended only when one is given, e.g. "Connecting to server: "
        // followed by the URL.
        StringBuffer buff = new StringBuffer("Connecting to server");
        if(serverUrl != null)
        {
            buff.append(": ");
            buff.append(serverUrl.toString()) ;
        }
        logEvent(buff.toString());
    }

    public void connectingToServerSucceeded(java.net.URL serverUrl)
    {
        StringBuffer buff = new StringBuffer("Successfully connected to server");
        if(serverUrl != null)
        {
            buff.append(": ");
            buff.append(serverUrl.toString()) ;
        }
        logEvent(buff.toString());
    }

    public void connectingToServerFailed(java.net.URL serverUrl, IOException error)
    {
        StringBuffer buff = new StringBuffer("Failed to connect to server");
        if(serverUrl != null)
        {
            buff.append(": ");
            buff.append(serverUrl.toString()) ;
        }
        logEvent(buff.toString());
        // The cause goes on a second, tab-indented line after the failure line.
        if(error != null)
            logEvent("\terror: " + error.getMessage() );
    }

    /** Logs the licensing server the new license is requested from. */
    public void getNewLicenseBegin(LicenseManager manager)
    {
        // Requires a non-null manager, since its licensing server is read directly.
        logEvent("REQ new license from: " + manager.getLicensingServer());
    }
    public void getNewLicenseSucceeded(LicenseManager manager)
    {
        logEvent("New license REQ succeeded.");
    }
    public void getNewLicenseFailed(LicenseManager manager)
    {
        logEvent("New license REQ failed. Message: " + manager.getErrorMessage());
    }

    public void licenseRenewalBegin(LicenseManager manager)
    {
        logEvent("REQ renew license from: " + manager.getLicensingServer());
    }
    public void licenseRenewalSucceeded(LicenseManager manager)
    {
        logEvent("Renew license REQ succeeded.");
    }
    public void licenseRenewalFailed(LicenseManager manager)
    {
        // The manager's error message is read at failure time and appended to the line.
        logEvent("Renew license REQ failed. Message: " +
                manager.getErrorMessage() );
    }


    //-- errorReadingFile
    public void errorReadingFile(File file, IOException error)
    {
        StringBuffer buff = new StringBuffer("Error reading file");
        if(file != null)
        {
            buff.append(": ");
            buff.append(file.getPath());
        }
        // The message part is added even when no file is given, producing for example "Error
        // reading file msg: " followed by the error text.
        buff.append(" msg: ");
        buff.append(error.getMessage());
        logEvent(buff.toString());
    }

    //-- errorWritingFile
    public void errorWritingFile(File file, IOException error)
    {
        StringBuffer buff = new StringBuffer("Error writing file");
        if(file != null)
        {
            buff.append(": ");
            buff.append(file.getPath());
        }
        buff.append(" msg: ");
        buff.append(error.getMessage());
        logEvent(buff.toString());
    }

    /** Closes the writer and deletes the log file. */
    public void deleteLogFile() throws  IOException, SecurityException
    {
        // The writer is closed before the file is deleted, so buffered lines are written out and
        // the file handle is released first.
        if(prWriter != null)
            prWriter.close();
        if(logFile != null)
            logFile.delete();
    }
    /** Writes a timestamped line to the log. */
    public void logEvent(String msg)
    {
        // Does nothing when no writer is open.
        if( prWriter != null)
        {
            // The date is formatted at the moment of the call, so the timestamp marks when the
            // event was logged.
            prWriter.println(formatter.format(new Date()) + msg);
        }
    }

} //end of JPConnectionProgressLogger
