package com.klg.jclass.sreport;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
* Populates a <code>JCPageTable</code> with values from a <code>ResultSet</code>.
* The column headers are taken from the column labels of the result.
*/
public class JCPageTableFromJDBC
{
    // The "default" style to use, if a cell does not have a specific
    // text style associated with it. Created on first use.
    public static JCTextStyle defStyle = null;
    
 /**
  * Creates a <code>JCPageTable</code> containing the number of columns returned by <code>ResultSet</code>.
  * populate = true would place the data from the <code>ResultSet</code> 
  * in the table as well.
  * You must call <code>ResultSet.close()</code> yourself to free the database handle
  * when you are done.
  */
  public static JCPageTable createTable(JCDocument document, ResultSet results, boolean populate)
  { JCPageTable table = null;
    // An SQLException from the metadata is printed and not rethrown, so the returned table can be
    // null when building did not finish.
    try{
      ResultSetMetaData meta = results.getMetaData();
      // JDBC columns are numbered from 1, hence i + 1 below. The vector holds one width per
      // column.
      Vector widths         = new Vector (meta.getColumnCount());

      // Make the column width the display width, at least 75 points
      for (int i = 0; i < meta.getColumnCount(); i++)
      { int w = Math.max(meta.getColumnDisplaySize(i + 1), 75);
        // A column with display size 20 gets 75 points; one with display size 120 gets 120 points.
        widths.add(new JCUnit.Measure(JCUnit.POINTS, w));
      }
      table = new JCPageTable(document, widths);
      table.setAlignment(4);

      // create headers from table
      table.createHeaders();
    } catch (SQLException e) { e.printStackTrace(); }
    
    // Rows are read from the cursor's current position, so rows already passed with next() are not
    // printed.
    if (populate && table != null)
    {// populate the table
     populateTable(table, results);
    }
    
    return table;
  }
  
 /**
  * Fill the <code>JCPageTable</code> with the values from the <code>ResultSet</code>.
  * The flow in terms of pages will be influenced by the size of the table.
  * You must call <code>ResultSet.close()</code> yourself to free the database handle
  * when you are done.
  */
  public static void populateTable(JCPageTable table, ResultSet results)
  { 
    // The outer try catches EndOfFrameException from any print call. Printing stops at that cell,
    // and the remaining rows stay unread without any error.
    try{
      try{
        // Set up control variables for each cell print attempt
        ResultSetMetaData meta = results.getMetaData();
        
        JCPageTable headerTable     = table.getHeaders();

        JCTextStyle headerStyle;
        JCTextStyle bodyStyle;
        // print each column header
        for (int i = 0; i < meta.getColumnCount(); i++)
        {
          // Headers live in the separate header table, always in row 0. Body row i matches the
          // i-th row read from the cursor in this call.
          headerStyle = deriveCellStyle(headerTable.getCell(0,i));
        
          JCFrame cellFrame = headerTable.getCellFrame(0, i);
          cellFrame.printWithNewlines(headerStyle, meta.getColumnLabel(i + 1));
        }
        
        
        
        // loop across result set
        for (int i = 0; results.next(); i++)
        {// new row
            // put data in the cells based on column and row
            for (int j = 0; j < meta.getColumnCount(); j++)
            {
              // set up style for this cell
              bodyStyle = deriveCellStyle(table.getCell(i, j));

              JCFrame cellFrame = table.getCellFrame(i, j);

              cellFrame.printWithNewlines(bodyStyle, results.getString(j + 1));
            }
        }
      } catch (SQLException e) { e.printStackTrace(); }
      
    } catch (EndOfFrameException e) { 
            // the frame is full; stop printing
    }
  }
  
  /**
   * Derive the <code>JCTextStyle</code> for a cell of a table.
   * The style is the style in the cell (if any), or the default style.
   * The cell and table instances will not be modified in any way.
   */
  protected static JCTextStyle deriveCellStyle(AbstractPageTable.Cell cell)
  { JCTextStyle style = null;
  
    // Set the default style for the "table" if not already set.
    if (defStyle == null)
     defStyle = JCTextStyle.stringToStyle("default text");
     
    // A null cell and a cell without a style both fall back to the shared default, which is
    // created once and kept in the static field.
    if (cell != null)
    { // overlay the cell style
      style = cell.getStyle();
    }
    // check that a style is set
    if (style == null)
     style = defStyle;
    return style;
  }
}
