package com.klg.dratafen.profiler.table;

/**
 * Source lines with per-line data for a snapshot without object data: SourceLineTableModel
 * without the object columns.
 */
public class SourceLineNoObjectTableModel extends SourceLineTableModel {

	public SourceLineNoObjectTableModel() {
		super(
			new String [] { "LineColumn",
				"ProfCallsColumn",
				"MethodElapsedTimeColumn",
				"CumulativeElapsedTimeColumn",
				"SourceColumn" },

			new int [] { 9,
				3,
				5,
				4,
				8 },

			new int [] { 4,
				4,
				4,
				4,
				2 });
	}
}
