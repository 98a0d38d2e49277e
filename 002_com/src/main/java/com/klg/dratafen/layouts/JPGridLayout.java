package com.klg.dratafen.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid like GridLayout, but each column is as wide as its widest component and each row as
 * high as its highest one. Components fill the grid row by row. With rows greater than zero the
 * number of columns follows from the component count; otherwise cols is kept and the rows follow.
 * Width beyond the preferred width goes to the last column.
 */
public class JPGridLayout implements LayoutManager {
    protected int rows;
    protected int cols;
    protected int hgap;
    protected int vgap;
    /** Column widths of the last layout or size computation. */
    protected int[] col_widths = new int[0];
    /** Row heights of the last layout or size computation. */
    private int[] row_heights = new int[0];

    public JPGridLayout(int rows, int cols) {
        this(rows, cols, 0, 0);
    }

    public JPGridLayout(int rows, int cols, int hgap, int vgap) {
        this.rows = rows;
        this.cols = cols;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /** Works out the grid's shape and the preferred column widths and row heights. */
    protected void measure(Container parent) {
        int n = parent.getComponentCount();
        int nrows, ncols;
        if (rows > 0) {
            nrows = rows;
            ncols = (n + rows - 1) / rows;
        } else {
            ncols = Math.max(cols, 1);
            nrows = (n + ncols - 1) / ncols;
        }
        col_widths = new int[ncols];
        row_heights = new int[nrows];
        for (int i = 0; i < n; i++) {
            Dimension d = parent.getComponent(i).getPreferredSize();
            col_widths[i % ncols] = Math.max(col_widths[i % ncols], d.width);
            row_heights[i / ncols] = Math.max(row_heights[i / ncols], d.height);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            measure(parent);
            Insets insets = parent.getInsets();
            int w = insets.left + insets.right + Math.max(0, col_widths.length - 1) * hgap;
            int h = insets.top + insets.bottom + Math.max(0, row_heights.length - 1) * vgap;
            for (int i = 0; i < col_widths.length; i++)
                w += col_widths[i];
            for (int i = 0; i < row_heights.length; i++)
                h += row_heights[i];
            return new Dimension(w, h);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int extra = parent.getWidth() - preferredLayoutSize(parent).width;
            if (extra > 0 && col_widths.length > 0)
                col_widths[col_widths.length - 1] += extra;
            Insets insets = parent.getInsets();
            int n = parent.getComponentCount();
            int y = insets.top;
            for (int row = 0, i = 0; row < row_heights.length; row++) {
                int x = insets.left;
                for (int col = 0; col < col_widths.length && i < n; col++, i++) {
                    setBounds(row, col, parent.getComponent(i), x, y, col_widths[col], row_heights[row]);
                    x += col_widths[col] + hgap;
                }
                y += row_heights[row] + vgap;
            }
        }
    }

    /**
     * Places one component in its cell at x, y; by default it fills the cell.
     */
    protected void setBounds(int row, int col, Component c, int x, int y, int col_width, int row_height) {
        c.setBounds(x, y, col_width, row_height);
    }
}
