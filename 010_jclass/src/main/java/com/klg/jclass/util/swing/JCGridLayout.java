package com.klg.jclass.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A grid layout whose columns are as wide as their widest component and whose rows are as tall
 * as their tallest one, instead of all cells sharing one size. Rows and columns are given as for
 * {@link GridLayout}; 0 means as many as needed.
 */
public class JCGridLayout extends GridLayout {

	public JCGridLayout(int rows, int cols) {
		super(rows, cols);
	}

	public JCGridLayout(int rows, int cols, int hgap, int vgap) {
		super(rows, cols, hgap, vgap);
	}

	/** Returns {rows, columns} for the container's component count. */
	protected int[] gridSize(Container parent) {
		int n = parent.getComponentCount();
		int rows = getRows();
		int cols = getColumns();
		if (rows > 0)
			cols = (n + rows - 1) / rows;
		else
			rows = (n + cols - 1) / cols;
		return new int[] { Math.max(rows, 0), Math.max(cols, 0) };
	}

	/** Fills the column widths and row heights from the components' preferred sizes. */
	protected void measure(Container parent, int[] widths, int[] heights) {
		int cols = widths.length;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Dimension d = parent.getComponent(i).getPreferredSize();
			int r = i / cols, c = i % cols;
			widths[c] = Math.max(widths[c], d.width);
			heights[r] = Math.max(heights[r], d.height);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			int[] size = gridSize(parent);
			int[] widths = new int[size[1]];
			int[] heights = new int[size[0]];
			measure(parent, widths, heights);
			Insets in = parent.getInsets();
			int w = in.left + in.right + Math.max(size[1] - 1, 0) * getHgap();
			int h = in.top + in.bottom + Math.max(size[0] - 1, 0) * getVgap();
			for (int i = 0; i < widths.length; i++)
				w += widths[i];
			for (int i = 0; i < heights.length; i++)
				h += heights[i];
			return new Dimension(w, h);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			int[] size = gridSize(parent);
			if (size[0] == 0 || size[1] == 0)
				return;
			int[] widths = new int[size[1]];
			int[] heights = new int[size[0]];
			measure(parent, widths, heights);
			Insets in = parent.getInsets();
			int y = in.top;
			for (int r = 0; r < size[0]; r++) {
				int x = in.left;
				for (int c = 0; c < size[1]; c++) {
					int i = r * size[1] + c;
					if (i < parent.getComponentCount()) {
						Component comp = parent.getComponent(i);
						comp.setBounds(x, y, widths[c], heights[r]);
					}
					x += widths[c] + getHgap();
				}
				y += heights[r] + getVgap();
			}
		}
	}
}
