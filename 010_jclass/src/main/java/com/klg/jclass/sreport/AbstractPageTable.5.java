package com.klg.jclass.sreport;

import com.klg.jclass.cell.EditorRendererRegistry;
import com.klg.jclass.cell.JCCellRenderer;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCLightCellRenderer;
import com.klg.jclass.table.EditableTableDataModel;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * Base definition of table-like report features.  Tables are built up from a layout
 * of rows and columns of cells, each of which can generate a <code>JCFrame</code>
 * to output its content in a report.
 */
public abstract class AbstractPageTable {

    /** The metaphor used for generating style details of individual cells (1 = row settings take precedence). */
    protected int dominance;

    /** Marks whether the table has a header role.  If the table is a header part of another table. */
    protected boolean isHeader;

    /** Reference to parent table if this is a header table. */
    protected AbstractPageTable mainTable;

    /** Reference to document in which the table is presently rendered. */
    protected JCDocument document;

    /** Reference to table data model - should be a PageTableVectorDataSource. */
    protected EditableTableDataModel tableData;

    /** Cell definition. */
    public class Cell {

        protected JCDrawStyle topBorder;
        protected JCDrawStyle leftBorder;

        protected JCDrawStyle rightBorder;
        protected int rightBorderPrecedence;

        protected JCTextStyle textStyle;
        /**
         * Starts at 1, which means the alignment is inherited.
         */
        protected int cellAlignment = 1;

        protected JCUnit.Measure bottomMargin;
        protected JCUnit.Measure leftMargin;
        protected JCUnit.Measure rightMargin;
        protected JCUnit.Measure topMargin;

        protected Row rowParent;  // null means table defaults are used
        protected Column columnParent;

        /** Present frame for this cell - null if not yet generated. */
        protected JCFrame frame;

        protected JCUnit.Measure cellHeight;
        protected JCUnit.Measure width;

        protected int rowNumber;
        protected int columnNumber;

        /**
         * True for every cell in a span, including the origin itself.
         */
        protected boolean isSpanned;

        /** Origin of span as top-left cell.  X is the column, Y is the row. */
        protected Point spanOrigin;
        /** Cell spans this many rows. */
        protected int spanRows;
        /** Cell spans this many columns. */
        protected int spanColumns;

        /* CELL FEATURES */

        /**
         * Returns the style of the right-hand border of the cell.  If the style is inherited
         * from another cell, no account is made for cell spanning other than finding the
         * entity which owns the bordering style.
         * @return JCDrawStyle value of the right border of the cell.
         */
        public JCDrawStyle getRightBorderStyle() {
            if (isRightBorderInherited()) {
                // A cell with no row falls back to the table-wide column border.
                if (rowParent==null) {
                    return getColumnBorder();
                } else if (isSpanned==false) {
                    return columnParent.getBorderStyle();
                } else {
                    // For a spanned cell the right border comes from the column at the right edge
                    // of the span. For example, origin column 2 with spanColumns 3 gives column 4.
                    Cell cell = getCell(spanOrigin.y, spanOrigin.x);
                    return AbstractPageTable.this.getColumn(cell.getColumnNumber()+cell.getSpanColumns()-1).getBorderStyle();
                }
            } else {
                return rightBorder;
            }
        }

        /**
         * Set the style of the right-hand border of the cell.  Overrides any other default style
         * or inherited style.
         * @param rightBorder The new attributes of the right border.
         */
        public void setRightBorderStyle(JCDrawStyle rightBorder) {
            // The immutable form of the style is stored. A null argument fails on the call, so
            // inheritance cannot be restored through this setter.
            this.rightBorder = rightBorder.getImmutable();
        }

        /**
         * Gets the precedence of the right border elements.
         * @return int value of the precedence of the right borders of the cells.
         */
        public int getRightBorderPrecedence() {
            return this.rightBorderPrecedence;
        }

        /**
         * Sets the precedence of the right borders.
         * @param aPrecedence new value to specify precedence of right borders for the cells (1 or 2).
         */
        public void setRightBorderPrecedence(int aPrecedence) {
            // Only 1 (this cell's border wins) or 2 (the neighbour's border wins) are accepted,
            // matching how getBottomEdgeStyle compares precedence.
            if (aPrecedence>0 && aPrecedence<=2) {
                this.rightBorderPrecedence = aPrecedence;
            } else {
                throw new IllegalArgumentException("Unrecognised border precedence");
            }
        }

