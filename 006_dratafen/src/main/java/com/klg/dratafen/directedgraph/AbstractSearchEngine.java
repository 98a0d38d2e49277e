/*
 * Base for graph search engines, holding the tags a search writes to nodes.
 */
package com.klg.dratafen.directedgraph;

public abstract class AbstractSearchEngine implements DGSearchEngine {
	/**
	 * The tags count up by one from TAG_NULL + 1, so none of them equals the untagged value.
	 */
	protected static final byte TAG_ON_PATH = DGNodeTagger.TAG_NULL + 1;
	protected static final byte TAG_OFF_PATH = TAG_ON_PATH + 1;
	protected static final byte TAG_VISITING = TAG_OFF_PATH + 1;
	protected static final byte TAG_VISITING_ON_PATH = TAG_VISITING + 1;
	protected static final byte TAG_VISITED = TAG_VISITING_ON_PATH + 1;
}
