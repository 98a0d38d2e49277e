package com.klg.jclass.util;

import java.awt.Graphics2D;

/**
 * A component that can paint itself without being shown on a screen.
 */
public interface ServerRenderable {

	public void serverPaint(Graphics2D g);
}
