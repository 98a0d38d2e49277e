/*
 * Captures the state of a call graph view and later reapplies it to a graph: the IDs of the
 * selected methods, the two ends of the focused edge, the zoom scale, and the view point of the
 * last selected node, or of the origin if none. recordState must run before restoreState, because
 * restoreState reads selection, scale and deviceLoc without null checks. Methods are found again
 * by ID through JPCallModel.findMethodNode, so a method missing from the rebuilt model is skipped.
 * With recordPosition false, selection and focus are restored but the layout's preferred location
 * is left alone.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.GraphException;
import com.klg.dratafen.graph.GraphState;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.util.LongArray;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class JPCallGraphState extends GraphState {
    protected Graph.Scale scale;

    /**
     * This is the selection at this previous point in time.
     */
    protected LongArray selection;

    /**
     * This is the last graph edge that was focused on.
     */
    protected long focusFrom;
    protected long focusTo;

    /**
     * This records the view location of the last selected node (or of the origin).
     */
    protected Point deviceLoc;

	/**
	 * Should we actually set the preferred location, then update parent?
	 */
	protected boolean recordPosition = true;

    public JPCallGraphState(DynamicGraph graph) {
        super(graph);
    }

    public JPCallGraphState(DynamicGraph graph, boolean recordPosition) {
        super(graph);
        this.recordPosition = recordPosition;
    }

    public long getLastSelection() {
        if (selection.isEmpty()) {
            // -1 stands for no selection, the same marker used for focusFrom and focusTo.
            return -1;
        } else {
            return selection.lastElement();
        }
    }

    // Record current state
    public void recordState(DynamicGraph graph) {
        JPCallGraphModel gmodel = (JPCallGraphModel) graph.getGraphModel();
		JPCallModel model = gmodel.getCallModel();

        // The selection is rebuilt from scratch on each call, and null entries in the selected
        // vector are skipped.
        selection = new LongArray(1);
        Vector select = gmodel.getSelectedNodes();
        for (Iterator iterator = select.iterator(); iterator.hasNext();) {
            JPMethodNode node = (JPMethodNode) iterator.next();
            if (node != null) {
                selection.addElement(node.getID());
            }
        }

        JPCallGraphEdge focusEdge = gmodel.getFocusEdge();
        if (focusEdge == null) {
            // Both ends are set to -1 together, and restoreState checks both before it looks up an
            // edge.
            focusFrom = -1;
            focusTo = -1;
        } else {
            focusFrom = ((JPMethodNode) focusEdge.getFrom()).getID();
            focusTo = ((JPMethodNode) focusEdge.getTo()).getID();
        }

        // A new Scale is built from the current x and y, so the recorded value is a separate
        // object from the graph's own.
        scale = new Graph.Scale(graph.getScale().x, graph.getScale().y);

        GraphLayout layout = graph.getGraphLayout();
        GraphLayout.Node selected = null;
        if (!selection.isEmpty()) {
            selected = layout.getLayoutNode(model.findMethodNode(selection.lastElement(), false));
        }
        if (selected == null) {
            deviceLoc = new Point(graph.toViewX(0), graph.toViewY(0));
        } else {
            Rectangle r = selected.getBounds();
            // Takes the centre of the node's bounds in graph coordinates, then converts it to view
            // coordinates; for example, x=100 and width=40 give 120 before toViewX.
            deviceLoc = new Point(graph.toViewX(r.x + (r.width / 2)), graph.toViewY(r.y + (r.height / 2)));
        }
    }

    // Restore the state
    public void restoreState(DynamicGraph graph) throws GraphException {
        GraphLayout layout = graph.getGraphLayout();
        JPCallGraphModel gmodel = (JPCallGraphModel) graph.getGraphModel();
		JPCallModel model = gmodel.getCallModel();

        // With nothing selected, the selection is cleared, and the focus edge is restored only if
        // both of its methods are still found among the non-hidden nodes.
        if (selection.size() == 0) {
            graph.getGraphModel().selectNode(null);

            if (focusFrom != -1 && focusTo != -1) {
                JPCallNode from = model.findMethodNode(focusFrom, false);
                JPCallNode to = model.findMethodNode(focusTo, false);
                if (from != null && to != null) {
                    gmodel.setFocusPath((JPCallGraphEdge) gmodel.findEdge(from, to));
                }
            }

			if (recordPosition) {
				// Anchors graph point (0,0) at the recorded view point.
				layout.setPreferredLoc(0, 0, deviceLoc.x, deviceLoc.y);
			}
        } else {
            // Only the last selected ID is selected again; earlier IDs in selection are not
            // reapplied.
            JPCallNode node = model.findMethodNode(selection.lastElement(), false);
            if (node != null) {
                gmodel.selectNode(node);
				if (recordPosition) {
					layout.setPreferredLoc(layout.getLayoutNode(node), deviceLoc.x, deviceLoc.y);
				}
            }
        }

		// A bit ugly to refer to the browser here...
        JPCallGraphBrowser.getBrowser().setSliderScale((int) (scale.x * 100));

		// updateParent runs only when a preferred location was set above, and that location is
		// cleared right after.
		if (recordPosition) {
			if (layout.hasPreferredLoc()) {
				graph.updateParent();
				layout.clearPreferredLoc();
			}
		}

		// The repaint happens whether or not the position was restored.
		graph.doRepaint();
    }
}
