package com.klg.dratafen.graph;

import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * The default edge renderer: draws the route of a GraphLayout.Edge as a
 *   line with an arrow head at its end, in the highlight colour while the
 *   edge is highlighted and in the background colour otherwise.
 */
public class GraphEdgeRenderer implements GraphRendererInterface {
  protected Color highlightColor = Color.red;
  protected Color backgroundColor = Color.black;

  public void setHighlightColor(Color c) {
    highlightColor = c;
  }

  public void setBackgroundColor(Color c) {
    backgroundColor = c;
  }

  /** Maps a route from layout co-ordinates to the graph's view co-ordinates */
  public GraphLayout.EdgeRoute getDeviceEdgeRoute(Graph graph, GraphLayout.EdgeRoute route) {
    int n = route.size();
    int[] x = new int[n];
    int[] y = new int[n];
    for (int i = 0; i < n; i++) {
      x[i] = graph.toViewX(route.xpoints[i]);
      y[i] = graph.toViewY(route.ypoints[i]);
    }
    return new GraphLayout.EdgeRoute(x, y);
  }

  /** Draws the route with an arrow head at its last point, 2 pixels wide if thick */
  public void drawLine(Graphics g, int[] x, int[] y, boolean thick) {
    drawRoute(g, x, y, thick ? 2 : 1);
    int n = Math.min(x.length, y.length);
    if (n < 2)
      return;
    double dx = x[n - 1] - x[n - 2];
    double dy = y[n - 1] - y[n - 2];
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len == 0)
      return;
    // unit vector along the last segment, head length and half width in pixels
    double ux = dx / len, uy = dy / len;
    int size = thick ? 8 : 5;
    double bx = x[n - 1] - ux * size, by = y[n - 1] - uy * size;
    g.fillPolygon(new int[] {x[n - 1], (int) Math.round(bx - uy * size / 2), (int) Math.round(bx + uy * size / 2)},
		  new int[] {y[n - 1], (int) Math.round(by + ux * size / 2), (int) Math.round(by - ux * size / 2)}, 3);
  }

  /** Draws a wide band along the route, to be drawn over by drawLine */
  public void drawLineHighlight(Graphics g, int[] x, int[] y, boolean thick) {
    drawRoute(g, x, y, thick ? 6 : 4);
  }

  protected void drawRoute(Graphics g, int[] x, int[] y, int width) {
    int n = Math.min(x.length, y.length);
    if (width > 1 && g instanceof Graphics2D) {
      Graphics2D g2 = (Graphics2D) g;
      Stroke saved = g2.getStroke();
      g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.drawPolyline(x, y, n);
      g2.setStroke(saved);
    } else {
      g.drawPolyline(x, y, n);
    }
  }

  public void draw(Graph graph, Graphics g, Object edge) {
    if (graph == null || edge == null)
      return;
    GraphLayout.Edge e = (GraphLayout.Edge) edge;
    GraphLayout.EdgeRoute route = getDeviceEdgeRoute(graph, e.getEdgeRoute());
    g.setColor(graph.isEdgeHighlighted(e) ? highlightColor : backgroundColor);
    drawLine(g, route.xpoints, route.ypoints, graph.isUseThickLines());
  }
}
