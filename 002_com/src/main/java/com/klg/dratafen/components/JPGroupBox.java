package com.klg.dratafen.components;

import java.awt.GridLayout;

import javax.swing.SwingConstants;

/**
 * JPGroupBox is a slight variation of the JPPanel,
 * to be used in groups allowing the setting of a title-border.
 * JPGroupBox uses a GridLayout(1,1) as default.
 */

public class JPGroupBox extends JPPanel implements SwingConstants {
	public JPGroupBox() {
		this(null);
	}
	/**
	 * A 1x1 GridLayout makes the single added child fill the box.
	 */
	public JPGroupBox(String s) {
		super(s);
		setLayout(new GridLayout(1,1));
	}
   public JPGroupBox(String s, String title) {
      this(s);
      setTitle(title);
   }
}
