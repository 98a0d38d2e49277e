package com.klg.dratafen.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * JPFlowPanel is a JPPanel whose preferred size follows its Flow Layout Manager.
 * When the panel is narrower than its preferred width, the preferred height grows
 * with the number of lines the components wrap onto.
 * <p>
 */
public class JPFlowPanel extends JPPanel {

	/**
	 * JPFlowPanel constructor.
	**/
	public JPFlowPanel () {
		super();
	}

	/**
	 * JPFlowPanel constructor.
	* @param s The label string for the panel
	**/
	public JPFlowPanel (String s) {
		super(s);
	}

	/**
	 * Compute preferred size from the Flow Layout Manager.
	**/
	public Dimension getPreferredSize() {

		// Get prefferred size
		Dimension s = super.getPreferredSize();

		// Only implement it of flow layout manager is used
		if (this.getLayout() instanceof FlowLayout) {

			int currentWidth = this.getWidth();

			// Wide enough for a single line, return default size
			if (currentWidth >= s.width) {
				return s;
			}

			Component[] c = getComponents();
			int hgap = ((FlowLayout)this.getLayout()).getHgap();

			// if components not defined, return current Size
			if (c == null || currentWidth <= 0) {
				return s;
			}

			// Compute number of lines
			int last = 0;
			int width = 0;
			int lines = 1;
			for (int i = 0; i < c.length; i++) {

				// Overflow is checked before the next component is added, so the last component's
				// overflow is tested after the loop. At width 100 with three components of 65
				// including hgap, this gives 3 lines.
				if (currentWidth < width) {
					lines++;
					// The component that overflowed starts the new line
					width = last;
				}

				Insets insets = (c[i] instanceof Container ? ((Container)c[i]).getInsets() : new Insets(0,0,0,0));
				last = c[i].getPreferredSize().width + insets.left + insets.right + hgap;
				width += last;

			}

			if (currentWidth < width) {
				lines++;
			}

			// Each line is assumed to be as tall as the single-line preferred height.
			return new Dimension(currentWidth, s.height * lines);

		}
		else {
			return s;
		}

	}

}
