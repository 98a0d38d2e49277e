/*
 * Label whose preferred width is fixed at the value given to the constructor, while its preferred
 * height still follows the text and font.
 */
package com.klg.dratafen.components;

import java.awt.Dimension;

import javax.swing.JLabel;

public class FixedSizeLabel extends JLabel {
	private int fixedWidth; 
	public FixedSizeLabel(String text, int fixWidth ) {
		super(text);
		fixedWidth = fixWidth;
	}
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(fixedWidth, (int) d.getHeight());
	}
}
