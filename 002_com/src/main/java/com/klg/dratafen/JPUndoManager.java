/*
 * Keeps two stacks of undoable actions. Every action goes on the main stack, and major actions
 * also go on a second stack, so the top major action can be recognised by identity. Undoing always
 * works on the top of the main stack. It pops the major stack too when the same object is on top
 * there, and then notifies listeners that the latest undoable has changed.
 */
package com.klg.dratafen;

import java.util.Stack;
import java.util.Vector;

public class JPUndoManager {
  protected JPUndoable lastUndoable = null;
  protected Vector lastUndoableListeners = null;

  /**
   * Each entry of majorUndoables is also in undoables, in the same order.
   */
  private Stack undoables = new Stack();
  private Stack majorUndoables = new Stack();

  public JPUndoManager() {
    lastUndoableListeners = new Vector(10);
  }

  public void addMajorUndoable(JPUndoable undoable) {
    majorUndoables.push(undoable);
    addUndoable(undoable);
  }

  public void addMinorUndoable(JPUndoable undoable) {
    addUndoable(undoable);
  }

  private void addUndoable(JPUndoable undoable) {
    undoables.push(undoable);
    setLastUndoable(undoable);
  }

  /**
   * @return Last added undoable, whether major or minor.
   */
  public JPUndoable getLastUndoable() {
    if (undoables.empty()) {
      return null;
    }

    return (JPUndoable)undoables.peek();
  }

  /**
   * @return Last added Major Undoable
   */
  public JPUndoable getLastMajorUndoable() {
    if (majorUndoables.empty()) {
      return null;
    }

    return (JPUndoable)majorUndoables.peek();
  }

  /**
   * @return Last added minor Undoable
   */
  public JPUndoable getLastMinorUndoable() {
    // Returns null when the top entry is the latest major one, even if minor entries lie below it.
    if (undoables.empty()) {
      return null;
    }

    JPUndoable undoable = getLastUndoable();

    if (!isMajorUndoable(undoable)) {
      return undoable;
    }

    return null;
  }

  public boolean isMajorUndoable(JPUndoable undoable) {
    // Compares by reference with the top of the major stack only, so an older major entry counts
    // as minor here.
    return (undoable == getLastMajorUndoable());
  }

  public void undoLastMinorUndoable() {
    JPUndoable undoable = getLastMinorUndoable();

    if (undoable != null) {
      undo(undoable);
    }
  }

  public void undoLastUndoable() {
    JPUndoable undoable = getLastUndoable();

    if (undoable != null) {
      undo(undoable);
    }
  }

  private void undo(JPUndoable undoable) {
    undoable.undo();
    clear(undoable);
  }

  /**
   * Only called with the current top of undoables, so the plain pop removes exactly that entry.
   */
  private void clear(JPUndoable undoable) {
    if (isMajorUndoable(undoable)) {
      majorUndoables.pop();
    }

    undoables.pop();

    if (undoables.empty()) {
      setLastUndoable(null);
    } else {
      setLastUndoable((JPUndoable)undoables.peek());
    }
  }

  // -------------------- Last undoable listener ---------------------------

  // Last undoable listener interface.
  public interface Listener {
    public void lastUndoableChanged(JPUndoable undoable);
  }

  public Vector cloneLastUndoableListeners() {
    Vector clone;

    // Copies under the Vector's lock, so that a listener can add or remove listeners while
    // notifications go out.
    synchronized (lastUndoableListeners) {
      clone = (Vector)lastUndoableListeners.clone();
    }

    return clone;
  }

  public void addLastUndoableListener(Listener l) {
    JPUtil.addUnique(lastUndoableListeners, l);
  }

  public void removeLastUndoableListener(Listener l) {
    lastUndoableListeners.removeElement(l);
  }

  public void lastUndoableChanged() {
    Vector clone;

    // Notify a copy of the listener list so listeners may change it meanwhile.
    clone = cloneLastUndoableListeners();

    int count = clone.size();

    for (int i = 0; i < count; i++) {
      ((Listener)clone.elementAt(i)).lastUndoableChanged(lastUndoable);
    }
  }

  protected void setLastUndoable(JPUndoable undoable) {
    // Reference check: setting the same object again sends no notification.
    if (lastUndoable == undoable) {
      return;
    }

    lastUndoable = undoable;

    lastUndoableChanged();
  }
}
