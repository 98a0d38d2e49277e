package com.klg.jclass.sreport;
import com.klg.jclass.sreport.render.LineRender;

import java.awt.Color;

/**
 * Base for a table section that paints row, column and table backgrounds and row and column border
 * lines into a JCFrame. A header section reads its last row and column colours through header and
 * mainTable.
 */
public abstract class AbstractPageTable {

// Fields referenced by the methods in this file
	protected JCPageTable header;
	/**
	 * Header sections read main-table columns at the same index when their own column colour is
	 * inherited.
	 */
	protected AbstractPageTable mainTable;

	/**
	 * When 1, columns are painted first and rows over them. Any other value paints rows first and
	 * columns over them.
	 */
	protected int dominance;

	protected int columnCount;
	protected int rowCount;
	protected boolean isHeader;
	/**
	 * This is null, so comparing a cell against it is the same null check drawColumnBackgrounds
	 * makes directly.
	 */
	public static final Cell UNINITIALISED_CELL = null;

	/**
	 * Paints a set of row backgrounds for this portion of the table.
	 *
	 * @param abs    The frame to render into.
	 * @param rowNum The starting row to draw backgrounds for (inclusive).
	 * @param lastRow The last row to draw backgrounds for (inclusive).
	 * @param startCol The starting column to draw backgrounds for (inclusive).
	 * @param lastCol The last column to draw backgrounds for (inclusive).
	 * @param includeTop Whether the table begins with a repeating top row.
	 * @param includeBottom Whether the table ends with a repeating bottom row.
	 * @param rowOrigin The horizontal offset at which the first column will be drawn.
	 * @param colOrigin The vertical offset at which the first row will be drawn.
	 * @param width   Unused.
	 */
	private void drawRowBackgrounds(JCFrame abs, int rowNum,
								   int lastRow, int startCol,
								   int lastCol, boolean includeTop,
								   boolean includeBottom,
								   JCUnit.Measure rowOrigin,
								   JCUnit.Measure colOrigin,
								   JCUnit.Measure width)
	{
		// Rows must satisfy 0 <= rowNum <= lastRow < rowCount. An empty range throws rather than
		// drawing nothing. Columns are not checked here.
		if (rowNum < 0 || lastRow >= rowCount || rowNum > lastRow)
			throw new IllegalArgumentException("Invalid row range");

		// Cloned because top is advanced row by row; the caller's origin stays put.
		JCUnit.Measure top = (JCUnit.Measure)colOrigin.clone();
		int row;
		JCUnit.Measure height = new JCUnit.Measure();

		/*
		** If the top row is included below headers, then we pull up by
		** half the header border width.
		*/
		JCUnit.Measure halfHeaderHeight;
		if (!includeTop || !hasHeaders())
			halfHeaderHeight = new JCUnit.Measure();
		else {
			if (isHeaderBorderEnabled())
				halfHeaderHeight =
					getHeaderBorder().getDrawnWidth();
			else
				halfHeaderHeight =
					header.getRow(header.rowCount-1).getBorderWidth();
			// For example, a 4pt header line lifts the first row's top by 2pt, so its colour meets
			// the centre of that line.
			halfHeaderHeight.divide(2.0);
		}

		/*
		** We key off of the background color for the row and draw it in
		** runs of unspanned cells, starting from the left-hand side.
		*/
		for (row = rowNum; row <= lastRow; row++) {
			Row rowObj = getRow(row);
			// height holds the row's bottom edge, not a size: top plus drawn height. The
			// repeating-row flags apply only to the first and last rows.
			height.assign(top);
			height.add(rowObj.getDrawnHeight(
				includeTop && row == rowNum,
				includeBottom && row == lastRow));

			// This runs after the bottom edge is fixed, so only the top moves up and the row grows
			// by half the header line.
			if (includeTop && row == rowNum)
				top.subtract(halfHeaderHeight);

			/* If there's no row color, don't even look at it. */
			if (!rowObj.isBackgroundColorInherited()) {
				Color color = rowObj.getBackgroundColor();
				JCUnit.Measure leftStart =
						(JCUnit.Measure)rowOrigin.clone();
				JCUnit.Measure leftRun = (JCUnit.Measure)leftStart.clone();
				int col;
				// -1 means no run is open. Any other value only marks an open run.
				int runSt = -1;

				for (col = startCol; col <= lastCol; col++) {
					Cell cell = getCellRaw(row, col);
					// Null cells count as unspanned and are painted. Spanned cells break the run
					// but still advance leftRun.
					if (cell == UNINITIALISED_CELL ||
					    !cell.isSpanned()) {
						if (runSt < 0)
							leftStart =
								(JCUnit.Measure)leftRun.clone();
						leftRun.add(getColumn(col).getDrawnWidth(
							col == startCol,
							col == lastCol));
						runSt = col;
					} else {
						/* We need to flush the background. */
						if (runSt >= 0) {
							// drawBackground takes left, top, right and bottom edges. leftRun is
							// the run's right edge.
							drawBackground(abs, color,
								leftStart,
								top,
								leftRun,
								height);
							runSt = -1;
							leftStart =
								(JCUnit.
								 Measure)leftRun
								   .clone();
						}

						/*
						** We also need to account for
						** the size of this column
						** since it isn't colored.
						*/
						leftRun.add(getColumn(col).getDrawnWidth(
							col == startCol,
							col == lastCol));
					}
				}

				// Flushes a run that reaches lastCol.
				if (runSt >= 0)
					drawBackground(abs, color, leftStart, top,
						leftRun, height);

			} /* else the row color is inherited, don't draw */

			/*
			** Now we have drawn this row, and we need to
			** move down.
			*/
			top.assign(height);

		}
	}

