package com.klg.dratafen.graph.layout;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.GraphException;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A GraphLayout is essentially a wrapper around a graph model that adds extra
 * information to the basic nodes and edges. It represents a "snapshot" of the layout,
 * so additions or removals to the model graph are not automatically reflected in the
 * GraphLayout.
 * <p>
 * In every GraphLayout method that accepts a model node, the model node must have been
 * previously added using addNode.
 * <p>
 * Notes for subclasses.
 * <ul>
 * <li>use lnodes and ledges to maintain a map between model nodes and layout nodes. Use
 * createNode and createEdge to create layout node and edge objects. Use getLayoutNode
 * to get layout nodes.
 * <li>new Nodes and Edge objects can be created lazily using addNode and addEdge.
 * A node's bounds as well as its edge routes are kept in the layout's own coordinate
 * system and are translated by the graph bounds when returned to callers, for example
 * from getBounds, getEdgeRoute or getVisibleNodes.
 * <li>lazily added nodes and edges are stored in addedNodes and addedEdges. Removed nodes
 * and edges are stored in removedNodes and removedEdges.
 * <li>bounds are computed by calcBounds after every layout.
 * </ul>
 */

public abstract class GraphLayout implements JPAction.Recoverable  {
    /**
     * Keys are model nodes, including dummies; values are layout nodes.
     */
    protected Hashtable lnodes;	// a map between model nodes and layout nodes
    protected Hashtable ledges;	// a map between model edges and layout edges
    protected Rectangle bounds;		// the bounding box of the graph
    protected Insets margin = new Insets(0,0,0,0);
    /**
     * This starts true, so the first getSize or layoutGraph does a full layout.
     */
    protected boolean recomputeLayout = true;
    protected boolean allow_multi_edge = false;
    
    /**
     * Layout time limit in milliseconds. Subclasses can use the timeout value or ignore it.
     */
    protected long timeout = 0;

    protected Vector listeners = new Vector(2);
    
    // lazy add/remove variables
    protected boolean batch = false;
    /**
     * These queues are emptied by layoutGraph, except in batch mode, and by restoreState.
     */
    protected Vector addedNodes;
    protected Vector removedNodes;
    protected Vector addedEdges;
    protected Vector removedEdges;
    
    // if some lazy add/remove is done, we don't do layout right away
    protected boolean requireLayout;
    
    private static Dimension zero = new Dimension(0, 0); ;
    /**
     * This counter is shared by every layout instance; reset sets it back to 0.
     */
    private static int dummy_counter = 0;
    
    // fields used to set a preferred location. The preferred location can be specified
    // either
    //		1) as an absolute model location
    // 		2) as a model node location
    // If a fixed device location is also given (using setPreferredLoc(int, int, int, int)),
    // then this device location will be the fixed device point that is preferred.
    // The GraphLayout class does not use these fields itself; it gives subclasses
    // access to them through the getters.
    protected Node preferredNode = null;
    protected Point preferredLoc = new Point();
    boolean usePreferredLoc = false;
    protected Point fixDeviceLoc = new Point();
    protected boolean useFixDeviceLoc = false;
    
    // for specifying the preferred margin direction
    public static final int MARGIN_NONE = 0;
    public static final int MARGIN_EAST = 1;
    public static final int MARGIN_SOUTH = 2;
    public static final int MARGIN_WEST = 3;
    public static final int MARGIN_NORTH = 4;
    protected int preferredMarginDir = MARGIN_NONE;
    
    // class used to return routed edges
    public static class EdgeRoute {
        public int[] xpoints;
        public int[] ypoints;

	public EdgeRoute(int[] x, int[] y) {
	    xpoints = x;
	    ypoints = y;
	}

	/**
	 * The arrays are cloned so a copy can be translated without changing the original;
	 * getEdgeRoute depends on this.
	 */
	public EdgeRoute(EdgeRoute r) throws CloneNotSupportedException {
	    this(r.xpoints.clone(), r.ypoints.clone());
	}

	public int size() {
	    // If the arrays differ in length, the shorter one limits the point count.
	    return Math.min(xpoints.length, ypoints.length);
	}

	/**
	 * Compute the bounds of the edge route assuming it is an array of points (x[i], y[i])
	 * and assuming that the points represent the center of pixels.
	 */
	public Rectangle getBounds() {
	    // At least one point is required. Example: points (2,3) and (5,7) give (2,3,3,4), which is
	    // widened to (2,3,4,5) and covers pixel columns 2 to 5 and rows 3 to 7.
	    Rectangle r = new Rectangle(xpoints[0], ypoints[0], 0, 0);
	    for (int i = 1; i < xpoints.length; i++) {
	    	r.add(xpoints[i], ypoints[i]);
	    }

	    // the points have zero size, so add 1 to cover the last pixel
	    r.width++;
	    r.height++;

	    return r;
	}
    } // class EdgeRoute

    public static interface NodeInterface {
	/**
	 * Returns the pixel size of the node. The size is passed to layout algorithms to use
	 * as part of the layout, so should be the size under the current scale.
	 */
    	public Dimension getSize();
	
    	/**
    	 * Returns the tooltip text of the node, null is returned if the node does not have
    	 * any tooltip text
    	 */
    	public String getTooltipText();
	
    } // class NodeInterface

    public static interface EdgeInterface {
		public String getTooltipText();

		public NodeInterface getFrom();

		public NodeInterface getTo();
		
		public int getPriority();
    } // class EdgeInterface

    protected class EdgeSegment extends DeepCloneableObject implements Comparable {
		Edge	 owner;	// which edge this segment belongs to
		Node from;
		Node to;
		Point p1;
		Point p2;
	
		protected EdgeSegment() {
		}
	
		protected EdgeSegment(Edge o, Node f, Node t) {
			owner = o;
			from = f;
			to = t;
	
			from.addOutSegment(this);
			to.addInSegment(this);
	
			p1 = new Point(0, 0);
			p2 = new Point(0, 0);
		}
	
		public DeepCloneableObject createNewInstance() {
			return new EdgeSegment();
		}
	
