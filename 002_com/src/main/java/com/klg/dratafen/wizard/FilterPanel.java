/*
 * Shows a scrolling table of code filters for one run mode, loaded from run settings through
 * Utils.getFilters and written back through the model's saveSettings. The constructor taking a
 * main class name uses a J2SEFilterTableModel and pads it with blank rows up to the requested
 * count. The other constructors use a plain FilterTableModel without padding. numRows must be set
 * before createTable runs, since the viewport height depends on it.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.launchpad.J2SEFilterTableModel;
import com.klg.dratafen.wizard.table.BasicTableView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Code filter panel
 *
 */
public class FilterPanel extends JPanel {
    private FilterTableView table;
    private FilterTableModel model;
    private int mode;

    private static final int DEFAULT_ROWS = 5;
    private int numRows;


    public FilterPanel(RunSettings settings) {
	// Uses five visible rows and the settings' function as the mode.
	this(settings, DEFAULT_ROWS, settings.getFunction());
    }


    public FilterPanel(RunSettings settings, int numRows) {
	this(settings, numRows, settings.getFunction());
    }
    
    public FilterPanel(RunSettings settings, int numRows, 
		       String mainClassName, int mode) {
	super(new BorderLayout());

	this.numRows = numRows;

	this.mode = mode;
	model = new J2SEFilterTableModel(Utils.getFilters(settings, mode), mode,
					 mainClassName);
	createTable(model);

	// Pads with blank rows, so two saved filters and numRows 5 give three empty rows to type into.
	while (model.getRowCount() < numRows) {
	    model.addRow(model.createEmptyRow());
	}
    }


    public FilterPanel(RunSettings settings, int numRows, int mode) {
	this(Utils.getFilters(settings, mode), numRows, mode);
    }

    public FilterPanel(Vector filterData, int numRows, int mode) {
	super(new BorderLayout());
	this.numRows = numRows;

	model = new FilterTableModel(filterData, mode);
	this.mode = mode;
	createTable(model);
    }


    private void createTable(FilterTableModel model) {
	table = new FilterTableView(model);
	// Column widths are multiples of the en space: 3 for the enabled flag, 53 for the pattern and
	// 9 for the detail level.
	int em = Utils.enSpace(this);
	table.getColumnModel().getColumn(0).setPreferredWidth(3 * em);
	table.getColumnModel().getColumn(1).setPreferredWidth(53 * em);
	table.getColumnModel().getColumn(2).setPreferredWidth(9 * em);

	Dimension d = table.getPreferredSize();
	// Height is one font line per row, so 16 pixel lines and 5 rows give 80; the width is fixed at
	// 480.
	d.height = table.getFontMetrics(table.getFont()).getHeight() * numRows;
	d.width = 480;

	table.setPreferredScrollableViewportSize(d);
	add("Center", new JScrollPane(table));
	table.clearSelection();
    }


    public void updateMainClassName(String mainClassName) {
	// Only the J2SE model tracks a main class; for a plain model this call does nothing.
	if (model instanceof J2SEFilterTableModel) {
	    ((J2SEFilterTableModel)model).setMainClassName(mainClassName);
	}
    }

    public BasicTableView getTable() {
	return table;
    }
	
    public void setRunSettings(RunSettings settings) {
	// Reloads the rows for the mode chosen when the panel was built.
	model.setValues(Utils.getFilters(settings, mode));
    }

    public void saveSettings(RunSettings settings) {
	((FilterTableModel)table.getModel()).saveSettings(settings);
    }
}
