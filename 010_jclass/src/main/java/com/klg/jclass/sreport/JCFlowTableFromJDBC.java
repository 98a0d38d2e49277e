package com.klg.jclass.sreport;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Use this class to create a flow table based on a JDBC result set. To use this
 * class, specify the JCFlowDocument you wish to create the result set in and the
 * JDBC ResultSet.
 */
public class JCFlowTableFromJDBC {

	/**
	 * A shared fallback style, created on first use and kept for all tables.
	 */
	public static JCTextStyle defStyle = null;

    /**
     * Assuming the specified ResultSet is open and set to the correct cursor
     * position, this method creates a JCFlowTable and prints out the contents
     * of the ResultSet into it. This method will automatically generate table
     * headers based on the column labels in the ResultSet metadata.
     *
     * @param book          The flow document that contains the table. 
     * @param rs      		The result set to print out.
     * @param populate     	Populate the table immediately if true.
     */
    public static JCFlowTable createTable(JCDocument book, ResultSet rs,
                                          boolean populate) {

        JCFlowTable ftable = null;
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            Vector columnWidths = new Vector(rsmd.getColumnCount());
            for (int i = 0; i < rsmd.getColumnCount(); i++) {
                // Metadata columns are 1-based. Each width is at least 75 points, so a display
                // size of 20 gives 75.
                int width = Math.max(rsmd.getColumnDisplaySize(i+1), 75);    
                columnWidths.add(new JCUnit.Measure(JCUnit.POINTS, width));
            }
            ftable = new JCFlowTable(book, columnWidths);
            ftable.setAlignment(4);
            ftable.createHeaders();        
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        if (populate && ftable != null) {
            populateTable(ftable, rs);
        }
        return ftable;
    }

    /**
     * Assuming the specified ResultSet is open and set to the correct cursor
     * position, this method prints out the contents of the ResultSet into the
     * specified JCFlowTable. The table headers are filled with the column
     * labels in the ResultSet metadata.
     *
     * @param ftable      	The JCFlowTable to populate.
     * @param rs      		The result set to print out.
     */
    public static void populateTable(JCFlowTable ftable, ResultSet rs) {
        try {
            try {
                ResultSetMetaData rsmd = rs.getMetaData();
                JCPageTable headers = ftable.getHeaders();
                for (int i = 0; i < rsmd.getColumnCount(); i++) {
                    // Header labels go into row 0, one per result-set column.
                    JCFrame frame = headers.getCellFrame(0, i);
                    frame.printWithNewlines(deriveCellStyle(ftable.getCell(0, i)),
                                            rsmd.getColumnLabel(i+1));
                }
                int row = 0;
                // Reading starts at the cursor's current position, and the result set is left
                // exhausted afterwards.
                while (rs.next()) { 
                    ftable.addRow();
                    for (int i = 0; i < rsmd.getColumnCount(); i++) {
                        JCFrame frame = ftable.getCellFrame(i);
                        // row counts the data rows written so far and selects the cell whose style
                        // is used.
                        frame.printWithNewlines(deriveCellStyle(ftable.getCell(row, i)),
                                                rs.getString(i+1));
                    }  
                    ftable.endRow();
                    row++;
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } catch (EndOfFrameException eof_ex) {
        }
        // Runs even after an SQL error or frame overflow, so the table is always closed.
        ftable.endTable();
    }

    /**
     * Falls back to the shared default when the cell is null or has no style of its own.
     */
    protected static JCTextStyle deriveCellStyle (AbstractPageTable.Cell cell) {
        JCTextStyle style = null;
        if (defStyle == null) {
            defStyle = JCTextStyle.stringToStyle("default text");
        }

        if (cell != null) {
            style = cell.getStyle();
        }
	    if (style == null) {
		    style = defStyle;
	    }
        return style;
    }
}
