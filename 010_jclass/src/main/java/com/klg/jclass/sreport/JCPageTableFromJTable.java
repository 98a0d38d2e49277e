/*
 * Copies a Swing table, or just a TableModel, into a JCPageTable. createTable builds one
 * page-table column per table column and creates the header row. populateTable prints the header
 * labels and then every model row into the matching cell frames. When a JTable is supplied, its
 * column model provides the widths, header values and the view-to-model column mapping, and its
 * renderers can supply each cell's text style; with only a model, widths fall back to the default
 * column width and headers to the model's column names. Printing stops quietly once a frame
 * reports it is full.
 */
package com.klg.jclass.sreport;

import java.awt.Image;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Populates a <code>JCPageTable</code> with the table, cell headers, and
 * cell values from a <code>JTable</code>.
 */

public class JCPageTableFromJTable extends AbstractPageTableFromJTable {

    /**
     * Takes the values from the JTable's own model, so widths, header values and renderer styles
     * all come from the table.
     */
    public static JCPageTable createTable(JCDocument document,JTable table, 
		boolean populate) {
        return createTable(document, table.getModel(), table, populate);
    }

    /**
     * With no JTable, every column gets the default width and header text comes from the model's
     * column names.
     */
    public static JCPageTable createTable(JCDocument document, 
		TableModel model, boolean populate) {
	return createTable(document, model, null, populate);
    }

    /**
     * When both are present the JTable sets the column count, so the printout follows its view
     * columns. Example: preferred widths 40, 120 and 75 give page columns of 40, 120 and 75
     * points, with no minimum applied.
     */
    protected static JCPageTable createTable(JCDocument document,
	TableModel model, JTable table, boolean populate) {
        JCPageTable pageTable = null;
        TableColumnModel columnModel = null;
        int columnCount = 0;
	if (table != null) {
	    columnModel = table.getColumnModel();
	    columnCount = table.getColumnCount();
	} else if (model != null) {
	    columnCount = model.getColumnCount();
	}
	Vector widths = new Vector(columnCount);
	for (int i=0; i<columnCount; i++) {
	    // default - may not have a column model
	    int columnWidth = AbstractPageTableFromJTable.defaultColumnWidth;
	    if (columnModel != null) {
	        TableColumn column = columnModel.getColumn(i);
		columnWidth = column.getPreferredWidth();
	    }
	    widths.add(new JCUnit.Measure(JCUnit.POINTS, columnWidth));
	}
	pageTable = new JCPageTable(document, widths);
	pageTable.setAlignment(4);
	pageTable.createHeaders();
	if (populate) {
	    populateTable(pageTable, model, table);
	}
        return pageTable;
    } 

    /**
     * Uses the JTable's renderers for styling by default.
     */
    public static void populateTable(JCPageTable pageTable, JTable table) {
        populateTable(pageTable, table.getModel(), table, true);
    }
    
    public static void populateTable(JCPageTable pageTable, JTable table, boolean utilizeJTableRenderer) {
          populateTable(pageTable, table.getModel(), table, utilizeJTableRenderer);
      }

    /**
     * The renderer flag is false here, though with no JTable it would have no effect anyway, since
     * renderer lookup is skipped without a table.
     */
    public static void populateTable(JCPageTable pageTable, TableModel model) {
        populateTable(pageTable, model, null, false);
    }

    protected static void populateTable(JCPageTable pageTable, TableModel model,
	JTable table) {
	populateTable(pageTable, model, table, true);
    }
    
