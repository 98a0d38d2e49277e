/*
 * Drives the source-code table of the coverage view: each row is a source line, coloured by the
 * owning view and searchable for the next or previous flagged line. The model's checkRow decides
 * which rows count as flagged, and the stripe searches here walk the rows through it. Those
 * searches also enable or disable the missed-block actions whenever the selected row changes. A
 * popup menu adds navigation items, switch-to entries and a browser action that opens either the
 * line's method or the whole class.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.Browser;
import com.klg.dratafen.coverage.CoverageSourceView;
import com.klg.dratafen.coverage.JPMethodNode;
import com.klg.dratafen.table.JPDefaultSourceTable;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.klg.dratafen.table.JPNoStripingDefaultCellRenderer;
import com.klg.dratafen.table.PlainMultiLineHeaderRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;

//
// This class is used for source tables
//
public class SourceTable extends JPDefaultSourceTable {
	/**
	 * View that created this table; it supplies the per-line foreground colour.
	 */
	private CoverageSourceView owner;

	public SourceTable(SourceTableModel model, CoverageSourceView aOwner, String aKey, JPIniFile aIniFile) {
		super(model, aKey, aIniFile);
		owner = aOwner;
	}

	/**
	 * The colouring renderer is used only when the model holds line coverage data, that is, a
	 * no-condition or with-condition model; all other cases get the plain non-striped renderer.
	 */
	protected void setCellRenderer(JPDefaultTableColumn aColumn) {
		// the line number column (ID 9) is never coloured
		if (aColumn.getColumnID() != 9 &&
			((tableModel instanceof SourceNoConditionTableModel) || (tableModel instanceof SourceWithConditionTableModel)))
			aColumn.setCellRenderer(new ColourSourceCellRenderer());
		else
			aColumn.setCellRenderer(new JPNoStripingDefaultCellRenderer());
	}

	/**
	 * The header tooltip is looked up by the column key of the model column behind the view
	 * column, so it stays right when columns are reordered.
	 */
	protected void setHeaderRenderer(JPDefaultTableColumn aColumn, boolean isSorted) {
		PlainMultiLineHeaderRenderer	r = new PlainMultiLineHeaderRenderer(isSorted, JPResourceManager.getInstance().getTooltip(tableModel.getColumnKey(aColumn.getModelIndex())));
		aColumn.setHeaderRenderer(r);
	}

	public CoverageSourceView getOwner() {
		return owner;
	}

	// overridden to update button state
	public void doSingleRowSelectionChange(int aRow) {
		super.doSingleRowSelectionChange(aRow);
		enableButtons(aRow);
	}

	// called by parent when we become current to update button enable state
	public void enableButtons(int aRow) {
		// Each action is enabled only when a flagged row exists beyond aRow in its direction, so
		// both are disabled on a model whose checkRow always returns NO_LINE.
		JPActionManager	actionManager = JPApplication.getActionManager();
		actionManager.setEnabled(actionManager.getAction("nextMissedBlock"), getNextStripe(aRow) != SourceTableModel.NO_LINE);
		actionManager.setEnabled(actionManager.getAction("prevMissedBlock"), getPreviousStripe(aRow) != SourceTableModel.NO_LINE);
	}

	/**
	 * Scans rows after aRow and returns the first one checkRow flags, or NO_LINE when none is
	 * found; a negative row (no selection) is treated as row 0.
	 */
	public int getNextStripe(int aRow) {
		int res = SourceTableModel.NO_LINE;

		aRow = (aRow<0 ? 0 : aRow);
		for (int	row = aRow + 1 ; row < tableModel.getRowCount() ; row++) {
			res = ((SourceTableModel) tableModel).checkRow(row);
			if (res != SourceTableModel.NO_LINE) break;
		}

		return res;
	}

	/**
	 * Mirror of getNextStripe, scanning upward from the row before aRow; a negative row is
	 * replaced by the last row, so the scan starts just above it.
	 */
	public int getPreviousStripe(int aRow) {
		int res = SourceTableModel.NO_LINE;

		aRow = (aRow<0 ? tableModel.getRowCount()-1 : aRow);
		for (int	row = aRow-1;row>=0;row--) {
			res = ((SourceTableModel) tableModel).checkRow(row);
			if (res != SourceTableModel.NO_LINE) break;
		}

		return res;
	}

	/**
	 * Colour comes from the owner for the row's method node and line number; rows without data or
	 * without a node fall back to the default colour.
	 */
	protected Color getCellForegroundColor(int aRow, int aModelColumn) {
		if ((tableModel instanceof SourceNoConditionTableModel) || (tableModel instanceof SourceWithConditionTableModel)) {
			SourceTableModel.SourceData data = (SourceTableModel.SourceData) getTableModel().getDataObjectAt(aRow);
			if (data != null) {
				JPMethodNode	node = data.getNode();
				if (node != null)
				return getOwner().getColor(node, data.getLine());
			}
		}

		return super.getCellForegroundColor(aRow, aModelColumn);
	}

	public void createPopupMenu() {
		popupMenu = new SourceTablePopupMenu(this);
	}

	/**
	 * Popup for source tables; its browser action resolves the selected line to a method node
	 * before opening the browser.
	 */
	public class SourceTablePopupMenu extends JPDefaultTablePopupMenu {
		public SourceTablePopupMenu(SourceTable aTable) {
			super(aTable);
		}

		public void addTableSpecificPopupItems() {
			// A separator is added only when earlier items exist, so the menu never starts with
			// one.
			if (getComponentCount() > 0) addSeparator();
			// The missed-block navigation items appear only for models that report line data.
			if (((SourceTableModel) SourceTable.this.tableModel).hasLineData()) addItems(new String[] { "prevMissedBlock", "nextMissedBlock" });
			addItems(JPResourceManager.getInstance().getPopup("sourceSwitchTo").split(","));
			addMenu("NoCSVSaveTable");
		}

		public void actionPerformed(ActionEvent event) {
			String action = event.getActionCommand();
			int row = SourceTable.this.getSelectedRow();
			if (action.equals("browser")) {
				SourceTableModel.SourceData	data = (SourceTableModel.SourceData) SourceTable.this.tableModel.getDataObjectAt(row);
				JPMethodNode	mn = data.getNode();
				JPMethodNode	node = null;
				if (mn != null) {
					JPMethod	method = mn.getMethod();
					// The method's own node is used rather than the row's node, so the browser
					// receives the node registered on the method.
					node = (JPMethodNode) (method == null ? null : method.node) ;
				}
				// The null check comes first so that isFiltered is never called when the row has
				// no node; filtered or unresolved methods open the class instead.
				if (node == null || mn.isFiltered())
					Browser.Action.show(null, ((SourceTableModel) SourceTable.this.tableModel).getClazz());
				else
					Browser.Action.show(node, null);
			} else {
				super.actionPerformed(event);
			}
		}
	}
}
