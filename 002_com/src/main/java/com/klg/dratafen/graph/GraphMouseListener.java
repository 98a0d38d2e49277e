package com.klg.dratafen.graph;

import java.util.EventListener;

/**
 * A GraphMouseListener receives events when Nodes or Edges are activated 
 *   by a pointing device.
 * Typically, the Nodes or Edges will be activated by a mouse click, but 
 *   alternate pointing devices may also activate Nodes or Edges.
 *
 * @see GraphMouseEvent
 */

public interface GraphMouseListener extends EventListener {
  /** Called when the mouse enters a graph object */
  public void graphObjectEntered(GraphMouseEvent event);

  /** Called when the mouse exits a graph object */
  public void graphObjectExited(GraphMouseEvent event);
}
