package com.dratafen.datasource.session.prof;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contents of a performance snapshot: a calling-context tree of nodes 1..n (1 is the root)
 * with their values, and the method, class and thread tables. A profiler builds one with
 * addNode, add and the add* table methods and hands it to
 * ProfSnapshotSessionFactory.createSnapshot, which folds recursion before writing. Thread ids
 * must not overlap method ids.
 */
public class ProfSnapshotData
{
    public static final long ROOT = 1;

    /**
     * Node value indexes for add. Times are in nanoseconds.
     */
    public static final int CALLS = 0;
    public static final int CUMUL_TIME = 1;
    public static final int SELF_TIME = 2;
    public static final int CUMUL_CPU_TIME = 3;
    public static final int SELF_CPU_TIME = 4;
    public static final int CUMUL_OBJS = 5;
    public static final int SELF_OBJS = 6;
    public static final int EXCEPTION_EXITS = 7;
    public static final int CATCHES = 8;
    static final int VALUES = 9;

    static final int METHOD = 0;
    static final int RECURSIVE = 1;
    static final int THREAD = 2;
    static final int GROUPED = 4;

    int count;
    int[] parent = new int[64];
    int[] firstChild = new int[64];
    int[] lastChild = new int[64];
    int[] sibling = new int[64];
    int[] recursiveParent = new int[64];
    byte[] type = new byte[64];
    long[] id = new long[64];
    long[] values = new long[64 * VALUES];

    Map<Long, Method> methods = new LinkedHashMap<Long, Method>();
    Map<Long, Clazz> classes = new LinkedHashMap<Long, Clazz>();
    Map<Long, String> threads = new LinkedHashMap<Long, String>();
    int encapsulationRequested = 8;
    int encapsulationMinimum = 8;

    /**
     * Starts with the root node alone.
     */
    public ProfSnapshotData ()
    {
        newNode(0, 3, 0);
    }

    /**
     * Returns the child of parent with the given type and id, adding it if there is none.
     * @param type 0 method, 2 thread, 4 grouped
     * @param id the method id, or the thread id of a thread node
     */
    public long addNode (long parent, int type, long id)
    {
        return child((int) parent, type, id);
    }

    /**
     * Adds amount to one value (CALLS .. CATCHES) of a node.
     */
    public void add (long node, int value, long amount)
    {
        values[(int) node * VALUES + value] += amount;
    }

    public void addClass (long classId, String name, String sourceFile, int methodCount)
    {
        classes.put(classId, new Clazz(name, sourceFile, methodCount));
    }

    /**
     * @param recordingLevel 1 line (give its line data with setLineData), 2 method, 3 and 4
     * encapsulated, 5 simple, 6 grouped
     */
    public void addMethod (long methodId, long classId, String name, String sig, int startLine, int numLines,
                           int recordingLevel)
    {
        methods.put(methodId, new Method(classId, name, sig, startLine, numLines, recordingLevel));
    }

    /**
     * Sets the per-line values of a method added before, one per line offset, -1 for no value.
     */
    public void setLineData (long methodId, long[] callCounts, long[] selfTimes, long[] cumulTimes, long[] selfObjs,
                             long[] cumulObjs)
    {
        methods.get(methodId).lines = new long[][] {callCounts, selfTimes, cumulTimes, selfObjs, cumulObjs};
    }

    public void addThread (long threadId, String name)
    {
        threads.put(threadId, name);
    }

    /**
     * @param requested 8 full, 4 grouped, 2 none; 8 unless set
     */
    public void setEncapsulationDetail (int requested, int minimum)
    {
        encapsulationRequested = requested;
        encapsulationMinimum = minimum;
    }