        /**
         * Returns <code>true</code> if the top border of the cell is inherited from
         * the row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isTopBorderInherited() {
            return this.topBorder == null;
        }

        /**
         * Returns the style of the top border of the cell.
         * @return JCDrawStyle value of the top border of the cell.
         */
        public JCDrawStyle getTopBorderStyle() {
            if (isTopBorderInherited()) {
                if (rowParent==null) {
                    return getRowBorder();
                } else if (isSpanned==false) {
                    return rowParent.getTopBorderStyle();
                } else {
                    // A spanned cell takes its top border from the row of the span origin, not
                    // from its own row.
                    Cell cell = getCell(spanOrigin.y, spanOrigin.x);
                    return AbstractPageTable.this.getRow(cell.getRowNumber()).getTopBorderStyle();
                }
            } else {
                return topBorder;
            }
        }

        /**
         * Set the style of the top border of the cell.  Overrides any other default style
         * or inherited style.
         * @param topBorder The new attributes of the top border.
         */
        public void setTopBorderStyle(JCDrawStyle topBorder) {
            this.topBorder = topBorder.getImmutable();
        }

        /**
         * Returns <code>true</code> if the left border of the cell is inherited from
         * the column to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isLeftBorderInherited() {
            return this.leftBorder == null;
        }

        /**
         * Returns the style of the left border of the cell.
         * @return JCDrawStyle value of the left border of the cell.
         */
        public JCDrawStyle getLeftBorderStyle() {
            if (isLeftBorderInherited()) {
                if (rowParent==null) {
                    return getColumnBorder();
                } else if (isSpanned==false) {
                    return columnParent.getLeftBorderStyle();
                } else {
                    // A spanned cell takes its left border from the column of the span origin.
                    Cell cell = getCell(spanOrigin.y, spanOrigin.x);
                    return AbstractPageTable.this.getColumn(cell.getColumnNumber()).getLeftBorderStyle();
                }
            } else {
                return leftBorder;
            }
        }

        /**
         * Set the style of the left border of the cell.  Overrides any other default style
         * or inherited style.
         * @param leftBorder The new attributes of the left border.
         */
        public void setLeftBorderStyle(JCDrawStyle leftBorder) {
            this.leftBorder = leftBorder.getImmutable();
        }

        /**
         * Returns <code>true</code> if the cell alignment is inherited from the column
         * or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isCellAlignmentInherited() {
            // The value 1 doubles as the inherited marker, so setting alignment 1 restores
            // inheritance.
            return this.cellAlignment == 1;
        }

        /**
         * Returns the cell alignment of the cell.
         * @return int value of the alignment of the cell.
         */
        public int getCellAlignment() {
            if (isCellAlignmentInherited()) {
                if (rowParent==null) {
                    // Without a row parent the stored value, 1, is returned.
                    return cellAlignment;
                } else {
                    // With dominance 1 the row's default is consulted first and the column's is
                    // used only when the row's is itself inherited. Otherwise the roles are
                    // swapped.
                    if (dominance==1) {
                        if (rowParent.isDefaultCellAlignmentInherited()) {
                            return columnParent.getDefaultCellAlignment();
                        } else {
                            return rowParent.getDefaultCellAlignment();
                        }
                    } else {
                        if (columnParent.isDefaultCellAlignmentInherited()) {
                            return rowParent.getDefaultCellAlignment();
                        } else {
                            return columnParent.getDefaultCellAlignment();
                        }
                    }
                }
            } else {
                return cellAlignment;
            }
        }

        /**
         * Set the alignment of the cell.  Overrides any other default setting
         * or inherited value.
         * @param cellAlignment New alignment of the cell (1 to 4).
         */
        public void setCellAlignment(int cellAlignment) {
            // Only 1 to 4 are accepted; anything else throws and leaves the alignment unchanged.
            if (cellAlignment>0 && cellAlignment<=4) {
                this.cellAlignment = cellAlignment;
            } else {
                throw new IllegalArgumentException("Unrecognised cell alignment");
            }
        }

