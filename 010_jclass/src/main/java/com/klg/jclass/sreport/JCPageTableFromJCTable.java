/*
 * Reproduces a table model as a JCPageTable, optionally shaped by a JCTable's column widths,
 * hidden columns and rows, labels, cell styles and spans. createTable builds the list of column
 * widths, with an extra leading column when row labels appear, constructs the page table and its
 * headers, then optionally calls populateTable and finally applies the spans. populateTable writes
 * column labels into header row 0 and each visible source row into the body. It maps visible
 * positions to source indices by skipping hidden ones.
 */
package com.klg.jclass.sreport;

import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TableDataModel;

import java.awt.Image;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

/**
 * This class reproduces a JCTable in the printer.
 */
public class JCPageTableFromJCTable extends AbstractPageTableFromJCTable {


	public static JCPageTable createTable(JCDocument doc, JCTable table, boolean setValues) {
		return createTable(doc, table.getDataSource(), table, setValues);
	}
	
	public static JCPageTable createTable(JCDocument doc, TableDataModel model, boolean setValues) {
		return createTable(doc, model, null, setValues);
	}

	
	protected static JCPageTable createTable(JCDocument doc, TableDataModel model,
			JCTable table, boolean setValues) {
		
		Collection spanned_ranges = null;
		
 		boolean hasRowLabels = false;
 		int offset = 0;
		int numColumns;
		Vector columnWidths;
		// Without a JCTable, a row-label column is added only if at least one model row has a
		// non-null label, and every column gets defaultColumnWidth.
		if (table == null) {
			numColumns = model.getNumColumns();
		   for (int i = 0; i < model.getNumRows(); i++) {
	       if (model.getTableRowLabel(i) != null) {
	         hasRowLabels = true;
	       }
	     }
		   columnWidths = new Vector(numColumns + (hasRowLabels ? 1 : 0));
	     if (hasRowLabels) {
	       columnWidths.add(new JCUnit.Measure(JCUnit.POINTS, defaultColumnWidth));
	     }

		} else if (table != null && table.isRowLabelDisplay()) {
			numColumns = table.getNumColumns();
			columnWidths = new Vector(numColumns + 1);
			// Index -1 is the row-label column. A zero pixel width becomes defaultColumnWidth
			// unless getPixelWidth returns 33000, and pixel counts are used directly as point
			// measures.
			int w = table.getColumnPixelWidth(-1);
			if (table.getPixelWidth(-1) != 33000 && w == 0) {
				 w = defaultColumnWidth;
			}
			columnWidths.add(new JCUnit.Measure(JCUnit.POINTS, w));
		} else {
			numColumns = table.getNumColumns();
			columnWidths = new Vector(numColumns);
		}
		for (int i = 0; i < numColumns; i++) {
			int w = defaultColumnWidth;
			if (table != null) {
				// Hidden columns get no width entry, so the page table has one column per visible
				// column, plus the label column when there is one.
				if (!table.isColumnHidden(i)) {
					w = table.getColumnPixelWidth(i);
					if (table.getPixelWidth(i) != 33000 && w == 0) {
						 w = defaultColumnWidth;
					}
				} else {
					continue;
				}
			}
			columnWidths.add(new JCUnit.Measure(JCUnit.POINTS, w));
    }
		JCPageTable tbl = new JCPageTable(doc, columnWidths);
		tbl.setAlignment(2);

		// Headers are created when there is no JCTable, or when the JCTable displays column
		// labels.
		if (table == null || (table != null && table.isColumnLabelDisplay())) {
      
			tbl.createHeaders();
			
		} 
		// Formatting is copied only when a JCTable is supplied.
		if (setValues) {
		  populateTable(tbl, model, table, table != null);
		}
		if (table != null) {
			spanned_ranges = table.getSpannedRanges();
			if (spanned_ranges != null) {
				// Spans shift right by one page column when row labels occupy column 0. A
				// JCCellRange end is inclusive, so start_row 2 and end_row 4 span 3 rows.
				offset = table.isRowLabelDisplay() ? 1 : 0;
				Iterator it = spanned_ranges.iterator();
				while(it.hasNext()) {
				  JCCellRange run = (JCCellRange) it.next();
          tbl.spanCells(run.start_row, run.start_column + offset, run.end_row - run.start_row + 1, run.end_column - run.start_column + 1);
				}
			}
		}

		return tbl;
	}

	public static void populateTable(JCPageTable output, JCTable table) {
		populateTable(output, table.getDataSource(), table, true);
	}
	
  public static void populateTable(JCPageTable output, JCTable table, boolean setFormatting) {
    populateTable(output, table.getDataSource(), table, setFormatting);
  }

	public static void populateTable(JCPageTable output, TableDataModel model) {
		populateTable(output, model, null, false);
	}
	
	protected static void populateTable(JCPageTable output, TableDataModel model, JCTable table) {
	  populateTable(output, model, table, true);
	}
	
