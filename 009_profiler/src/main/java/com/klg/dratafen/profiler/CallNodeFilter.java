package com.klg.dratafen.profiler;

/**
 * A filter used to match against a call node.
 */
public interface CallNodeFilter {
    /**
     * Test whether the method the node represents matches this filter.
     *
     * @param node   the node to match against
     * @return   true if the node matches this filter.
     */
    public boolean matches(JPCallNode node);
}