        /**
         * Returns <code>true</code> if the style of the content of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isStyleInherited() {
            return this.textStyle==null;
        }

        /**
         * Returns the text style of the content of the cell.
         * @return JCTextStyle value of the text style/appearance of the content of the cell.
         */
        public JCTextStyle getStyle() {
            if (isStyleInherited()) {
                if (rowParent==null) {
                    return getDefaultStyle();
                } else {
                    // Same row/column dominance rule as alignment: the dominant side wins unless
                    // its default is inherited.
                    if (dominance==1) {
                        if (rowParent.isDefaultStyleInherited()) {
                            return columnParent.getDefaultStyle();
                        } else {
                            return rowParent.getDefaultStyle();
                        }
                    } else {
                        if (columnParent.isDefaultStyleInherited()) {
                            return rowParent.getDefaultStyle();
                        } else {
                            return columnParent.getDefaultStyle();
                        }
                    }
                }
            } else {
                return textStyle;
            }
        }

        /**
         * Set the style of the content of the cell.  Overrides any other default style
         * or inherited selection.
         * @param textStyle New style of the content of the cell.
         */
        public void setStyle(JCTextStyle textStyle) {
            this.textStyle = textStyle.getImmutable();
        }

        /**
         * Returns <code>true</code> if the bottom margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isBottomMarginInherited() {
            return this.bottomMargin == null;
        }

        /**
         * Returns the bottom margin of the cell.
         * @return JCUnit.Measure value of the bottom margin of the cell.
         */
        public JCUnit.Measure getBottomMargin() {
            if (isBottomMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultBottomMargin();
                } else {
                    if (dominance==1) {
                        if (rowParent.isDefaultBottomMarginInherited()) {
                            return columnParent.getDefaultBottomMargin();
                        } else {
                            return rowParent.getDefaultBottomMargin();
                        }
                    } else {
                        if (columnParent.isDefaultBottomMarginInherited()) {
                            return rowParent.getDefaultBottomMargin();
                        } else {
                            return columnParent.getDefaultBottomMargin();
                        }
                    }
                }
            } else {
                return bottomMargin;
            }
        }

        /**
         * Set the bottom margin of the cell precisely.  This will override any inherited
         * value or default system setting.
         * @param bottomMargin value of the bottom margin of the cell.
         */
        public void setBottomMargin(JCUnit.Measure bottomMargin) {
            // Negative margins throw before any state changes. A null argument fails on the call,
            // so inheritance cannot be restored through this setter.
            if (!bottomMargin.isNegative()) {
                this.bottomMargin = bottomMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
        }

        /**
         * Returns <code>true</code> if the top margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isTopMarginInherited() {
            return this.topMargin == null;
        }

        /**
         * Returns the top margin of the cell.
         * @return JCUnit.Measure value of the top margin of the cell.
         */
        public JCUnit.Measure getTopMargin() {
            if (isTopMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultTopMargin();
                } else {
                    if (dominance==1) {
                        if (rowParent.isDefaultTopMarginInherited()) {
                            return columnParent.getDefaultTopMargin();
                        } else {
                            return rowParent.getDefaultTopMargin();
                        }
                    } else {
                        if (columnParent.isDefaultTopMarginInherited()) {
                            return rowParent.getDefaultTopMargin();
                        } else {
                            return columnParent.getDefaultTopMargin();
                        }
                    }
                }
            } else {
                return topMargin;
            }
        }

        /**
         * Set the top margin of the cell precisely.  This will override any inherited
         * value or default system setting.
         * @param topMargin value of the top margin of the cell.
         */
        public void setTopMargin(JCUnit.Measure topMargin) {
            if (!topMargin.isNegative()) {
                this.topMargin = topMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
        }

        /**
         * Returns <code>true</code> if the left margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isLeftMarginInherited() {
            return this.leftMargin == null;
        }

        /**
         * Returns the left margin of the cell.
         * @return JCUnit.Measure value of the left margin of the cell.
         */
        public JCUnit.Measure getLeftMargin() {
            if (isLeftMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultLeftMargin();
                } else {
                    if (dominance==1) {
                        if (rowParent.isDefaultLeftMarginInherited()) {
                            return columnParent.getDefaultLeftMargin();
                        } else {
                            return rowParent.getDefaultLeftMargin();
                        }
                    } else {
                        if (columnParent.isDefaultLeftMarginInherited()) {
                            return rowParent.getDefaultLeftMargin();
                        } else {
                            return columnParent.getDefaultLeftMargin();
                        }
                    }
                }
            } else {
                return leftMargin;
            }
        }

