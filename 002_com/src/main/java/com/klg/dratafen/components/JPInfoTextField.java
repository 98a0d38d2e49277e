/*
 * Borderless read-only text field whose selection color equals its background, so selecting text
 * shows no highlight. A null background keeps the default background.
 */
package com.klg.dratafen.components;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class JPInfoTextField extends JTextField {
	public JPInfoTextField(String text, int columns, Color background){
		super(text, columns);
		setBorder(new EmptyBorder(0,0,0,0));
		setEditable(false);
		if(background == null){
			background = getBackground();
		}else{
			setBackground(background);
		}
		setSelectionColor(background);
	}
}
