package com.klg.dratafen.graph;

import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

/** GraphPanner implements a simple "panner" that you can use to quickly
  * scroll around huge graphs by a click-drag-drop operation. 
  */
public class GraphPanner extends DynamicGraph implements AdjustmentListener, GraphMouseListener
{	

  protected GraphWindow masterGraphWindow;

  protected Rectangle pannerRect = new Rectangle();
  protected boolean dragging = false;
  protected int x0, y0;
  protected GraphLayout.Node parentGraphHighlightNode = null;

  protected static final Rectangle ZERO_RECT = new Rectangle(0, 0, 0, 0);
  protected static final double MAX_SCALE = 1.0;

  
  public GraphPanner(GraphWindow graphWindow, DynamicGraph parentGraph)
  {
    // Shares the parent's layout and model and takes the parent's name plus "Panner".
    super(new StringBuffer().append(parentGraph.getName()).append("Panner").toString(), parentGraph.getGraphLayout(), parentGraph.getGraphModel());
    // Hover events from the parent graph drive the highlighted node here.
    parentGraph.addGraphMouseListener(this);
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		
    setMasterGraphWindow(graphWindow);
    addComponentListener(new GraphAdapter());

  }

  
  public void setMasterGraphWindow(GraphWindow masterGraphWindow)
  {
    this.masterGraphWindow = masterGraphWindow;
		
    if (this.masterGraphWindow != null) {
      this.masterGraphWindow.getGraph().addComponentListener(new GraphAdapter());
      this.masterGraphWindow.getHorizScrollbar().addAdjustmentListener(this);
      this.masterGraphWindow.getVertScrollbar().addAdjustmentListener(this);
    }
  }
	
  
  public Graph getMasterGraph() {
    return masterGraphWindow.getGraph();
  }


  protected void recalcScale()
  {
    Dimension size = getSize();
    // Skipped until the panner has a size, which avoids scaling to an empty area.
    if (size.width <= 0 || size.height <= 0) {
      return;
    }

    Rectangle rect = getDrawingArea();

    Dimension layoutSize = graphLayout.getSize();

    // The whole layout is fitted in, capped at 1.0 so small layouts are never enlarged. For
    // example, an area of 200x100 and a layout of 1000x200 give 0.2 and 0.5, so the scale is 0.2.
    double xs = (1.0 * rect.width) / layoutSize.width;
    double ys = (1.0 * rect.height) / layoutSize.height;
    double newScale = Math.min(xs, ys);
    if (newScale > MAX_SCALE) {
      newScale = MAX_SCALE;
    }

    setScale(newScale);

    calcPannerRect();
  }


  public void adjustmentValueChanged(AdjustmentEvent event)
  {
    Graphics g = getGraphics();
    if (g == null)
      return;
    g.dispose();
					
    repaintPannerRectangle();
  }

  /* ----------  Mouse Event Handling  ---------------- */

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseMoved(MouseEvent e)
  {
  }
	
  /**
   * Handles mouse-down event. This just scrolls to the point
   * that was clicked.
   */
  public void mousePressed(MouseEvent e)
  {
    int x = e.getX();
    int y = e.getY();

    // A click outside the rectangle centres it on the click, kept inside the drawing area. For
    // example, with a width of 40 and an area 200 wide, x=190 becomes 180 and then 160 for the
    // left edge.
    if (!pannerRect.contains(x, y)) {
      Rectangle rect = getDrawingArea();
      if (x + pannerRect.width / 2 > rect.width) {
	x = rect.width - pannerRect.width / 2;
      }
      if (y + pannerRect.height / 2 > rect.height) {
	y = rect.height - pannerRect.height / 2;
      }

      x = Math.max(x - pannerRect.width / 2, rect.x);
      y = Math.max(y - pannerRect.height / 2, rect.y);

      scrollMaster(toWorldX(x), toWorldY(y));
    }

    // Dragging starts whether or not the click was inside the rectangle.
    dragging = true;
    x0 = e.getX();
    y0 = e.getY();
  }
	
  public void mouseDragged(MouseEvent e)
  {
    if (!dragging)
      return;

    int x = e.getX();
    int y = e.getY();

    int scrollx0 = masterGraphWindow.getHorizScrollbar().getValue();
    int scrolly0 = masterGraphWindow.getVertScrollbar().getValue();

    // Panner pixels are converted to master scroll units by dividing by the scale. At scale 0.2, a
    // 10 pixel move scrolls 50.
    int sx = (int) ((x - x0) / scale.x);
    int sy = (int) ((y - y0) / scale.y);

    scrollMaster(scrollx0 + sx, scrolly0 + sy);

    // The reference point moves with each event, so every drag step adds only the latest delta.
    x0 = x;
    y0 = y;
  }

  public void mouseReleased(MouseEvent e)
  {
    dragging = false;
  }

