/*
 * Lists the method nodes beneath a chosen node of the runtime class tree as table rows, and
 * decides which of them pass a line-coverage threshold and how they sort. setRootNode walks the
 * tree depth-first and rebuilds the row list with every MethodNode it finds, leaving other nodes
 * out. Cell values other than the method name come from the node's getValueFromID, which uses the
 * class model's catch-block setting. The filter and comparator use this model's mFilterCatchBlocks
 * instead. Nodes without line data carry -1 total lines, which the filter and sort handle apart
 * from real counts.
 */
package com.klg.dratafen.coverage.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.coverage.CoverageAnalysis;
import com.klg.dratafen.coverage.CoverageConstants;

import java.util.List;

import javax.swing.SwingConstants;

public class RuntimeMethodTableModel extends CoverageTableModel {

  // root node whose method nodes are listed
  protected RuntimeClassTableModel.BrowserNode mRoot;
  /**
   * Line-coverage percentage cutoff read by isFilteredData.
   */
  protected int mThreshold;


  /**
   * Default Constructor
   */
  public RuntimeMethodTableModel() {
    super(new String[] {"MethodColumn", "MethodHitColumn", "PCHitLinesColumn"},
          new int[] {JPEnum.METHOD, CoverageConstants.METHOD_WAS_HIT, CoverageConstants.PC_HIT_LINES},
          new int[] {SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT});

    // The comparator's key column starts at 1, the hit-flag column in this layout.
    rowComparator = new RuntimeMethodTableModel.Comparator(1, this);
  }

  public RuntimeMethodTableModel(String[] columnNames,
                                 int[] columnID,
                                 int[] columnAlignments) {
    super(columnNames, columnID, columnAlignments);
    // Subclasses pass their own columns; column 1 must still carry an ID that Comparator handles
    // (method name, hit flag or line percentage), or its assertion fires.
    rowComparator = new RuntimeMethodTableModel.Comparator(1, this);
  }

  /**
   * Returns the value for this coordinate
   */
  public Object getValueAt(int row, int col) {
    // Rows are always MethodNodes. The method column goes through toString so it honours the
    // viewer's signature setting, and the other columns defer to the node.
    RuntimeClassTableModel.MethodNode values = (RuntimeClassTableModel.MethodNode)getDataObjectAt(row);
    assert values != null : "unexpected null item at row: "+row;
    final int colID = columnIDs[col];
    switch (colID) {
      case JPEnum.METHOD:
        return values.toString();
      default:
        return values.getValueFromID(colID);
    }
  }

  /**
   * Accepts any BrowserNode, or null, which leaves the table empty, and replaces all current rows.
   */
  public void setRootNode(Object root) {
    mRoot = (RuntimeClassTableModel.BrowserNode)root;
    createNodeList();
    fireTableDataChanged();
  }

  private void createNodeList() {
    clearDataList();
    if (mRoot != null) {
      addMethodNodesToList(mRoot);
    }
  }

  /**
   * Adds a node before its children, so rows follow the tree in pre-order; with a class root, that
   * means the class's methods in the order they were attached.
   */
  private void addMethodNodesToList(RuntimeClassTableModel.BrowserNode inNode) {
    if (inNode instanceof RuntimeClassTableModel.MethodNode) {
      addItemToDataList(inNode, false);
    }
    List children = inNode.getChildren();
    for (int i = 0, size = children.size(); i < size; i++) {
      addMethodNodesToList((RuntimeClassTableModel.BrowserNode)children.get(i));
    }
  }

  public void setThreshold(int inThreshold) {
    mThreshold = inThreshold;
  }