	protected static void populateTable(JCPageTable output, TableDataModel model,
			JCTable table, boolean setFormatting) {

		JCTextStyle headerTextStyle = JCTextStyle.stringToStyle("default text");
		JCDrawStyle headerDrawStyle = JCDrawStyle.stringToStyle("default line");
		JCTextStyle textStyle = headerTextStyle; 
		JCDrawStyle drawStyle = headerDrawStyle;

		JCPageTable header = output.getHeaders();

		// The header is created here only if the output has none yet and labels are wanted.
		if (header == null && (table == null || (table != null && table.isColumnLabelDisplay()))) {
      
			header = output.createHeaders();
			
		} 
		// An EndOfFrameException from any print stops the whole population, so every cell after it
		// stays empty.
		try {
		  boolean hasRowLabels = false;
			int offset = 0;
			// An offset of 1 places data in page columns from 1 onward and leaves column 0 for row
			// labels.
			if (table == null) {
        for (int i = 0; i < model.getNumRows(); i++) {
          if (model.getTableRowLabel(i) != null) {
            hasRowLabels = true;
          }
        }
			  if (hasRowLabels) {
	        offset = 1;
	      }
			} else if (table != null && table.isRowLabelDisplay()) {
			  offset = 1;
			}
			int columnCount;
			if (table == null) {
				columnCount = model.getNumColumns();
			} else {
				columnCount = table.getNumColumns();
			}
			// c counts visible header columns and col tracks the source column. Each hidden column
			// advances col and shrinks the bound hcc_1. With 4 columns and column 1 hidden, c=0
			// uses col 0, c=1 skips to col 2 with the bound now 3, c=2 uses col 3, and the loop
			// ends.
			if (header != null) {
				int col = 0;
				int hcc_1 = columnCount;
				for (int c = 0; c < hcc_1; c++) {
					while (table != null && col < columnCount && table.isColumnHidden(col)) {
						col++;
						hcc_1--;
					}
					if (c >= hcc_1) {
						break;
					}
					JCFrame frame = header.getCellFrame(0, c + offset);
					Object value = null;
					if (table == null) {
						value = model.getTableColumnLabel(c);
					} else {
						value = table.getDataView().getTableColumnLabel(col);
						// textStyle and drawStyle are derived from the previous values, so style
						// carries over from one cell to the next.
						if (setFormatting) {
							CellStyleModel style = table.getCellStyle(-1, col);
							AbstractPageTable.Cell cell = header.getCell(0, c + offset);
							textStyle = setTextStyle(style, cell.getStyle());
							drawStyle = setDrawStyle(style, drawStyle);
		          cell.setBackgroundColor(style.getBackground());
		          cell.setBottomBorderStyle(drawStyle);
		          cell.setRightBorderStyle(drawStyle);
		          
							 // The column border is reset for each formatted header column, so the
							 // last visible column's draw style is the one that remains.
							 output.setColumnBorder(drawStyle);
						}
					}
					// An image or icon that will not fit is embedded truncated. Any other value
					// prints as text with its newlines, and null prints as an empty string.
					if (value instanceof Image) {
						try {
            	frame.embedImage(textStyle, (Image) value);
						} catch (ObjectWillNotFitException e) {
							frame.embedTruncatedImage(textStyle, (Image) value, 0, null);
						}
					} else if (value instanceof Icon) {
	          try {
		          frame.embedIcon(textStyle, (Icon) value);
		        } catch (ObjectWillNotFitException e) {
		          frame.embedTruncatedIcon(textStyle, (Icon) value, 0, null);
		        }
					} else {
					  frame.printWithNewlines(textStyle, (value != null ? value.toString() : ""));
					}
					col++;
				}
			}
			int numRows;
			int col = 0;
			if (table == null) {
				numRows = model.getNumRows();
			} else {
				numRows = table.getNumRows();
			}
			int row = 0;
			int c;
			// r is the output row and row the source row. Hidden rows advance row and reduce
			// numRows, so output rows stay contiguous.
			for (int r = 0; r < numRows; r++) {
				while (table != null && row < table.getNumRows() && table.isRowHidden(row)) {
					row++;
					numRows--;
				}
				if (r >= numRows) {
					break;
				}
				// Starting c and col at -offset makes c == -1 write the row label into page column
				// 0 before any data column.
				col = -offset;
				int c_start = -offset;
				int rcc_1 = columnCount;
				for (c = c_start; c < rcc_1; c++) {
					while (table != null && col < columnCount && table.isColumnHidden(col)) {
						col++;
						rcc_1--;
					}
					if (c >= rcc_1) {
						break;
					}
					JCFrame frame = output.getCellFrame(r, c + offset);
					Object value;
					if (c == -1) {
						if (table == null) {
							value = model.getTableRowLabel(r);
						} else {
							value = table.getDataView().getTableRowLabel(row);
						}
					} else {
						if (table == null) {
							value = model.getTableDataItem(r, c);
						} else {
							value = table.getDataView().getTableDataItem(row, col);
						}
					}
					// Without formatting, every cell uses the default text style set at the top.
					if (table != null && setFormatting) {
						CellStyleModel style = table.getCellStyle(row, col);
						AbstractPageTable.Cell cell = output.getCell(r, c + offset);
						textStyle = setTextStyle(style, cell.getStyle());
						drawStyle = setDrawStyle(style, drawStyle);
	          cell.setBackgroundColor(style.getBackground());
	          cell.setBottomBorderStyle(drawStyle);
	          cell.setRightBorderStyle(drawStyle);
					}
					if (value instanceof Image) {
						try {
							frame.embedImage(textStyle, (Image) value);
						} catch (ObjectWillNotFitException e) {
							frame.embedTruncatedImage(textStyle, (Image) value, 0, null);
						}
					} else if (value instanceof Icon) {
              try {
                frame.embedIcon(textStyle, (Icon) value);
              } catch (ObjectWillNotFitException e) {
                frame.embedTruncatedIcon(textStyle, (Icon) value, 0, null);
              }
          } else {
            frame.printWithNewlines(textStyle, (value != null ? value.toString() : ""));
					}
					col++;
				}
				row++;
			}
		} catch (EndOfFrameException e) {;}
	}

}
