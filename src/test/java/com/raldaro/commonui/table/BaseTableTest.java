/*
 * Builds a four-row, three-column table whose comparator orders rows by the last character of the
 * key column. It drives sorting through synthesized header clicks and checks the resulting row
 * order and the row mapping. The second test saves column order, widths, visibility and sort into
 * a CommonTableState, scrambles them, restores the state and checks each one.
 */
package com.raldaro.commonui.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.jclass.util.swing.JCRowSortModel;

import java.awt.event.MouseEvent;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * Sorting by header clicks and saving/restoring the layout of a small table.
 */
public class BaseTableTest {

    /** Names with a rank digit; the comparator orders by the digit, unlike the natural order. */
    private static BaseTable table() {
        // Natural order of the names is a2, b4, c1, d3, while the digit order is c1, a2, d3, b4.
        // This lets the test tell the comparator's order apart from the natural one.
        DefaultTableModel model = new DefaultTableModel(
            new Object[][] {{"a2", "w", "x"}, {"b4", "z", "y"}, {"c1", "x", "z"}, {"d3", "y", "w"}},
            new Object[] {"name", "second", "third"});
        BaseTable table = new BaseTable(model) {
        };
        table.setRowComparator(new DefaultRowComparator(0) {
            public int compare(JCComparableRow r1, JCComparableRow r2) {
                String s1 = (String) r1.getValueAt(keyColumns[0]);
                String s2 = (String) r2.getValueAt(keyColumns[0]);
                // The comparator subtracts the last characters of the key column's values. For
                // example, c1 against a2 gives '1' - '2' = -1, so c1 comes first. On column 1 the
                // values are single letters, so the order there is alphabetical.
                return s1.charAt(s1.length() - 1) - s2.charAt(s2.length() - 1);
            }
        });
        return table;
    }

    /**
     * The values are read through the view, so the array reflects the current sort and column
     * order.
     */
    private static String[] column(BaseTable table, int viewColumn) {
        String[] values = new String[table.getRowCount()];
        for (int row = 0; row < values.length; row++) {
            values[row] = (String) table.getValueAt(row, viewColumn);
        }
        return values;
    }

    /**
     * Each click is sent as a press, release and click at (x, 5) on the header. With the default
     * column width of 75, x = 10 falls in column 0 and x = 80 in column 1.
     */
    private static void clickHeader(BaseTable table, int x) {
        JTableHeader header = table.getTableHeader();
        int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED};
        for (int i = 0; i < ids.length; i++) {
            header.dispatchEvent(new MouseEvent(header, ids[i], 0L, MouseEvent.BUTTON1_DOWN_MASK, x, 5, 1, false,
                MouseEvent.BUTTON1));
        }
    }

    @Test
    public void headerClickSortsThroughTheComparatorAndAgainReverses() {
        BaseTable table = table();

        clickHeader(table, 10);
        assertArrayEquals(new String[] {"c1", "a2", "d3", "b4"}, column(table, 0));
        // View row 0 now shows c1, which is model row 2.
        assertEquals(2, TableSupport.getUnsortedRow(table, 0));

        clickHeader(table, 10);
        assertArrayEquals(new String[] {"b4", "d3", "a2", "c1"}, column(table, 0));
        // After the second click the order is reversed. Model row 1 (b4) is now view row 0.
        assertEquals(0, TableSupport.getSortedRow(table, 1));

        // another column starts ascending again
        clickHeader(table, 80);
        assertEquals(1, ((JCRowSortModel) table.getModel()).getSortColumn());
        // Column 1 holds w, z, x, y for a2, b4, c1, d3, so ascending gives a2, c1, d3, b4.
        assertArrayEquals(new String[] {"a2", "c1", "d3", "b4"}, column(table, 0));
    }

    @Test
    public void savedStateRestoresOrderWidthsVisibilityAndSort() {
        BaseTable table = table();
        // Two sorts on column 0 leave it descending: b4, d3, a2, c1.
        table.sort(0);
        table.sort(0);
        // Moving view column 2 to the front gives the model order third, name, second. The width
        // of 120 then goes to name, and second is hidden.
        table.getColumnModel().moveColumn(2, 0);
        table.getColumnModel().getColumn(1).setWidth(120);
        ((CommonTableColumn) table.getColumnModel().getColumn(2)).setVisible(false);
        CommonTableState state = new CommonTableState(table, "test", true);
        state.setState(false);

        // Unsorting, moving the columns back and setting all of them visible at width 50 undoes
        // each saved setting, so the restore has to reapply every one.
        table.unsort();
        table.getColumnModel().moveColumn(0, 2);
        for (int i = 0; i < 3; i++) {
            CommonTableColumn column = (CommonTableColumn) table.getColumnModel().getColumn(i);
            column.setVisible(true);
            column.setWidth(50);
        }
        assertArrayEquals(new String[] {"a2", "b4", "c1", "d3"}, column(table, 0));

        state.restoreState();

        int[] order = new int[3];
        for (int i = 0; i < 3; i++) {
            order[i] = table.getColumnModel().getColumn(i).getModelIndex();
        }
        assertArrayEquals(new int[] {2, 0, 1}, order);
        TableColumn name = table.getColumnModel().getColumn(1);
        assertEquals(120, name.getWidth());
        assertTrue(((CommonTableColumn) name).isVisible());
        CommonTableColumn second = (CommonTableColumn) table.getColumnModel().getColumn(2);
        assertFalse(second.isVisible());
        assertEquals(0, second.getWidth());
        // The hidden column restores width 0 but keeps its visible width of 75, the width it had
        // before it was hidden, not the 50 set in between.
        assertEquals(75, second.getVisibleWidth());
        assertEquals(0, state.getSortColumn());
        // The name column is now view column 1, and it shows the restored descending sort.
        assertArrayEquals(new String[] {"b4", "d3", "a2", "c1"}, column(table, 1));
    }
}
