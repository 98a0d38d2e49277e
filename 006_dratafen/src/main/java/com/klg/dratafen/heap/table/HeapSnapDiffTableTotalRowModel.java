/*
 * Supplies a one-row table model that shows the totals of a snapshot difference model under that
 * model's own columns. The constructor copies the difference model's column keys, ids and
 * alignments, then listens to it and fires a full data change on every change it reports. No
 * totals are stored here; each getValueAt asks the difference model again, so the row always
 * reflects its current totals.
 */
package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The single total row of a snapshot difference table: the differences of the totals, in the
 * columns of the difference model, refreshed whenever that model changes.
 */
public class HeapSnapDiffTableTotalRowModel extends HeapTableModel {

    /**
     * Read once, when the class loads, and shared by every total row.
     */
    private static final String TOTAL_LINE_NAME = JPResourceManager.getInstance().getLabel("totalLine");

    private final HeapSnapDiffTableModel diffModel;

    public HeapSnapDiffTableTotalRowModel(HeapSnapDiffTableModel diffModel, HeapDataSource data) {
        // The columns are copied at construction; a later change to the difference model's columns
        // is not picked up here.
        super(diffModel.getColumnKeys(), diffModel.getColumnIDs(), diffModel.getColumnAlignments(), data);
        this.diffModel = diffModel;
        // The anonymous listener holds a reference to this model, so the total row stays reachable
        // as long as the difference model keeps the listener.
        diffModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                fireTableDataChanged();
            }
        });
    }

    public int getRowCount() {
        return 1;
    }

    public Object getValueAt(int rowIndex, int column) {
        // Columns are matched by id rather than position, so the count and memory totals go into
        // whichever columns carry those ids. They are formatted like the body rows, and every
        // other column is left blank.
        int columnID = columnIDs[column];
        if (columnID == 3) {
            return TOTAL_LINE_NAME;
        }
        if (columnID == diffModel.countColumnID) {
            return JPConsole.formatNumericValue(diffModel.getTotalInstancesDiff());
        }
        if (columnID == diffModel.memoryColumnID) {
            return MemoryAnalysis.formatMemory(diffModel.getTotalMemoryDiff());
        }
        return "";
    }
}
