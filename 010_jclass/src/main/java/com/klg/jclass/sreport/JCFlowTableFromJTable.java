package com.klg.jclass.sreport;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Use this class to create a flow table based on the contents of a JTable
 * or to populate a flow table from a JTable.
 */
public class JCFlowTableFromJTable extends AbstractPageTableFromJTable {

    /**
     * Create a new JCFlowTable with the same structure and data as the 
     * specified JTable.
     *
     * @param book          The JCFlowDocument to add the table to.
     * @param jtable        The JTable that will be used to create and populate
     *                      the flow table.
     * @param populate      Populate the table immediately if true.
     */
    public static JCFlowTable createTable(JCDocument book, JTable jtable,
                                           boolean populate) {
        // Data comes from the JTable's model, so view sorting or filtering is not reflected.
        return createTable(book, jtable.getModel(), jtable, populate);
    }

    /**
     * Create a new JCFlowTable with the same structure and data contents as 
     * the given JTable and optionally show default table decorations.
     *
     * @param book          The JCFlowDocument to add the table to.
     * @param model         The TableModel that will be used to create the
     *                      flow table from a JTable.
     * @param populate      Populate the table immediately if true.
     */
    public static JCFlowTable createTable(JCDocument book, 
                                          TableModel model, 
                                          boolean populate) {
        return createTable(book, model, null, populate);
    }

    /**
     * Create a new JCFlowTable with the same structure data contents as 
     * the specified JTable and optionally show default table decorations.
     *
     * @param model         The TableModel that will be used to create the
     *                      flow table from a JTable.
     * @param book          The JCFlowDocument to add the table to.
     * @param jtable        A JTable used to specifiy table decorations and
     *                      other properties. The jtable may have a TableModel
     *                      different from model (for example, a sorting or
     *                      filtering TableModel), but the data contents will
     *                      not be used to populate the flow table.
     * @param populate      Populate the table immediately if true.
     */
    protected static JCFlowTable createTable(JCDocument book, 
                                             TableModel model, 
                                             JTable jtable,
                                             boolean populate) {
		Vector widths = null;
        javax.swing.table.TableColumnModel columnModel = null;
        int col_count = 0;
        // With a JTable, columns follow its view column model. With neither a JTable nor a model,
        // the table has no columns.
        if (jtable != null) {
            columnModel = jtable.getColumnModel();
            col_count = jtable.getColumnCount();
        } else if (model != null) {
            col_count = model.getColumnCount();
        }

        widths = new Vector(col_count);
        for (int i = 0; i < col_count; i++) {
            int width = AbstractPageTableFromJTable.defaultColumnWidth;
            if (columnModel != null) {
                // The preferred width in pixels is passed as a point measure with no conversion.
                width = columnModel.getColumn(i).getPreferredWidth();
            }
            widths.add(new JCUnit.Measure(JCUnit.POINTS, width));
        }
        JCFlowTable ftable = new JCFlowTable(book, widths);
        ftable.setAlignment(4);
        // Headers are always created on this path.
        ftable.createHeaders();
        if (populate) {
            // Styles are applied whenever a JTable is supplied.
            populateTable(ftable, model, jtable, true);
        }
        return ftable;
    }

    /**
     * Populate the specified flow table from the contents of a JTable. 
     * Please note that the flow table will be populated using the 
     * contents of the JTable's model, not the JTable itself. If the
     * JTable uses sorting or filtering, the flow table will contain
     * rows from the JTable's model.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param jtable    		The JTable whose data will be used to populate
     *                             	the contents of ftable. It is assumed that
     *                             	ftable will contain the same number of rows and
     *                             	columns as jtable's model.
     */
    public static void populateTable(JCFlowTable ftable, JTable jtable) {
        populateTable(ftable, jtable.getModel(), jtable, true);
    }

    /**
     * Populate the specified flow table from the contents of a JTable. 
     * Please note that the flow table will be populated using the 
     * contents of the JTable's model, not the JTable itself. If the
     * JTable uses sorting or filtering, the flow table will contain
     * rows from the JTable's model.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param jtable    		The JTable whose data will be used to populate
     *                             	the contents of ftable. It is assumed that
     *                             	ftable will contain the same number of rows and
     *                             	columns as jtable's model.
     * @param includeStyle      Use the table style when populating the table
     *                             if this flag is true.
     */
    public static void populateTable(JCFlowTable ftable, JTable jtable, boolean includeStyle) {
        // includeStyle false keeps the flow table's own cell styles.
        populateTable(ftable, jtable.getModel(), jtable, includeStyle);
    }


	/**
     * Populate the existing flow table from the data contents specified by
     * model.
     * 
     * @param ftable   			The JCFlowTable to populate.
     * @param model        		The TableModel whose data will be used to populate
     *                             	the contents of ftable. It is assumed that
     *                             	ftable will contain the same number of rows and
     *                             	columns.
     */
    public static void populateTable(JCFlowTable ftable, TableModel model) {
        // With no JTable, headers are the model's column names and no renderer styles are used.
        populateTable(ftable, model, null, false);
    }

