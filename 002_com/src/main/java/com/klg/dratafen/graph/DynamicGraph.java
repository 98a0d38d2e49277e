package com.klg.dratafen.graph;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * This is an abstract class used to display a graph (a collection of
 * nodes connected by edges).  It is not intended to used directly,
 * rather it is used as the base class for graphs that involve
 * interaction over time with the user.
 * 
 * It uses listeners for user events (e.g. mousePressed, etc).
 * 
 */
public abstract class DynamicGraph extends Graph implements MouseListener, MouseMotionListener,GraphListener  {

  

    public static final int BEGIN = 0;
    public static final int END = 1;

    /**
     * This is the edge currently being entered by the mouse pointer
     * (or most recently exited).  This, along with enterNode, are used
     * to determine when the mouse pointer enters and exits an edge
     * and/or node.
     */
    protected GraphLayout.Edge enterEdge;
    protected GraphLayout.Edge highlightEdge=null;
    protected GraphLayout.Node enterNode;
    protected GraphLayout.Node highlightNode =null;
    /**
     * The amount of pixel tolerance within a node which is used to determine
     * if the mouse pointer is in the node or not.
     */
    protected int nodeToleranceX = 2;
    protected int nodeToleranceY = 2;
    /**
     * Similar to node tolerance, but for mouse pointer detection of edges.
     */
    protected int edgeTolerance = 4;
    /**
     * Used by mouse drag code to scroll the graph.
     */
    protected boolean button1Down = false;
    /**
     * Used by mouse drag code to scroll the graph.
     */
    protected int button1DownX = 0;
    /**
     * Used by mouse drag code to scroll the graph.
     */
    protected int button1DownY = 0;
    /**
     * Used by mouse drag code to scroll the graph.
     */
    protected boolean usingMoveCursor = false;
    /**
     * This indicates whether a mouse drag is in progress.
     */
    protected boolean mouseDragged = false;
    
    protected Vector mouseListeners = new Vector(10);
    protected GraphModel graphModel;
 
    
    public DynamicGraph(String title, GraphLayout layout, GraphModel model) {
        super(title, layout);
        setGraphModel(model);
        addMouseListener(this);
        addMouseMotionListener(this);
        setFocusable(true);
    }

    /**
     * A null model is accepted, and no listener is registered on it.
     */
    public void setGraphModel(GraphModel model) {
        graphModel = model;
        if (graphModel!=null) {
            graphModel.addGraphListener(this);
        }
    }

    public GraphModel getGraphModel() {
        return graphModel;
    }
    
    /**
     * Changes the font used by the graph and tells the graph model
     * that the contents of all nodes have changed.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if (graphModel!=null)
            graphModel.allNodesContentsChanged();
    }

    /**
     * Designed for graphics engines to determine if the edge needs to be painted
     * with its highlighted color.
     */
    public boolean isEdgeHighlighted(GraphLayout.Edge edge) {
	return (edge==highlightEdge);
    }

    /**
     * Designed for graphics engines to determine if the node needs to be painted
     * with its highlighted color.
     */
    public boolean isNodeHighlighted(GraphLayout.Node node) {
	return (node == highlightNode);
    }

    /**
     * Returns the node at the given screen location, or null if there is none.
     */
    public GraphLayout.Node xyToNode(int screenX, int screenY) {
        return graphLayout.pickNode(toWorldX(screenX), toWorldY(screenY),
                toWorldWidth(nodeToleranceX), toWorldHeight(nodeToleranceY));
    }

    public GraphLayout.Edge xyToEdge(int screenX, int screenY) {
        return graphLayout.pickEdge(toWorldX(screenX), toWorldY(screenY), edgeTolerance);
    }
    

    /**
     * Asks the graph model to select the node at the location of the
     * mouse event.  If there is no node there and button 1 was used,
     * the selection is cleared.
     */
    protected void select(MouseEvent e) {
            GraphLayout.Node node = xyToNode(e.getX(), e.getY());
            // A press on empty space clears the selection only for button 1, so other buttons on
            // empty space keep the current selection.
            if (graphModel!=null && (node!=null || getMouseButton(e)==1))
		graphModel.selectNode(node==null?null :(GraphModel.NodeInterface) node.getModelNode());
    }

