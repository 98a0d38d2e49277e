package com.klg.jclass.sreport;
import java.awt.Point;

/**
 * The base object for page and anchored tables.
 *
 */

public abstract class AbstractPageTable {

    /******************************************************************/

    /** @exclude */
    public class Cell {
        /**
         * Alignment 1 falls through to top-margin placement in paste.
         */
        protected int cellAlignment    	= 1;
        protected JCUnit.Measure bottomMargin;
        protected JCUnit.Measure leftMargin;
        protected JCUnit.Measure topMargin;
        protected Row rowParent;
        protected JCFrame frame;
        protected JCUnit.Measure width;
        protected int rowNumber;
        protected int columnNumber;
        protected boolean isSpanned;
        protected Point spanOrigin;
        protected int spanRows;
        protected int spanColumns;


        /**
         * Only the first row of a region with a top row uses this cell's own top border. Other
         * rows ask the cell above for its bottom edge, so each shared edge is resolved once.
         */
        protected JCDrawStyle getTopEdgeStyle(TableRegion r) {
            JCDrawStyle style = null;
            if (r.hasTopRow && rowNumber <= r.startRow) {
                Cell c;
                if (isSpanned) {
                    c = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                    // Rows of a span below its origin are interior and draw no top edge.
                    if (spanOrigin.y < rowNumber) {
                        //no top edge
                        return null;
                    } else {
                        style = c.getTopBorderStyle();
                    }
                } else {
                    style = getTopBorderStyle();
                }
            } else { //go to the cell before
                Cell c = AbstractPageTable.this.getCell(rowNumber - 1, columnNumber);
                style = c.getBottomEdgeStyle(r);
            }

            return style;
        }

        protected JCDrawStyle getRightEdgeStyle(TableRegion r) {
            JCDrawStyle leftborder   = null;
            JCDrawStyle rightborder = null;
            boolean border_inherited = false;
            int border_precedence=0;
            Cell this_cell;

            if (isSpanned) {
                this_cell = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                // Only the column at the right end of a span draws its right edge; interior
                // columns of the span have none.
                if (spanOrigin.x + this_cell.getSpanColumns() - 1 > columnNumber) {
                    //no right edge for this
                    return null;
                }

            } else {
                this_cell = this;
            }

            int next_column;

            if (isSpanned) {
                next_column = spanOrigin.x + this_cell.getSpanColumns();
            } else {
                next_column = columnNumber + 1;
            }

            //check if the next cell is inside this tableregion, and if it is,
            //take its left border unless that border is inherited
            if (next_column <= r.endColumn) {
                Cell lcell = AbstractPageTable.this.getCell(rowNumber, next_column);

                if (lcell != null && lcell.isSpanned) {
                    Cell lleft_cell = AbstractPageTable.this.getCell(lcell.spanOrigin.y, lcell.spanOrigin.x);
                    if (!lleft_cell.isLeftBorderInherited()) {
                        leftborder = lleft_cell.getLeftBorderStyle();
                    }
                } else if (!lcell.isLeftBorderInherited()) {
                    leftborder = lcell.getLeftBorderStyle();
                }
            }

            if (isSpanned) {
                rightborder     = this_cell.getRightBorderStyle();
                border_inherited = this_cell.isRightBorderInherited();
                border_precedence = this_cell.getRightBorderPrecedence();
            } else {
                rightborder     = getRightBorderStyle();
                border_inherited = isRightBorderInherited();
                border_precedence = getRightBorderPrecedence();
            }

            // A shared vertical edge is resolved here: a missing or inherited neighbour border
            // yields this cell's right border, and an inherited right border yields to the
            // neighbour's.
            if (leftborder == null && !border_inherited) {
                return rightborder;
            }

            if (leftborder != null && border_inherited) {
                return leftborder;
            }

            // When neither side is inherited, precedence 2 lets the neighbour's left border win
            // and 1 keeps this cell's right border; any other value also keeps this cell's own
            // border.
            if (leftborder != null && !border_inherited) {
                if (border_precedence == 2) {
                    return leftborder;
                } else if (border_precedence == 1) {
                    return rightborder;
                }
            }

            return rightborder;
        }