		protected void deepCloneInternal(DeepCloneableObject doTo) throws DeepCloneException {
			EdgeSegment seg = (EdgeSegment) doTo;
			seg.owner = (Edge) owner.deepClone();
			seg.from = (Node) from.deepClone();
			seg.to = (Node) to.deepClone();
	
			seg.p1 = new Point(p1);
			seg.p2 = new Point(p2);
	
			// The clone registers itself with the cloned nodes, because Node.deepCloneInternal
			// gives them empty segment lists that only the segments refill.
			seg.from.addOutSegment(seg);
			seg.to.addInSegment(seg);
		}
	
		protected void reverse() {
			Node n = from;
			from = to;
			to = n;
	
			// After the swap, from is the old to node, which holds this segment as incoming. The
			// segment is moved to that node's outgoing list, and the opposite is done for the new
			// to node.
			from.removeInSegment(this);
			from.addOutSegment(this);
			to.removeOutSegment(this);
			to.addInSegment(this);
	
			// Swapping the points keeps p1 at the from end.
			Point p = p1;
			p1 = p2;
			p2 = p;
		}
	
		protected void setToLocation(int x, int y) {
			p2.setLocation(x, y);
		}
	
		protected void setFromLocation(int x, int y) {
			p1.setLocation(x, y);
		}
	
		public String toString() {
			return from + "(" + p1.x + ", " + p1.y + ") -> " + to + "(" + p2.x + ", "
					+ p2.y + ")";
		}
	
		public int compareTo(Object o) {
			EdgeSegment other = (EdgeSegment) o;
			// Segments of the same edge compare equal.
			return owner.compareTo(other.owner);
		}
	    } // class EdgeSegment

    public class Edge extends DeepCloneableObject implements Comparable {
		EdgeInterface edge;		// model edge
		Node from;				// these are set only in the constructor method
		Node to;
		Vector segments;		// a collection of edge segments
		EdgeRoute route;
	
		protected Edge() {
		}
	
		public Edge(EdgeInterface e) throws GraphException {
			edge = e;
			// Both end model nodes must have been added with addNode first. Otherwise a
			// GraphException is thrown and nothing is registered.
			from = (Node) lnodes.get(e.getFrom());
			to = (Node) lnodes.get(e.getTo());
	
			if (from == null) {
				throw new GraphException("Layout edge construction: the 'from' model node does not have a corresponding layout node");
			}
			if (to == null) {
				throw new GraphException("Layout edge construction: the 'to' model node does not have a corresponding layout node");
			}
			// The edge is registered before reset builds its single segment, and it replaces any
			// earlier layout edge for the same model edge.
			ledges.put(e, this);
			reset();
		}
	
		protected void deepCloneInternal(DeepCloneableObject doTo) throws DeepCloneException {
			Edge edge = (Edge) doTo;
			// The model edge is shared between original and clone, not cloned.
			edge.edge = this.edge;
	
			edge.from = (Node) from.deepClone();
			edge.to = (Node) to.deepClone();
			edge.segments = DeepCloneableObject.deepClone(segments);
	
			// edge route: recompute it when none is cached
			if (route == null) {
				// Without a cached route, one is built from the cloned segments.
				edge.calcEdgeRoute();
			} else {
				try {
					edge.route = new EdgeRoute(route);
				} catch (CloneNotSupportedException e) {
					// not thrown: arrays are always cloneable
				}
			}
		}
	
		public DeepCloneableObject createNewInstance() {
			return new Edge();
		}
	
		public Node getFrom() {
			return from;
		}
	
		public Node getTo() {
			return to;
		}
	
		public EdgeInterface getModelEdge() {
			return edge;
		}
	
		/**
		 * Set up the edge as a single segment edge (from, to).
		 */
		protected void reset() {
			segments = new Vector(1);
			EdgeSegment seg = new EdgeSegment(this, from, to);
			segments.addElement(seg);
			route = null;
		}
	
		public String toString() {
			return from + "->" + to;
		}
	
		public void reverse() {
			int n = segments.size();
	
			// reverse each segment
			for (int i = 0; i < n; i++) {
				((EdgeSegment) segments.elementAt(i)).reverse();
			}
	
			// reverse the segments order
			int i2 = n / 2;
			// Swapping pairs from both ends up to n / 2 reverses the order. With 3 segments, 0 and
			// 2 swap and 1 stays. Afterwards segment 0 starts at the new from node.
			int j = 0;
			int k = n - 1;
			while (j < i2) {
				Object o1 = segments.elementAt(j);
				Object o2 = segments.elementAt(k);
				segments.setElementAt(o2, j);
				segments.setElementAt(o1, k);
				j++;
				k--;
			}
	
			Node n2 = from;
			from = to;
			to = n2;
		}
	
		/**
		 * Replaces the segments of the edge with a path through the given nodes.
		 */
		protected void setLayoutPath(Vector v) {
			// The old segments are unregistered from their nodes first, so no node keeps a segment
			// that is no longer part of this edge.
			int n = segments.size();
			for (int i = 0; i < n; i++) {
				EdgeSegment seg = (EdgeSegment) segments.elementAt(i);
				seg.from.removeOutSegment(seg);
				seg.to.removeInSegment(seg);
			}
	
			// v holds the nodes of the path including both ends, so k nodes give k - 1 segments:
			// [A, D, B] gives A->D and D->B. The from and to fields and the cached route are left
			// as they are; calcEdgeRoute rebuilds the route.
			n = v.size() - 1;
			segments = new Vector(n);
			segments.setSize(n);
	
			for (int i = 0; i < n; i++) {
				Node n1 = (Node) v.elementAt(i);
				Node n2 = (Node) v.elementAt(i + 1);
	
				EdgeSegment seg = new EdgeSegment(this, n1, n2);
	
				segments.setElementAt(seg, i);
			}
		}
	
		protected void calcEdgeRoute() {
			int n = segments.size();
			// There are two points per segment, so joints appear twice. Two segments give four
			// points: p1 and p2 of the first, then p1 and p2 of the second. The points stay in
			// layout coordinates.
			int[] xpoints = new int[2 * n];
			int[] ypoints = new int[2 * n];
	
			for (int i = 0; i < n; i++) {
				EdgeSegment seg = (EdgeSegment) segments.elementAt(i);
				xpoints[2 * i] = seg.p1.x;
				ypoints[2 * i] = seg.p1.y;
				xpoints[2 * i + 1] = seg.p2.x;
				ypoints[2 * i + 1] = seg.p2.y;
			}
			route = new EdgeRoute(xpoints, ypoints);
			
		}
	
