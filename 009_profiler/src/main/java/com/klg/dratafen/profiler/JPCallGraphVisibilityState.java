/*
 * Extends the call graph state so that it also remembers which call nodes were shown, by method
 * ID. recordState collects those IDs first and then records selection, focus, scale and position
 * through the parent. restoreState applies the saved set to the base model, announces the change,
 * and only then lets the parent restore selection and position.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.GraphException;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.util.LongArray;

import java.util.Vector;

// Class to record visibility of graph
public class JPCallGraphVisibilityState extends JPCallGraphState {
    protected LongArray visibleNodes;

    public JPCallGraphVisibilityState(DynamicGraph graph) {
        super(graph);
    }

    public void recordState(DynamicGraph graph) {
        visibleNodes = new LongArray(16);
        BaseGraphModel gmodel = (BaseGraphModel) graph.getGraphModel();
        // Walks the nodes from the iterator created with true and keeps only their IDs.
        for (BaseModel.NodeIterator it = gmodel.getBaseModel().nodeIterator(true); it.hasMoreElements();) {
            visibleNodes.addElement(((JPCallNode) it.nextElement()).getID());
        }
        super.recordState(graph);
    }

    public void restoreState(DynamicGraph graph) throws GraphException {
        // An empty recorded set leaves the current visibility untouched.
        if (visibleNodes.size() > 0) {
			JPCallGraphModel gmodel = (JPCallGraphModel) graph.getGraphModel();
			JPCallModel model = gmodel.getCallModel();

            Vector visible = new Vector(visibleNodes.size());

            for (int i = 0; i < visibleNodes.size(); i++) {
                // includeHidden is true, so hidden nodes are found too; an ID with no node adds
                // null to the vector.
                JPCallNode node = model.findMethodNode(visibleNodes.elementAt(i), true);
                visible.add(node);
            }
            gmodel.getBaseModel().setVisibleNodes(visible);
            gmodel.modelChanged(gmodel.getBaseModel());
        }
        super.restoreState(graph);
    }
}
