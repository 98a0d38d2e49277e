/*
 * Keeps the coverage actions enabled or disabled to match the session through the shared action
 * manager. programStateChanged first turns off every runtime action, then turns the snapshot
 * action and possibly the runtime browser back on only while a connected program is running.
 * snapshotStateChanged switches all snapshot actions on or off together.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPApplicationStateManager;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.connection.JPViewerAgent;

/* JPApplicationStateManager which handles button enabling for a
   Coverage use case.
*/
public class CoverageStateManager implements JPApplicationStateManager {

  public boolean isUseCaseSupported() {
    return true;
  }

  public void programStateChanged() {
    JPActionManager am = JPApplication.getActionManager();
    // disable all of them initially
    String[] causes = JPConsole.cov.getRuntimeActions();
    for (int i = 0; i < causes.length; i++) {
      am.setEnabled(causes[i], false);
    }
    JPViewerAgent agent = JPConsole.instance.getViewerAgent();
    // With no viewer agent there is no session, so the runtime and use-case actions are also
    // turned off.
    if (agent == null) {
      handleRuntimeButtons();
    } else if (agent.isProgramRunning()) {
      // The runtime browser is enabled only when the agent reports analysis type 2, while taking a
      // snapshot is allowed for any running program.
      if (agent.getAnalysisType() == 2) {
        am.setEnabled("ShowCoverageRuntimeBrowserAction", true);
      }
      am.setEnabled("takeSnapshot", true);
    } else if (agent.isProgramFinished() ||
        agent.isProgramAborted() ||
        agent.didVMAgentCloseOK() ||
        agent.isStillDownloadingSnapshots()) {
      handleRuntimeButtons();
    }
  }

  public void snapshotStateChanged() {
    JPActionManager am = JPApplication.getActionManager();
    // snapshot action buttons
    boolean enable = (JPConsole.instance.getCurrentSnapshot(2, false) != null);
    String[] actions = JPConsole.cov.getSnapshotActions();
    for (int i = 0; i < actions.length; i++) {
      am.setEnabled(actions[i], enable);
    }
  }

  /**
   * Disables the runtime browser, the snapshot action, and the start and finish use-case actions
   * named by Snapshot.
   */
  private void handleRuntimeButtons() {
    JPActionManager am = JPApplication.getActionManager();
    am.setEnabled("ShowCoverageRuntimeBrowserAction", false);
    am.setEnabled("takeSnapshot", false);
    am.setEnabled(Snapshot.START_USE_CASE, false);
    am.setEnabled(Snapshot.FINISH_USE_CASE, false);
  }
}
