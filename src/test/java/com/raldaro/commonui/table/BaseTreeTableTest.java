/*
 * Backs a BaseTreeTable with a minimal tree model whose nodes hold a {name, count} array. The test
 * builds root with children a(5) and b(9), gives a the children a1(1), a2(7) and a3(3), then hides
 * the root, expands a and selects a2. It sorts twice by count and checks the row order, that the
 * selection stays on the same node and that a stays expanded.
 */
package com.raldaro.commonui.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.treetable.JCTreeTableModel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * A tree table sorted by its row comparator: children are sorted under their parents and
 * expanded nodes stay expanded.
 */
public class BaseTreeTableTest {

    /** Nodes hold {name, count}; column 0 is the name, column 1 the count. */
    static class Model extends DefaultTreeModel implements JCTreeTableModel {

        Model(DefaultMutableTreeNode root) {
            super(root);
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Count";
        }

        public Class getColumnClass(int column) {
            return column == 0 ? String.class : Integer.class;
        }

        public Object getValueAt(Object node, int column) {
            // The user object is the {name, count} array, so the column index picks its element
            // directly.
            return ((Object[]) ((DefaultMutableTreeNode) node).getUserObject())[column];
        }

        public boolean isCellEditable(Object node, int column) {
            return false;
        }

        public void setValueAt(Object value, Object node, int column) {
        }
    }

    private static DefaultMutableTreeNode node(String name, int count) {
        return new DefaultMutableTreeNode(new Object[] {name, Integer.valueOf(count)});
    }

    private static String[] names(BaseTreeTable table) {
        String[] names = new String[table.getRowCount()];
        for (int row = 0; row < names.length; row++) {
            // The node for each row comes from getPathForRow, so the names follow the displayed
            // rows, including a's expanded children.
            names[row] = (String) table.getTreeTableModel().getValueAt(table.getPathForRow(row).getLastPathComponent(), 0);
        }
        return names;
    }

    @Test
    public void sortOrdersChildrenUnderTheirParentsAndKeepsExpansion() {
        DefaultMutableTreeNode root = node("root", 0);
        DefaultMutableTreeNode a = node("a", 5);
        DefaultMutableTreeNode b = node("b", 9);
        root.add(a);
        root.add(b);
        a.add(node("a1", 1));
        a.add(node("a2", 7));
        a.add(node("a3", 3));
        BaseTreeTable table = new BaseTreeTable(new Model(root));
        table.setRootVisible(false);
        table.setRowComparator(new DefaultRowComparator(0));
        table.expandPath(new TreePath(new Object[] {root, a}));
        assertArrayEquals(new String[] {"a", "a1", "a2", "a3", "b"}, names(table));
        // Row 2 is a2, the node whose selection is checked after sorting.
        table.setRowSelectionInterval(2, 2);

        // Ascending by count, the top level stays a(5), b(9), and a's children become 1, 3, 7: a1,
        // a3, a2.
        table.sort(1, true);
        assertArrayEquals(new String[] {"a", "a1", "a3", "a2", "b"}, names(table));
        // The same call again gives the descending order b(9), a(5), and under a: a2(7), a3(3),
        // a1(1). The children remain under their parent and a stays expanded.
        table.sort(1, true);
        assertArrayEquals(new String[] {"b", "a", "a2", "a3", "a1"}, names(table));
        // The selection is still a2 after a2 has moved from row 3 back to row 2.
        assertEquals("a2", table.getTreeTableModel().getValueAt(table.getSelectionPath().getLastPathComponent(), 0));
        assertEquals(Integer.valueOf(7), table.getValueAt(2, 1));
    }
}
