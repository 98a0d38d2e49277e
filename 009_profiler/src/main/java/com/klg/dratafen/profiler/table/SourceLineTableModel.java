package com.klg.dratafen.profiler.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPMethodData;
import com.klg.dratafen.table.JPDefaultSourceTableModel;

public class SourceLineTableModel extends JPDefaultSourceTableModel {


	public SourceLineTableModel() {
		// The three arrays are parallel: the label, ID and type at one index describe one column,
		// so they must keep the same length and order.
		super(
			new String [] { "LineColumn",
				"ProfCallsColumn",
				"MethodElapsedTimeColumn",
				"CumulativeElapsedTimeColumn",
				"MethodObjectsColumn",
				"CumulativeObjectsColumn",
				"SourceColumn" },

			new int [] { 9,
				3,
				5,
				4,
				7,
				6,
				8 },

			new int [] { 4,
				4,
				4,
				4,
				4,
				4,
				2 });

		// Index 1, the ProfCallsColumn with ID 3, is the default sort key.
		rowComparator = new SourceLineTableRowComparator(1);
	}


	public SourceLineTableModel( String[] columnLabels,
		int[] columnIDs,
		int[] columnTypes) {

		super(columnLabels, columnIDs, columnTypes);

		rowComparator = new SourceLineTableRowComparator(1);
	}


	public Object getValueAt(int row, int column) {
		SourceData data =
			(SourceData)getDataObjectAt(row);

		int ID = columnIDs[column];
		JPCallNode node = (JPCallNode)data.getData();

		switch (ID) {
			// line number column
			case 9:
				return Short.toString(data.getLine());

			// per-line data columns
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Data cells are blank for lines without a call node.
				if (node == null)
					return null;
				else
					return formatValue(node, ID, data.getLine());
			// source text column
			case 8:
				return data.getSource();
		}

		return null;
	}


	public String formatValue(JPCallNode node, int colID, int line) {
		JPMethodData data = node.getLineData(line);

		// A line with no recorded data shows blank.
		if (data == null)
			return null;

		String str = data.getString(colID, false, false, node.getCGModel());

		// The percentage is added only when the line total is positive, so formatPercent never
		// gets a zero total.
		if (DrataFen.app.getOptions().getDisplayDataOptions().getShowMethodSignatures() &&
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
			// The sort key is a column index, so it is mapped to an ID before the checks below.
			int colID = getColumnID(keyColumns[0]);

			SourceData data1 =
				(SourceData)getDataObjectAt(r1.getRowIndex());
			SourceData data2 =
				(SourceData)getDataObjectAt(r2.getRowIndex());

			JPMethodData.MethodDataComparator cmp;
			// Rows are never reordered by source text.
			if (colID == 8)
				return 0;
			else if (colID == 9) {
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

			// Rows without a call node sort before rows with one, and two such rows tie.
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
