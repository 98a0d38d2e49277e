/*
 * Call node for a method, created with line data and marked with the method node type.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPMethod;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;

public class JPMethodCallNode extends JPCallNode {

	public JPMethodCallNode(long id, JPCallModel model, JPMethod method){
		super( id, model, method );
		addLineData();
		node_type = ProfilerConstants.METHOD_NODE_TYPE;
	}

}
