package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * The difference of the live instances of each class between the baseline and the other
 * snapshot: the other snapshot's count and memory less the baseline's. Classes are matched by
 * name, since their ids differ from one snapshot to the next; a class missing from one snapshot
 * counts 0 there.
 */
public class HeapSnapDiffTableModel extends SnapDiffTableModel {

    public static final String[] COLUMNS = {
        "PackageColumn", "ClassColumn", "NbrLiveInstancesColumn", "AmtLiveMemoryColumn"
    };

    /** The data set of the filters: SET_BY_NAME here. */
    protected final int dataSet;

    /** The ids of the columns with the count and the memory differences. */
    final int countColumnID;
    final int memoryColumnID;

    public HeapSnapDiffTableModel(HeapDataSource data) {
        this(COLUMNS, new int[] {2, 3, 4, 5},
             new int[] {SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT},
             HeapConstants.SET_BY_NAME, 4, 5, data);
        showPercentagesInterest = true;
        memoryUnitInterest = true;
    }

    /**
     * Constructor for the difference of other rows.
     */
    protected HeapSnapDiffTableModel(String[] columnKeys, int[] columnIDs, int[] columnAlignments,
                                     int dataSet, int countColumnID, int memoryColumnID, HeapDataSource data) {
        super(columnKeys, columnIDs, columnAlignments, data);
        this.dataSet = dataSet;
        this.countColumnID = countColumnID;
        this.memoryColumnID = memoryColumnID;
        rowComparator = new SnapDiffRowComparator(1);
    }

    /**
     * One row: the same item in both snapshots.
     */
    protected static class Row {
        /** whether the baseline has the item */
        boolean inBaseline;
        /** the item's id in each snapshot */
        long baseId;
        long otherId;
        /** the id of the item's class in the baseline, 0 where it is missing */
        long baseClassId;
        long baseCount;
        long otherCount;
        long baseMemory;
        long otherMemory;
    }

    // ------------------------------------------------------------------------
    // What a row is; the garbage monitor difference changes these.
    // ------------------------------------------------------------------------

    protected long[] getRowIds(HeapDataSource source, MDSession.Selection filter) {
        return source.getClassIds(filter);
    }

    /**
     * @return the name that identifies the row's item in every snapshot
     */
    protected String getKey(HeapDataSource source, MDSession.Selection filter, long id) {
        return source.getFullClassName(id);
    }

    protected long getClassId(HeapDataSource source, MDSession.Selection filter, long id) {
        return id;
    }

    protected long getCount(HeapDataSource source, MDSession.Selection filter, long id) {
        return source.getClassLiveCount(id, filter);
    }

    protected long getMemory(HeapDataSource source, MDSession.Selection filter, long id) {
        return source.getClassLiveMemory(id, filter);
    }

    protected long getTotalCount(HeapDataSource source, MDSession.Selection filter) {
        return source.getTotalLiveCount(filter);
    }

    protected long getTotalMemory(HeapDataSource source, MDSession.Selection filter) {
        return source.getTotalLiveMemory(filter);
    }

