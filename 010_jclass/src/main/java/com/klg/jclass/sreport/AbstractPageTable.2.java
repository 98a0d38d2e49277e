package com.klg.jclass.sreport;
import com.klg.jclass.sreport.render.BoxRender;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

public abstract class AbstractPageTable {
    protected JCDocument document;
    protected JCPageTable header;
    protected AbstractPageTable mainTable;
    protected List rowList;
    protected List columnList;
    protected JCTableStyle tableStyle;
    protected int alignment;
    protected int dominance;
    protected int overflowMode;
    protected int columnCount;
    protected int rowCount;
    protected boolean isHeader;
    public static final Row UNINITIALISED_ROW = null;
    public static final Cell UNINITIALISED_CELL = null;

    public void setRowColumnDominance(int dominance) {
        if (dominance <= 0 || dominance > 2) {
            throw new IllegalArgumentException("Unrecognised row/column dominance");
        }

        this.dominance = dominance;
    }

    public JCPageTable getHeaders() {
        return this.header;
    }

    public JCPageTable createHeaders() {
        if (this.isHeader) {
            throw new IllegalArgumentException("Can't create headers for headers");
        }

        List widths = new Vector();

        for(int index = 0; index < this.columnCount; ++index) {
            widths.add(((Column)this.columnList.get(index)).getWidth());
        }

        this.header = new JCPageTable(this.document, widths, this, this.tableStyle.getHeaderStyle());
        return this.header;
    }

    public boolean hasHeaders() {
        return this.header != null;
    }

    public boolean isHeader() {
        return this.isHeader;
    }

    public int getOverflowMode() {
        return this.overflowMode;
    }

    public void setOverflowMode(int mode) {
        if (mode > 0 && mode <= 4 && mode != 3) {
            this.overflowMode = mode;
        } else {
            throw new IllegalArgumentException("Unrecognised overflow mode");
        }
    }

    protected abstract AbstractPageTable.Row getRow(int rowIndex);

    public int getRowCount() {
        return this.rowCount;
    }

    protected List getRowList() {
        return this.rowList;
    }

    public JCUnit.Measure getColumnRangeWidth(int startColumn, int endColumn) {
        if (startColumn >= 0 && endColumn < this.columnCount) {
            AbstractPageTable.Column column = this.getColumn(startColumn);
            JCUnit.Measure width = column.getLeftBorderWidth(true);

            for(int index = startColumn + 1; index <= endColumn; ++index) {
                width.add(column.getWidth());
                width.add(column.getBorderWidth());
                column = this.getColumn(index);
            }

            width.add(column.getWidth());
            width.add(column.getRightBorderWidth(true));
            return width;
        } else {
            throw new IllegalArgumentException("Invalid column range");
        }
    }

    /**
     * Returns the last column that fits in width, starting at startColumn, and writes the width
     * actually used into calculatedWidth. A range whose width equals the available width counts as
     * fitting. If even startColumn alone is too wide, it is still returned with its own width, so
     * the caller always advances. For example, with range widths 1, 2 and 3 and width 2.5, the
     * loop stops at range 0..2, backs off to column 1, and calculatedWidth becomes 2.
     */
    public int getColumnSet(int startColumn, JCUnit.Measure width, JCUnit.Measure calculatedWidth) {
        int endColumn = startColumn;

        JCUnit.Measure fittingWidth;
        JCUnit.Measure rangeWidth;
        // fittingWidth trails one step behind rangeWidth, so after the loop it holds the width of
        // the last range known to fit.
        for(fittingWidth = new JCUnit.Measure(); width.greaterThan(rangeWidth = this.getColumnRangeWidth(startColumn, endColumn)) && endColumn < this.columnCount - 1; ++endColumn) {
            fittingWidth = rangeWidth;
        }

        // The loop also stops at the last column, so the last range may still fit. It is kept only
        // when width is not less than it.
        if (width.lessThan(rangeWidth) && endColumn > startColumn) {
            --endColumn;
        } else {
            fittingWidth = rangeWidth;
        }

        calculatedWidth.assign(fittingWidth);
        return endColumn;
    }

