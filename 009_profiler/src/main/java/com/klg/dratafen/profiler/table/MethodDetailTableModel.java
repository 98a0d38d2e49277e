/*
 * Table model for a method detail view in which each row is a JPCallNode; cells come from the
 * node's method (package, short name) and its data (calls, times, memory, recursion flags).
 * Per-column totals are cached in column_totals, where a negative entry means "not computed yet".
 * setDataList marks every entry stale, getColumnTotal fills a stale entry by summing over the
 * rows, and setTotalValue lets a caller store a total directly. The constructor installs the
 * nested comparator with order 1; it sorts by the first key column and breaks ties on data columns
 * by call-node depth.
 */
package com.klg.dratafen.profiler.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.profiler.JPCallModel;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPMethodData;
import com.klg.dratafen.profiler.JPMethodNode;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;

import java.util.AbstractList;

import javax.swing.Icon;

public abstract class MethodDetailTableModel extends ProfilerTableModel {
    /**
     * Localized label read once when the class loads; the total-row subclass shows it in the name
     * column.
     */
    protected static final String TOTAL_METHOD = JPResourceManager.getInstance().getLabel("totalLine");

    // iconic feedback for recursive methods
    public static class NameCellData {
        /**
         * Carries the name text together with the recursion icon chosen in getValueAt.
         */
        public NameCellData(String name, Icon icon) {
            this.name = name;
            this.icon = icon;
        }

        /**
         * Returns only the name, so any code that falls back on toString shows the text without
         * the icon.
         */
        public String toString() {
            return name;
        }

        public Icon icon;
        public String name;
    }

    // cached totals for each column
    protected long[] column_totals = null;

    public MethodDetailTableModel(String[] column_names, int[] column_ids, int[] column_alignments, JPCallModel call_model) {
        super(column_names, column_ids, column_alignments);

        // Sized to the column count when the model is built. Java fills the array with 0, which
        // getColumnTotal treats as an already computed total; the -1 marker that triggers summing
        // is written only by resetTotals.
        column_totals = new long[getColumnCount()];
        // With order 1 the comparator builds its data comparator with the ascending flag set to
        // true.
        rowComparator = new MethodDetailTableRowComparator(1);
        callModel = call_model;
    }

    /**
     * @return column total value
     */
    protected long getColumnTotal(int id) {
        // Maps the column id to its column index, then reuses the cached total unless the entry is
        // negative. Example: after a reset, rows with CALLS values 2, 5 and 3 give 10, which is
        // stored and returned on later calls.
        int column = getColumnNumFromID(id);
        long total = column_totals[column];
        if (total < 0) {
            total = 0;
            // getRowCount is dynamically dispatched, so in a subclass that overrides it the loop
            // covers that overridden count.
            for (int i = 0; i < getRowCount(); i++) {
                JPCallNode cnode = (JPCallNode) getDataObjectAt(i);
                JPMethodData mdata = cnode.getData();
                total += mdata.getValue(id);
            }
            column_totals[column] = total;
        }
        return total;
    }

    /**
     * set the total for a column id
     */
    public void setTotalValue(int id, long total) {
        // Overwrites the cached entry; the value is kept until the next setDataList, and a
        // negative value would be summed again on the next read.
        int column = getColumnNumFromID(id);
        column_totals[column] = total;
    }

    // table data is going to be changed, reset totals (internal)
    private void resetTotals() {
        // Writes -1 to every entry so that each column is recomputed on demand.
        for (int i = 0; i < column_totals.length; i++)
            column_totals[i] = -1;
    }

    public synchronized void setDataList(AbstractList data_list) {
        // Totals are invalidated before the list is replaced, so a later read never returns totals
        // of the old data.
        resetTotals();
        super.setDataList(data_list);
    }

    /**
     * fill the table with data
     */
    public Object getValueAt(int row, int column) {
        // The view column index is translated to a JPEnum column id through columnIDs.
        int colID = columnIDs[column];
        JPCallNode cnode = (JPCallNode) getDataObjectAt(row);
        JPMethod method = cnode.getMethod();

        switch (colID) {
        case JPEnum.PACKAGE:
            return method.getClazz().getPackage();

        case JPEnum.NAME:
            // showMethodSignatures, inherited from the superclass, decides whether the signature
            // is part of the shown name.
            String mname = method.getShortName(showMethodSignatures);
            // The two flags select the icon: both set gives bothIcon, recursive only gives
            // recursiveIcon, contributor only gives contributorIcon, and neither gives noneIcon.
            if (cnode.isRecursive()) {
                return new NameCellData(mname,
                        cnode.isRecursiveContributor() ? MethodDetailTable.bothIcon : MethodDetailTable.recursiveIcon);
            } else if (cnode.isRecursiveContributor()) {
                return new NameCellData(mname, MethodDetailTable.contributorIcon);
            } else {
                return new NameCellData(mname, MethodDetailTable.noneIcon);
            }

        case JPEnum.CALLS:
        case JPEnum.HIER_TIME:
        case JPEnum.SELF_TIME:
        case JPEnum.HIER_MEMORY:
        case JPEnum.SELF_MEMORY:
            // All five numeric columns are formatted by the node data with fixed arguments false,
            // false and 0.
            return cnode.getData().getString(colID, false, false, 0);

        case JPEnum.RECURSIVE_INFO:
            // Uses the same four-way split as the name icon but returns the ProfilerConstants
            // values, which the comparator also sorts by.
            if (cnode.isRecursive()) {
                return (cnode.isRecursiveContributor()) ? ProfilerConstants.RECURSIVE_NODE_AND_CONTRIBUTOR
                        : ProfilerConstants.RECURSIVE_NODE;
            } else if (cnode.isRecursiveContributor()) {
                return ProfilerConstants.RECURSIVE_CONTRIBUTOR;
            } else {
                return ProfilerConstants.RECURSIVE_NONE;
            }

        default:
            // With assertions disabled an unknown id yields an empty cell instead of an error.
            assert false : "unexpected column ID: " + colID;
            return "";
        }
    }