        /**
         * Set the left margin of the cell precisely.  This will override any inherited
         * value or default system setting, and resizes an existing frame to fit.
         * @param leftMargin value of the left margin of the cell.
         */
        public void setLeftMargin(JCUnit.Measure leftMargin) {
            if (!leftMargin.isNegative()) {
                this.leftMargin = leftMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
            // here, need to reconcile the frame with changes in margin and overall
            // fixed width.
            if (rowParent==null) {
                return;
            }

            // The width is cloned so subtracting the margins does not change the stored cell
            // width.
            JCUnit.Measure temp = (JCUnit.Measure) width.clone();
            temp.subtract(getRightMargin());
            temp.subtract(leftMargin);

            if (frame!=null) {
                JCUnit.Dimension dimension = frame.getSize();
                dimension.setWidth(temp);
                frame.setSize(dimension);
            }
        }

        /**
         * Returns <code>true</code> if the right margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isRightMarginInherited() {
            return this.rightMargin == null;
        }

        /**
         * Returns the right margin of the cell.
         * @return JCUnit.Measure value of the right margin of the cell.
         */
        public JCUnit.Measure getRightMargin() {
            if (isRightMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultRightMargin();
                } else {
                    if (dominance==1) {
                        if (rowParent.isDefaultRightMarginInherited()) {
                            return columnParent.getDefaultRightMargin();
                        } else {
                            return rowParent.getDefaultRightMargin();
                        }
                    } else {
                        if (columnParent.isDefaultRightMarginInherited()) {
                            return rowParent.getDefaultRightMargin();
                        } else {
                            return columnParent.getDefaultRightMargin();
                        }
                    }
                }
            } else {
                return rightMargin;
            }
        }

