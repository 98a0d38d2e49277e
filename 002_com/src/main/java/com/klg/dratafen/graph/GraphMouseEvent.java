/*
 * Mouse event that also carries the graph object it concerns, as given to the constructor and
 * returned by getObject.
 */
package com.klg.dratafen.graph;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class GraphMouseEvent extends MouseEvent {
  Object object;

  public GraphMouseEvent(Component source, int id, long when, int modifiers, int x, int y, int clicks, boolean status, Object object) {
    super(source, id, when, modifiers, x, y, clicks, status);
    this.object = object;
  }
  
  public Object getObject() {
    return object;
  }

}