  /**
   * Returns true for every row when the threshold is 101; otherwise it returns true exactly when
   * the method's line percentage is below the threshold. A method without line data gets -1, which
   * is below any threshold of 0 or more.
   */
  public boolean isFilteredData(Object inDataObject) {
      // always return TRUE filtered if threshold is 101 (meaning... ALL)
    if (mThreshold == 101)
      return true;

    RuntimeClassTableModel.MethodNode item = (RuntimeClassTableModel.MethodNode)inDataObject;
    int _hitLines, _totalLines;
    // Removes catch-block lines from both counts when filtering, matching what the percentage cell
    // shows.
    if (mFilterCatchBlocks) {
      _hitLines = item.getHitLines() - item.getFilteredHitLines();
      _totalLines = item.getTotalLines() - item.getFilteredTotalLines();
    } else {
      _hitLines = item.getHitLines();
      _totalLines = item.getTotalLines();
    }

    double linePercentage;
    if (_totalLines == -1) {
      linePercentage = -1;
    } else {
      linePercentage = CoverageAnalysis.calculatePercentage(_hitLines, _totalLines, false);
    }
    return (linePercentage < mThreshold);
  }

  /**
   * this class compares the MethodNodes.
   */
  static class Comparator extends DefaultRowComparator {

    private CoverageTableModel model;

    public Comparator(final int keyColumn, final CoverageTableModel model) {
      super(keyColumn);
      this.model = model;
    }

    /**
     * Fetches both MethodNodes through the model by row index and switches on the ID of the first
     * key column. The result is multiplied by the inherited order value, which sets the sort
     * direction.
     */
    public int compare(JCComparableRow row1, JCComparableRow row2) {

      final int row1Index = row1.getRowIndex();
      final int row2Index = row2.getRowIndex();

      final RuntimeClassTableModel.MethodNode method1 = (RuntimeClassTableModel.MethodNode)model.getDataObjectAt(row1Index);
      final RuntimeClassTableModel.MethodNode method2 = (RuntimeClassTableModel.MethodNode)model.getDataObjectAt(row2Index);

      int returnValue = 0;
      final int colID = model.getColumnID(keyColumns[0]);
      switch (colID) {
        case JPEnum.METHOD:
          returnValue = method1.toString().compareTo(method2.toString());
          break;
        case CoverageConstants.PC_HIT_LINES:
          final int[] values = getNodeLineValues(method1, method2);
          returnValue = compareHitPercentages(values);
          break;
        case CoverageConstants.METHOD_WAS_HIT:
          // Hit methods sort after unhit ones in ascending order.
          if (method1.wasHit != method2.wasHit) {
            returnValue = method1.wasHit ? 1 : -1;
          }
          break;
        default:
          assert false : "unexpected column value";
          break;
      }
      return order * returnValue;
    }

    /**
     * Packs the counts as {total1, hit1, total2, hit2}; compareHitPercentages depends on this
     * order.
     */
    private int[] getNodeLineValues(final RuntimeClassTableModel.MethodNode node1, final RuntimeClassTableModel.MethodNode node2) {
      int node1TotalLines = 0;
      int node2TotalLines = 0;
      int node1HitLines = 0;
      int node2HitLines = 0;
      if (model.mFilterCatchBlocks) {
        node1TotalLines = node1.getTotalLines() - node1.getFilteredTotalLines();
        node2TotalLines = node2.getTotalLines() - node2.getFilteredTotalLines();
        node1HitLines = node1.getHitLines() - node1.getFilteredHitLines();
        node2HitLines = node2.getHitLines() - node2.getFilteredHitLines();
      } else {
        node1TotalLines = node1.getTotalLines();
        node2TotalLines = node2.getTotalLines();
        node1HitLines = node1.getHitLines();
        node2HitLines = node2.getHitLines();
      }
      return new int[] {node1TotalLines, node1HitLines, node2TotalLines, node2HitLines};
    }

    // nodes without line data (total of -1) sort before the others
    private int compareHitPercentages(int[] values) {
      // Example: {-1, 0, 10, 5} returns -1, so the method without line data comes first, and {-1,
      // 0, -1, 0} returns 0. Percentages are computed and compared only when both totals are real.
      if (values[0] == -1) {
        return (values[2] == -1) ? 0 : -1;
      } else if (values[2] == -1) {
        return 1;
      }
      final double pct1 = CoverageAnalysis.calculatePercentage(values[1], values[0], false);
      final double pct2 = CoverageAnalysis.calculatePercentage(values[3], values[2], false);
      return JPUtil.compare(pct1, pct2);
    }
  }

}
