package com.klg.dratafen.graph;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit of a DynamicGraph that hid and showed nodes.
 *   Subclasses record the graph's state before the edit in preState and
 *   after it, once complete() has been called, in postState.  Undo shows
 *   the hidden nodes, hides the shown ones and restores preState; redo
 *   does the edit again and restores postState.
 */
public class GraphEdit extends AbstractUndoableEdit {
  protected DynamicGraph graph;
  protected GraphState preState;
  protected GraphState postState;
  protected Vector hiddenNodes = new Vector();
  protected Vector shownNodes = new Vector();
  protected String description;

  public GraphEdit(DynamicGraph graph, String description) {
    this.graph = graph;
    this.description = description;
  }

  /**
   * Records the nodes the edit hid and showed.  The vectors are copied,
   *   so the caller may reuse them.
   */
  public void complete(Vector hidden, Vector shown) {
    if (hidden != null)
      hiddenNodes = (Vector) hidden.clone();
    if (shown != null)
      shownNodes = (Vector) shown.clone();
  }

  public String getPresentationName() {
    return description;
  }

  public void undo() throws CannotUndoException {
    super.undo();
    graph.getGraphModel().hideAndShowNodes(shownNodes, hiddenNodes);
    try {
      if (preState != null)
        preState.restoreState(graph);
    } catch (GraphException e) {
      throw new CannotUndoException();
    }
  }

  public void redo() throws CannotRedoException {
    super.redo();
    graph.getGraphModel().hideAndShowNodes(hiddenNodes, shownNodes);
    try {
      if (postState != null)
        postState.restoreState(graph);
    } catch (GraphException e) {
      throw new CannotRedoException();
    }
  }
}
