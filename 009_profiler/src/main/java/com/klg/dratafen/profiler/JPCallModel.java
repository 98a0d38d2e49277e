package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.Progress;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.datasource.ProfilerDataSource;
import com.klg.dratafen.util.IntArray;
import com.klg.dratafen.util.LongArray;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * JPCallModel presents the called methods in the form of a call graph, built from the CCT of the profiler data
 * source.
 */
public class JPCallModel extends JPMethodNodeModel {
    /** General logger. */
    private static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());

    /**
     * A bad index value.
     */
    public static final int BAD_INDEX = 0;

    /**
     * Puts included nodes before the rest, each group in ascending method ID order.
     */
    CallNodeComparator comparator = new CallNodeComparator();
    private long total_time;
    private long total_memory;
    private JPCallNode real_root;

    /**
     * Kept sorted; addThreadNode sorts after every insertion.
     */
    protected LongArray threadNodes = new LongArray(4);

    /**
     * While batch is true, modelChanged only sets modelChangeCached; turning batch off rebuilds
     * and fires the change once.
     */
    boolean batch = false;
    boolean modelChangeCached = false;

    private ProfilerDataSource profSession;
    private JPCCTSnapshot snapshot;

    private int count;
    private long progressIncrement;

    private JPClass fakeClass;

    /** Find node by method name */
    private Map methodNameCache;

    public int getNumMethods() {
        return snapshot.getNumMethods();
    }

    /**
     * Returns the snapshot that is associated with this call model
     */
    public JPCCTSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Find a method given its id
     */
    public JPMethod findMethod(long id) {
        return snapshot.findMethod(id);
    }

    public JPCallModel(Snapshot snapshot, ProfilerDataSource profSession) {
        this.snapshot = (JPCCTSnapshot) snapshot;
        this.profSession = profSession;
        // Placeholder class for the root and thread methods, which have no class of their own.
        fakeClass = new JPClass("", 0, 0, 0, null);
    }

    public JPCCTFilterManager getFilterManager() {
        return snapshot.getCCTFilterManager();
    }

    private void addThreadNode(long idx) {
        threadNodes.addElement(idx);
        threadNodes.sort();
    }

    public final void buildTree() {
        // Clear all and reset
        clearRoots();
        threadNodes = new LongArray(4);
        nodes = new Vector(1000, 0);
        subsetSize = 0;
        count = 0;
        methodNameCache = null;
        // Methods are created afresh on every build, so no call node from an earlier build is
        // found through a method.
        snapshot.clearClassesAndMethods();

        GENERAL_LOG.fine("JPCallModel: building graph");

        // Progress is reported about every progressIncrement child visits. Below 30000 it drops to
        // 15000: 1,000,000 nodes give 20000, so 15000 is used; 2,000,000 give 40000, which is
        // kept.
        progressIncrement = profSession.getNumNodes() / 50;
        if (progressIncrement < 30000) {
            progressIncrement = 15000;
        }

        buildGraphFromScratch();
    }

    private void buildGraphFromScratch() {
        Progress.makeProgress();

        real_root = buildGraph(profSession.getRootNode());

        GENERAL_LOG.fine("JPCallModel: graph built");

        // should ONLY be one root
        addRoot(real_root);

        // Trimming and sorting come after the whole graph is built; lookups by method ID are valid
        // only after sortNodes.
        trimToSize();

        // Do sorts last
        Progress.makeProgress();
        sortNodes(comparator);

        // Finally, set the total time and memory values
        total_time = real_root.data.hier_time;
        // Totals come from the hierarchical values of the CCT root.
        total_memory = real_root.data.hier_memory;

        Progress.finishProgress();
    }

    // Build the graph (in CCT order) from the given CCT node.

    private final JPCallNode buildGraph(long cctIdx) {
        JPCallNode result = null;
        JPMethod method = null;

        // Get the node type
        int node_type = profSession.getNodeType(cctIdx);

        // Build call node associated with method
        if ((node_type == ProfilerConstants.METHOD_NODE_TYPE) || (node_type == ProfilerConstants.RECURSIVE_NODE_TYPE) || (node_type == ProfilerConstants.GROUPED_NODE_TYPE)) {
            result = createCallNode(cctIdx);
            long method_id = profSession.getDrataFenId(cctIdx);
            method = snapshot.findMethod(method_id);
        } else if (node_type == ProfilerConstants.ROOT_NODE_TYPE) {
            // Create root method
            method = new JPMethod(0, null, fakeClass, true);
            snapshot.addMethod(method);
        } else {
            // A thread node. Create a new method of exactly the right type
            long method_id = profSession.getDrataFenId(cctIdx);

            method = new JPMethod(method_id, profSession.getThreadName(method_id), fakeClass, false);
            snapshot.addMethod(method);
        }

        // A null result means this method has no call node yet in this build, so one is created of
        // the class matching the node type.
        if (result == null) {
            // Use object of correct type
            switch (node_type) {
            case ProfilerConstants.METHOD_NODE_TYPE:
            case ProfilerConstants.RECURSIVE_NODE_TYPE:
                result = new JPMethodCallNode(cctIdx, this, method);
                break;
            case ProfilerConstants.THREAD_NODE_TYPE:
                result = new JPThreadCallNode(cctIdx, this, method);
                break;
            case ProfilerConstants.ROOT_NODE_TYPE:
                result = new JPRootCallNode(cctIdx, this, method);
                break;
            case ProfilerConstants.GROUPED_NODE_TYPE:
                result = new JPMethodCallNode(cctIdx, this, method);
                result.node_type = ProfilerConstants.GROUPED_NODE_TYPE;
                break;
            }

            // Counts the nodes created; this bounds the first binary search range in
            // findMethodNode.
            subsetSize++;

            // Set detail level

            int detail_level = profSession.getDetailLevel(cctIdx);

            // todo don't adjust name for shallow profile
            if (detail_level == ProfilerConstants.GROUPED_DETAIL) {
                method.adjustNameForGrouped();
            }

            if (result != null) {
                result.setDetailLevel(detail_level);
                result.setDisplayDetailLevel(detail_level);
            }
        }

        // Special case for thread nodes
        if ((result != null) && (result.getNodeType() == ProfilerConstants.THREAD_NODE_TYPE)) {
            addThreadNode(cctIdx);
        }

        if (result != null) {
            // A call node collects every CCT index of its method; focus, prune and depth work
            // through this list.
            result.addCCTNode(cctIdx);
        }

        // If a recursive node, clear the hier_time (since it's already included
        // in
        // the parent's node)

        if (profSession.isRecursive(cctIdx)) {
            result.data.addValues(cctIdx, false, profSession);
            return result;
        } else {
            result.data.addValues(cctIdx, true, profSession);
        }

        long cct_child_idx = 0;
        if (!profSession.isRecursive(cctIdx)) {
            cct_child_idx = profSession.getFirstChild(cctIdx);
        }

        while (cct_child_idx != 0) {
            // The counter is reset after each report, so a report comes every progressIncrement +
            // 1 visits.
            if (count++ > progressIncrement) {
                count = 0;
                Progress.makeProgress();
            }

            // Build child tree and connect to this method.
            // The number of edges this method "calls" equals the number of
            // (possibly shared)
            // children its CCT node has.
            JPCallNode child = buildGraph(cct_child_idx);
            addCallingEdge(result, child);

            // Adjust index to next sibling
            cct_child_idx = profSession.getNextSibling(cct_child_idx);
        }

        return result;
    }

    // Look up the call node of the method of the given CCT node, creating the
    // class and the method if they do not exist yet.
    private JPCallNode createCallNode(long cctIdx) {
        // Get the method ID and its class ID.
        long method_id = profSession.getDrataFenId(cctIdx);
        long class_id = profSession.getMethodClass(method_id);

        // Create the class if need be
        JPClass jp_class = snapshot.findClass(class_id);
        if (jp_class == null) {
            jp_class = new JPClass(profSession.getClassName(class_id), class_id, profSession.getMethodCount(class_id), 0,
                    profSession.getSourceFile(class_id));
            snapshot.addClass(jp_class);
        }

        JPMethod jp_method = null;

        jp_method = snapshot.findMethod(method_id);

        if (jp_method == null) {
            // Create new method. JPMethod constructor builds full name.
            jp_method = new JPMethod(jp_class, method_id, profSession.getMethodName(method_id), profSession.getMethodSignature(method_id));
            jp_method.setStartLine(profSession.getStartLine(method_id));
            jp_method.setNumLines(profSession.getNumLines(method_id));

            snapshot.addMethod(jp_method);

            jp_class.addMethod(jp_method);

            // Set node type for Method
            jp_method.setNodeType(profSession.getNodeType(cctIdx));
        }

        // Return the call node already attached to the method, if any.
        return (JPCallNode) jp_method.node;
    }

    public void addNode(JPMethodNode node) {
        super.addNode(node);
        // Links the method back to its node, which is how createCallNode finds the existing node.
        node.method.node = node;
    }

    private void trimToSize() {
        nodes.trimToSize();
        int items = nodes.size();
        for (int i = 0; i < items; i++) {
            JPCallNode call_node = (JPCallNode) nodes.elementAt(i);
            call_node.trimToSize();
        }
    }

    public ProfilerDataSource getProfilerSnapshot() {
        return profSession;
    }

    /**
     * Turning batch off replays a deferred change with a full rebuild followed by the
     * notification.
     */
    public void setBatch(boolean aBatch) {
        batch = aBatch;
        if (batch) {
            return;
        }

        if (modelChangeCached) {
            buildTree();
            modelChanged();
        }
    }

    protected JPCallNode getRealRoot() {
        return real_root;
    }

    protected boolean isSoleRoot(BaseNode caller) {
        // True only when the caller is the single root.
        return (roots.elementAt(0) == caller) && (roots.size() == 1);
    }

    public JPCallNode getRoot() {
        return (JPCallNode) roots.elementAt(0);
    }

    public void addRoots(IntArray idxs) {
        // Visited tags stop a method reached by several CCT indices from being added twice; they
        // are cleared afterwards so later traversals start clean.
        clearVisitedTag();
        for (int i = 0; i < idxs.size(); i++) {
            JPCallNode node = findMethodNode(profSession.getDrataFenId(idxs.elementAt(i)), true);
            if ((node != null) && node.isIncludedInCCT() && !node.isVisited()) {
                addRoot(node);
                node.setVisited(true);
            }
        }
        clearVisitedTag();
    }

    /**
     * Make the given methods roots
     */
    public void makeRoot(LongArray roots) {
        // Only sets the start nodes; no rebuild happens here.
        profSession.setStartNodes(roots.toArray());
    }

    public void makeRoot(JPCallNode parent, JPCallGraphModel gmodel) {
        makeRoot(parent, gmodel, true);
    }

    /**
     * Given a node in the tree, make that method the root of the call graph.
     */
    public void makeRoot(JPCallNode parent, JPCallGraphModel gmodel, boolean select) {
        // A hidden node is shown first, and wasVisible is kept so that undo can hide it again.
        boolean wasVisible = parent.getVisibility();
        if (!wasVisible) {
            Vector visible = new Vector(1);
            visible.addElement(parent);
            gmodel.getBaseModel().changeVisibility(visible, true);
        }

        focusOnMethod(parent, true, gmodel, wasVisible);

        if (select) {
            gmodel.selectNode(parent);
        }
    }

    /**
     * Prune the given CCTNodes from the call graph.
     */
    public void prune(LongArray cctNodes) {
        profSession.prune(cctNodes.toArray());
    }

    /**
     * Given a node in the tree, removes that node and all its recursive children from the tree.
     */
    public void prune(JPCallNode parent) {
        prune(parent, true);
    }

    /**
     * The tree is rebuilt only when undo is true.
     */
    public void prune(JPCallNode parent, boolean undo) {
        LongArray cctNodes = parent.getCCTNodes();
        profSession.prune(cctNodes.toArray());
        if (undo) {
            buildTree();
        }
    }

    /**
     * Reset the model.
     */
    public void reset() {
        profSession.reset();
        // After a reset, thread nodes are excluded before the rebuild.
        profSession.excludeThreadNodes(true);
        buildTree();
    }

    /**
     * Setup to exclude or include thread nodes prior to the model using this view to be instantiated
     */
    public void setExcludeThreadNodes(boolean exclude) {
        profSession.excludeThreadNodes(exclude);
        buildTree();
    }

    public void undo(boolean undo) {
        profSession.undo();
        if (undo) {
            buildTree();
        }
    }

    /**
     * Find the call node of the given method.
     */
    public JPCallNode findMethodNode(JPMethod method, boolean includeHidden) {
        if (method == null) {
            return null;
        }

        return findMethodNode(method.getID(), includeHidden);
    }

    /**
     * Find the call node of the method with the given ID.
     */
    public JPCallNode findMethodNode(long methId, boolean includeHidden) {
        // Use binary search
        JPCallNode ret = findMethodNode(methId, 0, subsetSize - 1);
        if ((ret == null) && includeHidden) {
            ret = findMethodNode(methId, subsetSize, nodes.size() - 1);
        }

        return ret;
    }

    private JPCallNode findMethodNode(long methId, int low, int high) {
        return findNode(methId, low, high);
    }

    /**
     * Binary search by method ID over nodes[low..high]; the range must be sorted by ID. Returns
     * null when the ID is absent.
     */
    public JPCallNode findNode(long methId, int low, int high) {
        while (low <= high) {
            int search = (low + high) / 2;
            JPCallNode call_node = (JPCallNode) nodes.elementAt(search);
            long meth_id = call_node.getID();

            if (methId == meth_id) {
                return call_node;
            }

            if (methId < meth_id) {
                high = search - 1;
            } else {
                low = search + 1;
            }
        }
        return null;
    }

    /**
     * A null class gives false; otherwise true if any method's node, hidden or not, has line data.
     */
    public boolean hasLineData(JPClass jpclass) {
        if (jpclass == null) {
            return false;
        }
        Vector methods = jpclass.getMethods();
        int size = methods.size();
        for (int i = 0; i < size; i++) {
            JPCallNode mNode = findMethodNode((JPMethod) methods.get(i), true);
            if ((mNode != null) && mNode.hasLineData()) {
                return true;
            }
        }
        return false;
    }

    public JPCallNode findNodeByName(String name) {
        if (methodNameCache == null) {
            methodNameCache = new HashMap(89);
        }
        // Misses are cached as null too, so a later call returns null without scanning.
        if (methodNameCache.containsKey(name)) {
            return (JPCallNode) methodNameCache.get(name);
        }
        JPCallNode ret = null, node;
        for (int i = 0; i < nodes.size(); i++) {
            node = (JPCallNode) nodes.elementAt(i);
            // When several nodes share the name, the last one in nodes wins.
            if (node.getMethod().getFullName().equals(name)) {
                ret = node;
            }
        }
        methodNameCache.put(name, ret);
        return ret;
    }

    public void focusOnMethod(JPCallNode parent, boolean asRoot, JPCallGraphModel gmodel, boolean wasVisible) {
        LongArray cctNodes = parent.getCCTNodes();

        // The start nodes become all CCT nodes of the method, so every call site is kept.
        profSession.setStartNodes(cctNodes.toArray());

        // Rebuild the tree
        buildTree();

        // Add this operation whether focus called or makeRoot called.
        // However, undoing results in different operations.
        ActionPerformed action;
        // getRoot is read after the rebuild, so the operation stores the new root.
        if (asRoot) {
            action = new ActionPerformed(undoManager, "makeRoot", true);
            action.addOperation(new UndoMakeRootOperation(this, parent, gmodel, getRoot(), wasVisible));
        } else {
            action = new ActionPerformed(undoManager, "cgFocusOnSubtree", true);
            action.addOperation(new SubtreeOperation(this, getRoot()));
        }
        action.addToManager();
    }

    /**
     * This method is called when the BASE subtree focus is undone. DO NOT TOUCH THE BASE MODEL from this method.
     */
    public void undoFocus(JPCallNode root) {
        profSession.undo();
        buildTree();
    }

    /**
     * A ChildIterator can iterate over all children of call node.
     */
    final class ChildIterator {
        private long child;

        ChildIterator(long parent) {
            if (!profSession.isRecursive(parent)) {
                child = profSession.getFirstChild(parent);
            }
        }

        public boolean hasMoreElements() {
            return child != 0;
        }

        public long nextElement() {
            long result = child;
            child = profSession.getNextSibling(child);
            return result;
        }
    }

    protected void modelChanged() {
        // In batch mode the change is only noted, and setBatch(false) replays it.
        if (batch) {
            modelChangeCached = true;
            return;
        }

        // Build the depth information
        calcDepth();

        super.modelChanged();
        modelChangeCached = false;
    }

    /**
     * Calculate the depth of every node.
     */
    protected void calcDepth() {
        // Push each node on the list and bump its depth
        JPMethodNode node;
        // Visited tags are cleared before and after so other traversals are not affected.
        clearVisitedTag();

        for (int i = 0; i < nodes.size(); i++) {
            node = (JPMethodNode) nodes.elementAt(i);
            node.setDepth(12345678);
        }

        Vector visited = new Vector(nodes.size());

        int items = roots.size();
        for (int i = 0; i < items; i++) {
            node = (JPMethodNode) roots.elementAt(i);
            node.setDepth(0);
            node.setVisited(true);

            visited.add(node);
        }

        // Now, step thru the visited nodes. For each one, step through the CCT
        // nodes.
        // For each child, if it is not yet visited, mark it visited and set
        // its depth.

        for (int i = 0; i < visited.size(); i++) {
            JPCallNode parent = (JPCallNode) visited.elementAt(i);
            LongArray cctNodes = parent.getCCTNodes();
            for (int j = 0; j < cctNodes.size(); j++) {
                long cctNode = cctNodes.elementAt(j);
                // Index 0 marks no CCT node and is skipped.
                if (cctNode != 0) {
                    long cct_child_idx = 0;
                    if (!profSession.isRecursive(cctNode)) {
                        cct_child_idx = profSession.getFirstChild(cctNode);
                    }

                    while (cct_child_idx != 0) {
                        // Got the child. Get the Method ID so we can find
                        // the JPCallNode for the node.
                        long method_id = profSession.getDrataFenId(cct_child_idx);
                        JPCallNode call_node = findMethodNode(method_id, false);

                        if (!call_node.isVisited()) {
                            visited.add(call_node);
                            call_node.setVisited(true);
                            call_node.setDepth(parent.getDepth() + 1);
                        }

                        // Step to sibling
                        cct_child_idx = profSession.getNextSibling(cct_child_idx);

                    }
                }
            }
        }
        clearVisitedTag();
    }

    public final long getTotalTime() {
        return total_time;
    }

    public final long getTotalMemory() {
        return total_memory;
    }

    /**
     * For the given CCT nodes, collect them and their descendants into the given arrays.
     */
    public void getDescendentNodes(LongArray cctNodes, LongArray allDescendents, LongArray nonRecursiveDescendents) {
        for (int i = 0; i < cctNodes.size(); i++) {
            getDescendentNodes(cctNodes.elementAt(i), allDescendents, nonRecursiveDescendents);
        }
    }

    /**
     * allDescendents gets the whole subtree, stopping below recursive nodes.
     * nonRecursiveDescendents gets only the starting node: it is cleared to null before the
     * recursion.
     */
    public void getDescendentNodes(long cctNode, LongArray allDescendents, LongArray nonRecursiveDescendents) {
        allDescendents.addElement(cctNode);
        if (nonRecursiveDescendents != null) {
            nonRecursiveDescendents.addElement(cctNode);
            nonRecursiveDescendents = null;
        }
        long cctChild = 0;
        if (!profSession.isRecursive(cctNode)) {
            cctChild = profSession.getFirstChild(cctNode);
        }
        while (cctChild != 0) {
            getDescendentNodes(cctChild, allDescendents, nonRecursiveDescendents);
            cctChild = profSession.getNextSibling(cctChild);
        }
    }

    protected void addListener(Listener listener) {
        // The cast selects the BaseModel.Listener overload; without it this method would call
        // itself.
        addListener((BaseModel.Listener) listener);
    }

    protected void removeListener(Listener listener) {
        removeListener((BaseModel.Listener) listener);
    }

    public interface Listener extends BaseModel.Listener {
    }

    // Comparator to sort call-graph nodes
    static class CallNodeComparator implements Comparator {

        /**
         * Included nodes sort first and each group is ascending by method ID, which gives
         * findMethodNode its two sorted ranges.
         */
        public int compare(Object val1, Object val2) {
            JPCallNode call_node_1 = (JPCallNode) val1;
            JPCallNode call_node_2 = (JPCallNode) val2;

            // First in list have subset value of true
            // So, handle these guys first

            if (call_node_1.is_included && call_node_2.is_included) {
                if (call_node_1.method.id > call_node_2.method.id) {
                    return 1;
                }
                if (call_node_1.method.id < call_node_2.method.id) {
                    return -1;
                }
                return 0;
            } else if (call_node_1.is_included) {
                return -1;
            } else if (call_node_2.is_included) {
                return 1;
            }

            // Unknown status. Simply compare IDs - Slowish.

            if (call_node_1.method.id > call_node_2.method.id) {
                return 1;
            }
            if (call_node_1.method.id < call_node_2.method.id) {
                return -1;
            }
            return 0;
        }
    }

    public BaseModel.NodeIterator createNodeIterator(Enumeration nodes, boolean onlyVisible) {
        return new NodeIterator(nodes, onlyVisible);
    }

    /**
     * Iterates the nodes, then the real root if includeRealRoot (the parent of the roots).
     */
    public BaseModel.NodeIterator createNodeIterator(Enumeration nodes, boolean onlyVisible, boolean includeRealRoot) {
        return new NodeIterator(nodes, onlyVisible, false, includeRealRoot);
    }

    public BaseModel.NodeIterator createNodeIterator(Enumeration nodes, boolean onlyVisible, boolean includeRoots, boolean includeRealRoot) {
        return new NodeIterator(nodes, onlyVisible, includeRoots, includeRealRoot);
    }

    class NodeIterator extends JPMethodNodeModel.NodeIterator {

        protected boolean onlyVisible;
        protected boolean includeRoots = false;
        protected int rootIndex = 0;
        protected boolean includeRealRoot = false;

        protected NodeIterator(Enumeration nodes, boolean onlyVisible) {
            super(nodes);
            this.onlyVisible = onlyVisible;
            includeRoots = false;
            includeRealRoot = false;
        }

        protected NodeIterator(Enumeration nodes, boolean onlyVisible, boolean includeRoots, boolean includeRealRoot) {
            super(nodes);
            this.onlyVisible = onlyVisible;
            this.includeRoots = includeRoots;
            this.includeRealRoot = includeRealRoot;
        }

        /**
         * Each call moves forward, so call it once per element. Yields included nodes, visible
         * ones only if onlyVisible, then the real root once if requested, then roots other than
         * the real root and type 2 thread nodes.
         */
        public boolean hasMoreElements() {
            while (target.hasMoreElements()) {
                node = (JPMethodNode) target.nextElement();
                if (node.is_included) {
                    if (onlyVisible) {
                        if (((JPCallNode) node).getVisibility()) {
                            return true;
                        }
                    } else
                        return true;
                }
            }

            // The real root is skipped when it was the last node yielded, so it never comes twice.
            if (includeRealRoot && (node != real_root)) {
                node = real_root;
                if (!onlyVisible || real_root.getVisibility()) {
                    return true;
                }
            }

            if (includeRoots) {
                while (rootIndex < roots.size()) {
                    node = (JPCallNode) roots.elementAt(rootIndex);
                    rootIndex++;
                    // skip the real root and thread nodes
                    if ((node != real_root) && (((JPCallNode) node).getNodeType() != ProfilerConstants.THREAD_NODE_TYPE)) {
                        if (!onlyVisible || node.getVisibility()) {
                            return true;
                        }
                    }
                }
            }

            node = null;
            return false;
        }
    }

    /**
     * Return an iterator that traverses the children of a call node
     */
    ChildIterator childIterator(long parent) {
        return new ChildIterator(parent);
    }

    /**
     * Undoes makeRoot: restores the earlier start nodes and rebuilds, then hides the node again if
     * makeRoot had to show it.
     */
    private static class UndoMakeRootOperation implements Operation {

        private final JPCallModel model;
        private final JPCallNode root;
        private final JPCallNode node;
        private final JPCallGraphModel gmodel;
        private final boolean wasVisible;


        UndoMakeRootOperation(JPCallModel model, JPCallNode node, JPCallGraphModel gmodel, JPCallNode root, boolean wasVisible) {
            this.model = model;
            this.root = root;
            this.node = node;
            this.gmodel = gmodel;
            this.wasVisible = wasVisible;
        }

        public void undo() {
            model.undoFocus(root);
            if (!wasVisible) {
                Vector visible = new Vector(1);
                visible.addElement(node);
                gmodel.getBaseModel().changeVisibility(visible, false);
            }
        }
    }

    /**
     * Undoes a subtree focus by restoring the earlier start nodes and rebuilding.
     */
    private static class SubtreeOperation implements Operation {

        private final JPCallModel model;
        private final JPCallNode root;


        SubtreeOperation(JPCallModel model, JPCallNode root) {
            this.model = model;
            this.root = root;
        }

        public void undo() {
            model.undoFocus(root);
        }
    }
}
