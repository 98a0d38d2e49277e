/*
 * Extends the method table to nine columns of line and condition counts and percentages. It keeps
 * two parallel column sets, one for missed and one for hit metrics, and switches between them from
 * the inherited mShowHitMetrics flag.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.coverage.CoverageConstants;

import javax.swing.SwingConstants;

public class MethodWithConditionTableModel extends MethodTableModel {
    /**
     * Both sets hold the same kind of column at each position, so one alignment array and fixed
     * column numbers serve either set.
     */
    protected static String[] missedColumnNames = {"MethodColumn",

    "MethodHitColumn", "PCMissedLinesColumn", "MissedLinesColumn",

    "TotalLinesColumn", "PCMissedConditionsColumn", "MissedConditionsColumn",

    "TotalConditionsColumn", "ClassColumn"};

    protected static int[] missedColumnIDs = {JPEnum.METHOD,

    CoverageConstants.METHOD_WAS_HIT, CoverageConstants.PC_MISSED_LINES, CoverageConstants.MISSED_LINES,

    CoverageConstants.TOTAL_LINES, CoverageConstants.PC_MISSED_CONDITIONS,

    CoverageConstants.MISSED_CONDITIONS, CoverageConstants.TOTAL_CONDITIONS, JPEnum.CLASS};

    protected static int[] missedColumnAlignments = {SwingConstants.LEFT,

    SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.RIGHT,

    SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT,

    SwingConstants.RIGHT, SwingConstants.LEFT};

    // columns shown when hit metrics are displayed
    protected static String[] hitColumnNames = {"MethodColumn",

    "MethodHitColumn", "PCHitLinesColumn", "HitLinesColumn",

    "TotalLinesColumn", "PCHitConditionsColumn", "HitConditionsColumn",

    "TotalConditionsColumn", "ClassColumn"};

    protected static int[] hitColumnIDs = {JPEnum.METHOD,

    CoverageConstants.METHOD_WAS_HIT, CoverageConstants.PC_HIT_LINES, CoverageConstants.HIT_LINES,

    CoverageConstants.TOTAL_LINES, CoverageConstants.PC_HIT_CONDITIONS,

    CoverageConstants.HIT_CONDITIONS, CoverageConstants.TOTAL_CONDITIONS, JPEnum.CLASS};

    public MethodWithConditionTableModel() {
        super(missedColumnNames, missedColumnIDs, missedColumnAlignments);
        // The base constructor installs the missed set; this call swaps in the hit set when hit
        // metrics are shown.
        updateColumnValues();
    }

    public void updateColumnValues() {
        if (mShowHitMetrics) {
            // This is a reference comparison, so keys and IDs are replaced only when the other set
            // is active.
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

    /**
     * Position 2 is the line percentage column in both sets, 5 the condition percentage, 4 total
     * lines and 7 total conditions.
     */
    public int getHitLinesColNum() {
        return 2;
    }

    public int getMissedLinesColNum() {
        return 2;
    }

    public int getHitConditionsColNum() {
        return 5;
    }

    public int getMissedConditionsColNum() {
        return 5;
    }

    public int getTotalLinesColNum() {
        return 4;
    }

    public int getTotalConditionsColNum() {
        return 7;
    }
}
