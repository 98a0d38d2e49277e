/*
 * Table model for source lines without condition data: a line-number column, one metric column and
 * the source text. The metric column switches between hit and missed lines according to
 * mShowHitMetrics. updateColumnValues swaps the whole column set and compares array references, so
 * keys and IDs are reset only when the mode actually changes. checkRow tells whether a row matches
 * the current mode by returning its index, or -1 otherwise.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.JPLineData;

import javax.swing.SwingConstants;

public class SourceNoConditionTableModel extends SourceTableModel {

  private static final String[] hitColumnNames    =
      {"LineColumn", "HitColumn", "SourceColumn"};
  private static final int[] hitColumnIDs = {JPEnum.LINE, CoverageConstants.HIT_LINES, JPEnum.SOURCE};
  private static final int[] hitColumnAlignments = {SwingConstants.RIGHT, SwingConstants.CENTER, SwingConstants.LEFT};

  private static final String[] missedColumnNames =
      {"LineColumn", "MissedColumn", "SourceColumn"};
  private static final int[] missedColumnIDs = {JPEnum.LINE, CoverageConstants.MISSED_LINES, JPEnum.SOURCE};
  /**
   * Reuses the hit alignments, since both sets share one layout.
   */
  private static final int[] missedColumnAlignments = hitColumnAlignments;

  public SourceNoConditionTableModel() {
    super(missedColumnNames, missedColumnIDs, missedColumnAlignments);
    // Starts with the missed set, then switches if the mode is already hit metrics.
    updateColumnValues();
  }

  public void updateColumnValues() {
    if (mShowHitMetrics) {
      if (columnKeys != hitColumnNames) {
        setColumnKeys(hitColumnNames);
        setColumnIDs(hitColumnIDs);
      }
    } else {
      if (columnKeys != missedColumnNames) {
        setColumnKeys(missedColumnNames);
        setColumnIDs(missedColumnIDs);
      }
    }
  }

  public boolean hasLineData() {
    return true;
  }

  public boolean hasConditionData() {
    return false;
  }

  /**
   * Column 1 is the metric column in both sets.
   */
  public int getLinesColumnNum() {
    return 1;
  }

  /**
   * Example: in missed mode, a line with hit count 0 returns its row, and one with count 3 returns
   * -1. Rows without a node or line data also return -1, as do catch-block lines while catch
   * blocks are filtered.
   */
  public int checkRow(int row) {
    int returnLine = -1;
    SourceData item = (SourceData)getDataObjectAt(row);
    if ((item.getNode() != null) && (item.getNode().hasLineData())) {
      // skip catch-block lines when they are filtered out
      if (mFilterCatchBlocks) {
        final JPLineData lineData = item.getNode().getLineData(item.getLine());
        if (lineData != null) {
          if (lineData.getLineType() == JPLineData.CATCH_BLOCK_TYPE) {
            return -1;
          }
        }
      }
      if (mShowHitMetrics) {
        if (item.getNode().wasHit(item.getLine()) > 0) {
          returnLine = row;
        }
      } else {
        if (item.getNode().wasHit(item.getLine()) == 0) {
          returnLine = row;
        }
      }
    }
    return returnLine;
  }
}
