/*
 * Method table model that shows, for each numeric column, how much a call node's value changed
 * against a baseline call model rather than the value itself. Each row's node is matched to the
 * baseline by full method name, and a missing match counts as a baseline of 0. The name, package
 * and source columns show plain method information. setBaselineCallModel must be called before any
 * numeric cell or sort is requested, since getValueAt, getRawValueAt and the nested comparator
 * call the baseline model without a null check.
 */
package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.profiler.JPCallModel;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPMethodData;
import com.klg.dratafen.profiler.JPMethodNode;

public class MethodDiffTableModel extends MethodTableModel {
    /**
     * Built once at class load and passed through JPUtil.pad with width 9; the new-method label
     * starts with one extra space.
     */
    public static final String HUGE_PERCENTAGE, ZERO_PERCENTAGE, NEW_PERCENTAGE;

    static {
        JPResourceManager rm = JPResourceManager.getInstance();
        HUGE_PERCENTAGE = JPUtil.pad(" (" + rm.getLabel("snapDiffHugePercentage") + ")", 9);
        ZERO_PERCENTAGE = JPUtil.pad(" (" + rm.getLabel("snapDiffZeroPercentage") + ")", 9);
        NEW_PERCENTAGE = JPUtil.pad("  (" + rm.getLabel("snapDiffNewPercentage") + ")", 9);
    }

    private JPCallModel baselineCallModel;

    public MethodDiffTableModel(JPCallModel call_model) {
        super(call_model);
        // Replaces the comparator set by the superclass with one that sorts by difference.
        rowComparator = new MethodDiffTableRowComparator(1);

    }

    public void setBaselineCallModel(JPCallModel baselineCallModel) {
        this.baselineCallModel = baselineCallModel;
    }

    public JPCallModel getBaselineCallModel() {
        return baselineCallModel;
    }

    public Object getValueAt(int row, int column) {
        int colID = columnIDs[column];
        JPCallNode cnode = (JPCallNode) getDataObjectAt(row);
        JPMethod method = getMethod(row);

        switch (colID) {
        case JPEnum.NAME:
            return method.getShortName(showMethodSignatures);

        case JPEnum.PACKAGE:
            return method.getClazz().getPackage();

        case JPEnum.SOURCE:
            return method.getClazz().getSource();

        default:
            // Every id not handled above is treated as a numeric data field of the node.
            long value = cnode.getData().getValue(colID);
            long baselineValue = 0;
            // The baseline is searched by name on every cell request, so each numeric cell costs
            // one lookup.
            JPCallNode bnode = baselineCallModel.findNodeByName(cnode.getMethod().getFullName());
            if (bnode != null) {
                baselineValue = bnode.getData().getValue(colID);
            }
            // Example: a value of 150 against a baseline of 100 gives 50, which is formatted for
            // the column.
            long diff = value - baselineValue;
            String res = JPMethodData.formatValue(diff, colID);

            if (showPercentages) {
                // A zero difference is tested first, so a method that is unchanged, including one
                // at 0 in both runs, gets the zero label; a non-zero difference over a baseline of
                // 0 gets the new label.
                if (diff == 0) {
                    res = res + ZERO_PERCENTAGE;
                } else if (baselineValue == 0) {
                    res = res + NEW_PERCENTAGE;
                } else {
                    // The cast avoids integer division, which would turn 50 / 100 into 0. A ratio
                    // beyond ±10, such as 1200 / 100 = 12, shows the huge label; 0.5 is passed on
                    // to formatPercent.
                    double ratio = (double) diff / baselineValue;
                    if (ratio > 10 || ratio < -10) {
                        res = res + HUGE_PERCENTAGE;
                    } else {
                        res = res + JPMethodData.formatPercent(diff, baselineValue);
                    }
                }
            }
            return res;
        }
    }

    /**
     * Same difference as getValueAt but unformatted and without any percentage, returned as its
     * decimal string.
     */
    public Object getRawValueAt(int row, int column) {
        int colID = columnIDs[column];
        JPCallNode cnode = (JPCallNode) getDataObjectAt(row);
        long value = cnode.getData().getValue(colID);
        long baselineValue = 0;
        JPCallNode bnode = baselineCallModel.findNodeByName(cnode.getMethod().getFullName());
        if (bnode != null) {
            baselineValue = bnode.getData().getValue(colID);
        }
        return String.valueOf(value - baselineValue);
    }

    /*
     * Override so the sort takes into account the difference from the baseline
     * data instead of just the absolute number.
     */
    public class MethodDiffTableRowComparator extends MethodTableRowComparator {
        public MethodDiffTableRowComparator(int theOrder) {
            super(theOrder);
        }

        protected int compareNodeData(JPMethodNode n1, JPMethodNode n2, int columnID) {
            // Only call nodes have a baseline match; for any other pair the result is 0.
            if (n1 instanceof JPCallNode && n2 instanceof JPCallNode) {
                JPCallNode cn1 = (JPCallNode) n1;
                JPCallNode cn2 = (JPCallNode) n2;
                JPCallNode bl1 = getBaselineCallModel().findNodeByName(cn1.getMethod().getFullName());
                JPCallNode bl2 = getBaselineCallModel().findNodeByName(cn2.getMethod().getFullName());
                long blValue1 = 0, blValue2 = 0;
                if (bl1 != null) {
                    blValue1 = bl1.getData().getValue(columnID);
                }
                if (bl2 != null) {
                    blValue2 = bl2.getData().getValue(columnID);
                }
                long diff1 = cn1.getData().getValue(columnID) - blValue1;
                long diff2 = cn2.getData().getValue(columnID) - blValue2;
                // Explicit comparisons are used instead of returning diff1 - diff2, which could
                // overflow when narrowed from long to int.
                if (diff1 < diff2) {
                    return -1;
                } else if (diff1 > diff2) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

}
