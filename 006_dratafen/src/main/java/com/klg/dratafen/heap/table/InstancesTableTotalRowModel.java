/*
 * Provides the single total row under the instances table: a fixed total label in the class column
 * and grand totals in the live count and live memory columns. setFilter reads both totals from the
 * data source for a selection and notifies listeners. Until it is called, the row shows zero
 * totals.
 */
package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * Model for the single total row of the instances table.
 */
public class InstancesTableTotalRowModel extends HeapTableModel
{
    /**
     * The label text is read once, when the class initialises.
     */
    private static final String TOTAL_LINE_NAME =
        JPResourceManager.getInstance().getLabel("totalLine");
    public static final String[] columns =
    {
        "PackageColumn", "ClassColumn",
        "NbrLiveInstancesColumn", "AmtLiveMemoryColumn"
    };

    /**
     * Index 0 holds the total live count and index 1 the total live memory.
     */
    private long[] totals = new long[2];

    /**
     * Constructor.
     * @param data
     */
    public InstancesTableTotalRowModel(HeapDataSource data)
    {
        super(columns,
              new int[]
              {
                  2,
                  3,
                  4,
                  5
              },
              new int[]
              {
                  4,
                  2,
                  4,
                  4
              },
              data);
    }

    /**
     * Set the value in the total row.
     * @param filter
     */
    public void setFilter(MDSession.Selection filter)
    {
        totals[0] = data.getTotalLiveCount(filter);
        totals[1] = data.getTotalLiveMemory(filter);

        // This notifies listeners that the totals have changed.
        fireTableDataChanged();
    }

    /**
     * @return 1
     */
    public int getRowCount()
    {
        // There is always exactly one row, and getValueAt ignores rowIndex.
        return 1;
    }

    /**
     * @param rowIndex  zero based
     * @param column
     * @return object at the location
     */
    public Object getValueAt(int rowIndex, int column)
    {
        switch (columnIDs[column])
        {
            case 2:    return ""; //$NON-NLS-1$
            case 3:      return TOTAL_LINE_NAME;
            case 4:

                // The totals are formatted like the class rows, but no percentage is appended.
                return String.valueOf(JPConsole.formatNumericValue(totals[0]));
            case 5:
                return String.valueOf(MemoryAnalysis.formatMemory(totals[1]));
            default:     return ""; //$NON-NLS-1$
        }
    }
}
