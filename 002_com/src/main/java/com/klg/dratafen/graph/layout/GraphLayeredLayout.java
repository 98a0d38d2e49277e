/*
 * Lays out a directed graph in layers. topoSortNodes runs an iterative depth-first search that
 * classifies edges as tree, back, forward or self and records a topological order in tsort.
 * reverseBackEdges flips back edges, and assignLevels turns the order into one NodePool per level.
 * These must run in that order: assignLevels reads the indexes the sort assigns and discards tsort
 * when done. calcEdgeCoordinates and calcEdgeRoutes then attach segment ends to node sides and
 * route edges, and saveState, restoreState and clearState snapshot the pools and orientation
 * alongside the base layout's state.
 */
package com.klg.dratafen.graph.layout;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPProgress;
import com.klg.dratafen.graph.GraphException;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * The GraphLayeredLayout is a graph layout engine used to layout
 * directed graphs in a layered fashion.
 */
public abstract class GraphLayeredLayout extends GraphLayout {

    /**
     * Edge classifications set during the search; reset returns an edge to EDGE_UNMARKED, and
     * isBackEdge counts both EDGE_BACK and EDGE_SELF.
     */
    public static final int EDGE_UNMARKED = 0;
    public static final int EDGE_TREE = 1;
    public static final int EDGE_BACK = 2;
    public static final int EDGE_FORWARD = 3;
    public static final int EDGE_SELF = 4;

    /**
     * Per-node search state: not reached yet, on the current search path with its subtree still
     * open, or finished and appended to tsort.
     */
    private final static int MARK_UNVISITED = 0;
    private final static int MARK_VISITED = 1;
    private final static int MARK_COMPLETE = 2;


    /**
     * Spacing read by the pools' calcMetrics: xgap goes between adjacent non-empty levels, ygap
     * between visible nodes of one level.
     */
    protected int xgap = 30;
    protected int ygap = 20;
    protected int maxLevelWidth = 0;
    protected int maxLevelHeight = 0;

    /**
     * levels is rebuilt by assignLevels; roots holds nodes with no incoming segments; tsort holds
     * the topological order only from topoSortNodes until assignLevels sets it to null.
     */
    protected LevelPool levels;
    protected NodePool roots;
    protected NodePool tsort;
    /**
     * horizontal is true for the two left/right orientations and false for the two vertical ones.
     */
    protected int orientation;
    protected boolean horizontal;

    public final static int ORIENT_LEFT_TO_RIGHT = 0;
    public final static int ORIENT_RIGHT_TO_LEFT = 1;
    public final static int ORIENT_TOP_TO_BOTTOM = 2;
    public final static int ORIENT_BOTTOM_TO_TOP = 3;

    private LevelPool saved_levels = null;
    private NodePool saved_roots = null;
    private NodePool saved_tsort = null;
    private int saved_orientation;
    private boolean saved_horizontal;

    /**
     * tsort stays null until topoSortNodes runs.
     */
    public GraphLayeredLayout () {
        roots = new NodePool();
        levels = new LevelPool();
        setOrientation (ORIENT_LEFT_TO_RIGHT);
    }
    
  
    /**
     * A value other than the four ORIENT_ constants matches no case and leaves both orientation
     * and horizontal unchanged.
     */
    public void setOrientation (int orientation) {
        switch (orientation) {
            case ORIENT_LEFT_TO_RIGHT:
            case ORIENT_RIGHT_TO_LEFT:
                this.orientation = orientation;
                horizontal = true;
                break;
            case ORIENT_TOP_TO_BOTTOM:
            case ORIENT_BOTTOM_TO_TOP:
                this.orientation = orientation;
                horizontal = false;
                break;
        }
    }


    /**
     * Types each outgoing edge by its target's mark right now: unvisited gives a provisional tree
     * edge, on the path gives a back edge, finished gives a forward edge. The node is marked
     * before the loop so that an edge to itself falls in the visited case and becomes EDGE_SELF.
     */
    private void visitNode (Node node) {
        node.mark = MARK_VISITED;
        int size = node.out_segments.size();
        Object sea[] = node.out_segments.toArray();

        for (int i = 0; i < size; i++) {
            EdgeSegment edgeSegment = (EdgeSegment) sea[i];
            Edge edge = (Edge) edgeSegment.owner;
            Node other = (Node) edgeSegment.to;

            switch (other.mark) {

                case MARK_UNVISITED:
                    edge.type = EDGE_TREE;
                    break;

                case MARK_VISITED:
                    if (other == node) {
                        edge.type = EDGE_SELF;
                    } else {
                        edge.type = EDGE_BACK;
                    }
                    break;

                case MARK_COMPLETE:
                    edge.type = EDGE_FORWARD;
                    break;
            }
        }

    }