    public void drawTablePart(JCFrame frame, int startRow, int startColumn, int endRow, int endColumn, boolean hasTopRow, boolean hasBottomRow, boolean isOverhang, JCUnit.Measure cursorY, JCUnit.Measure availableHeight, JCUnit.Measure availableWidth) {
        this.drawTablePart(frame, new AbstractPageTable.TableRegion(startRow, endRow, startColumn, endColumn, hasTopRow, hasBottomRow), isOverhang, cursorY, availableHeight, availableWidth);
    }

    public void drawTablePart(JCFrame frame, AbstractPageTable.TableRegion region, boolean hasOverhang, JCUnit.Measure cursorY, JCUnit.Measure availableHeight, JCUnit.Measure availableWidth) {
        int tableAlignment = this.isHeader ? this.mainTable.getAlignment() : this.alignment;
        JCFlowInfo flowInfo = frame.getFlowInfo();
        JCUnit.Measure tableLeft = (JCUnit.Measure)flowInfo.leftOfColumn.clone();
        JCUnit.Measure insertionY = flowInfo.insertion.getY();
        // Alignment 3 puts the table's right edge on the right edge of the frame column.
        // Alignments 4 and 5 centre it: with a column width of 6 and availableWidth of 4, the
        // table starts 1 in from the column's left.
        if (this.alignment == 3) {
            tableLeft.add(frame.getColumnWidth());
            tableLeft.subtract(availableWidth);
        } else if (this.alignment == 4 || this.alignment == 5) {
            JCUnit.Measure offset = (JCUnit.Measure)frame.getColumnWidth().clone();
            offset.subtract(availableWidth);
            offset.divide(2.0);
            tableLeft.add(offset);
        }

        JCUnit.Measure otherWidth;
        JCUnit.Measure bottomBorderWidth;
        JCUnit.Measure leftBorderWidth;
        JCUnit.Measure rightBorderWidth;
        // Edges that are interior to the table use the column border. In border mode 2 every piece
        // of a split table gets the outer table border instead. Where header and body meet, the
        // wider of the two widths is used so the edges line up.
        if (region.startColumn != 0 && this.getBorderMode() != 2) {
            leftBorderWidth = this.getColumn(region.startColumn).getCachedLeftBorderWidth();
            if (this.isHeader) {
                otherWidth = this.mainTable.getColumn(region.startColumn).getCachedLeftBorderWidth();
                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                otherWidth = this.header.getColumn(region.startColumn).getCachedLeftBorderWidth();
                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            }
        } else {
            if (this.isLeftBorderEnabled()) {
                leftBorderWidth = this.getLeftBorder().getDrawnWidth();
            } else {
                leftBorderWidth = this.getColumn(region.startColumn).getCachedLeftBorderWidth();
            }

            if (this.isHeader) {
                if (this.mainTable.isLeftBorderEnabled()) {
                    otherWidth = this.mainTable.getLeftBorder().getDrawnWidth();
                } else {
                    otherWidth = this.mainTable.getColumn(region.startColumn).getCachedLeftBorderWidth();
                }

                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                if (this.header.isLeftBorderEnabled()) {
                    otherWidth = this.header.getLeftBorder().getDrawnWidth();
                } else {
                    otherWidth = this.header.getColumn(region.startColumn).getCachedLeftBorderWidth();
                }

                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            }
        }

        // Only half of a border lies inside the table area, so only half shifts the cells.
        leftBorderWidth.divide(2.0);
        if (region.endColumn != this.columnCount - 1 && this.getBorderMode() != 2) {
            rightBorderWidth = this.getColumn(region.endColumn).getBorderWidth();
            if (this.isHeader) {
                otherWidth = this.mainTable.getColumn(region.endColumn).getBorderWidth();
                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                otherWidth = this.header.getColumn(region.endColumn).getBorderWidth();
                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            }
        } else {
            if (this.isRightBorderEnabled()) {
                rightBorderWidth = this.getRightBorder().getDrawnWidth();
            } else {
                rightBorderWidth = this.getColumn(region.endColumn).getBorderWidth();
            }

            if (this.isHeader) {
                if (this.mainTable.isRightBorderEnabled()) {
                    otherWidth = this.mainTable.getRightBorder().getDrawnWidth();
                } else {
                    otherWidth = this.mainTable.getColumn(region.endColumn).getBorderWidth();
                }

                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                if (this.header.isRightBorderEnabled()) {
                    otherWidth = this.header.getRightBorder().getDrawnWidth();
                } else {
                    otherWidth = this.header.getColumn(region.endColumn).getBorderWidth();
                }

                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            }
        }

        rightBorderWidth.divide(2.0);
        JCUnit.Measure cellsLeft = (JCUnit.Measure)tableLeft.clone();
        cellsLeft.add(leftBorderWidth);
        JCUnit.Measure cellsRight = (JCUnit.Measure)tableLeft.clone();
        cellsRight.add(availableWidth);
        cellsRight.subtract(rightBorderWidth);
        // The first row of this piece is flagged so that it draws a top edge even when it is not
        // row 0.
        if (region.hasTopRow) {
            this.getRow(region.startRow).isTopOfSection = true;
        }

        JCUnit.Measure topBorderWidth = new JCUnit.Measure();
        JCUnit.Measure topOffset;
        // When headers are drawn above this piece, the header supplies the top edge, so the body
        // cells start with no offset.
        if (this.hasHeaders() && region.hasTopRow) {
            topOffset = new JCUnit.Measure();
            topBorderWidth.assign(topOffset);
        } else if (region.startRow != 0 && (!region.hasTopRow || this.getBorderMode() != 2)) {
            if (!hasOverhang && (!region.hasTopRow || this.getBorderMode() != 1)) {
                // The border belongs to the previous row, so the cells start above it
                topOffset = this.getRow(region.startRow).calculateTopBorderWidth();
                topBorderWidth.assign(topOffset);
                topOffset.multiply(-1.0);
            } else {
                topOffset = this.getRow(region.startRow).calculateTopBorderWidth();
                topBorderWidth.assign(topOffset);
            }
        } else {
            if (this.isTopBorderEnabled()) {
                topOffset = this.getTopBorder().getDrawnWidth();
            } else {
                topOffset = this.getRow(region.startRow).calculateTopBorderWidth();
            }

            topBorderWidth.assign(topOffset);
        }

        JCUnit.Measure halfTopOffset = (JCUnit.Measure)topOffset.clone();
        halfTopOffset.divide(2.0);
        JCUnit.Measure halfTopBorder = (JCUnit.Measure)topBorderWidth.clone();
        halfTopBorder.divide(2.0);
        // A header's bottom edge is the separator from the body. It uses the header border if
        // enabled, otherwise the last header row's border.
        if (this.isHeader) {
            if (this.isHeaderBorderEnabled()) {
                bottomBorderWidth = this.getHeaderBorder().getDrawnWidth();
            } else {
                bottomBorderWidth = this.getRow(this.rowCount - 1).getBorderWidth();
            }
        } else if (region.endRow != this.rowCount - 1 && (!region.hasBottomRow || this.getBorderMode() != 2)) {
            bottomBorderWidth = this.getRow(region.endRow).getBorderWidth();
        } else if (this.isBottomBorderEnabled()) {
            bottomBorderWidth = this.getBottomBorder().getDrawnWidth();
        } else {
            bottomBorderWidth = this.getRow(region.endRow).getBorderWidth();
        }

        JCUnit.Measure halfBottomBorder = (JCUnit.Measure)bottomBorderWidth.clone();
        halfBottomBorder.divide(2.0);
        JCUnit.Measure cellsTop = (JCUnit.Measure)insertionY.clone();
        cellsTop.add(cursorY);
        cellsTop.add(halfTopOffset);
        JCUnit.Measure cellsBottom = (JCUnit.Measure)insertionY.clone();
        cellsBottom.add(cursorY);
        cellsBottom.add(availableHeight);
        cellsBottom.subtract(halfBottomBorder);
        // Backgrounds are added to the render list first, then the header, then borders, then cell
        // contents. Each later item comes after those drawn beneath it.
        this.drawTableBackgrounds(frame, region, cellsLeft, cellsTop, cellsRight, cellsBottom);
        if (region.hasTopRow && this.hasHeaders()) {
            int lastHeaderRow = this.header.getRowCount() - 1;
            AbstractPageTable.TableRegion headerRegion = new AbstractPageTable.TableRegion(0, lastHeaderRow, region.startColumn, region.endColumn, true, true, region);
            // The header gets a zero cursor and cursorY as its available height, so it fills the
            // space above this piece's cursor.
            this.header.drawTablePart(frame, headerRegion, true, new JCUnit.Measure(), cursorY, availableWidth);
        }

        this.drawTableBorders(frame, region, cellsLeft, cellsTop);
        // This adds the second half of the left border, so contents begin past the full border
        // width.
        cellsLeft.add(leftBorderWidth);
        cellsTop.add(halfTopBorder);
        this.pasteCells(frame, region.startRow, region.startColumn, region.endRow, region.endColumn, cellsLeft, cellsTop);
    }

