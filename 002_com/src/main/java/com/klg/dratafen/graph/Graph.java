package com.klg.dratafen.graph;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.JComponent;

/**
	A Graph does not have to use display nodes or display edges :- you can write your
	 own Graph, Edge and Node implementations and pass the nodes to this class.
*/
public class Graph extends JComponent implements
		GraphLayout.Listener, GraphScrollableInterface, 
		Cloneable,
		com.klg.dratafen.JPAction.Recoverable {
	// mandatory attributes

	protected GraphLayout graphLayout;
	protected GraphWindow graphWindow;

	protected GraphNodeRenderer nodeRenderer = new GraphNodeRenderer();
	protected GraphEdgeRenderer edgeRenderer = new GraphEdgeRenderer();

	protected Rectangle worldSection = new Rectangle();
	protected Point viewLoc = new Point(0,0); // distance of our graph from the viewport origin
	protected Point drawLoc = new Point(0,0); // original draw location (needed to keep track of viewLoc when component is moved) - same values as viewLoc when ScrollPane is origin
	protected Rectangle view = new Rectangle(0,0,0,0);
	protected boolean useThickLines = true;


	// scaling and scrolling attributes
	protected Scale scale = new Scale();

	// states
	protected boolean printing = false;
	protected Point origin = new Point(0,0); // where we are in the world co-ordinate system

	// double buffer support

	private boolean addNotifyNotCalled = true;
	
	// constants
	public static final Color PRINT_BACKGROUND_COLOUR = new Color(245, 245, 245);

	/** Construct a named graph that displays the given layout */
	public Graph(String l, GraphLayout g) {
		setName(l);
		setGraphLayout(g);
	}

	public Object clone() throws CloneNotSupportedException {
		// The clone shares the same layout object and registers as its listener. Only the name and
		// font are carried over, so the scale, window and origin start fresh.
		Graph g = new Graph(getName(), getGraphLayout());
		g.setFont(getFont());
		return g;
	}

	public void setGraphLayout(GraphLayout g) {
		// The old layout is detached first, so only the current layout's events reach this graph.
		if (graphLayout != null)
			graphLayout.removeListener(this);
		graphLayout = g;
		if (g != null)
			graphLayout.addListener(this);
	}

	public GraphLayout getGraphLayout() {
		return graphLayout;
	}

	public void setGraphWindow(GraphWindow w) {
		graphWindow = w;
	}

	public GraphWindow getGraphWindow() {
		return graphWindow;
	}


	public void setUseThickLines(boolean f) {
		useThickLines = f;
	}

	public boolean isUseThickLines() {
		return useThickLines;
	}

	/** This method returns <code>true</code> only while the graph state is copied into another Graphics for the purpose of printing
	 */
	public boolean isPrinting() {
		return printing;
	}

	public void addNotify() {
		super.addNotify();
		// Only the first addNotify seeds viewLoc and drawLoc. A later re-add keeps the current
		// scroll mapping.
		if (addNotifyNotCalled) {
			addNotifyNotCalled = false;
			Rectangle drawingArea = getDrawingArea();
			viewLoc.x = drawLoc.x = drawingArea.x;
			viewLoc.y = drawLoc.y = drawingArea.y;
		}
	}

	public void redoLayout() {
		graphLayout.relayoutGraph();
	}


	// custom Component stuff

	/** lets layout to work from a non-zero co-ordinate position within the viewport */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		calcViewLoc(getDrawingArea());
	}

	/** Check to see if the scroll pane has moved us, and if so, calculate new viewLoc*/
	public void calcViewLoc(Rectangle r) {
		// When the scroll pane moves the drawing area, viewLoc shifts by the same amount. For
		// example, if drawLoc.x is 0 and r.x becomes 5, then viewLoc.x grows by 5 and drawLoc.x
		// becomes 5.
		int diff = r.x - drawLoc.x;
		if (diff != 0) {
			viewLoc.x += diff;
			drawLoc.x = r.x;
		}

		diff = r.y - drawLoc.y;
		if (diff != 0) {
			viewLoc.y += diff;
			drawLoc.y = r.y;
		}
	}

	public void paintComponent(Graphics g) {
		if (g == null)
			return;
		if (graphLayout == null)
			return;

		// In double-buffered mode, a resized buffer is refilled before it is blitted. Otherwise
		// the graph is drawn directly onto g.
		if (isDoubleBufferedViewport) {
			if (doubleBufferSizeChanged())
				repaintAll();
			if (doubleBufferImage != null)
				g.drawImage(doubleBufferImage, 0, 0, null);
		} else {
			paintGraph(g);
		} // else single buffering
		super.paintComponent(g);
	}


	// scroll and repaint support methods
	///////////////////////////////////////////////////////////////////////

	protected boolean isDoubleBufferedViewport = false;

	/** copy area from one position in the buffer to another, repainting the buffer if needed */
	public void doCopyArea(int srcX, int srcY, int w, int h, int dx, int dy) {
		if (isDoubleBufferedViewport) {
			if (doubleBufferImage != null) {
				// After a resize the old buffer contents are stale, so the whole buffer is redrawn
				// instead of copied.
				if (doubleBufferSizeChanged()) {
					repaintAll();
					repaint(0, 0, getSize().width, getSize().height);
				} else {
					Graphics bg = getDoubleBufferGraphics();
					if (bg != null) {
						bg.setClip(new Rectangle(0, 0, getSize().width, getSize().height));
						bg.copyArea(srcX, srcY, w, h, dx, dy);
						bg.dispose();
						// Only the destination of the copy needs repainting from the buffer.
						repaint(srcX + dx, srcY + dy, w, h);
					}
				}
			}
		} else {
			Graphics g = getGraphics();
			g.copyArea(srcX, srcY, w, h, dx, dy);
			g.dispose();
		}
	}


	/** repaint the whole view */
	public void doRepaint() {
		doRepaint(0, 0, getSize().width, getSize().height);
	}

	public void doRepaint(Rectangle r) {
		doRepaint(r.x, r.y, r.width, r.height);
	}

	/** do repaint on specified area */
	public void doRepaint(int x, int y, int w, int h) {
		if (isDoubleBufferedViewport) {
			if (doubleBufferImage != null) {
				if (doubleBufferSizeChanged()) {
					repaintAll();
					repaint(0, 0, getSize().width, getSize().height);
				} else {
					Graphics bufferGraphics = getDoubleBufferGraphics();
					if (bufferGraphics != null) {
						bufferGraphics.setClip(new Rectangle(x, y, w, h));
						paintGraph(bufferGraphics);
						bufferGraphics.dispose();
					}
				}
			} else if (view.width == 0) {
				// When no buffer exists yet, view is still derived here, so visibility checks and
				// scrolling have a world view before the first paint.
				final Rectangle r = getDrawingArea();
				toWorldRect(view, r);
			}
		}
		repaint(x, y, w, h);
	}


	/** paint the graph using the supplied Graphics context */
	protected void paintGraph(Graphics g) {
		if (g == null)
			return;
		if (graphLayout == null)
			return;

		Rectangle drawingArea = getDrawingArea();
		// Painting is limited to the part of the clip inside the insets. An empty overlap draws
		// nothing.
		Rectangle clip = getPaintRect(g).intersection(drawingArea);
		if ((clip.width == 0) || (clip.height == 0))
			return;

		// The buffer keeps the previous frame, so the clipped area has to be cleared before
		// drawing.
		if (isDoubleBufferedViewport) { // erase previous buffer contents
			g.setColor(getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}

		// map the graph co-ordinates to screen co-ordinate system
		calcViewLoc(drawingArea);
		// calcViewLoc must run first so that view and worldSection use the current viewLoc.
		toWorldRect(view, drawingArea);
		toWorldRect(worldSection, clip);
		drawGraph(g, worldSection);
	}

	/** draw the graph for printing, on the print background colour and without the view offset */
	protected void paintGraphForPrint(Graphics g) {
		if (g == null)
			return;
		if (graphLayout == null)
			return;

		g.setColor(PRINT_BACKGROUND_COLOUR);
		// The caller must set a clip on g, since its bounds define both the fill and the area
		// drawn.
		Rectangle clip = g.getClipBounds();
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		try {
			// The finally clause restores normal view mapping even if drawing throws.
			printing = true;
			drawGraph(g, clip);
		} finally {
			printing = false;
		}
	}

	/** a complete paint of the buffer, not just the clipped area */
	protected void repaintAll() {
		if (isDoubleBufferedViewport) {
			Graphics bg = getDoubleBufferGraphics();
			if (bg == null)
				return;
			bg.setClip(0, 0, getSize().width, getSize().height);
			paintGraph(bg);
			bg.dispose();
		}
	}

	protected Rectangle getPaintRect(Graphics g) {
		Rectangle clipRect = g.getClipBounds();
		if (clipRect == null)
			clipRect = new Rectangle(getSize()); // no clip set, use the whole component
		return clipRect;
	}

	// redraw support methods

	/** draws the edges and nodes visible in the given area of the layout */
	protected void drawGraph(Graphics g, Rectangle pr) {
		// Edges are drawn before nodes, so nodes paint over the edge ends.
		drawEdges(g, graphLayout.getVisibleEdges(pr));
		drawNodes(g, graphLayout.getVisibleNodes(pr));
	}

	protected void drawEdges(Graphics g, Enumeration visibleEdges) {
		if (graphLayout == null)
			return;
		while (visibleEdges.hasMoreElements()) {
			GraphLayout.Edge e = (GraphLayout.Edge) visibleEdges.nextElement();
			drawEdge(g, e);
		}
	}

	protected void drawEdge(Graphics g, GraphLayout.Edge e) {
		// A renderer attached to the model edge overrides the default. The model edge must
		// implement GraphModel.EdgeInterface.
		GraphRendererInterface renderer = ((GraphModel.EdgeInterface)e.getModelEdge()).getRenderer();
		if (renderer == null)
			renderer = edgeRenderer;
		renderer.draw(this, g, e);
	}

	protected void drawNodes(Graphics g, Enumeration visibleNodes) {
		if (graphLayout == null)
			return;
		while (visibleNodes.hasMoreElements()) {
			GraphLayout.Node n = (GraphLayout.Node) visibleNodes.nextElement();
			drawNode(g, n);
		}
	}

	protected void drawNode(Graphics g, GraphLayout.Node n) {
		GraphRendererInterface renderer = ((GraphModel.NodeInterface)n.getModelNode()).getRenderer();
		if (renderer == null)
			renderer = nodeRenderer;
		renderer.draw(this, g, n);
	}

	protected void repaintNode(GraphLayout.Node n) {
		if (graphLayout == null)
			return; // detached
		if (n == null)
			return;
		toViewRect(scratch, n.getBounds());
		doRepaint(scratch);
	}

	protected void repaintEdge(GraphLayout.Edge e) {
		if (graphLayout == null)
			return; // detached
		if (e == null)
			return;
		toViewRect(scratch, e.getBounds());
		// grow pads both sides, so the width gains 6 and the height gains 26.
		scratch.grow(3, 13);
		doRepaint(scratch);
	}

	public boolean isNodeFullyVisible(GraphModel.NodeInterface n) {
		// A null model node reports as visible so that callers do nothing. A model node with no
		// layout node reports as not visible, via the overload below.
		if (n == null)
			return true;
		return isNodeFullyVisible(graphLayout.getLayoutNode(n));
	}

	public boolean isNodeFullyVisible(GraphLayout.Node n) {
		if (n == null)
			return false;
		Rectangle nr = n.getBounds();
		// Both corners are tested against view, which is held in layout units. Because
		// Rectangle.contains excludes the right and bottom edges, a node ending exactly on the
		// view edge counts as not fully visible.
		if (view.contains(nr.x, nr.y) && view.contains(nr.x + nr.width, nr.y + nr.height))
			return true;
		return false;
	}

	public void makeNodeVisible(GraphLayout.Node n) {
		if (n == null)
			return;
		if (graphWindow == null)
			return;
		if (isNodeFullyVisible(n))
			return;

		Dimension scrollTo = new Dimension(0, 0);
		Rectangle nodeRect = n.getBounds();

		// scroll at least one node into view horizontally
		if (nodeRect.x < view.x)
			scrollTo.width = nodeRect.x - view.x;
		else if (nodeRect.x + nodeRect.width >= view.x + view.width)
			scrollTo.width = (nodeRect.x + nodeRect.width) - (view.x + view.width);
		else
			scrollTo.width = 0; /* No change */

		// scroll at least one node into view vertically
		if (nodeRect.y < view.y)
			scrollTo.height = nodeRect.y - view.y;
		else if (nodeRect.y + nodeRect.height >= view.y + view.height)
			scrollTo.height = (nodeRect.y + nodeRect.height) - (view.y + view.height);
		else
			scrollTo.height = 0; /* No change */

		// scrollTo is in layout units and is converted to view pixels before being added to the
		// origin. For example, with view.x 100, view.width 200 and a node spanning 280..320, the
		// node is 20 units past the edge, which is 10 pixels at scale 0.5.
		graphWindow.setScrollPosition(origin.x + toViewWidth(scrollTo.width), origin.y + toViewHeight(scrollTo.height));
		doRepaint();
	}

	/** scroll so that the identified node is at the centre of the viewport*/
	public void makeNodeCenter(GraphLayout.NodeInterface n, boolean repaint) {
		GraphLayout.Node nd = graphLayout.getLayoutNode(n);
		if (nd != null)
			makeNodeCenter(nd, repaint);
	}

	public void makeNodeCenter(GraphLayout.Node n, boolean repaint) {
		if (n == null)
			return;
		if (graphWindow == null)
			return;

		Dimension scrollTo = new Dimension(0, 0);
		Rectangle nodeRect = n.getBounds();

		// These are centre-to-centre offsets in layout units. They are truncated to whole units
		// before being scaled to pixels.
		scrollTo.width = (int) (nodeRect.getCenterX() - view.getCenterX());
		scrollTo.height = (int) (nodeRect.getCenterY() - view.getCenterY());

		graphWindow.setScrollPosition(origin.x + toViewWidth(scrollTo.width), origin.y + toViewHeight(scrollTo.height));
		if (repaint)
			doRepaint();
	}

	public boolean isNodeHighlighted(GraphLayout.Node n) {
		return false;
	}

	public boolean isEdgeHighlighted(GraphLayout.Edge e) {
		return false;
	}

	public boolean isBackedge(GraphLayout.Edge e) {
		return e.isBackEdge();
	}


	// preferred size methods
	///////////////////////////////////////////////////////////////////////

	public Dimension getPreferredSize() {
		return new Dimension(preferredWidth(), preferredHeight());
	}

	public int preferredWidth() {
		return toViewWidth(graphLayout.getSize().width);
	}

	public int preferredHeight() {
		return toViewHeight(graphLayout.getSize().height);
	}

	// print support methods
	///////////////////////////////////////////////////////////////////////

	/**
	 * draw the Graph into a memory image sized to the current scale
	 * and return that image.
	 */
	protected Image createPrintImage() {
		Image pi = new BufferedImage((int) (graphLayout.getSize().width * scale.x), (int) (graphLayout.getSize().height * scale.y),
				BufferedImage.TYPE_INT_ARGB);

		Graphics pg = pi.getGraphics();
		pg.setClip(0, 0, graphLayout.getSize().width, graphLayout.getSize().height);
		paintGraphForPrint(pg);
		pg.dispose();
		return pi;
	}


	// attribute access methods
	///////////////////////////////////////////////////////////////////////

	public int getHorizOrigin() {
		return origin.x;
	}

	/** set the horizontal scroll origin, shifting the view location by the same amount */
	public void setHorizOrigin(int o) {
		// Scrolling the origin moves the graph the opposite way on screen. An origin going from 0
		// to 40 takes a viewLoc.x of 10 to -30.
		int delta = o - origin.x;
		origin.x = o;
		viewLoc.x -= delta;
	}

	public int getVertOrigin() {
		return origin.y;
	}

	/** set the vertical scroll origin, shifting the view location by the same amount */
	public void setVertOrigin(int o) {
		int delta = o - origin.y;
		origin.y = o;
		viewLoc.y -= delta;
	}

	/** The returned <code>Rectangle</code> is the area of this component
	 * inside its insets.
	 */
	public Rectangle getDrawingArea() {
		Rectangle r = new Rectangle();
		getDrawingArea(r);
		return r;
	}

	/**
	 * Sets the given <CODE>Rectangle</CODE> to the area of this component
	 * inside its insets.
	 */
	public void getDrawingArea(Rectangle r) {
		int inset = 0;
		Insets insets = getInsets();
		Dimension d = getSize();
		// inset is 0, so the area is just the component inside its insets. Math.max keeps the
		// width and height from going negative when the insets exceed the size.
		r.setBounds(inset + insets.left, inset + insets.top, Math.max(0, d.width - (2 * inset + insets.left + insets.right)), Math.max(0,
				d.height - (2 * inset + insets.top + insets.bottom)));
	}

	/**
	 * @return the current holder of the xy scaling factors
	 */
	public Scale getScale() {
		return scale;
	}

	// zoom support methods
	///////////////////////////////////////////////////////////////////////

	/** set scale using a level where 1 is smallest and numLevels is greatest, numLevels must be > 1 */
	public void setScaleLevel(int level, int numLevels) {
		// Any level outside 1..numLevels-1, and any numLevels of 1 or less, falls back to 100%.
		// The top level numLevels therefore always means full size.
		if ((numLevels <= 1) || (level >= numLevels) || (level <= 0)) {
			setScale(1.0);
		} else { // calc the scale and apply it
			// graphWindow must be set before an in-range level is passed, because only this branch
			// reads its bounds.
			Rectangle area = graphWindow.getBounds(); // get the area available for our layout
			// The layout size is padded by 2. The guards below keep the divisor positive even if
			// the layout reports a negative size.
			int w = graphLayout.getSize().width + 2; // maintain a minimum border around the graph (for painting the arrow heads etc)
			int h = graphLayout.getSize().height + 2;
			if (w <= 0)
				w = 1; // avoid dividing by zero
			if (h <= 0)
				h = 1; // avoid dividing by zero
			double area_scale = Math.min((double) area.width / w, // to fill the area horizontally
					(double) area.height / h); // to fill the area vertically

			// If the whole graph already fits at full size, this never zooms in beyond 1.0.
			if (area_scale >= 1.0) {
				setScale(1.0);
				return;
			}
			// The fitted scale never goes below 10%, however large the graph is.
			if (area_scale < 0.1)
				area_scale = 0.1;

			// scale steps evenly from area_scale at level 1 up to 1.0 at numLevels
			double xscale = 1.0 - ((double) (numLevels - level)) * ((1.0 - area_scale) / ((double) (numLevels - 1)));
			// Worked example with numLevels 5 and area_scale 0.2: the step is 0.8 / 4 = 0.2. Level
			// 1 gives 1 - 4 * 0.2 = 0.2, level 3 gives 1 - 2 * 0.2 = 0.6, and level 4 gives 0.8.
			// Level 5 never reaches here, because the guard above resets it to 1.0.
			setScale(xscale);
		}
	}

	public int getLevelFromScale(int zoomPct, int numLevels) {
		// calc the scale and apply it
		Rectangle area = graphWindow.getBounds(); // get the area available for our layout
		int w = graphLayout.getSize().width + 2; // maintain a minimum border around the graph (for painting the arrow heads etc)
		int h = graphLayout.getSize().height + 2;
		if (w <= 0)
			w = 1; // avoid dividing by zero
		if (h <= 0)
			h = 1; // avoid dividing by zero
		double area_scale = Math.min((double) area.width / w, // to fill the area horizontally
				(double) area.height / h); // to fill the area vertically
		if (area_scale >= 1.0)
			return numLevels;
		if (area_scale < 0.1)
			area_scale = 0.1;
		double range = (1.0 - area_scale) / ((double) (numLevels - 1));
		// This maps a zoom percentage back to a level on the same scale steps that setScaleLevel
		// uses. With numLevels 5, area_scale 0.2 and zoomPct 60, range is 0.2 and level is 5 - (1
		// - 60.1 / 100) / 0.2 = 3.005, which truncates to 3.
		double level = numLevels - ((1.0 - (((double) zoomPct + (range / 2)) / 100.0)) / range);

		// The result is clamped to 1..numLevels, so a percentage outside the zoom range still
		// gives a usable level.
		return Math.max(1, Math.min(numLevels, (int) level));
	}

	public double getMinimumScale() {
		// calc the scale and apply it
		Rectangle area = graphWindow.getBounds(); // get the area available for our layout
		// This mirrors the fit calculation in setScaleLevel, but without the 10% floor. The result
		// is capped at 1.0 only.
		int w = graphLayout.getSize().width + 2; // maintain a minimum border around the graph (for painting the arrow heads etc)
		int h = graphLayout.getSize().height + 2;
		if (w <= 0)
			w = 1; // avoid dividing by zero
		if (h <= 0)
			h = 1; // avoid dividing by zero
		double area_scale = Math.min((double) area.width / w, // to fill the area horizontally
				(double) area.height / h); // to fill the area vertically
		if (area_scale > 1.0)
			area_scale = 1.0; // no greater than 100%
		return area_scale;
	}


	public void setToMinimumScale() {
		double min = getMinimumScale(); // calc the scale and apply it
		// This only ever raises the scale up to the fitted minimum. A scale already above it is
		// left unchanged.
		if ((scale.x < min) || (scale.y < min))
			setScale(min, min);
	}

	public void setScale(double x) {
		setScale(x, x);
	}

	public void setScale(double x, double y) {
		// Setting the same scale again skips the revalidation and the full repaint.
		if ((scale.x == x) && (scale.y == y))  // no need to update
			return;
		scale.x = x;
		scale.y = y;
		// At or below PROXY_SCALE (30%) on either axis, the graph switches to thin lines.
		if (isProxyScale()) {
			setUseThickLines(false); // proxy view (smaller than PROXY_SCALE %) uses thin lines
		} else {
			setUseThickLines(true);
		}
		updateParent();
		doRepaint();
	}

	public boolean isProxyScale() {
		return ((scale.x <= Scale.PROXY_SCALE) || (scale.y <= Scale.PROXY_SCALE));
	}

	/** to be called as a result of bounds change, scaling and/or new nodes, edges etc
	 */
	public void updateParent() {
		// Without a window there are no scrollbars to update, so nothing happens.
		if (graphWindow != null) {
			invalidate(); // this graph component
			graphWindow.validate(); // scrollbars needing to be re-evaluated
		}
	}


	// coordinate mapping methods
	///////////////////////////////////////////////////////////////////////

	/** map the x co-ordinate of a point in the viewport area to
	 * that of the graph layout area
	 * @return transformed point
	 */
	public int toWorldX(int vx) {
		// This subtracts viewLoc before unscaling, which reverses toViewX's order of scaling first
		// and then adding viewLoc.
		return GraphUtils.divide(vx - viewLoc.x, scale.x);
	}

	/** map the y co-ordinate of a pointing the viewport area to
	 * that of the graph layout area
	 * @return transformed point
	 */
	public int toWorldY(int vy) {
		return GraphUtils.divide(vy - viewLoc.y, scale.y);
	}

	/** map the width of a dimension from the viewport area to that of the graph layout area
	 * @return transformed dimension
	 */
	public int toWorldWidth(int vw) {
		return GraphUtils.divide(vw, scale.x);
	}

	/** map the height of a dimension from the viewport area to that of the graph layout area
	 * @return transformed dimension
	 */
	public int toWorldHeight(int vh) {
		return GraphUtils.divide(vh, scale.y);
	}

	/** map the viewport rectangle from viewport co-ordinates to graph layout co-ordinates,
	 * storing the result in worldRect
	 */
	public void toWorldRect(Rectangle worldRect, Rectangle vr) {
		toWorldRect(worldRect, vr.x, vr.y, vr.width, vr.height);
	}

	/** map the viewport rectangle from viewport co-ordinates to graph layout co-ordinates,
	 * storing the result in worldRect
	 */
	public void toWorldRect(Rectangle worldRect, int rx, int ry, int rw, int rh) {
		worldRect.x = toWorldX(rx);
		worldRect.y = toWorldY(ry);
		worldRect.width = toWorldWidth(rw);
		worldRect.height = toWorldHeight(rh);
	}

	/** map the x co-ordinate of a point in the graph layout area to
	 * that of the viewport area
	 * @return transformed point
	 */
	public int toViewX(int vx) {
		// While printing, viewLoc is ignored, so the layout is drawn from the image origin rather
		// than the scrolled position.
		if (isPrinting()) {
			return GraphUtils.multiply(vx, scale.x);
		} else {
			return GraphUtils.multiply(vx, scale.x) + viewLoc.x;
		}
	}

	/** map the y co-ordinate of a point in the graph layout area to
	 * that of the viewport area
	 * @return transformed point
	 */
	public int toViewY(int vy) {
		if (isPrinting()) {
			return GraphUtils.multiply(vy, scale.y);
		} else {
			return GraphUtils.multiply(vy, scale.y) + viewLoc.y;
		}
	}

	/** map the width of a dimension from the graph layout area to that of the viewport area
	 * @return transformed dimension
	 */
	public int toViewWidth(int vw) {
		return GraphUtils.multiply(vw, scale.x);
	}

	/** map the height of a dimension from the graph layout area to that of the viewport area
	 * @return transformed dimension
	 */
	public int toViewHeight(int vh) {
		return GraphUtils.multiply(vh, scale.y);
	}

	/** map a rectangle from graph layout co-ordinates to viewport co-ordinates,
	 * storing the result in vr
	 */
	public void toViewRect(Rectangle vr, int x, int y, int w, int h) {
		vr.x = toViewX(x);
		vr.y = toViewY(y);
		vr.width = toViewWidth(w);
		vr.height = toViewHeight(h);
	}

	/** map a rectangle from graph layout co-ordinates to viewport co-ordinates,
	 * storing the result in vr
	 */
	public void toViewRect(Rectangle vr, Rectangle r) {
		toViewRect(vr, r.x, r.y, r.width, r.height);
	}


	// GraphLayout listener methods
	///////////////////////////////////////////////////////////////////////

	/** Informs the network graph that th layout has made a major change on it. The display should update its display immediately */
	public void layoutChanged(GraphLayout cl) {
		// Events from any other layout are ignored.
		if (cl != graphLayout) {
			return;
		}

		updateParent();
		doRepaint();
	}

	/** There has been a change of state to one or more visiblity attributes on one or more nodes/edges
	 * The display should repaint itself
	 */
	public void visibilityChanged(GraphLayout cl) {
		if (cl != graphLayout) {
			return;
		}

		doRepaint();
	}

	// double buffer methods
	//////////////////////////////////////////////////////

	protected void setDoubleBufferedViewport(boolean f) {
		isDoubleBufferedViewport = f;
	}

	private transient Image doubleBufferImage;

	/**
	 * @param newImage <code>Image</code> to set
	 * @return the newImage passed in */
	protected Image setDoubleBufferImage(Image newImage) {
		// The old image is flushed so its resources are released before it is replaced.
		if (doubleBufferImage != null)
			doubleBufferImage.flush();
		doubleBufferImage = newImage;
		return doubleBufferImage;
	}

	/** make sure the buffer matches the component size; returns true if a new buffer was created */
	protected boolean doubleBufferSizeChanged() {
		// only multi-buffer the visible area of the screen
		int w = getSize().width;
		int h = getSize().height;
		// A zero-size component drops the buffer. The method returns true only when a new image
		// was actually created, and createImage returns null while the component is not
		// displayable.
		if ((w <= 0) || (h <= 0)) {
			setDoubleBufferImage(null);
			return false;
		} else {
			if ((doubleBufferImage != null) && (doubleBufferImage.getWidth(null) == w) && (doubleBufferImage.getHeight(null) == h))
				return false;
			else if (setDoubleBufferImage(createImage(w, h)) == null)
				return false;
			else
				return true;
		}
	}

	/** return the graphics for applying operations to the double buffer */
	protected Graphics getDoubleBufferGraphics() {
		Graphics g = null;
		if (doubleBufferImage != null)
			g = doubleBufferImage.getGraphics();
		return g;
	}

	/**
	 * Stateful storage for zooming.
	 */
	public static class Scale { // used for all levels of scaling
		/**
		 * Graph should be using a single line style when zoomed out to <= this level in the scale
		 */
		public static final double PROXY_SCALE = 0.30D; /* 30% */
		/**
		 * Horizontal zoom factor
		 */
		public double x;
		/**
		 * Vertical zoom factor
		 */
		public double y;

		Scale() {
			this.x = 1.0;
			this.y = 1.0;
		}

		public Scale(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * scratch is shared by repaintNode and repaintEdge. Its contents are only meaningful until the
	 * following doRepaint call.
	 */
	private Rectangle scratch = new Rectangle();

	////////////////////////////////////////////////////////////////////////////////////////
	// State
	////////////////////////////////////////////////////////////////////////////////////////
	protected GraphState savedState;

	protected boolean stopEventHandling = false;

	public void saveState() throws JPAction.StateChangeException {
		// Event handling stays stopped after restoreState and resumes only when clearState is
		// called.
		stopEventHandling = true;
	}

	public void restoreState() throws JPAction.StateChangeException {
	}

	public void clearState() {
		stopEventHandling = false;
	}
}
