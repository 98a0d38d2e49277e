package com.klg.dratafen;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Browse callback for a log file field. The chooser opens on the file named in the field, and
 * choosing a directory keeps the field's file name and puts it in that directory.
 */
public class LogBrowseCallbackAdapter extends BrowseCallbackAdapter
{
	public LogBrowseCallbackAdapter(JTextField text, int fileSelectionMode)
	{
		super(text, fileSelectionMode);
	}

	public JFileChooser browseStart()
	{
		JFileChooser fc = super.browseStart();
		String current = getTextComponent().getText();
		if (current != null && current.length() > 0)
			fc.setSelectedFile(new File(current).getAbsoluteFile());
		return fc;
	}

	public void browseEnd(JFileChooser fc, int optionSelected)
	{
		String name = new File(getTextComponent().getText()).getName();
		super.browseEnd(fc, optionSelected);
		File chosen = fc.getSelectedFile();
		if (optionSelected == JFileChooser.APPROVE_OPTION && chosen != null && chosen.isDirectory()
			&& name.length() > 0)
			getTextComponent().setText(new File(chosen, name).getAbsolutePath());
	}
}
