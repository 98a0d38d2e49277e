package com.klg.dratafen.wizard;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.wizard.table.BasicCellRenderer;
import com.klg.dratafen.wizard.table.BasicTableView;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
*  <p> Table for viewing and editing a CodeTableModel.
*  Used to specify or view jar files or class names to be instrumented. </p>
*
*  @see CodeTableModel
*/
public class CodeTableView extends BasicTableView
{
  protected FileCellEditor fileEditor;
  protected BasicCellRenderer renderer;
  /**
   * Static, so every code table opens its chooser in the last directory browsed by any of them.
   */
  protected static File curDir = null;
  
  public CodeTableView(CodeTableModel atm)
  {
    super(atm);
    getTableHeader().setReorderingAllowed(false);
    getTableHeader().setResizingAllowed(false);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    createEditorsAndRenderers();
    // The model needs at least one row here; JTable throws on an out-of-range selection.
    setRowSelectionInterval(0,0);
  }
  
  /** Add components to the table at the given point, possibly inserting
* new rows.
*
* @param value for each CodeIF obj in value, add its string representation to the
* table, one row per comma-separated spec.
* @param mode only 0 adds anything
* @param row the row at which to add the component
* @param col the col to start
*/
  protected void addCode(CodeIF[] value, int mode, int row, int col)
  {
    // The first spec overwrites the target row. Each later spec first inserts a row at the same
    // index.
    boolean addedAny = false;
    if (value==null) return;
    if(mode==0)
    {
      for (int i=0; i<value.length; i++)
      {
        // this goofiness is to handle specs like foo.bar.Ant,junit.framework.TestCase
        //    in a single text field
        String vals[] = value[i].getSpec().split(",");
        for(int j = 0; j<vals.length; j++)
        {
          if(addedAny) insertRow(row);
          addCode(value[i], vals[j], row, col);
          addedAny = true;
        }
      }
    }
  }
  
  /** Sets the value for a particular row of the table,
* if the value is not null */
  protected void addCode(CodeIF codeObj, String newVal, int row, int col)
  {
    if (newVal==null) return;
    setValueAt(newVal, row, col);
  }
  
  /** Sets up the file cell editor, which browses for code,
*  and the cell renderer, and sets both on the code column. */
  protected void createEditorsAndRenderers()
  {
    
    BrowseCallbackAdapter fc = new BrowseCallbackAdapter(new JTextField())
    {
      public JFileChooser browseStart()
			{
        int mode = ((CodeTableModel)CodeTableView.this.getModel()).getMode();
        CodeChooser fc = new CodeChooser(mode);
        fc.setCurrentDirectory(CodeTableView.curDir);
        return fc;
      }
      
      public void browseEnd(JFileChooser fileChooser, int mode)
			{
        int row = CodeTableView.this.getEditingRow();
        int col = CodeTableView.this.getEditingColumn();
        CodeTableView.curDir = fileChooser.getCurrentDirectory();        
        // The editor is stopped first so that its own text is committed before the chosen code is
        // written into the cell.
        CodeTableView.this.editingStopped(null);
        CodeIF[] selectedCode = ((CodeChooser)fileChooser).getSelectedCode();
        
        CodeTableView.this.addCode(selectedCode, mode, row, col);
      }
    };
    fileEditor = new FileCellEditor(fc);
    renderer = new BasicCellRenderer();
    getColumnModel().getColumn(0).setCellEditor(fileEditor);
    getColumnModel().getColumn(0).setCellRenderer(renderer);
  }
  
  /** Extend this standard editor to add an option for .class or .jar
 *  files. */
  public Object convertFormat(Object stringObj, int col)
  {                                                               
    String spec = stringObj.toString();
    spec = JPUtil.trimNonJavaIdentifierChars(spec);

    // Empty input is returned unchanged.
    if (spec==null || spec.length()==0) return stringObj; //user may type into result!
    
    String pkg; 
    String clas;
    String method;
    
    // first parse out method and set it to "*()" if we needed to else parse out
    // the class and package
    if (spec.endsWith(")")) 
    {
      // fix goofy "xyz(" entry
      int i = spec.lastIndexOf('(');
      // Anything after the last '(' is dropped, e.g. "run(int)" becomes "run()".
      if (i!=spec.length()-2) 
        spec = spec.substring(0,i+1) + ')';
      
      i = spec.lastIndexOf('.');
      if(i==-1)
      {
        method = spec;
        spec = ""; //presume no package given??
      }
      else
      {
        method = spec.substring(i+1);
        spec = spec.substring(0,i); // strip method from spec
      }
    }
    else method = "*()";
    
    if(spec==null || spec.length()==0) {pkg="*";clas="*";} //empty package
    else
    {
      int j = spec.lastIndexOf('.');
      if(j==-1) 
      {
        pkg="*"; 
        clas=spec; 
      }
      else
      {
        // Only "." reaches here, giving ".*.*()".
        if (spec.length()==1) 
        {
          clas = "*"; 
          pkg=""; 
        }
        else
        {
          pkg=spec.substring(0, j);
          clas=spec.substring(j+1);
        }
      }
    }
    
    StringBuffer val = new StringBuffer();
    val.append(pkg);
    val.append(".");
    val.append(clas);
    val.append(".");
    val.append(method);
    return val.toString();
  }
  
}
