package com.klg.dratafen.coverage.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.coverage.Browser;
import com.klg.dratafen.coverage.CoverageAnalysis;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.JPMethodNode;

/**
 * Row comparator for Coverage JPMethodNode.
 */
public class MethodNodeComparator extends DefaultRowComparator {

    /**
     * Defines sort order on JPMethodNodes.
     *
     * @param keyColumn the column index in the table on which we sort
     * @param model the table model that we sort on.
     */
    public MethodNodeComparator(int keyColumn, CoverageTableModel model) {
        super(keyColumn);
        this.model = model;
    }

    public int compare(JCComparableRow row1, JCComparableRow row2) {
        int rowIndex1 = row1.getRowIndex();
        int rowIndex2 = row2.getRowIndex();
        // Every data object in the model must be a Browser.MethodNode, or this cast throws.
        Browser.MethodNode node1 = (Browser.MethodNode)model.getDataObjectAt(rowIndex1);
        Browser.MethodNode node2 = (Browser.MethodNode)model.getDataObjectAt(rowIndex2);
        int compareValue = 0;

        // Only the first key column drives the sort, and its column ID rather than its position
        // picks the metric. The sort therefore stays correct after the hit and missed sets are
        // swapped.
        int columnID = model.getColumnID(keyColumns[0]);
        switch (columnID) {
        case JPEnum.METHOD:
            compareValue = node1.toString().compareTo(node2.toString());
            break;
        case CoverageConstants.TOTAL_LINES:
            compareValue = compareTotalValues(getNodeLineValues(node1, node2));
            break;
        case CoverageConstants.HIT_LINES:
            compareValue = compareHitValues(getNodeLineValues(node1, node2));
            break;
        case CoverageConstants.PC_HIT_LINES:
            compareValue = compareHitPercentages(getNodeLineValues(node1, node2));
            break;
        case CoverageConstants.MISSED_LINES:
            compareValue = compareMissedValues(getNodeLineValues(node1, node2));
            break;
        case CoverageConstants.PC_MISSED_LINES:
            compareValue = compareMissedPercentages(getNodeLineValues(node1, node2));
            break;

        // Condition columns reuse the line helpers with condition counts in the same four-value
        // layout.
        case CoverageConstants.TOTAL_CONDITIONS:
            compareValue = compareTotalValues(getNodeConditionValues(node1, node2));
            break;
        case CoverageConstants.HIT_CONDITIONS:
            compareValue = compareHitValues(getNodeConditionValues(node1, node2));
            break;
        case CoverageConstants.PC_HIT_CONDITIONS:
            compareValue = compareHitPercentages(getNodeConditionValues(node1, node2));
            break;
        case CoverageConstants.MISSED_CONDITIONS:
            compareValue = compareMissedValues(getNodeConditionValues(node1, node2));
            break;
        case CoverageConstants.PC_MISSED_CONDITIONS:
            compareValue = compareMissedPercentages(getNodeConditionValues(node1, node2));
            break;
        case CoverageConstants.METHOD_WAS_HIT:
            // hit state is scaled by the sort order like the other columns
            if ( node1.wasHit() == node2.wasHit() ) {
                compareValue = 0;
            } else if ( node1.wasHit() > node2.wasHit() ) {
                // A larger wasHit() value sorts after a smaller one in ascending order.
                compareValue = 1;
            } else {
                compareValue = -1;
            }
            break;
        case JPEnum.CLASS:
            // The class column reads the class through the user data, which must be a
            // JPMethodNode.
            JPMethodNode jpNode1 = (JPMethodNode)node1.getUserData();
            JPMethodNode jpNode2 = (JPMethodNode)node2.getUserData();

            compareValue = jpNode1.getMethod().getClazz().getName().compareTo(jpNode2.getMethod().getClazz().getName());
            break;
        default:
            // With assertions disabled, an unknown ID leaves compareValue at 0, so the rows
            // compare equal.
            assert(false):"unexpected column value";
        }
        // The result is scaled by the inherited order to apply the sort direction.
        return order * compareValue;
    }

