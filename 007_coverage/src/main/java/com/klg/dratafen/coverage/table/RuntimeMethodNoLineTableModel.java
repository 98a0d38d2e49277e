/*
 * Defines a method table model with only name and hit-flag columns and no line-percentage column.
 * Rows, filtering and sorting come from RuntimeMethodTableModel, whose comparator keys on column
 * 1, here the hit flag.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.coverage.CoverageConstants;

import javax.swing.SwingConstants;

public class RuntimeMethodNoLineTableModel extends RuntimeMethodTableModel {

  public RuntimeMethodNoLineTableModel() {
    super(new String[] {"MethodColumn", "MethodHitColumn"},
          new int[] {JPEnum.METHOD, CoverageConstants.METHOD_WAS_HIT},
          new int[] {SwingConstants.LEFT, SwingConstants.CENTER});
  }

}
