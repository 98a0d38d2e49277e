/*
 * Stand-in for the light cell renderer interface of the maker's separately sold cell renderer
 * library (com.klg.jclass.cell), which is not available. Only the members that are called.
 */
package com.klg.jclass.cell;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A renderer that draws a value straight onto a graphics context.
 */
public interface JCLightCellRenderer extends JCCellRenderer {

    public void draw(Graphics2D g, JCCellInfo info, Object value, boolean selected);

    public Dimension getPreferredSize(Graphics g, JCCellInfo info, Object value);
}
