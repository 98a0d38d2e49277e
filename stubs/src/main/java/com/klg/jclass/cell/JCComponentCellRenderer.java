/*
 * Stand-in for the component cell renderer interface of the maker's separately sold cell
 * renderer library (com.klg.jclass.cell), which is not available. Only the members that are called.
 */
package com.klg.jclass.cell;

import java.awt.Component;

/**
 * A renderer that hands out a component painted in the cell's place.
 */
public interface JCComponentCellRenderer extends JCCellRenderer {

    public Component getRendererComponent(JCCellInfo info, Object value, boolean selected);
}