	/**
	 * Paints a set of column backgrounds for this portion of the table.
	 *
	 * @param abs        The frame to render into.
	 * @param colNum     The starting column to draw backgrounds for (inclusive).
	 * @param lastCol    The last column to draw backgrounds for (inclusive).
	 * @param startRow   The starting row to draw backgrounds for (inclusive).
	 * @param lastRow    The last row to draw backgrounds for (inclusive).
	 * @param includeTop Whether the table begins with a repeating top row.
	 * @param includeBottom Whether the table ends with a repeating bottom row.
	 * @param rowOrigin   The horizontal offset at which the first column will be drawn.
	 * @param colOrigin   The vertical offset at which the first row will be drawn.
	 * @param width      Unused.
	 */
	private void drawColumnBackgrounds(JCFrame abs, int colNum,
									   int lastCol, int startRow,
									   int lastRow, boolean includeTop,
									   boolean includeBottom,
									   JCUnit.Measure rowOrigin,
									   JCUnit.Measure colOrigin,
									   JCUnit.Measure width)
	{
		if (colNum < 0 || lastCol >= columnCount || colNum > lastCol)
			throw new IllegalArgumentException("Invalid column range");
		JCUnit.Measure left = (JCUnit.Measure)rowOrigin.clone();
		int col;
		JCUnit.Measure right = new JCUnit.Measure();

		/*
		** If the top row is included below headers, then we pull up by
		** half the header border width.
		*/
		if (includeTop && hasHeaders()) {
			// Computes colOrigin minus half the header line. For example, 72pt and a 4pt line give
			// 70pt.
			JCUnit.Measure origin = colOrigin;
			if (isHeaderBorderEnabled())
				colOrigin = getHeaderBorder().getDrawnWidth();
			else
				colOrigin = header.getRow(header.rowCount-1)
					.getBorderWidth();
			colOrigin.divide(-2.0);
			colOrigin.add(origin);
		}

		/*
		** We key off of the background color for the column and draw it in
		** runs of unspanned cells, starting from the top.
		*/
		for (col = colNum; col <= lastCol; col++) {
			Column column = getColumn(col);
			right.assign(left);
			right.add(column.getDrawnWidth(
				col == colNum,
				col == lastCol));
			boolean backgroundInherited = column.isBackgroundColorInherited();
			// An inherited header column falls back to the main table's column, so mainTable must
			// have column col.
			if (backgroundInherited && isHeader()) {
				backgroundInherited =
					mainTable.getColumn(col).isBackgroundColorInherited();
			}

			/* If there's no column color, don't even look at it. */
			if (!backgroundInherited) {
				Color color = column.getBackgroundColor();
				JCUnit.Measure topStart =
					(JCUnit.Measure)colOrigin.clone();
				JCUnit.Measure topRun = (JCUnit.Measure)topStart.clone();
				int row;
				int runSt = -1;

				for (row = startRow; row <= lastRow; row++) {
					Cell cell = getCellRaw(row, col);
					if (cell == null ||
					    !cell.isSpanned()) {
						if (runSt < 0)
							topStart =
								(JCUnit.Measure)topRun.clone();

						Row rowObj = getRow(row);
						topRun.add(rowObj.getDrawnHeight(
							includeTop && row == startRow,
							includeBottom && row == lastRow));
						runSt = row;
					} else {
						/* We need to flush the background. */
						if (runSt >= 0) {
							// left and right stay fixed for the column. topStart and topRun are
							// the run's top and bottom edges.
							drawBackground(abs, color, left,
								topStart,
								right,
								topRun);
							runSt = -1;
							topStart =
								(JCUnit.
								 Measure)topRun
								   .clone();
						}

						/*
						** We also need to account for the size of this row
						** since it isn't colored.
						*/
						Row rowObj = getRow(row);
						topRun.add(rowObj.getDrawnHeight(
							includeTop && row == startRow,
							includeBottom && row == lastRow));

					}
				}

				if (runSt >= 0)
					drawBackground(abs, color, left, topStart,
						right, topRun);
			} /* else the column color is inherited, don't draw */

				/*
				** Now we have drawn this column, and we need to move right.
				*/
			left.assign(right);
		}
	}

