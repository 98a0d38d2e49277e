/*
 * Supplies one row per stack frame of an instance's allocation trace, with package, method and
 * source columns identified by the ids 18, 28 and 20. setTraceData loads the frame ids for an
 * instance from the data source. getValueAt maps the row to its frame id and the column id to the
 * matching frame lookup.
 */
package com.klg.dratafen.heap.table;

import com.klg.dratafen.heap.datasource.HeapDataSource;

import javax.swing.SwingConstants;

public class AllocationStackTableModel extends HeapTableModel {

    public AllocationStackTableModel(HeapDataSource source) {
        super(new String[] {
                    "PackageColumn", "MethodColumn", "SourceColumn"
                }, new int[] {
                    18, 28, 20
                }, new int[] {
                    SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.LEFT
                }, source);
        showPackageNamesInterest = true;
        showMethodSignaturesInterest = true;
    }

    public void setTraceData(long abstractInstanceId) {
        setIds(data.getInstanceTrace(abstractInstanceId));
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        int columnID = columnIDs[columnIndex];
        long eid = getId(rowIndex);

        // The switch uses the column id rather than the column index, so an unknown id renders as
        // an empty string.
        switch (columnID) {
            case 18:
                return data.getFramePackage(eid);
            case 28:
                return data.getFrameMethod(eid, showMethodSignatures);
            case 20:
                return data.getFrameSource(eid);
            default:
                return "";
        }
    }

}