		protected void setEdgeRoute(int[] xpoints, int[] ypoints) {
			route = new EdgeRoute(xpoints, ypoints);
		}
	
		public EdgeRoute getEdgeRoute() {
		    EdgeRoute ret = null;
		    try {
		        // The cached route must already exist. The copy is shifted by the graph bounds
		        // origin into caller coordinates, while the cached route stays in layout
		        // coordinates.
		        ret = new EdgeRoute(route);
			int n = route.xpoints.length;
			for (int i = 0; i < n; i++) {
			    ret.xpoints[i] -= bounds.x;
			    ret.ypoints[i] -= bounds.y;
			}
		    } catch (CloneNotSupportedException e) {
		    	// not thrown: arrays are always cloneable
		    }
		    return ret;
		}
	
		private Rectangle getBoundsInternal() {
			return route.getBounds();
		}
	
		public Rectangle getBounds() {
			// route.getBounds returns a new Rectangle, so shifting it here leaves the route
			// untouched.
			Rectangle r = getBoundsInternal();
			r.x -= bounds.x;
			r.y -= bounds.y;
			return r;
		}
	
		public boolean isBackEdge() {
			return false;
		}
	
		public int compareTo(Object o) {
			Edge other = (Edge)o;
			// Edges are ordered by target node, then by source node.
			int ret = to.compareTo(other.to);
	
			if (ret == 0) {
			    ret = from.compareTo(other.from);
			}
			return ret;
		}
    } // class Edge

    public class Node extends DeepCloneableObject implements Comparable {
		NodeInterface	node; // the model node; could also be dummy
		Vector in_segments;
		Vector out_segments;
		boolean	hidden	= false;
		Rectangle bounds;
	
		public Node() {
			// The segment lists stay null here; this constructor serves as the blank instance for
			// cloning.
			bounds = new Rectangle();
		}
	
		/**
		 * Creates a new instance of the node and registers it for the given model node
		 */
		public Node(NodeInterface n) {
			bounds = new Rectangle();
			// With null, the node is not registered and its segment lists stay null until init is
			// called.
			if (n != null) {
			    init(n);
			}
		}
	
		public DeepCloneableObject createNewInstance() {
			return new Node();
		}
	
		public void init(NodeInterface n) {
			node = n;
			// init also clears any segment lists the node already had.
			reset();
			lnodes.put(n, this);
		}
	
		protected void deepCloneInternal(DeepCloneableObject doTo) throws DeepCloneException {
			Node node = (Node) doTo;
			node.node = this.node;
	
			// The segment lists start empty and are only presized; each cloned EdgeSegment adds
			// itself back.
			node.in_segments = new Vector(in_segments.size());
			node.out_segments = new Vector(out_segments.size());
	
			node.hidden = hidden;
	
			node.bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	
		public String toString() {
			return node.toString();
		}
	
		public void reset() {
			in_segments = new Vector();
			out_segments = new Vector();
		}
	
		public void addOutSegment(EdgeSegment seg) {
			out_segments.addElement(seg);
		}
	
		public void addInSegment(EdgeSegment seg) {
			in_segments.addElement(seg);
		}
	
		public void removeOutSegment(EdgeSegment seg) {
			out_segments.removeElement(seg);
		}
	
		public void removeInSegment(EdgeSegment seg) {
			in_segments.removeElement(seg);
		}
	
		public boolean isHidden() {
			return hidden;
		}
	
		public boolean isDummy() {
			return node instanceof DummyGraphNode;
		}
	
		public Rectangle getBounds() {
			Rectangle r = new Rectangle(bounds);
			// The result is translated by the graph bounds origin into caller coordinates; the
			// stored bounds stay in layout coordinates.
			r.translate( -GraphLayout.this.bounds.x, -GraphLayout.this.bounds.y);
			return r;
		}
	
		public NodeInterface getModelNode() {
			return node;
		}
	
		public int outCount() {
			return out_segments.size();
		}
	
		/**
		 * Returns the number of out segments whose target node is not hidden.
		 */
		public int outShownCount() {
			int ret = 0;
			int n = out_segments.size();
			for (int i = 0; i < n; i++) {
				EdgeSegment seg = (EdgeSegment) out_segments.elementAt(i);
				// This checks the owner edge's end node, not the segment's own. A segment leading
				// to a dummy therefore counts when the edge's real target is shown.
				if (!seg.owner.to.isHidden()) {
					ret++;
				}
			}
			return ret;
		}
	
		public int inCount() {
			return in_segments.size();
		}
	
		/**
		 * Returns the number of in segments whose source node is not hidden.
		 */
		public int inShownCount() {
			int ret = 0;
			int n = in_segments.size();
			for (int i = 0; i < n; i++) {
				EdgeSegment seg = (EdgeSegment) in_segments.elementAt(i);
				if (!seg.owner.from.isHidden()) {
					ret++;
				}
			}
			return ret;
		}
	
		public Enumeration getOutEdges() {
			Vector result = new Vector(out_segments.size());
			for (int i = out_segments.size() - 1; i >= 0; i--) {
				JPUtil.addUnique(result, ((EdgeSegment) out_segments.elementAt(i)).owner);
			}
			return result.elements();
		}
	
		public Enumeration getInEdges() {
			Vector result = new Vector(in_segments.size());
			for (int i = in_segments.size() - 1; i >= 0; i--) {
				JPUtil.addUnique(result, ((EdgeSegment) in_segments.elementAt(i)).owner);
			}
			return result.elements();
		}
	
		protected void moveToInternal(int x, int y) {
			Vector affected_edges = new Vector();
	
			// Incoming segments end at the middle of the left side and outgoing ones start at the
			// middle of the right side, in layout coordinates. A 30x8 node moved to (10,20) gives
			// in-ends at (10,24) and out-starts at (40,24). The size must be set first, for
			// example by calcDimension, or the ends use the old height.
			bounds.setLocation(x, y);
	
			int n = in_segments.size();
			for (int i = 0; i < n; i++) {
				EdgeSegment seg = (EdgeSegment) in_segments.elementAt(i);
				seg.setToLocation(x, y + bounds.height / 2);
				JPUtil.addUnique(affected_edges, seg.owner);
			}
			n = out_segments.size();
			for (int i = 0; i < n; i++) {
				EdgeSegment seg = (EdgeSegment) out_segments.elementAt(i);
				seg.setFromLocation(x + bounds.width, y + bounds.height / 2);
				JPUtil.addUnique(affected_edges, seg.owner);
			}
			// Each affected edge recomputes its route once, even when several of its segments
			// touch this node.
			n = affected_edges.size();
			for (int i = 0; i < n; i++) {
				Edge edge = (Edge) affected_edges.elementAt(i);
				edge.calcEdgeRoute();
			}
		}
	
		public void calcDimension() {
		    bounds.setSize(node.getSize());
		}
	
		int getWidth() {
			return bounds.width;
		}
	
		int getHeight() {
			return bounds.height;
		}
	
		public int compareTo(Object o) {
			Node other = (Node) o;
	
			// Nodes are ordered by the model node's hash code, so both nodes need a model node.
			return (node.hashCode() - other.node.hashCode());
	
		}
    } // class Node