	/**
	 * Renders the background color for one or more tables. To do this, we draw
	 * the background in a specific order (specified by dominance), and then we
	 * render all the cell backgrounds.
	 *
	 * @param abs    The frame to render into.
	 * @param reg    The region to render backgrounds for.
	 * @param rowOrigin The horizontal offset at which the table will be drawn.
	 * @param colOrigin The vertical offset at which the table will be drawn.
	 * @param width  The right edge of the table background.
	 * @param height The bottom edge of the table background.
	 */
	private void drawTableBackgrounds(JCFrame abs, TableRegion reg,
								   JCUnit.Measure rowOrigin,
								   JCUnit.Measure colOrigin,
								   JCUnit.Measure width,
								   JCUnit.Measure height)
	{
		JCUnit.Measure topHeaderBorder; // a.k.a. halfHeight

		// Lifts the table colour by half the header line so it meets that line, as the row
		// backgrounds do.
		if (!reg.hasTopRow || !hasHeaders())
			topHeaderBorder = new JCUnit.Measure();
		else {
			if (isHeaderBorderEnabled())
				topHeaderBorder = getHeaderBorder().getDrawnWidth();
			else
				topHeaderBorder =
					header.getRow(header.rowCount-1).getBorderWidth();
			topHeaderBorder.divide(2.0);
		}

		/*
		** If a color was set, draw that first.
		*/
		Color backgroundColor = getBackgroundColor();
		// A null colour skips the table fill. Rows, columns and cells are still drawn.
		if (backgroundColor != null) {
			JCUnit.Measure adjustedTop = (JCUnit.Measure)colOrigin.clone();
			adjustedTop.subtract(topHeaderBorder);
			drawBackground(abs, backgroundColor, rowOrigin, adjustedTop,
				       	width, height);
		}

		/* Dominance 1 draws columns first, rows on top of them. */
		if (dominance == 1) {
			// Whatever is painted later covers overlaps, so rows win here. Cell backgrounds come
			// after both and cover them.
			drawColumnBackgrounds(abs, reg.startColumn, reg.endColumn,
					      reg.startRow, reg.endRow,
					      reg.hasTopRow, reg.hasBottomRow,
					      rowOrigin, colOrigin, height);
			drawRowBackgrounds(abs, reg.startRow, reg.endRow,
					   reg.startColumn, reg.endColumn,
					   reg.hasTopRow, reg.hasBottomRow,
					   rowOrigin, colOrigin, width);
		} else {
			// Columns are painted last here, so columns win at overlaps.
			drawRowBackgrounds(abs, reg.startRow, reg.endRow,
					   reg.startColumn, reg.endColumn,
					   reg.hasTopRow, reg.hasBottomRow,
					   rowOrigin, colOrigin, width);
			drawColumnBackgrounds(abs, reg.startColumn, reg.endColumn,
					      reg.startRow, reg.endRow,
					      reg.hasTopRow, reg.hasBottomRow,
					      rowOrigin, colOrigin, height);
		}

		/* Now draw the cell backgrounds, too. */
		drawCellBackgrounds(abs, reg.startRow, reg.startColumn,
				    reg.endRow, reg.endColumn,
				    reg.hasTopRow, reg.hasBottomRow,
				    rowOrigin, colOrigin);
	}

