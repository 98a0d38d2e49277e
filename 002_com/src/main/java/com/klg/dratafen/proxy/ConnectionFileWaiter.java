/*
 * Polls a connection properties file on its own thread and, once the file is complete, passes the
 * client address to the viewer agent so it can attach to the session. startWaiting creates and
 * starts the thread, and run shows a progress meter before it loops. Every 100 ms the loop checks
 * whether the user cancelled, then rereads the file through getClientData. It stops on an error
 * value, on an attach or on a read failure. All Swing work and agent updates are posted to the
 * event thread with invokeLater.
 */
package com.klg.dratafen.proxy;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPProgressMeterUpdater;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Run;
import com.klg.dratafen.connection.JPViewerAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Waits for data to appear in the connections file and then attaches to the
 * java process.
 */
public class ConnectionFileWaiter extends Thread {
    /** Checks for the existence of this line in connections file,
     *  marks end of file
     */
    public static final String CONNECTION_FILE_END = "Connection.File.End";

    /** This is the key in the connection file  which specifies the URI
     *  where the CM can be contacted.
     */
    public static final String CONNECTION_FILE_CLIENT_DATA = "Client.Port";	// need terminological uniformity here

    /** This is the key in the connection file which specifies that Fiddle encountered an error trying to start the client in remote connection mode.  */
    public static final String CONNECTION_FILE_ERROR = "Connection.File.Error";
    /** This is the value in the connection file which has the error message */
    public static final String CONNECTION_FILE_ERROR_VALUE = "LauncherError";

    private static final Logger CM_LOG =
            Logger.getLogger(JPLogger.CM.getName ());
    private String connectionFileName;
    private JPProgressMeterUpdater progressMeter;
    private JPViewerAgent agent;

    private ConnectionFileWaiter () {
    }

    /**
     * The progress meter is built here but is not shown until run starts, so constructing the
     * object has no visible effect.
     */
    private ConnectionFileWaiter (String connectionFileName, JPViewerAgent agent) {
        assert (connectionFileName != null) : "Invalid assumption that fileName will be non-null";
        this.connectionFileName = connectionFileName;
        progressMeter   = new JPProgressMeterUpdater (false, JPResourceManager.getInstance().getString("cfwWaitMsg"));
        this.agent = agent;
    }

    /**
     * This is the only way to create a waiter; it returns as soon as the named thread is started.
     */
    public static void startWaiting (String fileName, JPViewerAgent agent) {
        ConnectionFileWaiter waiter = new ConnectionFileWaiter (fileName, agent);
        waiter.setName("connectionFileWaiter");
        waiter.start ();
    }

    @Override
    public void run () {
        // The meter is shown first so that the user can cancel while the file is still empty or
        // incomplete.
        progressMeter.show ();
        CM_LOG.fine("Waiting for connection file to be written");
        while (true) {
            try {
                // An interrupt only cuts this pause short; the loop keeps polling until cancel,
                // error or attach.
                sleep (100);
            } catch (InterruptedException iex) {
            }
            if (progressMeter.wasCancelled ())
                return;
            String clientData;
            try {
                CM_LOG.finer("Checking for data in connection file");
                // getClientData returns null until the end marker key is present, so a partly
                // written file just leads to another poll.
                clientData = getClientData ();
                if (clientData != null) {
                    // A launcher error ends the wait quietly, stopping the meter without a dialog
                    // or an attach.
                    if (clientData.equals(CONNECTION_FILE_ERROR_VALUE)) {
                        progressMeter.stopUpdate ();
                        return;
                    }
                    CM_LOG.fine("Found data in connection file");
                    CM_LOG.fine("Attaching to CM");
                    // The meter is not stopped here; it is handed on to Run.attachToSession along
                    // with the agent.
                    attachToCM (clientData);
                    return;
                }
            } catch (IOException ex) {
                // A file that does not exist yet raises FileNotFoundException, which is an
                // IOException, so it also ends the wait with the warning dialog.
                progressMeter.stopUpdate ();
                SwingUtilities.invokeLater (new Runnable () {
                    @Override
                    public void run () {
                        JOptionPane.showMessageDialog (DrataFen.app.getTopFrame(),
                                JPResourceManager.getInstance().getString("cfwFailMsg"),
                                JPResourceManager.getInstance().getTitle("launchWarning"),
                                JOptionPane.WARNING_MESSAGE);
                        if (agent != null) {
                            agent.setProgramState(JPViewerAgent.DISCONNECTED);
                        }
                    }
                });
                return;
            }
        }
    }

    private void attachToCM (final String clientData) {
        SwingUtilities.invokeLater (new Runnable () {
            @Override
            public void run () {
                agent.setHostAndPort(clientData);
                Run.attachToSession (agent, progressMeter);
            }
        });
    }

    /**
     * The whole file is reloaded into a fresh Properties object on every poll.
     */
    private String getClientData () throws IOException {
        InputStream inputStream = new FileInputStream (connectionFileName);
        Properties props = new Properties ();
        try {
            props.load (inputStream);
        } finally {
            // Closing in finally releases the file even when load throws.
            inputStream.close  ();
        }

        // Only the presence of the end marker counts; its value is never read.
        String isEnd = props.getProperty (CONNECTION_FILE_END);
        if (null == isEnd)
            return null;

        String clientData = props.getProperty (CONNECTION_FILE_CLIENT_DATA);
        // Without a client port, the error key's value is returned as is, and run stops only when
        // it equals CONNECTION_FILE_ERROR_VALUE.
        if (clientData == null) {
            String error = props.getProperty (CONNECTION_FILE_ERROR);
            if (error == null) {
                throw new IOException ("Missing client data in connection file");
            }
            else {
                return error;
            }

        }
        clientData = clientData.trim ();
        // A value without a colon is a bare port, so the local host name is prepended; for
        // example, "4567" on host "hostA" becomes "hostA:4567".
        if (clientData.indexOf (':') == -1) {
            String host;
            try {
                host = InetAddress.getLocalHost ().getHostName ();
                if (host.equals ("0.0.0.0")) {
                    host = "localhost";
                }
            } catch (UnknownHostException ex) {
                //! assume loopback address!
                host = "localhost";
            }
            clientData = host + ":" + clientData;
        }
        return clientData;
    }

}
