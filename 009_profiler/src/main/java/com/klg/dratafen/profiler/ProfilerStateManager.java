/*
 * Keeps profiler actions enabled in step with program and snapshot state. programStateChanged
 * first disables every runtime action. If the program is running, it starts the deadlock manager
 * and enables the runtime tools. If the run aborted, disconnected, closed or is still downloading
 * snapshots, it shuts the deadlock manager down. If there is no agent or the run has ended, the
 * runtime buttons stay disabled. snapshotStateChanged enables the snapshot actions exactly when a
 * current snapshot exists.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPApplicationStateManager;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.options.CombinedSessionOptions;
import com.klg.dratafen.profiler.deadlock.DeadlockManager;

public class ProfilerStateManager implements JPApplicationStateManager {
   public boolean isUseCaseSupported() {
      return true;
   }

   public void programStateChanged() {
      JPActionManager mgr = JPApplication.getActionManager();
      String[] runActions = JPConsole.prof.getRuntimeActions();

      int idx;
      // Disabling everything first means any runtime action not re-enabled below stays off, for
      // example "showDeadlocks", which the running branch explicitly leaves disabled.
      for(idx = 0; idx < runActions.length; ++idx) {
         mgr.setEnabled(runActions[idx], false);
      }

      JPViewerAgent agent = JPConsole.instance.getViewerAgent();
      // Without an agent no session is connected, so the runtime buttons are forced off.
      if (agent == null) {
         this.handleRuntimeButtons();
      } else if (agent.isProgramRunning()) {
         DeadlockManager.getInstance().initializeDeadlockManager();
         // The heap chart opens automatically only for analysis type 1 with the session's
         // heap-usage option set.
         if (agent.getAnalysisType() == 1 && ((CombinedSessionOptions)JPConsole.instance.getOptions().getSessionOptions()).getShowHeapUsage()) {
            JPConsole.prof.showHeapUsageChart();
         }

         mgr.setEnabled("takeSnapshot", true);
         mgr.setEnabled("requestgc", true);
         mgr.setEnabled("performanceRuntimeMemory", true);
         mgr.setEnabled("showDeadlocks", false);
      } else if (agent.isProgramAborted() || agent.isProgramDisconnected() || agent.didVMAgentCloseOK() || agent.isStillDownloadingSnapshots()) {
         DeadlockManager.getInstance().shutdownDeadlockManager();
         this.handleRuntimeButtons();
      }

   }

   public void snapshotStateChanged() {
      JPActionManager mgr = JPApplication.getActionManager();
      boolean useSnapActionsOnly = JPConsole.instance.getCurrentSnapshot(1, false) != null;
      String[] actions = JPConsole.prof.getSnapshotActions();

      for(int idx = 0; idx < actions.length; ++idx) {
         mgr.setEnabled(actions[idx], useSnapActionsOnly);
      }

   }

   /**
    * Besides the runtime tools, this also disables the use-case start and finish actions.
    */
   private void handleRuntimeButtons() {
      JPActionManager mgr = JPApplication.getActionManager();
      mgr.setEnabled("takeSnapshot", false);
      mgr.setEnabled("requestgc", false);
      mgr.setEnabled("performanceRuntimeMemory", false);
      mgr.setEnabled(Snapshot.START_USE_CASE, false);
      mgr.setEnabled(Snapshot.FINISH_USE_CASE, false);
   }
}
