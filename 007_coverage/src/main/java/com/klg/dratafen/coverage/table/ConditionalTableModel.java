/*
 * Transposes the stored list of ConditionalData so each data object becomes a column after the
 * label column. Row 0 shows whether the true outcome was hit and row 1 the false outcome, as Yes
 * or No. With no data, a single row of empty strings is shown.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.ConditionDataView;
import com.klg.dratafen.coverage.ConditionalData;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.table.JPDefaultTableModel;

import javax.swing.SwingConstants;

public class ConditionalTableModel extends JPDefaultTableModel {
    private static final String YES = JPResourceManager.getInstance().getString("Yes");
    private static final String NO = JPResourceManager.getInstance().getString("No");

    public ConditionalTableModel() {
	super(new String[] { "ConditionColumn" }, new int[] { CoverageConstants.CONDITION_OUTCOME }, new int[] { SwingConstants.LEFT });
    }

    public int getRowCount() {
	// Even with no data one empty row is kept; otherwise there are always two rows, true then
	// false.
	return super.getRowCount() == 0 ? 1 : 2;
    }

    public int getColumnCount() {
	// One label column plus one column per stored row, so three conditions give four columns.
	return super.getRowCount() + 1;
    }

    public String getColumnName(int pColumn) {
	if (pColumn == 0) {
	    return super.getColumnName(pColumn);
	}
	// Column n reads data object n-1 because column 0 holds the labels.
	final ConditionalData data = (ConditionalData) getDataObjectAt(pColumn - 1);
	return ConditionDataView.getOpCodeString(data.getOpCode());
    }

    public Object getValueAt(int pRow, int pColumn) {
	if (super.getRowCount() == 0) {
	    return "";
	}
	final boolean isTrue = pRow == 0;
	if (pColumn == 0) {
	    return isTrue ? "true" : "false";
	}
	final ConditionalData data = (ConditionalData) getDataObjectAt(pColumn - 1);

	return isTrue ? (data.wasTrueHit() ? YES : NO) : (data.wasFalseHit() ? YES : NO);
    }
}
