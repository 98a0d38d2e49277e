package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.heap.HeapClassNameMatcher;
import com.klg.dratafen.heap.HeapTraceMatcher;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 *
 * A model for the classes found in heap dump.
 *
 */
public class InstancesTableModel extends HeapTableModel
{
    public static final String COLUMNS[] =
    {
        "PackageColumn", "ClassColumn",
        "NbrLiveInstancesColumn", "AmtLiveMemoryColumn"
    };

    /**
     * Cache of report totals: number of live instances at index 0 and
     * amount of live memory at index 1.
     */
    protected long dataTotals[];

    /*
     * Current filter used to select data from the snapshot.
     */
    protected MDSession.Selection filter;

    /**
     * Constructor.
     * @param data
     */
    public InstancesTableModel(HeapDataSource data)
    {
        // These IDs are the ones matched by the switches in getValueAt and in
        // ClassTableRowComparator.
        super(COLUMNS,
              new int[]
              {
                  2, 3,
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

        // The comparator's initial key column is 1.
        rowComparator = new ClassTableRowComparator(1);

        showPercentagesInterest = true;
        memoryUnitInterest = true;
    }

    /**
     * Constructor for subclasses that desire a custom set of columns.
     * @param columnHeading
     * @param columnIDs
     * @param columnTypes
     * @param data
     */
    public InstancesTableModel(String[] columnHeading, int[] columnIDs,
                               int[] columnTypes, HeapDataSource data)
    {
        // Subclass columns are not assigned a comparator here. Column IDs with no case in
        // getValueAt show an empty string.
        super(columnHeading, columnIDs, columnTypes, data);

        showPercentagesInterest = true;
        memoryUnitInterest = true;
    }

    /**
     * Getter of what state we want.
     */
    public int getDesiredState()
    {
        // Every filter getter below needs setClassData() to have been called, and must not be
        // called after releaseReferences().
        return filter.getGroup();
    }

    /**
     * Getter the current filter;
     */
    public MDSession.Selection getFilter()
    {
        return filter;
    }

    /**
     * Retrieve an array of String values that describe the class names or
     * filters used for the table data display. There may be more than one
     * because multiple class name filters may be used (fully qualified or
     * wildcard).
     *
     * @return zero or more strings describing the class name filters used
     * for the data display. If zero length, then no class name filters are in
     * effect.
     */
    public String[] getByNameFilters()
    {
        String filters[] = new String[filter.getClassMatcher().size()];

        for (int i = 0; i < filters.length; i++)
        {
            filters[i] = ((HeapClassNameMatcher)filter.getClassMatcher())
                         .getFilterString(i);
        }

        return filters;
    }

    /**
     * Retrieve an array of String values that describe the allocation points
     * used for the table data display. There may be more than one
     * because multiple allocation filters may be used (fully qualified or
     * wildcard).
     *
     * @return zero or more strings describing the allocation filters used
     * for the data display. If zero length, then no allocation filters are in
     * effect.
     */
    public String[] getByAllocationFilters()
    {
        String filters[] = new String[filter.getTraceMatcher().size()];

        for (int i = 0; i < filters.length; i++)
        {
            filters[i] = ((HeapTraceMatcher)filter.getTraceMatcher())
                         .getFilterString(i);
        }

        return filters;
    }

    /**
     * Determine whether allocation point filters should use entire call tree
     * or just the allocation point.
     *
     * @return true if entire call tree used, false if not.
     */
    public boolean useEntireTrace()
    {
        return filter.getTraceMatcher().useEntireTrace();
    }

    public void releaseReferences()
    {
        // After this call, the filter-based getters fail until setClassData() supplies a new
        // filter.
        filter = null;
        super.releaseReferences();
    }

    /**
     * Sets the data.
     */
    public MDSession.Selection setClassData(int desired, MDSession.Selection filter)
    throws MDSnapshotSessionException
    {
        // The returned filter may differ from the one passed in, because updateView() can replace
        // it.
        this.filter = filter;

        updateView();

        return this.filter;
    }


    /**
     * Update the list of classes.
     */
    protected void updateView() throws MDSnapshotSessionException
    {
        // The wait cursor is cleared in finally so that an exception from the data source does not
        // leave it showing.
        try
        {
            DrataFen.app.setWaitCursor(true);

            long classIDs[] = data.getClassIds(filter);

            // If the default filter returns no records for a heap dump,
            // reload the data using the group 100 filter instead.
            if (((classIDs == null) || (classIDs.length == 0)) &&
                (filter.getGroup() == 1) &&
                (filter.getClassMatcher() == HeapConstants.ALL_CLASS_MATCHER) &&
                (filter.getTraceMatcher() == HeapConstants.ALL_INDIRECT_TRACE_MATCHER) &&
                data.containsHeapDump())
            {
                filter =
                    data.getUberFilter(filter.getSet(),
                                       100,
                                       HeapConstants.ALL_CLASS_MATCHER,
                                       HeapConstants.ALL_INDIRECT_TRACE_MATCHER);
                classIDs = data.getClassIds(filter);
            }

            // The totals are computed from the final filter, before setIds, so they match the rows
            // being shown.
            dataTotals = new long[2];

            // count or memory
            dataTotals[0] = data.getTotalLiveCount(filter);

            dataTotals[1] = data.getTotalLiveMemory(filter);

            setIds(classIDs);
        }
        finally
        {
            DrataFen.app.setWaitCursor(false);
        }
    }


    /**
     * Get the value at the requested location.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        int columnID = columnIDs[columnIndex];
        long id = getId(rowIndex); // actual class ID in the md table

        switch (columnID)
        {
            case 2:
                return data.getClassPackage(id);

            case 3:
                return data.getClassName(id);

            case 4:
                long nbrInstances = data.getClassLiveCount(id, filter);
                String strNbrInstances =
                    JPConsole.formatNumericValue(nbrInstances);

                // A zero total skips the percentage, which avoids dividing by zero. Example: 250
                // of 1000 instances passes 0.25 to numeric.
                if (showPercentages && (dataTotals[0] > 0))
                {
                    String percentage =
                        numeric.format((float)nbrInstances /
                                       dataTotals[0]);
                    strNbrInstances +=
                        JPUtil.pad(" (" + percentage + ")",
                                   9);
                }

                return strNbrInstances;

            case 5:
                long amountMemory = data.getClassLiveMemory(id, filter);
                String strAmountMemory =
                    MemoryAnalysis.formatMemory(amountMemory);

                if (showPercentages &&
                    (dataTotals[1] > 0))
                {
                    String percentage =
                        numeric.format(((double)amountMemory) /
                                       dataTotals[1]);
                    strAmountMemory +=
                        JPUtil.pad(" (" + percentage + ")",
                                   9);
                }

                return strAmountMemory;

            default:
                return "";
        }
    }


    /**
     * A RowComparator that uses the extra information of the instances table.
     *
     */
    class ClassTableRowComparator extends DefaultRowComparator
    {
        /**
         * Constructor
         * @param keyColumn
         */
        public ClassTableRowComparator(int keyColumn)
        {
            super(keyColumn);
        }

        /*
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(JCComparableRow r0, JCComparableRow r1)
        {
            int res = 0;
            int i0 = r0.getRowIndex(); // index of row in model
            int i1 = r1.getRowIndex();
            long id0 = getId(i0);
            long id1 = getId(i1);

            // Package order compares "package.class", so equal packages are then ordered by class
            // name.
            switch (getColumnID(keyColumns[0]))
            {
                case 2:

                    String t0 = data.getClassPackage(id0) +
                                "." + data.getClassName(id0); //$NON-NLS-1$
                    String t1 = data.getClassPackage(id1) +
                                "." + data.getClassName(id1); //$NON-NLS-1$
                    res = t0.compareTo(t1);
                    break;

                case 3:
                    Object o0 = r0.getValueAt(keyColumns[0]);
                    Object o1 = r1.getValueAt(keyColumns[0]);
                    // Compares the displayed values, which are expected to be Strings.
                    res = ((String)o0).compareTo((String)o1);
                    break;

                case 4:
                    long l0 = data.getClassLiveCount(id0, filter);
                    long l1 = data.getClassLiveCount(id1, filter);
                    // Explicit comparisons are used because subtracting two longs and narrowing to
                    // int could overflow and flip the sign.
                    res = (l0 > l1) ? 1 : ((l0 < l1) ? -1 : 0);
                    break;

                case 5:
                    long m0 = data.getClassLiveMemory(id0, filter);
                    long m1 = data.getClassLiveMemory(id1, filter);
                    res = (m0 > m1) ? 1 : ((m0 < m1) ? -1 : 0);
                    break;

                // Unknown columns compare as equal, so their rows keep their relative order.
                default:
                    break;
            }

            // order reverses the result for a descending sort.
            return res * order;
        }
    }
}
