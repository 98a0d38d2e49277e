package com.klg.dratafen.graph;

import java.util.EventListener;

/**
 * A GraphListener is told when a change of state of graph nodes
 *   (selection, focus, contents, layout) has been made.
 *
 * @see GraphModel#postGraphEvent
 */
public interface GraphListener extends EventListener {
  /** Called after the change described by the event */
  public void graphNodeStateChangeEnd(GraphEvent event);
}
