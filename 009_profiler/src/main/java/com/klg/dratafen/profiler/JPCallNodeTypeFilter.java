/*
 * Classifies a call node into bit flags and decides whether the node passes the filter.
 * queryNodeType ORs together one bit for the node kind, one for the display detail level, and an
 * invisible bit, and matches tests that mask against two stored masks. The flag values are
 * distinct powers of two, so several can be combined in one int.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.profiler.datasource.ProfilerConstants;

public class JPCallNodeTypeFilter implements CallNodeFilter {

	public static final int			FILTER_NONE					= 0;
	public static final int			FILTER_EXCLUDED_NODE		= 1;
	public static final int			FILTER_LOWDETAIL_NODE		= 2;
	public static final int			FILTER_MEDIUMDETAIL_NODE	= 4;
	public static final int			FILTER_HIGHDETAIL_NODE		= 8;
	public static final int			FILTER_ROOT_NODE			= 16;
	public static final int			FILTER_THREAD_NODE			= 32;
	public static final int			FILTER_METHOD_NODE			= 64;
	public static final int			FILTER_INVISIBLE_NODE		= 128;
	public static final int			FILTER_SIMPLEMETHOD_NODE	= 256;
	public static final int			FILTER_GROUPED_NODE			= 512;

	/**
	 * Mask given as "positive"; in matches, any bit it shares with the node's type makes the node
	 * fail.
	 */
	protected int					positiveFilter				= FILTER_NONE;
	protected int					negativeFilter				= FILTER_NONE;

	public JPCallNodeTypeFilter(int positive, int negative){
		positiveFilter = positive;
		negativeFilter = negative;
	}

	/**
	 * Both masks reject in the same way: a node fails if its type shares a bit with either mask.
	 * For example, positive = FILTER_THREAD_NODE (32) makes a thread node, whose type is 32,
	 * return false. A mask of FILTER_NONE rejects nothing.
	 */
	public boolean matches( JPCallNode node ){
		int type = this.queryNodeType( node );
		if (positiveFilter != FILTER_NONE && (type & positiveFilter) != 0)
			return false;
		boolean result = false;
		if (negativeFilter == FILTER_NONE || (type & negativeFilter) == 0)
			result = true;
		return result;
	}

	/**
	 * Node kinds or detail levels without a case add no bit. A grouped node may hit
	 * FILTER_GROUPED_NODE in both switches, and OR keeps it a single bit.
	 */
	public int queryNodeType( JPCallNode node ){
		int type = FILTER_NONE;
		// map the node type to its filter bit
		switch (node.getNodeType()){
		case ProfilerConstants.METHOD_NODE_TYPE: {
			type |= FILTER_METHOD_NODE;
			break;
		}
		case ProfilerConstants.THREAD_NODE_TYPE: {
			type |= FILTER_THREAD_NODE;
			break;
		}
		case ProfilerConstants.ROOT_NODE_TYPE: {
			type |= FILTER_ROOT_NODE;
			break;
		}
		case ProfilerConstants.GROUPED_NODE_TYPE: {
			type |= FILTER_GROUPED_NODE;
			break;
		}
		}
		// map the display detail level to its filter bit
		switch (node.getDisplayDetailLevel()){
		case ProfilerConstants.LINE_DETAIL: {
			type |= FILTER_HIGHDETAIL_NODE;
			break;
		}
		case ProfilerConstants.METHOD_DETAIL: {
			type |= FILTER_MEDIUMDETAIL_NODE;
			break;
		}
		case ProfilerConstants.ENCAPSULATED_DETAIL:
		case ProfilerConstants.NATIVE_DETAIL: {
			type |= FILTER_LOWDETAIL_NODE;
			break;
		}
		case ProfilerConstants.SIMPLE_DETAIL: {
			type |= FILTER_SIMPLEMETHOD_NODE;
			break;
		}
		case ProfilerConstants.GROUPED_DETAIL: {
			type |= FILTER_GROUPED_NODE;
			break;
		}
		}
		if (!node.getVisibility())
			type |= FILTER_INVISIBLE_NODE;
		return type;
	}
}
