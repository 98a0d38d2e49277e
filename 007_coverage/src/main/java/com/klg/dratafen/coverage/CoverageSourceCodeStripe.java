package com.klg.dratafen.coverage;

import com.klg.dratafen.components.SourceCodeStripe;
import com.klg.dratafen.coverage.table.SourceTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Source code stripe for the coverage source view. Stripe positions are scaled against the row
 * count of the source table.
 */
public class CoverageSourceCodeStripe extends  SourceCodeStripe  {
  final private CoverageSourceView mSourceView;
  final private SourceTableModel mSourceList;
  private List mStripeList;

  public CoverageSourceCodeStripe(CoverageSourceView sourceView, SourceTableModel sourceList) {
    mSourceView = sourceView;
    mSourceList = sourceList;
    mStripeList = new ArrayList();
  }
  
  /**
   * Replaces the list reference, and getStripeList returns this same list.
   */
  public void setStripeList(List stripeList) {
      mStripeList = stripeList;
  }
  
  /**
   * Returns the current stripe list.
   */
  protected List getStripeList() {
    return mStripeList;
  }

  /**
   * Returns the total number of lines in the viewable area, used
   * for proportional calculations.
   */
  protected int getNumberOfLines() {
    return mSourceList.getRowCount();
  }

  /**
   * Selects the specified line.
   */
  protected void selectLine(int line) {
    // Stripe lines start at 1 and table rows start at 0, so line 1 selects row 0.
    mSourceView.selectRow(line - 1);
  }
}