        protected JCDrawStyle getLeftEdgeStyle(TableRegion r) {
            JCDrawStyle style = null;
            Cell c2;

            // An interior column takes the left neighbour's right edge, so shared edges match
            // getRightEdgeStyle.
            if (columnNumber > r.startColumn) {
                c2 = AbstractPageTable.this.getCell(rowNumber, columnNumber - 1);
                return c2.getRightEdgeStyle(r);
            } else {
                if (isSpanned) {
                    c2 = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                    // Only the span's first column draws a left edge.
                    if (spanOrigin.x < columnNumber) {
                        //no left edge for this
                        return null;
                    } else {
                        style = c2.getLeftBorderStyle();
                    }
                } else {
                    style = getLeftBorderStyle();
                }
            }

            return style;
        }


        protected void paste(JCFrame a, JCUnit.Measure x, JCUnit.Measure y) {
            // A clone is placed and added, so the cell's own frame keeps its location.
            JCFrame frame2 = (JCFrame) frame.clone();
            JCUnit.Point fp = new JCUnit.Point(x.units, x.distance, y.distance);

            // The point carries one unit, so y is converted to x's units.
            if (y.units != x.units) {
                fp.y = y.getAs(x.units);
            }
            frame2.setLocation(fp);
            a.getFrameList().add(frame2);
        }

        protected void paste(JCFrame a, JCUnit.Measure x, JCUnit.Measure y, JCUnit.Margins m) {
            JCFrame frame2 = (JCFrame) frame.clone();
            JCUnit.Point fp = new JCUnit.Point(x.units, x.distance, y.distance);

            if (y.units != x.units) {
                fp.y = y.getAs(x.units);
            }
            frame2.setLocation(fp);
            frame2.setClipMask(m);
            a.getFrameList().add(frame2);
        }

        protected void paste(JCFrame a, JCUnit.Measure x, JCUnit.Measure y, JCUnit.Measure colHeight) {
            JCUnit.Measure r = (JCUnit.Measure) x.clone();
            JCUnit.Measure c = (JCUnit.Measure) y.clone();
            JCUnit.Measure offsetY;

            JCUnit.Measure top_margin = getTopMargin();
            JCUnit.Measure bot_margin = getBottomMargin();
            JCUnit.Measure left_margin = getLeftMargin();
            JCUnit.Measure right_margin = getRightMargin();
            JCUnit.Measure height = frame.getSize().getHeight();
            JCUnit.Measure width = frame.getSize().getWidth();

            JCUnit.Measure offsetX = (JCUnit.Measure) left_margin.clone();

            JCUnit.Margins clip = null;
            int align = getCellAlignment();

            // Alignment 2 is top, 3 is centred and 4 is bottom; any other value uses the top
            // margin. With colHeight 20, margins 2 and 2, and frame height 10, centre gives
            // (20-2-2-10)/2 + 2 = 5 and bottom gives 20 - 2 - 10 = 8.
            if (align == 2) {
                offsetY = (JCUnit.Measure) top_margin.clone();
            } else if (align == 3) {
                offsetY = (JCUnit.Measure) colHeight;
                offsetY = (JCUnit.Measure) offsetY.clone();
                offsetY.subtract(top_margin);
                offsetY.subtract(bot_margin);
                offsetY.subtract(height);
                offsetY.divide(2);
                offsetY.add(top_margin);
            } else if (align == 4) {
                offsetY = (JCUnit.Measure) colHeight;
                offsetY = (JCUnit.Measure) offsetY.clone();
                offsetY.subtract(bot_margin);
                offsetY.subtract(height);
            } else {
                offsetY = (JCUnit.Measure) top_margin.clone();
            }

            JCUnit.Measure clipInHeight = (JCUnit.Measure) height.clone();
            JCUnit.Measure clipTop = new JCUnit.Measure();

            //check top
            if (top_margin.greaterThan(offsetY)) {
                clipTop.assign(top_margin);
                clipTop.subtract(offsetY);
                clipInHeight.subtract(clipTop);
            }

            JCUnit.Measure bot = (JCUnit.Measure) height.clone();

            bot.add(offsetY);
            JCUnit.Measure max_height = (JCUnit.Measure) colHeight.clone();

            max_height.subtract(bot_margin);
            // The bottom cutoff is colHeight less the bottom margin. With the numbers above and a
            // frame of 18, bottom alignment gives 20 - 18 + 18 = 20 > 18, so 2 is trimmed.
            if (bot.greaterThan(max_height)) {
                //bot is past, so subtract the difference between
                //it and the cutoff from clipInHeight, and add back the portion
                //above the cutoff;
                clipInHeight.subtract(bot);
                clipInHeight.add(max_height);
            }
            JCUnit.Measure clipInWidth = (JCUnit.Measure) width.clone();
            JCUnit.Measure clipLeft = new JCUnit.Measure();

            //check left
            if (left_margin.greaterThan(offsetX)) {
                clipLeft.assign(left_margin);
                clipLeft.subtract(offsetX);
                clipInWidth.subtract(clipLeft);
            }
            JCUnit.Measure rght = (JCUnit.Measure) width.clone();

            rght.add(offsetX);
            // Horizontally, the cutoff is the cell width less the right margin.
            max_height = (JCUnit.Measure) getWidth().clone();
            max_height.subtract(right_margin);
            if (rght.greaterThan(max_height)) {
                //rght is past, so subtract the difference between
                //it and the cutoff from clipInWidth, and add back the portion
                //left of the cutoff;
                clipInWidth.subtract(rght);
                clipInWidth.add(max_height);
            }

            r.add(offsetX);
            c.add(offsetY);

            clip = new JCUnit.Margins(clipLeft.units);
            clip.left = clipLeft.distance;
            clip.top  = clipTop.getAs(clipLeft.units);
            clip.right = clipInWidth.getAs(clipLeft.units);
            clip.bottom  = clipInHeight.getAs(clipLeft.units);

            paste(a, r, c, clip);
        }

