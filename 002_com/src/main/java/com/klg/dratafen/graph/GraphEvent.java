package com.klg.dratafen.graph;

/**
 * A change of state of graph nodes, posted by GraphModel.  The target is
 *   a Vector of nodes or a single node (or null for a change of the whole
 *   graph), and the state change is the id the model posted it with, e.g.
 *   0 select, 1 deselect, 2 focus, 3 unfocus, 4 make visible, 5 contents,
 *   6 relayout, 7 centre, 20 repaint all.
 */
public class GraphEvent {
  protected Object target;
  protected int stateChange;
  protected boolean allowChange = true;

  public GraphEvent(Object target, int id) {
    this.target = target;
    this.stateChange = id;
  }

  public Object getTarget() {
    return target;
  }

  public int getStateChange() {
    return stateChange;
  }

  /** false means a listener has vetoed the change */
  public boolean getAllowChange() {
    return allowChange;
  }
}
