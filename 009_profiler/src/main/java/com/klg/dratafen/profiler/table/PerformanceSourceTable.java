package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.table.JPDefaultSourceTable;
import com.klg.dratafen.table.JPDefaultSourceTableModel;

/**
 * Source table of the performance source view. Its settings are kept in the current performance
 * snapshot's ini file.
 */
public class PerformanceSourceTable extends JPDefaultSourceTable {

	public PerformanceSourceTable(JPDefaultSourceTableModel model, boolean sortable) {
		super(model, sortable, JPConsole.prof.getCurrentSnapshot().getIniFile());
	}
}