    /**
     * @see GraphLayout$Node
     */
    protected static class DummyGraphNode implements NodeInterface, Comparable {
        private String name;

	public DummyGraphNode(String name) {
	    this.name = name;
	    dummy_counter++;
	}

	public DummyGraphNode() {
	    // The name uses the counter before the call below increments it. The first unnamed dummy
	    // after a reset is therefore DummyNode1, and the counter then reads 1. Named dummies
	    // advance the counter too.
	    this("DummyNode" + (dummy_counter + 1));
	}

	public Dimension getSize() {
	    // All dummies share this zero size, so they take no space in the layout.
	    return zero;
	}

	public String toString() {
	    return name;
	}

	public int compareTo(Object o) {
	    return hashCode() - o.hashCode();
	}

        public String getTooltipText() {
            return null;
        }
    } // class DummyGraphNode
    
    public static interface Listener {
        public void layoutChanged(GraphLayout layout);

        public void visibilityChanged(GraphLayout layout);
    }
    
    public GraphLayout() {
	bounds = new Rectangle();

	lnodes = new Hashtable();
	ledges = new Hashtable();

	addedNodes = new Vector(10);
	removedNodes = new Vector(10);
	addedEdges = new Vector(10);
	removedEdges = new Vector(10);

	// The current margin is applied to the empty bounds, so a fresh layout reports a size equal to
	// the margins.
	adjustBounds();
    }

    protected void reset() {
	Enumeration enu = lnodes.elements();
	while (enu.hasMoreElements()) {
	    Node ln = (Node) enu.nextElement();
	    // Segments are cleared before a dummy is removed, so removeNode finds no segments on it
	    // and removes no real edges. Those edges are set back to one segment in the loop below.
	    ln.reset();

	    if (ln.node instanceof GraphLayout.DummyGraphNode) {
		removeNode(ln);
	    }
	}
	enu = ledges.elements();
	while (enu.hasMoreElements()) {
	    ((Edge) enu.nextElement()).reset();
	}

	// Dummy names restart from DummyNode1.
	dummy_counter = 0;
    }

    public void clear() {
	lnodes.clear();
	ledges.clear();

	// The pending queues and bounds are kept; the next getSize or layoutGraph does a full layout.
	recomputeLayout = true;
    }

    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int BELOW = 4;
    private static final int ABOVE = 8;

    private static final int xlocate(int wx, int ex, int x) {
	if (x < wx) {
	    return LEFT;
	} else if (x > ex) {
	    return RIGHT;
	} else {
	    return 0;
	}
    }

    private static final int ylocate(int ny, int sy, int y) {
	if (y < ny) {
	    return BELOW;
	}
	if (y > sy) {
	    return ABOVE;
	}

	return 0;
    }

    private static final int locate(int wx, int ex, int ny, int sy, int x, int y) {
	return xlocate(wx, ex, x) | ylocate(ny, sy, y);
    }

    protected static boolean lineIntersects(Rectangle rect, Point p1, Point p2) {
	boolean ret = false;

	int west = rect.x;
	// The rectangle is treated as an inclusive pixel range, so x 0 with width 10 gives west 0 and
	// east 9. An empty rectangle returns false below.
	int east = west + rect.width - 1;
	int north = rect.y;
	int south = north + rect.height - 1;

	if (east < west || south < north) {
	    return false;
	}

	double x1 = p1.x;
	double x2 = p2.x;
	double y1 = p1.y;
	double y2 = p2.y;

	// Example with west 0, east 9, north 0 and south 9: the segment (-5,5)-(5,5) starts with
	// outcodes LEFT and 0. One clip moves the first end to (0,5), both codes become 0, and the
	// result is true.
	int outcode1 = locate(west, east, north, south, p1.x, p1.y);
	int outcode2 = locate(west, east, north, south, p2.x, p2.y);

	// Cohen-Sutherland clipping. Each pass moves one outside endpoint onto the rectangle side it
	// lies beyond. The loop ends when both ends are inside (a hit) or both lie beyond a common
	// side (a miss).
	while (((outcode1 & outcode2) == 0) && ((outcode1 | outcode2) != 0)) {
	    int out = (outcode1 != 0) ? outcode1 : outcode2;
	    double new_x, new_y;
	    int newcode;

	    if ((out & LEFT) == LEFT) {
		new_x = west;
		// This division cannot be by zero. The outcodes share no bit, so this endpoint is beyond
		// the side and the other is not, which means x2 differs from x1. The other three branches
		// work the same way on their own axis.
		new_y = y1 + (y2 - y1) * (west - x1) / (x2 - x1);
		// Only the other axis is rechecked, since the clipped point now lies on this side. The int
		// cast truncates toward zero.
		newcode = ylocate(north, south, (int) new_y);
	    } else if ((out & RIGHT) == RIGHT) {
		new_x = east;
		new_y = y1 + (y2 - y1) * (east - x1) / (x2 - x1);
		newcode = ylocate(north, south, (int) new_y);
	    } else if ((out & BELOW) == BELOW) {
		new_y = north;
		new_x = x1 + (x2 - x1) * (north - y1) / (y2 - y1);
		newcode = xlocate(west, east, (int) new_x);
	    } else {
		new_y = south;
		new_x = x1 + (x2 - x1) * (south - y1) / (y2 - y1);
		newcode = xlocate(west, east, (int) new_x);
	    }

	    if (outcode1 != 0) {
		x1 = new_x;
		y1 = new_y;
		outcode1 = newcode;
	    } else {
		x2 = new_x;
		y2 = new_y;
		outcode2 = newcode;
	    }
	}

	if ((outcode1 & outcode2) != 0) {
	    ret = false;
	} else if ((outcode1 | outcode2) == 0) {
	    ret = true;
	} else {
	    // something wrong happened
	    ret = false;
	    assert false : "should never be here!";
	}

	return ret;
    }

