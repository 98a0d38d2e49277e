package com.klg.dratafen.graph;

import java.awt.Graphics;

/**
 * <code>GraphRendererInterface</code> is an interface for drawing Nodes.
 *   From the view of GraphLayout, a Node is just an x, y, width and height
 *   pair.  This interface defines what these nodes are actually drawn as.
 */
public interface GraphRendererInterface {
  /**
   * The object is the thing to draw; GraphNodeRenderer expects a GraphLayout.Node.
   */
  public void draw(Graph graph, Graphics g, Object object);
}
