// Stand-in for the maker's shared UI library (util package): only what the console calls.
package com.raldaro.commonui.util;

/**
 * Thrown when it cannot be told whether another instance runs, e.g. when the port is held
 * by a program that does not answer the handshake.
 */
public class EnforcementFailedException extends Exception {

    public EnforcementFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
