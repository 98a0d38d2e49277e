package com.klg.jclass.util;

/**
 * A component that can paint at double resolution while it is drawn off screen.
 */
public interface RenderProperties {

	public boolean isUsingDoublePixels();

	public void setUsingDoublePixels(boolean usingDoublePixels);
}
