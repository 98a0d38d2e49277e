/*
 * Captures call-graph state around an edit: a JPCallGraphState is taken in the constructor as
 * preState, and another in complete, after the base class, as postState.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.GraphEdit;

import java.util.Vector;

public class JPCallGraphEdit extends GraphEdit {
    public JPCallGraphEdit (DynamicGraph g, String description) {
        super(g, description);
        this.preState = new JPCallGraphState(this.graph);
    }
    
    public void complete (Vector selectedNodes, Vector selectedEdges) {
        super.complete (selectedNodes, selectedEdges);
        this.postState = new JPCallGraphState(graph);
    }  
}
