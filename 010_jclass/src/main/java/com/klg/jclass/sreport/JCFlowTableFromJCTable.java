package com.klg.jclass.sreport;

import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TableDataModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Use this class to create a new flow table for a JClass table and populate
 * that table or to populate an existing flow table from a JClass table. You
 * can define a flow table template explicitly and then populate that table
 * using the populateTable() methods.
 */
public class JCFlowTableFromJCTable extends AbstractPageTableFromJCTable {

    /**
     * Create a new JCFlowTable with the same structure and data as the 
     * specified JCTable. This method will generate the headers based on the
     * table's column and row labels.
     *
     * @param book                  The JCFlowDocument to add the table to.
     * @param table                 The JCTable that will be used to create
     *                              and populate the flow table.
     * @param populate              Populate the table immediately if true.
     */
    public static JCFlowTable createTable(JCDocument book, JCTable table,
                                          boolean populate) {
        // Delegates with the table's own data source, so data, labels and styles all come from the
        // same JCTable.
        return createTable(book, table.getDataSource(), table, populate);
    }

    /**
     * Create a new JCFlowTable with the same structure and data as the 
     * specified JCTable. This method will generate the headers based on the
     * table's column and row labels.
     *
     * @param book                  The JCFlowDocument to add the table to.
     * @param model                 The TableDataModel that will be used to
     *                              create the flow table based on a JClass 
     *                              table's contents.
     * @param populate              Populate the table immediately if true.
     */
    public static JCFlowTable createTable(JCDocument book,
                                          TableDataModel model, 
                                          boolean populate) {
        // Without a JCTable, widths fall back to defaults, headers are always created and no cell
        // styles are applied.
        return createTable(book, model, null, populate);
    }

    /**
     * Create a new JCFlowTable with the same structure and data contents as 
     * the given table and optionally show default table decorations.
     *
     * @param book          The JCFlowDocument to add the table to.
     * @param model         The TableDataModel that will be used to create the
     *                      flow table from a JClass table.
     * @param table         A JCTable to base this one off.
     * @param populate      Populate the table immediately if true.
     *
     * @return              A JCFlowTable based on table. 
     */
    protected static JCFlowTable createTable(JCDocument book,
                                           TableDataModel model, 
                                           JCTable table,
                                           boolean populate) {
		// The widths vector holds one Measure per flow-table column. When a row-label column is
		// shown, its width comes first and shifts every data column right by one.
		Vector widths = null;
        int col_count = 0;
        int rowLabelDisplay = 0;
        if (table == null) {
            col_count = model.getNumColumns();
            // A row-label column is added if any row has a non-null label, so one labelled row
            // among many is enough. All rows are scanned even after a label is found.
            for (int i = 0; i < (model.getNumRows()); i++) {
				if (model.getTableRowLabel(i) != null) {
                    rowLabelDisplay = 1;
                }
			}
        	// The capacity is only a sizing hint. For example, 4 data columns plus a label column
        	// gives 5.
        	widths = new Vector(col_count + rowLabelDisplay);
            if (rowLabelDisplay > 0) {
				widths.add(new JCUnit.Measure(JCUnit.POINTS, defaultColumnWidth));
			}
        } else {
            if (table != null && table.isRowLabelDisplay()) {
                col_count = table.getNumColumns();
                widths = new Vector(col_count + 1);
                // Index -1 is passed here to get the width of the row-label column.
                int labelWidth = table.getColumnPixelWidth(-1);
                // A zero width is replaced by the default unless getPixelWidth(-1) returns 33000,
                // in which case the zero is kept.
                if (table.getPixelWidth(-1) != 33000 && labelWidth == 0) {
                    labelWidth = defaultColumnWidth;
                }
                widths.add(new JCUnit.Measure(JCUnit.POINTS, labelWidth));
			} else {
            	col_count = table.getNumColumns();
            	widths = new Vector(col_count);
			}
        }
        // Hidden columns get no width. So with 5 columns and one hidden, 4 data widths are added,
        // plus one more if row labels are shown.
        for (int i = 0; i < col_count; i++) {
            // Used unchanged when there is no JCTable.
            int width = AbstractPageTableFromJCTable.defaultColumnWidth;
            if (table != null) {
                if (table.isColumnHidden(i)) {
                    continue;
                }
                // The pixel width is passed as a point measure with no conversion.
                width = table.getColumnPixelWidth(i);
                // As for the label column, a zero width becomes the default unless
                // getPixelWidth(i) returns 33000.
                if (table.getPixelWidth(i) != 33000 && width == 0) {
                    width = defaultColumnWidth;
                }
            }
            widths.add(new JCUnit.Measure(JCUnit.POINTS, width));
        }
        // The number of widths fixes how many columns the flow table has.
        JCFlowTable ftable = new JCFlowTable(book, widths);
        ftable.setAlignment(2);
        // Headers are created when labels can come from the model (no JCTable) or when the JCTable
        // displays column labels.
        if (table == null || (table != null && table.isColumnLabelDisplay())) {
            ftable.createHeaders();
        }
        if (populate) {
            // Cell styles are copied only when a JCTable is present.
            populateTable(ftable, model, table, (table != null));
        }
        return ftable;
    }

