package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.coverage.CoverageConstants;

import javax.swing.SwingConstants;

/**
 * Table model for Coverage Method view. This is the variant without condition columns.
 */
public class MethodNoConditionTableModel extends MethodTableModel {
	/**
	 * The three missed arrays run in parallel: entry i of names, IDs and alignments describes the
	 * same column, so their lengths and order must stay equal.
	 */
	protected static String[] missedColumnNames = {
		"MethodColumn"			    // 24 - name of method
		,"MethodHitColumn"          // 126 - was the method hit.
		,"PCMissedLinesColumn"      // 106 - % lines NOT hit
		,"MissedLinesColumn"        // 105 - # lines NOT hit
		,"TotalLinesColumn"         // 102 - total #  non-container statements
		,"ClassColumn"              // 23 name of class  
	};

	protected static int[] missedColumnIDs = { 
		JPEnum.METHOD,  
		CoverageConstants.METHOD_WAS_HIT, 
		CoverageConstants.PC_MISSED_LINES, 
		CoverageConstants.MISSED_LINES, 
		CoverageConstants.TOTAL_LINES, 
		JPEnum.CLASS
	};

	protected static int[] missedColumnAlignments = { 
		SwingConstants.LEFT,
		SwingConstants.CENTER,
		SwingConstants.RIGHT,
		SwingConstants.RIGHT,
		SwingConstants.RIGHT, 
		SwingConstants.LEFT,
	};

	protected static String[] hitColumnNames = {
		"MethodColumn"			// 24
		,"MethodHitColumn"		// 126
		,"PCHitLinesColumn"		// 104
		,"HitLinesColumn"		// 103
		,"TotalLinesColumn"		// 102
		,"ClassColumn"		// 23
	};

	/**
	 * The hit set has no alignment array of its own; the alignments passed in the constructor also
	 * serve this set. That works because it differs from the missed set only at indexes 2 and 3.
	 */
	protected static int[] hitColumnIDs = { 
		JPEnum.METHOD, 
		CoverageConstants.METHOD_WAS_HIT, 
		CoverageConstants.PC_HIT_LINES, 
		CoverageConstants.HIT_LINES, 
		CoverageConstants.TOTAL_LINES, 
		JPEnum.CLASS
	};

	/**
	 * Default constructor.
	 */
	public MethodNoConditionTableModel(){
		super(missedColumnNames, missedColumnIDs, missedColumnAlignments);
		updateColumnValues();
	}

	/**
	 * Updates column values depending on what we are showing.
	 */
	public void updateColumnValues(){
		if ( mShowHitMetrics ) {
			// This compares references, so the keys and IDs are replaced only when the other array
			// set is installed. Repeated calls change nothing.
			if ( columnKeys != hitColumnNames ) {
				setColumnKeys(hitColumnNames);
				setColumnIDs(hitColumnIDs);
			}
		} else {
			if ( columnKeys != missedColumnNames ) {
				setColumnKeys(missedColumnNames);
				setColumnIDs(missedColumnIDs);
			}
		}
	}

	/**
	 * Index 2 is the percentage column in both the hit and the missed set.
	 */
	public int getHitLinesColNum(){
		return 2;
	}

	public int getMissedLinesColNum(){
		return 2;
	}

	/** @return the column index for total lines column. */
	public int getTotalLinesColNum(){
		return 4;
	}
}
