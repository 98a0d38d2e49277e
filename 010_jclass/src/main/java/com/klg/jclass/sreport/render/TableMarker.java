/*
 * Writes a table's structure to a Markup context instead of painting it: draw acts only for a
 * Markup context and a whole-table marker (first row and column both -1), and then emits the table
 * start, any header rows, the body rows, and the table end. outputRows walks the row list with one
 * row of lookahead, so outputRow always knows the row above and the row below. For each cell,
 * outputRow works out the span, background, margins and four borders, starts the cell, and draws
 * either the cell's frame or the data item's text. The start and end calls for the table, each row
 * and each cell are kept in matched pairs.
 */
package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.AbstractPageTable;
import com.klg.jclass.sreport.JCFlowTable;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.Markup;
import com.klg.jclass.sreport.MarkupTableCellInfo;
import com.klg.jclass.sreport.MarkupTableInfo;
import com.klg.jclass.sreport.MarkupTableRowInfo;
import com.klg.jclass.table.TableDataModel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Iterator;
import java.util.List;

public class TableMarker extends Render implements Cloneable, FlowMarker {

    /**
     * Table whose rows are emitted; outputRow also reads it when choosing header column
     * backgrounds.
     */
    protected AbstractPageTable table;
    /**
     * When both firstRow and firstColumn are -1, draw emits the whole table; any other pair makes
     * draw emit nothing.
     */
    protected int firstRow;
    protected int firstColumn;

    protected JCTextStyle style;
    protected int alignment;

    /**
     * Leaves the table null, so setTable must be called before draw is given a Markup context,
     * because draw calls methods on the table.
     */
    public TableMarker() {

		this(null, null, -1, -1);
    }
    public TableMarker(AbstractPageTable table){
        this(table, null, -1, -1);
    }
	public TableMarker(AbstractPageTable table, JCTextStyle ts) {

		this(table, ts, -1, -1);
	}

	public TableMarker(AbstractPageTable table, int firstRow, int firstColumn) {

		this(table, null, -1, -1);

	}
	public TableMarker(AbstractPageTable table, JCTextStyle ts,
                        int firstRow, int firstColumn) {

		this.table = table;
        this.style = ts;

		this.firstRow = firstRow;
		this.firstColumn = firstColumn;

	}

    public AbstractPageTable getTable(){
        return table;
    }
    public void setTable(AbstractPageTable t){
        this.table = t;
    }
	/**
	 * Reads the alignment from the table, not from the alignment field, so it needs a table to be
	 * set.
	 */
	public int getAlignment() {

		return table.getAlignment();
	}

	/**
	  * Return true if this is an atomic render object, which means it should be
	  * treated as a single 'line'.
	  *
	  * @return true if this is an atomic render object
	  */
	public boolean isAtomic() {

		return true;
	}

    public void draw(Graphics2D gc) {

      	// Any Graphics2D that is not a Markup gets no output from this render.
      	if(!(gc instanceof Markup))
      		return;

		if(table instanceof JCFlowTable)
			return; //shouldn't have a TableMarker for JCFlowTable

        if(firstRow == -1 && firstColumn == -1){
            Markup m = (Markup)gc;

            outputTableStart(m);
            // Header rows go out before the body rows, so they come first inside the table markup.
            if(table.hasHeaders())
                outputRows(m, table.getHeaders());
            if(table instanceof JCPageTable)
                outputRows(m, (JCPageTable)table);

            outputTableEnd(m);
        }
    }

