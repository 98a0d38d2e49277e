/*
 * Adapts one cell of an AbstractPageTable to the JCCellInfo interface so cell renderers can read
 * its colors, font and alignment. The table and coordinates are fixed at construction, and each
 * style getter looks the cell up again through table.getCell(row, column), so results follow later
 * table changes. Selected colors equal the normal ones, and the cell reports itself as neither
 * editable nor enabled.
 */
package com.klg.jclass.sreport;

import com.klg.jclass.cell.JCCellInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

public class PageTableCellInfo implements JCCellInfo {

    protected AbstractPageTable table;
    protected int row;
    protected int column;
    protected Rectangle drawingArea = null;

    public PageTableCellInfo(AbstractPageTable table, int row, int column) {
        this.table = table;
        this.row = row;
        this.column =column;
    }

    public Color getBackground() {
        return table.getCell(row, column).getBackgroundColor();
    }

    public Color getForeground() {
        return table.getCell(row, column).getStyle().getColor();
    }

    public Color getSelectedBackground() {
        return getBackground();
    }

    public Color getSelectedForeground() {
        return getForeground();
    }

    public Font getFont() {
        return table.getCell(row, column).getStyle().getFont();
    }

    /**
     * Maps the text style's alignment onto Swing constants: left and none give LEFT, center and
     * justify give CENTER, and any other value gives RIGHT.
     */
    public int getHorizontalAlignment() {
        int a = table.getCell(row, column).getStyle().getAlignment();
        if (a == JCTextStyle.ALIGNMENT_LEFT || a == JCTextStyle.ALIGNMENT_NONE) {
            return SwingConstants.LEFT;
        } else if (a == JCTextStyle.ALIGNMENT_CENTER || a == JCTextStyle.ALIGNMENT_JUSTIFY) {
            return SwingConstants.CENTER;
        }
        return SwingConstants.RIGHT;
    }

    /**
     * Uses the cell's own alignment rather than its text style; bottom and center map directly and
     * every other value gives TOP.
     */
    public int getVerticalAlignment() {
        int a = table.getCell(row, column).getCellAlignment();
        if (a == AbstractPageTable.CELL_ALIGNMENT_BOTTOM) {
            return SwingConstants.BOTTOM;
        } else if (a == AbstractPageTable.CELL_ALIGNMENT_CENTER) {
            return SwingConstants.CENTER;
        }
        return SwingConstants.TOP;
    }

    public Insets getMarginInsets() {
        return new Insets(0, 0, 1000, 1000);
    }

    public Insets getBorderInsets() {
            return new Insets(0, 0, 1000, 1000);
    }

    public int getBorderStyle() {
        return 0; // no border
    }

    /**
     * Until setDrawingArea is called, each call returns a new empty rectangle, so changes made to
     * it are not kept.
     */
    public Rectangle getDrawingArea() {
        if (drawingArea == null) {
            return new Rectangle();
        } else {
            return drawingArea;
        }
    }

    public void setDrawingArea(Rectangle r) {
        this.drawingArea = r;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean getSelectAll() {
        return false;
    }

    public int getClipHints() {
        return 0;
    }

    /**
     * Gives the runtime class of the cell's current data item, so it can change as the data
     * changes.
     */
    public Class getDataType() {
        return table.getTableData().getTableDataItem(row, column).getClass();
    }

}