    /**
     * @return the text of a column that is not a difference, read from the snapshot that has the
     *         row's item
     */
    protected String getText(HeapDataSource source, MDSession.Selection filter, long id, int columnID) {
        switch (columnID) {
            case 2:
                return source.getClassPackage(id);
            case 3:
                return source.getClassName(id);
            default:
                return "";
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Rebuilds the rows from both filters; rows without a difference are left out unless the
     * equal ones are shown.
     */
    public void resetModel() {
        Map rows = new LinkedHashMap();
        long[] ids = getRowIds(data, baselineFilter);
        for (int i = 0; i < ids.length; i++) {
            Row row = getRow(rows, getKey(data, baselineFilter, ids[i]));
            row.inBaseline = true;
            row.baseId = ids[i];
            row.baseClassId = getClassId(data, baselineFilter, ids[i]);
            row.baseCount = getCount(data, baselineFilter, ids[i]);
            row.baseMemory = getMemory(data, baselineFilter, ids[i]);
        }
        ids = getRowIds(otherData, otherFilter);
        for (int i = 0; i < ids.length; i++) {
            Row row = getRow(rows, getKey(otherData, otherFilter, ids[i]));
            row.otherId = ids[i];
            row.otherCount = getCount(otherData, otherFilter, ids[i]);
            row.otherMemory = getMemory(otherData, otherFilter, ids[i]);
        }

        Vector list = new Vector(rows.size());
        for (Iterator it = rows.values().iterator(); it.hasNext();) {
            Row row = (Row)it.next();
            if (showEqual || (row.baseCount != row.otherCount) || (row.baseMemory != row.otherMemory)) {
                list.add(row);
            }
        }

        long baseMemory = getTotalMemory(data, baselineFilter);
        totalInstancesDiff = getTotalCount(otherData, otherFilter) - getTotalCount(data, baselineFilter);
        totalMemoryDiff = getTotalMemory(otherData, otherFilter) - baseMemory;
        // An empty baseline gives an infinite or undefined percentage, which the view shows as "--".
        diffPercent = (float)totalMemoryDiff * 100 / baseMemory;

        setDataList(list);
    }

    private static Row getRow(Map rows, String key) {
        Row row = (Row)rows.get(key);
        if (row == null) {
            row = new Row();
            rows.put(key, row);
        }
        return row;
    }

    /**
     * @return the class of the row in the baseline, or 0 when the baseline lacks it
     */
    public long getId(int row) {
        Row r = (Row)getDataObjectAt(row);
        return (r == null) ? 0 : r.baseClassId;
    }

    public void setSnapshotsData(JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot comparison, int state)
            throws MDSnapshotSessionException {
        setSnapshotsData(baseline, comparison, dataSet, state);
    }

    /**
     * Filters both snapshots again with the state (HeapConstants.USE_CASE or HeapConstants.ALL) and
     * the same matchers.
     */
    public void setDataRetrievalState(int state) throws MDSnapshotSessionException {
        baselineFilter = data.getUberFilter(dataSet, state, baselineFilter.getClassMatcher(),
                                            baselineFilter.getTraceMatcher());
        otherFilter = otherData.getUberFilter(dataSet, state, otherFilter.getClassMatcher(),
                                              otherFilter.getTraceMatcher());
        resetModel();
    }

    public Object getValueAt(int row, int col) {
        Row r = (Row)getDataObjectAt(row);
        int columnID = columnIDs[col];
        if (columnID == countColumnID) {
            return JPConsole.formatNumericValue(r.otherCount - r.baseCount) + getChange(r.baseCount, r.otherCount);
        }
        if (columnID == memoryColumnID) {
            return MemoryAnalysis.formatMemory(r.otherMemory - r.baseMemory) + getChange(r.baseMemory, r.otherMemory);
        }
        return getText(r, columnID);
    }

    /**
     * @return the difference of the count or memory column as a decimal number, or the text of
     *         another column
     */
    public Object getRawValueAt(int row, int col) {
        Row r = (Row)getDataObjectAt(row);
        int columnID = columnIDs[col];
        if (columnID == countColumnID) {
            return Long.toString(r.otherCount - r.baseCount);
        }
        if (columnID == memoryColumnID) {
            return Long.toString(r.otherMemory - r.baseMemory);
        }
        return getText(r, columnID);
    }

    private String getText(Row r, int columnID) {
        return r.inBaseline ? getText(data, baselineFilter, r.baseId, columnID)
                : getText(otherData, otherFilter, r.otherId, columnID);
    }

    /**
     * @return the change relative to the baseline, as " (12.5%)", padded to 9 characters; new for
     *         a baseline of 0, huge beyond 1000%, nothing without a change or with percentages off
     */
    private String getChange(long base, long other) {
        if (!showPercentages || (base == other)) {
            return "";
        }
        if (base == 0) {
            return JPUtil.pad("  (" + NEW_PERCENTAGE + ")", 9);
        }
        double ratio = ((double)(other - base)) / base;
        if ((ratio > 10) || (ratio < -10)) {
            return JPUtil.pad(" (" + HUGE_PERCENTAGE + ")", 9);
        }
        return JPUtil.pad(" (" + numeric.format(ratio) + ")", 9);
    }

    /**
     * Sorts the difference columns on the differences and the others on their text.
     */
    class SnapDiffRowComparator extends DefaultRowComparator {

        public SnapDiffRowComparator(int keyColumn) {
            super(keyColumn);
        }

        public int compare(JCComparableRow r0, JCComparableRow r1) {
            Row row0 = (Row)getDataObjectAt(r0.getRowIndex());
            Row row1 = (Row)getDataObjectAt(r1.getRowIndex());
            int columnID = getColumnID(keyColumns[0]);
            long v0;
            long v1;
            if (columnID == countColumnID) {
                v0 = row0.otherCount - row0.baseCount;
                v1 = row1.otherCount - row1.baseCount;
            } else if (columnID == memoryColumnID) {
                v0 = row0.otherMemory - row0.baseMemory;
                v1 = row1.otherMemory - row1.baseMemory;
            } else {
                return order * String.valueOf(r0.getValueAt(keyColumns[0]))
                        .compareTo(String.valueOf(r1.getValueAt(keyColumns[0])));
            }
            return order * ((v0 > v1) ? 1 : ((v0 < v1) ? -1 : 0));
        }
    }
}
