/*
 * Builds a two-level tree table of call-tree details for one method. The root's children are
 * chosen call-tree nodes of that method, and each of those holds its callee nodes. setParent or
 * setChild picks which of the current method's call-tree nodes become parent rows, filtering by
 * caller or callee method IDs, and processNode turns each into a ParentNode with a ChildNode per
 * callee. Nodes copy their figures from the profiler data source and their names from the snapshot
 * when built, so the rows change only when a set method runs again. Cells are served per node
 * through the columnValues map, and TreeNodeComparator sorts rows by a key column.
 */
package com.klg.dratafen.profiler.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.jclass.util.treetable.JCTreeIconRenderer;
import com.klg.jclass.util.treetable.JCTreeTableModel;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.profiler.JPCCTSnapshot;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPMethodData;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.datasource.ProfilerDataSource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

//---------------------------------------------------------------------------------

public class MethodDetailCCTTreeTableModel implements JCTreeTableModel, TableModel {
    /**
     * Resource keys for the column headers; position i here, in columnNames, columnValues and
     * columnClasses describes the same column, so all four arrays must be changed together when a
     * column is added or moved.
     */
    private static final String[] columnKeys =
        new String[] { "ParentMethodColumn", "MDCallsColumn", "CumulativeTimeColumn", 
                       "MethodTimeColumn", "ChildMethodSelfColumn", "MDCallsFromColumn", "ChildMethodColumn" };

    private static final String[] columnNames;
    /**
     * Maps each column index to the JPEnum field it shows; node getValueAt and the comparator
     * switch on this value rather than on the raw index.
     */
    private static final int[] columnValues = new int[] { JPEnum.PARENT_NAME, JPEnum.CALLS, JPEnum.HIER_TIME, JPEnum.SELF_TIME, JPEnum.CHILD_TIME, JPEnum.CHILD_CALLS, JPEnum.CHILD_NAME };

    /**
     * Top of the tree; its child list is replaced on each setParent or setChild call.
     */
    private TreeNode root;
    /**
     * Data source taken from the snapshot, used to walk call-tree node IDs (parent, first child,
     * next sibling) and to read their calls and times.
     */
    private ProfilerDataSource profSession;
    /**
     * Method whose details are shown; ParentNode reads it to work out the recursion state, so it
     * must be set before processNode runs.
     */
    private JPCallNode currentNode;
    /**
     * Resolves data-source method IDs into JPMethod objects for display names.
     */
    private JPCCTSnapshot snapshot;
    /**
     * Declared value class per column: String for the two name columns, Integer for the five
     * numeric ones.
     */
    private static final Class[] columnClasses;

    /**
     * Created with key column 1, so sorting starts on the calls column.
     */
    private DefaultRowComparator rowComparator;

    /**
     * Cached by the static initializer so loadClass runs once per type.
     */
    static Class stringClass;
    static Class integerClass;

    static {
        // Headers are resolved once at class load from the resource manager and stay fixed
        // afterwards.
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = JPResourceManager.getInstance().getString(columnKeys[i]);
        }

