/*
 * Stand-in for the renderer registry of the maker's separately sold cell renderer library
 * (com.klg.jclass.cell), which is not available. The central registry holds one renderer for
 * every object: it draws the value's text in the cell's font, at the top left of the drawing area.
 */
package com.klg.jclass.cell;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the renderer for a value's class.
 */
public class EditorRendererRegistry {

    protected static EditorRendererRegistry central;

    protected Map renderers = new HashMap();

    public EditorRendererRegistry() {
        renderers.put(Object.class, new StringRenderer());
    }

    public static synchronized EditorRendererRegistry getCentralRegistry() {
        if (central == null) {
            central = new EditorRendererRegistry();
        }
        return central;
    }

    /**
     * Returns the renderer registered for the class or its nearest superclass.
     * @param name unused; renderers are looked up by class only
     */
    public JCCellRenderer getCellRendererInstance(Class dataClass, String name) {
        for (Class c = dataClass; c != null; c = c.getSuperclass()) {
            JCCellRenderer r = (JCCellRenderer) renderers.get(c);
            if (r != null) {
                return r;
            }
        }
        return (JCCellRenderer) renderers.get(Object.class);
    }

    /** Draws String.valueOf(value). */
    protected static class StringRenderer implements JCLightCellRenderer {

        public void draw(Graphics2D g, JCCellInfo info, Object value, boolean selected) {
            if (info.getFont() != null) {
                g.setFont(info.getFont());
            }
            g.drawString(String.valueOf(value), 0, g.getFontMetrics().getAscent());
        }

        public Dimension getPreferredSize(Graphics g, JCCellInfo info, Object value) {
            FontMetrics fm = g.getFontMetrics(info.getFont() != null ? info.getFont() : g.getFont());
            return new Dimension(fm.stringWidth(String.valueOf(value)), fm.getHeight());
        }
    }
}
