/*
 * Stand-in for the table component of the maker's separately sold table library
 * (com.klg.jclass.table), which is not available. It holds a data source and reports the layout
 * the report writer's JCTable adapters read: every row and column shown, labels shown, column
 * widths in pixels, no spanned cells, one plain cell style.
 */
package com.klg.jclass.table;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A table component showing a {@link TableDataModel}.
 */
public class JCTable extends JComponent {

    /** Pixel width meaning "size the column to its contents". */
    public static final int VARIABLE = 33000;

    protected TableDataModel dataSource;
    protected int columnWidth;

    public JCTable(TableDataModel dataSource) {
        this(dataSource, 100);
    }

    public JCTable(TableDataModel dataSource, int columnWidth) {
        this.dataSource = dataSource;
        this.columnWidth = columnWidth;
    }

    public TableDataModel getDataSource() {
        return dataSource;
    }

    /** The model as shown; rows and columns appear in model order. */
    public TableDataModel getDataView() {
        return dataSource;
    }

    public int getNumRows() {
        return dataSource.getNumRows();
    }

    public int getNumColumns() {
        return dataSource.getNumColumns();
    }

    /** The width set for a column; column -1 is the row label column. */
    public int getPixelWidth(int column) {
        return columnWidth;
    }

    /** The width a column is drawn with. */
    public int getColumnPixelWidth(int column) {
        return columnWidth;
    }

    public boolean isColumnHidden(int column) {
        return false;
    }

    public boolean isRowHidden(int row) {
        return false;
    }

    public boolean isColumnLabelDisplay() {
        return true;
    }

    public boolean isRowLabelDisplay() {
        return false;
    }

    /** The blocks of spanned cells, none here. */
    public Collection getSpannedRanges() {
        return Collections.EMPTY_LIST;
    }

    /** The style of a cell; row -1 is the column label row. */
    public CellStyleModel getCellStyle(int row, int column) {
        final boolean label = row < 0 || column < 0;
        return new CellStyleModel() {
            public Color getBackground() {
                return label ? Color.lightGray : Color.white;
            }
            public Color getForeground() {
                return Color.black;
            }
            public Font getFont() {
                return JCTable.this.getFont() != null ? JCTable.this.getFont() : new Font("Dialog", Font.PLAIN, 12);
            }
            public int getHorizontalAlignment() {
                return label ? SwingConstants.CENTER : SwingConstants.LEFT;
            }
            public CellBorderModel getCellBorder() {
                return new JCCellBorder(1);
            }
        };
    }
}
