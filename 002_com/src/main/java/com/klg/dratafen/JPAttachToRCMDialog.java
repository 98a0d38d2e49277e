/*
 * Dialog that turns the user's host and port into run settings for attaching to an RCM. It also
 * holds an action that disconnects the viewer from its session.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.connection.JPViewerAgent;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

public class JPAttachToRCMDialog extends AbstractRemoteDialog {
  public JPAttachToRCMDialog() {
    super(ACTION_NAME, true, false);
  }

  /////////////// remote connection methods //////////////

  /**
   * Get a new run settings object with all of our current selected info.
   */

  public RunSettings getRunSettings() {
     // Built from the current settings, then marked as an RCM attach with the temporary-files
     // directory as the snapshot directory.
     RunSettings settings = new RunSettings(RunSettingsMgr.getInstance().getCurrentSettings());
     settings.getRemote().setRemoteType(RemoteSettings.RemoteType.ATTACH_TO_RCM);
     String snapShotDir = JPConsole.instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
     settings.getVM().setSnapshotDir(snapShotDir);
     String hostName = getHostName();
     int port = getPortNumber();
     // Host and port are joined as "host:port", e.g. host "box" and port 7090 give "box:7090".
     String hostAndPort = hostName + ":" + port;
     settings.getRemote().setHostAndPort(hostAndPort);
     return settings;
  }

  /**
   * The name for this action
   */
  public static final String ACTION_NAME = "attachRCMDialog";
  public static class DetachSessionAction extends JPAction {
    public static final String ACTION_NAME = "detachSession";
    public DetachSessionAction() {
      super(ACTION_NAME);
      // Starts disabled and disables itself after each run.
      setEnabled(false);
    }
    public void actionPerformed(ActionEvent e) {
      JPViewerAgent viewer = DrataFen.app.getViewerAgent();
      // Disconnects only when a viewer agent exists and its program is still alive.
      if (viewer != null && viewer.isProgramAlive()) {
        UI_LOG.info("user disconnected from proxy");
        viewer.disconnectFromSession();
      }
      setEnabled(false);
    }
  }
  private static final Logger UI_LOG = Logger.getLogger(JPLogger.UI.getName());
}
