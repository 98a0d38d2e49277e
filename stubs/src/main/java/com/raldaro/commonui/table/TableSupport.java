// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import com.klg.jclass.util.swing.DefaultRowSortTableModel;
import com.klg.jclass.util.swing.JCRowSortModel;
import com.klg.jclass.util.swing.JCSortableTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Helpers shared by the tables of this library: row mapping between the sorted view and the
 * model, sort icons, column visibility and auto-fit.
 */
public class TableSupport {

    /** Border of the cells. */
    public static Border sCellBorder = new EmptyBorder(1, 3, 1, 3);

    /** Border of the header text. */
    public static Border sHeaderTextBorder = new EmptyBorder(1, 3, 1, 3);

    private static final Icon ASCENDING_ICON = new SortIcon(true);
    private static final Icon DESCENDING_ICON = new SortIcon(false);

    private final JTable mTable;

    public TableSupport(JTable table) {
        mTable = table;
    }

    /** @return the view index of model column <code>modelIndex</code>, or -1. */
    public int getColumnViewIndex(int modelIndex) {
        return mTable.convertColumnIndexToView(modelIndex);
    }

    /** @return the model row shown in view row <code>row</code> of a sortable table. */
    public static int getUnsortedRow(JTable table, int row) {
        TableModel model = table.getModel();
        return (model instanceof DefaultRowSortTableModel) ? ((DefaultRowSortTableModel) model).getUnsortedRow(row) : row;
    }

    /** @return the view row showing model row <code>row</code> of a sortable table. */
    public static int getSortedRow(JTable table, int row) {
        TableModel model = table.getModel();
        return (model instanceof DefaultRowSortTableModel) ? ((DefaultRowSortTableModel) model).getSortedRow(row) : row;
    }

    /**
     * @return the order of a sort by <code>modelColumn</code>: 1 (ascending) if another column is
     *         the sort column, else the opposite of the current order.
     */
    static int nextSortOrder(JCRowSortModel model, int modelColumn) {
        int sortColumn = model.getSortColumn();
        return (sortColumn >= 0 && sortColumn != modelColumn) ? 1 : -model.getSortOrder();
    }

    /** Shows the sort direction in the header of the sort column, and no icon in the others. */
    static void updateSortIcons(JTable table) {
        int sortColumn = -1;
        int sortOrder = 1;
        if (table.getModel() instanceof JCRowSortModel) {
            JCRowSortModel model = (JCRowSortModel) table.getModel();
            sortColumn = model.getSortColumn();
            sortOrder = model.getSortOrder();
        }
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            if (column.getHeaderRenderer() instanceof JCSortableTable.SortableColumnHeader) {
                Icon icon = null;
                if (column.getModelIndex() == sortColumn) {
                    icon = sortOrder == 1 ? ASCENDING_ICON : DESCENDING_ICON;
                }
                ((JCSortableTable.SortableColumnHeader) column.getHeaderRenderer()).setSortIcon(icon);
            }
        }
        if (table.getTableHeader() != null) {
            table.getTableHeader().repaint();
        }
    }

    /** @return for each view column, whether it is shown. */
    static boolean[] getColumnVisible(JTable table) {
        boolean[] visible = new boolean[table.getColumnCount()];
        for (int i = 0; i < visible.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            visible[i] = !(column instanceof CommonTableColumn) || ((CommonTableColumn) column).isVisible();
        }
        return visible;
    }

    /**
     * Sets the width of a shown column that supports auto-fit to what its values (and header,
     * and the values of the frozen rows, if any) need, or to its fixed auto-fit width.
     */
    static void autoFit(JTable table, JTable frozenRows, int viewColumn, boolean includeHeader, boolean visibleRowsOnly) {
        TableColumn column = table.getColumnModel().getColumn(viewColumn);
        if (column instanceof CommonTableColumn) {
            CommonTableColumn commonColumn = (CommonTableColumn) column;
            if (!commonColumn.isVisible() || !commonColumn.isSupportAutoFit()) {
                return;
            }
            if (commonColumn.getAutoFitWidth() > 0) {
                setWidth(column, commonColumn.getAutoFitWidth());
                return;
            }
        }
        int width = 0;
        if (includeHeader) {
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null && table.getTableHeader() != null) {
                renderer = table.getTableHeader().getDefaultRenderer();
            }
            if (renderer != null) {
                width = measure(table, renderer, column.getHeaderValue(), -1, viewColumn);
            }
        }
        int first = 0;
        int last = table.getRowCount() - 1;
        if (visibleRowsOnly) {
            Rectangle visible = table.getVisibleRect();
            first = Math.max(0, table.rowAtPoint(visible.getLocation()));
            int bottom = table.rowAtPoint(new Point(visible.x, visible.y + visible.height - 1));
            if (bottom >= 0) {
                last = bottom;
            }
        }
        for (int row = first; row <= last; row++) {
            width = Math.max(width, measure(table, table.getCellRenderer(row, viewColumn),
                table.getValueAt(row, viewColumn), row, viewColumn));
        }
        for (int row = 0; frozenRows != null && row < frozenRows.getRowCount(); row++) {
            width = Math.max(width, measure(frozenRows, frozenRows.getCellRenderer(row, viewColumn),
                frozenRows.getValueAt(row, viewColumn), row, viewColumn));
        }
        setWidth(column, width + table.getIntercellSpacing().width);
    }

    private static int measure(JTable table, TableCellRenderer renderer, Object value, int row, int column) {
        Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
        if (renderer instanceof TableCellAutoFitSupport) {
            return ((TableCellAutoFitSupport) renderer).getFormattedValueWidth(table, value);
        }
        return component.getPreferredSize().width;
    }

    private static void setWidth(TableColumn column, int width) {
        column.setPreferredWidth(width);
        column.setWidth(width);
    }

    /**
     * A small triangle pointing up (ascending) or down (descending).
     */
    private static class SortIcon implements Icon {

        private final boolean mAscending;

        SortIcon(boolean ascending) {
            mAscending = ascending;
        }

        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 5;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c == null ? Color.GRAY : c.getForeground());
            int top = mAscending ? y + 4 : y;
            int bottom = mAscending ? y : y + 4;
            g.fillPolygon(new int[] {x, x + 8, x + 4}, new int[] {top, top, bottom}, 3);
        }
    }
}
