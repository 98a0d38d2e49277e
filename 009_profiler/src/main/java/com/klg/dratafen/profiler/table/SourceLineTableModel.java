/*
 * Backs a Swing table that shows source lines next to per-line profiling figures: calls, self and
 * cumulative time, and self and cumulative memory. Each row holds a SourceData. The line number
 * and source text come straight from it. Numeric cells look up that line's JPMethodData on the
 * row's JPCallNode and format it, optionally adding a percentage of the node's line total. An
 * inner comparator sorts rows by line number or by a data column, and treats source text as
 * unsortable.
 */
package com.klg.dratafen.profiler.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPMethodData;
import com.klg.dratafen.table.JPDefaultSourceTableModel;

import javax.swing.SwingConstants;

public class SourceLineTableModel extends JPDefaultSourceTableModel {


	public SourceLineTableModel() {
		// The three arrays are parallel: the label, ID and alignment at one index describe one column,
		// so they must keep the same length and order.
		super(
			new String [] { "LineColumn",
				"ProfCallsColumn",
				"MethodElapsedTimeColumn",
				"CumulativeElapsedTimeColumn",
				"MethodObjectsColumn",
				"CumulativeObjectsColumn",
				"SourceColumn" },

			new int [] { JPEnum.LINE,
				JPEnum.CALLS,
				JPEnum.SELF_TIME,
				JPEnum.HIER_TIME,
				JPEnum.SELF_MEMORY,
				JPEnum.HIER_MEMORY,
				JPEnum.SOURCE },

			new int [] { SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.RIGHT,
				SwingConstants.LEFT });

		// Key column 1 is passed to the comparator; with the default arrays above, that index maps
		// to JPEnum.CALLS.
		rowComparator = new SourceLineTableRowComparator(1);
	}


	public SourceLineTableModel( String[] columnLabels,
		int[] columnIDs,
		int[] columnAlignments) {

		super(columnLabels, columnIDs, columnAlignments);

		rowComparator = new SourceLineTableRowComparator(1);
	}


	public Object getValueAt(int row, int column) {
		SourceData data =
			(SourceData)getDataObjectAt(row);

		// The view column index is mapped through columnIDs, so cell content follows the ID array
		// given to the constructor, not a fixed column position.
		int ID = columnIDs[column];
		JPCallNode node = (JPCallNode)data.getData();

		switch (ID) {
			case JPEnum.LINE:
				return Short.toString(data.getLine());

			// per-line data columns
			case JPEnum.CALLS:
			case JPEnum.HIER_TIME:
			case JPEnum.SELF_TIME:
			case JPEnum.HIER_MEMORY:
			case JPEnum.SELF_MEMORY:
				// A row without a call node leaves every data cell empty, but its line number and
				// source text still show.
				if (node == null)
					return null;
				else
					return formatValue(node, ID, data.getLine());
			case JPEnum.SOURCE:
				return data.getSource();
		}

		return null;
	}


	public String formatValue(JPCallNode node, int colID, int line) {
		JPMethodData data = node.getLineData(line);

		if (data == null)
			return null;

		String str = data.getString(colID, false, false, node.getCGModel());

		// The percentage is added only when the option is on and the line total is positive, which
		// keeps a zero total out of the division.
		if (DrataFen.app.getOptions().getDisplayDataOptions().getShowPercentages() &&
			node.getLineTotal(colID) > 0) {
			str = str +
				JPMethodData.formatPercent(data.getValue(colID), node.getLineTotal(colID));
		}

		return str;
	}


	class SourceLineTableRowComparator extends DefaultRowComparator {

		public SourceLineTableRowComparator(int keyColumn) {
			super(keyColumn);
		}

		public int compare(JCComparableRow r1, JCComparableRow r2) {
			int colID = getColumnID(keyColumns[0]);

			SourceData data1 =
				(SourceData)getDataObjectAt(r1.getRowIndex());
			SourceData data2 =
				(SourceData)getDataObjectAt(r2.getRowIndex());

			JPMethodData.MethodDataComparator cmp;
			// Sorting by source text makes every pair of rows compare equal.
			if (colID == JPEnum.SOURCE)
				return 0;
			else if (colID == JPEnum.LINE) {
				if (data1.getLine() > data2.getLine())
					return 1;
				else if (data1.getLine() < data2.getLine())
					return -1;
				else
					return 0;
			} else
				cmp =
					new JPMethodData.MethodDataComparator(true, colID);

			if (cmp == null)
				return 0;

			JPCallNode cn1 = (JPCallNode)data1.getData();
			JPCallNode cn2 = (JPCallNode)data2.getData();

			short line1 = data1.getLine();
			short line2 = data2.getLine();

			// When only one row has a call node, the row without one sorts first in ascending
			// order; two rows without nodes tie.
			if ((cn1 != null) && (cn2 != null)) {
				return cmp.diff(cn1.getLineData(line1), cn2.getLineData(line2));
			} else if (cn2 != null)
				return -1;
			else if (cn1 != null)
				return 1;
			else
				return 0;
		}
	}
}