    /**
     * This method performs a depth-first search in order to perform a topological
     * sort of our nodes so that we can traverse from root to leaf.
     */
    protected void topoSortNodes() {
        int size = 0;

        // An empty graph returns before tsort is replaced.
        if (lnodes.size() == 0)
            return;

        // Clears marks and levels from any earlier run; edge types need no clearing because
        // visitNode overwrites the type of each edge it walks.
        Enumeration elements = lnodes.elements();
        while (elements.hasMoreElements()) {
            size++;
            Node node = (Node) elements.nextElement();
            node.mark = MARK_UNVISITED;
            node.level = 0;
        }

        tsort = new NodePool(size);

        findRoots();

        // Roots are searched from the end of their sorted list; since tsort is reversed
        // afterwards, the first root's tree ends up ahead of the later roots' trees.
        for (int i = roots.size() - 1; i >= 0; i--) {
            Node node = roots.nodeAt(i);
            dfs(node);
        }

        // Nodes no root reaches, such as a cycle with no entry from outside, get their own
        // searches; finishing last, they come first after the reversal.
        elements = lnodes.elements();
        while (elements.hasMoreElements()) {
            Node node = (Node)elements.nextElement();

            if (node.mark == MARK_UNVISITED) {
                dfs(node);
            }
        }

        // Nodes are added as they complete, so reversing tsort puts it in topological order.
        Collections.reverse(tsort);
        // assignLevels compares these indexes to find segments that point ahead. Example:
        // completion order C, B, A reverses to A, B, C with indexes 0, 1, 2.
        for (int i = 0; i < tsort.size(); i++) {
            tsort.nodeAt(i).index = i;
        }
    }

    /**
     * Depth-first search with an explicit stack instead of recursion: search pushes the node
     * beneath its tree edges, so the node is popped and appended to tsort only after every subtree
     * below it has completed.
     */
    private void dfs(Node node) {
        Stack unvisited = new Stack();

        search(node, unvisited);

        while (unvisited.size() != 0) {
            Object top = unvisited.pop();

            // A node on the stack marks the end of its subtree; it is completed once all of its
            // descendants have been searched.
            if (top instanceof Node) {
                Node done = (Node) top;
                done.mark = MARK_COMPLETE;
                done.index = tsort.size();
                tsort.addElement(done);
                continue;
            }
            Edge edge = (Edge) top;
            Node other = (Node) edge.to;

            // A node can be the target of several tree edges; only the first pop searches it,
            // later ones are retyped by the target's mark now.
            if (other.mark == MARK_UNVISITED) {
                search(other, unvisited);
            } else if (other.mark == MARK_VISITED) {
                edge.type = EDGE_BACK;
            } else {
                edge.type = EDGE_FORWARD;
            }
        }
    }

    /**
     * Sorting the segments fixes the push order and needs them to be mutually comparable; because
     * the stack is last-in first-out, the last sorted segment's edge is followed first. Only edges
     * visitNode just typed as tree are pushed.
     */
    private void search(Node node, Stack unv) {
        visitNode(node);
        unv.push(node);

        Object sea[] = node.out_segments.toArray();
        int size = sea.length;
        Arrays.sort(sea, 0, size);

        for (int j = 0; j < size; j++) {
            EdgeSegment edgeSegment = (EdgeSegment) sea[j];
            Edge edge = (Edge) edgeSegment.owner;

            if (edge.type == EDGE_TREE) {
                unv.push(edge);
            }
        }
    }