        protected void pasteSpan(JCFrame a, int top, int left, int bottom, int right,
                JCUnit.Measure x, JCUnit.Measure y) {

            if (!isSpanned) {
                // An unspanned cell is aligned within its row's height plus extra height.
                JCUnit.Measure frame_height = (JCUnit.Measure) rowParent.getHeight().clone();

                frame_height.add(rowParent.getExtraHeight());
                paste(a, x, y, frame_height);
                return;
            }

            JCUnit.Measure row_height    = null;
            JCUnit.Measure column_width  = null;

            JCUnit.Measure top_clipoff   = new JCUnit.Measure();
            JCUnit.Measure bot_clipoff   = new JCUnit.Measure();
            JCUnit.Measure left_clipoff  = new JCUnit.Measure();
            JCUnit.Measure right_clipoff = new JCUnit.Measure();

            if (!(spanOrigin.y == rowNumber && spanOrigin.x == columnNumber)) {
                // only the origin cell of a span pastes its frame
                Cell c = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                c.pasteSpan(a, top, left, bottom, right, x, y);
                return;
            }

            Row r = AbstractPageTable.this.getRow(spanOrigin.y);

            row_height = (JCUnit.Measure) r.getHeight().clone();
            row_height.add(r.getExtraHeight());
            JCUnit.Measure border_width;

            // Rows below the span origin are summed with one border width between each pair, so
            // row_height ends as the full span height. With two rows of 10 and a border of 2, the
            // total is 22.
            for (int x1 = spanOrigin.y + 1; x1 < spanOrigin.y + spanRows; x1++) {
                border_width = r.getBorderWidth();

                // Reaching the first visible row records the height above it plus half the
                // separating border; with the numbers above, top_clipoff is 10 + 1 = 11.
                if (x1 == top) {
                    top_clipoff.assign(row_height);
                    // The border width is halved only for this sum and doubled again before the
                    // full width is added to row_height.
                    border_width.divide(2);
                    top_clipoff.add(border_width);
                    border_width.multiply(2);
                }

                // This holds the height down to the middle of the border after the last visible
                // row; line 319 turns it into the amount hidden below.
                if (x1 == bottom + 1) {
                    bot_clipoff.assign(row_height);
                    border_width.divide(2);
                    bot_clipoff.add(border_width);
                    border_width.multiply(2);
                }
                row_height.add(border_width);
                r = AbstractPageTable.this.getRow(x1);
                row_height.add(r.getHeight());
                row_height.add(r.getExtraHeight());
            }

            // A zero clipoff means that side is not cut, so only a set value is converted. 22 - 11
            // = 11 would be cut from the example span's bottom.
            if (!bot_clipoff.isZero()) {
                bot_clipoff.subtract(row_height);
                bot_clipoff.multiply(-1);
            }

            Column c = AbstractPageTable.this.getColumn(spanOrigin.x);

            column_width = (JCUnit.Measure) c.getWidth().clone();

            // The left cut is the width of the columns before the first visible one, taken before
            // the border is added. The right cut ends after the border of the last visible column.
            for (int x1 = spanOrigin.x + 1; x1 < spanOrigin.x + spanColumns; x1++) {
                if (x1 == left) {
                    left_clipoff.assign(column_width);
                }

                column_width.add(c.getBorderWidth());

                if (x1 == right + 1) {
                    right_clipoff.assign(column_width);
                }
                c = AbstractPageTable.this.getColumn(x1);
                column_width.add(c.getWidth());
            }

            if (!right_clipoff.isZero()) {
                right_clipoff.subtract(column_width);
                right_clipoff.multiply(-1);
            }

            // If any side of the span falls outside the visible rows or columns, the frame is
            // shifted and clipped to show only the visible part.
            if (!top_clipoff.isZero() ||
                    !bot_clipoff.isZero() ||
                    !left_clipoff.isZero() ||
                    !right_clipoff.isZero()) {

                //dirty, so do our clipping routine
                //is a rehash of paste(a, x, y, colHeight);

                JCUnit.Measure height = frame.getSize().getHeight();
                JCUnit.Measure width = frame.getSize().getWidth();

                JCUnit.Measure left_margin = getLeftMargin();
                JCUnit.Measure top_margin = getTopMargin();
                JCUnit.Measure bot_margin = getBottomMargin();
                JCUnit.Measure offsetX = left_margin;
                JCUnit.Measure offsetY;
                JCUnit.Margins clip = null;
                int align = getCellAlignment();

                if (align == 2) {
                    offsetY = (JCUnit.Measure) top_margin.clone();
                } else if (align == 3) {
                    offsetY = (JCUnit.Measure) row_height;
                    offsetY = (JCUnit.Measure) offsetY.clone();
                    offsetY.subtract(top_margin);
                    offsetY.subtract(bot_margin);
                    offsetY.subtract(height);
                    offsetY.divide(2);
                    offsetY.add(top_margin);
                } else if (align == 4) { //bottom
                    offsetY = (JCUnit.Measure) row_height;
                    offsetY = (JCUnit.Measure) offsetY.clone();
                    offsetY.subtract(bot_margin);
                    offsetY.subtract(height);
                } else {
                    offsetY = (JCUnit.Measure) top_margin.clone();
                }

                JCUnit.Measure clipInHeight = (JCUnit.Measure) height.clone();
                JCUnit.Measure clipTop = (JCUnit.Measure) top_clipoff.clone();

                // A negative result means the frame starts below the cut, so nothing is trimmed
                // from the top.
                clipTop.subtract(offsetY);
                if (clipTop.isNegative()) {
                    clipTop.distance=0D;
                } else {
                    clipInHeight.subtract(clipTop);
                }

                JCUnit.Measure bot = (JCUnit.Measure) height.clone();

                bot.add(offsetY);
                JCUnit.Measure max_height = (JCUnit.Measure) row_height.clone();

                max_height.subtract(bot_clipoff);

                if (bot.greaterThan(max_height)) {
                    //bot is past, so subtract the difference between
                    //it and the cutoff from clipInHeight, and add back the portion
                    //above the cutoff;
                    clipInHeight.subtract(bot);
                    clipInHeight.add(max_height);
                }

                JCUnit.Measure clipInWidth = (JCUnit.Measure) width.clone();
                JCUnit.Measure clipLeft = (JCUnit.Measure) left_clipoff.clone();

                clipLeft.subtract(left_margin);
                if (clipLeft.isNegative()) {
                    clipLeft.distance = 0D;
                } else {
                    clipInWidth.subtract(clipLeft);
                }

                JCUnit.Measure rght = (JCUnit.Measure) width.clone();

                rght.add(left_margin);
                max_height = (JCUnit.Measure) column_width.clone();

                max_height.subtract(right_clipoff);

                if (rght.greaterThan(max_height)) {
                    //rght is past, so subtract the difference between
                    //it and the cutoff from clipInWidth, and add back the portion
                    //left of the cutoff;
                    clipInWidth.subtract(rght);
                    clipInWidth.add(max_height);
                }

                // Left and top are the amounts trimmed; right and bottom hold the visible width
                // and height. All four use clipLeft's units.
                clip = new JCUnit.Margins(clipLeft.units);
                clip.left = clipLeft.distance;
                clip.top  = clipTop.getAs(clipLeft.units);

                clip.right = clipInWidth.getAs(clipLeft.units);
                clip.bottom  = clipInHeight.getAs(clipLeft.units);

                // Moving the frame back by the hidden width and height puts its visible part at x,
                // y.
                JCUnit.Measure r2 = (JCUnit.Measure) x.clone();

                r2.add(offsetX);
                r2.subtract(left_clipoff);

                JCUnit.Measure c2 = (JCUnit.Measure) y.clone();

                c2.add(offsetY);
                c2.subtract(top_clipoff);

                paste(a, r2, c2, clip);

            } else { //nothing clipped, paste the whole span
                paste(a, x, y, row_height);
            }
        }
    }

}