	/**
     * Populate the specified flow table from the contents specified by model
     * and optional table style metadata provided by jtable. If non-null, jtable
     * is used to provide style metadata for the flow table and the table style
     * will be applied when populating the table.
     * <p>
     * The ftable does not attempt to reflect the appearance of jtable -- the
     * jtable style is only used to set the style for the ftable table cells
     * when populating the flow table.
     *
     * @param model       	The TableModel that will be used to populate ftable.
     * @param ftable   		The JCFlowTable to populate.
     * @param jtable        The JTable that specifies styles for ftable.
     * @param includeStyle  Apply the jtable style metadata to the flow table.
     */
    protected static void populateTable(JCFlowTable ftable, 
                                        TableModel model,
                                        JTable jtable, 
                                        boolean includeStyle) {
        int col_count = 0;
        JCTextStyle style = JCTextStyle.stringToStyle("default text");
        // Kept as the last fallback, since style is reset to null for each cell.
        JCTextStyle defaultStyle = style;
        TableColumnModel columnModel = null;
        JTableHeader columnHeaders = null;
        if (jtable != null) {
            columnModel = jtable.getColumnModel();
            col_count = jtable.getColumnCount();
        } else {
            if (model != null) {
                col_count = model.getColumnCount();
            }
        }
	    JCPageTable headers = ftable.getHeaders();
        // Headers are created here if the flow table has none, so labels always have a place to
        // go.
        if (headers == null) {
            headers = ftable.createHeaders();
        }

        try {
            TableCellRenderer cellRenderer = null;
            for (int i = 0; i < col_count; i++) {
                JCFrame frame = headers.getCellFrame(0, i);
                // Stays empty when there is neither a column model nor a model.
                java.lang.Object label = "";
                if (columnModel != null) {
                    // Header values come from the view column model, so they follow on-screen
                    // column order.
                    label = columnModel.getColumn(i).getHeaderValue();
                } else if (model != null) {
                    label = model.getColumnName(i);
                }
                // null means not yet chosen. The fallback order is the renderer-derived style,
                // then the cell's own style, then defaultStyle.
                style = null;
                if (jtable != null && includeStyle) {
                    if (columnModel != null) {
                        cellRenderer = columnModel.getColumn(i).getHeaderRenderer();
                    }
                    if (cellRenderer == null) {
                        columnHeaders = jtable.getTableHeader();
                        if (columnHeaders != null) {
                            cellRenderer = columnHeaders.getDefaultRenderer();
                        }
                    }
                    if (cellRenderer != null) {
                        AbstractPageTable.Cell cell = ftable.getHeaders().getCell(0, i);
                        JCTextStyle startStyle = cell.getStyle();
                        // Row index -1 is passed for the header row.
                        style = setFontAndAlignment(cellRenderer, startStyle, jtable, 
                                                    label, -1, i);
                    }
                }
                if (style == null) {
                    style = ftable.getHeaders().getCell(0, i).getStyle();
	                if (style == null) {
		                style = defaultStyle;
	                }
                }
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
                    frame.printWithNewlines(style, label != null ?
                                            label.toString() : "");
                }
            }
            // The row count always comes from the model, so model must be non-null here even when
            // a JTable is given. Rows appear in model order.
            for (int row = 0; row < model.getRowCount(); row++) {
                ftable.addRow();
                for (int i = 0; i < col_count; i++) {
                    int convertedIndex = i;
                    if (jtable != null) {
                        // Flow columns follow view order, and each view index is mapped to its
                        // model column. If model column 2 is shown first, view column 0 reads
                        // model column 2.
                        convertedIndex = jtable.convertColumnIndexToModel(i);
                    }
                    JCFrame frame = ftable.getCellFrame(i);
			        java.lang.Object value = model.getValueAt(row, convertedIndex);
                    style = null;
                    if (jtable != null && includeStyle) {
                        if (columnModel != null) {
                            cellRenderer = columnModel.getColumn(i).getCellRenderer();
                        }
                        if (cellRenderer == null) {
                            // The default renderer is chosen by the class of the view column.
                            cellRenderer = jtable.getDefaultRenderer(jtable.getColumnClass(i));
                        }
                        if (cellRenderer != null) {
                            AbstractPageTable.Cell cell = ftable.getCell(i);
                            JCTextStyle startStyle = cell.getStyle();
                            style = setFontAndAlignment(cellRenderer, startStyle, jtable, 
                                                        value, row, i);
                        }
                    }
                    if (style == null) {
                        style = ftable.getCell(i).getStyle();
	                    if (style == null) {
		                    style = defaultStyle;
	                    }
                    }
                    // An image or icon that does not fit the frame is embedded truncated rather
                    // than aborting the table.
                    if (value instanceof java.awt.Image) {
                        try {
    			            frame.embedImage(style, (java.awt.Image)value);
                        } catch (ObjectWillNotFitException exw) {
				            frame.embedTruncatedImage(style, (java.awt.Image)value, 
                                                  0,
                                                  null);	
                        }
                    } else if (value instanceof javax.swing.Icon) {
                        try {
				            frame.embedIcon(style, (javax.swing.Icon)value);
                        } catch (ObjectWillNotFitException exw) {
				            frame.embedTruncatedIcon(style, (javax.swing.Icon)value, 
                                                   0,
                                                   null);	
                        }
                    } else {
                        // A null value prints as empty text, so the cell is still filled.
                        frame.printWithNewlines(style, value != null ?
                                                value.toString() : "");
                    }
                }
                ftable.endRow();
            }
        } catch (EndOfFrameException exf) {
        }
        // Runs even when an EndOfFrameException cut population short, so the table is always
        // closed.
        ftable.endTable();
    }
}
