/*
 * Declares one method that returns an AWT Image for a screen size given as a Point.
 */
package com.obnero.dratafen.demos.gamepack.framework.image;

import java.awt.Image;
import java.awt.Point;

public interface Imageable {
    public Image getJava3dAsImage(Point screenSize);

}