    /**
     * Populate the existing flow table from the data contents and decorations
     * specified by table. This method will also add row and column headers
     * based on the table's row and column labels.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param table        		The JCTable whose data will be used to populate
     *                             	the contents of ftable. It is assumed that
     *                             	ftable will contain the same number of rows and
     *                             	columns.
     */
    public static void populateTable(JCFlowTable ftable, JCTable table) {
        // Passes true, so the JCTable's cell styles are applied.
        populateTable(ftable, table.getDataSource(), table, true);
    }

    /**
     * Populate the existing flow table from the data contents and decorations
     * specified by table.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param table        		The JCTable whose data will be used to populate
     *                             	the contents of ftable. It is assumed that
     *                             	ftable will contain the same number of rows and
     *                             	columns.
     * @param includeHeaders	Apply the JCTable cell styles to the flow table.
     */
    public static void populateTable(JCFlowTable ftable, 
                                     JCTable table, 
                                     boolean includeHeaders) {
        populateTable(ftable, table.getDataSource(), table, includeHeaders);
    }

	/**
     * Populate the existing flow table from the data contents specified by
     * model.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param model        		The TableDataModel whose data will be used to populate
     *                             	the contents of ftable. It is assumed that
     *                             	ftable will contain the same number of rows and
     *                             	columns.
     */
    public static void populateTable(JCFlowTable ftable, TableDataModel model) {
        // With no JCTable, labels and data come from the model alone and no styles are copied.
        populateTable(ftable, model, null, false);
    }

	/**
     * Populate the existing flow table from the data contents and decorations
     * specified by model and table. This method will also add row and column
     * headers based on the table's row and column labels.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param model       		The TableDataModel that will be used to populate
     *                             	ftable.
     * @param table        		The JCTable that specifies styles for ftable.
     */
    protected static void populateTable(JCFlowTable ftable, 
                                        TableDataModel model, 
                                        JCTable table) {
        populateTable(ftable, model, table, true);
    }

