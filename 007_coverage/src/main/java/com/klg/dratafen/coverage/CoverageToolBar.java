/*
 * Builds the coverage tool bar through a factory that subclasses JPToolBar.Factory. produceToolBar
 * returns a CoverageToolBar, and the two group methods assemble panels of buttons created from
 * action names. The runtime group nests three panels in order: file actions, session control, and
 * use-case and snapshot buttons. The analysis group holds the view buttons.
 */
package com.klg.dratafen.coverage;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.util.OSUtilities;

public class
CoverageToolBar extends JPToolBar {
  public CoverageToolBar(String title){
    super(title);
  }

  static class Factory extends JPToolBar.Factory {
    public JPToolBar produceToolBar(String title) {
      return new CoverageToolBar(title);
    }
    public JPPanel produceRuntimeGroup() {
      final JPPanel runtime = new JPPanel();
      runtime.setLayout(new JCGridLayout(1, 0, 5, 1));
      final JPPanel fileActions = new JPPanel("fileActions");
      fileActions.setLayout(new JCGridLayout(1, 0, 1, 1));
      fileActions.add(JPToolBarButton.create("open"));
      fileActions.add(JPToolBarButton.create("saveSnapshot"));
      // The print button is added only on non-Unix platforms, so the file group has four buttons
      // on Unix and five elsewhere.
      if ( !OSUtilities.isUnix)
        fileActions.add(JPToolBarButton.create("print"));
      fileActions.add(JPToolBarButton.create("merge"));
      fileActions.add(JPToolBarButton.create("baseline"));
      runtime.add(fileActions);
      // The session panel holds the controls for running, settings, and attaching to or detaching
      // from a session.
      final JPPanel session = new JPPanel();
      session.setLayout(new JCGridLayout(1, 0, 1, 1));
      session.add(JPToolBarButton.create("run"));
      session.add(JPToolBarButton.create("openSettings"));
      session.add(JPToolBarButton.create("loadSettingsFile"));
      session.add(JPToolBarButton.create("attachSession"));
      session.add(JPToolBarButton.create("detachSession"));
      runtime.add(session);
      // The snapshot panel is added to runtime before its buttons are created, but it still ends
      // up third, after the file and session panels.
      final JPPanel snapshot = new JPPanel();
      runtime.add(snapshot);
      snapshot.setLayout(new JCGridLayout(1, 0, 1, 1));
      snapshot.add(JPToolBarButton.create("startUseCase"));
      snapshot.add(JPToolBarButton.create("finishUseCase"));
      snapshot.add(JPToolBarButton.create("takeSnapshot"));
      return runtime;
    }
    /**
     * A single panel named "actions" holds the browser, source, report and execution log view
     * buttons.
     */
    public JPPanel produceAnalysisGroup() {
      final JPPanel analysis = new JPPanel("actions");
      analysis.setLayout(new JCGridLayout(1, 0, 1, 1));
      analysis.add(JPToolBarButton.create("browser"));
      analysis.add(JPToolBarButton.create("source"));
      analysis.add(JPToolBarButton.create("report"));
      analysis.add(JPToolBarButton.create("executionLog"));
      return analysis;
    }
  }
}
