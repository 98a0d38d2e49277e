package com.klg.dratafen;

import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPCheckboxGroup;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.report.PDFReportWriter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A dialog box that lets you select which print windows to print
 * (see static method show).
 *<P>
 * The following resource strings are used<BR>
 * <dl>
 * <dt><b>printSelect</b><dd>   The title label for the dialog box<BR>
 *</dl>
 */
public class JPPrintDialog extends JPDialog implements ItemListener {
	/**
	 * Indexed like the caller's array; entries not chosen for printing are set to null in place.
	 */
	Component[] printables;
	JPCheckboxGroup group;

	/**
	 * Create the dialog.
	 */
	JPPrintDialog(Component[] printables) {
		super("printSelect", true, false);
		this.printables = printables;
		JPPanel p = new JPPanel();
		p.setLayout(new BorderLayout(10, 10));
		p.add(BorderLayout.NORTH, new JPLabel("printSelect"));
		p.add(BorderLayout.CENTER, group = new JPCheckboxGroup());
		// Keeps the OK button enabled only while at least one box is ticked.
		group.addItemListener(this);
		setDrawingArea(p);
		setResizable(false);
	}

	/**
	 * Shows a dialog box that prompts users for the windows to print.
	 * If there are no windows to print then the dialog is not shown.
	 * @param printables An array of printable components; entries that are
	 * not offered in the dialog are set to null.
	 */
	public static void show(Component[] printables) {
		if (printables == null)
			return;
		JPPrintDialog d = new JPPrintDialog(printables);
		boolean valid = false;
		for (int i = 0; i < printables.length; i++) {
			if (printables[i] == null)
				continue;
			// Every non-null entry must be a PDFReportWriter, or this cast throws. A null checkbox
			// leaves the entry unoffered, so it is cleared.
			JPCheckbox cb = (JPCheckbox) d.group.setValue(((PDFReportWriter) printables[i]).getDisplayName(), 0, false);
			if (cb != null) {
				cb.setValue(i);
				cb.setSelected(true);
				valid = true;
			} else
				printables[i] = null;
		}
		// With no checkbox added the dialog never opens, but the entries are still cleared.
		if (valid)
			d.setVisible(true);
	}

	/**
	 * Releases the printables array when the dialog is hidden.
	 */
	@Override
	public void setVisible(boolean v) {
		super.setVisible(v);
		if (!v)
			printables = null;
	}

	/**
	 * On OK, clear the unselected entries of the printables array;
	 * on Cancel, clear the whole array.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		group.removeItemListener(this);
		if (getButtonHit(e) == OK) {
			int j = 0;
			// j counts only non-null entries, so checkbox j matches the j-th surviving printable;
			// show() nulls every entry without a checkbox.
			for (int i = 0; i < printables.length; i++) {
				if (printables[i] == null)
					continue;
				if (!group.getCheckbox(j).isSelected())
					printables[i] = null;
				j++;
			}
		}
		if (getButtonHit(e) == CANCEL)
			for (int i = 0; i < printables.length; i++)
				printables[i] = null;
		// Runs after the array is used, because hiding the dialog drops printables.
		super.actionPerformed(e);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		int[] selected = group.getSelectedIndexes();
		// A null index array counts as no selection.
		okButton.setEnabled(selected != null);
	}

}
