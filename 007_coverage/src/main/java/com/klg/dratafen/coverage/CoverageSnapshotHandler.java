/*
 * When asked to open default windows, invokes the browser action, but only if the combined general
 * options enable the coverage browser.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.ProgramRunModel;
import com.klg.dratafen.SnapshotHandler;
import com.klg.dratafen.options.CombinedGeneralOptions;

public class CoverageSnapshotHandler extends SnapshotHandler {

  public CoverageSnapshotHandler(ProgramRunModel runModel){
      super(runModel);
  }

  public void openDefaultWindows() {

    if (((CombinedGeneralOptions)
      JPConsole.instance.getOptions().getGeneralOptions()).getShowCoverageBrowser()) {
      JPApplication.getActionManager().invokeAction("browser");
    }

  }


}