	/**
	 * Picks the wider style and copies its drawn width into width. Equal non-zero widths favour
	 * cur. A null style counts as zero width.
	 */
	private JCDrawStyle selectDominantStyle(JCDrawStyle cur, JCDrawStyle prev,
					       JCUnit.Measure width)
	{
		JCUnit.Measure cw, pw;
		if (cur != null)
			cw = cur.getDrawnWidth();
		else
			cw = new JCUnit.Measure();
		if (prev != null)
			pw = prev.getDrawnWidth();
		else
			pw = new JCUnit.Measure();
		if (cw.greaterThan(pw)) {
			width.assign(cw);
			return cur;
		} else if (cw.lessThan(pw)) {
			width.assign(pw);
			return prev;
		} else if (!cw.isZero()) {
			/* They're both non-zero.  Cur dominates. */
			width.assign(cw);
			return cur;
		} else {
			/* They're both zero.  If cur has line type 1, return
			   prev, otherwise cur. */
			width.assign(cw);
			// With both widths zero, cur wins unless it is null, or has line type 1 while prev
			// exists. Two nulls return null.
			return cur != null &&
				(prev == null ||
				 cur.getLineType() != 1) ?
				cur : prev;
		}
	}

	/**
	 * Each end point is an (x, y) pair: the first two measures give the start and the last two
	 * give the end.
	 */
	private void drawBorder(JCFrame abs, JCDrawStyle s,
			       JCUnit.Measure leftTop, JCUnit.Measure rightTop,
			       JCUnit.Measure leftBtm, JCUnit.Measure rightBtm)
	{
		JCUnit.Point [] p = new JCUnit.Point[2];

		// A style without a foreground colour draws nothing.
		if (s.getForegroundColor() == null)
			return;

		// A point carries one unit, so y is converted to x's unit when they differ.
		if (leftTop.units == rightTop.units)
			p[0] = new JCUnit.Point(
				leftTop.units,
				leftTop.distance,
				rightTop.distance);
		else
			p[0] = new JCUnit.Point(
				leftTop.units,
				leftTop.distance,
				rightTop.getAs(leftTop.units));

		if (leftBtm.units == rightBtm.units)
			p[1] = new JCUnit.Point(
				leftBtm.units,
				leftBtm.distance,
				rightBtm.distance);
		else
			p[1] = new JCUnit.Point(
				leftBtm.units,
				leftBtm.distance,
				rightBtm.getAs(leftBtm.units));

		abs.getRenderList().add(new LineRender(p, s.getImmutable()));
	}