    private int newNode (int parentNode, int nodeType, long nodeId)
    {
        int n = ++count;
        if (n == type.length) {
            int size = 2 * n;
            parent = Arrays.copyOf(parent, size);
            firstChild = Arrays.copyOf(firstChild, size);
            lastChild = Arrays.copyOf(lastChild, size);
            sibling = Arrays.copyOf(sibling, size);
            recursiveParent = Arrays.copyOf(recursiveParent, size);
            type = Arrays.copyOf(type, size);
            id = Arrays.copyOf(id, size);
            values = Arrays.copyOf(values, size * VALUES);
        }
        type[n] = (byte) nodeType;
        id[n] = nodeId;
        parent[n] = parentNode;
        if (parentNode != 0) {
            if (firstChild[parentNode] == 0) {
                firstChild[parentNode] = n;
            }
            else {
                sibling[lastChild[parentNode]] = n;
            }
            lastChild[parentNode] = n;
        }
        return n;
    }

    private int child (int parentNode, int nodeType, long nodeId)
    {
        for (int c = firstChild[parentNode]; c != 0; c = sibling[c]) {
            if (type[c] == nodeType && id[c] == nodeId) {
                return c;
            }
        }
        return newNode(parentNode, nodeType, nodeId);
    }

    /**
     * Returns this tree with recursion folded: a method node under an ancestor of the same method
     * becomes a recursive node (type 1) that points to that ancestor, and its children are
     * merged into the ancestor's. The cumulative values of the root and of each thread become
     * the sums of their children's.
     */
    ProfSnapshotData foldRecursion ()
    {
        ProfSnapshotData out = new ProfSnapshotData();
        out.methods = methods;
        out.classes = classes;
        out.threads = threads;
        out.setEncapsulationDetail(encapsulationRequested, encapsulationMinimum);
        System.arraycopy(values, VALUES, out.values, VALUES, VALUES);

        // pairs of (node of this tree, parent in out), depth first; each node is pushed once
        int[] stack = new int[2 * count];
        int top = pushChildren(stack, 0, 1, 1);
        while (top > 0) {
            top -= 2;
            int node = stack[top];
            int outParent = stack[top + 1];
            int ancestor = 0;
            if (type[node] == METHOD) {
                for (int a = outParent; out.type[a] == METHOD || out.type[a] == GROUPED; a = out.parent[a]) {
                    if (out.type[a] == METHOD && out.id[a] == id[node]) {
                        ancestor = a;
                    }
                }
            }
            int n;
            int childParent;
            if (ancestor != 0) {
                n = out.child(outParent, RECURSIVE, id[node]);
                out.recursiveParent[n] = ancestor;
                childParent = ancestor;
            }
            else {
                n = out.child(outParent, type[node], id[node]);
                childParent = n;
            }
            for (int v = 0; v < VALUES; v++) {
                out.values[n * VALUES + v] += values[node * VALUES + v];
            }
            top = pushChildren(stack, top, node, childParent);
        }

        for (int t = out.firstChild[1]; t != 0; t = out.sibling[t]) {
            if (out.type[t] == THREAD) {
                out.sumCumulativeValues(t);
            }
        }
        out.sumCumulativeValues(1);
        return out;
    }

    private void sumCumulativeValues (int node)
    {
        values[node * VALUES + CUMUL_TIME] = 0;
        values[node * VALUES + CUMUL_CPU_TIME] = 0;
        values[node * VALUES + CUMUL_OBJS] = 0;
        for (int c = firstChild[node]; c != 0; c = sibling[c]) {
            values[node * VALUES + CUMUL_TIME] += values[c * VALUES + CUMUL_TIME];
            values[node * VALUES + CUMUL_CPU_TIME] += values[c * VALUES + CUMUL_CPU_TIME];
            values[node * VALUES + CUMUL_OBJS] += values[c * VALUES + CUMUL_OBJS];
        }
    }

    /**
     * Pushes the pairs (child, outParent) so that the first child is popped first.
     * @return the new top
     */
    private int pushChildren (int[] stack, int top, int node, int outParent)
    {
        int end = top;
        for (int c = firstChild[node]; c != 0; c = sibling[c]) {
            end += 2;
        }
        for (int c = firstChild[node], i = end; c != 0; c = sibling[c]) {
            i -= 2;
            stack[i] = c;
            stack[i + 1] = outParent;
        }
        return end;
    }

