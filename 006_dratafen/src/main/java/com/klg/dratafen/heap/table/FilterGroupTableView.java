/*
 * Displays and edits the filter-group model in two columns: a narrow, fixed-width checkbox column
 * 0 and a wide spec column 1. Column 0 gets checkbox editors and renderers, and column 1 uses the
 * inherited file editor. Rows whose checkbox is cleared are drawn in the disabled colours.
 * Clipboard text without tabs is pasted into the spec column, and added code nodes get wildcard
 * suffixes that match their kind. validate runs the override check when cells are dirty: each
 * enabled row is compared with the enabled rows below it, and matching pairs get error text that
 * the custom renderer draws as red markers.
 */
package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.wizard.CodeAdapter;
import com.klg.dratafen.wizard.CodeIF;
import com.klg.dratafen.wizard.CodeNode;
import com.klg.dratafen.wizard.CodeTableView;
import com.klg.dratafen.wizard.Utils;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicCellRenderer;
import com.klg.dratafen.wizard.table.BasicTableView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public final class FilterGroupTableView extends CodeTableView {

    private TableCellRenderer enabledRenderer;
    private BasicCellEditor enabledEditor;

    /**
     * Only column 0 has a tooltip; getColumnTooltip returns null for every other column.
     */
    private final String[] columnTooltips = {"Enable Filter"};

    /**
     * Create a new <code>TableView</code> instance for the given model.
     *
     * @param model a <code>TableModel</code> value
     */
    public FilterGroupTableView(FilterGroupTableModel model) {
        super(model);

        getTableHeader().setResizingAllowed(true);

        // make the enabled column smaller
        int enSpace = Utils.enSpace(this);
        // Widths are in en-spaces. Column 0 is pinned at 3 by equal min, max and preferred widths,
        // and column 1 prefers 64.
        getColumnModel().getColumn(0).setPreferredWidth(enSpace * 3);
        getColumnModel().getColumn(1).setPreferredWidth(enSpace * 64);
        getColumnModel().getColumn(0).setMinWidth(enSpace * 3);
        getColumnModel().getColumn(0).setMaxWidth(enSpace * 3);
        getColumnModel().getColumn(0).setResizable(false);

        // Repaints on any model change so that disabled colours and override markers follow the
        // edits.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                repaint();
            }
        });
    }

    protected void createEditorsAndRenderers() {
        super.createEditorsAndRenderers();
        // create the new ones
        enabledRenderer = new BasicCellEditor(new JCheckBox());
        enabledEditor = new BasicCellEditor(new JCheckBox());
        // The spec renderer paints its label first and then draws the override markers on top.
        renderer = new BasicCellRenderer() {
            public final void paint(Graphics g) {
                paintLabel(g);
                paintOverrides(this, g);
            }
        };

        // fileEditor comes from the superclass, so the super call above must run first.
        fileEditor.setEmptyText(JPResourceManager.getInstance().getString("FilterRequired"));
    }

    public TableCellEditor getCellEditor(int row, int col) {
        switch (col) {
            case 0:
                return enabledEditor;
            case 1:
                return fileEditor;
            default:
                return super.getCellEditor(row, col);
        }
    }

    /**
     * @see javax.swing.JTable#getCellRenderer(int, int)
     */
    public TableCellRenderer getCellRenderer(int row, int col) {
        // Void rows show the void renderer in every column except the spec column, which keeps the
        // file editor so a new spec can be typed.
        if (col != 1) {
            boolean isVoidRow = ((FilterGroupTableModel)super.getModel()).isVoidRow(row);
            if (isVoidRow) {
                return voidRenderer;
            }
        }

        switch (col) {
            case 0:
                return enabledRenderer;
            case 1:
                return fileEditor;
            default:
                return super.getCellRenderer(row, col);
        }
    }

    protected String getColumnTooltip(int col) {
        return col < columnTooltips.length && col >= 0 ? columnTooltips[col] : null;
    }

    public Color getForeground(int row, boolean selected) {
        // Column 0 must hold a Boolean; unchecked rows take their foreground from the UIManager
        // disabled-table keys.
        if (((Boolean)getValueAt(row, 0)).booleanValue()) {
            return selected ? getSelectionForeground() : getForeground();
        } else {
            return selected ? UIManager.getColor("BasicTable.selectedDisabledForeground") : UIManager
                    .getColor("BasicTable.disabledForeground");
        }
    }

    public boolean isCellEditable(int row, int col) {
        switch (col) {
            // A void row cannot be enabled or disabled until it has a spec.
            case 0: { // cannot edit void rows enabled col
                return !isVoidRow(row);
            }
            case 1: { // can edit unless we're not enabled and the row is not void
                // The spec of a disabled, non-void row is read-only, while a void row stays
                // editable.
                return ((Boolean)getValueAt(row, 0)).booleanValue() || isVoidRow(row);
            }
            default:
                return super.isCellEditable(row, col);
        }
    }

    protected void initVoidRenderer(BasicTableView.VoidRenderer renderer) {
        // Void rows show no text.
        renderer.setText(null);
    }

    private void paintOverrides(BasicCellRenderer renderer, Graphics g) {
        // draw the override message - make it short for codeview
        String tip = renderer.getToolTipText();
        if (tip == null) {
            return;
        }
        g.setColor(Color.red);
        // The markers start 4 pixels past the label text. For example, with text 40 pixels wide,
        // textEnd is 44: the dot is drawn at x 48, dashes at 49, 53 and 57, and the vertical
        // dotted line at x 59 runs from mid-height up to the top.
        int textEnd = 4 + g.getFontMetrics().stringWidth(renderer.getText());
        int mid = renderer.getHeight() / 2;
        if (tip.startsWith(Utils.OVERRIDES_MESSAGE)) {
            g.fillOval(textEnd + 4, mid - 1, 3, 3);
            for (int x = textEnd + 5; x < textEnd + 15; x += 4) {
                g.drawLine(x, mid, x + 1, mid);
            }
            for (int y = mid; y > 0; y -= 4) {
                g.drawLine(textEnd + 15, y, textEnd + 15, y - 1);
            }
        } else {
            // Any other tip, such as the overridden message, strikes through the text with 2-pixel
            // dashes every 5 pixels.
            for (int x = 0; x < textEnd; x += 5) {
                g.drawLine(x, mid, x + 1, mid);
            }
        }
    }

    public void setValueAt(Object value, int row, int col) {
        // Only column 1 values are reformatted before storing, because convertFormat passes other
        // columns through unchanged.
        super.setValueAt(convertFormat(value, col), row, col);
    }

    public Rectangle pasteString(String clip, int[] rows, int[] cols) {
        // if the clip content doesnt contain a tab, always paste it in the filter field
        if (clip.indexOf('\t') == -1) {
            // Tab-free text always goes to the spec column of the first selected row, whatever
            // column is selected; rows must have at least one entry.
            Rectangle r = new Rectangle(0, rows[0], getColumnCount() - 1, 1);
            pasteValueAt(clip, r.y, 1);
            return r;
        }
        return super.pasteString(clip, rows, cols);
    }

    public void pasteValueAt(String value, int row, int col) {
        // Rows or columns past the end are ignored; negative indexes are not checked.
        if ((row >= getRowCount()) || (col >= getColumnCount())) {
            return;
        }

        switch (col) {
            case 0: {
                // Only the exact string "true" enables a row; "TRUE" or any other text disables
                // it.
                setValueAt(value.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE, row, col);
                return;
            }
            case 1: {
                setValueAt(value, row, col);
                return;
            }
        }
    }

    protected void addCode(CodeIF code, String spec, int row, int col) {
        if (spec == null) {
            return;
        }
        String wildCardSpec = null;
        if (code instanceof CodeAdapter) {
            // A package such as "com.foo" becomes "com.foo.*.*()", a class "com.foo.Bar" becomes
            // "com.foo.Bar.*()", and a method gets just "()".
            wildCardSpec = spec + ".*.*()";
        } else if (code instanceof CodeNode.PackageNode) {
            wildCardSpec = spec + ".*.*()";
        } else if (code instanceof CodeNode.ClassNode) {
            wildCardSpec = spec + ".*()";
        } else if (code instanceof CodeNode.MethodNode) {
            wildCardSpec = spec + "()";
        } else {
            wildCardSpec = spec;
        }
        setValueAt(wildCardSpec, row, col);
    }

    public void validate() {
        // The override check runs only when some cell is dirty, but the dirty set is cleared in
        // every case.
        if (getDirtyArea().hasNext()) { // only check for overrides
            checkForOverrides();
        }
        dirtyCells.clear();
    }

    public Object convertFormat(Object val, int col) {
        if (col != 1) {
            return val;
        }
        return super.convertFormat(val, col);
    }

    /*
     * Check all of the rows against all of the rows below them.
     */
    public void checkForOverrides() {
        FilterGroupTableModel model = (FilterGroupTableModel)super.getModel();

        ArrayList tokens = new ArrayList(getRowCount());

        for (int i = 0; i < model.getRowCount(); i++) {
            tokens.add(Utils.getSpecTokens(getValueAt(i, 1).toString().trim()));
            // Clearing every spec error before the second pass removes stale marks from rows that
            // no longer override or get overridden.
            setError(i, 1, null);
        }

        for (int i = 0; i < model.getRowCount(); i++) {
            checkForOverrides(tokens, i);
        }
    }

    /*
     * Mark the specified row as overridden by the last enabled row below it that overrides it,
     * and mark that row as overriding it (or as overriding several rows).
     */
    private void checkForOverrides(ArrayList tokens, int from) {
        ArrayList token1 = (ArrayList)tokens.get(from);
        // Disabled rows are never marked as overridden, and the loop below also skips disabled
        // rows as candidates.
        if (getValueAt(from, 0).equals(Boolean.FALSE)) {
            return;
        }
        // Scanning from the bottom up picks the lowest enabled overriding row. Returning after the
        // first match means each row names only one overrider: if rows 2 and 3 both override row
        // 0, row 0 names row 3.
        for (int to = getRowCount() - 1; to > from; to--) {
            if (!getValueAt(to, 0).equals(Boolean.FALSE)) {
                ArrayList token2 = (ArrayList)tokens.get(to);
                if (Utils.checkForOverrides(token1, token2)) {
                    setError(from, 1, Utils.OVERRIDEN_MESSAGE + " " + getValueAt(to, 1));
                    // The first row overridden by a given row is named in its message; a second
                    // one switches the message to the plural form. When that overriding row is
                    // itself processed later and found overridden, its text is replaced.
                    setError(to, 1, getError(to, 1) == null ? Utils.OVERRIDES_MESSAGE + " " + getValueAt(from, 1)
                            : Utils.OVERRIDES_PLURAL_MESSAGE);
                    return;
                }
            }
        }
    }
}