	/**
	 * Draws the line under row; startRow-1 is the region's top edge. leftBorder is the starting x,
	 * rightBorder the line's y. colWidths is indexed by absolute column, so it must reach
	 * endColumn.
	 */
	protected void drawRowBorder(JCFrame abs, int row,
				     TableRegion reg,
				     JCUnit.Measure leftBorder, JCUnit.Measure rightBorder,
				     JCUnit.Measure [] colWidths)
	{
		JCUnit.Measure leftHalf, rightHalf, left, right, pos;
		JCDrawStyle defStyle, curStyle;
		int col;
		boolean skip, prevSkip;
		JCUnit.Measure width, prevWidth;

		prevSkip = false;
		right = new JCUnit.Measure();

		/*
		** If the left border isn't enabled, we have to skip what the
		** intersection there would eat up.
		*/
		if (!isLeftBorderEnabled() || reg.startColumn != 0 &&
		    getBorderMode() != 2)
			leftHalf = getIntersectionBorderOffset(row,
			    reg.startColumn-1, true, reg);
		else
			leftHalf = getLeftBorder().getDrawnWidth();

		/* Same deal for the right border. */
		if (!isRightBorderEnabled() || reg.endColumn != columnCount-1 &&
		    getBorderMode() != 2)
			rightHalf = getIntersectionBorderOffset(row,
			   reg.endColumn, true, reg);
		else
			rightHalf = getRightBorder().getDrawnWidth();

		/*
		** We force any widths below one point to be just 0.0.
		*/
		JCUnit.Measure onePoint = new JCUnit.Measure(JCUnit.POINTS, 1.0);
		JCUnit.Measure nothing = new JCUnit.Measure(JCUnit.POINTS, 0.0);
		// Widths under one point count as zero, so hairline intersections never move run ends.
		if (leftHalf.lessThan(onePoint))
			leftHalf.assign(nothing);
		if (rightHalf.lessThan(onePoint))
			rightHalf.assign(nothing);

		// For example, a 3pt intersection puts 1.5pt on each side, and a 0.5pt one puts nothing.
		leftHalf.divide(2.0);
		rightHalf.divide(2.0);

		// The first run starts half the left intersection before leftBorder.
		left = (JCUnit.Measure)leftBorder.clone();
		left.subtract(leftHalf);
		// defStyle is the open run's style. It starts as the first column's style, so that column
		// never closes a run.
		defStyle = getEffectiveRowBorder(row, reg.startColumn, reg);
		pos = (JCUnit.Measure)leftBorder.clone();
		// prevWidth is half the intersection at pos. It starts at zero because the left half is
		// already applied.
		prevWidth = new JCUnit.Measure(JCUnit.INCHES, 0.0);

		/*
		** We walk through the horizontal and draw any spans that we
		** need to draw.
		*/
		for (col = reg.startColumn; col <= reg.endColumn; col++) {
			/*
			** Without a visible border here, the cells can't
			** override it, so nothing is skipped.
			*/
			curStyle = getEffectiveRowBorder(row, col, reg);
			// skip is true when a cell on either side of this edge sets its own border instead of
			// inheriting it.
			if (curStyle == null ||
			    curStyle.getLineType() == 1 ||
			    curStyle.getForegroundColor() == null)
				skip = false;
			else if (row >= reg.startRow &&
			         row < reg.endRow ||
				 row == reg.endRow && !reg.hasBottomRow) {
				// A last row without a bottom row reads row+1, which must exist in the table.
				Cell cell = getCell(row, col);
				Cell below = getCell(row+1, col);
				skip = !cell.isBottomBorderInherited() ||
				       !below.isTopBorderInherited();
			} else if (!isTopBorderEnabled() && reg.hasTopRow &&
				   row == reg.startRow-1) {
				Cell below = getCell(reg.startRow, col);
				skip = !below.isTopBorderInherited();
			} else if (!isBottomBorderEnabled() && row == reg.endRow &&
				   reg.hasBottomRow) {
				Cell cell = getCell(row, col);
				skip = !cell.isBottomBorderInherited();
			} else
				skip = false;

			// This is the intersection at the right end of column col, used when the next column
			// starts.
			width = getIntersectionBorderOffset(row, col,
							    true, reg);

			if (width.lessThan(onePoint))
				width.assign(nothing);

			/*
			** Only half of the intersection lies on each side.
			*/
			width.divide(2.0);

			/*
			** A change of style ends the current run.
			*/
			if (curStyle != null && !curStyle.equals(defStyle) ||
			    curStyle == null && defStyle != null) {
				if (defStyle != null) {
					/* Draw it! */
					right.assign(pos);
					// The end at pos moves out by half the intersection when this column is not
					// skipped. It moves in when only this column is skipped, and stays put when
					// both are.
					if (!skip) {
						right.add(prevWidth);
					} else {
						if (!prevSkip)
							right.subtract(prevWidth);
					}
					drawBorder(abs, defStyle, left, rightBorder,
						   right, rightBorder);
				}

				// The new run's start uses the same adjustment, so adjacent runs meet or leave the
				// same gap.
				defStyle = curStyle;
				left.assign(pos);
				if (!skip) {
					left.add(prevWidth);
				} else {
					if (!prevSkip)
						left.subtract(prevWidth);
				}
			}

			prevWidth = width;
			prevSkip = skip;
			pos.add(colWidths[col]);
		}

		/*
		** Finish the last run.
		*/
		if (defStyle != null) {
			// The last run reaches half the right intersection past the final column.
			pos.add(rightHalf);
			drawBorder(abs, defStyle, left, rightBorder,
				   pos, rightBorder);
		}
	}

