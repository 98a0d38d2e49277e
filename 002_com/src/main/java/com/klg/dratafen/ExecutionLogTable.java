package com.klg.dratafen;

import com.klg.dratafen.options.Options;
import com.klg.dratafen.table.JPDefaultTable;
import com.klg.dratafen.table.JPDefaultTableModel;

public class ExecutionLogTable extends JPDefaultTable {
  public ExecutionLogTable(JPDefaultTableModel model,
	JPIniFile save) {
    // Column settings are kept in the suite ini file under "ExecutionLogTable".
    super(model,"ExecutionLogTable", false, JPIniFileManager.getInstance().getSuiteIniFile());
  }

  /*******************************************************
   *  Number of rows of this table to include in an html page.
   ******************************************************/
  public int getHtmlTextRowsToInclude(){
    // Zero rows, so this table adds nothing to HTML output.
    return 0;
  }

  /*******************************************************
   *  Number of rows of this table to include in a pdf document.
   ******************************************************/
  public int getPDFRowsToInclude(Options optionsIni){
    // Zero rows, so this table adds nothing to PDF output.
    return 0;
  }
}