    protected void calcBounds() {
	// The bounds are the union of the visible node bounds and every edge route, so each edge must
	// have a route. Example: nodes covering (10,10,50,30) with a margin of 5 on every side give
	// (5,5,60,40). With no nodes or edges the result is just the margin box.
	bounds = null;
	Enumeration enu = lnodes.elements();
	Node node;

	while (enu.hasMoreElements()) {
	    node = (Node) enu.nextElement();
	    if (!node.hidden) {
		if (bounds == null) {
		    bounds = new Rectangle(node.bounds);
		} else {
		    bounds = bounds.union(node.bounds);
		}
	    }
	}

	Edge edge;
	enu = ledges.elements();
	while (enu.hasMoreElements()) {
	    edge = (Edge) enu.nextElement();

	    if (bounds == null) {
		bounds = edge.getBoundsInternal();
	    } else {
		bounds = bounds.union(edge.getBoundsInternal());
	    }
	}

	if (bounds == null) {
	    bounds = new Rectangle();
	}

	adjustBounds();
    }

    // margin support
    public void setMargin(Insets insets) {
	// The old margin is taken off first so margins do not add up. Bounds (5,5,60,40) with margin
	// 5, changed to 10, become (10,10,50,30) and then (0,0,70,50).
	removeMargin();
	margin = insets;
	adjustBounds();
    }

    private void removeMargin() {
	bounds.x += margin.left;
	bounds.y += margin.top;
	bounds.width -= (margin.left + margin.right);
	bounds.height -= (margin.top + margin.bottom);
    }

    private void adjustBounds() {
	bounds.x -= margin.left;
	bounds.y -= margin.top;
	bounds.width += (margin.left + margin.right);
	bounds.height += (margin.top + margin.bottom);
    }
    // end margin support

    public Dimension getSize() {
	// The full layout runs lazily, only when one is pending.
	if (recomputeLayout) {
	    layoutGraph();
	    calcBounds();
	}
	return bounds.getSize();
    }

    protected void calcNodeDimensions() {
	Enumeration enu = lnodes.elements();
	Node rn;
	while (enu.hasMoreElements()) {
	    rn = (Node) enu.nextElement();
	    rn.calcDimension();
	}
    }

    protected abstract Node createNode(NodeInterface n);

    protected abstract Edge createEdge(EdgeInterface e)  throws GraphException;

    public Node getLayoutNode(NodeInterface n) {
	return (Node) lnodes.get(n);
    }

    public Enumeration getLayoutOutEdges(NodeInterface n) {
    	return getLayoutOutEdges(n, true);
    }
    
    public Enumeration getLayoutOutEdges(NodeInterface n, boolean includeBackEdges) {
		Vector ret = new Vector();
		// A null or unknown node gives an empty enumeration.
		if (n == null) {
		    return ret.elements();
		}

		Node ln = getLayoutNode(n);
		if (ln == null) {
		    return ret.elements();
		}

		Vector segments = ln.out_segments;
		for (int i = segments.size() - 1; i >= 0; i--) {
		    EdgeSegment seg = (EdgeSegment) segments.elementAt(i);
		    // isBackEdge is always false here, so the flag only matters in subclasses that
		    // override it.
		    if (includeBackEdges || !seg.owner.isBackEdge()) {
		    	JPUtil.addUnique(ret, seg.owner);
		    }
		}
		return ret.elements();
    }
    
    public boolean hasInEdge(NodeInterface n, boolean includeBackEdges) {
		if (n == null) {
		    return false;
		}
	
		Node ln = getLayoutNode(n);
		if (ln == null) {
		    return false;
		}
	
		Vector segments = ln.in_segments;
		for (int i = segments.size() - 1; i >= 0; i--) {
		    EdgeSegment seg = (EdgeSegment) segments.elementAt(i);
		    if (includeBackEdges || !seg.owner.isBackEdge())
		    	return true;
		}
		return false;
    }

    public Enumeration getLayoutInEdges(NodeInterface n, boolean includeBackEdges) {
		Vector ret = new Vector();
		if (n == null) {
		    return ret.elements();
		}

		Node ln = getLayoutNode(n);
		if (ln == null) {
		    return ret.elements();
		}

		Vector segments = ln.in_segments;
		for (int i = segments.size() - 1; i >= 0; i--) {
		    EdgeSegment seg = (EdgeSegment) segments.elementAt(i);
		    if (includeBackEdges || !seg.owner.isBackEdge()) {
		    	JPUtil.addUnique(ret, seg.owner);
		    }
		}
		return ret.elements();
    }
    
    public Enumeration getVisibleNodes(Rectangle rect) {
		Rectangle r = new Rectangle(rect);
		// The rectangle is in caller coordinates; adding the bounds origin brings it into layout
		// coordinates. Hidden and dummy nodes are skipped.
		r.translate(bounds.x, bounds.y);
	    
		Enumeration enu = lnodes.elements();
		Vector result = new Vector(lnodes.size());
		while (enu.hasMoreElements()) {
		    Node n = (Node) enu.nextElement();
		    if (!n.hidden && !n.isDummy() && r.intersects(n.bounds)) {
			result.addElement(n);
		    }
		}
		return result.elements();
    }

