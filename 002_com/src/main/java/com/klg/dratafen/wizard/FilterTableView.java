package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicCellRenderer;
import com.klg.dratafen.wizard.table.BasicTableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of filters: column 0 is the enable check box, column 1 the filter pattern, and column 2 an
 * action chosen from FilterAction for the model's mode.
 */
public final class FilterTableView extends CodeTableView
{
    private       BasicCellEditor    detailEditor;
    private       TableCellRenderer  detailRenderer;

    private       TableCellRenderer  enabledRenderer;
    private       BasicCellEditor    enabledEditor;

    private       Font               font;

    // Tooltips for the table columns, by column index.
    private final String[] columnTooltips =
    {
        "Enable Filter"
    };

    /**
     * Constructor.
     */
    public FilterTableView(FilterTableModel model)
    {
        super(model);

        // Allow JTable to resize columns live as the column border is moved.
        getTableHeader().setResizingAllowed(true);

        // Set the column widths; the first column has a fixed size.
        int enSpace = Utils.enSpace(this);
        // Widths are in en spaces. With an en space of 6 px, the columns start at 18, 384 and 60
        // px, and column 0 stays at 18 because its min, max and preferred widths are equal.
        getColumnModel().getColumn(0).setPreferredWidth(enSpace*3);
        getColumnModel().getColumn(1).setPreferredWidth(enSpace*64);
        getColumnModel().getColumn(2).setPreferredWidth(enSpace*10);
        getColumnModel().getColumn(0).setMinWidth(enSpace*3);
        getColumnModel().getColumn(0).setMaxWidth(enSpace*3);
        getColumnModel().getColumn(0).setResizable(false);

        // Simple listener so we redraw whenever the model changes.
        model.addTableModelListener(
            new TableModelListener()
            {
                public void tableChanged(TableModelEvent e)
                {
                    // Foreground colours depend on column 0 of each row, so any model change can
                    // alter how other cells look.
                    repaint();
                }
            });
    } // end of constructor

    /**
     * Create the editors and renderers used by the filter columns.
     */
    protected final void createEditorsAndRenderers()
    {
        super.createEditorsAndRenderers();

        // cache the font so we don't have to create new Font objects every
        // time we repaint (which kills garbage collection and performance)
        font = getFont();

        // JComboBox must have the actions.
        FilterTableModel model = (FilterTableModel)getModel();
        // The combo's choices come from the model's mode as it is when this runs.
        detailEditor   = new BasicCellEditor(FilterAction.getActions(model.getMode()));
        JComboBox filterCombo = (JComboBox)detailEditor.getComponent();
        filterCombo.setRenderer(new ActionRenderer(true));
        // The combo's renderer also renders column 2 of the table, so cell and list show the same
        // icon and tooltip. The cast holds because ActionRenderer implements both renderer
        // interfaces.
        detailRenderer = (TableCellRenderer)filterCombo.getRenderer();

        // Rendering and editing each use their own check box, so painting other cells does not
        // change the one being edited.
        enabledRenderer   = new BasicCellEditor(new JCheckBox());
        enabledEditor     = new BasicCellEditor(new JCheckBox());

        // Create a fancy text renderer for the results column.
        renderer =
            new BasicCellRenderer()
            {
                // The label is painted first so the red override marks are drawn on top of the
                // text.
                public final void paint(Graphics g)
                {
                    paintLabel(g);
                    FilterTableView.this.paintOverrides(this, g);
                }
            };

        // Reset the global strings in the editor.
        fileEditor.setEmptyText(JPResourceManager.getInstance().getString("FilterRequired"));
    }

    /**
     * Get the appropriate cell editor for the given table cell.
     */
    public final TableCellEditor getCellEditor(int row, int column)
    {
        switch (column)
        {
        case 0: return enabledEditor;
        case 1: return fileEditor;
        case 2: return detailEditor;
        default: return super.getCellEditor(row, column);
        }
    }

    /**
     * Get the appropriate cell renderer for the given table cell.
     */
    public final TableCellRenderer getCellRenderer(int row, int column)
    {
        // Return the void renderer if it is a void row, except for column 1
        if (column != 1 && ((FilterTableModel)getModel()).isVoidRow(row))
            return voidRenderer;
            
        // Void rows were already diverted for every column but 1. Column 1 of a void row still
        // goes through fileEditor, whose empty text was set in createEditorsAndRenderers.
        switch (column)
        {
        case 0: return enabledRenderer;
        // fileEditor serves as both renderer and editor for column 1.
        case 1: return fileEditor;
        case 2: return detailRenderer;
        default: return super.getCellRenderer(row, column);
        }
    }

