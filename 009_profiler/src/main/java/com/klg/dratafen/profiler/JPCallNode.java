/*
 * Represents one method in a profiler call graph, backed by the calling-context-tree (CCT) node
 * ids of a profiler snapshot that belong to that method. The CCT ids are added one by one with
 * addCCTNode. isolate, MDisolate and isolateDataTo then walk those ids through the
 * ProfilerDataSource to build fresh parent and child nodes or summed data. Per-line data is loaded
 * on demand into an array that ends with a totals slot. Label, size, tooltip and mouse methods
 * read static state shared by every node: the renderer, colour metric, call graph and popup menus.
 * The setters and createPopupMenu must run before those methods use that state.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunInfo;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.GraphRendererInterface;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseMetric;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.datasource.ProfilerDataSource;
import com.klg.dratafen.util.LongArray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.TreeSet;

public class JPCallNode extends JPMethodNode implements Cloneable, GraphModel.NodeInterface {
    /**
     * Sentinel -1. addLineData checks it in the snapshot's per-line self times to skip a line, and
     * getHierTime returns it when no line data exists.
     */
    public final static int NOVALUE = -1;
    /**
     * Shared by every node; getRenderer creates a default one on first use if setRenderer was
     * never called.
     */
    protected static PerfNodeRenderer renderer = null;
    /**
     * Supplies the background colour, short data tip and tooltip text for all nodes. It is
     * dereferenced without a null check, so setColorMetric must run before those are drawn.
     */
    protected static BaseMetric colorMetric = null;
    /**
     * getMethodLabel and getClazzLabel fall back to super.toString() when this is null, but
     * getGraphModel and getSize dereference it directly.
     */
    protected static JPCallGraph callGraph = null;
    // List of CCT nodes for this node
    protected LongArray cct_nodes = new LongArray(8);
    // CCT nodes that recursively contribute to this node
    protected Hashtable recursiveContributors;

    // Line data
    protected JPMethodData[] lines;

    // Detail level used when creating/inserting a node
    protected int detail_level;
    // Current detail level of this node
    protected int display_detail_level;

    /**
     * Compared with ProfilerConstants ROOT_NODE_TYPE and THREAD_NODE_TYPE. It chooses the popup
     * menu, whether isolate adds a copy of the real root, whether MDisolate adds caller nodes, and
     * whether a parent makes a node an entry point.
     */
    protected int node_type;

    // Is this node the end of a recursive edge
    protected boolean isRecursive;
    // A node where context determines edge target
    protected boolean isRecursiveContributor;

    // Shared popup menus
    protected static JPPopupMenu methodPopup;
    /**
     * Built together with methodPopup in createPopupMenu; getPopupMenu hands it out for root-type
     * nodes.
     */
    protected static JPPopupMenu rootPopup;
    protected static JPPopupMenu threadPopup;

    /**
     * Static, so a new metric recolours and relabels every node at once.
     */
    protected static void setColorMetric(BaseMetric v) {
        colorMetric = v;
    }

    protected static void setCallGraph(JPCallGraph cg) {
        callGraph = cg;
    }

    /**
     * Builds the three shared menus only once; afterwards the cached methodPopup is returned
     * whatever prefix is passed. When the resource manager has no popup under the prefix, it
     * returns null and leaves all three unset. Example: prefix "cg" creates menus from "cgRoot",
     * "cgThread" and "cgMethod".
     */
    protected static JPPopupMenu createPopupMenu(String prefix) {
        if (methodPopup != null)
            return methodPopup;

        if (JPResourceManager.getInstance().getPopup(prefix) == null)
            return null;

        rootPopup = JPApplication.appl.createResourcePopup(prefix + "Root");
        threadPopup = JPApplication.appl.createResourcePopup(prefix + "Thread");
        methodPopup = JPApplication.appl.createResourcePopup(prefix + "Method");

        return methodPopup;
    }

    public JPCallNode(long id, JPCallModel model, JPMethod method) {
        super(id, model, method);
        // Registers the node with its model as part of construction, so no separate add step is
        // needed.
        model.addNode(this);
    }

    public JPCallGraphModel getGraphModel() {
        // Throws NullPointerException if setCallGraph has not been called.
        return ((JPCallGraphModel)callGraph.getGraphModel());
    }

    public void trimToSize() {
        cct_nodes.trimToSize();
    }

    public JPCallModel getCGModel() {
        return (JPCallModel)getModel();
    }

    /**
     * Appends without checking for duplicates; an id added twice is walked twice by isolate,
     * MDisolate and isolateDataTo, so its values are counted twice.
     */
    public final void addCCTNode(long cctNode) {
        cct_nodes.addElement(cctNode);
    }

    public final LongArray getCCTNodes() {
        return cct_nodes;
    }

    /**
     * Reads the totals slot at the end of lines, so the value covers every recorded line. mindex 4
     * to 7 select hierarchical time, self time, hierarchical memory or self memory. Any other
     * index, or no line data, yields 0.
     */
    public long getLineTotal(int mindex) {
        long rc = 0;
        JPMethodData d = hasLineData() ? lines[lines.length-1] : null;
        if (d != null) {
            switch(mindex) {
            case 4: // time_hier
                rc = d.hier_time;
                break;
            case 5: // time_self
                rc = d.self_time;
                break;
            case 6: // heap_hier
                rc = d.hier_memory;
                break;
            case 7: // heap_self
                rc = d.self_memory;
                break;
            }
        }
        return rc;
    }

    /**
     * Fills lines only when the snapshot's recording level for the method is 1; any other level
     * stores an empty array, which hasLineData treats like data that was never loaded. The array
     * holds one slot per source line plus a trailing totals slot.
     */
    public void addLineData() {
        JPCallModel jpcg = (JPCallModel) model;
        ProfilerDataSource snapshot = jpcg.getProfilerSnapshot();
        long mid = method.getID();

        int rl = snapshot.getRecordingLevel(mid);
        if (rl == 1) {
            // Prepare the array for line level
            lines = new JPMethodData[snapshot.getNumLines(mid) + 1];

            // Get the line level data
            long[] selfc = snapshot.getLineCallCounts(mid);
            // The per-line arrays follow the same indexing as lines, without the totals slot;
            // entry i belongs to source line startLine + i, which is the mapping getLineData
            // relies on.
            long[] selft = snapshot.getLineSelfTimes(mid);
            long[] hiert = snapshot.getLineCumulTimes(mid);
            long self_time = 0;
            long hier_time = 0;
            long self_memory = 0;
            long hier_memory = 0;
            long calls = 0;

            long[] selfm;
            long[] hierm;
            // Without object data, the memory arrays are zero-filled so the summing loop below can
            // treat both cases alike.
            if (snapshot.hasObjectData()) {
                selfm = snapshot.getLineSelfObjs(mid);
                hierm = snapshot.getLineCumulObjs(mid);
            }
            else {
                selfm = new long[lines.length];
                hierm = new long[lines.length];
                for (int i = 0; i < lines.length; i++) {
                    selfm[i] = 0;
                    hierm[i] = 0;
                }
            }

            // Create a structure to hold all the data
            for (int i = 0; i < lines.length - 1; i++) {
                // A line whose self time is NOVALUE keeps a null slot and adds nothing to the
                // totals. Example: self times {5, -1, 3} give slots 0 and 2, a null slot 1 and a
                // self total of 8.
                if (selft[i] != NOVALUE) {
                    lines[i] = new JPMethodData(selft[i], hiert[i],
                                                selfm[i], hierm[i], selfc[i]);
                    self_time += selft[i];
                    hier_time += hiert[i];
                    self_memory += selfm[i];
                    hier_memory += hierm[i];
                    calls += selfc[i];
                }
            }
            // The totals slot; getLineData never returns it, because its index range stops one
            // short of the array end.
            lines[lines.length - 1] = new JPMethodData(self_time, hier_time,
                                                       self_memory, hier_memory,
                                                       calls);
        }
        else {
            lines = new JPMethodData[0];
        }
    }

    public final boolean hasLineData() {
        // A method with zero lines at recording level 1 still gets a one-slot array holding only
        // totals, so this reports true.
        return (lines != null && lines.length != 0) ? true : false;
    }
    public final JPMethodData getLineData(int line) {
        JPMethodData res = null;
        if (lines == null || lines.length == 0)
            return res;

        int t = line - method.getStartLine();
        if (t >= 0 && t < (lines.length - 1))
            res = lines[t];
        return res;
    }

    public final long getHierTime(int line) {
        // Stays NOVALUE for lines outside the method, lines without samples, or before addLineData
        // has run.
        long result = NOVALUE;
        JPMethodData d = getLineData(line);
        if (d != null)
            result = d.hier_time;
        return result;
    }

    /**
     * Create an iterator of the nodes parents.
     */
    public BaseModel.NodeIterator parentIterator() {
        // Wraps the parents set for the model's iterator and tells it whether this node is the
        // model's root.
        return((JPCallModel)model).createNodeIterator(new
                                                      BaseNode.SunIsSillyEnumeration(parents.iterator()),
                                                      false,
                                                      ((JPCallModel)model).isRoot(this));
    }

    // This DOES NOT clone cct_nodes or parents. Use isolate() for that.
    public Object clone() {
        Object result = null;
        try {
            // Shallow copy: the clone shares data, lines, cct_nodes and the parent and child sets
            // until a caller replaces them, as isolate, MDisolate and newNode do.
            result = super.clone();
        }
        catch(CloneNotSupportedException e) {
            // We're both the clonee and the clone so this won't happen
            throw(new InternalError());
        }
        return result;
    }

    public JPCallNode isolate() {
        // Builds a detached copy. For each CCT id, the caller's method becomes a parent that
        // accumulates this CCT node's values, and each callee's method becomes a child that
        // accumulates the callee's values. The copy's own data object is still the one this node
        // holds, because clone is shallow.
        JPCallNode result = (JPCallNode)this.clone();
        // If isolating a method, we cache information from its
        // parents by cloning them and putting them as parents
        // of this clone.
        // We then go through all the cct nodes to find who calls them.
        //
        // We insert the parents into the graph as having time
        // in which they call this method.
        // This means we won't have to do the parent recursion
        // thing.
        JPCallModel jpcg = (JPCallModel) model;
        JPCallNode methodparent;
        long methodid = method.getID();

        // Need a list of parents so we can reuse the same parent if
        // we find it more than once.
        Hashtable childnodes = new Hashtable();
        // Keyed by method id, so several CCT nodes with the same caller or callee method
        // accumulate into one parent or child node instead of creating duplicates.
        Hashtable parentnodes = new Hashtable();
        // Fresh sets, ordered with this node as the comparator, replace the ones shared through
        // clone, so edges added to the copy leave this node's edges untouched.
        result.parents = new TreeSet(this);
        result.parentCount = 0;
        result.children = new TreeSet(this);
        result.childCount = 0;
        // If this node is a root, then if this isn't an entry point, we
        // don't do the "put in a parent" thing
        if (jpcg.isRoot(this) && getNodeType() != ProfilerConstants.ROOT_NODE_TYPE) {
            JPCallNode realroot = (JPCallNode)jpcg.getRealRoot().clone();
            realroot.parents = new TreeSet();
            realroot.parentCount = 0;
            realroot.children = new TreeSet();
            realroot.childCount = 0;
            result.addParent(realroot);
            realroot.addChild(result);
        }

        ProfilerDataSource profileSnapshot = jpcg.getProfilerSnapshot();

        int sz = cct_nodes.size();
        for (int i= 0; i < sz; i++) {
            long cctNodeId = cct_nodes.elementAt(i);

            // Deal with the method cct parent
            long methodNode = profileSnapshot.getParent(cctNodeId);

            // A cct node without a parent has no caller to add
            if (methodNode != 0) {
                // DrataFen id method of the parent
                long parentMethodId = profileSnapshot.getDrataFenId(methodNode);

                // Only the first CCT node seen for a caller method creates and links the parent;
                // later ones reach the else branch and reuse it.
                if (!parentnodes.containsKey(parentMethodId)) {
                    // We create it as a parent
                    methodparent = newNode(parentMethodId, true);
                    if (methodparent == null) {
                        // ongoing recursion, since we obviously
                        // have the parent in our hashtable
                        methodparent =
                            (JPCallNode) parentnodes.get(parentMethodId);
                    } else {
                        // Track this new guy
                        parentnodes.put(parentMethodId, methodparent);

                        result.addParent(methodparent);
                        methodparent.addChild(result);
                    }
                } else {
                    methodparent =
                        (JPCallNode) parentnodes.get(parentMethodId);
                }

                if (methodparent != null) {
                  // The values added are this method's CCT node values, not the caller's, so the
                  // parent's data measures time spent calling this method from there. Example: two
                  // CCT nodes under the same caller with cumulative times 30 and 20 give that
                  // parent both amounts.
                  methodparent.data.addValues(cctNodeId, true, profileSnapshot);
                }

                // For a recursive CCT node, the method just above the recursion target also
                // becomes a parent, and its hierarchical totals are reduced by this CCT node's
                // cumulative values.
                if (profileSnapshot.isRecursive(cctNodeId)) {
                    methodNode = profileSnapshot.getRecursiveParent(cctNodeId);
                    // back up to the method of the recursion
                    methodNode = profileSnapshot.getParent(methodNode);
                    // If we're recursive, we treat it as if there is a method
                    // recursed upon. Need to back out the time we included
                    // out prematurely
                    if (methodNode != 0) {
                        // DrataFen id method of the parent
                        parentMethodId = profileSnapshot.getDrataFenId(methodNode);

                        if (!parentnodes.containsKey(parentMethodId) ) {
                            // We create it as a parent
                            methodparent = newNode(parentMethodId, true);
                            if (methodparent == null) {
                                // ongoing recursion, since we obviously
                                // have the parent in our hashtable
                                methodparent =
                                    (JPCallNode) parentnodes.get(parentMethodId);
                            } else {
                                // Track this new guy
                                parentnodes.put(parentMethodId, methodparent);

                                result.addParent(methodparent);
                                methodparent.addChild(result);
                            }
                        }
                        else {
                            methodparent =
                                (JPCallNode) parentnodes.get(parentMethodId);
                        }

                        if (methodparent != null) {
                            // Example: a recursion parent holding hier_time 100, with a recursive
                            // CCT node whose cumulative time is 40, ends at 60; memory is reduced
                            // the same way with cumulative objects.
                            methodparent.data.hier_time -= profileSnapshot.getCumulTime(cctNodeId);
                            methodparent.data.hier_memory -= profileSnapshot.getCumulObjs(cctNodeId);
                        }
                    }
                }
            }

            // Now add the children of the node
            JPCallModel.ChildIterator childs = jpcg.childIterator(cctNodeId);

            // Visits every callee CCT node of the current CCT node through the model's child
            // iterator.
            while (childs.hasMoreElements()) {

                // Get the next child of the node
                long cctchildNode = childs.nextElement();
                long childMethodId = profileSnapshot.getDrataFenId(cctchildNode);

                // If this is a self call we don't want to add parent data
                if (childMethodId == methodid) {
                    // Self calls are skipped, so the method never shows up as its own child.
                    continue;
                }

                JPCallNode methodchild;
                // The first callee of a given method creates and links the child once; repeated
                // callees of that method only add their values.
                if (!childnodes.containsKey(childMethodId)) {
                    // We create it as a child
                    methodchild = newNode(childMethodId, false);
                    methodchild.addParent(result);
                    childnodes.put(childMethodId, methodchild);
                    result.addChild(methodchild);
                } else {
                    methodchild = (JPCallNode) childnodes.get(childMethodId);
                }

                methodchild.data.addValues(cctchildNode, true, profileSnapshot);
            }
        }

        // Runs once, after every parent and child edge of the copy has been attached.
        result.calcSizes();

        return result;
    }

    /**
     *
     * Multi-Destination Isolate
     *
     */
    public JPCallNode MDisolate() {
        // Unlike isolate, this rebuilds the copy's data from scratch by summing every CCT node.
        // Recursive CCT nodes add their cumulative time to recursive_time and recursive_calls
        // instead of hier_time, and record themselves in recursiveContributors so the recursion
        // can be traced back.
        JPCallNode result = (JPCallNode)this.clone();

        long methodid = method.getID();

        // Fresh data, so the rollup below does not write into the data object this node shares
        // with the clone.
        result.data = new JPMethodData();

        Hashtable childnodes = new Hashtable();
        Hashtable parentnodes = new Hashtable();
        result.parents = new TreeSet(this);
        result.parentCount = 0;
        result.children = new TreeSet(this);
        result.childCount = 0;

        JPCallModel jpcg = (JPCallModel) model;
        ProfilerDataSource profileSnapshot = jpcg.getProfilerSnapshot();

        // For each CCTnode involved (i.e. all those that call this method)
        for (int i= 0; i < cct_nodes.size(); i++) {
            long cctNodeId = cct_nodes.elementAt(i);
            // Id 0 is skipped, because the code elsewhere treats 0 as "no node", as in the
            // first-child and sibling loop below.
            if (cctNodeId == 0)
                continue;

            long calleeId=0;
            int sourcenodetype = profileSnapshot.getNodeType(cctNodeId);
            // Node type 1 marks a recursive cct node
            boolean cctNodeIsRecursive = (sourcenodetype ==
                                          1) ?
                true : false;

            // Fixup node data

            long numCalls = profileSnapshot.getNumCalls(cctNodeId);
            long selfTime = profileSnapshot.getSelfTime(cctNodeId);
            long cumulTime = profileSnapshot.getCumulTime(cctNodeId);
            long numCatches = profileSnapshot.getNumCatches(cctNodeId);
            long numExceptionExits =
                profileSnapshot.getNumExceptionExits(cctNodeId);

            // Roll up all the information from CCT nodes into the method node
            result.data.num_calls += numCalls;
            result.data.self_time += selfTime;
            result.data.num_catches += numCatches;
            result.data.num_exception_exits += numExceptionExits;

            // Example: CCT nodes with cumulative times 50 (normal) and 20 (recursive, 3 calls)
            // give hier_time 50, recursive_time 20 and recursive_calls 3. cumulTime becomes 0, so
            // the parent below gets no hierarchical time from the recursive node.
            if (cctNodeIsRecursive) {
                // Remove from time totals, record recursion times
                result.isRecursive = true;
                result.data.recursive_time += cumulTime;
                result.data.recursive_calls += numCalls;
                cumulTime = 0;
            } else {
                result.data.hier_time += cumulTime;
            }

            // Need to deal w/ where the data came from now

            if (getNodeType() != ProfilerConstants.ROOT_NODE_TYPE) {
                // Root-type nodes get no parents. For other nodes, each distinct caller method
                // gets one parent node that accumulates calls, exception exits, self time and
                // non-recursive cumulative time.
                long tempparent = profileSnapshot.getParent
                    (cctNodeId);
                long parentMethodId = profileSnapshot.
                    getDrataFenId(tempparent);
                JPCallNode newparent = (JPCallNode)parentnodes.get
                    (parentMethodId);
                if (newparent == null) {
                    newparent = newNode(parentMethodId, true);
                    parentnodes.put(parentMethodId, newparent);
                }
                result.addParent(newparent);
                newparent.addChild(result);
                newparent.data.num_calls += numCalls;
                newparent.data.num_exception_exits += numExceptionExits;
                newparent.data.self_time += selfTime;
                newparent.data.hier_time += cumulTime;
                // Register who to blame, if this is a recursed edge
                if (cctNodeIsRecursive) {
                    // Walks up from the CCT node's parent to the node whose own parent is the
                    // recursion target. That node's method becomes a "hidden" child of the copy,
                    // its hierarchical time is lowered by this CCT node's self time, and it is
                    // flagged as a recursive contributor.
                    long cctRecursiveTarget = 0;
                    cctRecursiveTarget =
                        profileSnapshot.getRecursiveParent(cctNodeId);

                    if (result.recursiveContributors == null) {
                        result.recursiveContributors = new Hashtable();
                    }

                    // Note who forced us to be non-entrypoint
                    result.recursiveContributors.put(cctNodeId, cctNodeId);

                    newparent.isRecursiveContributor = true;

                    // Remove hidden time
                    long curNodeId = profileSnapshot.getParent(cctNodeId);

                    // When the direct parent is the target, there is nothing to hide; continue
                    // moves to the next CCT node, which for a recursive node would skip the callee
                    // loop anyway.
                    if (curNodeId == cctRecursiveTarget)
                        continue;

                    long possibleTarget =
                        profileSnapshot.getParent(curNodeId);
                    // Example: for target T with chain T, A, B above CCT node N, curNodeId starts
                    // at B, moves to A, and stops when the next parent is T, so A's method becomes
                    // the hidden child.
                    while (possibleTarget != cctRecursiveTarget) {
                        curNodeId = possibleTarget;
                        possibleTarget =
                            profileSnapshot.getParent(curNodeId);
                    }
                    long parentId = profileSnapshot.getDrataFenId(curNodeId);

                    JPCallNode hidden = (JPCallNode)childnodes.get
                        (parentId);
                    if (hidden == null) {
                        hidden = newNode(parentId, false);
                        childnodes.put(parentId, hidden);
                    }
                    hidden.addParent(result);
                    result.addChild(hidden);
                    // Back out the time that was spent at the
                    // bastardized node(when this node recursively
                    // calls itself )
                    hidden.data.hier_time -= selfTime;
                    hidden.isRecursiveContributor = true;

                    // Track the recursive contributors edges
                    if (result.recursiveContributors == null)
                        result.recursiveContributors = new Hashtable();
                    result.recursiveContributors.put(cctNodeId,cctNodeId);
                }
            }

            /**
             * Iterate through the children of the node
             * Don't do children from recursive nodes, as they would be
             * to the cct node that triggered the recursion
             */
            if (!cctNodeIsRecursive) {
                // Walks callees by first child and next sibling until 0. Each callee method's
                // child gets calls, exception exits and cumulative time, but no self time.
                for (calleeId = profileSnapshot.getFirstChild(cctNodeId);
                     calleeId != 0; calleeId =
                         profileSnapshot.getNextSibling(calleeId)) {
                    long childMethodId = profileSnapshot.getDrataFenId(calleeId);

                    // If this is a self call we don't want to add parent
                    if (childMethodId == methodid) {
                        continue;
                    }

                    JPCallNode methodchild =
                        (JPCallNode)
                        childnodes.get(childMethodId);

                    if (methodchild == null) {
                        // We create it as a child
                        methodchild = newNode(childMethodId, false);
                        childnodes.put(childMethodId, methodchild);
                    }

                    methodchild.addParent(result);
                    result.addChild(methodchild);

                    methodchild.data.num_calls
                        += profileSnapshot.getNumCalls(calleeId);
                    methodchild.data.num_exception_exits +=
                        profileSnapshot.getNumExceptionExits(calleeId);
                    methodchild.data.hier_time +=
                        profileSnapshot.getCumulTime(calleeId);
                    methodchild.isRecursive =
                        (profileSnapshot.getNodeType(calleeId) ==
                         1) ?
                        true : methodchild.isRecursive;
                }
            }
        }

        result.calcSizes();

        return result;
    }

    /**
     * Create an empty copy of a method's node to use as a parent or child
     */
    private JPCallNode newNode(long id, boolean isparent) {
        // Starts from the model's own node for the method id, so method and labels match, but
        // gives it fresh data and zero counts. A parent-role copy keeps only a children set and a
        // child-role copy only a parents set; the other set is null.
        final JPCallNode result = (JPCallNode)
                                  ((JPCallNode)getCGModel().findMethod(id).node).clone();
        result.data = new JPMethodData();
        if (isparent) {
            result.parents = null;
            result.children = new TreeSet(this);
        } else {
            result.children = null;
            result.parents = new TreeSet(this);
        }
        result.childCount = 0;
        result.parentCount = 0;
        return result;
    }

    public boolean isCCTNodeRecursiveContributor(long cctNodeId) {
        // Only MDisolate fills this table, so nodes built any other way always answer false.
        if (recursiveContributors == null)
            return false;
        // The long is boxed to Long, matching the keys MDisolate puts, so lookups find them.
        return recursiveContributors.containsKey(cctNodeId);
    }

    public JPMethodData isolateDataTo(JPCallNode node) {
        // Sums, over this node's non-recursive CCT nodes, the values of every callee CCT node
        // whose method is the target's method; graph edges play no part. Example: two CCT nodes
        // each calling the target, with cumulative times 10 and 15, give a result holding both.
        JPMethodData result = new JPMethodData();
        // Sum the data of all calls from this node's cct nodes
        // to the target method.
        //
        // For each CCTnode involved (i.e. all those that call this node)
        long target = node.method.getID();

        ProfilerDataSource profileSnapshot =
            ((JPCallModel)model).getProfilerSnapshot();

        int size = cct_nodes.size();
        for (int i= 0; i < size; i++) {
            long cctNodeId = cct_nodes.elementAt(i);
            // Need to omit data gerenated through recursion

            if (profileSnapshot.isRecursive(cctNodeId))
                continue;

            JPCallModel.ChildIterator calleesIter = (
                (JPCallModel)
                model).childIterator(cctNodeId);
            while (calleesIter.hasMoreElements()) {
                long calleeObject = calleesIter.nextElement();
                long calleeId = profileSnapshot.getDrataFenId(calleeObject);

                if (calleeId == target) {
                    result.addValues(calleeObject, true, profileSnapshot);
                }
            }
        }
        return result;
    }

    public String getMethodLabel() {
        if (callGraph == null)
            return super.toString();

        JPCallGraphModel gm = (JPCallGraphModel) callGraph.getGraphModel();
        int method_name_max = gm.getMethodNameMaxChars();
        // The name budget never drops below 10 characters.
        if (method_name_max <= 10)
            method_name_max = 10;
        StringBuffer sb = new StringBuffer();
        sb.append(method.getName());
        int avail_chars = method_name_max - sb.length();

        // Example: budget 10 and name "processRequest" (14 chars) give -4, so everything from
        // index 7 becomes "...", producing "process...", exactly 10 characters.
        if (avail_chars < 0) {
            sb.replace(method_name_max - 3, sb.length(), "...");
        }
        else if (avail_chars > 3) {
            // With more than 3 characters left, an optional metric tip in brackets is appended,
            // then the signature is inserted at save_pos, before the tip, so the label reads
            // name(signature) [tip].
            int save_pos = sb.length();
            if (gm.getMethodNameShowData() &&
                        method.getClazz().getID() != ProgramRunInfo.ROOTCLASS_ID.longValue()) {
                StringBuffer cols = new StringBuffer();
                if ((avail_chars - colorMetric.getShortDataTip(data).length() -2 ) >= 0)
                {
                    cols.append(" [").
                    append(colorMetric.getShortDataTip(data)).append(']');
                }
                else {
                    cols.append(" [").
                    append(colorMetric.getShortDataTip(data).substring(0, avail_chars -3)).
                    append("...").
                    append(']');
                }

                // The tip's length counts against the budget; if that leaves fewer than 2
                // characters, the signature is left out.
                avail_chars -= cols.length();
                // Pads the bracket part with spaces up to 8 characters; for example " [12%]" (6
                // chars) gets 2 spaces.
                if (cols.length()<9) {
                    cols.append(new char[] {' ',' ',' ',' ',' ',' ',' ',' '},
                                0, 8-cols.length());
                }
                sb.append(cols);
            }
            if (avail_chars >= 2 &&
                gm.getMethodNameShowSignature()
                &&
                method.getClazz().getID() != ProgramRunInfo.ROOTCLASS_ID.longValue()
                )
            {
                StringBuffer sig = new StringBuffer();
                // A signature that does not fit is cut to budget minus 3 characters plus "...";
                // with a budget of 2 or 3, only "(...)" is shown.
                if ( (avail_chars - method.getSignature().length() -2) >= 0) {
                    sig.append('(').append(method.getSignature()).append(')');
                }
                else {
                    sig.append('(');
                    if (avail_chars -3 >0 )
                    sig.append(method.getSignature().substring(0,avail_chars-3));
                    sig.append("...").
                    append(')');
                }
                sb.insert(save_pos, sig);
            }
        }
        return sb.toString();
    }

    public String getCopyName() {
        // Uses the full class name and short signature regardless of the graph's display options,
        // and adds the dot only for a non-empty class name.
        StringBuffer labelBuf = new StringBuffer();
        String className = method.getClazz().getName();
        labelBuf.append(className);
        if (className != null && className.length() != 0)
            labelBuf.append('.');
        labelBuf.append(method.getName(JPMethod.SHORT_SIGNATURE));
        return labelBuf.toString();
    }

    public String getClazzLabel() {
        if (callGraph == null)
            return super.toString();

        JPCallGraphModel gm = (JPCallGraphModel) callGraph.getGraphModel();
        int method_name_max = gm.getMethodNameMaxChars();
        if (method_name_max <= 10)
            method_name_max = 10;

        StringBuffer labelBuf = new StringBuffer();
        String className = null;

        // Option 0 uses the full class name and option 1 the short name. Any other option shows no
        // class part, which getSize also treats as a single text line.
        switch(gm.getMethodNameShowOption()) {
        case 0:
            className = method.getClazz().getName();
            labelBuf.append(className);
            if (className != null && className.length() != 0)
                labelBuf.append('.');
            break;
        case 1:
            labelBuf.append(method.getClazz().getShortName());
            className = method.getClazz().getName();
            // The dot is decided from the full class name even when the short name is shown.
            if (className != null && className.length() != 0)
                labelBuf.append('.');
            break;
        default:
            return "";
        }

        // Trims from the left and prefixes "...", keeping the last budget-minus-3 characters.
        // Example: budget 10 and "com.abc.Foo." (12 chars) drop 5 characters, giving "...bc.Foo.".
        if (labelBuf.length() > method_name_max){
            labelBuf.delete(0, labelBuf.length()+3-method_name_max);
            labelBuf.insert(0, "...");
        }

        return labelBuf.toString();
    }

    public String getLabel() {
        String classPart = getClazzLabel();

        StringBuffer labelBuf = new StringBuffer();
        // The class part comes first; getSize instead lays the two parts on separate lines unless
        // the class part is hidden.
        labelBuf.append(classPart).append(getMethodLabel());
        return labelBuf.toString();
    }

    public Color getBackgroundColor(Component c) {
        return colorMetric.getBackground(data);
    }

    public String getTooltipText() {
        String result = "";
        // The method name with class and short signature, a newline, then the metric's tip, with
        // percentages as set in the display options; JPUtil turns the result into an HTML tooltip.
        result += method.getName(JPMethod.CLASS | JPMethod.SHORT_SIGNATURE) + '\n';
        result += colorMetric.getDataTip(data,
                                         DrataFen.app.getOptions().getDisplayDataOptions().getShowPercentages());
        result = JPUtil.getHtmlTooltip(result);
        return(result);
    }

    /**
     * Make the node as wide as the text and the dateset color strip
     *
     * Assumes: renderer is set
     *          font is set
     */
    public Dimension getSize() {
        int dl = getDisplayDetailLevel();
        Dimension rDim;

        // Detail levels 3, 5 and 6 draw decorations only, so the size comes from the renderer with
        // zero text height plus a 4-pixel margin.
        if (dl == 3
            || dl == 5
            || dl == 6) {
            rDim = getNodeRenderer().getDecorationSize(this, 0);
            rDim.width += 4;
            rDim.height += 4;
        }
        else {
            Font f = callGraph.getFont();
            FontMetrics fm = callGraph.getFontMetrics(f);
            int txtheight = fm.getHeight();

            final JPCallGraphModel gm = (JPCallGraphModel) callGraph.
                getGraphModel();
            String methodPart = getMethodLabel();
            String classPart = getClazzLabel();

            // Italic fonts get extra width of size/3 + 1 pixels, which keeps a slanted last glyph
            // inside the box; the wider of the two label lines sets the text width.
            int methodNameWidth = fm.stringWidth(methodPart)
                                  + (f.isItalic() ? (f.getSize() / 3) + 1 : 0);
            int classNameWidth = fm.stringWidth(classPart)
                                 + (f.isItalic() ? (f.getSize() / 3) + 1 : 0);
            int txtWidth = (classNameWidth > methodNameWidth) ?
                classNameWidth : methodNameWidth;
            // Example: font height 15 and leading 2 give 32 for the two lines.
            if (gm.getMethodNameShowOption() != 2) {
                // Show class on its own line
                txtheight += txtheight;
                txtheight +=  fm.getLeading();
            }

            rDim = getNodeRenderer().getDecorationSize(this, txtheight);
            // Adds 6 pixels of horizontal and 4 of vertical margin around the text and the
            // renderer's decoration width.
            rDim = new Dimension(txtWidth + rDim.width + 6, rDim.height + 4);
        }
        return rDim;
    }

    public String toString() {
        return (getLabel());
    }

    /**
     * GraphModel.NodeInterface methods
     */
    public void mouseDoubleClicked(Graph g, GraphLayout.Node n, MouseEvent me) {
        Rectangle nodeRect = n.getBounds();

        final PerfNodeRenderer renderer = getNodeRenderer();
        PerfNodeRenderer.Decoration decoration = null;
        // Hit-testing needs node-relative world coordinates, and is skipped entirely when the
        // graph is drawn at proxy scale.
        if (!g.isProxyScale())
            decoration = renderer.getDecorationAtPos(n, this,
                                                     g.toWorldX(me.getX()) - nodeRect.x,
                                                     g.toWorldY(me.getY()) - nodeRect.y);

        // If no decoration is under the pointer, or the one there declines the double click, the
        // method detail window is opened.
        if (decoration == null || !decoration.mouseDoubleClicked(this)) {
            // Display the details window
            envokeDefaultAction();
        }
    }

    public void mousePressed(Graph g, GraphLayout.Node n, MouseEvent me) {

        final PerfNodeRenderer renderer = getNodeRenderer();
        Rectangle nodeRect = n.getBounds();

        PerfNodeRenderer.Decoration decoration = null;
        if (!g.isProxyScale())
            decoration = renderer.getDecorationAtPos(n, this,
                                                     g.toWorldX(me.getX()) - nodeRect.x,
                                                     g.toWorldY(me.getY()) - nodeRect.y);

        // A decoration that consumes the press ends handling. Otherwise, a left click with Ctrl
        // toggles the subgraph and with Alt toggles the parents, dispatching the same commands as
        // showHideChildrenAction and showHideParentsAction but with an empty extra label.
        if (decoration != null && decoration.mousePressed(this, me)) {
            // Do Nothing, this decoration handled the events.
        }
        else if (DynamicGraph.getMouseButton(me) ==
                 java.awt.event.MouseEvent.BUTTON1) {
            // Short cuts for a few popup command (fastest access)
            String cmd = null;
            if (me.isControlDown())
                cmd = "cgEditShowHideSubgraph";
            else if (me.isAltDown()) {
                cmd = "cgEditShowHideParents";
            }

            if (cmd != null) {
                // The command and extra label on fakeSource are overwritten before each dispatch,
                // so nothing from an earlier action carries over.
                fakeSource.setCommand(cmd);
                fakeSource.setExtraLabel("");
                final ActionEvent ae = new ActionEvent(fakeSource,
                                                       ActionEvent.ACTION_PERFORMED, cmd);
                JPApplication.getActionManager().invokeAction(cmd, ae);
            }
        }
    }

    public void envokeDefaultAction() {
        JPMethodDetail.Action.show(this);
    }

    public JPPopupMenu getPopupMenu(Graph g, GraphLayout.Node n, MouseEvent me) {

        final PerfNodeRenderer renderer = getNodeRenderer();
        Rectangle nodeRect = n.getBounds();
        PerfNodeRenderer.Decoration decoration;
        JPPopupMenu result = null;

        decoration = null;
        // The position-based decoration can be overridden below: Ctrl selects decoration 2 and Alt
        // selects decoration 1, regardless of where the click landed.
        if (!g.isProxyScale())
            decoration = renderer.getDecorationAtPos(n, this,
                                                     g.toWorldX(me.getX()) - nodeRect.x,
                                                     g.toWorldY(me.getY()) - nodeRect.y);
        // If the controll key is down, get the decoration for operations
        if (me.isControlDown()) {
            decoration = renderer.getDecoration(this, 2);
        }
        else if (me.isAltDown()) {
            decoration = renderer.getDecoration(this, 1);
        }


        if (decoration != null) {
            result = decoration.getPopupMenu(g);
        }

        if (result != null)
            return result;

        // Fallback when no decoration supplies a menu; both shared menus stay null until
        // createPopupMenu has succeeded.
        switch(getNodeType()) {
        case ProfilerConstants.ROOT_NODE_TYPE:
            return rootPopup;
        default:
            return methodPopup;
        }
    }

    /**
     * Static call setRenderer
     */
    public static void setRenderer(final PerfNodeRenderer v) {
        renderer = v;
    }

    /**
     * GraphAdapterInterface Methods
     */
    public GraphRendererInterface getRenderer() {
        // Lazily installs a default renderer into the static field, so all nodes then share it.
        if (renderer == null) {
            setRenderer(new PerfNodeRenderer());
        }
        return renderer;
    }

    public PerfNodeRenderer getNodeRenderer() {
        return (PerfNodeRenderer) getRenderer();
    }

    /**
     * Detail level methods
     */
    public int getDetailLevel() {
        return detail_level;
    }

    public int getDisplayDetailLevel() {
        return display_detail_level;
    }

    protected int getNodeType() {
        return node_type;
    }

    public boolean isRecursive() {
        return isRecursive;
    }

    public boolean isRecursiveContributor() {
        return isRecursiveContributor;
    }

    protected void setDetailLevel(int v) {
        detail_level = v;
    }

    protected void setDisplayDetailLevel(int v) {
        display_detail_level = v;
    }

    /*
     * Returns:
     * true if any of the parent nodes has node type 2
     */

    public boolean isEntryPoint() {
        // Requires a non-null parents set; parent-role copies made by newNode have it set to null.
        for (JPCallNode n : (TreeSet<JPCallNode>) this.parents) {
            if (n.getNodeType() == ProfilerConstants.THREAD_NODE_TYPE)
                return true;
        }
        return false;
    }
    /*
     * Shows or hides the parents of this node
     */
    public void showHideParentsAction() {
        final JPActionManager actionManager = JPApplication.getActionManager();

        final String action = "cgEditShowHideParents";
        fakeSource.setCommand(action);
        // The extra label is the parent count capped at 3; for example, 5 parents give "3".
        fakeSource.setExtraLabel(String.valueOf(Math.min(3,
                                                         this.parentCount())));

        final ActionEvent event = new ActionEvent(fakeSource,
                                                  ActionEvent.ACTION_PERFORMED, action);
        actionManager.invokeAction(action, event);
    }
    /*
     * Shows or hides the children of this node
     */
    public void showHideChildrenAction() {
        final JPActionManager actionManager = JPApplication.getActionManager();

        final String action = "cgEditShowHideSubgraph";
        fakeSource.setCommand(action);
        // The extra label is the child count capped at 3, as in showHideParentsAction.
        fakeSource.setExtraLabel(String.valueOf(Math.min(3, this.childCount())));

        final ActionEvent event = new ActionEvent(fakeSource,
                                                  ActionEvent.ACTION_PERFORMED, action);
        actionManager.invokeAction(action, event);
    }

    /*
     * Hides this node from the graph
     */
    public void hideNodeAction() {
        // Dispatched like the other actions through the action manager, with the extra label
        // cleared.
        final String action = "cgEditHideNode";
        fakeSource.setCommand(action);
        fakeSource.setExtraLabel("");

        final ActionEvent event = new ActionEvent(fakeSource,
                                                  ActionEvent.ACTION_PERFORMED, action);
        JPApplication.getActionManager().invokeAction(action, event);
    }

    /*
     * Expands down all the way[!]
     */
    public void showAllChildrenAction() {
        // Dispatched with an empty extra label, unlike the capped counts used by the show/hide
        // toggles.
        final String action = "cgEditShowAllChildren";
        fakeSource.setCommand(action);
        fakeSource.setExtraLabel("");

        final ActionEvent event = new ActionEvent(fakeSource,
                                                  ActionEvent.ACTION_PERFORMED, action);
        JPApplication.getActionManager().invokeAction(action, event);
    }

    /*
     * Expands up all the way[!]
     */
    public void showAllParentsAction() {
        // Dispatched with an empty extra label, mirroring showAllChildrenAction for the parent
        // direction.
        final String action = "cgEditShowAllParents";
        fakeSource.setCommand(action);
        fakeSource.setExtraLabel("");

        final ActionEvent event = new ActionEvent(fakeSource,
                                                  ActionEvent.ACTION_PERFORMED, action);
        JPApplication.getActionManager().invokeAction(action, event);
    }
}
