/*
 * Builds the heap-mode toolbar through a factory. produceToolBar creates the bar.
 * produceRuntimeGroup lays out the file, session and runtime memory buttons, and
 * produceAnalysisGroup lays out the view, diff, log and report buttons. Each button is created
 * from an action name, including names such as heapRuntimeMemory and showInstancesView that
 * HeapStateManager enables and disables.
 */
package com.klg.dratafen.heap;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPToolBarButton;

import javax.swing.JComponent;

public class HeapToolBar extends JPToolBar
{
  public HeapToolBar(String s)
  {
    super(s);
  }

  public static class Factory extends JPToolBar.Factory
  {
    public JPToolBar produceToolBar(String name)
    {
      return new HeapToolBar(name);
    }

    public JPPanel produceRuntimeGroup()
    {
      JPPanel runtimeGroup = new JPPanel();

      // Sub-groups sit in one row with a gap of 5 between them, wider than the gap of 1 used
      // between buttons inside each group.
      runtimeGroup.setLayout(new JCGridLayout(1, 0, 5, 1));

      JPPanel fileActions = new JPPanel("fileActions");
      fileActions.setLayout(new JCGridLayout(1, 0, 1, 1));
      fileActions.add(JPToolBarButton.create("open"));
      fileActions.add(JPToolBarButton.create("saveSnapshot"));
      fileActions.add(JPToolBarButton.create("print"));
      runtimeGroup.add(fileActions);

      JPPanel sessionActions = new JPPanel();
      sessionActions.setLayout(new JCGridLayout(1, 0, 1, 1));

      sessionActions.add(JPToolBarButton.create("run"));

      sessionActions.add(JPToolBarButton.create("openSettings"));
      sessionActions.add(JPToolBarButton.create("loadSettingsFile"));

      sessionActions.add(JPToolBarButton.create("attachSession"));
      sessionActions.add(JPToolBarButton.create("detachSession"));

      runtimeGroup.add(sessionActions);

      // The runtime memory button goes last, in its own sub-panel after the session buttons.
      addRuntimeToolsToBar(runtimeGroup);

      return runtimeGroup;
    }

    /**
     * Being static and accepting any JComponent, this can add the runtime memory panel to a
     * container without a factory instance.
     */
    public static void addRuntimeToolsToBar(JComponent runtimeGroup)
    {
      JPPanel panel = new JPPanel();

      panel.setLayout(new JCGridLayout(1, 0, 1, 1));
      panel.add(JPToolBarButton.create("heapRuntimeMemory"));

      runtimeGroup.add(panel);
    }

    public JPPanel produceAnalysisGroup()
    {
      // This group panel gets a name, "heapActions", unlike the runtime group and its session
      // sub-panel.
      JPPanel analysisGroup = new JPPanel("heapActions");
      analysisGroup.setLayout(new JCGridLayout(1, 0, 1, 1));

      analysisGroup.add(JPToolBarButton.create("showInstancesView"));
      analysisGroup.add(JPToolBarButton.create("showLocationsView"));
      analysisGroup.add(JPToolBarButton.create("showGarbageMonitorView"));
      analysisGroup.add(JPToolBarButton.create("heapSnapDiffOpenDialog"));

      analysisGroup.add(JPToolBarButton.create("executionLog"));
      analysisGroup.add(JPToolBarButton.create("report"));

      return analysisGroup;

    }
  }

}
