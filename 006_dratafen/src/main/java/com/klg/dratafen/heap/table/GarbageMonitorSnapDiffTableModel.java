/*
 * Builds the rows of the garbage monitor difference from the garbage monitor selection of each
 * snapshot. The superclass pairs rows of the two snapshots by the key from getKey and takes each
 * row's dead count and freed memory through getCount and getMemory; the totals come from the two
 * total methods. getText supplies only the class and allocation site texts.
 */
package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import javax.swing.SwingConstants;

/**
 * The difference of the garbage monitor data between the baseline and the other snapshot: for
 * each class and allocation site, the other snapshot's dead instances and freed memory less the
 * baseline's. Rows are matched by class name and allocating method.
 */
public class GarbageMonitorSnapDiffTableModel extends HeapSnapDiffTableModel {

    public static final String[] COLUMNS = {
        "ClassColumn", "AllocatedAtColumn", "DeadColumn", "MemoryReleasedColumn"
    };

    public GarbageMonitorSnapDiffTableModel(HeapDataSource data) {
        // Column ids 3, 14, 29 and 30 line up with COLUMNS and the alignments, class and site
        // left, the two numbers right; 29 and 30 are passed again as the count and memory columns,
        // with the garbage monitor set.
        super(COLUMNS, new int[] {3, 14, 29, 30},
              new int[] {SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT},
              HeapConstants.SET_GARBAGE_MONITOR, 29, 30, data);
        showPercentagesInterest = true;
        showPackageNamesInterest = true;
        showMethodSignaturesInterest = true;
        memoryUnitInterest = true;
    }

    protected long[] getRowIds(HeapDataSource source, MDSession.Selection filter) {
        return source.getGarbageMonitorIds(filter);
    }

    protected String getKey(HeapDataSource source, MDSession.Selection filter, long id) {
        // The key always uses full class names and method signatures, whatever the display
        // options, so rows pair the same way when those options change; a space joins class and
        // site.
        return source.getFullClassName(source.getGMClassId(filter, id)) + ' ' + GarbageMonitorSnapshotTableModel.getAllocatedAt(source, filter, id, true, true);
    }

    protected long getClassId(HeapDataSource source, MDSession.Selection filter, long id) {
        return source.getGMClassId(filter, id);
    }

    protected long getCount(HeapDataSource source, MDSession.Selection filter, long id) {
        return source.getDeadCount(filter, id);
    }

    protected long getMemory(HeapDataSource source, MDSession.Selection filter, long id) {
        return source.getFreedMemory(filter, id);
    }

    protected long getTotalCount(HeapDataSource source, MDSession.Selection filter) {
        return source.getTotalDeadCount(filter);
    }

    protected long getTotalMemory(HeapDataSource source, MDSession.Selection filter) {
        return source.getTotalFreedMemory(filter);
    }

    protected String getText(HeapDataSource source, MDSession.Selection filter, long id, int columnID) {
        switch (columnID) {
            case 3:
                long classId = source.getGMClassId(filter, id);
                // The class text follows showPackageNames, unlike the key, which always uses full
                // names.
                return showPackageNames ? source.getFullClassName(classId) : source.getClassName(classId);
            case 14:
                return GarbageMonitorSnapshotTableModel.getAllocatedAt(source, filter, id, showPackageNames, showMethodSignatures);
            // Any other column id gives empty text here.
            default:
                return "";
        }
    }
}
