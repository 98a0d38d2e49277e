package com.klg.dratafen;

import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

/**
 *	Interface to be assigned to a browse button here.
 */
public interface BrowseCallbackIF
{
	/**
	 *	Called before browsing; returns the file chooser to show.
	 *
	 *      Use this opportunity to specify the table and the row, if any.
	 */
	public JFileChooser browseStart();

	/**
	 * If all went ok, check the fc object and apply what you need, anyway.
	 */
	public void browseEnd(JFileChooser fc, int returnVal);

	/**
	 * Required so as to "glue" handleActionEvent with this callback.
	 */
	public JTextComponent getTextComponent();
}
