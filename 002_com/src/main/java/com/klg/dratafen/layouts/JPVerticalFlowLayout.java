package com.klg.dratafen.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * The vertical counterpart of FlowLayout: components are placed at their preferred sizes one
 * below the other, vgap apart, and aligned within the column by align (FlowLayout.LEFT, CENTER or
 * RIGHT; LEADING and TRAILING count as LEFT and RIGHT). A component that would reach below the
 * container starts a new column, hgap to the right. hgap is also kept to the left and right of
 * the columns, and margin above and below them.
 */
public class JPVerticalFlowLayout implements LayoutManager {
    protected int align;
    protected int hgap;
    protected int vgap;
    protected int margin;

    public JPVerticalFlowLayout() {
        this(FlowLayout.CENTER, 5, 5, 5);
    }

    public JPVerticalFlowLayout(int align) {
        this(align, 5, 5, 5);
    }

    public JPVerticalFlowLayout(int align, int hgap, int vgap) {
        this(align, hgap, vgap, 5);
    }

    /**
     * @param margin space above the first and below the last component of a column
     */
    public JPVerticalFlowLayout(int align, int hgap, int vgap, int margin) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
        this.margin = margin;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /** The size with all visible components in one column. */
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int w = 0, h = 0, count = 0;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    w = Math.max(w, d.width);
                    h += d.height;
                    count++;
                }
            }
            h += Math.max(0, count - 1) * vgap;
            return new Dimension(w + 2 * hgap + insets.left + insets.right,
                                 h + 2 * margin + insets.top + insets.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int bottom = parent.getHeight() - insets.bottom - margin;
            int x = insets.left + hgap;
            int y = insets.top + margin;
            int first = 0, colWidth = 0;
            int n = parent.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                if (!c.isVisible())
                    continue;
                Dimension d = c.getPreferredSize();
                // start a new column unless this one is still empty
                if (y + d.height > bottom && colWidth > 0) {
                    placeColumn(parent, first, i, x, colWidth);
                    x += colWidth + hgap;
                    y = insets.top + margin;
                    first = i;
                    colWidth = 0;
                }
                c.setSize(d);
                c.setLocation(x, y);
                y += d.height + vgap;
                colWidth = Math.max(colWidth, d.width);
            }
            placeColumn(parent, first, n, x, colWidth);
        }
    }

    /** Aligns the components first to end-1 within a column at x of the given width. */
    private void placeColumn(Container parent, int first, int end, int x, int colWidth) {
        for (int i = first; i < end; i++) {
            Component c = parent.getComponent(i);
            int free = colWidth - c.getWidth();
            if (align == FlowLayout.CENTER)
                c.setLocation(x + free / 2, c.getY());
            else if (align == FlowLayout.RIGHT || align == FlowLayout.TRAILING)
                c.setLocation(x + free, c.getY());
        }
    }
}