	/**
	 * Gets the border that should be drawn below the specified row. This is
	 * very much dependent on the position and border settings.
	 *
	 * @param row The row to get the bottom border for.
	 * @param reqCol The column to get the bottom border for.
	 * @param reg The region being drawn.
	 *
	 * @return The border style, or null if none is drawn.
	 */
	private JCDrawStyle getEffectiveRowBorder(int row, int reqCol,
				    	         TableRegion reg)
	{
		JCDrawStyle border;
		// Rows strictly inside the region always use their own bottom border.
		if (row >= reg.startRow && row < reg.endRow)
			return getRawBottomBorder(row, reqCol, reg);

		/*
		** Unless border mode 2 is in use, rows inside the table use
		** their own bottom border.
		*/
		if (getBorderMode() != 2 && row >= 0 && row < rowCount-1)
			return getRawBottomBorder(row, reqCol, reg);

		// This is the region's top edge: the header border, then the top border, then the row's
		// own border.
		if (row < reg.startRow) {
			if (hasHeaders())
				if (isHeaderBorderEnabled())
					border = getHeaderBorder();
				else
					border = getRawBottomBorder(
				                row, reqCol, reg);
			else if (isTopBorderEnabled())
				border = getTopBorder();
			else
				border = getRawBottomBorder(
			                row, reqCol, reg);

			// The table's top edge (row -1) and rows under headers return directly. Other rows go
			// through the raw-border check below.
			if (row == -1 || hasHeaders()) return border;
		} else if (row+1 >= reg.endRow) {
			// This is the region's bottom edge: the header border for header sections, and the
			// bottom border only when the region has the bottom row.
			if (isHeader()) {
				if (isHeaderBorderEnabled())
					border = getHeaderBorder();
				else
					border = getRawBottomBorder(
				                row, reqCol, reg);
			} else if (reg.hasBottomRow &&
					isBottomBorderEnabled())
					border = getBottomBorder();
			else
				border = getRawBottomBorder(
			                row, reqCol, reg);
		
			if (row+1 == reg.endRow)
				return border;
		} else
			throw new IllegalArgumentException(
				"Invalid row address to get border");

		/*
		** Without a raw border there is nothing to paint.
		*/
		if (getRawBottomBorder(row, reqCol, reg) == null)
			return null;

		// Reached only when the row has a raw bottom border of its own.
		return border;
	}

