/*
 * Paints a vertical header beside a JTable, one cell per row, and lets the user drag a row's
 * header cell up or down to reorder the rows. installUI binds the delegate to a TableRowHeader,
 * adds a CellRendererPane and installs the table-header colours and the mouse listener, so it must
 * run before any other method that uses header. The MouseInputHandler writes the drag state
 * (dragged row and dragged distance) onto the header, and paint reads that state back. Each row is
 * drawn by the header's default renderer, and the dragged row is drawn last, offset by the dragged
 * distance.
 */
package com.klg.dratafen.wizard.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The object used to paint the RowHeader.
 * This is based on TableHeaderUI with appropriate rows substituted for
 * columns.
 */

public class TableRowHeaderUI extends BasicTableHeaderUI {
/////////////////
// Variables /////////////////////////////////////////////////////////////
/////////////////

    //
    //  Instance Variables
    //

    protected TableRowHeader   header;

    /**
     * Copied from the header once, in installUI; later width changes on the header do not reach
     * getPreferredSize.
     */
    private int                preferredWidth;
    /**
     * installUI replaces this with the header's own preferred-size object, and getPreferredSize
     * then updates and returns that same object on every call.
     */
    private Dimension          preferredSize = new Dimension();

/////////////////////////////////////////////////////////////////////////
/////////////////////////// Static Methods //////////////////////////////
public static ComponentUI createUI(JComponent h) {
    // The argument is ignored, so each component gets its own delegate and its own header and size
    // state.
    return new TableRowHeaderUI();
}

/**
 * Reads and writes drag state on the outer delegate's header, so it works only after installUI has
 * set header.
 */
public class MouseInputHandler implements MouseInputListener {
    /**
     * The y of the previous press or drag event, so each drag event becomes a delta from the last
     * one rather than from the press point.
     */
    private transient int lastEffectiveMouseY;

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // Focus is requested before the reordering check, so a press focuses the table even when
        // reordering is off.
        header.getTable().requestFocus();
        if (!header.getReorderingAllowed()) {
            return;
            }
        // An active edit is stopped before any row can move.
        TableCellEditor tce = header.getTable().getCellEditor();
        if (null != tce) {
            tce.stopCellEditing();
            }
        header.setDraggedRow(TableRowHeader.NO_ROW);
        setDraggedDistance(0);
        Point p = e.getPoint();
        lastEffectiveMouseY = p.y;
        // If the press is not on a row, the dragged row stays NO_ROW and later drags do nothing.
        int mouseRow = header.getRowAt(p);
        if (mouseRow != -1) {
            header.setDraggedRow(mouseRow);
            header.getTable().setRowSelectionInterval(mouseRow, mouseRow);
            }
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        int mouseY = e.getY();
        int effectiveMouseY = mouseY;
        // For example, a last y of 40 and a new y of 47 give a deltaY of 7, which is passed to
        // move.
        int deltaY = effectiveMouseY - lastEffectiveMouseY;
        if (deltaY == 0) {
            return;
            }
        if (header.getDraggedRow() != TableRowHeader.NO_ROW) {
            move(deltaY);
            header.repaint();
            header.getTable().repaint();
            }
        // Updated even when no row is being dragged, so the next delta is still measured from this
        // event.
        lastEffectiveMouseY = effectiveMouseY;
    }

