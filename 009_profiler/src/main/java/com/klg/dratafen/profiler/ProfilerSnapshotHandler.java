/*
 * Opens the windows shown by default for a profiler snapshot, invoking the call graph action only
 * when the general options ask for it; those options must be CombinedGeneralOptions.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunModel;
import com.klg.dratafen.SnapshotHandler;
import com.klg.dratafen.options.CombinedGeneralOptions;

public class ProfilerSnapshotHandler extends SnapshotHandler {
   public ProfilerSnapshotHandler(ProgramRunModel model) {
      super(model);
   }

   public void openDefaultWindows() {
      if (((CombinedGeneralOptions)DrataFen.app.getOptions().getGeneralOptions()).getShowCallGraph()) {
         DrataFen.getActionManager().invokeAction("callGraph");
      }

   }
}
