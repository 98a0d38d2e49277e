/*
 * Builds the method list for a snapshot without object data by passing ten-column parallel arrays
 * to MethodTableModel's protected constructor, which leaves out the object columns.
 */
package com.klg.dratafen.profiler.table;

import com.klg.dratafen.profiler.JPCallModel;

import javax.swing.SwingConstants;

/**
 * The method list of a snapshot without object data: MethodTableModel without the object columns
 * (IDs 6, 7, 21 and 22).
 */
public class MethodTableNoObjectModel extends MethodTableModel {
    private static final String[] COLUMN_KEYS = { "PackageColumn", "MethodColumn", "ProfCallsColumn",
            "CumulativeTimeColumn", "MethodTimeColumn", "AvgCumulativeTimeColumn", "AvgMethodTimeColumn",
            "NumCatchesColumn", "NumExceptionExitsColumn", "SourceColumn" };

    /**
     * Matches COLUMN_KEYS entry for entry: ID 2 puts the package first, 1 the method name second
     * and 8 the source last; each other ID shows the node's metric of that ID.
     */
    private static final int[] COLUMN_IDS = { 2, 1, 3, 4, 5, 10, 11, 55, 56, 8 };

    /**
     * Left for the three text columns, right for the metric columns.
     */
    private static final int[] COLUMN_ALIGNMENTS = { SwingConstants.LEFT, SwingConstants.LEFT,
            SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT,
            SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.LEFT };

    public MethodTableNoObjectModel(JPCallModel call_model) {
        super(COLUMN_KEYS, COLUMN_IDS, COLUMN_ALIGNMENTS, call_model);
    }
}
