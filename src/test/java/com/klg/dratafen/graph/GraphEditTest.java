/*
 * Checks that a GraphEdit undoes and redoes both parts of an edit: the hide and show lists it gets
 * in complete, and the graph state kept in preState and postState. Model records hidden nodes in a
 * set, and ScaleState records and restores only the graph's zoom, so after undo and redo the test
 * compares just that set and the scale.
 */
package com.klg.dratafen.graph;

import static org.junit.Assert.assertEquals;

import com.klg.dratafen.graph.layout.GraphHierLayout;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

/**
 * An edit of a graph that hid one node, showed another and zoomed out is undone and redone.
 */
public class GraphEditTest {

    /** A model that keeps the hidden nodes in a set. */
    static class Model extends GraphModel {
        /**
         * hideAndShowNodes adds the hidden nodes and then removes the shown ones; the set is what
         * the assertions compare.
         */
        Set hidden = new HashSet();

        protected void hideAndShowNodes(Vector hideNodes, Vector showNodes) {
            hidden.addAll(hideNodes);
            hidden.removeAll(showNodes);
        }
    }

    /** The graph's zoom. */
    static class ScaleState extends GraphState {
        double scale;

        ScaleState(DynamicGraph g) {
            super(g);
        }

        public void recordState(DynamicGraph g) {
            // Only the x scale is recorded, and setScale then applies that one value again on
            // restore.
            scale = g.getScale().x;
        }

        public void restoreState(DynamicGraph g) {
            g.setScale(scale);
        }
    }

    @Test
    public void undoesAndRedoesHideShowAndState() {
        Model model = new Model();
        DynamicGraph graph = new DynamicGraph("g", new GraphHierLayout(), model) {
            public Color getColor(int nodeColor) {
                return Color.black;
            }
        };
        // "shown" starts hidden and "hidden" starts shown, so the edit swaps the two and undo must
        // swap them back.
        Object shown = "shown", hidden = "hidden";
        model.hidden.add(shown);

        GraphEdit edit = new GraphEdit(graph, "Hide");
        // preState is made before the zoom changes and postState after, so undo expects the
        // starting scale of 1.0 and redo expects 0.5.
        edit.preState = new ScaleState(graph);
        Vector hide = new Vector(Arrays.asList(new Object[] {hidden}));
        Vector show = new Vector(Arrays.asList(new Object[] {shown}));
        model.hideAndShowNodes(hide, show);
        graph.setScale(0.5);
        edit.complete(hide, show);
        edit.postState = new ScaleState(graph);
        // callers reuse their vectors after completing the edit
        hide.clear();
        show.clear();

        edit.undo();
        assertEquals(new HashSet(Arrays.asList(new Object[] {shown})), model.hidden);
        assertEquals(1.0, graph.getScale().x, 0);

        edit.redo();
        assertEquals(new HashSet(Arrays.asList(new Object[] {hidden})), model.hidden);
        assertEquals(0.5, graph.getScale().x, 0);
    }
}
