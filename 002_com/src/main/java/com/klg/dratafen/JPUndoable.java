/*
 * Callback that JPUndoManager calls to reverse a recorded change.
 */
package com.klg.dratafen;

public abstract interface JPUndoable {
  public abstract void undo();
}
