package com.klg.dratafen.wizard.table;

/**
 * An interface for row moving.
 */
public interface RowMovable {

  /**
   * Moves, adds or removes a whole row, identified by index.
   */
  public void moveRow(int rowIndex, int newIndex);

  public void insertRow(int rowIndex);

  public void deleteRow(int rowIndex);
}
