package com.klg.dratafen.coverage.table;

import javax.swing.SwingConstants;

/**
 * Same rows as the parent model, but only the name and hit columns, with no line percentage.
 */
public class RuntimeMethodNoLineTableModel extends RuntimeMethodTableModel {

  public RuntimeMethodNoLineTableModel() {
    super(new String[] {"MethodColumn", "MethodHitColumn"},
          new int[] {24, 126},
          new int[] {SwingConstants.LEFT, SwingConstants.CENTER});
  }

}