    /**
     * Collects nodes with no incoming segments, ordered by Node.compareTo. If every node has one,
     * as when the whole graph is a cycle, the last node enumerated becomes the only root;
     * topoSortNodes has already returned on an empty graph, so node is set by then.
     */
    private void findRoots() {
        Node node = null;

        roots.removeAllElements();

        Enumeration elements = lnodes.elements();
        while (elements.hasMoreElements()) {
            node = (Node) elements.nextElement();

            if (node.in_segments.size() == 0) {
                roots.add(node);
            }
        }

        if (roots.size() == 0) {
            roots.addElement(node);
        } else {
            Collections.sort(roots, new Comparator() {
                public int compare(Object node1, Object node2) {
                    return ((Node)node1).compareTo((Node)node2);
                }
            });
        }
    }


    /**
     * Needs the types from topoSortNodes. Tree and forward edges already point to later nodes in
     * tsort; back edges are the only non-self edges pointing to earlier ones.
     */
    protected void reverseBackEdges() {
        Enumeration elements = ledges.elements();

        while (elements.hasMoreElements()) {
            Edge e = (Edge) elements.nextElement();
            if (e.type == EDGE_BACK) {
                e.reverse();
            }
        }
    }

    /**
     * We assign levels to our reachable list of nodes.
     */
    protected void assignLevels() {
        // m tracks the highest level reached and becomes the level count after the increment
        // below.
        int m = 0;
        int s = tsort.size();

        // First pass, in topological order: each node pushes its later successors at least one
        // level below itself, so every node gets the length of the longest path reaching it.
        // Segments to a node with an equal or smaller index, such as a self loop, are skipped.
        // Example: with A->B, B->C and A->C, A stays 0, B becomes 1, and C becomes 1 from A, then
        // 2 from B.
        for (int i = 0; i < s; i++) {
            Node n1 = tsort.nodeAt(i);
            Vector from = n1.out_segments;
            int segCount = from.size();

            for (int j = 0; j < segCount; j++) {
                Node n2 = (Node) ((EdgeSegment) from.elementAt(j)).to;
                if (n2.index > n1.index && n2.level < n1.level + 1) {
                    n2.level = n1.level + 1;
                    if (n2.level > m) {
                        m = n2.level;
                    }
                }
            }
        }

        // Turns the highest level into a count: in the example above, highest level 2 gives three
        // levels.
        m++;

        // Second pass, from the last node back so successors are final first: a node moves down to
        // one level above its nearest successor when that is deeper, shortening its edges.
        // Example: with A->B, B->C and D->C, D starts at 0 but C is at 2, so D moves to 1. Nodes
        // without outgoing segments keep their first-pass level, and a self loop puts the node's
        // own level in the minimum, so it never moves.
        for (int i = s - 1; i >= 0; i--) {
            Node n1 = tsort.nodeAt(i);
            Vector from = n1.out_segments;
            int segCount = from.size();
            if (segCount == 0) {
                continue;
            }

            int minLevel = Integer.MAX_VALUE;

            for (int j = 0; j < segCount; j++) {
                Node n2 = (Node) ((EdgeSegment) from.elementAt(j)).to;
                if (n2.level < minLevel) {
                    minLevel = n2.level;
                }
            }
            if (minLevel - 1 > n1.level) {
                n1.level = minLevel - 1;
            }
        }

        /* We create a level pool and add each node based on their level */
        levels = new LevelPool(m);

        /* Create a set of empty NodePools which we will populate */
        levels.setSize(m);
        // setSize filled the pool with nulls; each slot gets its own empty NodePool so levelAt
        // never returns null.
        for (int i = 0; i < m; i++) {
            levels.setElementAt(new NodePool(), i);
        }

        // Nodes are added in topological order, so each level keeps the order of tsort.
        for (int i = 0; i < s; i++) {
            Node n1 = tsort.nodeAt(i);
            levels.levelAt(n1.level).addElement(n1);
        }

        /* Get rid of the tsort Vector */
        tsort = null;
    }


