package com.klg.jclass.sreport;
import com.klg.jclass.table.EditableTableDataModel;

import java.awt.Color;
import java.awt.Point;
import java.util.List;

public abstract class AbstractPageTable {

/**
 * protected variables
 */

	protected JCPageTable header;
	protected AbstractPageTable mainTable;	
	protected List rowList;
	protected int borderMode;
	protected boolean isHeader;
	protected EditableTableDataModel tableData;

/**
 * public constants
 */ 
	public static final Row UNINITIALISED_ROW = null;
	public static final Cell UNINITIALISED_CELL = null;

/**
 * inner classes
 */ 

	public class Column {

		protected JCDrawStyle rightBorder = null;
		protected JCDrawStyle leftBorder = null;
		protected Color background = null;
		protected Cell defaultCell;
		protected JCUnit.Measure width;
		protected int columnNumber;
		protected JCUnit.Measure borderWidth;
		protected JCUnit.Measure leftBorderWidth;
		protected JCDrawStyle topCellTopBorder;
		protected int arrivingSpans;
		protected int departingSpans;

		/**
		 * columnNumber -1 marks a column with no position, so header-to-main lookups are skipped.
		 */
		public Column() {
			defaultCell = new Cell();
			width = null;
			borderWidth = null;
			columnNumber = -1;
			arrivingSpans = 0;
			departingSpans = 0;
		}

		public Column(int number) {
			this();
			columnNumber = number;
		}

		public Column(JCUnit.Measure width, int number) {
			this();
			setWidth(width);
			columnNumber = number;
		}

		/** Controls which value is to be used for this column's background color. 
		* @return true if the background color is inherited
		*/
		public boolean isBackgroundColorInherited() {
			return (background == null);
		}
	
		/** Returns the actual (or default if applicable) value of this column's background color.
	 	* @return the background color
		*/
		public Color getBackgroundColor() {
			if (isBackgroundColorInherited()) {
				// A header column first falls back to the main table column with the same number,
				// then to the table default. Number -1 skips that lookup.
				if (isHeader() && (columnNumber != -1)) {
					if (!mainTable.getColumn(columnNumber).isBackgroundColorInherited()) 
						return mainTable.getColumn(columnNumber).getBackgroundColor();
					else
						return AbstractPageTable.this.getBackgroundColor();
				} else {
					return AbstractPageTable.this.getBackgroundColor();
				}
			} else {
				return background;
			}
		}
	
		/** Sets this column's background color.
	 	*/
		public void setBackgroundColor(Color background) {
			this.background = background;
		}
	
		/** Controls which value is to be used for this column's border style. 
	 	*/
		public boolean isBorderStyleInherited() {
			return (rightBorder == null);
		}
	
		/** Returns the actual (or default if applicable) value of this column's border style. 
	 	* @return the border style
	 	*/
		public JCDrawStyle getBorderStyle() {
			if (isBorderStyleInherited()) {
				if (isHeader() && !(columnNumber == -1)) {
					return mainTable.getColumn(columnNumber).getBorderStyle();
				} else {
					return getColumnBorder();
				}
			} else {
				return rightBorder;
			}
		}
	
		/** Sets this column's border style.
	 	*/
		public void setBorderStyle(JCDrawStyle borderStyle) {
			// A null style throws, so this setter cannot return a column to the inherited state.
			rightBorder = borderStyle.getImmutable();
		}
	
		/** Controls which value is to be used for this column's left border style. 
	 	*/
		public boolean isLeftBorderStyleInherited() {
			// For columns past the first, the left border is the previous column's right border,
			// so inheritance is read from there.
			if (columnNumber > 0) return getColumn(columnNumber-1).isBorderStyleInherited();
			else return (leftBorder == null);
		}
	
		/** Returns the actual (or default if applicable) value of this column's left border style. 
	 	* @return the left border style
	 	*/
		public JCDrawStyle getLeftBorderStyle() {
			if (columnNumber > 0) return getColumn(columnNumber-1).getBorderStyle();
			if (isLeftBorderStyleInherited()) {
				if (isHeader() && !(columnNumber == -1)) {
					return mainTable.getColumn(columnNumber).getLeftBorderStyle();
				} else {
					return getColumnBorder();
				}
			} else {
				return leftBorder;
			}
		}
	
