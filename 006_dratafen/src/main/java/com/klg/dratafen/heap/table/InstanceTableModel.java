package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * A model for a list of instances of the heap dump; each row id is an instance (record) id.
 */
public class InstanceTableModel extends HeapTableModel {

    /**
     * Constructor.
     *
     * @param columnHeading column keys
     * @param columnIDs column ids: 11 package, 12 instance, 13 size in bytes, 14 allocated at,
     *            15 creation time, 16 number of referrers, 17 number of references
     * @param columnTypes column alignments
     * @param data the heap data
     */
    public InstanceTableModel(String[] columnHeading, int[] columnIDs, int[] columnTypes, HeapDataSource data) {
        super(columnHeading, columnIDs, columnTypes, data);
        rowComparator = new InstanceTableRowComparator(1);
        showPackageNamesInterest = true;
        showMethodSignaturesInterest = true;
    }

    /**
     * Lists the instances of a class that the filter selects.
     */
    public void setDataForClass(long classId, MDSession.Selection filter) {
        setIds(data.getInstanceIds(classId, filter));
    }

    /**
     * Lists the given instances.
     */
    public void setDataForInstances(long[] instanceIds) {
        setIds(instanceIds);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        long id = getId(rowIndex);

        switch (columnIDs[columnIndex]) {
            case 11:
                return data.getInstancePackage(id);
            case 12:
                return data.getInstanceName(id);
            case 13:
                return JPConsole.formatNumericValue(data.getInstanceSize(id));
            case 14:
                return getAllocatedAt(id);
            case 15:
                // 0 marks an instance made outside the use case, whose creation time is unknown.
                long time = data.getInstanceCreationTime(id);
                return (time == 0) ? "" : JPUtil.getFormattedDate(time / 1000000);
            case 16:
                return JPConsole.formatNumericValue((long)data.getInstanceNbrReferrers(id));
            case 17:
                return JPConsole.formatNumericValue((long)data.getInstanceNbrReferences(id));
            default:
                return "";
        }
    }

    /**
     * @return the method that allocated the instance, or "" when it has no allocation trace.
     */
    protected String getAllocatedAt(long instanceId) {
        long[] frames = data.getInstanceTrace(instanceId);
        if (frames.length == 0) {
            return "";
        }
        return showPackageNames ? data.getFrameFullMethod(frames[0], showMethodSignatures)
                : data.getFrameMethod(frames[0], showMethodSignatures);
    }

    /**
     * Sorts the numeric columns on their values and the others on their text.
     */
    class InstanceTableRowComparator extends DefaultRowComparator {

        public InstanceTableRowComparator(int keyColumn) {
            super(keyColumn);
        }

        public int compare(JCComparableRow r0, JCComparableRow r1) {
            long id0 = getId(r0.getRowIndex());
            long id1 = getId(r1.getRowIndex());
            long v0;
            long v1;

            switch (getColumnID(keyColumns[0])) {
                case 13:
                    v0 = data.getInstanceSize(id0);
                    v1 = data.getInstanceSize(id1);
                    break;
                case 15:
                    v0 = data.getInstanceCreationTime(id0);
                    v1 = data.getInstanceCreationTime(id1);
                    break;
                case 16:
                    v0 = data.getInstanceNbrReferrers(id0);
                    v1 = data.getInstanceNbrReferrers(id1);
                    break;
                case 17:
                    v0 = data.getInstanceNbrReferences(id0);
                    v1 = data.getInstanceNbrReferences(id1);
                    break;
                default:
                    return order * String.valueOf(r0.getValueAt(keyColumns[0]))
                            .compareTo(String.valueOf(r1.getValueAt(keyColumns[0])));
            }
            return order * ((v0 > v1) ? 1 : ((v0 < v1) ? -1 : 0));
        }
    }
}