    /**
     * Used to set the scale of the graph.  Basically does a repaint
     * with the new scale but only for new x & y scale factors.
     */
    public void setScale(double newScaleX, double newScaleY) {
	// Nothing is done when both factors are unchanged, so repeated calls with the same scale do
	// not repaint.
	if (scale.x==newScaleX && scale.y==newScaleY)
	    return;

        boolean scaleIncreased = false;
	// The scale counts as increased if either axis grows, even when the other shrinks.
	if (scale.x < newScaleX || scale.y < newScaleY) {	
	    scaleIncreased = true;
 	}

        // Set new scale factors.
	scale.x = newScaleX;
	scale.y = newScaleY;

        // Thin lines are used at a proxy scale and thick lines otherwise.
        if (isProxyScale()) {
	    setUseThickLines(false);
	} else {
	    setUseThickLines(true);
	}
	
        // graphModel must be non-null here when the scale increased.
        if (scaleIncreased && !graphModel.getSelectedNodes().isEmpty()) {
	    // If scale increased, reset preferred loc of last selected node.
	    graphLayout.setPreferredLoc(graphLayout.getLayoutNode(
		(GraphModel.NodeInterface)
                        graphModel.getSelectedNodes().lastElement()), null);
	}

        updateParent();
	graphLayout.clearPreferredLoc();
	doRepaint();
    }

    /*
     * Code for node & edge pick testing to determine when
     * mouse pointer enters & exits edges & nodes.
     */
    protected boolean exitNodeCheck(MouseEvent e) {
	if (enterNode!=null) {
	    // The highlight is cleared before the repaint so the node is redrawn in its normal color,
	    // and enterNode stays set until the exit event is posted so listeners still see it.
	    highlightNode=null;
            repaintNode(enterNode);
	    postGraphMouseEvent(1, e, enterNode);
            enterNode = null;
	    return true;
        }
        return false;
    }

    protected boolean enterNodeCheck(MouseEvent e) {
	// If pointer on a node and not on same node as before...

        GraphLayout.Node node = xyToNode(e.getX(), e.getY());
        if (node==null)
            return false;

        // We are on node, see if we were also on it last time we checked.
        if (enterNode==node)
            return true;

        // Not on same node as before, so call exit methods and
        // then set enter code.

        // Call exit method for last object entered.
        exitNodeCheck(e);

	// Also call exit code for edges.
	exitEdgeCheck(e);

	// Set new object.
        enterNode = node;
	// Exit handlers for the previous node and edge run before the new node is set, so listeners
	// always get the exit before the enter. The highlight is set before the repaint so the node is
	// drawn highlighted.
	highlightNode = node;
	repaintNode(enterNode);
        postGraphMouseEvent(0, e, enterNode);
        return true;
    }

    protected boolean exitEdgeCheck(MouseEvent e) {
	if (enterEdge!=null) {
	    highlightEdge = null;
	    repaintEdge(enterEdge);
	    postGraphMouseEvent(1, e, enterEdge);
            enterEdge = null;
	    return true;
        }
        return false;
    }

    protected boolean enterEdgeCheck(MouseEvent e) {
	// If pointer on an edge and not on same edge as before...

	GraphLayout.Edge edge = xyToEdge(e.getX(), e.getY());
	if (edge==null)
	    return false;

        // We are on edge, see if we were also on it last time we checked.
	if (enterEdge == edge)
	    return true;

	// Not on same edge as before, so call exit methods and
	// then set enter code.

	// Call exit method for last object entered.
	exitEdgeCheck(e);

	// Also call exit code for nodes.
	exitNodeCheck(e);

	// Set new object.
	enterEdge = edge;
	// Entering an edge exits any entered node, so at most one node or edge is entered at a time.
	highlightEdge = edge;
	repaintEdge(enterEdge);
	postGraphMouseEvent(0, e, enterEdge);
	return true;
    }
    public void showPopupMenu(MouseEvent e) {
        // Does nothing by default.
    }
    
