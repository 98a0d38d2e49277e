package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPEnum;

import javax.swing.SwingConstants;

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

			new int [] { JPEnum.LINE,
				JPEnum.CALLS,
				JPEnum.SELF_TIME,
				JPEnum.HIER_TIME,
				JPEnum.SOURCE },

			new int [] { SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.LEFT });
	}
}
