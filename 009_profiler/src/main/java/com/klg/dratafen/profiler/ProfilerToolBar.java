/*
 * Builds the profiler's toolbar through a nested factory that creates the bar and fills its
 * runtime and analysis button groups. Each group is a one-row JCGridLayout panel of buttons
 * created by action name, so the names must match registered actions such as those
 * ProfilerStateManager enables. The runtime group nests the file, session and runtime-tool
 * sub-groups inside an outer row.
 */
package com.klg.dratafen.profiler;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPToolBarButton;

import javax.swing.JComponent;

public class ProfilerToolBar extends JPToolBar {
   public ProfilerToolBar(String name) {
      super(name);
   }

   static class Factory extends JPToolBar.Factory {
      public JPToolBar produceToolBar(String name) {
         return new ProfilerToolBar(name);
      }

      public JPPanel produceRuntimeGroup() {
         JPPanel group = new JPPanel();
         // One row with as many columns as there are children; the outer row uses a spacing value
         // of 5 between sub-groups, while the inner groups use 1 between buttons.
         group.setLayout(new JCGridLayout(1, 0, 5, 1));
         JPPanel studioGroup = new JPPanel("fileActions");
         studioGroup.setLayout(new JCGridLayout(1, 0, 1, 1));
         studioGroup.add(JPToolBarButton.create("open"));
         studioGroup.add(JPToolBarButton.create("saveSnapshot"));
         studioGroup.add(JPToolBarButton.create("print"));
         group.add(studioGroup);
         JPPanel preferencesGroup = new JPPanel();
         preferencesGroup.setLayout(new JCGridLayout(1, 0, 1, 1));
         preferencesGroup.add(JPToolBarButton.create("run"));
         preferencesGroup.add(JPToolBarButton.create("openSettings"));
         preferencesGroup.add(JPToolBarButton.create("loadSettingsFile"));
         preferencesGroup.add(JPToolBarButton.create("attachSession"));
         preferencesGroup.add(JPToolBarButton.create("detachSession"));
         group.add(preferencesGroup);
         // The runtime tools are appended last, after the file and session groups.
         addRuntimeToolsToBar(group);
         return group;
      }

      /**
       * Static and public so any component can receive the runtime memory and deadlock buttons;
       * their enabled state is then driven by the action ids toggled in ProfilerStateManager.
       */
      public static void addRuntimeToolsToBar(JComponent bar) {
         JPPanel runtimeToolsGroup = new JPPanel();
         runtimeToolsGroup.setLayout(new JCGridLayout(1, 0, 1, 1));
         runtimeToolsGroup.add(JPToolBarButton.create("performanceRuntimeMemory"));
         runtimeToolsGroup.add(JPToolBarButton.create("showDeadlocks"));
         bar.add(runtimeToolsGroup);
      }

      /**
       * Analysis buttons appear left to right in the order added: call graph, method list,
       * snapshot diff, execution log, report.
       */
      public JPPanel produceAnalysisGroup() {
         JPPanel performanceGroup = new JPPanel("perfActions");
         performanceGroup.setLayout(new JCGridLayout(1, 0, 1, 1));
         performanceGroup.add(JPToolBarButton.create("callGraphNavigator"));
         performanceGroup.add(JPToolBarButton.create("methodListNavigator"));
         performanceGroup.add(JPToolBarButton.create("perfSnapDiffOpenDialog"));
         performanceGroup.add(JPToolBarButton.create("executionLog"));
         performanceGroup.add(JPToolBarButton.create("report"));
         return performanceGroup;
      }
   }
}