		/** Sets this column's left border style.
	 	*/
		public void setLeftBorderStyle(JCDrawStyle borderStyle) {
			// Past column 0 this writes the previous column's right border, not this column's
			// leftBorder.
			if (columnNumber > 0) getColumn(columnNumber-1).setBorderStyle(borderStyle);
			else leftBorder = borderStyle.getImmutable();
		}
	
		/** Controls which value is to be used for this column's default alignment. 
	 	*/
		public boolean isDefaultCellAlignmentInherited() {
			return (defaultCell.isCellAlignmentInherited());
 		} 
	
		/** Returns the actual (or default if applicable) value of this column's default alignment. 
	 	* @return the alignment
	 	*/
		public int getDefaultCellAlignment() {
			if (isDefaultCellAlignmentInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultCellAlignment();
				} else {
					return AbstractPageTable.this.getDefaultCellAlignment();
				}
			} else if (!isHeader && (defaultCell.getCellAlignment() == 1)) {
				// outside header tables, alignment 1 is reported as 2
				return 2;
			} else {
				return defaultCell.getCellAlignment();
			}
		}
	
		/** Sets this column's default alignment.	
		*/
		public void setDefaultCellAlignment(int cellAlignment) {
			defaultCell.setCellAlignment(cellAlignment);
		}
	
		/** Controls which value is to be used for this column's default style. 
	 	*/
		public boolean isDefaultStyleInherited() {
			return (defaultCell.isStyleInherited());
 		} 
			