    /**
     * Return the tooltip for the given column, or null if it has none.
     */
    protected String getColumnTooltip(int column)
    {
        // Only column 0 has a tooltip. Negative or larger indexes give null.
        if (column < columnTooltips.length && column >= 0)

            return columnTooltips[column];

        else

            return null;
    }

    //////////////////////////////////////////////////////////////////////////
    //  DISPLAY ROUTINES
    //////////////////////////////////////////////////////////////////////////

    public final Color getForeground(int row, boolean isSelected)
    {
        // Column 0 must hold a non-null Boolean, or the unboxing throws. Disabled rows take their
        // colours from the UIManager keys below.
        if ((Boolean)getValueAt(row, 0)) // first column is enabled
            return isSelected ? getSelectionForeground() : getForeground();
        else
            return isSelected ? UIManager.getColor("BasicTable.selectedDisabledForeground") :
                                UIManager.getColor("BasicTable.disabledForeground");
    }


    //////////////////////////////////////////////////////////////////////////
    //  TABLE CONTENT
    //////////////////////////////////////////////////////////////////////////

    /**
     * First cell is editable unless it is a void row.
     * Second cell is editable if enabled or in a void row.
     * Third cell is editable if enabled and not in a void row.
     */
    public boolean isCellEditable(int row, int column)
    {
        switch (column)
        {
        case 0:
            // Always editable unless is a void row.
            return !isVoidRow(row);
        case 1:
            // Column 0 is read before the void check here, so it must hold a Boolean on void rows
            // as well.
            return ((Boolean)getValueAt(row, 0)).booleanValue() || isVoidRow(row);   // if enabled
        case 2:
            // The void check comes first, so column 0 is not read for void rows.
            return !isVoidRow(row) && ((Boolean)getValueAt(row, 0)).booleanValue();  // if enabled and not void
        default:
            return super.isCellEditable(row, column);
        }
    }


    //////////////////////////////////////////////////////////////////////////
    //  GUI COMPONENTS
    //////////////////////////////////////////////////////////////////////////

