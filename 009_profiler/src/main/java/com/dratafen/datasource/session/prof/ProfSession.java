/*
 * Serves one decoded snapshot tree through a stack of views. The whole tree stays in the
 * ProfSnapshotData arrays. prune and setStartNodes push a View, and undo and reset pop or clear
 * the stack. Each of these, and setThreadVisibility, sets visible to null. The next traversal
 * call, through isVisible, then runs layout again to rebuild the parent, first and next links over
 * the nodes the current view shows. Node values come from the flat value array, at the timer
 * indexes chosen by setTimerType.
 */
package com.dratafen.datasource.session.prof;

import com.dratafen.datasource.session.SnapshotArchive;
import com.dratafen.datasource.session.SnapshotFileSession;
import com.dratafen.datasource.session.SnapshotSessionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * A performance snapshot file held in memory, its tree decoded when opened. The view
 * operations are kept on a stack of views, each the set of pruned nodes and the start nodes
 * (null for the root's own children); the traversal of the current view is laid out once per
 * change.
 */
class ProfSession extends SnapshotFileSession implements ProfSnapshotSession
{
    /**
     * Same numbering as ProfSnapshotData, where node 1 is the root and 0 means no node.
     */
    private static final int ROOT = 1;

    private final SnapshotInfo info;
    private ProfSnapshotData data;
    /**
     * The offsets within each node's value block that getCumulTime and getSelfTime read.
     */
    private int cumulTime = ProfSnapshotData.CUMUL_TIME;
    private int selfTime = ProfSnapshotData.SELF_TIME;

    /**
     * The stack of views, top last; when it is empty the whole tree is shown with nothing pruned.
     */
    private final List<View> views = new ArrayList<View>();
    private boolean threadsVisible = true;

    /**
     * The current view's parent, first child and next sibling of each visible node; null until
     * laid out.
     */
    private int[] parent;
    private int[] first;
    private int[] next;
    /**
     * Also tells whether the layout is current: null means layout must run before the next
     * traversal.
     */
    private BitSet visible;

    ProfSession (String file, String tempDir, SnapshotArchive archive, SnapshotInfo info, ProfSnapshotData data)
    {
        super(file, tempDir, archive);
        this.info = info;
        this.data = data;
    }

    public SnapshotInfo getSnapshotInfo ()
    {
        return info;
    }

    public void close ()
        throws SnapshotSessionException
    {
        super.close();
        // Any later call that reads data throws NullPointerException.
        data = null;
    }

    public int getEncapsulationDetailRequested ()
    {
        return data.encapsulationRequested;
    }

    public int getEncapsulationDetailMinimum ()
    {
        return data.encapsulationMinimum;
    }

    public void setTimerType (int type)
    {
        // Any type other than 2 selects elapsed time, so 0 and 1 both give CUMUL_TIME and
        // SELF_TIME.
        cumulTime = type == 2 ? ProfSnapshotData.CUMUL_CPU_TIME : ProfSnapshotData.CUMUL_TIME;
        selfTime = type == 2 ? ProfSnapshotData.SELF_CPU_TIME : ProfSnapshotData.SELF_TIME;
    }

    /* ---- traversal of the current view ---- */

    public long getNodeCount ()
    {
        // Counts every node in the file, whatever the view hides.
        return data.count;
    }

    public long getRoot ()
    {
        return ROOT;
    }

    public long getFirstChild (long node)
    {
        return isVisible(node) ? first[(int) node] : 0;
    }

    public long getSibling (long node)
    {
        return isVisible(node) ? next[(int) node] : 0;
    }

    public boolean hasNextSibling (long node)
    {
        return getSibling(node) != 0;
    }

    /**
     * Outside the view, the parent in the whole tree.
     */
    public long getParent (long node)
    {
        if (node == 0) {
            return 0;
        }
        // A node the view hides still gets its parent in the whole tree, so a caller can walk up
        // from it.
        return isVisible(node) ? parent[(int) node] : data.parent[(int) node];
    }

    public long getRecursiveParent (long node)
    {
        int target = data.recursiveParent[(int) node];
        // A node that is not recursive has target 0, and bit 0 is never set, so the result is 0. A
        // visible recursive node whose ancestor is hidden also gets 0.
        return isVisible(node) && !visible.get(target) ? 0 : target;
    }

    private boolean isVisible (long node)
    {
        // Builds the links at most once per view change.
        layout();
        return visible.get((int) node);
    }

    private void layout ()
    {
        if (visible != null) {
            return;
        }
        // Node numbers index the arrays directly, so slot 0 goes unused and n nodes need n + 1
        // slots.
        int size = data.count + 1;
        parent = new int[size];
        first = new int[size];
        next = new int[size];
        visible = new BitSet(size);
        View view = current();

        int[] top = new int[size];
        int n = 0;
        // Start nodes become the root's children in the order stored, but a pruned start node is
        // left out.
        if (view.start != null) {
            for (int i = 0; i < view.start.length; i++) {
                if (!view.pruned.get(view.start[i])) {
                    top[n++] = view.start[i];
                }
            }
        }
        else {
            for (int c = data.firstChild[ROOT]; c != 0; c = data.sibling[c]) {
                if (view.pruned.get(c)) {
                    continue;
                }
                // With threads hidden, each thread's unpruned children move up to the root. For
                // example, root→T1→{a,b} and root→T2→{c} give the root the children a, b, c.
                if (data.type[c] == ProfSnapshotData.THREAD && !threadsVisible) {
                    for (int g = data.firstChild[c]; g != 0; g = data.sibling[g]) {
                        if (!view.pruned.get(g)) {
                            top[n++] = g;
                        }
                    }
                }
                else {
                    top[n++] = c;
                }
            }
        }
        // The root is always visible, even when top is empty.
        visible.set(ROOT);
        link(ROOT, top, n);

        // the nodes laid out, whose children are still to do
        int[] todo = Arrays.copyOf(top, size);
        int todoCount = n;
        // Reused for every node; link copies the children into the next array before the buffer is
        // overwritten.
        int[] kids = new int[size];
        while (todoCount > 0) {
            int node = todo[--todoCount];
            int k = 0;
            for (int c = data.firstChild[node]; c != 0; c = data.sibling[c]) {
                if (!view.pruned.get(c)) {
                    kids[k++] = c;
                    // A pruned child is neither linked nor pushed, so its whole subtree stays
                    // invisible.
                    todo[todoCount++] = c;
                }
            }
            link(node, kids, k);
        }
    }

    private void link (int node, int[] children, int n)
    {
        for (int i = 0; i < n; i++) {
            parent[children[i]] = node;
            next[children[i]] = i + 1 < n ? children[i + 1] : 0;
            visible.set(children[i]);
        }
        // Set after the loop, so a node with no visible children gets 0 here.
        first[node] = n > 0 ? children[0] : 0;
    }

    /* ---- view operations ---- */

    public void setStartNodes (long[] nodes)
    {
        // The BitSet drops duplicate ids.
        BitSet chosen = new BitSet();
        for (int i = 0; i < nodes.length; i++) {
            chosen.set((int) nodes[i]);
        }
        // in tree order, leaving out the root and the nodes under another start node
        int[] start = new int[chosen.cardinality()];
        int n = 0;
        // Starting at ROOT + 1 leaves out the root and node 0. nextSetBit yields the chosen nodes
        // in ascending node number.
        for (int node = chosen.nextSetBit(ROOT + 1); node >= 0; node = chosen.nextSetBit(node + 1)) {
            boolean under = false;
            // The walk stops below the root. For example, with {5, 9} chosen and 5 an ancestor of
            // 9, only 5 stays a start node.
            for (int a = data.parent[node]; a != 0 && a != ROOT && !under; a = data.parent[a]) {
                under = chosen.get(a);
            }
            if (!under) {
                start[n++] = node;
            }
        }
        // Keeps the current pruning and replaces any earlier start nodes. An empty array leaves
        // the root with no children.
        push(new View(current().pruned, Arrays.copyOf(start, n)));
    }

    public void prune (long[] nodes)
    {
        View view = current();
        // A copy, so that undo can bring back the earlier pruned set unchanged.
        BitSet pruned = (BitSet) view.pruned.clone();
        for (int i = 0; i < nodes.length; i++) {
            pruned.set((int) nodes[i]);
        }
        push(new View(pruned, view.start));
    }

    public boolean canPruneOrSetStartNodes (long[] nodes)
    {
        for (int i = 0; i < nodes.length; i++) {
            // Calling isVisible lays out the current view first, so the answer reflects the latest
            // prune or start nodes.
            if (nodes[i] != ROOT && isVisible(nodes[i])) {
                return true;
            }
        }
        return false;
    }

    public void undo ()
    {
        // With no view on the stack this does nothing. Thread visibility is not part of a view, so
        // undo never changes it.
        if (!views.isEmpty()) {
            views.remove(views.size() - 1);
            visible = null;
        }
    }

    public void reset ()
    {
        views.clear();
        threadsVisible = true;
        visible = null;
    }

    public void setThreadVisibility (boolean threadsVisible)
    {
        this.threadsVisible = threadsVisible;
        visible = null;
    }

    private View current ()
    {
        // The default view is made fresh each time and never stored, so an empty stack stays
        // empty.
        return views.isEmpty() ? new View(new BitSet(), null) : views.get(views.size() - 1);
    }

    private void push (View view)
    {
        views.add(view);
        visible = null;
    }

    private static class View
    {
        final BitSet pruned;
        final int[] start;

        View (BitSet pruned, int[] start)
        {
            this.pruned = pruned;
            this.start = start;
        }
    }

    /* ---- node values and tables ---- */

    public int getNodeType (long node)
    {
        return data.type[(int) node];
    }

    public long getNodeDrataFenID (long node)
    {
        return data.id[(int) node];
    }

    public String getNodeName (long node)
    {
        int type = getNodeType(node);
        if (type == ProfSnapshotData.THREAD) {
            return getThreadName(data.id[(int) node]);
        }
        // Type 3 is the root, which takes the program's name from the snapshot header.
        return type == 3 ? info.getProgramName() : getMethodName(data.id[(int) node]);
    }

    private long value (long node, int value)
    {
        // Node n's block starts at n * VALUES. For example, node 2's SELF_TIME is at 2 * 9 + 2 =
        // 20.
        return data.values[(int) node * ProfSnapshotData.VALUES + value];
    }

    public long getNumCalls (long node)
    {
        return value(node, ProfSnapshotData.CALLS);
    }

    public long getCumulTime (long node)
    {
        return value(node, cumulTime);
    }

    public long getSelfTime (long node)
    {
        return value(node, selfTime);
    }

    public long getCumulObjs (long node)
    {
        return value(node, ProfSnapshotData.CUMUL_OBJS);
    }

    public long getSelfObjs (long node)
    {
        return value(node, ProfSnapshotData.SELF_OBJS);
    }

    public long getNumExceptionExits (long node)
    {
        return value(node, ProfSnapshotData.EXCEPTION_EXITS);
    }

    public long getNumCatches (long node)
    {
        return value(node, ProfSnapshotData.CATCHES);
    }

    public String getMethodName (long methodId)
    {
        // An unknown id gives null here, and 0 in the numeric getters below.
        ProfSnapshotData.Method m = data.methods.get(methodId);
        return m == null ? null : m.name;
    }

    public String getMethodSig (long methodId)
    {
        ProfSnapshotData.Method m = data.methods.get(methodId);
        return m == null ? null : m.sig;
    }

    public int getStartLine (long methodId)
    {
        ProfSnapshotData.Method m = data.methods.get(methodId);
        return m == null ? 0 : m.startLine;
    }

    public int getNumLines (long methodId)
    {
        ProfSnapshotData.Method m = data.methods.get(methodId);
        return m == null ? 0 : m.numLines;
    }

    public int getRecordingLevel (long methodId)
    {
        ProfSnapshotData.Method m = data.methods.get(methodId);
        return m == null ? 0 : m.level;
    }

    /**
     * A method recorded without line data has no value on any line.
     */
    private long[] lines (long methodId, int kind)
    {
        ProfSnapshotData.Method m = data.methods.get(methodId);
        if (m.lines != null) {
            return m.lines[kind];
        }
        // A fresh array for each call, one slot per line, with every slot set to -1 for no value.
        long[] none = new long[m.numLines];
        Arrays.fill(none, -1);
        return none;
    }

    public long[] getLineCallCounts (long methodId)
    {
        // The kind index follows the order setLineData stores the arrays in: 0 calls, 1 self
        // times, 2 cumulative times, 3 self objects, 4 cumulative objects.
        return lines(methodId, 0);
    }

    public long[] getLineSelfTimes (long methodId)
    {
        return lines(methodId, 1);
    }

    public long[] getLineCumulTimes (long methodId)
    {
        return lines(methodId, 2);
    }

    public long[] getLineSelfObjs (long methodId)
    {
        return lines(methodId, 3);
    }

    public long[] getLineCumulObjs (long methodId)
    {
        return lines(methodId, 4);
    }

    public long getMethodClass (long methodId)
    {
        ProfSnapshotData.Method m = data.methods.get(methodId);
        return m == null ? 0 : m.classId;
    }

    public String getClassName (long classId)
    {
        ProfSnapshotData.Clazz c = data.classes.get(classId);
        return c == null ? null : c.name;
    }

    public int getMethodCount (long classId)
    {
        ProfSnapshotData.Clazz c = data.classes.get(classId);
        return c == null ? 0 : c.methodCount;
    }

    public String getSourceFileName (long classId)
    {
        ProfSnapshotData.Clazz c = data.classes.get(classId);
        return c == null ? null : c.sourceFile;
    }

    public String getThreadName (long threadId)
    {
        return data.threads.get(threadId);
    }
}