		/** Returns the actual (or default if applicable) value of this column's default style. 
	 	* @return the style
	 	*/
		public JCTextStyle getDefaultStyle() {
			if (isDefaultStyleInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultStyle();
				} else {
					return AbstractPageTable.this.getDefaultStyle();
				}
			} else {
				return defaultCell.getStyle();
			}
		}
	
		/** Sets this column's default style.	
		*/
		public void setDefaultStyle(JCTextStyle style) {
			defaultCell.setStyle(style);
		}		
	
		public boolean isDefaultBottomMarginInherited() {
			return (defaultCell.isBottomMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultBottomMargin() {
			if (isDefaultBottomMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultBottomMargin();
				} else {
					return AbstractPageTable.this.getDefaultBottomMargin();
				}
			} else {
				return defaultCell.getBottomMargin();
			}
		}
	
		public void setDefaultBottomMargin(JCUnit.Measure margin) {
			defaultCell.setBottomMargin(margin);
		}	

		public boolean isDefaultTopMarginInherited() {
			return (defaultCell.isTopMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultTopMargin() {
			if (isDefaultTopMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultTopMargin();
				} else {
					return AbstractPageTable.this.getDefaultTopMargin();
				}
			} else {
				return defaultCell.getTopMargin();
			}
		}
	
		public void setDefaultTopMargin(JCUnit.Measure margin) {
			defaultCell.setTopMargin(margin);
		}

		public boolean isDefaultLeftMarginInherited() {
			return (defaultCell.isLeftMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultLeftMargin() {
			if (isDefaultLeftMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultLeftMargin();
				} else {
					return AbstractPageTable.this.getDefaultLeftMargin();
				}
			} else {
				return defaultCell.getLeftMargin();
			}
		}
	
		public void setDefaultLeftMargin(JCUnit.Measure margin) {
			defaultCell.setLeftMargin(margin);
		}

		public boolean isDefaultRightMarginInherited() {
			return (defaultCell.isRightMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultRightMargin() {
			if (isDefaultRightMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultRightMargin();
				} else {
					return AbstractPageTable.this.getDefaultRightMargin();
				}
			} else {
				return defaultCell.getRightMargin();
			}
		}
	
		public void setDefaultRightMargin(JCUnit.Measure margin) {
			defaultCell.setRightMargin(margin);
		}

		/** Controls which value is to be used for the default cellValue of this column. 
	 	*/
		public boolean isDefaultCellValueInherited() {
			// With no data model, or a null label, the value counts as inherited.
			return (tableData == null) ? true : (tableData.getTableColumnLabel(columnNumber) == null);
		}

		/** Returns the actual (or default if applicable) value of the default cellValue of this column. 
	 	* @return the default cellValue
	 	*/
		public Object getDefaultCellValue() {
			return (tableData == null) ? null : tableData.getTableColumnLabel(columnNumber);
		}
	
		/** Sets the default cellValue of this column.
		*/
		public void setDefaultCellValue(Object columnLabel) {
			// The data model must be a PageTableVectorDataSource, or the cast throws. With no data
			// model the call does nothing.
			if (tableData != null) ((PageTableVectorDataSource)tableData).setColumnLabel(columnNumber, columnLabel);
		}
	
		/** Returns this column's width.
	 	* @return the width 
		*/
		public JCUnit.Measure getWidth() {
			return width;
		}
	
		/** Sets this column's width. 
		* @param width This column's width. The object provided will be copied.
		*/
		public void setWidth(JCUnit.Measure width) {
			// A null width throws NullPointerException. Zero is accepted. The value is cloned, so
			// later changes to the caller's Measure have no effect.
			if(width.isNegative()) throw new IllegalArgumentException("Invalid column width");
			this.width = (JCUnit.Measure)width.clone();
		}
	
		/** Returns the actual column number.
	 	* @return the column number 
		*/
		public int getColumnNumber() {
			return columnNumber;
		}

    	/**
    	 * These counts only ever grow. A non-zero count switches the border width code to the span
    	 * rules.
    	 */
    	protected void addArrivingSpan() {
			arrivingSpans ++;
		}

		protected int getArrivingSpans() {
			return arrivingSpans;
		}

		protected void addDepartingSpan() {
			departingSpans ++;
		}

		protected int getDepartingSpans() {
			return departingSpans;
		}

		private JCUnit.Measure calculateLeftBorderWidth() {
			// The wider of this table's and the partner table's left edge is used, so header and
			// body agree.
			JCUnit.Measure drawnWidth = calculateTableLeftBorderWidth();			
			if (isHeader()) {
				JCUnit.Measure headerWidth = mainTable.getColumn(columnNumber).calculateTableLeftBorderWidth();
				if (headerWidth.greaterThan(drawnWidth)) drawnWidth = headerWidth;
			} else if (hasHeaders()) {
				JCUnit.Measure headerWidth = header.getColumn(columnNumber).calculateTableLeftBorderWidth();
				if (headerWidth.greaterThan(drawnWidth)) drawnWidth = headerWidth;
			}
			return drawnWidth;			
		}

		private JCUnit.Measure calculateTableLeftBorderWidth() {
			JCUnit.Measure drawnWidth = getLeftBorderStyle().getDrawnWidth();
			List rowList = getRowList();
			int size = rowList.size();
			for (int i=0; i < size; i++) {
				Row row = (Row)rowList.get(i);
				Cell cell = getCell(row.getRowNumber(), columnNumber);
				// Only cells with their own left border can widen the column's value.
				if (!cell.isLeftBorderInherited()) {
					JCUnit.Measure cellWidth = cell.getLeftBorderStyle().getDrawnWidth();
					if (cellWidth.greaterThan(drawnWidth)) drawnWidth = cellWidth;
				}
			}
			return drawnWidth;
		}	

		private JCUnit.Measure calculateBorderWidth() {
			JCUnit.Measure drawnWidth = getBorderStyle().getDrawnWidth();
			List rowList = getRowList();
			int size = rowList.size();		
			// A body column is at least as wide as the matching header column's border, so both
			// tables draw the same line.
			if (!isHeader() && (header != null)) {
				JCUnit.Measure borderWidth = header.getColumn(columnNumber).getBorderWidth();
				if (borderWidth.greaterThan(drawnWidth)) drawnWidth = borderWidth;			
			}
			for (int i=0; i < size; i++) {
				Row row = (Row)rowList.get(i);
				if (row != UNINITIALISED_ROW) {
					List cellList = row.getCellList();
					if (cellList.size() > columnNumber) {
						Cell cell = (Cell)cellList.get(columnNumber);
						if (cell != UNINITIALISED_CELL) {
							// a spanned cell counts only in the span's last column
							if (cell.isSpanned()) {
								Point origin = cell.getSpanOrigin();
								// Rows below the span origin are skipped, so each span's right
								// border is counted once.
								if (origin.y != i) continue;
								cell = getCell(origin.y, origin.x);
								// The origin cell holds the span size. For example, origin.x 2
								// spanning 3 columns counts only in column 4.
								if (origin.x + cell.getSpanColumns() - 1 != columnNumber) continue;
							}
							if (!cell.isRightBorderInherited()) {
								JCUnit.Measure cellWidth = cell.getRightBorderStyle().getDrawnWidth();
									if (cellWidth.greaterThan(drawnWidth)) drawnWidth = cellWidth;
							}
						}
					}
				}
			}
			return drawnWidth;
		}

		protected JCUnit.Measure getLeftBorderWidth() {
			return getLeftBorderWidth(true);
		}

		/**
		 * True only if neither this column nor its partner column (main table for a header, header
		 * for a body) has arriving spans. A body table without headers always gets false, so it
		 * always takes the span path.
		 */
		protected boolean noArrivingSpans() {
			boolean noArrivingSpans = (arrivingSpans == 0);
			boolean noArrivingSpansHeader = false;
			if (isHeader()) noArrivingSpansHeader = (mainTable.getColumn(columnNumber).getArrivingSpans() == 0);
			else if (hasHeaders()) noArrivingSpansHeader = (header.getColumn(columnNumber).getArrivingSpans() == 0);
			return (noArrivingSpans && noArrivingSpansHeader);
		}

		protected boolean noDepartingSpans() {
			boolean noDepartingSpans = (departingSpans == 0);
			boolean noDepartingSpansHeader = false;
			if (isHeader()) noDepartingSpansHeader = (mainTable.getColumn(columnNumber).getDepartingSpans() == 0);
			else if (hasHeaders()) noDepartingSpansHeader = (header.getColumn(columnNumber).getDepartingSpans() == 0);
			return (noDepartingSpans && noDepartingSpansHeader);
		}

		/**
		 * Left half of the border shared with the previous column. In border mode 1 (past column
		 * 0) the previous column's width wins outright. With arriving spans the wider of the two
		 * is taken, then averaged with this side when halfBorder is set. For example, left 2 and
		 * previous 4 gives (4 + 2) / 2 = 3. Column 0 compares against an empty Measure.
		 */
		protected JCUnit.Measure getLeftBorderWidth(boolean halfBorder) {
			JCUnit.Measure finalBorderWidth = null;
			JCUnit.Measure leftBorderWidth = null;
			JCUnit.Measure prevBorderWidth = null;
			if (columnNumber > 0) {
				if (isHeader()) prevBorderWidth =  mainTable.getColumn(columnNumber-1).getBorderWidth();
				else prevBorderWidth = getColumn(columnNumber-1).getBorderWidth();
			} else prevBorderWidth = new JCUnit.Measure();
			int borderMode = getBorderMode();
			if (isLeftBorderEnabled()) leftBorderWidth = AbstractPageTable.this.getLeftBorderWidth();
			else if (columnNumber == 0) leftBorderWidth = calculateLeftBorderWidth();
			else leftBorderWidth = prevBorderWidth;
			if ((borderMode == 1) && (columnNumber > 0)) finalBorderWidth = prevBorderWidth;
			else {
				if (noArrivingSpans()) finalBorderWidth = (JCUnit.Measure)leftBorderWidth.clone();
				else {
					if (leftBorderWidth.greaterThan(prevBorderWidth)) finalBorderWidth = (JCUnit.Measure)leftBorderWidth.clone();
					else finalBorderWidth = prevBorderWidth;
					if (halfBorder) {
						finalBorderWidth.add(leftBorderWidth);
						finalBorderWidth.divide(2.0);
					}
				}
			}
			// Without halfBorder the chosen width is simply halved. prevBorderWidth is already a
			// copy (getBorderWidth clones), so dividing it here changes no cache.
			if (!halfBorder) finalBorderWidth.divide(2.0);
			return finalBorderWidth;
		}

		protected JCUnit.Measure getRightBorderWidth() {
			return getRightBorderWidth(true);
		}
	
		/**
		 * Mirrors getLeftBorderWidth for the right edge. For example, own width 4 and table right
		 * border 2 with departing spans gives (4 + 2) / 2 = 3 when halfBorder is set.
		 */
		protected JCUnit.Measure getRightBorderWidth(boolean halfBorder) {
			JCUnit.Measure finalBorderWidth = null;
			JCUnit.Measure rightBorderWidth = null;
			JCUnit.Measure myBorderWidth = null;
			int borderMode = getBorderMode();
			rightBorderWidth = AbstractPageTable.this.getRightBorderWidth();
			if (isHeader()) myBorderWidth = mainTable.getColumn(columnNumber).getBorderWidth();
			else myBorderWidth = getBorderWidth();
			if (noDepartingSpans())	{
				// The last column, or any column when the right border is enabled in border mode
				// 2, takes the table's right border width instead of its own.
				if ((columnNumber == (getColumnCount()-1)) || (isRightBorderEnabled() && (borderMode == 2)))
  					finalBorderWidth = (JCUnit.Measure)rightBorderWidth.clone();
				else finalBorderWidth = myBorderWidth;
			} else {
				if (borderMode == 1) finalBorderWidth =  myBorderWidth;
				else {
					if (myBorderWidth.greaterThan(rightBorderWidth)) finalBorderWidth = myBorderWidth;
					else finalBorderWidth = (JCUnit.Measure)rightBorderWidth.clone();
					if (halfBorder) {
						finalBorderWidth.add(rightBorderWidth);
						finalBorderWidth.divide(2.0);
					}
				}
			}
			if (!halfBorder) finalBorderWidth.divide(2.0);
			return finalBorderWidth;
		}

		/**
		 * Width plus the borders on each side. An unshared side adds half the neighbouring column
		 * border width. For example, width 100 with borders 2 and 4 gives 1 + 100 + 2 = 103.
		 * shareLeft must be true for column 0, since the other branch looks up column -1.
		 */
		protected JCUnit.Measure getDrawnWidth(boolean shareLeft, boolean shareRight) {
			JCUnit.Measure drawnWidth = null;
			JCUnit.Measure myBorderWidth = null;
			if (shareLeft) drawnWidth = getLeftBorderWidth(false);
			else {
				if (isHeader()) myBorderWidth = mainTable.getColumn(columnNumber-1).getBorderWidth();
				else myBorderWidth = getColumn(columnNumber-1).getBorderWidth();
				// Safe to divide in place because getBorderWidth returns a fresh clone on every
				// call.
				myBorderWidth.divide(2.0);
				drawnWidth = myBorderWidth;
			}
			drawnWidth.add(width);
			if (shareRight) drawnWidth.add(getRightBorderWidth(false));
			else {
				if (isHeader()) myBorderWidth = mainTable.getColumn(columnNumber).getBorderWidth();
				else myBorderWidth = getBorderWidth();
				myBorderWidth.divide(2.0);
				drawnWidth.add(myBorderWidth);
			}
			return drawnWidth;
		}

   		/**
   		 * Computed once and cached. Every call returns a clone so callers may add or divide the
   		 * result freely. The cache is never cleared here, so later border changes are not picked
   		 * up once it is set.
   		 */
   		protected JCUnit.Measure getBorderWidth() {
		if (borderWidth == null) {
				JCUnit.Measure calcBorderWidth;
				// The last column with the table's right border enabled uses that border instead
				// of scanning the cells.
				if ((columnNumber+1 == getColumnCount()) && isRightBorderEnabled()) 
					calcBorderWidth = getRightBorder().getDrawnWidth();
				else	calcBorderWidth = calculateBorderWidth();			
				borderWidth = (JCUnit.Measure)calcBorderWidth.clone();
		}	
		return (JCUnit.Measure)borderWidth.clone();
    	}

		/**
		 * Same caching and cloning rule as getBorderWidth, applied to the left edge.
		 */
		protected JCUnit.Measure getCachedLeftBorderWidth() {
			if (leftBorderWidth == null) {
				JCUnit.Measure calcBorderWidth;
				if ((columnNumber == 0) && isLeftBorderEnabled())
					calcBorderWidth = getLeftBorder().getDrawnWidth();
				else	calcBorderWidth = calculateLeftBorderWidth();
				leftBorderWidth = (JCUnit.Measure)calcBorderWidth.clone();
			}
			return(JCUnit.Measure)leftBorderWidth.clone();
	    }
	}
}