    /**
     * Custom action renderer that always has an icon and tooltip.
     */
    final class ActionRenderer extends JLabel
    implements ListCellRenderer, TableCellRenderer
    {
        /**
         * When false, table cells show only the icon. The list text is shown either way.
         */
        private boolean showText = false;

        public ActionRenderer(boolean showText)
        {
            super();
            this.showText = showText;
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            // JLabel is transparent by default, so without this the selection background would not
            // be painted.
            setOpaque(true);
            setFont(FilterTableView.this.font);
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setBorder(UIManager.getBorder("BasicTable.noFocusBorder"));
            
            if (value instanceof Action)
            {
                // SMALL_ICON must be an ImageIcon or null, or this cast throws.
                setIcon((ImageIcon)((Action)value).getValue(Action.SMALL_ICON));
                setToolTipText((String)((Action)value).getValue(ProbeAction.TOOLTIP));
            }
            else
            {
                setIcon(null);
                setToolTipText(null);
            }
            // A null value shows as empty text.
            setText(value == null ? "" : value.toString());
            return this;
        }

        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            setOpaque(true);
            setFont(FilterTableView.this.font);
            // The table must be a FilterTableView, because the cast depends on it.
            setForeground(((FilterTableView)table).getForeground(row, isSelected));
            setBackground(((FilterTableView)table).getBackground(isSelected, hasFocus));
            setBorder(hasFocus ?
                UIManager.getBorder("Table.focusCellHighlightBorder") :
                UIManager.getBorder("BasicTable.noFocusBorder"));

            if (value instanceof Action)
            {
                setIcon((ImageIcon)((Action)value).getValue(Action.SMALL_ICON));
                setToolTipText((String)((Action)value).getValue(ProbeAction.TOOLTIP));
            }
            else
            {
                setIcon(null);
                setToolTipText(null);
            }
            setHorizontalAlignment(SwingConstants.CENTER);
            if (value == null)
                setText("");
            else
                setText(showText ? value.toString() : "");
            return this;
        }
    } // end of ActionRenderer


    //////////////////////////////////////////////////////////////////////////
    //  GUI COMPONENTS
    //////////////////////////////////////////////////////////////////////////

    /**
     * Custom void renderer that doesn't display anything.
     */
    protected void initVoidRenderer(BasicTableView.VoidRenderer renderer)
    {
        // Void rows show no text.
        renderer.setText((String)null);
    }

    /**
     * Add the necessary decorations for overrides conditions: a red marker
     * pointing up for an override message, otherwise a dotted red line
     * under the text.
     */
    private final void paintOverrides(BasicCellRenderer renderer, Graphics g)
    {
        // Get the tooltip for this cell.
        String tooltip = renderer.getToolTipText();
        // If no tooltip, return.
        if (tooltip == null)
            return;

        // Set the graphics.
        g.setColor(java.awt.Color.red);

        // x1 is 4 px past the end of the text. With text 50 px wide, x1 is 54, the dot sits at x
        // 58, dashes start at 59, 63 and 67, and the vertical dashes run at x 69.
        int sw = g.getFontMetrics().stringWidth(renderer.getText());
        int x1 = 4+sw;
        // y is the vertical middle of the cell, and marks are drawn from there.
        int y  = renderer.getHeight()/2;

        // The tooltip prefix picks the mark: the dot and upward arrow, or a dotted underline.
        if (tooltip.startsWith(Utils.OVERRIDES_MESSAGE))
        {
            // Paint begin dot
            int circleSize = 3;
            // A y of y-1 centres the 3 px dot on the middle line.
            g.fillOval(x1+4, y-1, circleSize, circleSize);

            // Draw an arrow from the dot to the border
            for (int x=x1+5; x < x1+15; x+=4)
                g.drawLine(x, y, x+1, y);
            // Dashes of 2 px every 4 px, going up from the middle to the top edge of the cell.
            for (int i=y; i > 0; i-=4)
                g.drawLine(x1+15, i, x1+15, i-1);
        }
        else
        {
            // Draw dotted red line from the start to the end of the text
            for (int x=0; x < x1; x+=5)
                g.drawLine(x, y, x+1, y);
        }
    } // end of paintOverrides


    /////////////////////////////////////////////////////////////////
    // CODE VALIDATION methods
    /////////////////////////////////////////////////////////////////

    /**
     * Add the selected code element as a filter pattern at the given cell.
     */
    protected void addCode(CodeIF code, String varName, int row, int col)
    {
        // Add the selected method to the selected row & col.
        if (varName == null)
            return;

        // Append the wildcard pattern matching the node type.
        if (code instanceof CodeAdapter)
            varName += ".*.*()";
        else if (code instanceof CodeNode.PackageNode)
            varName += ".*.*()";
        else if (code instanceof CodeNode.ClassNode)
            varName += ".*()";
        else if (code instanceof CodeNode.MethodNode)
            varName += "()";
        
        // Package and CodeAdapter names become "pkg.*.*()", classes get ".*()" and methods get
        // "()". Other node types are stored unchanged.
        setValueAt(varName, row, col);
    } // end of addCode

    /**
     * Check for overrides if any cells have been modified.
     */
    public void validate()
    {
        // The override check runs only if some cell was edited. The dirty set is cleared either
        // way, so the next call sees only new edits.
        if (getDirtyArea().hasNext())
            Utils.checkForOverrides(this);
        dirtyCells.clear();
    } // end of validate


    /**
     * Only the values of column 1 are converted.
     */
    public Object convertFormat(Object o, int col)
    {
        // Columns 0 and 2 hold Boolean and action objects that must not be reformatted.
        if (col != 1)
            return o;
        else
            return super.convertFormat(o, col);
    } // end of convertFormat

    public void setValueAt(Object o, int row, int col)
    {
        // Every write, including addCode and paste, passes through convertFormat first.
        super.setValueAt(convertFormat(o, col), row, col);
    } // end of setValueAt


    //////////////////////////////////////////////////////////////////////////
    //  PASTE
    //////////////////////////////////////////////////////////////////////////

    /**
     * A string without tabs is pasted into the filter column of the first
     * selected row.
     */
    public Rectangle pasteString(String s, int[] selectedRows, int[] selectedCols)
    {
        // s must be non-null and selectedRows non-empty. Without a tab, the text always goes to
        // column 1 of the first selected row, whatever column is selected. The returned rectangle
        // starts at column 0 and is getColumnCount()-1 wide, which is 2 for three columns.
        if (s.indexOf('\t') == -1)
        {
            Rectangle r = new Rectangle(0, selectedRows[0], getColumnCount()-1, 1);
            pasteValueAt(s, r.y, 1);
            return r;
        }
        else
            return super.pasteString(s, selectedRows, selectedCols);
    } // end of pasteString

    public final void pasteValueAt(String s, int row, int col)
    {
        // Rows or columns past the end are ignored silently. Negative indexes are not checked
        // here.
        if (row >= getRowCount() || col >= getColumnCount())
            return;

        switch (col)
        {
            case 0:
                // Only the exact, case-sensitive "true" enables the row. Any other text disables
                // it.
                setValueAt(s.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE, row, col);
                break;
            case 1:
                setValueAt(s, row, col);
                break;
            case 2:
                // The text is mapped to an action using the model's current mode.
                setValueAt(FilterAction.toAction(s, ((FilterTableModel)getModel()).getMode()), row, col);
                break;
        }
    } // end of pasteValueAt

} // end of FilterTableView