    // populate table
    protected static void populateTable(JCPageTable pageTable, TableModel model,
	JTable table, boolean utilizeJTableRenderer) {

        // default style for text
        JCTextStyle defStyle = JCTextStyle.stringToStyle("default text");
	
	Object value;
	JCTextStyle textStyle = defStyle;
	TableCellRenderer renderer = null;
        TableColumnModel columnModel = null;
	int columnCount = 0;
	if (table != null) {
	    columnModel = table.getColumnModel();
	    columnCount = table.getColumnCount();
	} else if (model != null) {
	    columnCount = model.getColumnCount();
	}
	JCPageTable headerTable = pageTable.getHeaders();
	// Creates the header row if it is missing, so a page table built without headers can still be
	// filled.
	if (headerTable == null) {
	    headerTable = pageTable.createHeaders();
	}
	try {
            JCFrame cellFrame;
	    String valueAsString = "";
            for (int i = 0; i < columnCount; i++) {
                cellFrame = headerTable.getCellFrame(0, i);
                value = "";
		if (columnModel != null) {
		    value = columnModel.getColumn(i).getHeaderValue();
		} else if (model != null) {
		    value = model.getColumnName(i);
		}
		JCTextStyle headerStyle = null;
		if (table != null && utilizeJTableRenderer) {
		    // Tries the column's own header renderer first, then the table header's default
		    // renderer; row -1 tells setFontAndAlignment this is the header row.
		    if (columnModel != null) {
			renderer = columnModel.getColumn(i).getHeaderRenderer();
		    }
		    if (renderer == null) {
			JTableHeader jtableHeader = table.getTableHeader();
			if (jtableHeader != null) {
			    renderer = jtableHeader.getDefaultRenderer();
			}
		    }
		    if (renderer != null) {
			headerStyle = setFontAndAlignment(renderer,
			  pageTable.getHeaders().getCell(0, i).getStyle(), 
			  table, value, -1, i);
		    }
		}
		// Falls back to the header cell's own style and then to the plain default text style.
		if (headerStyle == null) {
		    headerStyle = pageTable.getHeaders().getCell(0, i)
			.getStyle();
                    if (headerStyle == null) {
                        headerStyle = defStyle;
                    }
                }
                textStyle = headerStyle;

                // An image or icon that does not fit is embedded truncated rather than dropped.
                if (value instanceof Image)  {
                    try {
                        cellFrame.embedImage(textStyle, (Image)value);
                    }
                    catch (ObjectWillNotFitException e) {
                        cellFrame.embedTruncatedImage(textStyle, (Image)value, 0, null);
                    }
                } else
                if (value instanceof Icon) {      
                    try {
                        cellFrame.embedIcon(textStyle, (Icon)value);
                    }
                    catch (ObjectWillNotFitException e) {
                        cellFrame.embedTruncatedIcon(textStyle, (Icon)value, 0, null);
                    }
                } else {
		    valueAsString = (value != null) ? value.toString() : "";
                    cellFrame.printWithNewlines(textStyle, valueAsString);
                }
            }

            // The frame is addressed by view column i while the value is read at the converted
            // model column, so the columns print in the table's on-screen order.
            for (int j = 0; j < model.getRowCount(); j++) {
                for (int i = 0; i < columnCount; i++) {
		    int index = i;
		    if (table != null) {
			index = table.convertColumnIndexToModel(i);
		    }
                    cellFrame = pageTable.getCellFrame(j, i);
                    value = model.getValueAt(j, index);
		    JCTextStyle cellStyle = null;
		    if (table != null && utilizeJTableRenderer) {
			if (columnModel != null) {
			    renderer = columnModel.getColumn(i)
				.getCellRenderer();
			}
			// Falls back to the table's default renderer for the column's class.
			if (renderer == null) {
			    renderer = table.getDefaultRenderer(
				table.getColumnClass(i));
			}
			if (renderer != null) {
			    cellStyle = setFontAndAlignment(renderer,
				pageTable.getCell(j, i).getStyle(), table, 
				value, j, i);
			}
		    }
		    // Same fallback order as the headers: renderer style, then the cell's style, then the
		    // default text style.
		    if (cellStyle == null) {
			cellStyle = pageTable.getCell(j, i)
			    .getStyle();
			if (cellStyle == null) {
			    cellStyle = defStyle;
			}
		    }
		    textStyle = cellStyle;
                    if (value instanceof Image)  {
                        try {
                            cellFrame.embedImage(textStyle, (Image)value);
                        }
                        catch (ObjectWillNotFitException e) {
                            cellFrame.embedTruncatedImage(textStyle, (Image)value, 0, null);
                        }
                    }
                    else if (value instanceof Icon) {                                                            
                        try {
                            cellFrame.embedIcon(textStyle, (Icon)value);
                        }
                        catch (ObjectWillNotFitException e) {
                            cellFrame.embedTruncatedIcon(textStyle, (Icon)value, 0, null);
                        }
                    } 
                    else  {
			valueAsString = (value != null) ? value.toString() : "";
                        cellFrame.printWithNewlines(textStyle, valueAsString);
                    }
                }
            }
        } catch (EndOfFrameException e) { 
            // the frame is full; stop printing
        }
    }

}
