package com.klg.dratafen.graph;

import java.awt.Rectangle;

/**
 * <code>GraphScrollableInterface</code> is an interface for scrolling
 * the view of a graph through its horizontal and vertical origins.
 */
public interface GraphScrollableInterface {
  public int getHorizOrigin();
  public void setHorizOrigin(int value);

  public int getVertOrigin();
  public void setVertOrigin(int value);

  /**
   * Fills the caller's rectangle instead of returning a new one, so one rectangle can be reused.
   */
  public void getDrawingArea(Rectangle rect);
}
