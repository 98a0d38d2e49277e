/*
 * Extends the source model with coverage columns: line, line hit or missed, conditions hit or
 * missed, and source. Whether the hit or missed column set is used follows mShowHitMetrics, and
 * updateColumnValues swaps the keys and IDs to match. checkRow flags a row when its line or its
 * conditions meet the current hit-or-missed test, which the source table uses to find the next or
 * previous flagged line.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.JPLineData;
import com.klg.dratafen.coverage.JPMethodNode;

import javax.swing.SwingConstants;
import java.util.Iterator;

public class SourceWithConditionTableModel extends SourceTableModel {
	/**
	 * Switches turning line checks and condition checks on or off in checkRow; both start enabled.
	 */
	protected boolean mShowLineData = true;
	protected boolean mShowConditionData;

	public SourceWithConditionTableModel() {
		super(missedColumnNames, missedColumnIDs, missedColumnAlignments);
		mShowConditionData = true;

		updateColumnValues();
	}

	/**
	 * The keys and IDs are replaced only when the current key array is not already the wanted one,
	 * compared by reference. The alignments need no swap because the missed set reuses the hit
	 * alignments.
	 */
	public void updateColumnValues() {
		if (mShowHitMetrics) {
			if (columnKeys != hitColumnNames) {
				setColumnKeys(hitColumnNames);
				setColumnIDs(hitColumnIDs);
			}
		} else {
			if (columnKeys != missedColumnNames) {
				setColumnKeys(missedColumnNames);
				setColumnIDs(missedColumnIDs);
			}
		}
	}

	public int getLinesColumnNum() { return 1; }

	public int getConditionsColumnNum() { return 2; }

	public void setShowLineData(boolean aShowLineData) {
		mShowLineData = aShowLineData;
	}

	public void setShowConditionData(boolean aShowConditionData) {
		mShowConditionData = aShowConditionData;
	}

	public boolean hasLineData() { return true; }
	public boolean hasConditionData() { return true; }

	public int checkRow(int aRow) {
		int res = NO_LINE;
		SourceData	bean = (SourceData) getDataObjectAt(aRow);
		// Rows with no method node, or whose node has no line data, are never flagged.
		if (bean.getNode() == null || !bean.getNode().hasLineData()) return NO_LINE;

		// When catch blocks are filtered, a catch-block line is skipped before any hit test.
		if (mFilterCatchBlocks) {
			JPLineData data = bean.getNode().getLineData(bean.getLine());
			if (data != null && data.getLineType() == JPLineData.CATCH_BLOCK_TYPE) {
				// don't check for non-executable catch blocks
				return NO_LINE;
			}
		}

		// Either test alone is enough to flag the row. In hit mode a line executed at least once,
		// or a line with any hit condition, is flagged; in missed mode an unexecuted line, or one
		// with any missed condition, is flagged.
		if (mShowHitMetrics) {
			if (bean.getNode().wasHit(bean.getLine()) > 0 && mShowLineData)
				res = aRow;
			if (bean.getNode().getHitConditionCount(bean.getLine()) > 0 && mShowConditionData)
				res = aRow;
		} else {
			if (bean.getNode().wasHit(bean.getLine()) == 0 && mShowLineData)
				res = aRow;
			if (bean.getNode().getMissedConditionCount(bean.getLine()) > 0 && mShowConditionData)
				res = aRow;
		}

		return res;
	}

	public Iterator getConditionData(int aRow) {
		SourceData	data = (SourceData) getDataObjectAt(aRow);
		// Rows without a node yield the shared empty iterator instead of null.
		if (data.getNode() == null) return JPMethodNode.emptyIterator;
		return data.getNode().getConditionData(data.getLine());
	}

	// column definitions

	private static final String [] hitColumnNames = {
		"LineColumn", "HitColumn", "SRCHitConditionsColumn",  "SourceColumn"};
	private static final int [] hitColumnIDs = {JPEnum.LINE, CoverageConstants.HIT_LINES, CoverageConstants.HIT_CONDITIONS, JPEnum.SOURCE};
	private static final int [] hitColumnAlignments = {
		SwingConstants.RIGHT,
		SwingConstants.CENTER,
		SwingConstants.RIGHT,
		SwingConstants.LEFT};

	private static final String [] missedColumnNames = {
		"LineColumn", "MissedColumn", "SRCMissedConditionsColumn",  "SourceColumn"};
	private static final int [] missedColumnIDs = {JPEnum.LINE, CoverageConstants.MISSED_LINES, CoverageConstants.MISSED_CONDITIONS, JPEnum.SOURCE};
	private static final int [] missedColumnAlignments = hitColumnAlignments;
}