        // The first String and first Integer entries call loadClass and store the result; every
        // later entry takes the cached value.
        columnClasses = (new Class[] {  stringClass == null ? stringClass = loadClass(  "java.lang.String" ) : stringClass, 
                                        integerClass == null ? integerClass = loadClass(   "java.lang.Integer" ) : integerClass, 
                                        integerClass == null ? integerClass = loadClass(   "java.lang.Integer" ) : integerClass, 
                                        integerClass == null ? integerClass = loadClass(   "java.lang.Integer" ) : integerClass, 
                                        integerClass == null ? integerClass = loadClass(   "java.lang.Integer" ) : integerClass, 
                                        integerClass == null ? integerClass = loadClass(   "java.lang.Integer" ) : integerClass, 
                                        stringClass == null ? stringClass = loadClass(  "java.lang.String" ) : stringClass });
    }

    /**
     * Starts with an empty root; the tree has no rows until setParent or setChild is called.
     */
    public MethodDetailCCTTreeTableModel(JPCCTSnapshot snapshot) {
        profSession = snapshot.getProfilerSnapshot();
        this.snapshot = snapshot;
        root = new TreeNode();
        rowComparator = new TreeNodeComparator(1);
    }

    public DefaultRowComparator getRowComparator() {
        return rowComparator;
    }

    /**
     * Set the Methods leading up to the current method
     *
     * @param node  The method detail node that we want details on
     * @param parents  The parent methods we want the details of
     */

    // Only call tree nodes of the current method whose parent is one of the given parents are added
    public void setParent(JPCallNode node, JPCallNode[] parents) {
        currentNode = node;
        // Earlier rows are cleared first, so an empty parents array leaves an empty tree rather
        // than stale rows.
        root.resetChildren();
        if (parents.length == 0)
            return;

        // Each entry is a call-tree node where the current method was invoked.
        long[] cctNodes = node.getCCTNodes().array();
        // Collects the method IDs of the chosen callers, to match against each call-tree node's
        // parent.
        long[] parentIDs = new long[parents.length];
        for (int i = 0; i < parents.length; i++) {
            parentIDs[i] = parents[i].getMethod().getID();
        }

        // Add each top level node as a parent
        for (int i = 0; i < cctNodes.length; i++) {
            // Zero marks no node, the same value the data source uses to end sibling walks.
            if (cctNodes[i] != 0) {
                // Check to see if any of the parent methods match
                if (include(parentIDs, profSession.getParent(cctNodes[i]))) {
                    // Example: if the method was called from A in one call-tree node and from B in
                    // another, and only A is given, just the first node becomes a parent row.
                    processNode(cctNodes[i]);
                }
            }
        }
    }

    /**
     * Set the Methods called from the current method
     *
     * @param node  The method detail node that we want details on
     * @param children    The child methods we want the details of
     */
    public void setChild(JPCallNode node, JPCallNode[] children) {
        // Uses the same reset as setParent; here a call-tree node becomes a row when at least one
        // of its callees is among the given children.
        currentNode = node;
        root.resetChildren();
        if (children.length == 0)
            return;

        long[] cctNodes = node.getCCTNodes().array();
        long[] childIDs = new long[children.length];
        for (int i = 0; i < children.length; i++) {
            childIDs[i] = children[i].getMethod().getID();
        }

        // Add children
        for (int i = 0; i < cctNodes.length; i++) {
            if (cctNodes[i] != 0) {
                long nodeID = 0;
                // The callees of a recursive node are not walked, so nodeID stays zero and that
                // node adds no row.
                if (! profSession.isRecursive(cctNodes[i]))
                    nodeID = profSession.getFirstChild(cctNodes[i]);

                if (nodeID != 0) {
                    // Find all the child nodes
                    while (nodeID != 0) {
                        // Stops at the first matching callee so each call-tree node is added at
                        // most once; processNode then adds all of its callees, not only the
                        // matching ones.
                        if (include(childIDs,nodeID)) {
                            processNode(cctNodes[i]);
                            break;
                        }
                        // Moves across the callees of the same node until the data source returns
                        // zero.
                        nodeID = profSession.getNextSibling(nodeID);
                    }
                }
            }
        }
    }

    /**
     * Returns whether the method ID of the given call-tree node appears in data, using a linear
     * scan.
     */
    private boolean include (long[] data, long node) {
        long id = profSession.getDrataFenId(node);
        for (int i = 0; i < data.length; i++) {
            if (id == data[i])
                return true;
        }
        return false;
    }

    /**
     * Adds one ParentNode row for a call-tree node of the current method and one ChildNode under
     * it per callee; ParentNode.addChild sums the callees' times as they are added.
     */
    private void processNode(long parent) {
        ParentNode parentNode = new ParentNode(parent);
        root.addChild(parentNode);

        long nodeID = 0;
        // Recursive nodes get no callee rows, so they show as leaves.
        if (! profSession.isRecursive(parent)) {
            nodeID = profSession.getFirstChild(parent);
        }

        if (nodeID != 0) {
            // Now find all the child nodes
            while (nodeID != 0) {
                parentNode.addChild(new ChildNode(nodeID));
               nodeID = profSession.getNextSibling(nodeID);
            }
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    ///////////////////////////////////////////////
    public boolean isLeaf(Object node)           { return ((TreeNode)node).isLeaf();        }
    /**
     * These tree callbacks delegate to TreeNode, so any object passed in must be a node from this
     * model or the cast fails.
     */
    public int     getChildCount( Object parent) { return ((TreeNode)parent).getChildCount();  }
    public Object  getChild( Object parent, int index)   { return ((TreeNode)parent).getChild(index);   }
    public int     getIndexOfChild(Object parent, Object child) {   return ((TreeNode)parent).getIndexOfChild(child);}

    /**
     * The node's own getValueAt maps the column through columnValues.
     */
    public Object getValueAt(Object node, int column) { return ((TreeNode)node).getValueAt(column); }

    public Class getColumnClass(int column) { return columnClasses[column]; }
    public String getColumnName(int column) { return columnNames[column]; }

    public Object getRoot() { return root; }

    /**
     * Every cell is read-only, so the setter and listener methods below do nothing.
     */
    public boolean isCellEditable(Object node, int column) { return(false); }

    public void setValueAt(Object aValue, Object node, int column) {}

    public void addTreeModelListener(TreeModelListener l)                    {}
    public void removeTreeModelListener(TreeModelListener l)                 {}
    public void valueForPathChanged(TreePath path, Object newValue)          {}
    ///////////////////////////////////////////////

    /////////////////////////
    //
    // For now ignore these
    public void    setValueAt(Object aValue, int row, int column) {}
    /**
     * The tree is served only through the node-based methods above; these row-indexed methods
     * report zero rows and null values and keep no listeners.
     */
    public void    addTableModelListener(TableModelListener l) {}
    public void    removeTableModelListener(TableModelListener l) {}
    public Object  getValueAt(int row, int column) { return null; }
    public boolean isCellEditable(int row, int column) {return false; }
    public int     getRowCount() { return 0; }

    /////////////////////////

    static class IconRenderer implements JCTreeIconRenderer {
        /**
         * Picks the row icon from a ParentNode's recursion state; child rows, the root and
         * non-recursive parents get the plain icon.
         */
        public Icon getNodeIcon(TreeModel model, Object val, Object colVal, Class cls,
                                boolean col, boolean sel, Icon today) {
            if (val instanceof ParentNode) {
                ParentNode node = (ParentNode)val;
                if (node.recursiveState == ProfilerConstants.RECURSIVE_NODE_AND_CONTRIBUTOR)
                    return MethodDetailTable.bothIcon;
                else if (node.recursiveState == ProfilerConstants.RECURSIVE_NODE)
                    return MethodDetailTable.recursiveIcon;
                else if (node.recursiveState == ProfilerConstants.RECURSIVE_CONTRIBUTOR)
                    return MethodDetailTable.contributorIcon;
            }
            return MethodDetailTable.noneIcon;
        }
    }

    // Tree node classes
    class TreeNode {
        /**
         * Each node type fills only the fields for its own columns; the rest keep their defaults.
         */
        protected List children = new ArrayList();
        protected String    parentMethod;
        protected long      parentEdgeCalls;
        protected long      cumulativeTime;
        protected long      methodTime;
        protected long      childTime;
        protected long      childEdgeCalls;
        protected String    childMethod;
        /**
         * Set only by ParentNode, to one of the ProfilerConstants recursion states; null in other
         * nodes.
         */
        protected Integer recursiveState;

        public TreeNode() {}
        public void resetChildren() { children = new ArrayList(); }

        /**
         * For a ChildNode this is the callee's cumulative time; for a ParentNode it is the running
         * sum of its children's values.
         */
        public long getChildTime() { return childTime; }

        public void addChild(TreeNode parent) { children.add(parent); }

        public Object getValueAt(int column) {
            switch (columnValues[column]) {
                // The root row shows only this label, in the parent-method column.
                case JPEnum.PARENT_NAME: return "Root";  // Reserved Text Parent Method
                default:  return "";
            }
        }

        ///////////// TreeModel Methods
        public Object getChild(int i) {
            // Returns null when there are no children.
            if ((getChildCount() == 0) || (i > children.size()))
                return null;
            return children.get(i);
        }

        public int getIndexOfChild(Object child) {
            // Returns -1 when the list is empty or does not hold child.
            if (getChildCount() == 0)
                return -1;
            else
                return children.indexOf(child);

        }

        public int getChildCount() { return children.size(); }

        public boolean isLeaf() { return children.size() == 0; }
        /////////////////////////////
    }

    /**
     * A Child node of a parent node
     */
    class ChildNode extends TreeNode {
        public ChildNode(long node) {
            // Callee figures: cumulative time and number of calls along this call edge.
            this.childTime = profSession.getCumulTime(node);
            this.childEdgeCalls = profSession.getNumCalls(node);
            // The raw node name is replaced below by the snapshot's short method name, or by
            // "<unknown>" when the ID is not found.
            this.childMethod = profSession.getNodeName(node);
            long dratafenID = profSession.getDrataFenId(node);
            JPMethod jpMethod = snapshot.findMethod(dratafenID);
            if (jpMethod == null)
                this.childMethod = "<unknown>";
            else
                childMethod = jpMethod.getShortName(false);
        }

        public Object getValueAt(int column) {
            switch (columnValues[column]) {
                case JPEnum.CHILD_NAME : return childMethod;
                // Formatted in the SELF_TIME style.
                case JPEnum.CHILD_TIME : return JPMethodData.formatValue(childTime, JPEnum.SELF_TIME);
                case JPEnum.CHILD_CALLS : return JPMethodData.formatValue(childEdgeCalls, JPEnum.CALLS);
                default: return "";
            }
        }
    }

    /**
     * A Parent node of the current node
     */
    class ParentNode extends TreeNode {
        public ParentNode(long node) {
            // Two tests give four states: recursive and contributing, recursive only, contributing
            // only, or neither; the icon renderer reads the result.
            if (profSession.isRecursive(node) && currentNode.isCCTNodeRecursiveContributor(node))
                this.recursiveState = ProfilerConstants.RECURSIVE_NODE_AND_CONTRIBUTOR;
            else if (profSession.isRecursive(node))
                this.recursiveState = ProfilerConstants.RECURSIVE_NODE;
            else if (currentNode.isCCTNodeRecursiveContributor(node))
                this.recursiveState = ProfilerConstants.RECURSIVE_CONTRIBUTOR;
            else recursiveState =  ProfilerConstants.RECURSIVE_NONE;


            // Parent method details
            long parent = profSession.getParent(node);
            // The parent column names the caller, found through the node's parent in the call
            // tree, not the current method itself.
            long dratafenID = profSession.getDrataFenId(parent);

            JPMethod jpMethod = snapshot.findMethod(dratafenID);
            if (jpMethod == null)
                this.parentMethod = "<unknown>";
            else
                parentMethod = jpMethod.getShortName(false);

            // Calls, cumulative time and self time are those of the current method's node in this
            // calling context.
            parentEdgeCalls = profSession.getNumCalls(node);
            cumulativeTime = profSession.getCumulTime(node);
            methodTime = profSession.getSelfTime(node);
        }

        public void addChild(TreeNode child) {
            // Example: callees with cumulative times 30 and 12 give this row a child-time value of
            // 42.
            children.add(child);
            childTime += child.getChildTime();
        }

        public Object getValueAt(int column) {
            switch (columnValues[column]) {
                case JPEnum.CALLS: return JPMethodData.formatValue(parentEdgeCalls, JPEnum.CALLS);
                case JPEnum.HIER_TIME: return JPMethodData.formatValue(cumulativeTime, JPEnum.HIER_TIME);
                case JPEnum.SELF_TIME: return JPMethodData.formatValue(methodTime, JPEnum.SELF_TIME);
                case JPEnum.PARENT_NAME: return parentMethod;
                // The summed callee time is shown in the cumulative-time format.
                case JPEnum.CHILD_TIME: return JPMethodData.formatValue(childTime, JPEnum.HIER_TIME);
                default: return "";
            }
        }
    }

    // Tree row comparison for sorting columns
    class TreeNodeComparator extends DefaultRowComparator {
        public TreeNodeComparator(int col) {
            super( col );
        }

        /**
         * Compares by the first key column only, using the display strings from getValueAt; empty
         * cells are read as "0" so rows without a figure sort as zero.
         */
        public int compare( JCComparableRow row1, JCComparableRow row2 )  {
            int result = 0;

            String val1 = (String) row1.getValueAt( keyColumns[0]);
            String val2 = (String) row2.getValueAt( keyColumns[0]);
            if (val1.length() == 0) val1 = "0";
            if (val2.length() == 0) val2 = "0";
            // Name columns compare as text; numeric columns are parsed to double so that 9 sorts
            // before 10.
            switch (columnValues[ keyColumns[0] ]) {
                case JPEnum.CHILD_NAME:
                case JPEnum.PARENT_NAME:
                    result = val1.compareTo(val2);
                    break;
                case JPEnum.CALLS:
                case JPEnum.HIER_TIME:
                case JPEnum.SELF_TIME:
                case JPEnum.CHILD_TIME:
                case JPEnum.CHILD_CALLS:
                    double double1 = Double.parseDouble(val1);
                    double double2 = Double.parseDouble(val2);
                    result = double1 > double2 ? 1 : double1 < double2 ? - 1 : 0;
                    break;
            }
            // order flips the sign for a descending sort.
            return order * result;
        }
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the original exception as its cause,
     * so class initialization fails rather than leaving null entries.
     */
    static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
