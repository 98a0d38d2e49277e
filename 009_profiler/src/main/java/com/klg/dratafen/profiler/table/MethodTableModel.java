package com.klg.dratafen.profiler.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.profiler.JPCallModel;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPCallNodeTypeFilter;
import com.klg.dratafen.profiler.JPMethodData;
import com.klg.dratafen.profiler.JPMethodNode;

import javax.swing.SwingConstants;

/**
 * The method list: one JPCallNode row per method of a JPCallModel. Column ID 1 gives the method
 * name, 2 the package, 8 the source file, and every other ID the node's metric of that ID.
 */
public class MethodTableModel extends ProfilerTableModel {
    /**
     * The three arrays are parallel. profiler.Report reads the rows by column index: package at 0,
     * method at 1, calls, cumulative time and method time at 2 to 4, catches and exception exits
     * at 11 and 12, so these positions must not move.
     */
    private static final String[] COLUMN_KEYS = { "PackageColumn", "MethodColumn", "ProfCallsColumn",
            "CumulativeTimeColumn", "MethodTimeColumn", "CumulativeObjectsColumn", "MethodObjectsColumn",
            "AvgCumulativeTimeColumn", "AvgMethodTimeColumn", "AvgCumulativeObjectsColumn",
            "AvgMethodObjectsColumn", "NumCatchesColumn", "NumExceptionExitsColumn", "SourceColumn" };

    private static final int[] COLUMN_IDS = { JPEnum.PACKAGE, JPEnum.NAME, JPEnum.CALLS, JPEnum.HIER_TIME,
            JPEnum.SELF_TIME, JPEnum.HIER_MEMORY, JPEnum.SELF_MEMORY, JPEnum.AVG_HIER_TIME, JPEnum.AVG_SELF_TIME,
            JPEnum.AVG_HIER_MEMORY, JPEnum.AVG_SELF_MEMORY, JPEnum.NUM_CATCHES, JPEnum.NUM_EXCEPTION_EXITS, JPEnum.SOURCE };

    private static final int[] COLUMN_ALIGNMENTS = { SwingConstants.LEFT, SwingConstants.LEFT,
            SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT,
            SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT,
            SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.LEFT };

    /** Null accepts every node type. */
    protected JPCallNodeTypeFilter nodeTypeFilter;

    /**
     * @param call_model the model whose nodes become the rows; null leaves the table empty until
     *            setModel is called.
     */
    public MethodTableModel(JPCallModel call_model) {
        this(COLUMN_KEYS, COLUMN_IDS, COLUMN_ALIGNMENTS, call_model);
    }

    protected MethodTableModel(String[] column_keys, int[] column_ids, int[] column_alignments, JPCallModel call_model) {
        super(column_keys, column_ids, column_alignments);
        // Sorted by the method name column until another key column is chosen.
        rowComparator = new MethodTableRowComparator(1);
        setModel(call_model);
    }

    /**
     * Replaces the rows with every node of the model, filtered by the current filters.
     */
    public void setModel(JPCallModel call_model) {
        callModel = call_model;
        setDataList(call_model == null ? null : call_model.getBaseNodes());
    }

    /**
     * Takes effect on the next setFilteredData or setModel.
     */
    public void setNodeTypeFilter(JPCallNodeTypeFilter filter) {
        nodeTypeFilter = filter;
    }

    /**
     * A row is kept when its node passes the node type filter and its full method name matches
     * the name filter; a missing filter passes everything.
     */
    public boolean isFilteredData(Object o) {
        JPCallNode node = (JPCallNode) o;
        if (nodeTypeFilter != null && !nodeTypeFilter.matches(node)) {
            return false;
        }
        return filter == null || filter.matches(node.getMethod().getFullName());
    }

    /**
     * @return the method of the row, or null for a row out of range.
     */
    public JPMethod getMethod(int row) {
        JPCallNode cnode = (JPCallNode) getDataObjectAt(row);
        return (cnode == null) ? null : cnode.getMethod();
    }

    public Object getValueAt(int row, int column) {
        int colID = columnIDs[column];
        JPCallNode cnode = (JPCallNode) getDataObjectAt(row);
        JPMethod method = cnode.getMethod();

        switch (colID) {
        case JPEnum.NAME:
            return method.getShortName(showMethodSignatures);

        case JPEnum.PACKAGE:
            return method.getClazz().getPackage();

        case JPEnum.SOURCE:
            return method.getClazz().getSource();

        default:
            return cnode.getData().getString(colID, false, showPercentages, callModel);
        }
    }

    /**
     * Orders rows by the first key column: names and sources as text, metrics by value.
     */
    public class MethodTableRowComparator extends DefaultRowComparator {
        private final JPMethodData.MethodDataComparator data_comparator;

        public MethodTableRowComparator(int keyColumn) {
            super(keyColumn);
            // The field is set again on every comparison.
            data_comparator = new JPMethodData.MethodDataComparator(true, JPEnum.CALLS);
        }

        public int compare(JCComparableRow r1, JCComparableRow r2) {
            JPCallNode n1 = (JPCallNode) getDataObjectAt(r1.getRowIndex());
            JPCallNode n2 = (JPCallNode) getDataObjectAt(r2.getRowIndex());
            int columnID = getColumnID(keyColumns[0]);
            int result;
            switch (columnID) {
            case JPEnum.NAME:
                result = n1.getMethod().getShortName(false).compareTo(n2.getMethod().getShortName(false));
                break;

            case JPEnum.PACKAGE:
                result = (n1.getMethod().getClazz().getPackage() + "." + n1.getMethod().getClazz().getShortName())
                        .compareTo(n2.getMethod().getClazz().getPackage() + "."
                                + n2.getMethod().getClazz().getShortName());
                break;

            case JPEnum.SOURCE:
                result = compareValues(n1.getMethod().getClazz().getSource(), n2.getMethod().getClazz().getSource());
                break;

            default:
                result = compareNodeData(n1, n2, columnID);
            }
            return order * result;
        }

        /**
         * Compares the metric of the given column ID.
         */
        protected int compareNodeData(JPMethodNode n1, JPMethodNode n2, int columnID) {
            data_comparator.setField(columnID);
            return data_comparator.diff(n1.getData(), n2.getData());
        }
    }
}