    /**
     * @return { totalNode1, hitNode1, totalNode2, hitNode2 }
     */
    private int[] getNodeLineValues(Browser.MethodNode node1, Browser.MethodNode node2){
        // Filtered or unfiltered counts follow the model's catch-block flag, and the same choice
        // applies to every metric column.
        if ( model.mFilterCatchBlocks ){
            return new int[]{ node1.getFilteredTotalLines(), 
                node1.getFilteredHitLines(), 
                node2.getFilteredTotalLines(), 
                node2.getFilteredHitLines() };
        } else {
            return new int[]{ node1.getTotalLines(), node1.getHitLines(), node2.getTotalLines(), node2.getHitLines() };
        }
    }

    /**
     * @return { totalNode1, hitNode1, totalNode2, hitNode2 }
     */
    private int[] getNodeConditionValues(Browser.MethodNode node1, Browser.MethodNode node2){
        if ( model.mFilterCatchBlocks ){
            return new int[]{ node1.getFilteredTotalConditions(), 
                    node1.getFilteredHitConditions(), 
                    node2.getFilteredTotalConditions(), 
                    node2.getFilteredHitConditions() };    
        } else {
            return new int[]{ node1.getTotalConditions(), node1.getHitConditions(), node2.getTotalConditions(), node2.getHitConditions() };
        }
    }
    
    /**
     * Compares the percentages of missed lines or conditions.
     *
     * @param values as gotten in getNodeLineValues() or getNodeConditionValues().
     */
    private int compareMissedPercentages(int values[]) {
        // handle special case where no lines at all
        double p1 = (values[0] == -1 ) ? 101 : CoverageAnalysis.calculatePercentage(values[0] - values[1], values[0], true);
        // A total of -1 marks a node with no lines; 101 places it above a full 100 %. For example,
        // total 10 and hit 4 give 6 missed, which is 60 %.
        double p2 = (values[2] == -1 ) ? 101 : CoverageAnalysis.calculatePercentage(values[2] - values[3], values[2], true);

        return JPUtil.compare(p1, p2);
    }

    /**
     * Compares the counts of missed lines or conditions.
     *
     * @param values as gotten in getNodeLineValues() or getNodeConditionValues().
     */
    private int compareMissedValues(int values[]) {
        // handle special case where no lines at all
        int n1 = (values[0] == -1 )? Integer.MAX_VALUE : values[0] - values[1];
        // A total of -1 becomes Integer.MAX_VALUE, so such nodes sort past any real missed count.
        // For example, total 10 and hit 4 give 6.
        int n2 = (values[2] == -1 )? Integer.MAX_VALUE : values[2] - values[3];

        return JPUtil.compare(n1, n2);
    }

    /**
     * Compares the percentages of hit lines or conditions.
     *
     * @param values as gotten in getNodeLineValues() or getNodeConditionValues().
     */
    private int compareHitPercentages(int values[]) {
        // A total of -1 becomes -1 here, below 0 %, which is the opposite end from the missed
        // percentage.
        double p1 = (values[0] == -1 ) ? -1 : CoverageAnalysis.calculatePercentage(values[1], values[0], false);
        double p2 = (values[2] == -1 ) ? -1 : CoverageAnalysis.calculatePercentage(values[3], values[2], false);
        
        return JPUtil.compare(p1, p2);
    }
    
    /**
     * Compares the counts of hit lines or conditions.
     *
     * @param values as gotten in getNodeLineValues() or getNodeConditionValues().
     */
    private int compareHitValues(int values[]) {
        // There is no -1 check, so a node with no lines compares by its raw hit count.
        return JPUtil.compare(values[1], values[3]);
    }

    /**
     * Compares the total counts of lines or conditions.
     *
     * @param values as gotten in getNodeLineValues() or getNodeConditionValues().
     */
    private int compareTotalValues(int values[]) {
        // There is no -1 check, so a -1 total sorts below a total of 0.
        return JPUtil.compare(values[0], values[2]);
    }

    // variables
    private CoverageTableModel model;

}
