package com.klg.dratafen.directedgraph;

/*
 * Selector that doesn't change the heap state
 */
public abstract class ReadOnlySelector implements DGNodeSelector {
}
