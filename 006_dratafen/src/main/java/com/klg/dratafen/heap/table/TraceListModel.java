/*
 * Builds a lazily expanded tree of stack-trace frames for a set of traced heap instances or for
 * one garbage-monitor item, served to a tree table. setInstances or setGMData fetch trace ids from
 * the HeapDataSource and pass them to TraceRoot.setTraces, which groups the traces by their
 * starting frame into FrameNode children. Each FrameNode keeps TraceFrame entries (trace index
 * plus frame index), and on first request for its children, fill() moves every entry one frame
 * along the current direction and groups the results again by frame equality. The inner nodes read
 * the model's shared direction, filter, id, traces, tracedInstances and total fields, so changing
 * direction rebuilds the root. The row-based table and row-sort methods return fixed values;
 * content flows through the node-based tree methods.
 */
package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.commonconsole.logging.JPLogger;
import com.klg.jclass.util.swing.JCRowSortModel;
import com.klg.jclass.util.treetable.JCTreeTableModel;
import com.klg.dratafen.EntryList;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.components.JPTreeNode;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import java.util.Comparator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The model for the trace tab used to display the trace panel.
 *
 */
public class TraceListModel implements JCTreeTableModel, JCRowSortModel, TreeModel, TableModel {

    private static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());

    /**
     * The direction from this node to the callers
     */
    public static int ORIGIN_TO_ROOT  =  1;
    /**
     * The direction from this node to the methods called
     */
    public static int ROOT_TO_ORIGIN = -1;
    /**
     * The 'no trace available' value
     */
    public static int NO_TRACE=-99;
    /**
     * The text displayed for 'no trace available'
     */
    public static String noTraceLabel = JPResourceManager.getInstance().getLabel("NoTraceAvailable");

    /**
     * True only while setInstances or setGMData is rebuilding the root; isLoadingModel exposes it.
     */
    private boolean loadingModel = false; 

    /**
     * The root node
     */
    protected TraceRoot root;
    /**
     * The instances being traced
     */
    protected long[] tracedInstances;
    /**
     * The data source
     */
    protected HeapDataSource data;
     /**
      * The traces for the instances
      */
    protected long[] traces;

    /**
     * The table having this model
     */
    protected TraceTreeTable list;

    /**
     * Either +1 or -1, added to a frame index by nextFrame: with ORIGIN_TO_ROOT nodes start at
     * frame 0 and move to higher indices, with ROOT_TO_ORIGIN they start at the last frame and
     * move to lower ones.
     */
    private int direction=ORIGIN_TO_ROOT;
    /**
     * Set only inside setDirection so that setInstances and setGMData reload even when their input
     * matches what is already loaded.
     */
    private boolean directionChanged=false;

    private MDSession.Selection filter;
    private long id;
    private long lastGMId;
    /**
     * Reset to 0 at each load and raised by one per trace in TraceRoot.setTraces, so after a load
     * it equals the number of traces processed.
     */
    private int progressStatus;
    private boolean showPercentages;
    /**
     * Denominator for the percentage text: the number of traced instances after setInstances, or
     * the sum of per-trace counts after setGMData.
     */
    private int total;

    private static Icon leafIcon      = JPResourceManager.getInstance().getIcon("TraceRootCallsTo");
    private static Icon callsToIcon   = JPResourceManager.getInstance().getIcon("TraceCallsTo");
    private static Icon calledByIcon  = JPResourceManager.getInstance().getIcon("TraceCalledBy");
    
    /**
     * Constructor
     * @param data the data source
     * @param filter the filter
     * @param id the id of the filter value.
     */
    public TraceListModel(HeapDataSource data, MDSession.Selection filter, long id) {
	// The root object is created once; later loads only replace its children, so getRoot keeps
	// returning the same node.
	root = new TraceRoot();
	this.data = data;
	this.filter = filter;
	this.id = id;
	// Starts at -1 so the first setGMData call with any other id loads data.
	lastGMId= -1;
    }

    /**
     * Return the filter
     */
    public MDSession.Selection getFilter() {
    	return filter;
    }
    
    /**
     * Set the filter
     * @param filter
     */
    public void setFilter(MDSession.Selection filter) {
    	this.filter = filter;
    }
    
    /**
     * Show the percentages
     * @param val
     */
    public void setShowPercentages(boolean val) {
    	showPercentages = val;
    }
    
    /**
     * Calls into list, so setTraceTreeTable has to have been called before this.
     */
    public void releaseReferences() {
	data = null;
	filter = null;
	list.releaseReferences();
    }

    /**
     *  The list component we model
     */
    public void setTraceTreeTable(TraceTreeTable table) {
        this.list=table;
    }

    /**
     * Set the instances to be traced
     * @param instances
     */
    public void setInstances(long[] instances) {

        // The null branch empties the root but leaves total unchanged; the non-null branch reloads
        // only when the direction changed or modelHasChanged reports a different instance array.
        progressStatus=0;
        loadingModel=true;
        if (instances == null) {
	    tracedInstances=null;
            traces = new long[0];
            root.setTraces(traces);
        } else if (directionChanged || modelHasChanged(instances)) {
	    // A copy is kept so that later changes to the caller's array do not shift the indices that
	    // TraceFrame entries and FrameNode.getInstances rely on.
	    tracedInstances=instances.clone();
            traces = this.data.getTraceIds(tracedInstances);
            root.setTraces(traces);
            // Each instance is counted once, so a 200-instance selection makes 200 the percentage
            // base.
            total = tracedInstances.length;
        }
        loadingModel=false;
    }

    /**
     * Set the id of the gm item to be traced
     * @param id the id
     */
    public void setGMData(long id) {

        progressStatus=0;
        loadingModel=true;
        // Reloads when the id differs from the last loaded one or when setDirection forces it.
        if (directionChanged || id != lastGMId) {
            this.lastGMId = id;
            this.id = id;
            traces = this.data.getGMTraceIds(filter, id);
            total = 0;
            // Sums the data source's count for each trace; for example traces with counts 3 and 5
            // give a total of 8.
            for (int i = 0; i < traces.length; i++) {
                total += this.data.getTraceCount(filter, id, traces[i]);
            }
            root.setTraces(traces);
        }
        loadingModel=false;
    }

    /**
     * Return true if we are tracing info based on a gm filter
     * or directly on instances
     */
    public boolean displayingGMInfo() {
        return filter.getSet() == HeapConstants.SET_GARBAGE_MONITOR;
    }
    
    public int getProgressStatus() {
        return progressStatus;
    }

    public boolean isLoadingModel() {
        return loadingModel;
    }

    /**
     * Compares only the length, the first two elements and the last element. With old [10, 11,
     * 12], new [10, 11, 12] returns false and new [10, 11, 99] returns true; arrays of length 0 or
     * 1, or no previous instances, return true.
     */
    private boolean modelHasChanged(long[] instances) {

	if (tracedInstances != null) {
	    int length=tracedInstances.length;
	    if (length==instances.length && length>1) {
		if (instances[0]==tracedInstances[0] &&
		    instances[1]==tracedInstances[1] &&
		    instances[length-1]==tracedInstances[length-1])
		    return false;
	    }
	}
	return true;
    }

    /**
     * Returns a copy, or null when nothing has been loaded or the last load was with null.
     */
    public long[] getInstances() {
	
	long[] retVal = null;
	if (tracedInstances != null) {
	    retVal=tracedInstances.clone();
	}
	return retVal;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Reloads through the same path used for the current kind of data, with directionChanged
     * forcing the reload, then clears the flag; an unchanged direction does nothing.
     */
    public void setDirection(int direction) {
	if (direction!=this.direction) {
            this.direction=direction;
	    directionChanged=true;
	    if (displayingGMInfo()) {
		setGMData(id);
	    } else {
		setInstances(getInstances());
	    }
	    directionChanged=false;
	}
    }

    /**
     * Resolves the frame id in three steps: trace index to trace id, trace id to frame array,
     * frame index into that array. Returns -1 when the trace index is out of range, the trace id
     * is 0 or the frame index is outside the array, including NO_TRACE.
     */
    public long getFrame(TraceFrame frame) {

        int t = frame.getTraceIndex();
	if (t < traces.length) {
	    long trace = traces[t];
	    if (trace != 0) {
		long[] frames = data.getTraceFrames(trace);
		int f = frame.getFrameIndex();
		if (f >= 0 && f < frames.length) {
		    return frames[f];
		}
                GENERAL_LOG.fine("getFrame failed: " + frame);
	    }
	}
	return -1;
    }

    /**
     * Steps one frame along the direction. With direction 1, frame 2 of a five-frame trace gives
     * frame 3, while frame 4 gives 5, which is out of range, so null is returned and the node gets
     * no child for that trace. A negative frame index returns null at once.
     */
    public TraceFrame nextFrame(TraceFrame frame) {

        int t = frame.getTraceIndex();
	int f = frame.getFrameIndex();
	if (f >= 0) {
	    if (t < traces.length) {
		long trace = traces[t];
		if (trace != 0) {
		    long[] frames = data.getTraceFrames(trace);
		    f += direction;
		    if (f >= 0 && f < frames.length) {
			return new TraceFrame(t, f, trace);
		    }
                    GENERAL_LOG.fine("nextFrame failed: " + f);
		}
	    }
	}
	return null;
    }

    /**
     * Row-based access always yields null; cell values come from getValueAt(Object, int).
     */
    public Object getValueAt(int column, int row) {
        return null;
    }
    
    // trace tree table
    
    public Object getValueAt(Object node, int column) {
        // Values are delegated to the node, so NoTraceNode's override supplies its own text.
        if (node instanceof FrameNode) {
            return ((FrameNode)node).getValueAt(column);
        } else {
            GENERAL_LOG.fine("unknown node: " + node);
            return null;
        }
    }

    public boolean isCellEditable(Object node, int column) {
	return false;
    }

    public boolean isCellEditable(int row, int column) {
	return false;
    }
    
    public void setValueAt(Object value, Object node, int column) {
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        
    }

    /**
     * The first argument of each entry is the id returned by getColumnId and matched in the switch
     * statements of the node getValueAt methods; the label is a resource key and the class is kept
     * as user data.
     */
    static EntryList tree_column_list = new EntryList();
    static {
        tree_column_list.add(28, "Name", String.class);
        tree_column_list.add(20, "Source", String.class);
        tree_column_list.add(4, "Count", Integer.class);
    }

    public Class getColumnClass(int column) {
        return (Class)tree_column_list.getUserData(column);
    }

    public int getColumnCount() {
        return tree_column_list.getCount();
    }

    public String getColumnName(int column) {
        // The stored label is a key that the resource manager turns into display text.
        return JPResourceManager.getInstance().getLabel(tree_column_list.getLabel(column));
    }

    public int getColumnId(int column) {
        return tree_column_list.getValue(column);
    }

    /**
     * Rows are produced by the tree structure, so the table view reports none of its own.
     */
    public int getRowCount() {
        return 0;
    }

    /**
     * Asking for children runs fill() on the node, so this is where a level is built on first
     * expansion; an index at or past the end gives null.
     */
    public Object getChild(Object node, int index) {
        FrameNode fnode = (FrameNode)node;
        TreeNode[] children = fnode.getChildren();
        if (children == null || children.length <= 0 || index >= children.length) {
            return null;
        } else {
            return children[index];
        }
    }

    public int getChildCount(Object node) {
        if (node instanceof FrameNode) {
            return ((FrameNode)node).getChildCount();
        }
        return 0;
    }

    /**
     * Linear search using equals over the filled children; -1 when the child is not found.
     */
    public int getIndexOfChild(Object parent, Object child) {
        int cnt = getChildCount(parent);
        for (int i = 0; i < cnt; i++) {
            Object check = getChild(parent, i);
            if (check.equals(child)) return i;
        }
        return -1;
    }

    public Object getRoot() {
        return root;
    }

    /**
     * Goes through getChildCount, which fills the node, so testing for a leaf builds that node's
     * children.
     */
    public boolean isLeaf(Object node) {
        return (getChildCount(node) == 0);
    }

    /**
     * Listeners are neither stored nor notified; no change events are fired from this model.
     */
    public void removeTreeModelListener(TreeModelListener l) {
    }

    public void addTreeModelListener(TreeModelListener l) {
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    
    public void removeTableModelListener(TableModelListener l) {
        
    }

    public void addTableModelListener(TableModelListener l) {
        
    }

    // row sort model interface

    public boolean getAutoSort() {
        // Reports auto sort while the other sort methods keep fixed values; children are ordered
        // by ChildSort when they are built.
        return true;
    }

    public void setAutoSort(boolean val) {
        
    }

    public void setKeyColumns(int column, int[] columns) {
    }

    public int[] getKeyColumns(int column) {
        return null;
    }

    public boolean isDataSorted() {
        return false;
    }

    public void setDataSorted(boolean val) {
    }

    public int getSortColumn() {
        return -1;
    }

    public void setSortColumn(int col) {
    }

    public int getSortOrder() {
        return 1;
    }

    public void setSortOrder(int order) {
        
    }

    public void toggleSortOrder() {

    }

    /**
     * Class used to hold trace information
     */
    protected static class TraceFrame {
        /**
         * An index into the model's traces array, not a trace id; frame is an index into that
         * trace's frame array, or NO_TRACE.
         */
        private final int trace;
        private final int frame;
        private final long traceId;

        public TraceFrame(int trace, int frame, long traceId) {
            this.trace = trace;
            this.frame = frame;
            this.traceId = traceId;
        }

        public int getTraceIndex() {
            return this.trace;
        }

        public int getFrameIndex() {
            return this.frame;
        }

        public long getTraceId() {
            return this.traceId;
        }

        public String toString() {
            return "traceFrame(" + this.trace + ":" + this.frame + ")";
        }
    }

    /**
     * Sorting class - used to sort the children
     */
    protected static class ChildSort implements Comparator {
        public ChildSort() {

        }

        /**
         * Orders by instance count, highest first: counts 5 and 2 return -1, so the node with 5
         * comes first; equal counts return 0.
         */
        public int compare(Object a, Object b) {
            int ac = ((FrameNode)a).getInstanceCount();
            int bc = ((FrameNode)b).getInstanceCount();
            return -1*(ac > bc ? 1 : (ac == bc ? 0 : -1));
        }
    }

    /**
     * Class for the root of the trace list
     */
    protected class TraceRoot extends FrameNode {
        public TraceRoot() {
            super();
        }

        /**
         * Marking the root filled keeps fill() from rebuilding these children from the root's own
         * traceList, which setTraces never populates.
         */
        public void setTraces(long[] traces) {
            filled = true;
            children = new Vector();
            int traceCount = traces.length;
            for (int i = 0; i < traceCount; i++) {
                long trace = traces[i];
                TraceFrame tf=null;
                long frame=-1;
                if (trace != 0) {
                    int f=0;
                    // The starting frame is index 0 for ORIGIN_TO_ROOT and the last index for
                    // ROOT_TO_ORIGIN, matching the direction nextFrame later steps in.
                    if (direction == ORIGIN_TO_ROOT) {
                        long[] s = data.getTraceFrames(trace);
                        if (s.length > 0) {
                            frame = s[0];
                        }
		    } else if (direction == ROOT_TO_ORIGIN) {
                        long[] s = data.getTraceFrames(trace);
			f = s.length-1;
			if (f>=0) {
			    frame = s[f];
			}
		    }
                    // frame stays -1 when the trace id is 0 or the trace has no frames, and such
                    // traces become NO_TRACE entries.
                    if (frame!=-1) {
                        tf = new TraceFrame(i, f, trace);
                    }
                }
                if (tf == null) {
                    tf = new TraceFrame(i, NO_TRACE, trace);
                }
                // figure out if frame already exists
                // add trace if new otherwise update node
                FrameNode node = findFrame(frame, tf);
                if (node == null) {
                    FrameNode fn;
                    if (tf.getFrameIndex() == NO_TRACE) {
                        fn = new NoTraceNode(tf);
                    } else {
                        fn = new FrameNode(tf);
                    }
                    children.addElement(fn);
                } else {
                    node.addTrace(tf);
                }
                progressStatus++;
            }
            // Children are sorted by count after every trace has been added, so counts are final
            // when compared.
            JPUtil.sort(children, new ChildSort());
        }

        public FrameNode findFrame(long frame, TraceFrame tf) {
            if (children == null) { return null; }
            if (tf == null) { return null; }
            // All children are checked for an existing no-trace node. The frame of a
            // no-trace entry is -1, so super.findFrame would never match it.
            if (tf.getFrameIndex() == NO_TRACE && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    FrameNode fn = (FrameNode)children.elementAt(i);
                    // All no-trace traces are merged into the first NoTraceNode found, giving at
                    // most one such child under the root.
                    if (fn != null && fn.getTrace(0).getFrameIndex() == NO_TRACE) {
                        return fn;
                    }
                }
            }
            return super.findFrame(frame);
        }
    }

    /**
     * Class for a node with no trace information
     */
    protected class NoTraceNode extends FrameNode {
        public NoTraceNode(TraceFrame trace) {
            super();
            this.addTrace(trace);
        }

        /**
         * Only the Name and Count columns have values; Source and any other column give null.
         */
        public Object getValueAt(int column) {
            switch (getColumnId(column)) {
                case 28:
                    return TraceListModel.noTraceLabel;
                case 4:
                    if (showPercentages) {
                        int cnt = getInstanceCount();
                        String countText = Integer.toString(cnt);
                        // For example 3 out of a total of 12 formats 0.25 with the application's
                        // percent format, padded to 9 characters after the count.
                        String per = JPApplication.getPercentFormat().format(((float)cnt/(float)total));
                        return countText + JPUtil.pad(" ("+per+")", 9);
                    }
                    return getInstanceCount();
                default:
                    return null;
            }
        }

        /**
         * Overrides FrameNode.addTrace so no frame lookup is made for a NO_TRACE entry; frameId
         * therefore stays -1 and the icon is set once, on the first trace.
         */
        public void addTrace(TraceFrame trace) {
            if (traceList == null) {
                traceList = new Vector();
                setIcon(JPResourceManager.getInstance().getIcon("TraceRootCallsTo"));
            }
            traceList.addElement(trace);
	    if (filter.getSet() == HeapConstants.SET_GARBAGE_MONITOR) {
		count += data.getTraceCount(filter, id, trace.getTraceId());
	    }
        }
    }

    /**
     * Class for an individual node
     */
    class FrameNode extends JPTreeNode {
        /**
         * children is built lazily by fill(); traceList holds every TraceFrame currently
         * positioned at this node's frame; frameId is -1 until the first trace resolves; count is
         * summed only in garbage-monitor mode.
         */
        protected Vector children;
        protected Vector traceList;
        protected long frameId = -1;
        boolean filled = false;
        Icon icon;
        protected int count;

        public FrameNode() {

        }

        public FrameNode(TraceFrame traceFrame) {
            addTrace(traceFrame);
        }

        /**
         * In garbage-monitor mode each added trace adds its count from the data source, so a
         * node's count is the sum over all traces passing through its frame.
         */
        public void addTrace(TraceFrame traceFrame) {
            long frame = TraceListModel.this.getFrame(traceFrame);
	    if (filter.getSet() == HeapConstants.SET_GARBAGE_MONITOR) {
		count += data.getTraceCount(filter, id, traceFrame.getTraceId());
	    }
            // The first trace sets the node's frame id and icon; later traces were grouped here
            // through framesAreEqual and leave both unchanged.
            if (frameId == -1) {
                frameId = frame;
                int f = traceFrame.getFrameIndex();
                if (f >= 0) {
		    if (direction == ORIGIN_TO_ROOT) {
			// Frame 0 is the starting end for ORIGIN_TO_ROOT and gets leafIcon; any later frame
			// gets calledByIcon.
			setIcon((f == 0 ? leafIcon : calledByIcon));
		    } else if (direction == ROOT_TO_ORIGIN) {
			int t = traceFrame.getTraceIndex();
			if (t >= 0  && t <  traces.length) {
			    long trace = traces[t];
			    // For ROOT_TO_ORIGIN the last frame of the trace is the starting end and gets
			    // leafIcon; any other frame gets callsToIcon.
			    setIcon((f == data.getTraceFrames(trace).length - 1 ? leafIcon : callsToIcon));
			}
		    }
                }
            }
            if (traceList == null) {
                traceList = new Vector();
            }
            traceList.addElement(traceFrame);
        }

        /**
         * Maps each entry's trace index back to the traced instance at the same position, since
         * traces were fetched in the order of tracedInstances; indices past its end are skipped.
         */
        public Vector getInstances() {
            Vector ids = new Vector();
            if (traceList != null) {
                for (int i = 0; i < traceList.size(); i++) {
                    TraceFrame tf = (TraceFrame)traceList.elementAt(i);
                    int t = tf.getTraceIndex();
		    if (t<tracedInstances.length)
			ids.addElement(tracedInstances[t]);
                }
            }
            return ids;
        }

        /**
         * When the filter set is SET_GARBAGE_MONITOR the count summed from the data source is
         * used; otherwise it is the number of traces held here.
         */
        public int getInstanceCount() {
	    if (filter.getSet() == HeapConstants.SET_GARBAGE_MONITOR) {
		return count;
	    } else {
		return (traceList == null ? 0 : traceList.size());
	    }
        }

        public long getFrame() {
            return frameId;
        }

        /**
         * Returns the TraceFrame at that position in traceList, or null when the list is empty or
         * the position is out of range.
         */
        public TraceFrame getTrace(int column) {
            if (traceList == null || column < 0 || column >= traceList.size()) { return null; }
            return (TraceFrame)traceList.elementAt(column);
        }

        /**
         * Filled before copying, so the returned array reflects the built children.
         */
        public TreeNode[] getChildren() {
            fill();
            if (children == null) { return null; }
            int cnt = children.size();
            TreeNode[] child = new FrameNode[cnt];
            for (int i = 0; i < cnt; i++) {
                child[i] = getChildAt(i);
            }
            return child;
        }

        public int getChildCount() {
            fill();
            if (children == null) { return 0; }
            return children.size();
        }

        public TreeNode getChildAt(int index) {
            fill();
            if (index < 0 || index >= children.size()) { return null; }
            return (FrameNode)children.elementAt(index);
        }

        public Object getValueAt(int column) {
            // A node without a frame shows its first TraceFrame, or the text root when it has
            // none.
            if (frameId == -1) {
                TraceFrame rootFrame = getTrace(0);
                return (rootFrame == null ? "root" : (Object)rootFrame);
            }
            switch (getColumnId(column)) {
                case 28:
		    // Display options choose between the full and the short method name, and whether
		    // signatures are shown.
		    if (DrataFen.app.getOptions().getDisplayDataOptions().getShowPackageNames()) {
			return data.getFrameFullMethod(frameId, DrataFen.app.getOptions().getDisplayDataOptions().getShowMethodSignatures());
		    } else {
			return data.getFrameMethod(frameId, DrataFen.app.getOptions().getDisplayDataOptions().getShowMethodSignatures());
		    }
		case 20:
		    return data.getFrameSource(frameId);
                case 4:
                    if (showPercentages) {
                        int cnt = getInstanceCount();
                        String countText = Integer.toString(cnt);
                        String per = JPApplication.getPercentFormat().format(((float)cnt/(float)total));
                        return countText + JPUtil.pad(" ("+per+")", 9);
                    }
                    return getInstanceCount();
                default:
                    return null;
            }
        }

        /**
         * Matches through data.framesAreEqual rather than by id equality, and never matches -1, so
         * unresolved frames are not grouped here.
         */
        public FrameNode findFrame(long frame) {
            if (frame == -1 || children == null) { return null; }
            for (int i = 0; i < children.size(); i++) {
                FrameNode node = (FrameNode)children.elementAt(i);
                if (node != null) {
                    long nodef = node.getFrame();
                    if (nodef != -1 && data.framesAreEqual(frame, nodef)) {
                        return node;
                    }
                }
            }
            return null;
        }

        /**
         * Builds children once: each entry moves one frame along the direction and entries landing
         * on an equal frame are grouped. For example, three traces at frame A, two continuing to B
         * and one ending, give one child B with two entries, and the ended trace adds none.
         */
        public void fill() {
            if (!filled && traceList != null) {
                children = new Vector();
                for (int i = 0; i < traceList.size(); i++) {
                    TraceFrame tf = (TraceFrame)traceList.elementAt(i);
                    TraceFrame nextFrame = TraceListModel.this.nextFrame(tf);
                    if (nextFrame != null) {
                        FrameNode node = findFrame(TraceListModel.this.getFrame(nextFrame));
                        if (node == null) {
                            children.addElement(new FrameNode(nextFrame));
                        } else {
			    node.addTrace(nextFrame);
                        }
                    }
                }
                JPUtil.sort(children, new ChildSort());
                // Set only after grouping and sorting finish, so later calls reuse the same
                // children.
                filled = true;
            }
        }

        /**
         * A frame node shows the short method name, using the current signature option, and only
         * the root shows root.
         */
        public String toString() {
	    if (frameId != -1) {
		return data.getFrameMethod(frameId, DrataFen.app.getOptions().getDisplayDataOptions().getShowMethodSignatures());
	    } else if (this == root) {
                return "root";
            } else {
                return "unknownFrameNode";
            }
        }

	/**
	 * Positions 0, 1 and 2 go through getColumnId, giving name, source and count separated by
	 * three spaces.
	 */
	public String toPrintString() {
	    StringBuffer b = new StringBuffer();
	    b.append(getValueAt(0));
	    b.append("   ");
	    b.append(getValueAt(1));
	    b.append("   ");
	    b.append(getValueAt(2));
	    return b.toString();
	}

        public void setIcon(Icon icon) {
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }
    }
}