    public Enumeration getVisibleEdges(Rectangle rect) {
		Rectangle r = new Rectangle(rect);
		r.translate(bounds.x, bounds.y);
	
		Vector result = new Vector();
		Enumeration enu = ledges.elements();
		Point p1 = new Point(), p2 = new Point();
	
		int i, n;
		while (enu.hasMoreElements()) {
		    Edge e = (Edge) enu.nextElement();
		    if (e.from.hidden || e.to.hidden) {
		    	// only check visible node connecting edges
		    	continue;
		    }
		    EdgeRoute route = e.route;
		    // A route with fewer than two points has no segment to test.
		    if (route == null || route.xpoints.length <= 1) {
				continue;
		    }
		    int[] x = route.xpoints;
		    int[] y = route.ypoints;
		    p1.setLocation(x[0], y[0]);
		    n = x.length;
		    for (i = 1; i < n; i++) {
				p2.setLocation(x[i], y[i]);
				if (lineIntersects(r, p1, p2)) {
				    result.addElement(e);
				    // An edge is listed once, at its first segment that meets the rectangle.
				    break;
				}
				p1.setLocation(p2);
		    }
		}
	
		return result.elements();
    }

    public Node pickNode(Point p, int growx, int growy) {
	Point np = new Point(p);
	np.translate(bounds.x, bounds.y);

	Enumeration enu = lnodes.elements();
	while (enu.hasMoreElements()) {
	    Node ln = (Node) enu.nextElement();

	    if (!ln.isHidden() && !ln.isDummy()) {
		// grow widens each side, so grow(2,2) turns a 30x8 node into a 34x12 target. Among
		// overlapping nodes, the first in hashtable order wins.
		Rectangle r = new Rectangle(ln.bounds);
		r.grow(growx, growy);
		if (r.contains(np)) {
		    return ln;
		}
	    }
	}
	return null;
    }

    public Node pickNode(int x, int y, int growx, int growy) {
	return pickNode(new Point(x, y), growx, growy);
    }

    public Edge pickEdge(Point point, int allowance) {
	Edge pickedEdge = null;
	Point p = new Point(point);
	p.translate(bounds.x, bounds.y);
	
	// getVisibleEdges takes caller coordinates, so this region is built from the untranslated
	// point, while the distances below use the translated p. An allowance of 3 at (100,50) gives
	// the region (96,46,8,8).
	Rectangle sensitiveRegion = new Rectangle(point);
	sensitiveRegion.grow(allowance + 1, allowance + 1);
	Enumeration visibleEdges = getVisibleEdges(sensitiveRegion);
	
	// This runs in two passes. The first pass looks at edges with priority 1 or more and defers
	// the rest to tempEdges. The second pass, at priority 0, looks only at the deferred edges, and
	// it runs only when the first pass picked nothing.
	for (int priority = 1; priority >= 0 && pickedEdge == null; priority--) {
	    // The pick distance is one pixel wider in the first pass: an allowance of 3 gives 5 there
	    // and 4 in the second. It then shrinks to the best distance found so far, so the closest
	    // segment wins.
	    double mx = allowance + priority + 1;
	    Edge edge = null;
	    while (visibleEdges.hasMoreElements()) {
		edge = (Edge) visibleEdges.nextElement();
		if ( priority > 0 && edge.getModelEdge().getPriority() < priority ) {
		    // store this edge for lower priority processing
		    tempEdges.add(edge);
		    continue;
		}
		EdgeRoute route = edge.route;
		int[] x = route.xpoints;
		int[] y = route.ypoints;
		// Every pair of consecutive route points is tested, including the zero-length pairs where
		// one segment's end meets the next one's start.
		int n = route.size() - 1;
		for (int i = 0; i < n; i++) {
		    double dx = x[i + 1] - x[i];
		    double dy = y[i + 1] - y[i];
		    // u is the position, along the segment, of the foot of the perpendicular from p.
		    // Outside 0..1 the foot lies past an end, so the segment is skipped. A zero-length
		    // segment gives NaN, which fails every comparison here and below, so it is never
		    // picked.
		    double u = (dx * (p.x - x[i]) + dy * (p.y - y[i])) / (dx * dx + dy * dy);
		    if (u < 0 || u > 1) {
			continue;
		    }
		    double x1 = x[i] + u * dx;
		    double y1 = y[i] + u * dy;
		    double m = Math.sqrt((x1 - p.x) * (x1 - p.x) + (y1 - p.y) * (y1 - p.y));
		    if (m <= mx) {
			pickedEdge = edge;
			mx = m;
		    }
		}
	    }
	    visibleEdges = tempEdges.elements();
	} // for
	
	// reset the temp vector for next time
	tempEdges.removeAllElements();
	
	return pickedEdge;
    } // pickEdge

    public Edge pickEdge(int x, int y, int allowance) {
	return pickEdge(new Point(x, y), allowance);
    }

    public void setTimeOut(long timeout) {
	this.timeout = timeout;
    }

    public Node addNode(NodeInterface n) {
	Node ln = (Node) lnodes.get(n);

	// Only new nodes are queued; no layout happens until layoutGraph.
	if (ln == null) {
	    ln = createNode(n);
	    addedNodes.addElement(ln);
	}
	return ln;
    }

    public void removeNode(NodeInterface n) {
	if (n == null) {
	    return;
	}
	// The node must have been added. Segments are walked from the end because removeEdge deletes
	// them from the very lists being walked.
	Node ln = (Node) lnodes.remove(n);
	removedNodes.addElement(ln);
	for (int i = ln.in_segments.size() - 1; i >= 0; i--)
	    removeEdge(((EdgeSegment) ln.in_segments.elementAt(i)).owner);
	for (int i = ln.out_segments.size() - 1; i >= 0; i--)
	    removeEdge(((EdgeSegment) ln.out_segments.elementAt(i)).owner);
    }

    public void removeNode(Node ln) {
	if (ln == null) {
	    return;
	}
	removeNode(ln.node);
    }

