/*
 * Checked exception that image encoders throw for failures other than I/O, carrying only a
 * message.
 */
package com.obnero.dratafen.demos.gamepack.framework.image;

public class GameImageEncoderException extends Exception {

    public GameImageEncoderException(String msg) {
        super(msg);
    }

}
