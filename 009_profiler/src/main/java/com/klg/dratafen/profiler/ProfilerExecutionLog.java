/*
 * Hands filter parsing and formatting to ProfilerJplFile's static helpers, so the log and jpl
 * files share one filter syntax.
 */
package com.klg.dratafen.profiler;

import java.util.Vector;

public class ProfilerExecutionLog extends com.klg.dratafen.JPExecutionLog {


  public ProfilerExecutionLog(String title) {
    super(title);
  }


  protected Vector createFilterVector(String prop) {
    return ProfilerJplFile.createFilterVectorStatic(prop);
  }



  protected String getFilterString(Vector filterV, int index) {
    return ProfilerJplFile.getFilterStringStatic(filterV, index);
  }





}
