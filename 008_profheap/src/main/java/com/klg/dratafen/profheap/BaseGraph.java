package com.klg.dratafen.profheap;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.OverflowRules;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.report.PDFReportWriter;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 *  Common base-class for profile/heap browser graphs.
 **/
public class BaseGraph extends DynamicGraph
    implements PDFReportWriter {

    /** The normal popup menu; may have contents different from `nodePopup' **/
    protected transient JPPopupMenu popup;

    /** The edge-node popup menu; may have contents different from `popup' **/
    protected transient JPPopupMenu edgePopup;

    /** The node popup menu; may have contents different from `popup' **/
    protected transient JPPopupMenu nodePopup;

    protected BaseBrowser browser;


    /**
     *  Construct a graph for profile/heap browsing.
     *
     *  @param n  the name of this component
     *  @param lo the non-null layout to use, which delegates layout
     *         implementation and which uses GraphModel
     *  @param mo  the graph data-model which supports our layout
     *  @param b the browser frame which implements the
     *         getColorScheme() method
     **/
    public BaseGraph(String n,GraphLayout lo,GraphModel mo,BaseBrowser b) {
	// createPopupMenu() runs during construction and uses getName(). Overrides must not depend on
	// subclass fields.
	super(n,lo,mo);
	browser = b;
	createPopupMenu();
    }


    /**
     *  BaseGraph subclasses call this method to obtain the color scheme
     *  for coloring each of their nodes
     **/
    public Color getColor(int i) {
	// White is used when there is no browser or no color scheme.
	Color result = Color.white;
	if (browser != null) {
	    JPColorScheme cs = browser.getColorScheme();
	    if (cs != null)
		result = cs.getColor(i);
	}
	return (result);
    }

    /**
     *  Accessor for the color metric
     **/
    public BaseMetric getColorMetric() {
	// Unlike getColor(), this requires a non-null browser.
	return (browser.getColorMetric() );
    }
    /**
     * Memorize the last mouse button pressed that was fully processed by
     * this component to support mouse dual-clicks
     */
    private int lastMouseButton = 0;

    /**
     *  Delegate to superclass implementation for support of all graph
     *  stretching and grabbing capabilities supported by the superclass.
     *  If a node was hit, indicate that the selected node has changed.
     **/
    public void mousePressed(MouseEvent e) {
	if (stopEventHandling  )
	    return;
	// The edge hit is computed once, because both the double-click and the single-press paths use
	// it.
	GraphLayout.Edge layoutEdge = xyToEdge(e.getX(), e.getY());
	BaseGraphEdge modelEdge = null;
	if (layoutEdge != null) {
	    modelEdge = (BaseGraphEdge) layoutEdge.getModelEdge();
	    // At proxy scale, only edges on the focus path respond to the mouse.
	    if (modelEdge != null  && 
		!modelEdge.isOnFocusPath() && isProxyScale()) {
		    modelEdge = null;	// for proxying
	    }
	}
	int button = getMouseButton(e);
	// A double click neither passes to the superclass nor updates lastMouseButton.
	if (button == lastMouseButton && e.getClickCount() >=2) {
	    GraphLayout.Node layoutNode = xyToNode(e.getX(), e.getY());
	    switch (button) {
	    case MouseEvent.BUTTON1:
		// A node takes precedence over an edge. If the edge handler returns false, the click falls
		// through to the graph handler.
		if (layoutNode != null) {
		    doubleClickNode(layoutNode, e);
		    return;
		} else if  (modelEdge != null) {
		    if (doubleClickEdge(layoutEdge, e))
			return;
		}
		doubleClickGraph(e);
		break;
	    // Falls through to default, so the right button's double click is ignored.
	    case MouseEvent.BUTTON3:
		// Do nothing yet; may want to bring up a 3-way popup to
		// allow one to choose the measure.
	    default:
		break;
	    }
	} else {
	    // The superclass handles stretching and grabbing first. Then a hit node gets the press,
	    // and the edge gets it only when no node handled it.
	    super.mousePressed(e);
	    lastMouseButton = button;
	    GraphLayout.Node layoutNode = xyToNode(e.getX(), e.getY());
	    if (layoutNode != null) {
		BaseNode node = (BaseNode) layoutNode.getModelNode();
		if (node != null) {      
		    node.mousePressed(this, layoutNode, e);
		    return;
		}
	    }
	    if (modelEdge != null) 
		modelEdge.mousePressed(this, layoutEdge,e);
	}
    }

    /**
     * Delegate to the node so that it has a chance to interpret the click
     */
    protected void doubleClickNode(GraphLayout.Node node, MouseEvent e) {
      // Assumes the layout node has a model node. A null one would throw here.
      BaseNode baseNode = (BaseNode) node.getModelNode();
      baseNode.mouseDoubleClicked(this, node, e);
    }

    /**
     * Override this method to have specific behaviour when an edge is double clicked
     */
    protected boolean doubleClickEdge(GraphLayout.Edge edge, MouseEvent e) {
	BaseGraphEdge baseEdge = (BaseGraphEdge) edge.getModelEdge();
	return (baseEdge.mouseDoubleClicked(this,edge,e) );
    }
    
    /**
     * Override this method to have specific behaviour when the graph is double clicked
     */
    protected void doubleClickGraph(MouseEvent e) {
    }

    /**
     * Create all three types of popup menus that are possible when right-clicking
     * on a BaseGraph.
     * @see #createPopup                                                                         
     * @see #createEdgePopup                                                                     
     * @see #createNodePopup
     */
    protected void createPopupMenu() {
        popup = createPopup();
        nodePopup = createNodePopup();
        edgePopup = createEdgePopup();
    }

    /**
     * Create the popup menu that will be shown when the BaseGraph is actually
     * right-clicked upon and neither a node or an edge is under the mouse.
     * This is loaded based on name of this component. don't create a popup
     * if there's an invalid name.
     *
     * @return the newly created popup menu
     * @see #createPopupMenu
     */
    protected JPPopupMenu createPopup() {
        // Returns null when no popup resource exists under this component's name. Every caller
        // checks for null.
        return
            ( JPResourceManager.getInstance().getPopup( getName() ) == null ) ?
            null :
            JPApplication.appl.createResourcePopup( getName() );
    }

    /**
     * Create the popup menu that will be shown when a node is right-clicked
     * upon and the click occurred over top of a node.
     * This is loaded based on name of this component. don't create a popup
     * if there's an invalid name.
     *
     * @return the newly created popup menu
     * @see #createPopupMenu
     */
    protected JPPopupMenu createNodePopup() {
        // The resource name is the component name with "Node" appended.
        return
            ( JPResourceManager.getInstance().getPopup( getName()+"Node" ) == null ) ?
            null :
            JPApplication.appl.createResourcePopup( getName()+"Node" );
    }

    /**
     * Create the popup menu that will be shown when an edge is right-clicked
     * upon and the click occurred over top of a edge.
     * This is loaded based on name of this component. don't create a popup
     * if there's an invalid name.
     *
     * @return the newly created popup
     * @see #createPopupMenu
     */
    protected JPPopupMenu createEdgePopup() {
        return
            ( JPResourceManager.getInstance().getPopup( getName()+"Edge" ) == null ) ?
            null :
            JPApplication.appl.createResourcePopup( getName()+"Edge" );
    }

    /**
     * Force-show the popup menu appropriate for this graph
     * Overrides the superclass implementation by supplying different
     * popups depending whether the current highlight is an edge or node
     */
    public void showPopupMenu() {
	// First try to show the popup menu based on 'common' behaviour
	super.showPopupMenu();
	// An edge highlight wins over a node highlight.
	GraphLayout.Edge edge = this.highlightEdge;
	GraphLayout.Node node = (edge != null) 
	    ? null : highlightNode;
	int posX, posY;
	Point p = getMousePosition();
	// With the pointer outside the component, the menu opens at a quarter of its size. For
	// example, an 800x600 graph opens it at (200,150).
	if (p == null) {
	    posX = getWidth()/4;
	    posY = getHeight()/4;
	} else {
	    posX = p.x;
	    posY = p.y;
	}
	if (edge != null) {
	    BaseGraphEdge modelEdge = (BaseGraphEdge) edge.getModelEdge();
	    ((BaseGraphModel) graphModel).setActionEdge(modelEdge);
	    if (edgePopup != null)
		edgePopup.show(this, posX, posY);
	
	} else if (node != null && nodePopup != null) {
	    nodePopup.show(this, posX, posY);
	} else {
	    if (popup != null)
		popup.show(this, posX, posY);
	}
    }


    /**
     *  Show the correct popup menu on the graph based generally on what
     *  the mouse-event intersects.  If we intersect the area of a
     * graph-node, call 'showNodeMenu()'.  Likewise for an edge and
     * for the graph itself.  But also store information about what
     * was intersected (either edge or node) as needed for later processing.
     * Note that we can show the menu without requiring it to pop "up"
     * from a right-mouse-drag.
     **/
    public void showPopupMenu(MouseEvent e) {
	super.showPopupMenu(e);
	// Refresh the highlight from this event before reading it. Otherwise the fields may reflect an
	// earlier position.
	checkHighlight(e);
	GraphLayout.Edge edge = this.highlightEdge;
	GraphLayout.Node node = (edge != null) 
	    ? null : highlightNode;
	if (edge != null) {
	    showEdgeMenu(e, edge);
	    
	} else if (node != null) {
	    // Here a node without a node popup shows nothing; there is no fallback to the graph menu.
	    showNodeMenu(e, node);

	} else
	    showGraphMenu(e);
    }
    /**
     * Attach the application listeners to the popup menus and make
     * this graph their invoker when added to a container.
     */
    public void addNotify() {
	// Listeners are attached after the superclass addNotify(). removeNotify() detaches them before
	// the superclass call, mirroring that order.
	super.addNotify();
	if (popup != null) {
	    JPApplication.appl.addListeners(popup);
	    popup.setInvoker(this);
	}
	if (edgePopup != null) {
	    JPApplication.appl.addListeners(edgePopup);
	    edgePopup.setInvoker(this);
	}
	if (nodePopup != null) {
	    JPApplication.appl.addListeners(nodePopup);
	    nodePopup.setInvoker(this);
	}
    }
    /*
     * Detach the application listeners from the popup menus when
     * this graph is removed from its container.
     */
     public void removeNotify( ) {
	if (popup != null) {
	    JPApplication.appl.removeListeners(popup);
	    popup.setInvoker(null);
	}
	if (edgePopup != null) {
	    JPApplication.appl.removeListeners(edgePopup);
	    edgePopup.setInvoker(null);
	}
	if (nodePopup != null) {
	    JPApplication.appl.removeListeners(nodePopup);
	    nodePopup.setInvoker(null);
	}
	super.removeNotify();
     }

    /**
     *  Show the menu for a graph, given the mouse-event that 
     *  precipitated the method.  This menu will typically change the
     *  layout of the graph, but will depend upon any flags managed
     *  by this graph's subclass.
     **/
    public void showGraphMenu(MouseEvent e) {
	if (popup != null)
	    popup.show(this, e.getX(), e.getY());
    }

    /**
     *  Show the menu for a graph-node, given the mouse-event that 
     *  precipitated the method.  This menu will typically change the
     *  attributes of the node over which the mouse is hovering,
     *  but will depend upon any flags managed by this graph's subclass.
     **/
    public void showNodeMenu(MouseEvent e, GraphLayout.Node node) {
	if (nodePopup != null)
	    nodePopup.show(this, e.getX(), e.getY());
    }


    /**
     *  Show the menu for a edge, given the mouse-event that 
     *  precipitated the method.  This menu will typically change the
     *  attributes of the edge over which the mouse is hovering,
     *  but will depend upon any flags managed by this graph's subclass.
     **/
    public void showEdgeMenu(MouseEvent e, GraphLayout.Edge edge) {
	// The action edge is set before the popup opens, so edge actions operate on this edge.
	BaseGraphEdge modelEdge = (BaseGraphEdge) edge.getModelEdge();
	((BaseGraphModel) graphModel).setActionEdge(modelEdge);
	if (edgePopup != null)
	    edgePopup.show(this, e.getX(), e.getY());
    }



    // interface PDFReportWriter
    /**
     *  Always return true as to whether this graph should be converted
     *  to PDF format.
     **/
    public boolean isPDFable() {
	return (true);
    }


    // interface PDFReportWriter
    /**
     *  Return whatever name we want to be displayed as the header
     *  of this node in generated chapter reports.
     **/
    public String getDisplayName() {
	// Subclasses are expected to override this text for report headers.
	return ("You must implement getDisplayName() for this graph");
    }


    // interface PDFReportWriter
    /**
     *  No preamble is written for the graph.
     **/
    public void writePDFPreamble(JCDocument document, JCFlow flow,
				 Options options) {
    }


  /**
   *  <b>Implementation of PDFReport.writePDFReport()</b>
   *  Embeds the graph image with temporary overflow rules, then
   *  resets the rules.
   **/
    public void writePDFReport(JCDocument document, JCFlow flow, Options options) {
	flow.newLine();
	// The overflow rules apply only while the image is embedded. They are then reset to 0 on the
	// same object and set on the document again, so later flow content is not affected.
	OverflowRules overflow = new OverflowRules();
	overflow.setMethod(6);
	overflow.setPlacement(1);
	overflow.setNextItemPlacement(1);
	document.setOverflowRules(overflow);
	flow.embedImage( createPrintImage() );
	overflow.setMethod(0);
	overflow.setPlacement(0);
	overflow.setNextItemPlacement(0);
	document.setOverflowRules(overflow);
	flow.newLine(); 
    }


}
