/*
 * Stand-in for the maker's com.klg.jclass.util.swing.encode.EncoderException (a separately sold
 * library): an image or component could not be encoded.
 */
package com.klg.jclass.util.swing.encode;

public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }
}
