package com.klg.jclass.util.swing;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An invisible component of fixed size that keeps its neighbours apart.
 */
public class JCBrace extends JComponent {

	public JCBrace(int width, int height) {
		Dimension d = new Dimension(width, height);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
	}

	/** A brace of the given width and no height. */
	public static JCBrace createHorizontalBrace(int width) {
		return new JCBrace(width, 0);
	}

	/** A brace of the given height and no width. */
	public static JCBrace createVerticalBrace(int height) {
		return new JCBrace(0, height);
	}
}
