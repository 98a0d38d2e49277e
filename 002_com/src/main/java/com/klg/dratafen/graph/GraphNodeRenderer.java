/*
 * Draws a layout node as a filled box in the background color with the model node's toString text
 * in the foreground color. The node's world bounds are converted into the reused bounds rectangle
 * through the Graph. The font is derived from the Graph's font scaled by its horizontal scale.
 */
package com.klg.dratafen.graph;

import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GraphNodeRenderer implements GraphRendererInterface {
  protected Color backgroundColor;
  protected Color foregroundColor;
  protected Font renderFont;
  // temporary rectangle.  don't reallocate it all the time.
  protected Rectangle bounds = new Rectangle();

  public GraphNodeRenderer() {
    // Defaults are white text on a black box, with no font until the first draw builds one.
    backgroundColor = Color.black;
    foregroundColor = Color.white;
    renderFont = null;
  }

  public void setForegroundColor(Color c) {
    foregroundColor = c;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public void setBackgroundColor(Color c) {
    backgroundColor = c;
  }

  public void drawBorder(Graphics g, int type, int thickness, Rectangle bounds, Color bg, Color fg) {
    GraphBorder.draw(g, type, thickness, bounds.x, bounds.y,
		     bounds.width, bounds.height, bg, fg); 
  }

  /**
   * Nothing is drawn for a null node, a null bounds or a null string. The text is clipped to the
   * box, and its baseline is set one ascent below the top so the letters start at the box's top
   * edge. The previous clip is then restored.
   */
  public void drawText(Graphics g, GraphLayout.Node lnode, Rectangle bounds) {
    if (lnode == null) {
      return;
    }
    if (bounds == null) {
      return;
    }
    String text = lnode.getModelNode().toString();
    if (text == null) {
      return;
    }
    Rectangle savedClip = g.getClipBounds();
    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g.drawString(text, bounds.x, bounds.y + g.getFontMetrics().getAscent());
    g.setClip(savedClip);
  }


  public void setRenderFont(Graphics g, Graph graph) {
    Font widgetFont = graph.getFont();
    int fontsize = widgetFont.getSize();
    // scale by the horizontal factor only, at least 1 point
    int newFontsize =
      Math.max(GraphUtils.multiply(fontsize, graph.getScale().x), 1);
    // The cached font is rebuilt only when the scaled size, name or style differs, so repeated
    // draws at one scale reuse one Font object.
    if (renderFont == null ||
	newFontsize != renderFont.getSize() ||
	widgetFont.getName().compareTo(renderFont.getName()) != 0 ||
	widgetFont.getStyle() != renderFont.getStyle()) {
      renderFont =
	new Font(widgetFont.getName(), widgetFont.getStyle(), newFontsize);
    }
    if (g.getFont() != renderFont) {
      g.setFont(renderFont);
    }
  }


  public void draw(Graph graph, Graphics g, Object object) {
    if (graph == null) {
      return;
    }
    if (object == null) {
      return;
    }
    // the object_rect is in world coordinates.  convert it to widget
    //   coordinates
    GraphLayout.Node lnode = (GraphLayout.Node)object;
    Rectangle object_rect = lnode.getBounds();
    graph.toViewRect(bounds, object_rect);

    // Draw the box
    g.setColor(backgroundColor);
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

    // Draw the text
    g.setColor(foregroundColor);
    setRenderFont(g, graph);
    drawText(g, lnode, bounds);
  }
}
