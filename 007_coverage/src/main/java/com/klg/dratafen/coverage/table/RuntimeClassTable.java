/*
 * Shows a table of runtime classes: it sets up the columns and renderers, mirrors display settings
 * into its data model and reports row selections to its RuntimeBrowser. The hit-methods percentage
 * column gets a bar renderer fixed to the hit colour; the other columns get the default renderer.
 * As a SettingsListener, it compares the current options with the model and a cached colour, and
 * repaints the browser only when something changed.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.RuntimeBrowser;
import com.klg.dratafen.options.CombinedDisplayDataOptions;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTableModel;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.klg.dratafen.table.PlainMultiLineHeaderRenderer;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;
import com.raldaro.commonui.table.TableSupport;

import java.awt.Color;

public class RuntimeClassTable extends CoverageTable implements SettingsListener {

	public static final String TABLE_NAME = "coverageRuntimeClassTable";
	
	private Color barChartColor;

	private RuntimeBrowser browser;
	
	public RuntimeClassTable(RuntimeClassTableModel tableModel, RuntimeBrowser browser) {
		// browser is stored before loadPrefs because loadPrefs reads the data model through it,
		// not through the tableModel argument.
		super(tableModel, TABLE_NAME, true, JPIniFileManager.getInstance().getSuiteIniFile());
		this.browser = browser;
		loadPrefs();
	}


	protected void initColumns(JPDefaultTableModel tableModel, boolean syncHeaderRenderer)
	{
		int columnCount = tableModel.getColumnCount();
		for(int i = 0; i < columnCount; i++)
		{
			// The column list must hold at least as many columns as the model reports.
			JPDefaultTableColumn column = mTableColumnList[i];

			column.setColumnID(this.tableModel.getColumnID(i));
			column.setHeaderLabelHorizontalAlignment(this.tableModel
					.getColumnAlignment(i));

			// The column class must be set before setCellRenderer, which picks the renderer from
			// it.
			switch (column.getColumnID()) {
			case CoverageConstants.PC_HIT_METHODS:
				column.setColumnClass(PercentageColumn.class);
				break;
			default:
			}
			setHeaderRenderer(column, syncHeaderRenderer);
			column.setSupportAutoFit(true);
			setCellRenderer(column);
		}
	}

	
	protected void setHeaderRenderer(JPDefaultTableColumn column, boolean syncHeaderRenderer)
	{
		PlainMultiLineHeaderRenderer plainMultiLineHeaderRenderer;
		// The tooltip is looked up by the column key at the column's model index, so it stays with
		// the column if the view order changes.
		plainMultiLineHeaderRenderer = new PlainMultiLineHeaderRenderer(syncHeaderRenderer,
						JPResourceManager.getInstance().getTooltip(
								this.tableModel.getColumnKey(column.getModelIndex())));

		column.setHeaderRenderer(plainMultiLineHeaderRenderer);
	}

	protected void setCellRenderer(JPDefaultTableColumn column)
	{
		if (column.getColumnClass() == PercentageColumn.class)
		{

			// true makes the bar always use the hit colour.
			column.setCellRenderer(new PercentageColumnRenderer(true));
		}
		else
		{
			column.setCellRenderer(new JPDefaultCellRenderer());
		}
	}
	
	private void loadPrefs() {
		CombinedOptions options = JPConsole.instance.getOptions();
		CombinedDisplayDataOptions displayOptions = (CombinedDisplayDataOptions) options.getDisplayDataOptions();
		RuntimeClassTableModel dataModel = browser.getClassTableModel();
		dataModel.setShowMethodSigs(displayOptions.getShowMethodSignatures());
		// Cached only so settingsChanged can detect colour changes; it is not read when painting.
		barChartColor = options.getCombinedColourOptions().getHitLinesColor();
		dataModel
				.setFilterCatchBlocks(options
						.getCoverageDisplayDataOptions()
						.getFilterCatchBlocks());
	}
	

	public void settingsChanged(SettingsEvent e) {
		boolean changesDetected = false;
		CombinedOptions options = JPConsole.instance.getOptions();
		RuntimeClassTableModel dataModel = browser.getClassTableModel();
		CombinedDisplayDataOptions displayOptions = (CombinedDisplayDataOptions) options.getDisplayDataOptions();
		boolean classSigOption = displayOptions.getShowMethodSignatures();
		if (classSigOption != dataModel.getShowMethodSigs()) {
			changesDetected = true;
			dataModel.setShowMethodSigs(classSigOption);
		}
		Color newBarChartColor = options.getCombinedColourOptions().getHitLinesColor();
		if (!newBarChartColor.equals(barChartColor)) {
			barChartColor = newBarChartColor;
			changesDetected = true;
		}
		
		boolean filterCatchBlock = options.getCoverageDisplayDataOptions()
				.getFilterCatchBlocks();
		// A catch-block filter change also makes the browser update its catch-block filter status,
		// on top of the repaint.
		if (filterCatchBlock != dataModel
				.getFilterCatchBlocks()) {
			changesDetected = true;
			dataModel.setFilterCatchBlocks(filterCatchBlock);
			browser.updateCatchBlockFilterStatus();
		}
		
		// One repaint covers all three kinds of change.
		if (changesDetected) {
			browser.repaint();
		}
		

	}

	public void doSingleRowSelectionChange(int rowIndex) {
		super.doSingleRowSelectionChange(rowIndex);
		// The view row is mapped back to the unsorted model row before the data object is fetched,
		// so a sorted table still selects the node that was clicked.
		int unsortedRowIndex = TableSupport.getUnsortedRow(this, rowIndex);
		setSelectedNode(tableModel.getDataObjectAt(unsortedRowIndex));
	}
	
	private void setSelectedNode(Object selectedObj) {
		this.browser.setTableNode((RuntimeClassTableModel.BrowserNode) selectedObj);
	}

	public void createPopupMenu() {
		popupMenu = new RuntimeClassTablePopupMenu(this);
	}
	
	public static class RuntimeClassTablePopupMenu extends JPDefaultTablePopupMenu {

		public RuntimeClassTablePopupMenu(RuntimeClassTable parentTable) {
			super(parentTable);
		}

		/**
		 * The separator is added only when earlier items exist, so the menu never starts with one.
		 */
		public void addTableSpecificPopupItems() {
			int count = getComponentCount();
			if (count > 0) {
				addSeparator();
			}
			addMenu("SaveTable");
		}


	}

}
