package com.dratafen.datasource.session.md;

/**
 * The shapes a memory debugger session hands to its views: selections and the matchers they were
 * made from, reference lists, sub-graphs and size results. The queries themselves are in
 * {@link MDSnapshotSession}.
 */
public interface MDSession {

    /**
     * The records of one group (1 use case, 100 all live, 110 all plus roots) whose class and
     * allocation trace match, organized by one set (1 class, 2 allocating class, 4 garbage monitor,
     * 5 allocating package, 6 allocating method).
     */
    interface Selection {
        int getSet();
        int getGroup();
        /** The matcher this selection was made with, the same object. */
        ClassMatcher getClassMatcher();
        /** The matcher this selection was made with, the same object; null when none was given. */
        TraceMatcher getTraceMatcher();
    }

    /**
     * Class name patterns, OR-ed: "*" spans dots, "*.*" matches all.
     */
    interface ClassMatcher {
        int size();
        String getClassPattern(int i);
    }

    /**
     * Class and method patterns of an allocation site, OR-ed, tested against the allocating frame
     * or, with useEntireTrace, against every frame of the trace.
     */
    interface TraceMatcher {
        int size();
        String getClassPattern(int i);
        String getMethodPattern(int i);
        boolean useEntireTrace();
    }

    /**
     * Nodes of a part of the reference graph; row i of the neighbour arrays belongs to nodes[i].
     */
    interface SubGraph {
        long[] getNodes();
        long[][] getReferrers();
        long[][] getReferences();
    }

    /**
     * Cumulative size (all that the record reaches) and keep-alive size (what only it keeps alive).
     */
    interface SizeInfo {
        long getCumulativeSize();
        long getKeepAliveSize();
    }

    /**
     * All reference slots of one record in their fixed order; null slots read as 0.
     */
    interface ReferenceInfo {
        long referrer();
        int count();
        long getReference(int i);
        /** The field name of slot i, "[i]" for array elements; null when unknown. */
        String getName(int i);
    }
}