   /**
     * <b>This method is intended for internal use only.</b>
     */
    protected void calcEdgeCoordinates() {
        // Incoming segments end at the middle of a node's left side, outgoing ones start at the
        // middle of its right side. Example: bounds x 10, y 20, width 40, height 30 give ends at
        // (10, 35) and starts at (50, 35).
        int size = lnodes.size();
        int frac = 0;
        Enumeration enu = lnodes.elements();

        while (enu.hasMoreElements()) {
            // Checked before each node, so 250 nodes give two calls of 100, at the 101st and 201st
            // node.
            if (frac >= 100) {
                JPProgress.makeProgress(size, 100);
                frac = 0;
            }

            Node node = (Node)enu.nextElement();
            int x1 = node.bounds.x;
            int y1 = node.bounds.y + node.bounds.height / 2;

            int x2 = node.bounds.x + node.bounds.width;
            int y2 = y1;

            int segCount = node.in_segments.size();
            for (int j = 0; j < segCount; j++) {
                EdgeSegment segment = (EdgeSegment) node.in_segments.elementAt(j);
                segment.setToLocation(x1, y1);
            }

            segCount = node.out_segments.size();
            for (int k = 0; k < segCount; k++) {
                EdgeSegment segment = (EdgeSegment) node.out_segments.elementAt(k);
                segment.setFromLocation(x2, y2);
            }
            frac++;
        }
    }



    /**
     * <b>This method is intended for internal use only.</b>
     */
	protected void calcEdgeRoutes () {
		// count is incremented before the test, so progress is reported in steps of 50 at the
		// 49th, 99th, 149th edge and so on.
		int count = 0;
		int size = ledges.size();
		Enumeration edgeEnum = ledges.elements();

		while (edgeEnum.hasMoreElements()) {
            count++;
			if ((count+1) % 50 == 0) {
				JPProgress.makeProgress(size, 50);
			}
            Edge edge = (Edge) edgeEnum.nextElement();

            // A self loop gets a six-point route from the right-middle point, 5 units past the
            // right side, down to one full height below the middle, across under the node, 5 units
            // before the left side, back to the left-middle point. Example: bounds (10, 20, 40,
            // 30) give (50,35), (55,50), (50,65), (10,65), (5,50), (10,35).
            if (edge.type == EDGE_SELF) {
                Rectangle bounds = ((Node)edge.from).bounds;
                int xpoints[] = new int[6];
                int ypoints[] = new int[6];
                int h = 5;

                xpoints[0] = bounds.x + bounds.width;
                ypoints[0] = bounds.y + bounds.height / 2;
                xpoints[1] = xpoints[0] + h;
                ypoints[1] = bounds.y + bounds.height;
                xpoints[2] = xpoints[0];
                ypoints[2] = ypoints[0] + bounds.height;
                xpoints[3] = bounds.x;
                ypoints[3] = ypoints[2];
                xpoints[4] = xpoints[3] - h;
                ypoints[4] = ypoints[1];
                xpoints[5] = bounds.x;
                ypoints[5] = ypoints[0];
                edge.setEdgeRoute(xpoints, ypoints);
            } else {
                edge.calcEdgeRoute();
            }
        }
	}


    /**
     * Deep-clones each non-null pool so later layout runs cannot alter the snapshot; a null pool
     * leaves its earlier snapshot in place. A clone failure becomes StateChangeException before
     * the base class saves.
     */
    public void saveState () throws JPAction.StateChangeException {
        try {
            if (levels != null) {
                saved_levels = (LevelPool) levels.deepClone();
            }
            if (tsort != null) {
                saved_tsort = (NodePool) tsort.deepClone();
            }
            if (roots != null) {
                saved_roots = (NodePool) roots.deepClone();
            }
            saved_orientation = orientation;
            saved_horizontal = horizontal;
        } catch (DeepCloneException dce) {
            throw new JPAction.StateChangeException();
        }
        super.saveState();
    }

    /**
     * Installs the snapshot objects themselves rather than copies, so live and saved fields share
     * the same pools until the next saveState.
     */
    public void restoreState () throws JPAction.StateChangeException {
        levels = saved_levels;
        tsort = saved_tsort;
        roots = saved_roots;
        orientation = saved_orientation;
        horizontal = saved_horizontal;

        super.restoreState();
    }

    /**
     * Drops the pool snapshots; the saved orientation values stay as they were.
     */
    public void clearState () {
        saved_levels = null;
        saved_tsort = null;
        saved_roots = null;
        super.clearState();
    }



    /**
     * Levels in index order, with bounds holding the combined size that calcMetrics computes.
     */
    protected class LevelPool extends Vector implements DeepCloneable {
        Rectangle bounds = new Rectangle();

        public LevelPool() {
            this(0);
        }

        public LevelPool(int size) {
            super(size);
        }

