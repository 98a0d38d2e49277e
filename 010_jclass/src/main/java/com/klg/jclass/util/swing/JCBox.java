package com.klg.jclass.util.swing;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * A container that lines its children up along one axis.
 */
public class JCBox extends Box {

	public JCBox(int axis) {
		super(axis);
	}

	public static JCBox createVerticalBox() {
		return new JCBox(BoxLayout.Y_AXIS);
	}
}
