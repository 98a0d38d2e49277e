package com.obnero.dratafen.demos.gamepack.framework.image;

import java.awt.Image;
import java.util.Date;

/**
 * Fixes the content type, name and creation time when constructed; subclasses supply encode.
 */
public abstract class AbstractGameImage implements GameImage {

    // The underlying image
    protected Image image;

    // The Content-Type (MIME type) of the image
    private String contentType;

    // Name attribute identifying the image
    private String name;

    // An Epoch timestamp (milliseconds) of when the image object was created
    private String timestamp;

    public AbstractGameImage(Image i,  String contentType, String name) {
        this.image = i;
        this.contentType = contentType;
        this.name = name;
        // Milliseconds since the epoch as a decimal string, e.g. a getTime() of 1500 gives "1500".
        this.timestamp = String.valueOf( (new Date()).getTime() );
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getName() {
        return this.name;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

}  // end: class AbstractGameImage