  protected void calcPannerRect()
  {
    /* Calculate size of the panner rectangle.
     * To do this, we determine the precentage of the overall
     * width of the master's graph window and scale that
     * percentage to the width of this panner.  We do a 
     * similar calculation to determine the height, only using
     * the height values instead of the width.
     */
		
    Rectangle panelRect = getDrawingArea();

    if (masterGraphWindow == null) {
      pannerRect.setSize(panelRect.width, panelRect.height);
      return;
    }

    // The size is the visible fraction of the master scaled to the panner. For example, a 400 wide
    // view of a 2000 wide master on a 300 wide panner gives 60, capped at 300.
    Dimension masterPreferred = new Dimension(masterGraphWindow.getGraph().preferredWidth(), masterGraphWindow.getGraph().preferredHeight());
    Dimension masterGraphSize = masterGraphWindow.getGraph().getDrawingArea().getSize();
    Dimension pannerPreferred = new Dimension(preferredWidth(), preferredHeight());
				
    if ((masterGraphSize.width != 0) && (masterGraphSize.height != 0)) {

      int newWidth = (int) ((1.0 * masterGraphSize.width / masterPreferred.width) * pannerPreferred.width + 0.5);
      int newHeight = (int) ((1.0 * masterGraphSize.height / masterPreferred.height) * pannerPreferred.height + 0.5);
      newWidth = Math.min(newWidth, pannerPreferred.width);
      newHeight = Math.min(newHeight, pannerPreferred.height);

      pannerRect.setSize(newWidth, newHeight);

      /* Now, calculate the location of the panner rect.
       * We do a similar calculation for determining the
       * X and Y location as we did in determining the width
       * and height.
       */

      int scrollX = masterGraphWindow.getHorizScrollbar().getValue();
      int scrollY = masterGraphWindow.getVertScrollbar().getValue();

      // Position is scaled the same way. For example, a scroll of 1000 on a 2000 wide master gives
      // 150 past the drawing area's left edge.
      int xLoc = (int) (panelRect.x + ((1.0 * scrollX / masterPreferred.width) * pannerPreferred.width + 0.5));
      int yLoc = (int) (panelRect.y + ((1.0 * scrollY / masterPreferred.height) * pannerPreferred.height) + 0.5);

      pannerRect.setLocation(xLoc, yLoc);
    }
    else
      pannerRect.setSize(0, 0);
  }

  protected void drawPannerRect(Graphics g)
  {
    g.setColor(getForeground());
    // AWT outlines cover width+1 by height+1 pixels, so 1 is taken off to stay within the
    // rectangle.
    g.drawRect(pannerRect.x, pannerRect.y, pannerRect.width - 1, pannerRect.height - 1);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    // The rectangle stays zero until sizes are known, so the first paint computes it.
    if (pannerRect == null || pannerRect.equals(ZERO_RECT)) {
      calcPannerRect();
    }
    drawPannerRect(g);
  }

  /**
   *	We scroll the master graph(window) when someone drags the
   *	panner within the panner window.  We keep track of our
   *	last x,y coordinates to use as a delta when scrolling the
   *      master graph(window).
   */
  protected void scrollMaster(int x, int y)
  {
    // Nothing is scrolled while the panner has no graphics context.
    Graphics g = getGraphics();
    if (g == null)
      return;
    g.dispose();

    // x and y are master scroll positions, not panner pixels.
    masterGraphWindow.setScrollPosition(x, y);

  }

  public void repaintPannerRectangle()
  {
    // Repainting the old area before recomputing erases the previous outline; the second repaint
    // draws the new one.
    repaint(pannerRect);
    calcPannerRect();
    repaint(pannerRect);
  }

  public void layoutChanged(GraphLayout layout) {
    // The scale is recomputed before the superclass handles the change, so it works at the new
    // scale.
    recalcScale();
    super.layoutChanged(layout);
  }

  public void graphObjectEntered(GraphMouseEvent event) {
    Object object = event.getObject();
    if (object == null) {
      return;
    }
    if (object instanceof GraphLayout.Node) {
      setParentGraphHighlightNode((GraphLayout.Node)object);
      repaintNode(parentGraphHighlightNode);
    }
  }
  
  public void graphObjectExited(GraphMouseEvent event) {
    Object object = event.getObject();
    if (object == null) {
      return;
    }
    if (object instanceof GraphLayout.Node) {
      // The old node is kept so it can be repainted without the highlight after it is cleared.
      GraphLayout.Node oldNode = parentGraphHighlightNode;
      setParentGraphHighlightNode(null);
      repaintNode(oldNode);
    }
  }

  protected void setParentGraphHighlightNode(GraphLayout.Node node) {
    parentGraphHighlightNode = node;
  }

  public boolean isParentGraphHighlightNode(GraphLayout.Node lnode) {
    return (parentGraphHighlightNode == lnode);
  }

  /**
   * Uses the master graph's colours so both views match; null when the master is not a
   * DynamicGraph.
   */
  public Color getColor(int inx) {
    if (getMasterGraph() != null &&
	getMasterGraph() instanceof DynamicGraph) {
      return ((DynamicGraph)getMasterGraph()).getColor(inx);
    }
    return null;
  }

  /**
   * Handles resize events.  We need to recalculate the
   * panner rectangle and repaint the graph accordingly.
   */
  class GraphAdapter extends ComponentAdapter {
    /**
     * Attached to both the panner and the master graph, so a resize of either refits the scale and
     * rectangle.
     */
    public void componentResized(ComponentEvent e) {
      recalcScale();
      repaint();
    }
  }
  

}
