/*
 * Holds an optional interface and port taken from Ant attributes and formats them as
 * interface:port.
 */
package com.dratafen.ant.types.jprobeproduct;

public class ConsolePort {
    private String _interface = null;
    private String _port = null;

    public void setInterface(String anInterface) {
        _interface = anInterface;
    }

    public void setPort(String port) {
        _port = port;
    }

    /**
     * Either part may be missing: interface A alone gives "A:", port 8000 alone gives "8000", and
     * neither gives an empty string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        if (_interface != null) {
            buf.append(_interface).append(":");
        }
        if (_port != null) {
            buf.append(_port);
        }

        return buf.toString();
    }
}