    public void mouseReleased(MouseEvent e) {
        // Resetting the distance makes paint draw the dragged row in its own slot again before the
        // drag state is cleared.
        setDraggedDistance(0);
        if (header.getDraggedRow() != TableRowHeader.NO_ROW) {
            header.getTable().setRowSelectionInterval(header.getDraggedRow(),
                                                      header.getDraggedRow());
            }
        header.setDraggedRow(TableRowHeader.NO_ROW);
        header.repaint();
        header.getTable().repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * The change is added to the stored distance and a swap happens once it passes half the
     * neighbour's height. Example: row 3 with a 16-pixel row 4, a stored distance of 5 and a
     * change of 4 gives 9, which is more than 8, so rows 3 and 4 swap and the distance becomes 9 -
     * 16 = -7. Row 0 cannot move up and the last row cannot move down; in those cases the distance
     * just builds up.
     */
    private void move(int change) {
        JTable table = header.getTable();
        int current = header.getDraggedRow();
        int newRow = current;
        change += header.getDraggedDistance();
        if (change < 0 && current != 0) {
            int neighbourHeight = table.getRowHeight(current - 1);
            if (-change > (neighbourHeight/2)) {
                header.moveRow(current, current - 1);
                change += neighbourHeight;
                newRow = current - 1;
                }
            }
        else {
            if (change > 0 && current != table.getRowCount() - 1) {
                int neighbourHeight = table.getRowHeight(current + 1);
                if (change > (neighbourHeight/2)) {
                    header.moveRow(current, current + 1);
                    change -= neighbourHeight;
                    newRow = current + 1;
                    }
                }
            }
        header.setDraggedRow(newRow);
        // The selection follows the dragged row as it moves.
        header.getTable().setRowSelectionInterval(newRow, newRow);
        setDraggedDistance(change);
    }

    private void setDraggedDistance(int change) {
       header.setDraggedDistance(change);
    }
    }

protected MouseInputListener createMouseInputListener() {
    return new MouseInputHandler();
    }

/////////////////////////////////////////////////////////////////////////
/////////////////////////// Utility Methods /////////////////////////////

/**
 * Return the header renderer component for the given row.
 */
private Component getHeaderRenderer(int rowIndex) {
    // Called with row -1 and the row index in the column argument, so the header's renderer must
    // read the row from that last argument.
    TableCellRenderer renderer = header.getDefaultRenderer();
    return renderer.getTableCellRendererComponent(header.getTable(),
           null, false, false, -1, rowIndex);
    }

/////////////////////////////////////////////////////////////////////////
////////////////////////// ComponentUI Methods //////////////////////////
public Dimension getMinimumSize(JComponent c) {
    // Minimum, maximum and preferred sizes are all the same, so layouts cannot stretch or shrink
    // the header.
    return getPreferredSize(c);
    }

public Dimension getMaximumSize(JComponent c) {
    return getPreferredSize(c);
    }

public Dimension getPreferredSize(JComponent c) {
    // Height follows the table's preferred height; with no table, the last stored size is returned
    // unchanged.
    if (null != header.getTable()) {
        preferredSize.height = header.getTable().getPreferredSize().height;
        preferredSize.width  = preferredWidth;
        }
    return preferredSize;
    }

public void installUI(JComponent c) {
    // This must be the first step, because every later install step goes through header.
    header = (TableRowHeader)c;
    preferredWidth  = header.getPreferredWidth();
    preferredSize   = header.getPreferredSize();
    rendererPane = new CellRendererPane();
    header.add(rendererPane);
    installDefaults();
    installListeners();
    installKeyboardActions();
    }

protected void installDefaults() {
    // Uses the column header's UI default keys, so the row header matches it in colour and font.
    LookAndFeel.installColorsAndFont(header, "TableHeader.background",
                                     "TableHeader.foreground", "TableHeader.font");
    }

protected void installListeners() {
    mouseInputListener = createMouseInputListener();
    header.addMouseListener(mouseInputListener);
    header.addMouseMotionListener(mouseInputListener);
    }

protected void installKeyboardActions() {
    }

public void paint(Graphics g, JComponent rh) {
    JTable table = header.getTable();
    // With no rows, nothing is painted.
    if (table.getRowCount() <= 0) {
        return;
        }
    Rectangle clipR = g.getClipBounds();
    int top    = clipR.y;
    int bottom = top + clipR.height;
    // getRowAt gives -1 when a y lies outside every row, so -1 is clamped to the first row at the
    // top and to the last row at the bottom, for example when the clip reaches below the last row.
    int minRow = header.getRowAt(top);
    int maxRow = header.getRowAt(bottom);

    if (minRow < 0) {
        minRow = 0;
        }
    if (maxRow < 0) {
        maxRow = table.getRowCount() - 1;
        }

    int draggedRow = header.getDraggedRow();
    // This is only a starting value; the loop overwrites it when the dragged row is inside the
    // clip.
    int draggedY = (draggedRow != TableRowHeader.NO_ROW) ? header.getRowHeaderRect(draggedRow).y : 0;
    // Starts at minRow's slot and moves down by each row's own height, so rows of different
    // heights stack without gaps.
    Rectangle headerR = header.getRowHeaderRect(minRow);
    for (int row = minRow; row <= maxRow; ++row) {
        headerR.height = header.getRowHeaderRect(row).height;
        if (row != draggedRow) {
            paintCell(g, headerR, row);
            }
        else {
            // store draggedY for later calculations
            draggedY = headerR.y;
            }
        headerR.y += headerR.height;
        }
    // The top of the last row slot, used below as the lowest y the dragged cell may reach.
    int limitY = header.getRowHeaderRect(table.getRowCount() - 1).y;
    if (draggedRow != TableRowHeader.NO_ROW) {
        headerR = header.getRowHeaderRect(draggedRow);
        //make sure to repaint the beneath dragged cell, so we can move it
        headerR.y = draggedY;
        // Fills the dragged row's slot with the parent's background, so the slot looks empty under
        // the moving cell.
        g.setColor(header.getParent().getBackground());
        g.fillRect(headerR.x, headerR.y, headerR.width, headerR.height);
        //translate cell y coordinate according to mouse and avoid its possible abandonment outside of the header
        headerR.y = headerR.y + header.getDraggedDistance();
        headerR.y = Math.max(0, headerR.y);
        headerR.y = Math.min(limitY, headerR.y);
        //draw the row in its translated location
        paintCell(g, headerR, draggedRow);
        }
    // Drops the renderer components that paintComponent added to the pane while painting.
    rendererPane.removeAll();
    }

private void paintCell(Graphics g, Rectangle cellRect, int rowIndex) {
    Component component = getHeaderRenderer(rowIndex);
    rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y,
                                cellRect.width, cellRect.height, true);
    }

/**
 * Reverses installUI; the renderer pane is detached last and set to null.
 */
public void uninstallUI(JComponent c) {
    uninstallDefaults();
    uninstallListeners();
    uninstallKeyboardActions();
    header.remove(rendererPane);
    rendererPane = null;
    }

protected void uninstallDefaults() {
    }

protected void uninstallListeners() {
    header.removeMouseListener(mouseInputListener);
    header.removeMouseMotionListener(mouseInputListener);
    mouseInputListener = null;
    }

protected void uninstallKeyboardActions() {
    }
}
