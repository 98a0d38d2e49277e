// Stand-in for the maker's shared UI library (util package): only what the console calls.
package com.raldaro.commonui.util;

import java.net.Socket;

/**
 * Client side of the handshake with an instance that already holds the port.
 */
public abstract class HandShaker {

    /**
     * @return true if the program behind <code>socket</code> is another instance of this
     *         application.
     */
    public abstract boolean clientHandShake(Socket socket);
}