    /**
     * Fills a MarkupTableInfo with column widths and border widths in points, and the outer
     * borders only when each is enabled; disabled borders leave their fields unset. The row and
     * column borders are always copied. Must be followed later by outputTableEnd.
     */
    public void outputTableStart(Markup m){

        MarkupTableInfo info = new MarkupTableInfo();

        info.alignment = table.getAlignment();

        info.numColumns = table.getColumnCount();
        info.columnWidths = table.getColumnWidthsAsPoints();
        info.columnBorderWidths = table.getColumnBorderWidthsAsPoints();

		if (table.isHeaderBorderEnabled()) {
           info.headerBorder = table.getHeaderBorder();
        }

		if (table.isTopBorderEnabled()) {
			info.topBorder = table.getTopBorder();
		}
		if (table.isBottomBorderEnabled()) {
			info.bottomBorder = table.getBottomBorder();
		}
		if (table.isLeftBorderEnabled()) {
			info.leftBorder = table.getLeftBorder();
		}
		if (table.isRightBorderEnabled()) {
			info.rightBorder = table.getRightBorder();
		}

        info.rowBorder = table.getRowBorder();
        info.columnBorder = table.getColumnBorder();

        info.hasHeader = table.hasHeaders();

        info.background = table.getBackgroundColor();


        m.startTable(info);
    }
    public void outputTableEnd(Markup m){

        m.endTable();
    }
    /**
     * Keeps the current row and reads the next one ahead. For rows A, B, C the calls are (A,
     * previous null, next B, false, 0), (B, A, C, false, 1) and (C, B, null, true, 2). An empty
     * row list produces no calls.
     */
    public void outputRows(Markup m, JCPageTable t){


		AbstractPageTable.Row currentRow = null;
        AbstractPageTable.Row previousRow = null;
        AbstractPageTable.Row lastRow;
        // Starts at -1 and is incremented before each call, so the first row is numbered 0.
        int rowNumber = -1;

        Iterator iter = t.getRowList().iterator();
        if(iter.hasNext())
            currentRow = (AbstractPageTable.Row)iter.next();

		while(currentRow!=null){

            boolean done;
            if(iter.hasNext()){
                lastRow = (AbstractPageTable.Row)iter.next();
                done = false;
            }else{
                lastRow = null;
                done = true;
            }

            rowNumber++;
            outputRow(m, t, currentRow, previousRow, lastRow, done, rowNumber);

            previousRow = currentRow;
            currentRow = lastRow;
		}
    }
    /**
     * Emits one row, with previousRow and lastRow (the next row, or null at the end) used to
     * settle the borders each cell shares with its neighbours above and below.
     */
    public void outputRow(Markup gc, AbstractPageTable table,
						  AbstractPageTable.Row row,
                          AbstractPageTable.Row previousRow,
                          AbstractPageTable.Row lastRow,
                          boolean lastRowFlag, int rowNumber){

		// Incremented at the top of each pass, so the first cell in the list is column 0; it
		// drives the span origin test and the data lookup.
		int columnNumber = -1;

		TableDataModel tData = table.getTableData();
		MarkupTableRowInfo info = new MarkupTableRowInfo();
		// For a null row the info stays at its defaults, and a matching startRow/endRow pair is
		// still emitted.
		if(row!=null){
			// An inherited row background falls back to the table's own background color.
			if(!row.isBackgroundColorInherited())
				info.background = row.getBackgroundColor();
			else
				info.background = table.getBackgroundColor();

			if (!row.isTopBorderStyleInherited()) {
				info.topBorder = row.getTopBorderStyle();
			}
			if (!row.isBorderStyleInherited()) {
				info.bottomBorder = row.getBorderStyle();
			}

			// Each default margin is converted to points and copied only when the row defines it.
			JCUnit.Measure m = row.getDefaultTopMargin();
			if (m != null) {
				info.topMargin = m.getAs(JCUnit.POINTS);
			}
			m = row.getDefaultBottomMargin();
			if (m != null) {
				info.bottomMargin = m.getAs(JCUnit.POINTS);
			}

			m = row.getDefaultLeftMargin();
			if (m != null) {
				info.leftMargin = m.getAs(JCUnit.POINTS);
			}
			m = row.getDefaultRightMargin();
			if (m != null) {
				info.rightMargin = m.getAs(JCUnit.POINTS);
			}
			// The header flag comes from the table passed in, so every row of a header table is
			// marked as a header.
			if (table.isHeader()) {
				info.isHeader = true;
			}

		}

		gc.startRow(info);

		if (row == null) {
			gc.endRow();
			return;
		}

        List list = row.getCellList();

		//Make sure the cells are initialized so it will render all of them
		for(int i = 0; i < table.getColumnCount(); i++){
			// Called only for its effect; the returned cell is ignored.
			row.getCell(i);
		}

		AbstractPageTable.Cell cell;
		AbstractPageTable.Cell lastCell = null;

		Iterator itor =  list.iterator();


		while (itor.hasNext()) {

			columnNumber++;
			cell = (AbstractPageTable.Cell) itor.next();

			MarkupTableCellInfo cellInfo = new MarkupTableCellInfo();

			// Set for a cell inside a span that is not its origin: its contents are skipped, and
			// styleCell switches to the origin cell so its borders and span sizes are used.
			boolean isCoveredBySpan = false;
			AbstractPageTable.Cell styleCell = cell;
			if (cell != null && cell.isSpanned()) {
				cellInfo.spanned = true;

				// The span origin stores the column in x and the row in y.
				Point p = cell.getSpanOrigin();
				cellInfo.spanOriginColumn = p.x;
				cellInfo.spanOriginRow = p.y;

				//If we are not the first cell spanned then take the span
				// values from the span origin and don't draw the contents
				if (p.x == columnNumber && p.y == rowNumber) {
					cellInfo.spanRows = cell.getSpanRows();
					cellInfo.spanColumns = cell.getSpanColumns();

				}else{
					// For a 2x2 span whose origin is row 0, column 1, the cell at row 1, column 2
					// lands here and copies its span sizes from the origin cell.
					isCoveredBySpan = true;

					if(table instanceof JCPageTable){
						JCPageTable pt = (JCPageTable)table;
						styleCell = pt.getCell(p.y, p.x);

					}else if(table instanceof JCFlowTable){
						// A flow table looks up the origin only within the current row.
						styleCell = row.getCell(p.x);
					}
					cellInfo.spanRows = styleCell.getSpanRows();
					cellInfo.spanColumns = styleCell.getSpanColumns();
				}
			}
			// A null cell keeps default cell info, with no borders, margins or background.
			if(cell!=null){

				cellInfo.alignment = cell.getCellAlignment();

				// Under column dominance, an inherited cell takes the column color if the column
				// sets one. Under row dominance it does so only when the row also inherits. In a
				// header table with a marker table set, it also checks the marker table's column
				// of the same number. Otherwise the cell background stays unset.
				if(!cell.isBackgroundColorInherited())
					cellInfo.background = cell.getBackgroundColor();
				else{
					AbstractPageTable.Column col = cell.getColumn();


					if(table.getRowColumnDominance() == AbstractPageTable.COLUMN_DOMINANCE){
						if(!col.isBackgroundColorInherited())
							cellInfo.background = col.getBackgroundColor();
					}else{
						//row dominance
						if(row.isBackgroundColorInherited()){
							//no dominance is necessary
							if(!col.isBackgroundColorInherited())
								cellInfo.background = col.getBackgroundColor();
							else if(table.isHeader() && this.table != null)
								if(!this.table.getColumn(col.getColumnNumber()).
								   isBackgroundColorInherited())
										cellInfo.background = col.getBackgroundColor();
						}
					}
				}

				// Cell margins are converted to points and copied only when present.
				JCUnit.Measure m;
				m = cell.getTopMargin();
				if (m != null) {
					cellInfo.topMargin = m.getAs(JCUnit.POINTS);
				}
				m = cell.getBottomMargin();
				if (m != null) {
					cellInfo.bottomMargin = m.getAs(JCUnit.POINTS);
				}
				m = cell.getLeftMargin();
				if (m != null) {
					cellInfo.leftMargin = m.getAs(JCUnit.POINTS);
				}
				m = cell.getRightMargin();
				if (m != null) {
					cellInfo.rightMargin = m.getAs(JCUnit.POINTS);
				}

				//now the style info

				//draw the border for the top
				if(cell.getRowNumber() == 0){
                    //first row of the table
					if(table.hasHeaders() && !table.isHeader()){
						// The first body row under headers takes the header border when it is
						// enabled.
						if(table.isHeaderBorderEnabled())
							cellInfo.topBorder = table.getHeaderBorder();
						else
                            cellInfo.topBorder = styleCell.getTopBorderStyle();
					}else{
						// In any other first row, the table's top border wins when enabled;
						// otherwise the style cell's own top border is used.
						if(table.isTopBorderEnabled())
							cellInfo.topBorder = table.getTopBorder();
						else
                            cellInfo.topBorder = styleCell.getTopBorderStyle();
					}

				}else{

                    // The edge shared with the cell above is decided by the upper cell's bottom
                    // precedence. The bottom-border branch reads that same value when it handles
                    // the upper row, so with values 1 or 2 both cells settle on the same style.
                    AbstractPageTable.Cell upperCell = null;
                    if(previousRow!=null)
                        upperCell = previousRow.getCell(cell.getColumnNumber());

					// If both sides set their own border, precedence decides. If only the upper
					// cell sets one, it wins. If neither does, this cell's top style is used.
					if (upperCell != null) {

						//check inherited status on both cells
						//if neither is inherited then compare precedence

                       	if (!styleCell.isTopBorderInherited() &&
						    !upperCell.isBottomBorderInherited()) {

							//2 gives precedence to the top border of this cell
							if(upperCell.getBottomBorderPrecedence() == 2){
                                cellInfo.topBorder = styleCell.getTopBorderStyle();
							}else{

								//winner is the bottom border of upper cell
                                cellInfo.topBorder = upperCell.getBottomBorderStyle();
							}
						}else if(! upperCell.isBottomBorderInherited()){
                            cellInfo.topBorder = upperCell.getBottomBorderStyle();
						}else{
                            cellInfo.topBorder = styleCell.getTopBorderStyle();
						}

					}else{
                        //no cell above, so just use this cell's border
                        cellInfo.topBorder = styleCell.getTopBorderStyle();
					}
				}

				//Now the bottom border
				if(lastRow == null){
					// On the last row, a header table closes with the header border and a body
					// table with the table bottom border, each only when enabled.
					if(table.isHeader()){
						if(table.isHeaderBorderEnabled())
							cellInfo.bottomBorder = table.getHeaderBorder();
						else
                            cellInfo.bottomBorder = styleCell.getBottomBorderStyle();
					}else{
						//this is the bottom row of the table
						if(table.isBottomBorderEnabled())
							cellInfo.bottomBorder = table.getBottomBorder();
						else
                            cellInfo.bottomBorder = styleCell.getBottomBorderStyle();
					}
				}else{
                    // The cell below in the same column; a bottom precedence of 1 keeps this
                    // cell's bottom style, and any other value uses the lower cell's top style.
                    AbstractPageTable.Cell lowerCell = lastRow.getCell(cell.getColumnNumber());
					if (lowerCell != null) {

						if (!styleCell.isBottomBorderInherited() &&
							!lowerCell.isTopBorderInherited()) {

							//compare the 2 borders; 1 gives precedence to this cell's bottom border
							if(styleCell.getBottomBorderPrecedence() == 1){

                                cellInfo.bottomBorder = styleCell.getBottomBorderStyle();
							}else{
                                //winner is other cell's borders
                                cellInfo.bottomBorder = lowerCell.getTopBorderStyle();
							}

						}else if(! lowerCell.isTopBorderInherited()){
                            //other cell wins
                            cellInfo.bottomBorder = lowerCell.getTopBorderStyle();
						}else{
                            cellInfo.bottomBorder = styleCell.getBottomBorderStyle();
						}

					}else{

                        cellInfo.bottomBorder = styleCell.getBottomBorderStyle();
					}
				}

				//Now the left border
                if(cell.getColumnNumber() == 0){
					// The first column takes the table's left border when it is enabled.
					if(table.isLeftBorderEnabled())
						cellInfo.leftBorder = table.getLeftBorder();
					else
                        cellInfo.leftBorder = styleCell.getLeftBorderStyle();

				}else{
					// lastCell is the previous list entry. A right precedence of 2 on it gives
					// this cell's left style; any other value keeps the previous cell's right
					// style.
					if(lastCell!=null){

						//Need to start comparing

                        if(!styleCell.isLeftBorderInherited() && !lastCell.isRightBorderInherited()){
							//compare the 2 borders; 2 gives precedence to this cell's left border
							int p2 = lastCell.getRightBorderPrecedence();

                            if(p2 == 2){

                                cellInfo.leftBorder = styleCell.getLeftBorderStyle();
                        }else{

							//winner is last cell's right border
                                cellInfo.leftBorder = lastCell.getRightBorderStyle();
						}
                    }else if(! lastCell.isRightBorderInherited()){
                        //other cell wins
                        cellInfo.leftBorder = lastCell.getRightBorderStyle();
					}else{

                        cellInfo.leftBorder = styleCell.getLeftBorderStyle();
					}
				}else{

                        cellInfo.leftBorder = styleCell.getLeftBorderStyle();
					}
				}

				//Now the right border

				if(cell.getColumnNumber() == (table.getColumnCount() - 1)){
					//this is the last column
					if(table.isRightBorderEnabled())
						cellInfo.rightBorder = table.getRightBorder();
					else
                        cellInfo.rightBorder = styleCell.getRightBorderStyle();
				}else{

					// Compares against the next cell in the row; this cell's right precedence of 1
					// keeps its own style, matching the rule the next cell applies to its left
					// edge.
					AbstractPageTable.Cell nextCell =
                        row.getCell(cell.getColumnNumber() + 1);

					if (nextCell != null) {

                        if (!styleCell.isRightBorderInherited() &&
                            !nextCell.isLeftBorderInherited()) {

                            //1 gives precedence to this cell's right border
                            int p2 = styleCell.getRightBorderPrecedence();

                            if(p2 == 1){

                                cellInfo.rightBorder = styleCell.getRightBorderStyle();
				}else{

                                cellInfo.rightBorder = nextCell.getLeftBorderStyle();
							}
                        }else if(!nextCell.isLeftBorderInherited()){
                            cellInfo.rightBorder = nextCell.getLeftBorderStyle();
						}else{

                            cellInfo.rightBorder = styleCell.getRightBorderStyle();
						}
					}else{

						//first one wins
                        cellInfo.rightBorder = styleCell.getRightBorderStyle();
					}
				}
			}
			// Cells covered by a span still get a start and end, so the markup sees every column
			// position.
			gc.startCell(cellInfo);

			if(!isCoveredBySpan){

                // The cell's frame takes priority over the data model; complete() runs before the
                // frame draws into the markup.
                JCFrame f = null;
                if(cell!=null){
                    f = cell.getFrameRaw();

                    if(f!=null){
                        f.complete();
                        f.draw((Graphics2D)gc);
                    }
                }
                // Without a frame, the table data item at this row and column is drawn as text. A
                // null item closes the cell early but still updates lastCell, so the next cell's
                // left border compares against it.
                if(cell==null || f==null){

                    if(tData!= null){
                        Object obj = tData.getTableDataItem(rowNumber,
												              columnNumber);
                        if(obj == null){
                            gc.endCell();
                            lastCell = cell;
                            continue;
						}
						Graphics2D gc2 = (Graphics2D)gc;

                        // Text is placed at 0,0, relative to the cell that was just started in the
                        // markup.
                        gc2.drawString(obj.toString(), 0.0F, 0.0F);
					}
				}

				}
            gc.endCell();

			lastCell = cell;
		}
		gc.endRow();
    }
    public Object clone(){

        return (TableMarker)super.clone();
    }
}
