package com.klg.dratafen.graph;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the borders of graph nodes.  All borders are drawn inside the
 *   given box, one line per unit of thickness.
 */
public class GraphBorder {
  /** Raised border: top and left in the background colour, bottom and right in the foreground colour */
  public static final int RAISED = 4;
  /** Plain border: all sides in the foreground colour */
  public static final int PLAIN = 5;

  /**
   * Draws a border of the given type (RAISED or PLAIN, any other type is
   *   drawn plain) and thickness inside the box x, y, w, h.
   */
  public static void draw(Graphics g, int type, int thickness, int x, int y, int w, int h,
			  Color bg, Color fg) {
    drawTopLines(g, thickness, x, y, w, h, type == RAISED ? bg : fg);
    drawBottomLines(g, thickness, x, y, w, h, fg);
  }

  /** Draws the top and left edges of the box */
  public static void drawTopLines(Graphics g, int thickness, int x, int y, int w, int h, Color c) {
    g.setColor(c);
    for (int i = 0; i < thickness; i++) {
      g.drawLine(x + i, y + i, x + w - 1 - i, y + i);
      g.drawLine(x + i, y + i, x + i, y + h - 1 - i);
    }
  }

  /** Draws the bottom and right edges of the box */
  public static void drawBottomLines(Graphics g, int thickness, int x, int y, int w, int h, Color c) {
    g.setColor(c);
    for (int i = 0; i < thickness; i++) {
      g.drawLine(x + i, y + h - 1 - i, x + w - 1 - i, y + h - 1 - i);
      g.drawLine(x + w - 1 - i, y + i, x + w - 1 - i, y + h - 1 - i);
    }
  }

  /**
   * Draws a pentagon whose corners are, in order, bottom left, top left,
   *   top right, the apex on the right and bottom right.  The left, top
   *   and upper slanted edges are drawn in top, the lower slanted and the
   *   bottom edges in bottom; each further line of thickness is moved one
   *   pixel inwards.
   */
  public static void drawPentagon(Graphics g, int thickness, int[] xs, int[] ys, Color top, Color bottom) {
    // inward direction of each corner
    int[] dx = {1, 1, 0, -1, 0};
    int[] dy = {-1, 1, 1, 0, -1};
    int[] px = new int[5];
    int[] py = new int[5];
    for (int i = 0; i < thickness; i++) {
      for (int j = 0; j < 5; j++) {
	px[j] = xs[j] + i * dx[j];
	py[j] = ys[j] + i * dy[j];
      }
      g.setColor(top);
      g.drawPolyline(px, py, 4);
      g.setColor(bottom);
      g.drawLine(px[3], py[3], px[4], py[4]);
      g.drawLine(px[4], py[4], px[0], py[0]);
    }
  }
}