	/**
     * Populate the existing flow table from the data contents and decorations
     * specified by model and table.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param model       		The TableDataModel that will be used to populate
     *                             	ftable.
     * @param table        		The JCTable that specifies styles for ftable.
     * @param includeHeaders	Apply the JCTable cell styles to the flow table.
     */
    protected static void populateTable(JCFlowTable ftable, 
                                        TableDataModel model, 
                                        JCTable table,
                                        boolean includeHeaders) {
        int row_count, col_count;
        // These are the baseline styles for every cell. When JCTable styles are applied, they are
        // replaced cell by cell.
        JCTextStyle style = JCTextStyle.stringToStyle("default text");
        JCDrawStyle lineStyle = JCDrawStyle.stringToStyle("default line");
	    JCPageTable headers = ftable.getHeaders();
        CellStyleModel tableStyle;
        // Headers are created here if they are missing, unless the JCTable hides its column
        // labels.
        if (headers == null && 
            (table == null || (table != null && table.isColumnLabelDisplay()))) {
            headers = ftable.createHeaders();
        }
        try {
			// rowHead is 1 when a row-label column occupies flow-table column 0. Every cell index
			// below is offset by it.
			int rowHead = 0;
	        if (table == null) {
                for (int i = 0; i < (model.getNumRows()); i++) {
					if (model.getTableRowLabel(i) != null) {
						rowHead = 1;
                    }
				}
            } else {
				if (table != null) {
				    if (table.isRowLabelDisplay()) {
						rowHead = 1;
				    }
                }
            }
            // This count includes hidden columns.
            if (table == null) {
                col_count = model.getNumColumns();
            } else {
            	col_count = table.getNumColumns();
            }
            if (headers != null) {
                // dvcol indexes the JCTable data view and moves an extra step for each hidden
                // column. Each hidden column also lowers the loop bound by one, so fewer header
                // cells are written than col_count.
                int dvcol = 0;
                int dm_orig_col_count = col_count;
                for (int i = 0; i < dm_orig_col_count; i++) {
                    boolean colHidden = false;
                    while (table != null && dvcol < col_count && table.isColumnHidden(dvcol)) {
                        dvcol++;
                        colHidden = true;
                    }
                    if (dvcol >= col_count) {
                        break;
                    }
                    // The header row is always row 0, and i+rowHead steps past the row-label
                    // column.
                    JCFrame frame = headers.getCellFrame(0, i+rowHead);
                    
                    java.lang.Object label = null;
                    if (table == null) {
                        label = model.getTableColumnLabel(i);
                    } else {
                        label = table.getDataView().getTableColumnLabel(dvcol);
                        if (includeHeaders) {
                            // Row index -1 is passed to get the style of the column-label cell.
                            tableStyle = table.getCellStyle(-1, dvcol);
                            AbstractPageTable.Cell cell = headers.getCell(0, i+rowHead);
                            JCTextStyle cellStyle = cell.getStyle();
                            style = setTextStyle(tableStyle, cellStyle);
                            // lineStyle is carried from cell to cell, so each call starts from the
                            // previous cell's result.
                            lineStyle = setDrawStyle(tableStyle, lineStyle);
                            cell.setBackgroundColor(tableStyle.getBackground());
                            cell.setBottomBorderStyle(lineStyle);
                            cell.setRightBorderStyle(lineStyle);
                            // Called for every header column, each time with that column's line
                            // style.
                            ftable.setColumnBorder(lineStyle);
                        }
                    }
                    // An image or icon that does not fit the frame is embedded truncated rather
                    // than aborting the table.
                    if (label instanceof java.awt.Image) {
                        try {
                            frame.embedImage(style, (java.awt.Image)label);
                        } catch (ObjectWillNotFitException exw) {
                            frame.embedTruncatedImage(style, (java.awt.Image)label, 
                                0,
                                null);    
                        }
                    } else if (label instanceof javax.swing.Icon) {
                        try {
                            frame.embedIcon(style, (javax.swing.Icon)label);
                        } catch (ObjectWillNotFitException exw) {
                            frame.embedTruncatedIcon(style, (javax.swing.Icon)label,
                                0,
                                null);    
                        }
                    } else {
                        // A null label prints as empty text, so the cell is still filled.
                        frame.printWithNewlines(style, label != null ?
                                            label.toString() : "");
                    }
                    dvcol++;
                    if (colHidden) {
                        dm_orig_col_count--;
                    }
                }
            }
            Collection addCellSpans = null;
            if (table == null) {
                row_count = model.getNumRows();
            } else {
                // Spanned ranges come only from a JCTable; the model-only path has none.
                addCellSpans = table.getSpannedRanges();
            	row_count = table.getNumRows();
            }
            for (int row = 0; row < row_count; row++) {
				if (table != null) {
					if (table.isRowHidden(row)) {
						continue;
					
					}
				}
                // Each row is opened with addRow(), spans are applied, the cells are filled and
                // endRow() closes it.
                ftable.addRow();
                if (addCellSpans != null) {
                    Iterator rspans = addCellSpans.iterator();
                    while (rspans.hasNext()) {
                        JCCellRange r = (JCCellRange)rspans.next();
                        // Only spans starting on this row are applied. The column range is
                        // inclusive, so columns 2 to 4 span 3 cells.
                        if (r.start_row == row) {
                            ftable.spanCells(r.start_column + rowHead, 
                                r.end_column - r.start_column+1);
                        }
                    }
                }
                int dvcol = -rowHead;
                int dm_orig_col_count = col_count;
                // When a row-label column exists, i starts at -1. That pass prints the row label
                // into flow column 0 (i+rowHead).
                for (int i = -rowHead; i < dm_orig_col_count; i++) {
                    boolean skipHidden = false;
                    while (table != null && i >= 0 && dvcol < col_count && table.isColumnHidden(dvcol)) {
                        dvcol++;
                        skipHidden = true;
                    }
                    if (dvcol >= col_count) {
                        break;
                    }
                    JCFrame frame = ftable.getCellFrame(i+rowHead);
                    java.lang.Object itemValue = null;
                    if (i==-1) {
                        if (table == null) {
                            itemValue = model.getTableRowLabel(row);
                        } else {
                            itemValue = table.getDataView().getTableRowLabel(row);
                        }
                    } else {
                        if (table == null) {
                            itemValue = model.getTableDataItem(row, i);
                        } else {
                            itemValue = table.getDataView().getTableDataItem(row, dvcol);
                        }
                    }
                    if (table != null) {
                        if (includeHeaders) {
                            // Styles are looked up by the data-view column, not by the flow
                            // column.
                            tableStyle = table.getCellStyle(row, dvcol);
                            AbstractPageTable.Cell cell = ftable.getCell(i+rowHead);
                            JCTextStyle cellStyle = cell.getStyle();
                            style = setTextStyle(tableStyle, cellStyle);
                            lineStyle = setDrawStyle(tableStyle, lineStyle);
                            cell.setBackgroundColor(tableStyle.getBackground());
                            cell.setBottomBorderStyle(lineStyle);
                            cell.setRightBorderStyle(lineStyle);
                        }
                    }
                    if (itemValue instanceof java.awt.Image) {
                        try {
                            frame.embedImage(style, (java.awt.Image)itemValue);
                        } catch (ObjectWillNotFitException exw) {
                            frame.embedTruncatedImage(style, (java.awt.Image)itemValue, 
                                0,
                                null);    
                        }
                    } else if (itemValue instanceof javax.swing.Icon) {
                        try {
                            frame.embedIcon(style, (javax.swing.Icon)itemValue);
                        } catch (ObjectWillNotFitException exw) {
                            frame.embedTruncatedIcon(style, (javax.swing.Icon)itemValue,
                                0,
                                null);    
                        }
                    } else {
                        // A null value prints as empty text, so the cell is still filled.
                        if (itemValue != null) {
                            frame.printWithNewlines(style, itemValue.toString());
                        } else {
                            frame.printWithNewlines(style, "");
                        }
                    }
                    dvcol++;
                    if (skipHidden) {
                        dm_orig_col_count--;
                    }
                }
                ftable.endRow();
            }
        } catch (EndOfFrameException ex) {
        }
        // Runs even when an EndOfFrameException stopped filling early. The table is closed, and
        // rows not yet reached are not added.
        ftable.endTable();
    }
}