        /**
         * Clones each level through its own deepClone and copies the bounds.
         */
        public DeepCloneable deepClone () throws DeepCloneException {
            LevelPool it = new LevelPool(size());

            for (int i = 0; i < size(); i++) {
                it.add(((DeepCloneable)elementAt(i)).deepClone());
            }
            it.bounds.setBounds(bounds);
            return it;


        }

        public NodePool levelAt(int index) {
            return (NodePool)elementAt(index);
        }

        /**
         * Refreshes every level, then sums the widths of levels with a visible node, keeps the
         * tallest height and adds one xgap between counted levels. Example: visible levels 40 and
         * 60 wide plus an all-hidden one give 40 + 60 + 30 = 130.
         */
        public void calcMetrics () {
            bounds.width = 0;
            bounds.height = 0;
            int count = 0;
            int size = size();

            for (int i = 0; i < size; i++) {
                NodePool np = levelAt(i);

                np.calcMetrics();
                if (np.num_visible != 0) {
                    bounds.width += np.bounds.width;
                    bounds.height = Math.max(bounds.height, np.bounds.height);
                    count++;
                }
            }

            if (count != 0) {
                bounds.width += ((count - 1) * xgap);
            }
        }

    }


    /**
     * Nodes of one level; bounds and num_visible are computed by calcMetrics from nodes that are
     * not hidden.
     */
    protected class NodePool extends Vector implements DeepCloneable {
        Rectangle bounds = new Rectangle();
        int num_visible;

        public NodePool() {
            this(0);
        }

        public NodePool(int size) {
            super(size);
        }

        public DeepCloneable deepClone () throws DeepCloneException {
            NodePool it = new NodePool(size());

            for (int i = 0; i < size(); i++) {
                it.add(((DeepCloneable)elementAt(i)).deepClone());
            }
            it.bounds.setBounds(bounds);
            it.num_visible = num_visible;
            return it;
        }

        public Node nodeAt(int index) {
            return (Node)elementAt(index);
        }

        /**
         * Width is the widest visible node, height the sum of visible heights plus ygap between
         * neighbours. Example: heights 10, 20 and 15 give 45 + 2 * 20 = 85.
         */
        public void calcMetrics () {
            bounds.width = 0;
            bounds.height = 0;
            num_visible = 0;
            int size = size();

            for (int i = 0; i < size; i++) {
                Node n = nodeAt(i);

                if ( n.hidden == true )
                    continue;

                ++num_visible;
                int w = n.getWidth();
                bounds.width = Math.max(w, bounds.width);
                bounds.height += n.getHeight();
            }

            if (num_visible != 0) {
                bounds.height += (num_visible - 1) * ygap;
            }
        }
    }


    public class Edge extends GraphLayout.Edge {
        protected int type;

        protected Edge() {}

        public Edge(GraphLayout.EdgeInterface object) throws GraphException {
            super(object);
        }

        /**
         * Blank instance for cloning; deepCloneInternal then copies the base fields and type into
         * it.
         */
        public DeepCloneableObject createNewInstance () {
            return new Edge();
        }

        protected void deepCloneInternal (DeepCloneableObject d)
            throws DeepCloneException {
            super.deepCloneInternal(d);
            ((Edge)d).type = type;
        }

        public void reset () {
            super.reset();
            type = EDGE_UNMARKED;
        }

        public int getType () {
            return type;
        }

        /**
         * Self loops count here although reverseBackEdges reverses only EDGE_BACK.
         */
        public boolean isBackEdge () {
            return type == EDGE_BACK || type == EDGE_SELF;
        }
    }



    /**
     * level is the layer from assignLevels; mark and index are topoSortNodes' search state and
     * tsort position, private yet read by the enclosing layout.
     */
    public class Node extends GraphLayout.Node {
        protected int level;
        protected int order;
        private int mark;
        private int index;

        public Node() {
            super();
        }

        public Node(GraphLayout.NodeInterface i) {
            super(i);
        }

        public DeepCloneableObject createNewInstance () {
            return new Node();
        }

        /**
         * Copies all four layout fields so a clone keeps its level, search state and position.
         */
        protected void deepCloneInternal (DeepCloneableObject d)
            throws DeepCloneException {
            super.deepCloneInternal(d);
            Node n = (Node)d;
            n.level = level;
            n.order = order;
            n.mark = mark;
            n.index = index;
        }

    }

  
}
