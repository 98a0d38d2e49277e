// Stand-in for the maker's shared UI library (util package): only what the console calls.
package com.raldaro.commonui.util;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Lets one instance of an application run per user on this machine: the first instance
 * holds a loopback port and answers a handshake on it; a later one finds the port taken,
 * shakes hands with the holder and is refused.
 */
public class SingleApplicationInstanceEnforcer {

    private final HandShaker mHandShaker;
    private final SocketListener mSocketListener;
    private boolean mHolding;

    public SingleApplicationInstanceEnforcer(HandShaker handShaker, SocketListener socketListener) {
        mHandShaker = handShaker;
        mSocketListener = socketListener;
    }

    /**
     * Tries to become the single instance.
     *
     * @param findFast true to give a running instance a short time to answer, false to wait
     *                 longer for a busy one.
     * @param port the loopback port the instances share.
     * @return true if this is now the single instance, false if another instance holds the port.
     * @throws EnforcementFailedException if the port is held by something that is not an
     *                 instance of this application, or cannot be used.
     */
    public synchronized boolean acquireInstance(boolean findFast, int port) throws EnforcementFailedException {
        if (mHolding) {
            return true;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(loopback, port));
        } catch (BindException e) {
            closeQuietly(serverSocket);
            serverSocket = null;
        } catch (IOException e) {
            closeQuietly(serverSocket);
            throw new EnforcementFailedException("cannot open port " + port, e);
        }

        if (serverSocket != null) {
            mSocketListener.startListening(serverSocket);
            mHolding = true;
            return true;
        }

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(loopback, port), findFast ? 1000 : 10000);
            if (mHandShaker.clientHandShake(socket)) {
                return false;
            }
        } catch (IOException e) {
            throw new EnforcementFailedException("port " + port + " is busy and does not answer", e);
        }
        throw new EnforcementFailedException("port " + port + " is held by another program", null);
    }

    /**
     * Gives the port up, so another instance may start.
     */
    public synchronized void releaseInstance() {
        if (mHolding) {
            mHolding = false;
            mSocketListener.stopListening();
        }
    }

    private static void closeQuietly(ServerSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // nothing was bound
        }
    }
}