    public void showPopupMenu() {
        // Does nothing by default.
    }
    /**
     * Updates the entered and highlighted node or edge under the mouse pointer.
     */
    public void checkHighlight(MouseEvent e) {
	// If there is a drag in progress then don't worry about tracking
	// enter/exit events of edges/nodes - just ignore the check.
	if (mouseDragged)
	    return;

        // Nodes take priority: when the pointer is over both a node and an edge, only the node is
        // entered.
        if (enterNodeCheck(e)) {
            // Entered a node, cancel any edges currently entered.
	    exitEdgeCheck(e);
        } else {
            // Entered possibly no place or an edge.
	    exitNodeCheck(e);
	    if (!enterEdgeCheck(e)) {
		// Entered no place.
                exitEdgeCheck(e);
	    }
        }

    }


    /**
     * Returns the mouse button of the event: 1, 2 or 3, or 0 if none of them.
     * No modifiers at all counts as button 1.
     */
    public static int getMouseButton(MouseEvent e) {
	int modifiers = e.getModifiers();
	// An event with no modifiers counts as button 1. Button 1 is tested first, so when several
	// button bits are set, the lowest button wins.
	if (modifiers==0 || (modifiers & MouseEvent.BUTTON1_MASK)!=0)
	    return 1;
        else if ((modifiers & MouseEvent.BUTTON2_MASK)!=0)
	    return 2;
        else if ((modifiers & MouseEvent.BUTTON3_MASK)!=0)
	    return 3;
	return 0;
    }

    /**
     * Used to record the state of mouse button 1.
     */
    protected void recordMouseButton1(MouseEvent e) {
	// Presses with shift or control, or with other buttons, do not start drag scrolling.
	if (!e.isShiftDown() && !e.isControlDown() && getMouseButton(e)==1) {
	    button1Down = true;
	    button1DownX = e.getX();
            button1DownY = e.getY();
        }
    }
    
    public void mousePressed(MouseEvent e) { 
        if (stopEventHandling)
            return;
	// Select the node we just clicked on (if any).
	select(e);
	// Remember the position for drag scrolling.
	recordMouseButton1(e);
	
        // The popup trigger is checked on both press and release because Java platforms report it
        // on one or the other.
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }
    
    public void mouseDragged(MouseEvent e) { 
        if (stopEventHandling)
            return;
	mouseDragged = true;

	if (button1Down) {
	    if (!usingMoveCursor) {
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		usingMoveCursor = true;
	    }
	    
	    // Scroll graph as necessary.
	    int newDownX = e.getX();
	    int newDownY = e.getY();
	    // The offsets are relative to the last drag event, not the press. For example, pressing at
	    // x=100 and dragging to x=90 gives scrollX=10, so the origin moves 10 pixels right and the
	    // content follows the pointer.
	    int scrollX = button1DownX - newDownX;
	    int scrollY = button1DownY - newDownY;
	    graphWindow.setScrollPosition(getHorizOrigin() + scrollX,
					  getVertOrigin() + scrollY);

            // Moving the reference point makes the next drag scroll only by the new movement.
            button1DownX = newDownX;
	    button1DownY = newDownY;
        }
    }
    
