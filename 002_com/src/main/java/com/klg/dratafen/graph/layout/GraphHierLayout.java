/*
 * Lays out a graph in levels placed left to right, with each level's nodes stacked vertically, and
 * reorders nodes within each level to reduce edge crossings. computeGraphLayout drives the
 * sequence: levels are assigned, and each edge spanning several levels gets a dummy node on every
 * skipped level. initialCoords gives first positions. massageCoords then repeatedly moves node
 * weights (centre y values) toward the average of their neighbours and keeps the snapshot with the
 * fewest crossings. finalCoords turns the kept weights into order and y. The dummies list is
 * shared by addLevelNodes, DummyNode and calcEdgeCoordinates, and is saved and restored with the
 * layout state.
 */
package com.klg.dratafen.graph.layout;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPProgress;
import com.klg.dratafen.graph.GraphException;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphHierLayout extends GraphLayeredLayout
{
    private static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName() );
    private Vector dummies = new Vector();

    /**
     * Node and DummyNode are inner classes, so nodes made here belong to this layout, and a
     * DummyNode built with false joins its dummies list.
     */
    protected GraphLayout.Node createNode(GraphLayout.NodeInterface i)
    {
	return new Node(i);
    }

    protected GraphLayout.Edge createEdge(GraphLayout.EdgeInterface i) throws GraphException
    {
	return new GraphLayeredLayout.Edge(i);
    }

    protected void reset()
    {
	super.reset();
	dummies = new Vector();
    }

    protected void computeGraphLayout()
    {
	long start = 0;
        // Opened even when there are no nodes and closed at the end, so progress sections stay
        // balanced.
        JPProgress.newSection ("PSLayoutGraph");

        if (GENERAL_LOG.isLoggable (Level.FINER)) {
            start = System.currentTimeMillis ();
        }

	if ( lnodes.size() > 0 ) {
	    reset();

            JPProgress.newSection ("PSLayoutPreparing");
            {
                calcNodeDimensions();
                topoSortNodes();
                JPProgress.makeProgress (5, 2);

                reverseBackEdges();
                assignLevels();
                JPProgress.makeProgress (5, 2);

                addLevelNodes();
            }
            JPProgress.finishSection ();

	    initialCoords();

            JPProgress.newSection ("PSLayoutCalcCoord");
	    {
		massageCoords();
	    }
            JPProgress.finishSection ();

	    reverseBackEdges();

            JPProgress.newSection ("PSLayoutFinalCoord");
	    {
		finalCoords();
	    }
            JPProgress.finishSection ();
	}

        if (GENERAL_LOG.isLoggable (Level.FINER)) {
            long end = System.currentTimeMillis ();
            GENERAL_LOG.finer ("GraphHierLayout time (ms): " + (end - start));
        }
        JPProgress.finishSection ();
    }

    private void addLevelNodes()
    {
	Node from,to;
	int slen;
	// add dummy nodes along edges that span levels
	for (Enumeration e = ledges.elements(); e.hasMoreElements();) {
	    Edge ge = (Edge)e.nextElement();
	    from = (Node)ge.from;
	    to = (Node)ge.to;
	    // slen counts the levels the edge touches, ends included; only edges that skip a level get
	    // dummies. Example: from.level 1 and to.level 4 give slen 4 and dummies on levels 2 and 3,
	    // stored at path slots i - from.level, so the path is [from, d2, d3, to].
	    if ((slen = to.level - from.level + 1) > 2) {
		Vector slist = new Vector(slen);

		slist.setSize(slen);
		slist.setElementAt(from, 0);
		slist.setElementAt(to, slen-1);
		for (int i = from.level+1; i < to.level; ++i) {
		    Node n = new DummyNode(false);
		    n.level = i;
		    levels.levelAt(i).addElement(n);
		    slist.setElementAt(n, i-from.level);
		}
		ge.setLayoutPath(slist);
	    }
	}
    }

    /**
     * Weights of each outgoing segment's target, in segment order, for computeCrossings.
     */
    private double[] makeOrder(Vector slist)
    {
	double order[] = new double[slist.size()];

	for (int i = order.length - 1; i >= 0; --i) {
	    order[i] = ((Node)((GraphLayout.EdgeSegment)slist.elementAt(i)).to).weight;
	}
	return order;
    }



    /**
     * Counts crossings between each level and the next, taking the current node order within a
     * level as top-to-bottom order. For nodes i before k, each pair of targets where k's target
     * has the smaller weight is one crossing: targets 10 and 30 for node 0 and a target of 20 for
     * node 1 give one crossing (20 < 30). Equal weights do not count, and the last level has no
     * next level.
     */
    private int computeCrossings()
    {
	int nc = 0;
	GraphLayeredLayout.NodePool layer;
	int n_levels = levels.size()-1;

        JPProgress.newSection ("PSLayoutCalcCrossing");
	for (int lnum = 0; lnum < n_levels; ++lnum) {
	    layer = levels.levelAt(lnum);
	    int n_nodes = layer.size();
	    Vector v = new Vector(n_nodes);
	    v.setSize(n_nodes);

	    for (int i = 0; i < n_nodes; ++i) {
		v.setElementAt(makeOrder(((Node)layer.nodeAt(i)).out_segments), i);
	    }

	    for (int i = 0; i < n_nodes; ++i) {
		double order1[] = (double[])v.elementAt(i);

		for (int k = i+1; k < n_nodes; ++k) {
		    double order2[] = (double[])v.elementAt(k);
		    for (int j = order1.length - 1; j >= 0; --j) {
			for (int l = order2.length - 1; l >= 0; --l) {
			    if (order2[l] < order1[j])
				++nc;
			}
		    }
		}
	    }
            JPProgress.makeProgress (n_levels-1, 1);
	}
        JPProgress.finishSection ();

	return nc;
    }

    /**
     * Sorts the level by weight (centre y), then spreads out nodes closer than ygap. Starting from
     * node k, it gathers following nodes that start before the group's end plus ygap, re-centres
     * the group on its old extent and lays it out with ygap gaps. Example with ygap 10: A at 50
     * and B at 55, both of height 20, become A 37.5 and B 67.5. Passes repeat until one moves
     * nothing or more than 2 * n_nodes groups have moved.
     */
    private void sortNodes(GraphLayeredLayout.NodePool nodes)
    {
	final double delta0 = 0.5;
	final double delta1 = ygap;

	final int n_nodes = nodes.size();
	int iter = 0;

	Collections.sort(nodes, new Comparator() {
		public int compare(Object o1, Object o2)
		{
		    Node n1 = (Node)o1;
		    Node n2 = (Node)o2;
		    return Double.compare(n1.weight, n2.weight);
		}
	    });

	boolean done = false;
	while (!done) {
	    done = true;
	    for (int k = 0; k < n_nodes; ++k) {
		Node n = (Node)nodes.nodeAt(k);
		double w = n.bounds.height;

		double bot = n.weight-(w)/2.0;
		double top = bot+w;
		double span = top-bot;
		int m;

		for (m = k+1; m < n_nodes; ++m) {
		    Node mn = (Node)nodes.nodeAt(m);
		    w = mn.bounds.height;
		    double mn_top = mn.weight-w/2.0;
		    if (mn_top+delta0 >= top+delta1) {
			break;
		    }
		    span += delta1+w;
		    mn_top += w;
		    if (mn_top > top)
			top = mn_top;
		}
		if (m > k+1) {
		    // some stacking has occurred
		    double nb = (bot+top)/2.0-span/2.0; // center it
		    for (int i = k; i < m; ++i) {
			Node r = (Node)nodes.nodeAt(i);
			r.weight = nb+r.bounds.height/2.0;
			nb += r.bounds.height+ygap;
		    }
		    ++iter;
		    done = iter > 2 * n_nodes;
		}
	    }
	}
    }

    /**
     * Each node's weight becomes the mean weight of its incoming segments' sources, ignoring
     * self-loops; nodes with no such sources keep their weight. value is an int, so each addition
     * truncates: sources 10.7 and 20.6 sum to 30 and give 15.
     */
    private void calcBarycenterUp(GraphLayeredLayout.NodePool nodes)
    {
	GraphLayeredLayout.NodePool layer = nodes;
	int n_nodes = layer.size();

	for (int i = 0; i < n_nodes; ++i) {
	    Node n = (Node)layer.nodeAt(i);
	    Vector up_segments = n.in_segments;
	    int value = 0;
	    int count = 0;
	    for (int k = up_segments.size()-1; k >= 0; --k) {
		Node un = (Node)((GraphLayout.EdgeSegment)up_segments.elementAt(k)).from;
		if (un != n) {
		    value += un.weight;
		    ++count;
		}
	    }
	    if (count != 0)
		n.weight = (int)((value+0.0)/count);
	}
    }


    private void calcBarycenterDown(GraphLayeredLayout.NodePool nodes)
    {
	GraphLayeredLayout.NodePool layer = nodes;
	int n_nodes = layer.size();

	for (int i = 0; i < n_nodes; ++i) {
	    Node n = (Node)layer.nodeAt(i);
	    Vector down_segments = n.out_segments;
	    int value = 0;
	    int count = 0;
	    for (int k = down_segments.size()-1; k >= 0; --k) {
		Node dn = (Node)((GraphLayout.EdgeSegment)down_segments.elementAt(k)).to;
		if (dn != n) {
		    value += dn.weight;
		    ++count;
		}
	    }
	    if (count != 0)
		n.weight = (int)((value+0.0)/count);
	}
    }


    /**
     * Like calcBarycenterUp, but averages the sources and targets of all segments together.
     */
    private void calcBarycenterBalanced(GraphLayeredLayout.NodePool nodes)
    {
	GraphLayeredLayout.NodePool layer = nodes;
	int n_nodes = layer.size();
	int value = 0;
	int count = 0;

	for (int i = 0; i < n_nodes; ++i) {
	    Node n = (Node)layer.nodeAt(i);
	    Vector down_segments = n.out_segments;
	    Vector up_segments = n.in_segments;
	    value = 0;
	    count = 0;

	    for (int k = down_segments.size()-1; k >= 0; --k) {
		Node dn = (Node)((GraphLayout.EdgeSegment)down_segments.elementAt(k)).to;
		if (dn != n) {
		    value += dn.weight;
		    ++count;
		}
	    }
	    
	    for (int k = up_segments.size()-1; k >= 0; --k) {
		Node un = (Node)((GraphLayout.EdgeSegment)up_segments.elementAt(k)).from;
		if (un != n) {
		    value += un.weight;
		    ++count;
		}
	    }
	    if (count != 0)
		n.weight = (int)((value+0.0)/count);
	}
    }


    /**
     * Runs one sweep of weight updates chosen by pass % 3. Case 0 runs from level 1 forward using
     * sources, case 1 runs from the second-to-last level back using targets, and case 2 uses both
     * from a start level that moves forward as pass grows. Each level is re-sorted straight away,
     * so the next level averages updated weights.
     */
    private void baryCenter(int pass)
    {
	int n_levels;
	GraphLayeredLayout.NodePool layer;
        int index;

        JPProgress.newSection ("PSLayoutCalcCenter");
	n_levels = levels.size();
	{
	    switch (pass%3) {
	    case 0:
		for (index = 1; index < n_levels; ++index) {
		    layer = levels.levelAt(index); 
		    calcBarycenterUp(layer);
		    sortNodes(layer);
                    JPProgress.makeProgress (n_levels-1, 1);
		}
		break;

	    case 1:
		for (index = n_levels-2; index >= 0; --index) {
		    layer = levels.levelAt(index);
		    calcBarycenterDown(layer);
		    sortNodes(layer);
                    JPProgress.makeProgress (n_levels-1, 1);
		}
		break;

	    case 2:
		// With 9 levels, pass 2 gives 0 and pass 20 gives 6, so pass 20 updates levels 7 and 8,
		// then levels 6 down to 0.
		int alt_index = (int)((levels.size()-1)*(pass+0.0)/MAX_ITER);
		for (index = alt_index+1; index < n_levels; ++index) {
		    layer = levels.levelAt(index);
		    calcBarycenterBalanced(layer);
		    sortNodes(layer);
                    JPProgress.makeProgress (n_levels-1, 1);
		}
		for (index = alt_index; index >= 0; --index) {
		    layer = levels.levelAt(index);
		    calcBarycenterBalanced(layer);
		    sortNodes(layer);
                    JPProgress.makeProgress (n_levels-1, 1);
		}
		break;
	    }
        }

        JPProgress.finishSection ();
    }

    private void saveWeights()
    {
	int n_levels;
	GraphLayeredLayout.NodePool layer;

	n_levels = levels.size();
	{
	    int n_nodes;
	    Node n;

	    for (int index = 0; index < n_levels; ++index) {
		layer = levels.levelAt(index);

		n_nodes = layer.size();
		for (int nindex = 0; nindex < n_nodes; ++nindex) {
		    n = (Node)layer.nodeAt(nindex);
		    n.save_weight = n.weight;
		}
	    }
	}
    }


    private void assignWeights()
    {
	int n_levels;
	GraphLayeredLayout.NodePool layer;

	n_levels = levels.size();
	{
	    int n_nodes;
	    Node n;

	    for (int index = 0; index < n_levels; ++index) {
		layer = levels.levelAt(index);

		n_nodes = layer.size();
		for (int nindex = 0; nindex < n_nodes; ++nindex) {
		    n = (Node)layer.nodeAt(nindex);

		    n.weight = n.save_weight;
		}
	    }
	}
    }

    /**
     * Fewer passes for larger graphs: under 3000 nodes gives 24, under 4000 gives 18, under 5000
     * gives 12, under 6000 gives 6, under 12000 gives 3, and otherwise 1.
     */
    int getMaxIteration()
    {
	int nl = lnodes.size();
	int val = 1;

	if(nl<3000) val = MAX_ITER;
	else if(nl<4000) val = MAX_ITER/2+MAX_ITER/4;
	else if(nl<5000) val = MAX_ITER/2;
	else if(nl<6000) val = MAX_ITER/4;
	else if(nl<12000) val = MAX_ITER/8;
	else val = 1;

	if(val<1)val=1;
	return val;
    }

    private final static int MAX_ITER = 24;

    /**
     * Starts each weight at its node's centre y from initialCoords, then snapshots whenever a pass
     * gives no more crossings than the best so far; ties replace the snapshot. The best snapshot,
     * or the starting weights if no pass matched, is restored at the end.
     */
    private void massageCoords()
    {
	// propagate middle coordinates back up and down.
	int n_levels = levels.size();
	{
	    int n_nodes;
	    GraphLayeredLayout.NodePool pool;
	    Node n;

	    for (int index = 0; index < n_levels; ++index) {
		pool = levels.levelAt(index);

		n_nodes = pool.size();
		for (int nindex = 0; nindex < n_nodes; ++nindex) {
		    n = (Node)pool.nodeAt(nindex);
		    n.weight = n.bounds.y+n.bounds.height/2.0;
		}
	    }
	}


        saveWeights();
	int best_crossings = computeCrossings();
        long start = System.currentTimeMillis();
        int maxIteration = getMaxIteration();
	for (int index = 0; index < maxIteration; ++index) {
	    baryCenter(index);
	    int n_crossings = computeCrossings();
	    if (n_crossings <= best_crossings) {
		saveWeights();
		best_crossings = n_crossings;
	    }
            // timeout is compared with elapsed milliseconds after each pass; a value of 0 or below
            // means no limit.
            if (timeout > 0) {
                long now = System.currentTimeMillis();
                if (now - start > timeout) {
                    GENERAL_LOG.finer ("Timing out of loop after " +
                                      (now - start) + " milliseconds, did " + (index+1) +
                                      " iterations");
                    break;
                }
            }
	}
	assignWeights();
    }


    private void finalCoords()
    {
	// set node order and final y coordinates from the weights.
	int n_levels = levels.size();
	{
	    int n_nodes;
	    GraphLayeredLayout.NodePool pool;
	    Node n;

	    for (int index = 0; index < n_levels; ++index) {
		pool = levels.levelAt(index);
		n_nodes = pool.size();
		// order follows the final weights
		Collections.sort(pool, new Comparator() {
			public int compare(Object o1, Object o2)
			{
			    return Double.compare(((Node)o1).weight, ((Node)o2).weight);
			}
		    });

		for (int nindex = 0; nindex < n_nodes; ++nindex) {
		    n = (Node)pool.nodeAt(nindex);
		    n.order = nindex;
		    // y is the top edge, truncated toward zero.
		    n.bounds.y = (int)(n.weight - n.bounds.height/2.0);
		}
	    }
	}

        JPProgress.newSection ("PSLayoutCalcEdgeCoord");
	calcEdgeCoordinates();
	JPProgress.finishSection();

        JPProgress.newSection ("PSLayoutCalcRoute");
	calcEdgeRoutes();
	JPProgress.finishSection();
    }

    /**
     * Padding 2 makes the tested rectangle 4 wider and 4 taller than the node.
     */
    private boolean segmentIntersects(GraphLayout.EdgeSegment e, Node n, int padding)
    {
	Rectangle r = new Rectangle(n.bounds);
	r.grow(padding, padding);
	return lineIntersects(r, e.p1, e.p2);
    }

    private boolean checkIntersections(GraphLayout.EdgeSegment e, GraphLayeredLayout.NodePool pool)
    {
	Node n;

	int cnt = pool.size();
	for (int i = 0; i < cnt; i++) {
	    n = (Node)pool.nodeAt(i);
	    if (n instanceof DummyNode)
		continue;
	    if (segmentIntersects(e, n, 2))
		return true;
	}
	return false;
    }

    /**
     * Pushes the segment ends at a dummy to the sides of r: the incoming segment's end goes to r.x
     * and the outgoing segment's end to r.x + width, with p1 or p2 picked by the direction of
     * in_s.
     */
    private void moveSegments(GraphLayout.EdgeSegment in_s,
			      GraphLayout.EdgeSegment out_s, Rectangle r) 
    {
	if (in_s.p2.x < in_s.p1.x) {    // right edge
	    in_s.p1.x = r.x;
	    out_s.p2.x = r.x+r.width;
	}
	else {			// left edge
	    in_s.p2.x = r.x;
	    out_s.p1.x = r.x+r.width;
	}
    }

    /**
     * After the base pass, each dummy whose segment passes through a real node of its level is
     * moved to the level's left or right side. If both sides are still hit, the two segments are
     * stretched across the level. Dummies with a negative level are skipped.
     */
    protected void calcEdgeCoordinates()
    {
	Node n;
	GraphLayout.EdgeSegment out_s, in_s;

        JPProgress.newSection ("PSLayoutCalcRawEdgeCoord");
	super.calcEdgeCoordinates();
        JPProgress.finishSection ();

        int done = 0;
	int cnt = dummies.size();
	for (int i = 0; i < cnt; i++, done++) {

            if (done >= 100) {
                // progress is only updated every 100th iteration
                JPProgress.makeProgress (cnt, 95);
                done = 0;
            }

	    n = (Node)dummies.elementAt(i);
	    if (n.level < 0)
		continue;
	    NodePool lev = levels.levelAt(n.level);

	    in_s = (GraphLayout.EdgeSegment)n.in_segments.elementAt(0);
	    out_s = (GraphLayout.EdgeSegment)n.out_segments.elementAt(0);
	    // For a right-to-left edge the segments swap roles, so in_s below is the outgoing one.
	    if (in_s.p2.x < in_s.p1.x) { // right edge
		GraphLayout.EdgeSegment e = in_s; in_s = out_s; out_s = e;
	    }

	    // first check incoming edge
	    boolean in_hit = checkIntersections(in_s, lev);
	    if (in_hit) {
		// move edge to left edge of node's level
		n.moveToInternal(lev.bounds.x, n.bounds.y);
	    }

	    // check outgoing edge
	    if (checkIntersections(out_s, lev)) {
		// move edge to right edge of node's level
		if (in_hit)
		    moveSegments(in_s, out_s, lev.bounds);
		else {
		    n.moveToInternal(lev.bounds.x+lev.bounds.width, n.bounds.y);
		    // check incoming edge again
		    if (checkIntersections(in_s, lev)) {
			moveSegments(in_s, out_s, lev.bounds);
		    }
		}
	    }
        }
    }

    /**
     * Places levels left to right starting from xgap, each vertically centred below a ygap margin.
     * Each level's visible nodes are stacked downward with ygap gaps and centred in the level
     * width. Example: a total height of 300, a level height of 100 and ygap 10 give a first node
     * at y 110. A level with nothing visible gets its x but does not advance it.
     */
    private void initialCoords()
    {
	NodePool pool;

	levels.calcMetrics();
	int x = xgap;
	int y;
	int n_levels = levels.size();

	maxLevelWidth = maxLevelHeight = 0;

	for (int index = 0; index < n_levels; ++index) {
	    pool = levels.levelAt(index);

	    int n_nodes = pool.size();
	    y = ygap+(levels.bounds.height-pool.bounds.height)/2;

	    pool.bounds.x = x;
	    pool.bounds.y = y;

	    if (pool.num_visible > 0) { // if level is visible
		
		for (int nindex = 0; nindex < n_nodes; ++nindex) {
		    Node n = (Node)pool.nodeAt(nindex);
		    if (n.hidden) continue;

		    n.bounds.x = x+(pool.bounds.width-n.bounds.width)/2;
		    n.bounds.y = y;
		    y += ygap+n.bounds.height;
		}

		x += xgap+pool.bounds.width;

		if (maxLevelHeight < pool.bounds.height)
		    maxLevelHeight = pool.bounds.height;

		if (maxLevelWidth < pool.bounds.width)
		    maxLevelWidth = pool.bounds.width;
	    }
	}
	bounds.setBounds(levels.bounds);
    }

    int getLevelWidth()
    {
	return maxLevelWidth+xgap;
    }

    int getLevelHeight()
    {
	return maxLevelHeight+ygap;
    }

    /**
     * Only the preferred direction gets a margin: 1.5 levels, by width for east and west and by
     * height for south and north. With maxLevelWidth 100 and xgap 20 this is 180.
     */
    public int getPreferredMargin(int direction)
    {
	if (preferredMarginDir != direction)
	    return 0;

	switch (direction) {
	case MARGIN_EAST:
	case MARGIN_WEST:
	    return (getLevelWidth()*3)/2;

	case MARGIN_SOUTH:
	case MARGIN_NORTH:
	    return (getLevelHeight()*3)/2;

	}
	return 0;
    }

    //////////// ====================State Related
    private Vector saved_dummies=null;

    /**
     * Deep-copies the dummies list before saving the base state; if the copy fails, the base state
     * is not saved. A null dummies list keeps any earlier saved copy.
     */
    public void saveState() throws JPAction.StateChangeException
    {
	try
	{
	    if ( dummies != null )
	    {	
		saved_dummies = DeepCloneableObject.deepClone(dummies);
	    }
	} catch ( DeepCloneException exp )
	{
	    throw new JPAction.StateChangeException();
	}
	
	super.saveState();
    }
    
    public void restoreState() throws JPAction.StateChangeException
    {
	// The saved vector itself becomes the live list, so dummies created later also land in it;
	// with nothing saved, dummies becomes null.
	dummies = saved_dummies;
	super.restoreState();
    }
    
    public void clearState()
    {
	saved_dummies = null;
	super.clearState();
    }

    public class Node extends GraphLayeredLayout.Node
    {
	double weight;		// used internally during layout stage
	/**
	 * Best weight so far, kept by saveWeights and put back by assignWeights.
	 */
	double save_weight;
	
	public Node() { super();}
	public Node(GraphLayout.NodeInterface i)
	{
	    super(i);
	}
	
	/**
	 * Returning this subclass keeps copies a Node, and as an inner class the copy belongs to the
	 * same layout as the original.
	 */
	public DeepCloneableObject createNewInstance()
	{
	    return new Node();
	}
	
	protected void deepCloneInternal(DeepCloneableObject shadow) throws DeepCloneException 
	{
	    super.deepCloneInternal(shadow);
	    Node t = (Node)shadow;
	    
	    t.weight = weight;
	    t.save_weight = save_weight;
	}
    };

    public class DummyNode extends Node
    {
	public DummyNode() {}
	
	/**
	 * With f false the node makes its own DummyGraphNode and joins dummies. The no-argument
	 * constructor used by createNewInstance does neither, so copies do not grow dummies.
	 */
	public DummyNode(boolean f)
	{
	    super(null);
	    if (!f) {   // if f == true it has been init'd elsewhere.
		init(new GraphLayout.DummyGraphNode());
		dummies.addElement(this);
	    }
	}
	
	public DeepCloneableObject createNewInstance()
	{
	    return new DummyNode();
	}
    };
};
