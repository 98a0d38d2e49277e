/*
 * Places a container's visible children end to end along one axis. preferredLayoutSize sums their
 * preferred lengths and takes the largest thickness, plus insets, and the minimum size is the
 * same. layoutContainer first totals the preferred lengths to find what is left over. A second
 * pass then hands that leftover out among the elastic children and sets each child's bounds right
 * after the previous one. addLayoutComponent and removeLayoutComponent keep the elastic set.
 */
package com.klg.jclass.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingConstants;

/**
 * Lines components up in one row (orientation 0) or one column (orientation 1) at their
 * preferred lengths. Components added with the elastic constraint share whatever length is left
 * over, or give it up when space is short. Across the line every component takes its preferred
 * thickness, at most the container's, placed by the alignment: SwingConstants.CENTER (the
 * default), TOP/LEFT for the start or BOTTOM/RIGHT for the end.
 */
public class JCElasticLayout implements LayoutManager2 {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/** Constraint for a component that stretches along the row. */
	public static final String HORIZONTALLY_ELASTIC_CONSTRAINT = "HorizontallyElastic";

	/** Constraint for a component that stretches along the column. */
	public static final String VERTICALLY_ELASTIC_CONSTRAINT = "VerticallyElastic";

	/**
	 * Only compared with HORIZONTAL, so any other value gives a column.
	 */
	protected int orientation;
	protected int alignment = SwingConstants.CENTER;
	protected Set elastic = new HashSet();

	public JCElasticLayout(int orientation) {
		this.orientation = orientation;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		// Either constraint makes the component elastic along this layout's own axis, whatever the
		// orientation; other constraints are ignored.
		if (HORIZONTALLY_ELASTIC_CONSTRAINT.equals(constraint) || VERTICALLY_ELASTIC_CONSTRAINT.equals(constraint))
			elastic.add(comp);
	}

	public void addLayoutComponent(String name, Component comp) {
		// The name serves as the constraint.
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		elastic.remove(comp);
	}

	protected int along(Dimension d) {
		return orientation == HORIZONTAL ? d.width : d.height;
	}

	protected int across(Dimension d) {
		return orientation == HORIZONTAL ? d.height : d.width;
	}

	public Dimension preferredLayoutSize(Container parent) {
		// Holds the tree lock so the children do not change during the walk.
		synchronized (parent.getTreeLock()) {
			int length = 0, thickness = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				// Hidden children take no space, here or in layoutContainer.
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				length += along(d);
				thickness = Math.max(thickness, across(d));
			}
			Insets in = parent.getInsets();
			if (orientation == HORIZONTAL)
				return new Dimension(length + in.left + in.right, thickness + in.top + in.bottom);
			return new Dimension(thickness + in.left + in.right, length + in.top + in.bottom);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = parent.getWidth() - in.left - in.right;
			int height = parent.getHeight() - in.top - in.bottom;
			int space = orientation == HORIZONTAL ? width : height;
			int room = orientation == HORIZONTAL ? height : width;
			int used = 0, elasticCount = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				used += along(c.getPreferredSize());
				if (elastic.contains(c))
					elasticCount++;
			}
			// Negative when the preferred lengths overflow the space, so elastic children then
			// shrink.
			int extra = space - used;
			int pos = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				int length = along(d);
				if (elastic.contains(c) && elasticCount > 0) {
					// Each share is what is left divided by the elastic children still to come, so
					// the last one takes the remainder: 10 over three children gives 3, 3 and 4,
					// and -10 gives -3, -3 and -4.
					int share = extra / elasticCount;
					extra -= share;
					elasticCount--;
					// Lengths stop at 0, and any cut a child could not take is not passed on.
					length = Math.max(0, length + share);
				}
				int thickness = Math.min(across(d), room);
				int offset;
				// Centring uses integer division: room 20 and thickness 7 give offset 6.
				if (alignment == SwingConstants.TOP || alignment == SwingConstants.LEFT)
					offset = 0;
				else if (alignment == SwingConstants.BOTTOM || alignment == SwingConstants.RIGHT)
					offset = room - thickness;
				else
					offset = (room - thickness) / 2;
				if (orientation == HORIZONTAL)
					c.setBounds(in.left + pos, in.top + offset, length, thickness);
				else
					c.setBounds(in.left + offset, in.top + pos, thickness, length);
				// There are no gaps: the next child starts where this one ends.
				pos += length;
			}
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, so there is nothing to clear.
	 */
	public void invalidateLayout(Container target) {
	}
}
