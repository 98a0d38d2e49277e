// Stand-in for the maker's shared UI library (util package): only what the console calls.
package com.raldaro.commonui.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server side of the single-instance port: accepts each connection on a thread of its own
 * and answers it with {@link #serverHandShake(Socket)}.
 */
public abstract class SocketListener implements Runnable {

    private ServerSocket mServerSocket;
    private Thread mThread;

    /**
     * Answers one client; returns false if the client is not another instance.
     */
    protected abstract boolean serverHandShake(Socket accept) throws IOException;

    /** Called after a failed handshake; does nothing here. */
    protected void handleFailedHandShake(Socket accept) {
    }

    /** Called when listening or answering fails; does nothing here. */
    protected void handleIOException(IOException e) {
    }

    /** Called when waiting for the listening thread is interrupted; does nothing here. */
    protected void handleInterruptedException(InterruptedException e) {
    }

    synchronized void startListening(ServerSocket serverSocket) {
        mServerSocket = serverSocket;
        mThread = new Thread(this, "SingleInstanceListener");
        mThread.setDaemon(true);
        mThread.start();
    }

    void stopListening() {
        Thread thread;
        synchronized (this) {
            thread = mThread;
            mThread = null;
            try {
                mServerSocket.close();
            } catch (IOException e) {
                handleIOException(e);
            }
        }
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            handleInterruptedException(e);
        }
    }

    public void run() {
        while (!mServerSocket.isClosed()) {
            try (Socket accept = mServerSocket.accept()) {
                accept.setSoTimeout(5000);
                if (!serverHandShake(accept)) {
                    handleFailedHandShake(accept);
                }
            } catch (IOException e) {
                if (!mServerSocket.isClosed()) {
                    handleIOException(e);
                }
            }
        }
    }
}