        /**
         * Set the right margin of the cell precisely.  This will override any inherited
         * value or default system setting, and resizes an existing frame to fit.
         * @param rightMargin value of the right margin of the cell.
         */
        public void setRightMargin(JCUnit.Measure rightMargin) {
            if (!rightMargin.isNegative()) {
                this.rightMargin = rightMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
            // here, need to reconcile the frame with changes in margin and overall
            // fixed width.
            if (rowParent==null) {
                return;
            }

            // The width is cloned so subtracting the margins does not change the stored cell
            // width.
            JCUnit.Measure temp = (JCUnit.Measure) width.clone();
            temp.subtract(getLeftMargin());
            temp.subtract(rightMargin);

            if (frame!=null) {
                JCUnit.Dimension dimension = frame.getSize();
                dimension.setWidth(temp);
                frame.setSize(dimension);
            }
        }

        /**
         * Indicates whether no cell value is defined at the location in the model.
         * @return boolean <code>true</code> if there is no entry in the model.
         */
        public boolean isCellValueInherited() {
            if (tableData==null) {
                return true;
            }
            // The model must be a PageTableVectorDataSource, or this cast throws. Rows and columns
            // beyond the stored vectors count as having no value.
            Vector allCells = ((PageTableVectorDataSource) tableData).getCells();
            if (rowNumber>=allCells.size()) {
                return true;
            } else {
                Vector rowCells = (Vector) allCells.get(rowNumber);
                if (columnNumber>=rowCells.size()) {
                    return true;
                } else {
                    return rowCells.get(columnNumber)==null;
                }
            }
        }

        /**
         * Returns the data object associated with the cell's row and column
         * location - or null if not set.
         * @return Object data of the cell.
         */
        public Object getCellValue() {
            // A cell not attached to a row, or a table without a model, reads as null and ignores
            // writes.
            if (rowParent==null || tableData==null) {
                return null;
            } else {
                return tableData.getTableDataItem(rowNumber, columnNumber);
            }
        }

        /**
         * Set the data object associated with the row and column location.
         * @param data data for display.
         */
        public void setCellValue(Object data) {
            if (rowParent==null || tableData==null) {
                return;
            } else {
                tableData.setTableDataItem(data, rowNumber, columnNumber);
            }
        }

        /**
         * Returns the row's height if it is fixed, otherwise the cell height if set,
         * otherwise the margins plus the present frame content.
         * @return JCUnit value of the height of the cell.
         */
        public JCUnit.Measure getHeight() {
            // Height priority is the fixed row height, then an explicit cellHeight, then margins
            // plus frame content. rowParent must be set here.
            if (rowParent.hasFixedHeight()) {
                return rowParent.getHeight(); // no frame or cell details here!
            } else {
                if (cellHeight!=null) {
                    return cellHeight;
                } else {
                    JCUnit.Measure total = (JCUnit.Measure) getTopMargin().clone();
                    total.add(getBottomMargin());

                    // add the frame content, if any
                    if (frame!=null) {
                        // For example, top margin 2, bottom margin 2, insertion point Y of 30 and
                        // a frame bottom margin of 1 give a height of 35.
                        JCUnit.Measure contentHeight = frame.getSize().getHeight();
                        if (!contentHeight.equals(JCFrame.FLEXIBLE_SIZE) && contentHeight.greaterThan(new JCUnit.Measure(0.0))) {
                            contentHeight = frame.getSize().getHeight();
                        } else {
                            contentHeight = frame.getInsertionPoint().getY();
                        }
                        contentHeight.add(frame.getEffectiveMargins().getBottom()); // for bottom margin
                        total.add(contentHeight);
                    }

                    return total;
                }
            }
        }

        /**
         * Set the height of the cell.  An existing frame gets the height less the
         * top and bottom margins.
         * @param cellHeight value of the height of the cell.
         */
        public void setHeight(JCUnit.Measure cellHeight) {
            if (!cellHeight.isNegative()) {
                // The cell keeps a clone, so later changes to the caller's measure do not alter
                // the cell. A negative value is rejected before anything changes.
                this.cellHeight = (JCUnit .Measure) cellHeight.clone();
            } else {
                throw new IllegalArgumentException("Invalid cell height");
            }
            // The frame gets the cell height less the top and bottom margins, clamped at zero. For
            // example, 20 - 4 - 4 = 12, while 6 - 4 - 4 becomes 0.
            JCUnit.Measure temp = (JCUnit.Measure) cellHeight.clone();
            if (frame!=null) {
                temp.subtract(getTopMargin());
                temp.subtract(getBottomMargin());
                if (temp.isNegative()) {
                    temp.distance = 0.0;
                }
                JCUnit.Dimension dimension = frame.getSize();
                dimension.setHeight(temp);
                frame.setSize(dimension);
            }
        }

        /**
         * Returns the width of the cell in system measures.  This takes default
         * values at the column level into account.
         * @return JCUnit value of the width of the cell.
         */
        public JCUnit.Measure getWidth() {
            // An unset width falls back to the column's width.
            if (width==null) {
                return this.columnParent.getWidth();
            } else {
                return width;
            }
        }

        /**
         * Set the width of the cell.  An existing frame gets the width less any
         * explicitly set left and right margins.
         * @param width value of the width of the cell.
         */
        public void setWidth(JCUnit.Measure width) {
            if (!width.isNegative()) {
                this.width = (JCUnit.Measure) width.clone();
            } else {
                throw new IllegalArgumentException("Invalid cell width");
            }

            // Only explicitly set margins are subtracted here; inherited margins are not. For
            // example, width 100 with left margin 10 and no right margin gives a frame width of
            // 90.
            JCUnit.Measure temp = (JCUnit.Measure) width.clone();
            if (leftMargin!=null) {
                temp.subtract(leftMargin);
            }
            if (rightMargin!=null) {
                temp.subtract(rightMargin);
            }

            if (temp.isNegative()) {
                temp.distance = 0.0;
            }

            if (frame!=null) {
                JCUnit.Dimension dimension = frame.getSize();
                // The width is converted into the frame dimension's own units before it is stored.
                dimension.width = temp.getAs(dimension.units);
                frame.setSize(dimension);
            }
        }

        /**
         * Returns the frame in which the cell contents are displayed, creating it if
         * needed.  A spanned cell returns the frame of its span origin.
         * @return JCFrame to display contents of cell.
         */
        public JCFrame getFrame() {
            // Every cell of a span other than its origin hands back the origin's frame, so the
            // whole span renders through one frame.
            if (isSpanned && (spanOrigin.y!=rowNumber || spanOrigin.x!=columnNumber)) {
                // span is origin, always reference this record.
                Cell spanOwnerCell = getCell(spanOrigin.y, spanOrigin.x);
                return spanOwnerCell.getFrame();
            }

            // generate.
            if (frame==null) {
                // get the effective available space size
                JCUnit.Measure width = (JCUnit.Measure) this.width.clone();
                width.subtract(getLeftMargin());
                width.subtract(getRightMargin());
                // Margins wider than the cell clamp the frame width to zero. For example, width 20
                // with margins 12 and 12 gives 0 rather than -4.
                if (width.isNegative()) {
                    width.distance = 0.0;
                }

                JCUnit.Dimension dimension = new JCUnit.Dimension(width.units);
                dimension.setWidth(width);

                JCUnit.Measure height;
                if (cellHeight!=null) {
                    height = (JCUnit.Measure) cellHeight.clone();
                    height.subtract(getTopMargin());
                    height.subtract(getBottomMargin());
                    if (height.isNegative()) {
                        height.distance = 0.0;
                    }
                } else {
                    // Without an explicit cell height the frame starts at FLEXIBLE_SIZE and grows
                    // with its content. getHeight and fixHeight detect this by comparing with
                    // FLEXIBLE_SIZE.
                    height = (JCUnit.Measure) JCFrame.FLEXIBLE_SIZE.clone();
                }
                dimension.setHeight(height);

                String frameName = "cell_frame_" + rowNumber + "_" + columnNumber;
                // Output type 0 creates a plain JCFrame and 1 a JCFluidFrame.
                int outputType = getDocument().getOutputType();
                if (outputType==0) {
                    frame = new JCFrame(frameName, getDocument());
                } else if (outputType==1) {
                    frame = new JCFluidFrame(frameName, getDocument());
                }
                frame.setSize(dimension);
            }
            return frame;
        }

        /**
         * Returns the frame object as it is, without generating it - may be null.
         */
        public JCFrame getFrameRaw() {
            return frame;
        }

        /**
         * Indicates whether cell content must be displayed in a span across several other cells.
         * @return boolean <code>true</code> if the cell is part of a span.
         */
        public boolean isSpanned() {
            return isSpanned;
        }

        /**
         * Returns a point towards the upper-left cell of a span cell.
         * If not a span cell, returns (-1, -1).
         * @return Point to cell responsible for extent.
         */
        public Point getSpanOrigin() {
            if (isSpanned==false) {
                // Callers can read x and y without a null check; -1 marks the absence of a span.
                return new Point(-1, -1); // returns bad rather than null
            } else {
                return spanOrigin;
            }
        }

        /**
         * Set span details with a point.
         * @param spanOrigin location of upper-left cell
         */
        public void setSpanOrigin(Point spanOrigin) {
            // The point is copied, so later changes to the caller's point do not move the span.
            this.spanOrigin = new Point(spanOrigin);
            this.isSpanned = true;
        }

        /**
         * Set span details with absolute values.
         * @param row value of row in upper left cell
         * @param column value of column in upper left cell
         */
        public void setSpanOrigin(int row, int column) {
            // Point stores the column as x and the row as y, so the arguments are swapped here.
            this.spanOrigin = new Point(column, row);
            this.isSpanned = true;
        }

        /**
         * Returns the number of rows spanned by the present cell.
         * @return int size of span.
         */
        public int getSpanRows() {
            return this.spanRows;
        }

        /**
         * Returns the number of columns spanned by the present cell.
         * @return int size of span.
         */
        public int getSpanColumns() {
            return this.spanColumns;
        }

        /**
         * Sets the number of rows and columns spanned by the present cell.
         */
        public void setSpanSize(int rows, int columns) {
            // Rows must be at least 1. Columns must be from 1 up to the table's column count. Rows
            // are not checked against the row count.
            if (rows>=1 && columns>=1 && columns<=getColumnCount()) {
                this.spanRows = rows;
                this.spanColumns = columns;
            } else {
                throw new IllegalArgumentException("Invalid span size");
            }
        }

        /* OTHER REFERENCE */

        /**
         * Returns the column definition to which the cell belongs.
         * @return Column on which the cell appears.
         */
        public Column getColumn() {
            return this.columnParent;
        }

        /**
         * Returns absolute column number of the cell relative to
         * the present page table.
         * @return int value of the column in the present page table.
         */
        public int getColumnNumber() {
            return columnNumber;
        }

        /**
         * Returns the row definition to which the cell belongs.
         * @return Row on which the cell appears.
         */
        public Row getRow() {
            return this.rowParent;
        }

        /**
         * Returns absolute row number of the cell relative to
         * the present page table.
         * @return int value of the row in the present page table.
         */
        public int getRowNumber() {
            return rowNumber;
        }

        /**
         * Locks this cell's height to whatever will be needed to accommodate the
         * content at the present moment.
         * @return JCUnit.Measure height of the cell.
         */
        public JCUnit.Measure fixHeight() {
            // Margins are counted in the total whether the height comes from a frame, from a
            // renderer, or from nothing.
            JCUnit.Measure total = (JCUnit.Measure) getTopMargin().clone();
            total.add(getBottomMargin());

            if (frame!=null) {
                // The frame is completed before it is measured, so all pending content is included
                // in its insertion point.
                frame.complete();
                JCUnit.Measure contentHeight = frame.getSize().getHeight();
                // A fixed positive frame height is used as is. A flexible or zero height is
                // replaced by how far content has been laid down (the insertion point's Y) plus
                // the frame's bottom margin.
                if (!contentHeight.equals(JCFrame.FLEXIBLE_SIZE) && contentHeight.greaterThan(new JCUnit.Measure(0.0))) {
                    contentHeight = frame.getSize().getHeight();
                } else {
                    contentHeight = frame.getInsertionPoint().getY();
                }
                contentHeight.add(frame.getEffectiveMargins().getBottom()); // for bottom margin
                JCUnit.Dimension dimension = frame.getSize();
                // The measured content height is written back to the frame, so the frame no longer
                // reports a flexible size after this call.
                dimension.setHeight(contentHeight);
                frame.setSize(dimension);
                total.add(contentHeight);
            } else if (tableData!=null) {
                // check out what's in the cell
                Object cellValue = tableData.getTableDataItem(rowNumber, columnNumber);
                if (cellValue!=null) {
                    // find renderer and add its preferred height
                    Class cellValueClass = cellValue.getClass();
                    // With no frame yet, the height comes from the preferred height of the
                    // renderer registered for the value's class, taken as points.
                    EditorRendererRegistry reg = EditorRendererRegistry.getCentralRegistry();
                    JCCellRenderer renderer = reg.getCellRendererInstance(cellValueClass, null);
                    Dimension size;
                    PageTableCellInfo info = new PageTableCellInfo(AbstractPageTable.this, rowNumber, columnNumber);
                    if (renderer instanceof JCComponentCellRenderer) {
                        size = ((JCComponentCellRenderer) renderer).
                                getRendererComponent(info, cellValue, false).getPreferredSize();
                    } else {
                        // Any renderer that is not a component renderer is cast to a light
                        // renderer, which needs the printer's Graphics to measure itself.
                        JCLightCellRenderer lightRenderer = (JCLightCellRenderer) renderer;
                        Graphics g = document.getPrinter().getGraphics();
                        size = lightRenderer.getPreferredSize(g, info, cellValue);
                    }
                    total.add(new JCUnit.Measure(JCUnit.POINTS, size.height));
                }
            }

            // A fixed row height still overrides the measured total, and an already stored
            // cellHeight is returned unchanged. The total becomes cellHeight only on the first
            // call without either, so later calls return that locked value.
            if (rowParent.hasFixedHeight()) {
                return rowParent.getHeight(); // no frame or cell details here!
            } else {
                if (cellHeight!=null) {
                    return cellHeight;
                } else {
                    cellHeight = total;
                    return cellHeight;
                }
            }
        }

        /**
         * Returns the style of the bottom edge of the cell, resolving it against the
         * top border of the cell below.
         * @param region TableRegion - can be main or header.
         * @return edgeStyle to draw depending on context, or null if not the last row of a span.
         */
        protected JCDrawStyle getBottomEdgeStyle(TableRegion region) {
            // A cell that is not on the last row of its span returns null, so only the bottom row
            // of a span draws the shared bottom edge. For example, a span with origin row 3 and
            // spanRows 2 ends on row 4, so row 3 returns null.
            Cell nextCell = null, spanCell = null;
            AbstractPageTable sourceTable = null;
            JCDrawStyle edgeStyle = null;
            int precedence;
            if (isSpanned) {
                spanCell = getCell(spanOrigin.y, spanOrigin.x);
                if (spanOrigin.y + spanCell.getSpanRows() - 1 > rowNumber) {
                    return null; // not the last row of the span
                }
            }
            // The row below is the first row past the span: origin row 3 plus spanRows 2 gives row
            // 5. An unspanned cell just uses the next row.
            int testIndex;
            if (isSpanned) {
                testIndex = spanOrigin.y + spanCell.getSpanRows();
            } else {
                testIndex = rowNumber + 1;
            }
            // Without a bottom row the region runs to the table's row count, exclusive. With a
            // bottom row it runs to endRow, inclusive. A header's last row instead looks at the
            // first row of the main table's region, so the two tables meet on one resolved edge.
            if ((!region.hasBottomRow && testIndex<getRowCount()) || (region.hasBottomRow &&
                        testIndex<=region.endRow)) {
                // the row just below is still in this table's region
                sourceTable = AbstractPageTable.this;
                nextCell = sourceTable.getCell(testIndex, columnNumber);
            } else if (region.hasBottomRow && rowNumber==region.endRow && isHeader()) {
                // last row of a header: the cell below is in the main table
                sourceTable = mainTable;
                nextCell = sourceTable.getCell(region.mainTableRegion.startRow, columnNumber);
            }

            if (nextCell!=null) {
                // If the neighbour below is part of a span, its top border is read from its span
                // origin, because only the origin's own top border counts for the whole span.
                if (nextCell!=null && nextCell.isSpanned) {
                    // just get the origin
                    Cell spOrCell = sourceTable.getCell(nextCell.spanOrigin.y, nextCell.spanOrigin.x);
                    // Only an explicitly set top border on the cell below competes with this edge;
                    // an inherited one is ignored.
                    if (!spOrCell.isTopBorderInherited()) {
                        edgeStyle = spOrCell.getTopBorderStyle();
                    }
                } else if (!nextCell.isTopBorderInherited()) {
                    edgeStyle = nextCell.getTopBorderStyle();
                }
            }
            JCDrawStyle thisCellBottom;
            boolean inherited;
            // A spanned cell resolves its bottom edge with the origin's style, inheritance flag
            // and precedence, so every column of the span agrees.
            if (isSpanned) {
                thisCellBottom = spanCell.getBottomBorderStyle();
                inherited = spanCell.isBottomBorderInherited();
                precedence = spanCell.getBottomBorderPrecedence();
            } else {
                thisCellBottom = getBottomBorderStyle();
                inherited = isBottomBorderInherited();
                precedence = getBottomBorderPrecedence();
            }
            // If only one side sets a style explicitly, that style wins. If both do, precedence 1
            // keeps this cell's bottom and 2 takes the cell below's top. If neither does, or
            // precedence is any other value, this cell's own (possibly inherited) bottom style is
            // used.
            if (edgeStyle==null && !inherited) {
                return thisCellBottom;
            } else if (edgeStyle!=null && inherited) {
                return edgeStyle;
            } else if (edgeStyle!=null && !inherited) {
                if (precedence==1) {
                    return thisCellBottom;
                } else if (precedence==2) {
                    return edgeStyle;
                }
            }
            return thisCellBottom;
        }

    } // Cell

}
