package com.klg.dratafen.wizard;

import com.klg.dratafen.wizard.table.BasicTableModel;

import java.util.Vector;

/**
*  <p> This is a table model for displaying instrumentation specifiers
*      for use with the Wizard. </p>
*/
public class CodeTableModel extends BasicTableModel
{
  /**
   * Stays 0 when built with the no-argument constructor.
   */
  protected int mode;
  
  public CodeTableModel()
  {
    super();
    addColumns();
  }
  
  public CodeTableModel(Vector rows, int mode)
  {
    super();
    this.mode = mode;
    addColumns();
    setValues(rows);
  }
  
  /** Creates the columns in the JTable.
  *
  *  To modify the columns in a subclass, do something like this:
  * <pre>
  * protected void addColumns()
  * {
  *   super.addColumns();
  *   addColumn("addition col 1");
  *   addColumn("addition col 2");
  * }
  * </pre>
  */
  protected void addColumns()
  {
    addColumn("java code (methods, classes, jars, wars...)");
  }
  
  /** Adds a row to this model.  If the row is not a CodeIF,
  *  a RuntimeException is thrown. */
  public void addRow(Vector row)
  {
    // Only rows that are CodeIF, such as CodeRow, are accepted.
    if (row instanceof CodeIF)
      super.addRow(row);
    else throw new RuntimeException("can't add vectors; must add CodeIF rows");
  }
  
  public void addRow(Vector row, boolean addToEnd)
  {
    Vector data = getDataVector();
    if (addToEnd)
    {
      int rows = getRowCount();
      for (int i=rows-1; i>=0; i--)
      {
        CodeRow r = (CodeRow)data.get(i);
        String s = r.getSpec();
        if (s.length()>0)
        {
          insertRow(i+1, row);
          return;
        }
      }
    }
    addRow(row); // if we get here, just append
  }
  
  public void addRowToTop(Vector row)
  {
    insertRow(0, row);
  }
  
  /** Creates a row with an empty spec. */
  public Vector createEmptyRow()
  {
    return new CodeRow("");
  }
  
  /** Creates a row that can be added to this table.
  *  This method always returns an empty CodeRow.
  *  Behavior may be modified using subclassing.
  */
  public Vector createRow(Object row)
  {
    String spec = "";
    if (row instanceof CodeIF)
      ((CodeRow)createEmptyRow()).setSpec(spec);
    
    return createEmptyRow();
  }
  
  /** Returns the mode of this table model */
  public final int getMode()
  {
    return mode;
  }
  
  /** Sets the values of this model from the provided Vector, first
  *  clearing all rows from the model and then repopulating it
  *  with rows from the Vector.  Doesn't do anything if null.
  */
  public void setValues(Vector rows)
  {
    // Rows are cleared before the null check, so null leaves the model empty.
    setNumRows(0);
    if (rows==null) return;
    for (int i=0; i<rows.size(); i++)
      addRow(createRow(rows.get(i)), true);
  }
  
  public class CodeRow extends Vector implements CodeIF
  {
    /**
     * The spec is always held in column 0.
     */
    private static final int SPEC_COL = 0;
    
    public CodeRow() { super(); }
    
    /** Constructs a Row from a spec String. */
    public CodeRow(String spec)
    {
      super();
      add(spec);
    }
    
    public String getSpec()
    {
      Object val = elementAt(getSpecCol());
      return val==null ? null : val.toString();
    }
    
    public void setSpec(String spec)
    {
      setElementAt(spec, getSpecCol());
    }
    
    public int getSpecCol() { return SPEC_COL; }
  }
}
