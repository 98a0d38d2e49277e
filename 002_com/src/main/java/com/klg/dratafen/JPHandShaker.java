package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.raldaro.commonui.util.HandShaker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Logger;

/**
 * DrataFen implementation of HandShaker.
 *
 */
public class JPHandShaker extends HandShaker {
    /**
     * Needs at least five values: even indexes are expected from the server and odd indexes are
     * sent back, strictly alternating.
     */
    private int [] magicBytes;

    public JPHandShaker(int [] magicBytes) {
        this.magicBytes = magicBytes;
    }

    /**
     * performs a handshake with the remote server
     *
     * @param socket
     * @return true if successful, else false
     */
    public boolean clientHandShake(Socket socket) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            return false;
        }

        // set a read timeout to avoid getting hung up
        try {
            // A read blocked for over 2000 ms throws SocketTimeoutException, an IOException, so
            // the handshake fails instead of hanging.
            socket.setSoTimeout(2000);
        } catch (SocketException e) {
            Logger.getLogger(JPLogger.INIT.getName()).fine("WARNING! JPHandShaker unable to set socket timeout");
            return false;
        }

        try {
            // handshaker protocol
            if (in.read() != magicBytes[0]) {
                closeStreams(socket);
                return false;
            }
            out.write(magicBytes[1]);
            out.flush();
            if (in.read() != magicBytes[2]) {
                closeStreams(socket);
                return false;
            }
            out.write(magicBytes[3]);
            out.flush();
            if (in.read() != magicBytes[4]) {
                closeStreams(socket);
                return false;
            }
            // On success the socket is shut down in both directions but not closed; the caller
            // still owns closing it.
            closeStreams(socket);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void closeStreams(Socket socket) throws IOException {
        // we want to send a FIN packet to the server, so it knows we are done
        // closing output then input shutdowns the output and input streams with the
        // server, sending the FIN packets to the server
        socket.shutdownOutput();
        socket.shutdownInput();
    }
}