    /**
     * Columns are appended, so index must equal the current size of columnList. Alternating column
     * colours apply only when the style alternates by column: even indexes get c1 and odd indexes
     * get c2.
     */
    protected void createColumn(JCUnit.Measure width, int index) {
        AbstractPageTable.Column column;
        this.columnList.add(column = new AbstractPageTable.Column(width, index));
        if (this.tableStyle.getAlternate() != null && !this.tableStyle.getAlternate().rowOriented) {
            if (index % 2 == 0) {
                column.setBackgroundColor(this.tableStyle.getAlternate().c1);
            } else {
                column.setBackgroundColor(this.tableStyle.getAlternate().c2);
            }
        }

    }

    /**
     * Returns the widest left border among this table, its header and its main table, so stacked
     * header and body edges match.
     */
    protected JCUnit.Measure getLeftBorderWidth() {
        JCUnit.Measure width = this.getLeftBorder().getDrawnWidth();
        JCUnit.Measure otherWidth;
        if (this.hasHeaders()) {
            otherWidth = this.header.getLeftBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        if (this.isHeader) {
            otherWidth = this.mainTable.getLeftBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        return width;
    }

    protected JCUnit.Measure getRightBorderWidth() {
        JCUnit.Measure width = this.getRightBorder().getDrawnWidth();
        JCUnit.Measure otherWidth;
        if (this.hasHeaders()) {
            otherWidth = this.header.getRightBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        if (this.isHeader) {
            otherWidth = this.mainTable.getRightBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        return width;
    }

    protected JCUnit.Measure getColumnBorderWidth() {
        JCUnit.Measure width = this.getColumnBorder().getDrawnWidth();
        JCUnit.Measure otherWidth;
        if (this.hasHeaders()) {
            otherWidth = this.header.getColumnBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        if (this.isHeader) {
            otherWidth = this.mainTable.getColumnBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        return width;
    }

    /**
     * A missing row and a row whose cell list is shorter than columnIndex both give
     * UNINITIALISED_CELL. Out-of-range indexes return null, which compares equal to it.
     */
    protected AbstractPageTable.Cell getCellRaw(int rowIndex, int columnIndex) {
        if (rowIndex >= 0 && rowIndex < this.rowCount && columnIndex >= 0 && columnIndex < this.columnCount) {
            AbstractPageTable.Row row;
            if ((row = (AbstractPageTable.Row)this.rowList.get(rowIndex)) == UNINITIALISED_ROW) {
                return UNINITIALISED_CELL;
            } else {
                List cellList;
                if (columnIndex >= (cellList = row.getCellList()).size()) {
                    return UNINITIALISED_CELL;
                } else {
                    return (AbstractPageTable.Cell)cellList.get(columnIndex);
                }
            }
        } else {
            return null;
        }
    }

    protected JCDrawStyle getRawBottomBorder(int rowIndex, int columnIndex, AbstractPageTable.TableRegion region) {
        // For the row just above a piece that starts a page, the edge comes from the header's last
        // row if there is one. Otherwise it comes from the top edge of the first cell of the
        // piece.
        if (region.hasTopRow && rowIndex < region.startRow && (columnIndex >= 0 || columnIndex < this.columnCount)) {
            if (this.hasHeaders()) {
                return this.header.getRawBottomBorder(this.header.rowCount - 1, columnIndex, new AbstractPageTable.TableRegion(0, this.header.rowCount - 1, region.startColumn, region.endColumn, true, true, region));
            } else {
                AbstractPageTable.Cell belowCell = this.getCellRaw(rowIndex + 1, columnIndex);
                return (belowCell == UNINITIALISED_CELL ? this.getRow(rowIndex + 1).getTopBorderStyle() : belowCell.getTopEdgeStyle(region));
            }
        } else if (rowIndex >= 0 && rowIndex < this.rowCount && columnIndex >= 0 && columnIndex < this.columnCount) {
            AbstractPageTable.Cell cell;
            // An empty cell falls back to the row's border style.
            return (cell = this.getCellRaw(rowIndex, columnIndex)) == UNINITIALISED_CELL ? this.getRow(rowIndex).getBorderStyle() : cell.getBottomEdgeStyle(region);
        } else {
            return null;
        }
    }

    private JCDrawStyle getRawRightBorder(int rowIndex, int columnIndex, AbstractPageTable.TableRegion region) {
        // For the column just left of the region, the edge is the left edge of the first cell in
        // the region. If that cell is empty, the column's left border style is used.
        if (columnIndex < region.startColumn && (rowIndex >= 0 || rowIndex < this.rowCount)) {
            AbstractPageTable.Cell nextCell = this.getCellRaw(rowIndex, columnIndex + 1);
            return (nextCell == UNINITIALISED_CELL ? this.getColumn(columnIndex).getLeftBorderStyle() : nextCell.getLeftEdgeStyle(region));
        } else if (rowIndex >= 0 && rowIndex < this.rowCount && columnIndex >= 0 && columnIndex < this.columnCount) {
            AbstractPageTable.Cell cell;
            return (cell = this.getCellRaw(rowIndex, columnIndex)) == UNINITIALISED_CELL ? this.getColumn(columnIndex).getBorderStyle() : cell.getRightEdgeStyle(region);
        } else {
            return null;
        }
    }

    private void drawBackground(JCFrame frame, Color color, JCUnit.Measure left, JCUnit.Measure top, JCUnit.Measure right, JCUnit.Measure bottom) {
        JCDrawStyle style;
        // One immutable fill style is created per colour, under a name built from the colour, and
        // is then reused by later calls.
        if ((style = JCDrawStyle.stringToStyle("__tableFillStyle" + color.toString())) == null) {
            (style = new JCDrawStyle("__tableFillStyle" + color.toString())).setFillForegroundColor(color);
            style.makeImmutable();
        }

        JCUnit.Point topLeft;
        // The point takes the horizontal measure's units, so the vertical value is converted into
        // them when the units differ.
        if (left.units == top.units) {
            topLeft = new JCUnit.Point(left.units, left.distance, top.distance);
        } else {
            topLeft = new JCUnit.Point(left.units, left.distance, top.getAs(left.units));
        }

        JCUnit.Point bottomRight;
        if (right.units == bottom.units) {
            bottomRight = new JCUnit.Point(right.units, right.distance, bottom.distance);
        } else {
            bottomRight = new JCUnit.Point(right.units, right.distance, bottom.getAs(right.units));
        }

        List renderList = frame.getRenderList();
        BoxRender render;
        (render = new BoxRender(topLeft, bottomRight, style.getImmutable())).setFilled(true);
        renderList.add(render);
    }

    /**
     * This throws on an empty or out-of-range row or column range. Each row is drawn from the
     * bottom of the previous one.
     */
    private void drawCellBackgrounds(JCFrame frame, int startRow, int startColumn, int endRow, int endColumn, boolean hasTopRow, boolean hasBottomRow, JCUnit.Measure originX, JCUnit.Measure originY) {
        if (startRow >= 0 && endRow < this.rowCount && startRow <= endRow) {
            if (startColumn >= 0 && endColumn < this.columnCount && startColumn <= endColumn) {
                JCUnit.Measure cellLeft = new JCUnit.Measure();
                JCUnit.Measure cellTop = (JCUnit.Measure)originY.clone();
                JCUnit.Measure cellRight = new JCUnit.Measure();
                JCUnit.Measure cellBottom = new JCUnit.Measure();
                JCUnit.Measure[] columnWidths = new JCUnit.Measure[endColumn - startColumn + 1];
                JCUnit.Measure headerBorderOffset;
                // On a piece that starts below headers, the first row's background is raised by
                // half the header separator, so no gap shows under it.
                if (hasTopRow && this.hasHeaders()) {
                    if (this.isHeaderBorderEnabled()) {
                        headerBorderOffset = this.getHeaderBorder().getDrawnWidth();
                    } else {
                        headerBorderOffset = this.header.getRow(this.header.rowCount - 1).getBorderWidth();
                    }

                    headerBorderOffset.divide(2.0);
                } else {
                    headerBorderOffset = new JCUnit.Measure();
                }

                for(int rowIndex = startRow; rowIndex <= endRow; ++rowIndex) {
                    cellBottom.assign(cellTop);
                    // cellBottom is set before cellTop is raised, so only the first row's
                    // background grows by the offset.
                    cellBottom.add(this.getRow(rowIndex).getDrawnHeight(hasTopRow && rowIndex == startRow, hasBottomRow && rowIndex == endRow));
                    if (rowIndex == startRow) {
                        cellTop.subtract(headerBorderOffset);
                    }

                    cellLeft.assign(originX);

                    for(int columnIndex = startColumn; columnIndex <= endColumn; ++columnIndex) {
                        // Column widths are computed on the first row and reused for the rest. The
                        // first and last columns of the piece get their edge-adjusted widths.
                        if (rowIndex == startRow) {
                            columnWidths[columnIndex - startColumn] = this.getColumn(columnIndex).getDrawnWidth(columnIndex == startColumn, columnIndex == endColumn);
                        }

                        cellRight.assign(cellLeft);
                        cellRight.add(columnWidths[columnIndex - startColumn]);
                        AbstractPageTable.Cell cell;
                        if ((cell = this.getCellRaw(rowIndex, columnIndex)) != UNINITIALISED_CELL) {
                            // A spanned position is resolved to the owning cell through getCell,
                            // so the spanning cell's colour fills each covered slot.
                            if (cell.isSpanned()) {
                                cell = this.getCell(rowIndex, columnIndex);
                            }

                            // Cells that inherit their colour are skipped, since the row or column
                            // background is drawn separately. Spanned cells are always painted.
                            if (cell.isSpanned() || !cell.isBackgroundColorInherited()) {
                                Color backgroundColor;
                                if ((backgroundColor = cell.getBackgroundColor()) == null) {
                                    // With no cell colour, the frame colour is used. If that is
                                    // also null, nothing is drawn.
                                    backgroundColor = frame.getColor();
                                }

                                if (backgroundColor != null) {
                                    this.drawBackground(frame, backgroundColor, cellLeft, cellTop, cellRight, cellBottom);
                                }
                            }
                        }

                        cellLeft.assign(cellRight);
                    }

                    cellTop.assign(cellBottom);
                }

            } else {
                throw new IllegalArgumentException("Invalid column range");
            }
        } else {
            throw new IllegalArgumentException("Invalid row range");
        }
    }
}