    public void mouseReleased(MouseEvent e) { 
        if (stopEventHandling)
            return;
	// The drag flag is cleared on any button's release, which re-enables enter/exit tracking in
	// checkHighlight.
	mouseDragged = false;
	if (getMouseButton(e)==1) {
	    if (usingMoveCursor) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		usingMoveCursor = false;
	    }
	    button1Down = false;
	}
	if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }
    
    public void mouseClicked(MouseEvent e) {
        if (stopEventHandling)
            return;
    }

    public void mouseEntered(MouseEvent e) {
        if (stopEventHandling)
            return;

        checkHighlight(e);
    }

    public void mouseExited(MouseEvent e) {
        if (stopEventHandling)
            return;
    }

    public void mouseMoved(MouseEvent e) {
        if (stopEventHandling)
            return;
        checkHighlight(e);
    }

    public abstract Color getColor(int nodeColor);

    public void addGraphMouseListener(GraphMouseListener l) {
        // addUnique keeps a listener from being registered twice, so it is notified once per
        // event.
        JPUtil.addUnique(mouseListeners,l);
    }

    public void removeGraphMouseListener(GraphMouseListener l) {
	mouseListeners.removeElement(l);
    }

    protected Vector cloneGraphMouseListeners() {
	synchronized (mouseListeners) {
	    return (Vector) mouseListeners.clone();
	}
    }

    /**
     * Listeners are copied under the list's lock so one can add or remove listeners while being
     * notified without disturbing this loop. Direction 0 sends MOUSE_ENTERED to
     * graphObjectEntered, and any other value sends MOUSE_EXITED to graphObjectExited. With no
     * listeners, no event is built and null is returned.
     */
    protected GraphMouseEvent postGraphMouseEvent(int direction, MouseEvent e, Object object) {
	Vector l = cloneGraphMouseListeners();
	int num = l.size();
	if (num <= 0)
	    return null;

	// Create & send event.
	GraphMouseEvent f = new GraphMouseEvent(this,
			(direction == 0 ? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED),
			e.getWhen(), e.getModifiers(),
			e.getX(), e.getY(), e.getClickCount(),
			e.isPopupTrigger(), object);

	for (int i = 0; i<num; i++) {
	    GraphMouseListener t = (GraphMouseListener) l.elementAt(i);
	    if (direction == 0)
		t.graphObjectEntered(f);
	    else
		t.graphObjectExited(f);
	}
	return f;
    }

    /**
     * Used to display tooltips.  Returns the tooltip text of the node
     * or, failing that, the edge under the mouse pointer.
     */
    public String getToolTipText(MouseEvent e) {
        // A node under the pointer wins over an edge under it, so an edge tooltip shows only where
        // no node is picked.
        GraphLayout.Node n = xyToNode(e.getX(), e.getY());
        if (n!=null)
            return n.getModelNode().getTooltipText();
    
        GraphLayout.Edge edge = xyToEdge(e.getX(), e.getY());
        if (edge!=null)
            return edge.getModelEdge().getTooltipText();
        return null;
    }


    public void graphNodeStateChangeEnd(GraphEvent event) {
	switch (event.getStateChange()) {

	// Codes 0, 1 and 5 carry a Vector of model nodes; codes 2, 3, 4 and 7 carry a single node.
	// Code 20 repaints everything, and other codes are ignored.
	case 0:
	case 1: {
            Vector nodes = (Vector) event.getTarget();
	    int size = nodes.size();
	    for (int i=0; i<size; i++) {
		GraphModel.NodeInterface n = (GraphModel.NodeInterface) nodes.elementAt(i);
		repaintNode(graphLayout.getLayoutNode(n));
	    }
	    break;
	}
	    
	case 2:
	case 3: {
	    GraphModel.NodeInterface n = (GraphModel.NodeInterface) event.getTarget();
	    repaintNode(graphLayout.getLayoutNode(n));
	    break;
	}
	case 4: {
	    GraphModel.NodeInterface n = (GraphModel.NodeInterface) event.getTarget();
	    makeNodeVisible(graphLayout.getLayoutNode(n));
	    break;
	}
	case 5: {
	    Vector nodes = (Vector) event.getTarget();
	    int size = nodes.size();
	    for (int i=0; i<size; i++) {
		GraphModel.NodeInterface n = (GraphModel.NodeInterface) nodes.elementAt(i);
		repaintNode(graphLayout.getLayoutNode(n));
	    }
	    break;
	}
        case 7: {
            GraphModel.NodeInterface n = (GraphModel.NodeInterface) event.getTarget();
            makeNodeCenter(graphLayout.getLayoutNode(n), true);
            break;
        }
	case 20:
	    doRepaint();
	    break;
	}
    }


    public void restoreState() throws JPAction.StateChangeException {
        // Pointer and drag state is reset without posting exit events or repainting the previously
        // entered objects.
        super.restoreState();

	// Clear old stored state info.
	enterEdge   = null;
	highlightEdge   = null;
	enterNode   = null;
	highlightNode   = null;
	button1Down = false;
	button1DownX = 0;
	button1DownY = 0;
	usingMoveCursor = false;
	mouseDragged = false;
    }
}
