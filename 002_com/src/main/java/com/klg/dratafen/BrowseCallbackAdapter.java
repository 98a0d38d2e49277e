/*
 * Supplies a reusable file chooser before browsing and writes the chosen path into a text
 * component afterwards. browseStart must run before browseEnd because it records the table's
 * selected row, which the multi-select branch uses as an anchor: the first file goes into the text
 * component, and later files fill void rows below it or are inserted as new rows. Tables with two
 * columns are treated as having a leading Boolean checkbox column.
 */
package com.klg.dratafen;

import com.klg.dratafen.wizard.table.BasicTableModel;
import com.klg.dratafen.wizard.table.BasicTableView;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

/**
 *	BrowseCallbackIF default implementation.
 */
public class BrowseCallbackAdapter implements BrowseCallbackIF
{
	private JTextComponent text;
	private int mode;
	private JFileChooser fileChooser;
    private int selectedRow;
    protected BasicTableView table;
	
	public BrowseCallbackAdapter(JTextComponent text, int fileSelectionMode)
	{
		this.text = text;
		this.mode = fileSelectionMode;
	}
	public BrowseCallbackAdapter(JTextComponent text)
	{
		this(text, JFileChooser.FILES_ONLY);
	}

	public JFileChooser browseStart()
	{
		// The chooser is created once and reused, so it keeps its state from the previous browse;
		// only the selection mode is reset each time.
		fileChooser = (fileChooser == null) ? new JFileChooser() : fileChooser;
		fileChooser.setFileSelectionMode(mode);

        if(table != null)
          selectedRow = table.getSelectedRow();
		return fileChooser;
	}

	public void browseEnd(JFileChooser fc, int optionSelected)
	{
		if (optionSelected == JFileChooser.APPROVE_OPTION)
		{
            if(fc.isMultiSelectionEnabled())
            {
              File[] files = fc.getSelectedFiles();
              if(files != null)
              {
                File f = files[0]; 
                text.setText(f.getAbsolutePath());

                // Stops the active cell edit, committing whatever the editor holds, before other
                // rows of the model are changed.
                table.editingStopped(null);

                BasicTableModel model = (BasicTableModel)table.getModel();

                // If isChecked column, put checkbox off
                if(model.getColumnCount() == 2)
                  model.setValueAt(Boolean.FALSE, selectedRow, 0);

                // Now paste remaining files
                int friend = selectedRow + 1;
                // Example: with row 3 selected and four files chosen, files 2 to 4 go to rows 4, 5
                // and 6, each reusing a void row where one exists or inserting a new row there.
                for(int ix = 1; ix < files.length; ix++)
                {
                  // is it empty ?
                  if ((friend < model.getRowCount()) && model.isVoidRow(friend))
                  {
                    if(model.getColumnCount() == 2)
                      model.setValueAt(files[ix], friend, 1);
                    else
                      model.setValueAt(files[ix], friend, 0);
                  }
                  else // Nope, insert a new row
                  {
                    Vector values = new Vector();
                    if(model.getColumnCount() == 2)
                      values.add(Boolean.FALSE);
                    values.add(files[ix]);

                    model.insertRow(values, friend);
                  }

                  friend++;
                }
              }

              // Remove void rows beyond the first 12
              if(table.getRowCount() > 12)
              {
                BasicTableModel mdl = (BasicTableModel)table.getModel();
                // Walks from the last row down to index 12 so that removals do not shift rows
                // still waiting to be checked; the first 12 rows are kept even when they are void.
                for(int ix = table.getRowCount() - 1; ix >= 12; ix--)
                {
                  if(mdl.isVoidRow(ix))
                    mdl.removeRow(ix);
                }
              }
            }
            else
			{
                File f = fc.getSelectedFile();
                if (f != null)
                  text.setText(f.getAbsolutePath());
            }
        }
	}

	public JTextComponent getTextComponent()
	{
		return text;
	}

    /**
     * Sets the table that receives multiple selected files.
     */
    public void setTable(BasicTableView t) 
    {
        table = t;
    }
}
