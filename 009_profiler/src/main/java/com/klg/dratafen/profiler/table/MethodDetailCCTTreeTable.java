/*
 * Tree table for the method detail calling-context tree. It hides the root and uses the model's
 * icon renderer and row comparator. sort records the sorted column's model index and the order
 * that results. restoreSortOrder later writes the opposite order back to the model. Child nodes
 * get the dark background both in getBackgroundColor and in IntegerRenderer, and every other node
 * gets the bright one. createSortableTableColumn picks the renderer and header alignment from each
 * column's class.
 */
package com.klg.dratafen.profiler.table;

import com.klg.jclass.util.swing.JCRowSortModel;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPTreeTable;
import com.klg.dratafen.table.PlainMultiLineHeaderRenderer;
import com.raldaro.commonui.table.CommonTableColumn;
import com.raldaro.commonui.table.TableCellAutoFitSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

public class MethodDetailCCTTreeTable extends JPTreeTable {
    /**
     * This is a model index, not a view index, so moving columns does not change it. It stays -1
     * until a sort happens, and restoreSortOrder does nothing while it is -1.
     */
    protected int currentSortColumn;
    /**
     * Updated only when the model is a JCRowSortModel.
     */
    protected int currentSortOrder;

    public MethodDetailCCTTreeTable(MethodDetailCCTTreeTableModel model) {
        super(model);

        this.setRootVisible(false);
        this.setShowsRootHandles(true);
        this.setTreeIconRenderer(new MethodDetailCCTTreeTableModel.IconRenderer());

        // Use the comparator of the model (it's used by this class to sort columns)
        this.setRowComparator(model.getRowComparator());

        currentSortColumn = -1;
    }

    public void expandRoot() {
        expandPath(new TreePath(getTreeTableModel().getRoot()));
    }

    public void sort(int columnIndex, boolean columnHeaderClick) {
        // Does nothing when sorting is disabled or the index is -1. The view index is turned into
        // a model index before the superclass sorts.
        if (sortable && columnIndex != -1) {
            currentSortColumn = getColumnModel().getColumn(columnIndex).getModelIndex();
            super.sort(columnIndex, columnHeaderClick);

            if (getModel() instanceof JCRowSortModel) {
                currentSortOrder = ((JCRowSortModel) getModel()).getSortOrder();
            }
        }
    }

    public void restoreSortOrder() {
        if ((currentSortColumn != -1) && (getModel() instanceof JCRowSortModel)) {
            JCRowSortModel model = (JCRowSortModel) getModel();
            // Sets the opposite of the recorded order: 1 becomes -1, and any other value becomes
            // 1.
            model.setSortOrder((currentSortOrder == 1) ? -1 : 1);
        }
    }

    protected Color getBackgroundColor(Object node) {
        if (node instanceof MethodDetailCCTTreeTableModel.ChildNode) {
            return JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR;
        } else {
            return JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR;
        }
    }

    public TableColumn createSortableTableColumn(int i) {
        CommonTableColumn col = (CommonTableColumn) super.createSortableTableColumn(i);

        // Multi-line header carrying the column's tooltip //
        col.setHeaderRenderer(new PlainMultiLineHeaderRenderer(true,
                JPResourceManager.getInstance().getTooltip(getModel().getColumnName(i))));

        // Integer columns get IntegerRenderer and every other class gets JPTreeRenderer. String
        // and TreePath headers align left and all others align right.
        Class type = getTreeTableModel().getColumnClass(i);
        if (type == Integer.class) {
            col.setCellRenderer(new IntegerRenderer());
        } else {
            col.setCellRenderer(new JPTreeRenderer());
        }

        if ((type == String.class) || (type == TreePath.class)) {
            col.setHeaderLabelHorizontalAlignment(SwingConstants.LEFT);
        } else {
            col.setHeaderLabelHorizontalAlignment(SwingConstants.RIGHT);
        }

        // Auto-fit relies on the renderer's getFormattedValueWidth, which IntegerRenderer
        // provides.
        col.setSupportAutoFit(true);

        return (col);
    }

    /**
     * Right-aligned renderer for the integer columns of the CCT trees; child rows get the darker background.
     */
    private static class IntegerRenderer extends DefaultTableCellRenderer implements TableCellAutoFitSupport {
        public IntegerRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setHorizontalAlignment(SwingConstants.RIGHT);

            // Resets the table's font on every cell it renders.
            table.setFont(JPTreeTable.DEFAULT_FONT);

            assert table instanceof JPTreeTable : "IntegerRenderer is only designed to work with JPTreeTables";

            JPTreeTable treeTable = (JPTreeTable) table;

            // The node at this row decides the background.
            TreePath path = treeTable.getPathForRow(row);
            Object node = path.getLastPathComponent();

            // Child rows get the darker background
            if (node instanceof MethodDetailCCTTreeTableModel.ChildNode) {
                setBackground(JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR);
            } else {
                setBackground(JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR);
            }

            // DefaultTableCellRenderer stores the background set above as its unselected color,
            // and selected rows still get the selection color. Passing false for hasFocus means no
            // focus border is drawn.
            return (super.getTableCellRendererComponent(table, value, isSelected, false, row, column));
        }

        public int getFormattedValueWidth(JTable table, Object value) {
            // Returns only the pixel width of the value's text, with no margin added. A null value
            // gives 0.
            int width = 0;

            if (value != null) {
                FontMetrics fm = table.getFontMetrics(table.getFont());
                if (fm != null) {
                    width = fm.stringWidth(value.toString());
                }
            }

            return (width);
        }
    }
}
