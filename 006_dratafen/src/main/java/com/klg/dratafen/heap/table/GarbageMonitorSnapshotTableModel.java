package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import javax.swing.SwingConstants;

/**
 * Garbage monitor data of a snapshot: one row per class and allocation site (a garbage monitor
 * id), with the number of its instances that died and the memory they freed.
 */
public class GarbageMonitorSnapshotTableModel extends HeapTableModel {

    public static final String[] COLUMNS = {
        "PackageColumn", "ClassColumn", "DeadColumn", "MemoryReleasedColumn", "AllocatedAtColumn"
    };

    static final int[] COLUMN_IDS = {2, 3, 29, 30, 14};

    static final int[] COLUMN_ALIGNMENTS = {
        SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.LEFT
    };

    private MDSession.Selection filter;

    /** dead count at index 0 and freed memory at index 1, for the percentages */
    private final long[] totals = new long[2];

    public GarbageMonitorSnapshotTableModel(HeapDataSource data) {
        super(COLUMNS, COLUMN_IDS, COLUMN_ALIGNMENTS, data);
        rowComparator = new GarbageMonitorRowComparator(1);
        showPercentagesInterest = true;
        showPackageNamesInterest = true;
        showMethodSignaturesInterest = true;
        memoryUnitInterest = true;
    }

    /**
     * Shows the garbage monitor rows the filter selects.
     */
    public void setMonitorData(MDSession.Selection filter) {
        this.filter = filter;
        totals[0] = data.getTotalDeadCount(filter);
        totals[1] = data.getTotalFreedMemory(filter);
        setIds(data.getGarbageMonitorIds(filter));
    }

    public MDSession.Selection getFilter() {
        return filter;
    }

    /**
     * @return the method that allocated the row's instances as "package.Class.method()", the
     *         form of an allocation filter, or "" when the row has no trace.
     */
    public String getAllocatingMethodString(long id) {
        return getAllocatedAt(data, filter, id, true, false);
    }

    /**
     * @return frame 0 of the row's first trace, or HeapConstants.FRAME_NULL when it has none.
     */
    static long getAllocatingFrame(HeapDataSource data, MDSession.Selection filter, long id) {
        long[] traces = data.getGMTraceIds(filter, id);
        if (traces.length == 0) {
            return HeapConstants.FRAME_NULL;
        }
        long[] frames = data.getTraceFrames(traces[0]);
        return (frames.length == 0) ? HeapConstants.FRAME_NULL : frames[0];
    }

    /**
     * @return the method that allocated the row's instances, or "" when the row has no trace
     */
    static String getAllocatedAt(HeapDataSource data, MDSession.Selection filter, long id,
                                 boolean withPackage, boolean withSignature) {
        long frame = getAllocatingFrame(data, filter, id);
        if (frame == HeapConstants.FRAME_NULL) {
            return "";
        }
        return withPackage ? data.getFrameFullMethod(frame, withSignature) : data.getFrameMethod(frame, withSignature);
    }

    public void releaseReferences() {
        filter = null;
        super.releaseReferences();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        long id = getId(rowIndex);

        switch (columnIDs[columnIndex]) {
            case 2:
                return data.getClassPackage(data.getGMClassId(filter, id));
            case 3:
                return data.getClassName(data.getGMClassId(filter, id));
            case 29:
                long dead = data.getDeadCount(filter, id);
                return JPConsole.formatNumericValue(dead) + percentage(dead, totals[0]);
            case 30:
                long freed = data.getFreedMemory(filter, id);
                return MemoryAnalysis.formatMemory(freed) + percentage(freed, totals[1]);
            case 14:
                return getAllocatedAt(data, filter, id, showPackageNames, showMethodSignatures);
            default:
                return "";
        }
    }

    /**
     * @return " (12.5%)" padded to 9 characters, or "" when percentages are off or the total is 0
     */
    private String percentage(long value, long total) {
        if (!showPercentages || (total <= 0)) {
            return "";
        }
        return JPUtil.pad(" (" + numeric.format(((double)value) / total) + ")", 9);
    }

    /**
     * Sorts the dead count and freed memory columns on their values, the others on their text.
     */
    class GarbageMonitorRowComparator extends DefaultRowComparator {

        public GarbageMonitorRowComparator(int keyColumn) {
            super(keyColumn);
        }

        public int compare(JCComparableRow r0, JCComparableRow r1) {
            long id0 = getId(r0.getRowIndex());
            long id1 = getId(r1.getRowIndex());
            long v0;
            long v1;

            switch (getColumnID(keyColumns[0])) {
                case 29:
                    v0 = data.getDeadCount(filter, id0);
                    v1 = data.getDeadCount(filter, id1);
                    break;
                case 30:
                    v0 = data.getFreedMemory(filter, id0);
                    v1 = data.getFreedMemory(filter, id1);
                    break;
                default:
                    return order * String.valueOf(r0.getValueAt(keyColumns[0]))
                            .compareTo(String.valueOf(r1.getValueAt(keyColumns[0])));
            }
            return order * ((v0 > v1) ? 1 : ((v0 < v1) ? -1 : 0));
        }
    }
}
