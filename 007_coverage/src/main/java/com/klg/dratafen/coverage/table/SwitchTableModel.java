/*
 * Table model for one switch statement, shown as a single row holding one SwitchData created in
 * the constructor. There is one label column plus one column per case, the last of which is the
 * default branch. Header and cell values read that SwitchData: case values become column names and
 * each cell shows whether its case was hit.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.CaseData;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.SwitchData;
import com.klg.dratafen.table.JPDefaultTableModel;

import javax.swing.SwingConstants;

public class SwitchTableModel extends JPDefaultTableModel {
	private static final String COUNT_STRING = JPResourceManager.getInstance().getString("cdvHit");
	private static final String YES = JPResourceManager.getInstance().getString("Yes");
	private static final String NO = JPResourceManager.getInstance().getString("No");

	public SwitchTableModel() {
		super(new String [] {"CaseColumn"}, new int [] {CoverageConstants.CASE}, new int [] {SwingConstants.LEFT});
		SwitchData	data = new SwitchData();
		addItemToDataList(data, false);
	}

	public int getColumnCount() {
		if (getRowCount() == 0) return 0;
		// The case count includes the default branch. Example: a count of 3 gives four columns,
		// the label, cases 0 and 1, and the default.
		return ((SwitchData) getDataObjectAt(0)).getCaseNumber()+1;
	}

	public String getColumnName(int aColumn) {
		if (aColumn == 0) return super.getColumnName(aColumn);

		String	columnValue = "";
		SwitchData	data = (SwitchData) getDataObjectAt(0);
		if (data != null) {
			// The last column is the default branch; every other column maps to case list entry
			// aColumn-1.
			if (aColumn == data.getCaseNumber()) {
				columnValue = "Default";
			} else {
				CaseData	caseData = (CaseData) data.getCaseData().get(aColumn-1);
				columnValue = String.valueOf(caseData.getCase());
			}
		}

		return columnValue;
	}

	public Object getValueAt(int aRow, int aColumn) {
		// The first column always shows the hit label, whatever the row.
		if (aColumn == 0) return COUNT_STRING;

		Object	columnValue = "";
		SwitchData	data = (SwitchData) getDataObjectAt(0);
		if (data != null) {
			if (aColumn == data.getCaseNumber()) {
				columnValue = (data.wasDefaultHit()) ? YES : NO;
			} else {
				CaseData	caseData = (CaseData) data.getCaseData().get(aColumn-1);
				columnValue = (caseData.wasHit()) ? YES : NO;
			}
		}

		return columnValue;
	}
}
