/*
 * Builds a flat table of method rows from a browser tree and decides which rows a coverage
 * threshold keeps. setRootNode walks the tree, collects every method node into the inherited data
 * list and then tells listeners the table changed; getValueAt reads each cell from the row's
 * method node by the column's ID. A MethodFilter holds the coverage kind, the hit-or-missed
 * direction and the threshold, which isFilteredData and the report-text methods read. setNewFilter
 * creates that filter, and the three setters then change it in place. The base layout has three
 * columns: method, whether it was hit, and class.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.Browser;
import com.klg.dratafen.coverage.CoverageAnalysis;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.JPMethodNode;
import com.klg.dratafen.coverage.MethodDataView;

import java.util.List;

import javax.swing.SwingConstants;

public class MethodTableModel extends CoverageTableModel {
    /**
     * Root of the tree the rows come from; a null root leaves the list empty.
     */
    protected Browser.BrowserNode mRoot;

    /**
     * Null until setNewFilter runs; while it is null isFilteredData keeps every row.
     * setCoverageType, setThreshold, setFilteringHitMetrics and the report-text methods all
     * dereference it, so setNewFilter has to come first.
     */
    protected MethodFilter mFilter;

    public MethodTableModel() {
        super(new String[] {"MethodColumn", "MethodHitColumn", "ClassColumn"}, new int[] {JPEnum.METHOD, CoverageConstants.METHOD_WAS_HIT, JPEnum.CLASS},
                new int[] {SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT});
        rowComparator = new MethodNodeComparator(1, this);
    }

    public MethodTableModel(String[] columnkeys, int[] columnIDs, int[] columnAlignments) {
        super(columnkeys, columnIDs, columnAlignments);
        rowComparator = new MethodNodeComparator(1, this);
    }

    public void updateColumnValues() {
        // nothing to change here!
    }

    /**
     * This layout has no line or condition count columns, so each of these column-number getters
     * answers -1.
     */
    public int getHitLinesColNum() {
        return -1;
    }

    public int getMissedLinesColNum() {
        return -1;
    }

    public int getHitConditionsColNum() {
        return -1;
    }

    public int getMissedConditionsColNum() {
        return -1;
    }

    public int getTotalLinesColNum() {
        return -1;
    }

    public int getTotalConditionsColNum() {
        return -1;
    }

    /**
     * The row list is rebuilt from the new root before the event is fired, so the change event
     * reports the rows of the new tree.
     */
    public void setRootNode(Browser.BrowserNode node) {
        mRoot = node;
        createNodeList();
        fireTableDataChanged();
    }

    private void createNodeList() {
        // Clearing first means a null root gives an empty table rather than keeping the old rows.
        clearDataList();
        if (mRoot != null) {
            addMethodNodesToList(mRoot);
        }
    }

    /**
     * Depth-first, a node before its children; the walk also continues below method nodes.
     */
    private void addMethodNodesToList(Browser.BrowserNode node) {
        if (node instanceof Browser.MethodNode) {
            addItemToDataList(node, false);
        }
        List children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Browser.BrowserNode child = (Browser.BrowserNode) children.get(i);
            addMethodNodesToList(child);
        }
    }

    public Object getValueAt(int rowIndex, int colIndex) {
        Object returnValue = null;
        // Rows are taken to be Browser.MethodNode, the only type addMethodNodesToList adds.
        Browser.MethodNode methodNode = (Browser.MethodNode) getDataObjectAt(rowIndex);
        assert methodNode != null : "unexpected null item at row: " + rowIndex;
        // The column index is mapped to its ID first, so a subclass that swaps columnIDs changes
        // what each position shows without touching this switch.
        int colID = columnIDs[colIndex];
        switch (colID) {
        case JPEnum.CLASS:
            // The class name comes from the JPMethodNode kept as the node's user data, through its
            // method's class.
            JPMethodNode jpMethod = (JPMethodNode) methodNode.getUserData();
            returnValue = jpMethod.getMethod().getClazz().getName();
            break;
        case JPEnum.METHOD:
            returnValue = methodNode.toString();
            break;
        default:
            // Every other column, such as the hit flag, is answered by the node itself from the
            // column ID.
            returnValue = methodNode.getValueFromID(colID);
        }
        return returnValue;
    }

    /**
     * Replaces any earlier filter; the table is not refreshed here.
     */
    public void setNewFilter(short type, boolean filteringHitMetrics,
            int threshold) {
        this.mFilter = new MethodFilter(type, filteringHitMetrics, threshold);
    }

    public void setCoverageType(short type) {
        this.mFilter.setCoverageType(type);
    }

    public void setThreshold(int threshold) {
        this.mFilter.setThreshold(threshold);
    }

    public void setFilteringHitMetrics(boolean filteringHitMetrics) {
        this.mFilter.setFilteringHitMetrics(filteringHitMetrics);
    }

    /**
     * Returns true to keep the row. In hit mode a method is kept when its hit percentage is below
     * the threshold, and in missed mode when its missed percentage is above it.
     */
    public boolean isFilteredData(Object data) {
        if (this.mFilter == null) {
            // if no filter has been set yet don't filter anything out.
            return true;
        }
        Browser.MethodNode mMethodNode = (Browser.MethodNode) data;
        short methodFilterType = this.mFilter.getCoverageType();
        boolean filteringHitMetrics = this.mFilter.isFilteringHitMetrics();
        int threshold = this.mFilter.getThreshold();
        int numerator;
        int denominator;
        // With catch-block filtering on, the filtered line or condition counts replace the raw
        // ones. In missed mode the numerator is total minus hit, e.g. 4 total lines with 3 hit
        // gives 1 over 4.
        if (methodFilterType == MethodFilter.LINE_COVERAGE) {
            if (filteringHitMetrics) {
                if (mFilterCatchBlocks) {
                    numerator = mMethodNode.getFilteredHitLines();
                    denominator = mMethodNode.getFilteredTotalLines();
                } else {
                    numerator = mMethodNode.getHitLines();
                    denominator = mMethodNode.getTotalLines();
                }
            } else {
                if (mFilterCatchBlocks) {
                    numerator = mMethodNode.getFilteredTotalLines()
                            - mMethodNode.getFilteredHitLines();
                    denominator = mMethodNode.getFilteredTotalLines();
                } else {
                    numerator = mMethodNode.getTotalLines()
                            - mMethodNode.getHitLines();
                    denominator = mMethodNode.getTotalLines();
                }
            }
        } else {
            // Any coverage type other than LINE_COVERAGE is treated as condition coverage.
            assert methodFilterType == MethodFilter.CONDITION_COVERAGE : "expected type: "
                    + methodFilterType;
            if (filteringHitMetrics) {
                if (mFilterCatchBlocks) {
                    numerator = mMethodNode.getFilteredHitConditions();
                    denominator = mMethodNode.getFilteredTotalConditions();
                } else {
                    numerator = mMethodNode.getHitConditions();
                    denominator = mMethodNode.getTotalConditions();
                }
            } else {
                if (mFilterCatchBlocks) {
                    numerator = mMethodNode.getFilteredTotalConditions()
                            - mMethodNode.getFilteredHitConditions();
                    denominator = mMethodNode.getFilteredTotalConditions();
                } else {
                    numerator = mMethodNode.getTotalConditions()
                            - mMethodNode.getHitConditions();
                    denominator = mMethodNode.getTotalConditions();
                }
            }
        }
        // A denominator of -1 maps to a fixed percentage outside 0 to 100: -1 in hit mode and 101
        // in missed mode. With a threshold from 0 to 100, such a method passes either comparison
        // and is kept.
        double percentage = (denominator == -1) ? (filteringHitMetrics ? -1D
                : 101D) : CoverageAnalysis.calculatePercentage(numerator,
                denominator, !filteringHitMetrics);
        if (filteringHitMetrics) {
            return percentage < threshold;
        } else {
            return percentage > threshold;
        }
    }

    /**
     * Mutable settings read by isFilteredData: LINE_COVERAGE or CONDITION_COVERAGE, whether hit or
     * missed percentages are compared, and the threshold.
     */
    public static class MethodFilter {
        public static final short LINE_COVERAGE = 0;
        public static final short CONDITION_COVERAGE = 1;
        private short mCoverageType;
        private boolean mFilteringHitMetrics;
        private int mThreshold;

        @SuppressWarnings("hiding")
        public MethodFilter(short coverageType, boolean filteringHitMetrics,
                int threshold) {
            this.mCoverageType = coverageType;
            this.mFilteringHitMetrics = filteringHitMetrics;
            this.mThreshold = threshold;
        }

        public short getCoverageType() {
            return mCoverageType;
        }

        public void setCoverageType(short type) {
            this.mCoverageType = type;
        }

        public boolean isFilteringHitMetrics() {
            return mFilteringHitMetrics;
        }

        public void setFilteringHitMetrics(boolean filteringHitMetrics) {
            this.mFilteringHitMetrics = filteringHitMetrics;
        }

        public int getThreshold() {
            return mThreshold;
        }

        public void setThreshold(int threshold) {
            this.mThreshold = threshold;
        }
    }

    public String getFilterReportText() {
        if (mFilter.isFilteringHitMetrics()) {
            // Picks the label for hit or missed mode; like the two methods below, it needs a
            // filter to have been set.
            return JPResourceManager.getInstance().getString("mdvMethodsHit");
        } else {
            return JPResourceManager.getInstance()
                    .getString("mdvMethodsMissed");
        }
    }

    public String getFilterTypeReportText() {
        // Any coverage type other than LINE_COVERAGE yields the conditions label.
        if (mFilter.getCoverageType() == MethodFilter.LINE_COVERAGE) {
            return JPResourceManager.getInstance().getLabel("mdvLines");
        } else {
            return JPResourceManager.getInstance().getLabel("mdvConditions");
        }
    }

    public String getThresholdReportText() {
        int threshold = mFilter.getThreshold();
        // The values and strings arrays are used in parallel. The position of the threshold among
        // the values selects the label at the same position, so the threshold should be one of the
        // listed values.
        int[] values = mFilter.isFilteringHitMetrics() ? MethodDataView.PC_HIT_VALUES
                : MethodDataView.PC_MISSED_VALUES;
        int i = 0;
        while (i < values.length) {
            if (values[i] == threshold) {
                break;
            }
            i++;
        }
        String[] text = mFilter.isFilteringHitMetrics() ? MethodDataView.PC_HIT_STRINGS
                : MethodDataView.PC_MISSED_STRINGS;
        return text[i];
    }
}
