package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.table.JPDefaultTable;

/**
 * Abstract base that accepts only a CoverageTableModel and passes the key, signature flag and
 * owner unchanged to JPDefaultTable.
 */
public abstract class CoverageTable extends JPDefaultTable {
	/** Creates a new instance of CoverageTable */
	public CoverageTable(CoverageTableModel pModel, String pKey, boolean pHasMethSigs, JPIniFile pOwner) {
		super(pModel, pKey, pHasMethSigs, pOwner);
	}
}
