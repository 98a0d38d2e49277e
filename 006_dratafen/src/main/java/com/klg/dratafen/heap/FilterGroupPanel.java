package com.klg.dratafen.heap;

import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.table.FilterGroupTableModel;
import com.klg.dratafen.heap.table.FilterGroupTableView;
import com.klg.dratafen.wizard.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * Panel showing a table of filters
 *
 */
public class FilterGroupPanel extends JPPanel {

	private final FilterGroupTableModel model;
	private FilterGroupTableView table;

	/**
	 * Constructor for the FilterGroupPanel
	 *
	 * @param filterV     the filters to show
	 */
	public FilterGroupPanel(Vector filterV) {
		super();
		setLayout(new BorderLayout());
		model = new FilterGroupTableModel(filterV);
		createTable(model);
	}


    public void setEnabled(boolean value) {
	    super.setEnabled(value);
		table.setEnabled(value);
    }

	/**
	 * Creates the filter table and adds it in a scroll pane
	 *
	 * @param model       the table model
	 */
	private void createTable(FilterGroupTableModel model) {
		table = new FilterGroupTableView(model);
		int en = Utils.enSpace(this);
		// Widths are in en units: with an 8 px en, column 0 is 24 px and column 1 is 424 px.
		table.getColumnModel().getColumn(0).setPreferredWidth(en * 3);
		table.getColumnModel().getColumn(1).setPreferredWidth(en * 53);
		Dimension d = table.getPreferredSize();
		// Tall enough to show every row at the font line height; for example, 5 rows at 16 px
		// gives 80. No rows gives zero height.
		d.height = table.getFontMetrics(table.getFont()).getHeight() * model.getRowCount();
		d.width = 480;
		table.setPreferredScrollableViewportSize(d);
		JScrollPane jp = new JScrollPane(table);

		add(jp, BorderLayout.CENTER);
		// The table starts with no row selected.
		table.clearSelection();
	}


	/**
	 * Gets the filters of the FilterGroupPanel object
	 *
	 * @return    The filters
	 */
	public Vector getFilters() {
		return model.getFilters();
	}
}