	/**
	 * Paints the border along the right side of a column for this portion
	 * of the table.
	 *
	 * @param abs    The frame to render into.
	 * @param col    The column to draw the border along its right side.
	 * @param reg    The region to render borders for.
	 * @param topBorder The horizontal position of the border line.
	 * @param bottomBorder The vertical position at which the border starts.
	 * @param rowHeights The heights of the rows, starting at rowStart.
	 * @param rowStart The row that the first entry of rowHeights belongs to.
	 */
	protected void drawColumnBorder(JCFrame abs, int col,
				     TableRegion reg,
				     JCUnit.Measure topBorder, JCUnit.Measure bottomBorder,
				     JCUnit.Measure [] rowHeights, int rowStart)
	{
		JCUnit.Measure top, bottom, pos, upperHalf, lowerHalf;
		JCDrawStyle defStyle, curStyle;
		int row;
		boolean skip, prevSkip;
		JCUnit.Measure height, prevHeight;

		prevSkip = false;
		bottom = new JCUnit.Measure();

		/*
		** If the top border isn't enabled, we have to skip what the
		** intersection there would eat up.
		*/
		if (hasHeaders()) {
			// With headers, the upper end is sized by the header line when the region has the top
			// row, otherwise by the intersection above startRow.
			if (reg.hasTopRow) {
				if (isHeaderBorderEnabled())
					upperHalf = getHeaderBorder()
							.getDrawnWidth();
				else
					upperHalf = header.getRow(
					    header.getRowCount()-1)
				    			.getBorderWidth();
			} else
				upperHalf = getIntersectionBorderOffset(
				    reg.startRow-1, col, false, reg); 
		} else if (!isTopBorderEnabled() || !reg.hasTopRow ||
		           reg.startRow != 0 &&
			   getBorderMode() != 2)
			if (reg.hasTopRow)
				upperHalf = getIntersectionBorderOffset(
				    reg.startRow-1, col, false, reg);
			else
				upperHalf = getRow(reg.startRow)
						.getBorderWidth(false);
		else
			upperHalf = getTopBorder().getDrawnWidth();

		// In a header section, the lower end uses the header border in place of the bottom border.
		if (isHeader()) {
			if (!isHeaderBorderEnabled() ||
			    !reg.hasBottomRow ||
			    reg.endRow != rowCount-1 &&
			    getBorderMode() != 2)
				lowerHalf = getIntersectionBorderOffset(
				    reg.endRow, col, false, reg);
			else
				lowerHalf = getHeaderBorder().getDrawnWidth();
		} else if (!isBottomBorderEnabled() ||
			   !reg.hasBottomRow ||
		           reg.endRow != rowCount-1 &&
			   getBorderMode() != 2) {
			if (reg.hasBottomRow)
				lowerHalf = getIntersectionBorderOffset(
				    reg.endRow, col, false, reg);
			else
				lowerHalf = getRow(reg.endRow)
						.getBorderWidth(false);
		} else
			lowerHalf = getBottomBorder().getDrawnWidth();

		/*
		** We force any widths below one point to be just 0.0.
		*/
		JCUnit.Measure onePoint = new JCUnit.Measure(JCUnit.POINTS, 1.0);
		JCUnit.Measure nothing = new JCUnit.Measure(JCUnit.POINTS, 0.0);
		if (upperHalf.lessThan(onePoint))
			upperHalf.assign(nothing);
		if (lowerHalf.lessThan(onePoint))
			lowerHalf.assign(nothing);

		upperHalf.divide(2.0);
		lowerHalf.divide(2.0);

		// bottomBorder is where the line starts vertically. The first run begins half the upper
		// intersection above it.
		top = (JCUnit.Measure)bottomBorder.clone();
		top.subtract(upperHalf);
		defStyle = getEffectiveColumnBorder(reg.startRow, col, reg);
		pos = (JCUnit.Measure)bottomBorder.clone();
		prevHeight = new JCUnit.Measure(JCUnit.INCHES, 0.0);

		/*
		** We walk down the vertical and draw any spans that we
		** need to draw.
		*/
		for (row = reg.startRow; row <= reg.endRow; row++) {
			/*
			** Without a visible border here, the cells can't
			** override it, so nothing is skipped.
			*/
			curStyle = getEffectiveColumnBorder(row, col, reg);
			if (curStyle == null ||
			    curStyle.getLineType() == 1 ||
			    curStyle.getForegroundColor() == null)
				skip = false;
			else if (col >= reg.startColumn &&
			    col < reg.endColumn) {
				// Checks the edge between col and col+1, so col+1 must exist.
				Cell cell = getCell(row, col);
				Cell right = getCell(row, col+1);
				skip = !cell.isRightBorderInherited() ||
				       !right.isLeftBorderInherited();
			} else if (!isLeftBorderEnabled() && 
				    col == reg.startColumn-1) {
				// This is the region's left edge, drawn only when the table's left border is off.
				Cell right = getCell(row, reg.startColumn);
				skip = !right.isLeftBorderInherited();
			} else if (!isRightBorderEnabled() && col == reg.endColumn) {
				Cell cell = getCell(row, col);
				skip = !cell.isRightBorderInherited();
			} else
				skip = false;

			height = getIntersectionBorderOffset(row, col,
							     false, reg);

			if (height.lessThan(onePoint))
				height.assign(nothing);

			/*
			** Only half of the intersection lies on each side.
			*/
			height.divide(2.0);

			/*
			** A change of style ends the current run.
			*/
			if (curStyle != null && !curStyle.equals(defStyle) ||
			    curStyle == null && defStyle != null) {
				if (defStyle != null) {
					/* Draw it! */
					bottom.assign(pos);
					if (!skip) {
						bottom.add(prevHeight);
					} else {
						if (!prevSkip)
							bottom.subtract(prevHeight);
					}
					drawBorder(abs, defStyle, topBorder, top,
						   topBorder, bottom);
				}

				defStyle = curStyle;
				top.assign(pos);
				if (!skip) {
					top.add(prevHeight);
				} else {
					if (!prevSkip)
						top.subtract(prevHeight);
				}
			}

			prevHeight = height;
			prevSkip = skip;
			// rowHeights starts at rowStart; for example, with rowStart 10, row 12 reads index 2.
			pos.add(rowHeights[row-rowStart]);
		}

		/*
		** Finish the last run.
		*/
		if (defStyle != null) {
			// The last run reaches half the lower intersection past the final row.
			pos.add(lowerHalf);
			drawBorder(abs, defStyle, topBorder, top,
				   topBorder, pos);
		}
	}


}
