/*
 * Lays out three nodes with fixed hash codes and checks the hierarchical order along x: a, then c,
 * then b. N fixes each node's size and hash code, and E links two nodes with equal priority. The
 * layout is given the nodes and edges, getSize is called, and only then are the node bounds read.
 */
package com.klg.dratafen.graph.layout;

import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import org.junit.Test;

public class GraphHierLayoutTest {

    /** A node whose hash code, which orders nodes and edges in the layout, is fixed. */
    static class N implements GraphLayout.NodeInterface {
        /**
         * Fixed so the ordering by hash code, and with it the layout, is the same on every run.
         */
        final int hash;

        N(int hash) {
            this.hash = hash;
        }

        public int hashCode() {
            return hash;
        }

        public Dimension getSize() {
            // All nodes are the same size, so the x positions depend only on each node's level.
            return new Dimension(20, 10);
        }

        public String getTooltipText() {
            return null;
        }
    }

    static class E implements GraphLayout.EdgeInterface {
        final N from, to;

        E(N from, N to) {
            this.from = from;
            this.to = to;
        }

        public GraphLayout.NodeInterface getFrom() {
            return from;
        }

        public GraphLayout.NodeInterface getTo() {
            return to;
        }

        public int getPriority() {
            // Every edge has the same priority, so no edge is favoured when placing nodes.
            return 0;
        }

        public String getTooltipText() {
            return null;
        }
    }

    /** a calls b and c, and c calls b too, so b comes a level after c. */
    @Test
    public void aNodeComesAfterEveryCaller() {
        // The hash codes order the nodes a, c, b (1, 2, 3), and they are added in the order a, b,
        // c.
        N a = new N(1), b = new N(3), c = new N(2);
        GraphHierLayout layout = new GraphHierLayout();
        layout.addNode(a);
        layout.addNode(b);
        layout.addNode(c);
        layout.addEdge(new E(a, b));
        layout.addEdge(new E(a, c));
        layout.addEdge(new E(c, b));
        // getSize is called before the bounds are read, and its result is not used.
        layout.getSize();

        int ax = layout.getLayoutNode(a).getBounds().x;
        int bx = layout.getLayoutNode(b).getBounds().x;
        int cx = layout.getLayoutNode(c).getBounds().x;
        // Levels run along x: c follows its caller a, and b follows c even though a also calls b
        // directly.
        assertTrue(ax < cx);
        assertTrue(cx < bx);
    }
}
