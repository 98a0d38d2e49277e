/*
 * Coverage execution log that passes both filter-vector creation and filter-string formatting to
 * the static helpers in CoverageJplFile.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPExecutionLog;

import java.util.Vector;

public class
ExecutionLog
extends JPExecutionLog {

  public ExecutionLog(final String helpKey) {
    super(helpKey);
  }

  // override base methods
  protected Vector createFilterVector(final String prefName) {
    return CoverageJplFile.createFilterVectorStatic(prefName);
  }

  protected String getFilterString(final Vector filters, final int count) {
    return CoverageJplFile.getFilterStringStatic(filters, count);
  }

}