    public Edge addEdge(EdgeInterface e) {
		// With multi-edges allowed, every call creates a new layout edge. If creation fails, it
		// falls back to the lookup below.
		if (allow_multi_edge)
		    try {
		    	Edge edge = createEdge(e);
	    			addedEdges.addElement(edge);
	    			return edge;
		    } catch (GraphException ge) {
				Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "unexpected exception", ge);
		    }
	
		Edge edge = (Edge) ledges.get(e);
	
		if (edge == null) {
		    try {
				edge = createEdge(e);
				addedEdges.addElement(edge);
		    } catch (GraphException ge) {
				Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "unexpected exception", ge);
		    }
		}
		return edge;
    }

    public void removeEdge(EdgeInterface ei) {
		if (ei == null)
	    	return;
	
		Edge edge = (Edge) ledges.remove(ei);
		removeEdge(edge);
	}

    private void removeEdge(Edge edge) {
		if (edge == null) {
		    return;
		}
	    
		int n = edge.segments.size();
		for (int i = 0; i < n; i++) {
		    EdgeSegment seg = (EdgeSegment) edge.segments.elementAt(i);
		    // Segment ends whose node has no model node are left alone.
		    if (seg.from != null && seg.from.node != null) {
		    	seg.from.out_segments.removeElement(seg);
		    }
		    if (seg.to != null && seg.to.node != null) {
		    	seg.to.in_segments.removeElement(seg);
		    }
		}
	    
		removedEdges.addElement(edge);
	    
		// This also clears the map entry when reached from removeNode.
		ledges.remove(edge.edge);
    }

   
    public void setBatch(boolean batch) {
		this.batch = batch;
	
		// Turning batch off runs layoutGraph at once; turning it on defers all layouts.
		if (this.batch) {
		    return;
		}
		
		layoutGraph();
    }

    public void addListener(GraphLayout.Listener l) {
		JPUtil.addUnique(listeners, l);
	}

    public void removeListener(GraphLayout.Listener l) {
		listeners.removeElement(l);
	}

    private Vector cloneListeners() {
		Vector ret;
		// Dispatch works on a copy, so listeners can be added or removed during a callback.
		synchronized (listeners) {
		    ret = (Vector) listeners.clone();
		}
		return ret;
	}

    public void dispatchLayoutChanged() {
        Vector listeners = cloneListeners();
        int n = listeners.size();
        for (int i = 0; i < n; i++) {
            ((Listener) listeners.elementAt(i)).layoutChanged(this);
        }
    }

    public void dispatchVisiblitiyChanged(Vector addedNodes, Vector removedNodes, Vector addedEdges, Vector removedEdges) {
        // Nothing is sent when all four lists are empty; their contents are only checked for
        // emptiness.
        if (addedNodes.size() == 0 && removedNodes.size() == 0 &&
                addedEdges.size() == 0 && removedEdges.size() == 0) {
            return;
        }

        Vector listeners = cloneListeners();
        int n = listeners.size();
        for (int i = 0; i < n; i++) {
            ((Listener) listeners.elementAt(i)).visibilityChanged(this);
        }
    }
    
    /**
     * Subclasses must implement this method to perform the layout. The graph bounds are
     * computed by calcBounds afterwards.
     */
    protected abstract void computeGraphLayout();
    
    /**
	 * Returns a boolean flag indicating whether graph layout computation can
	 * be performed
	 */
    protected boolean allowGraphLayout() {
	boolean ret = false;

	if (recomputeLayout) {
	// all nodes and edges need layout
	    ret = true;
	    // The full-layout flag is consumed here. Without it, only added nodes allow a layout;
	    // removals and added edges alone are reported as a visibility change.
	    recomputeLayout = false;
	} else if (addedNodes.size() > 0) {
	// there are nodes that need layout
	    ret = true;
	}
	return ret;
    }

    /**
     * Performs the layout if allowed, otherwise only reports the visibility change.
     * The pending lazy additions and removals are cleared afterwards.
     */
    public void layoutGraph() {
	// In batch mode the pending queues are kept and keep growing.
	if (batch) {
	    return;
	}
        if (!allowGraphLayout()) {
            // Copies are passed because the queues are emptied right after.
            dispatchVisiblitiyChanged((Vector) addedNodes.clone(), (Vector) removedNodes.clone(), (Vector) addedEdges.clone(), (Vector) removedEdges.clone());  // do this in the "no-layout" case
            // requireLayout stays true until a layout runs.
            requireLayout = true;
        } else {
		computeGraphLayout();
		calcBounds();
		dispatchLayoutChanged();
		requireLayout = false;
        }

	addedNodes.removeAllElements();
	removedNodes.removeAllElements();
	addedEdges.removeAllElements();
	removedEdges.removeAllElements();
    }
    
    public void relayoutGraph() {
	recomputeLayout = true;
	layoutGraph();
    }   
    
    /**
     * Checks whether the layout requires completion
     */
    public boolean requireLayout() {
	// This is also true while changes wait in the queues, for instance in batch mode.
	return requireLayout ||
            !addedNodes.isEmpty() || !removedNodes.isEmpty() ||
            !addedEdges.isEmpty() || !removedEdges.isEmpty();
    }
    
    public int getVisbileNodesCount() {
		int ret = 0;
	
		for (Iterator iter = lnodes.values().iterator(); iter.hasNext();) {
		    Node n = (Node) iter.next();
		    // Hidden and dummy nodes are not counted.
		    if (n != null && !n.hidden && !(n.node instanceof DummyGraphNode)) {
		    	ret++;
		    }
		}
		return ret;
    }
    
    /**
     * Returns false if this GraphLayout is too big for auto-layout. The layout is
     * considered fine if there are no more than 200 visible nodes.
     */
    public boolean suitableForAutoLayout() {
    	return (getVisbileNodesCount() <= 200);
    }
    
    /**
     * Returns whether preferred location has been specified by calling
     * <code>setPreferredLoc</code>.
     */
    public boolean hasPreferredLoc() {
	return usePreferredLoc;
    }

    /**
     * Returns whether a fixed device location has been specified when calling
     * <code>setPreferredLoc</code>.
     */
    public boolean hasFixDeviceLoc() {
	return useFixDeviceLoc;
    }

    /**
     * Removes the current preferred location
     */
    public void clearPreferredLoc() {
	preferredNode = null;
	preferredLoc.setLocation(0, 0);
	usePreferredLoc = false;

	useFixDeviceLoc = false;

	preferredMarginDir = MARGIN_NONE;
    }

    /**
     * Sets the preferred location to a specific model position
     *
     * @param mx represents the model x location of the preferred location
     * @param my represents the model y location of the preferred location
     * @param x represents the device x location that the preferred location should appear at
     * @param y represents the device y location that the preferred location should appear at
     */
    public void setPreferredLoc(int mx, int my, int x, int y) {
	preferredNode = null;
	preferredLoc.setLocation(mx, my);
	fixDeviceLoc.setLocation(x, y);
	useFixDeviceLoc = true;
	usePreferredLoc = true;
    }

    /**
     * Sets the preferred location to a specific model position
     *
     * @param mx represents the model x location of the preferred location
     * @param my represents the model y location of the preferred location
     * @param graph if specified (i.e., not null) then the preferred device location will be
     * computed using the device point corresponding to the preferred model location under
     * the specified graph.
     */
    public void setPreferredLoc(int mx, int my, Graph graph) {
	preferredNode = null;
	preferredLoc.setLocation(mx, my);
	if (graph != null) {
	    fixDeviceLoc.setLocation(graph.toViewX(mx), graph.toViewY(my));
	    useFixDeviceLoc = true;
	} else {
	    useFixDeviceLoc = false;
	}
	usePreferredLoc = true;
    }

    /**
     * Sets the preferred location to a model node
     *
     * @param n the preferred model node
     * @param x represents the device x location that the preferred node should appear at
     * @param y represents the device y location that the preferred node should appear at
     */
    public void setPreferredLoc(Node n, int x, int y) {
        if (n == null) {
            // Without a node, the model origin is used with the given device point.
            setPreferredLoc(0, 0, x, y);
        } else {
            preferredNode = n;
            fixDeviceLoc.setLocation(x, y);
            useFixDeviceLoc = true;
            usePreferredLoc = true;
        }
    }

    /**
     * Sets the preferred location to a model node
     *
     * @param preferredNode the preferred model node. The center of this node will be
     * considered the preferred model location to center.
     * @param graph if specified (i.e., not null) then the preferred device location will be
     * computed using the center device point of the preferred model node under the
     * specified graph.
     */
    public void setPreferredLoc(Node preferredNode, Graph graph) {
		if (preferredNode == null) {
		    setPreferredLoc(0, 0, graph);
		} else {
		    this.preferredNode = preferredNode;
		    // The center is taken in caller coordinates, and the device point is fixed now. Moving
		    // the node later changes getPreferredWorldX and getPreferredWorldY but not the device
		    // point. Bounds (40,20,30,10) give the center (55,25).
		    Rectangle bounds = preferredNode.getBounds();
		    if (graph != null) {
			fixDeviceLoc.setLocation(graph.toViewX(bounds.x + bounds.width / 2),
				graph.toViewY(bounds.y + bounds.height / 2));
			useFixDeviceLoc = true;
		    } else {
			useFixDeviceLoc = false;
		    }
	
		    usePreferredLoc = true;
		}
    }

    public int getPreferredWorldX() {
		int ret;
		// This is read from the node's current bounds on every call; halving a positive size
		// rounds down.
		if (preferredNode != null) {
		    Rectangle r = preferredNode.getBounds();
		    ret = r.x + r.width / 2;
		} else {
		    ret = preferredLoc.x;
		}
		return ret;
    }

    public int getPreferredWorldY() {
		int ret;
		if (preferredNode != null) {
		    Rectangle r = preferredNode.getBounds();
		    ret = r.y + r.height / 2;
		} else {
		    ret = preferredLoc.y;
		}
		return ret;
    }

    public int getFixDeviceX() {
		if (useFixDeviceLoc) {
		    return fixDeviceLoc.x;
		}
		// -1 means no fixed device location is set.
		return -1;
    }

    public int getFixDeviceY() {
		if (useFixDeviceLoc) {
		    return fixDeviceLoc.y;
		}
		return -1;
    }

    public void setPreferredMargin(int dir) {
		preferredMarginDir = dir;
    }

    public int getPreferredMargin(int direction) {
		// Here the result is 0 for any direction.
		return 0;
    }

    /* ------------------- begin JPAction.Recoverable implementation ---------------- */
    private Hashtable saved_lnodes;
    private Hashtable saved_ledges;
    private Rectangle saved_bounds;

    public void saveState() throws JPAction.StateChangeException {
	try {
	    if (lnodes != null) {
		saved_lnodes = DeepCloneableObject.deepClone(lnodes, false);
	    }
	    if (ledges != null) {
		saved_ledges = DeepCloneableObject.deepClone(ledges, false);
	    }

	    // The saved bounds include the margin.
	    saved_bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	} catch (DeepCloneException dce) {
	    throw (new JPAction.StateChangeException());
	}
	DeepCloneableObject.invalidateAllShadow();
    }

    public void restoreState() throws JPAction.StateChangeException {
	// saveState must have run since the last clearState; otherwise the maps and bounds become
	// null.
	lnodes = saved_lnodes;
	ledges = saved_ledges;
	bounds = saved_bounds;

	batch = false;
	// The restored maps are used as they are; no full relayout is scheduled.
	recomputeLayout = false;

	if (addedNodes != null) {
	    addedNodes.removeAllElements();
	}
	if (removedNodes != null) {
	    removedNodes.removeAllElements();
	}
	if (addedEdges != null) {
	    addedEdges.removeAllElements();
	}
	if (removedEdges != null) {
	    removedEdges.removeAllElements();
	}

	// A saved state can be restored only once.
	clearState();
    }

    public void clearState() {
	saved_lnodes = null;
	saved_ledges = null;
	saved_bounds = null;
    }
    /* ------------------- end JPAction.Recoverable implementation ---------------- */

    // -- for temp store of lower priority edges in pickEdge -- begins --
    private Vector tempEdges = new Vector(100);
    // -- for temp store of lower priority edges in pickEdge -- ends --
}