    /**
     * Sorts by the key column, plus secondary sort by depth (of JPCallNode)
     * for the data columns
     */
    public class MethodDetailTableRowComparator extends DefaultRowComparator {
        /**
         * A single instance is shared by every comparison, and its field is overwritten on each
         * compareNodeData call, so comparisons must not overlap.
         */
        private final JPMethodData.MethodDataComparator data_comparator;

        /**
         * Constructor
         */
        public MethodDetailTableRowComparator(int theOrder) {
            super(theOrder);
            // The field starts as CALLS; compareNodeData replaces it before every use.
            data_comparator = new JPMethodData.MethodDataComparator(theOrder == 1, JPEnum.CALLS);
        }

        public int compare(JCComparableRow r1, JCComparableRow r2) {
            int result = 0;
            int rowIndex1 = r1.getRowIndex();
            int rowIndex2 = r2.getRowIndex();
            // The row indexes carried by the comparable rows are used directly as model indexes.
            JPCallNode n1 = (JPCallNode) getDataObjectAt(rowIndex1);
            JPCallNode n2 = (JPCallNode) getDataObjectAt(rowIndex2);
            // Only the first key column decides the order.
            int columnID = getColumnID(keyColumns[0]);
            switch (columnID) {
            case JPEnum.NAME:
                // compare pure method names
                result = n1.getMethod().getShortName(false).compareTo(n2.getMethod().getShortName(false));
                break;

            case JPEnum.PACKAGE:
                // compare class names
                String name1 = n1.getMethod().getClazz().getPackage() + "."
                        + n1.getMethod().getClazz().getShortName();
                String name2 = n2.getMethod().getClazz().getPackage() + "."
                        + n2.getMethod().getClazz().getShortName();
                result = name1.compareTo(name2);
                break;

            case JPEnum.CALLS:
            case JPEnum.HIER_TIME:
            case JPEnum.SELF_TIME:
            case JPEnum.HIER_MEMORY:
            case JPEnum.SELF_MEMORY:
                // compare node data
                result = compareNodeData(n1, n2, columnID);
                if (result == 0) {
                    // On equal data the deeper node comes first: depths 3 and 5 give 5 - 3 = 2,
                    // which places n2 (depth 5) before n1 before the order is applied.
                    result = n2.getDepth() - n1.getDepth();
                }
                break;

            case JPEnum.RECURSIVE_INFO:
                // Maps both flags to one of four Integer constants, so the sort follows their
                // numeric order.
                Integer r1value = n1.isRecursive() ? (n1.isRecursiveContributor()
                        ? ProfilerConstants.RECURSIVE_NODE_AND_CONTRIBUTOR
                        : ProfilerConstants.RECURSIVE_NODE)
                        : (n1.isRecursiveContributor() ? ProfilerConstants.RECURSIVE_CONTRIBUTOR
                                : ProfilerConstants.RECURSIVE_NONE);
                Integer r2value = n2.isRecursive() ? (n2.isRecursiveContributor()
                        ? ProfilerConstants.RECURSIVE_NODE_AND_CONTRIBUTOR
                        : ProfilerConstants.RECURSIVE_NODE)
                        : (n2.isRecursiveContributor() ? ProfilerConstants.RECURSIVE_CONTRIBUTOR
                                : ProfilerConstants.RECURSIVE_NONE);

                result = r1value.compareTo(r2value);
                break;

            default:
                // An unknown id leaves the result at 0, so such rows compare equal.
                assert false : "Unexpected column ID found: " + columnID;
            }
            // Multiplying by order reverses every case when order is -1.
            return order * result;
        }

        /*
         * compare the 2 nodes, using the data field of the jpmethodnode
         * specified by the columnID (total time, method time, etc.); the
         * field is stored in the MethodDataComparator instead of recreating it
         * every time
         */
        protected int compareNodeData(JPMethodNode n1, JPMethodNode n2, int columnID) {
            // The field must be set before diff runs, because the comparator reads it to choose
            // which value to compare.
            data_comparator.setField(columnID);
            return data_comparator.diff(n1.getData(), n2.getData());
        }
    }
}
