/*
 * Runs a fixed five-byte handshake on an accepted socket and logs failures and exceptions at FINE
 * level through the general logger. The handshake alternates: the server writes a magic byte, then
 * reads and checks the client's reply. On any mismatch it shuts down both directions of the socket
 * and returns false.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.raldaro.commonui.util.SocketListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JPSocketListener extends SocketListener {

/**
 * Needs at least five entries. Indexes 0, 2 and 4 are sent, and 1 and 3 are expected from the
 * client. write keeps only the low byte, and read yields 0 to 255 or -1.
 */
private int[] magicBytes;

    public JPSocketListener( int[] magicBytes )
    {
        this.magicBytes = magicBytes;
    }

    /**
     * the server sends the first magic byte, expects the second from the client,
     * sends the third, expects the fourth and finally sends the fifth
     */
    protected boolean serverHandShake( Socket accept )
            throws IOException
    {
        OutputStream out = accept.getOutputStream();
        InputStream in = accept.getInputStream();
        out.write(magicBytes[0]);
        // Flushing before each blocking read lets the client see the byte it must answer.
        out.flush();
        if( in.read() != magicBytes[1] )
        {
            closeStreams( accept );
            return false;
        }
        out.write(magicBytes[2]);
        out.flush();
        if( in.read() != magicBytes[3])
        {
            closeStreams( accept );
            return false;
        }
        out.write(magicBytes[4]);
        out.flush();
        return true;
    }

    private void closeStreams( Socket accept )
            throws IOException
    {
        // Only the streams are shut down. The socket itself is not closed here.
        accept.shutdownOutput();
        accept.shutdownInput();
    }


    /**
     * Override this if you must do something special when the handshake fails.
     */
    protected void handleFailedHandShake( Socket accept )
    {
        // Checked only when assertions are enabled.
        assert accept.getInetAddress() != null:
                "invalid assumption that socket is still connected";
        Logger.getLogger( JPLogger.GENERAL.getName() ).fine(
                "JPSocketListener handShake failed from: " +
                accept.getInetAddress().getHostName() );
    }

    protected void handleIOException( IOException e )
    {
        Logger.getLogger( JPLogger.GENERAL.getName() ).log(
                Level.FINE, "JPSocketListener IOException", e );
    }

    protected void handleInterruptedException( InterruptedException e )
    {
        Logger.getLogger( JPLogger.GENERAL.getName() ).fine( "Failed to join listening thread" );
    }

}
