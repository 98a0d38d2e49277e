/*
 * Builds the button groups for the main toolbar. A factory subclass hands out CombinedToolBar
 * instances and fills panels with buttons that are created by action name. The runtime group has
 * three parts in order: file buttons plus each analysis type's global actions, then
 * session-control buttons, then each analysis type's runtime actions. The analysis group holds
 * each analysis type's snapshot actions followed by fixed snapshot tools. Every group reads its
 * analysis types from JPConsole.instance, so that must be set before these methods run.
 */
package com.klg.dratafen;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPToolBarButton;

import javax.swing.JComponent;

public class CombinedToolBar extends JPToolBar {
	public CombinedToolBar(String name) {
		super(name);
	}

	public static class Factory extends JPToolBar.Factory {
		public JPToolBar produceToolBar(String name) {
			return new CombinedToolBar(name);
		}

		public JPPanel produceRuntimeGroup() {
			JPPanel panel = new JPPanel();
			// The outer panel uses a 5 where each inner sub-panel uses 1, which spaces the
			// sub-groups apart from the buttons inside them.
			panel.setLayout(new JCGridLayout(1, 0, 5, 1));

			JPPanel subPanel = new JPPanel("fileActions");
			subPanel.setLayout(new JCGridLayout(1, 0, 1, 1));
			subPanel.add(JPToolBarButton.create("open"));
			subPanel.add(JPToolBarButton.create("saveSnapshot"));
			subPanel.add(JPToolBarButton.create(ConsoleMainFrame.PrintAction.ACTION_NAME));
			// Buttons follow the order of the analysis types, then the order of each type's global
			// actions.
			AbstractAnalysis[] anls = JPConsole.instance.getAnalysisTypes();
			for (int i = 0; i < anls.length; i++) {
				String[] actions = anls[i].getGlobalActions();
				for (int a = 0; a < actions.length; a++) {
					subPanel.add(JPToolBarButton.create(actions[a]));
				}
			}
			panel.add(subPanel);

			subPanel = new JPPanel();
			subPanel.setLayout(new JCGridLayout(1, 0, 1, 1));
			subPanel.add(JPToolBarButton.create("run"));
			subPanel.add(JPToolBarButton.create("openSettings"));
			subPanel.add(JPToolBarButton.create("loadSettingsFile"));
			subPanel.add(JPToolBarButton.create("attachSession"));
			subPanel.add(JPToolBarButton.create("detachSession"));
			panel.add(subPanel);

			addRuntimeToolsToBar(panel);

			return panel;
		}

		/**
		 * Static and typed as JComponent, so it appends one strip of runtime-action buttons to any
		 * container passed in. Here that container is the runtime group, as its last sub-panel.
		 */
		public static void addRuntimeToolsToBar(JComponent group) {
			JPPanel subPanel = new JPPanel();
			subPanel.setLayout(new JCGridLayout(1, 0, 1, 1));
			AbstractAnalysis[] anls = JPConsole.instance.getAnalysisTypes();
			for (int i = 0; i < anls.length; i++) {
				String[] actions = anls[i].getRuntimeActions();
				for (int a = 0; a < actions.length; a++) {
					subPanel.add(JPToolBarButton.create(actions[a]));
				}
			}
			group.add(subPanel);
		}

		public JPPanel produceAnalysisGroup() {
			JPPanel panel = new JPPanel("heapActions");
			panel.setLayout(new JCGridLayout(1, 0, 1, 1));
			AbstractAnalysis[] anls = JPConsole.instance.getAnalysisTypes();
			for (int i = 0; i < anls.length; i++) {
				String[] actions = anls[i].getSnapshotActions();
				for (int a = 0; a < actions.length; a++) {
					panel.add(JPToolBarButton.create(actions[a]));
				}
			}
			// These three buttons come after all per-analysis snapshot actions.
			panel.add(JPToolBarButton.create("snapDiffOpenDialog"));
			panel.add(JPToolBarButton.create("executionLog"));
			panel.add(JPToolBarButton.create("report"));

			return panel;
		}
	}
}