    void write (DataOutputStream out)
        throws IOException
    {
        out.writeInt(encapsulationRequested);
        out.writeInt(encapsulationMinimum);
        out.writeInt(count);
        for (int n = 1; n <= count; n++) {
            out.writeInt(parent[n]);
            out.writeByte(type[n]);
            out.writeLong(id[n]);
            out.writeInt(recursiveParent[n]);
            for (int v = 0; v < VALUES; v++) {
                out.writeLong(values[n * VALUES + v]);
            }
        }
        out.writeInt(classes.size());
        for (Map.Entry<Long, Clazz> e : classes.entrySet()) {
            out.writeLong(e.getKey());
            writeString(out, e.getValue().name);
            writeString(out, e.getValue().sourceFile);
            out.writeInt(e.getValue().methodCount);
        }
        out.writeInt(methods.size());
        for (Map.Entry<Long, Method> e : methods.entrySet()) {
            Method m = e.getValue();
            out.writeLong(e.getKey());
            out.writeLong(m.classId);
            writeString(out, m.name);
            writeString(out, m.sig);
            out.writeInt(m.startLine);
            out.writeInt(m.numLines);
            out.writeInt(m.level);
            out.writeBoolean(m.lines != null);
            for (int i = 0; m.lines != null && i < m.lines.length; i++) {
                out.writeInt(m.lines[i].length);
                for (int k = 0; k < m.lines[i].length; k++) {
                    out.writeLong(m.lines[i][k]);
                }
            }
        }
        out.writeInt(threads.size());
        for (Map.Entry<Long, String> e : threads.entrySet()) {
            out.writeLong(e.getKey());
            writeString(out, e.getValue());
        }
    }

    static ProfSnapshotData read (DataInputStream in)
        throws IOException
    {
        ProfSnapshotData data = new ProfSnapshotData();
        data.encapsulationRequested = in.readInt();
        data.encapsulationMinimum = in.readInt();
        int n = in.readInt();
        for (int i = 1; i <= n; i++) {
            int parentNode = in.readInt();
            byte nodeType = in.readByte();
            long nodeId = in.readLong();
            int node = i == 1 ? 1 : data.newNode(parentNode, nodeType, nodeId);
            data.recursiveParent[node] = in.readInt();
            for (int v = 0; v < VALUES; v++) {
                data.values[node * VALUES + v] = in.readLong();
            }
        }
        for (int i = in.readInt(); i > 0; i--) {
            data.addClass(in.readLong(), readString(in), readString(in), in.readInt());
        }
        for (int i = in.readInt(); i > 0; i--) {
            long methodId = in.readLong();
            data.addMethod(methodId, in.readLong(), readString(in), readString(in), in.readInt(), in.readInt(),
                           in.readInt());
            if (in.readBoolean()) {
                long[][] lines = new long[5][];
                for (int k = 0; k < lines.length; k++) {
                    lines[k] = new long[in.readInt()];
                    for (int l = 0; l < lines[k].length; l++) {
                        lines[k][l] = in.readLong();
                    }
                }
                data.methods.get(methodId).lines = lines;
            }
        }
        for (int i = in.readInt(); i > 0; i--) {
            data.addThread(in.readLong(), readString(in));
        }
        return data;
    }

    private static void writeString (DataOutputStream out, String s)
        throws IOException
    {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    private static String readString (DataInputStream in)
        throws IOException
    {
        return in.readBoolean() ? in.readUTF() : null;
    }

    static class Method
    {
        final long classId;
        final String name;
        final String sig;
        final int startLine;
        final int numLines;
        final int level;
        /**
         * Call counts, self times, cumulative times, self and cumulative objects per line, or null.
         */
        long[][] lines;

        Method (long classId, String name, String sig, int startLine, int numLines, int level)
        {
            this.classId = classId;
            this.name = name;
            this.sig = sig;
            this.startLine = startLine;
            this.numLines = numLines;
            this.level = level;
        }
    }

    static class Clazz
    {
        final String name;
        final String sourceFile;
        final int methodCount;

        Clazz (String name, String sourceFile, int methodCount)
        {
            this.name = name;
            this.sourceFile = sourceFile;
            this.methodCount = methodCount;
        }
    }
}
