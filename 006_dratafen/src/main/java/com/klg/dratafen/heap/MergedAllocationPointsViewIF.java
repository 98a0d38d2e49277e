/*
 * Lets a tab supply the selected id, its kind (CLASS_ID or GM_ID), its data source and its filter,
 * which ShowMergedAllocationPointsViewAction uses to open the merged view.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession.Selection;
import com.klg.dratafen.heap.datasource.HeapDataSource;

public interface MergedAllocationPointsViewIF {

  public int CLASS_ID = 1;

  public int GM_ID = 2;

  public long getSelectedId();

  public int getMAPIdType();

  public HeapDataSource getData();

  public Selection getFilter();

}
