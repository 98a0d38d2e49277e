/*
 * Base table model for source listings: each row is a SourceData holding a source line, its line
 * number and the method node it belongs to. In this base form the model shows only line and source
 * columns, reports no line or condition data and never flags a row. Subclasses supply other column
 * IDs, and getValueAt then reads hit data from the row's node for the line and condition columns.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.ConditionalData;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.JPLineData;
import com.klg.dratafen.coverage.JPMethodNode;
import com.klg.dratafen.coverage.SwitchData;

import javax.swing.SwingConstants;
import java.util.Iterator;

public class SourceTableModel extends CoverageTableModel {
	/**
	 * Marker for "no row": checkRow returns it when a row is not flagged, and the table's stripe
	 * searches return it when they find nothing.
	 */
	protected static final int NO_LINE = -1;
	/**
	 * Separator text put between the two numbers in condition strings, with a space on each side.
	 */
	private static final String OF_TEXT = " " + JPResourceManager.getInstance().getString("SRCOf") + " ";
	private static final String LINE_HIT = JPResourceManager.getInstance().getLabel("Yes");
	private static final String LINE_NOT_HIT = JPResourceManager.getInstance().getLabel("No");


	// the data for the source string

	public static class SourceData {
		// method the line is part of

		private JPMethodNode node;
		private int line;
		private String source;

		/**
		 * Renders as the line number, a space, then the source text.
		 */
		public String toString() {
			StringBuffer	buf = new StringBuffer();
			buf.append(line).append(" ").append(source);
			return buf.toString();
		}

		public JPMethodNode getNode() {
			return node;
		}

		public void setNode(JPMethodNode node) {
			this.node = node;
		}

		public int getLine() {
			return line;
		}

		public void setLine(int line) {
			this.line = line;
		}

		public void setSource(String aSource) {
			source = aSource;
		}
		public String getSource() {
			return source;
		}
	}

	/**
	 * Class whose source is listed; used when the browser falls back to showing the whole class.
	 */
	protected JPClass clazz;

	public SourceTableModel() {
		super(	new String [] {"LineColumn", "SourceColumn"},
				new int [] {JPEnum.LINE, JPEnum.SOURCE},
				new int [] {SwingConstants.RIGHT, SwingConstants.LEFT});
	}

	public SourceTableModel(String[] aColumnKeys, int[] aColumnIDs, int[] aColumnAlignment) {
		super(aColumnKeys, aColumnIDs, aColumnAlignment);
	}

	public void updateColumnValues() {}

	public int getLinesColumnNum() { return 1; }

	public int getConditionsColumnNum() { return NO_LINE; }

	public boolean hasLineData() { return false; }
	public boolean hasConditionData() { return false; }

	public void setClass(JPClass aClazz) {
		clazz = aClazz;
	}

	public JPClass getClazz() {
		return clazz;
	}

	/**
	 * Never flags a row here; the condition model overrides it to return the row index itself when
	 * the row is flagged.
	 */
	public int checkRow(int aRow) { return NO_LINE; }

	public Object getValueAt(int aRow, int aColumn) {
		SourceData	bean = (SourceData) getDataObjectAt(aRow);
		switch (columnIDs[aColumn]) {
			case JPEnum.SOURCE:
				return bean.getSource();
			case JPEnum.LINE:
				return Integer.toString(bean.getLine());
			case CoverageConstants.MISSED_LINES:
			case CoverageConstants.HIT_LINES:
				// Lines with no method node, or no line data from that node, show an empty cell.
				if (bean.getNode() == null) return null;
				JPLineData	data = bean.getNode().getLineData(bean.getLine());
				if (data == null) return null;
				// A hit line shows nothing in both columns; only lines not hit get a label, chosen
				// by which of the two columns is asked for.
				if (columnIDs[aColumn] == CoverageConstants.HIT_LINES)
					return (data.wasHit()) ? null : LINE_NOT_HIT;
				else
					return (data.wasHit()) ? null : LINE_HIT;
			case CoverageConstants.MISSED_CONDITIONS:
			case CoverageConstants.HIT_CONDITIONS:
				if (bean.getNode() == null) return null;
				Iterator	itr = bean.getNode().getConditionData(bean.getLine());
				// The node's condition items for this line are turned into an "n of m" string,
				// counted as hits or misses by the column.
				return getConditionsString(itr, (columnIDs[aColumn] == CoverageConstants.HIT_CONDITIONS));
		}
		return null;
	}

	/**
	 * Each ConditionalData adds two outcomes (true and false); each SwitchData adds its case
	 * count. The hit variable actually tallies the outcomes not taken, so hit metrics use count
	 * minus hit. Example: one condition with only its true branch taken gives count 2 and hit 1,
	 * so both hit and missed views show 1 of 2.
	 */
	public static String getConditionsString(Iterator aCollection, boolean isHit) {
		int	count = 0;
		int	hit = 0;
		while (aCollection.hasNext()) {
			Object	obj = aCollection.next();
			if (obj instanceof ConditionalData) {
				ConditionalData	data = (ConditionalData) obj;
				count += 2;
				if (!data.wasTrueHit()) ++hit;
				if (!data.wasFalseHit()) ++hit;
			} else {
				SwitchData	data = (SwitchData) obj;
				count += data.getCaseNumber();
				hit += data.getMissedCaseNumber();
			}
		}

		// With no conditions on the line the cell is empty rather than showing 0 of 0.
		if (count == 0)
			return "";
		else
			return ((isHit) ?
						(new StringBuffer().append((count-hit))) :
						(new StringBuffer().append((hit)))).
					append(OF_TEXT).append((count)).toString();
	}
}
