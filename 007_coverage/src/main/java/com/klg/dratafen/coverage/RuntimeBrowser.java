/*
 * Swing panel that shows live coverage data, with a class table above a method data view and a
 * status bar reporting the catch-block filter. Coverage messages from the broker arrive on any
 * thread, and each handler queues its work on the Swing event thread. There the work updates the
 * table model under classListLock and re-sorts while keeping the selection. initState registers
 * the listeners, restores ini layout and asks a running program to resend coverage data.
 * storeState reverses this, saves the layout and nulls classTable so that updates still queued are
 * dropped. The nested Action shows the existing view or creates a new one.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.coverage.table.RuntimeClassTable;
import com.klg.dratafen.coverage.table.RuntimeClassTableModel;
import com.klg.dratafen.messages.ClearDataReqMsg;
import com.klg.dratafen.messages.CovClassInfoMsg;
import com.klg.dratafen.messages.CovHitDataMsg;
import com.klg.dratafen.messages.CovMethodInfoMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.options.CombinedOptions;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class RuntimeBrowser extends JPPanel
                      implements JPMessageListener, JPTabbedView {
	public  static final String BROWSER_NAME = "RuntimeBrowser";

	/**
	 * Static, so one lock is shared by every RuntimeBrowser; each queued update holds it while it
	 * changes the class table model.
	 */
	static Object classListLock = new Object();

	private RuntimeClassTableModel classTableModel;
	private RuntimeClassTable classTable;
	private RuntimeMethodDataView methodDataView;
	private JPSplitterWindow mainSplitter;
	private JPStatusBar statusBar;

	public RuntimeBrowser() {
		super(BROWSER_NAME);

		setLayout(new BorderLayout());

		mainSplitter = new JPSplitterWindow("covBrowserSplit",
							JPSplitterWindow.VERTICAL);
		mainSplitter.setOneTouchExpandable(true);

        classTableModel = new RuntimeClassTableModel();
		classTable = new RuntimeClassTable(classTableModel, this);

        TableScrollPane tableScrollPane = new TableScrollPane();
        tableScrollPane.setViewportView(classTable);
        // Mouse events on the scroll pane, not just on the table itself, reach the table's popup
        // listener.
        tableScrollPane.addMouseListener(classTable.getTablePopupMouseListener());
        mainSplitter.setTopComponent(tableScrollPane);

		// Whether the run has line data is read once from the current run settings, when the view
		// is built.
		methodDataView = new RuntimeMethodDataView(
				RunSettingsMgr.getInstance().getCurrentSettings().getCoverage().getRunHasLineData());
		mainSplitter.setBottomComponent(methodDataView.getPanel());

		add(JPToolBar.createToolBar("RuntimeBrowser"), BorderLayout.NORTH);
		add(mainSplitter, BorderLayout.CENTER);

		statusBar = new JPStatusBar();
		add(statusBar, BorderLayout.SOUTH);

		// This needs statusBar, so it runs after the status bar is created.
		updateCatchBlockFilterStatus();
	}

    public RuntimeClassTableModel getClassTableModel() {
        return classTableModel;
    }

	/**
	 * node must be a RuntimeClassTableModel.BrowserNode, or the cast throws ClassCastException.
	 */
	public void setTableNode(Object node) {
		methodDataView.setTableNode((RuntimeClassTableModel.BrowserNode)node);
	}

	/**
	 * Shows in the third status field whether catch blocks are filtered in the coverage display
	 * options; the tooltip always uses the catchBlocksFiltered key.
	 */
	public void updateCatchBlockFilterStatus() {
		JPResourceManager rm = JPResourceManager.getInstance();
		CombinedOptions co = JPConsole.instance.getOptions();
		String message;

		if (co.getCoverageDisplayDataOptions().getFilterCatchBlocks())
			message = rm.getString("catchBlocksFiltered");
		else
			message = rm.getString("catchBlocksNotFiltered");
		statusBar.setText3(message, rm.getTooltip("catchBlocksFiltered"));
	}

	// JPMessageListener interface

	public boolean receiveMessage(JPMessage msg) {
        // Each handled type only queues work on the event thread and returns true at once;
        // unhandled types return false.
        if (msg.type == JPMessage.COV_CLASS_INFO) {
			final CovClassInfoMsg classInfo = (CovClassInfoMsg)msg;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized(classListLock) {
						// classTable is null after storeState, so updates still queued when the
						// view closed are dropped.
						if (classTable == null)
							return;
						// The selection is saved before the model changes and restored after the
						// re-sort, so the same rows stay selected while data streams in.
						classTable.saveSelectionState();
						classTableModel.addClass(classInfo);
						classTable.restoreSortOrder();
						classTable.sort();
						classTable.restoreSelectionState();
					}
				}
			});
        } else if (msg.type == JPMessage.COV_METHOD_INFO) {
			final CovMethodInfoMsg methodInfo = (CovMethodInfoMsg)msg;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized (classListLock) {
						// This touches only the model, so unlike the class and hit handlers it
						// doesn't check classTable.
						classTableModel.addMethod(methodInfo);
					}
				}
			});
        } else if (msg.type == JPMessage.COV_HIT_DATA) {
			final CovHitDataMsg hitData = (CovHitDataMsg)msg;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized (classListLock) {
						if (classTable == null)
							return;
						classTable.saveSelectionState();
						classTableModel.updateHitData(hitData);
						classTable.restoreSortOrder();
						classTable.sort();
						classTable.restoreSelectionState();
					}
				}
			});
        } else if (msg.type == JPMessage.CLEAR_DATA) {
			// runtime data was cleared
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized (classListLock) {
						// Like method info, clearing touches only the model.
						classTableModel.clear();
					}
				}
			});
		} else {
            return false;
        }
        return true;
    }

	// JPTabbedView interface
    public int getTabLocation() {
        return TabLocations.COVERAGE_RUNTIME_BROWSER_LOCATION;
    } 

	public String getViewName() {
		return BROWSER_NAME;
	}

	public String getTabTooltip() {
		return JPResourceManager.getInstance().getString("RuntimeBrowserTooltip");
	}

	/**
	 * The four message types are registered before the resend request is sent, so coverage
	 * messages that follow the request reach receiveMessage. The settings listeners on classTable
	 * let option changes reach the table.
	 */
	public void initState() {
		JPMessageBroker broker = DrataFen.getMessageBroker();
		if (broker != null) {
			broker.addListener(this, JPMessage.COV_CLASS_INFO);
			broker.addListener(this, JPMessage.COV_METHOD_INFO);
			broker.addListener(this, JPMessage.COV_HIT_DATA);
			broker.addListener(this, JPMessage.CLEAR_DATA);
		}

		classTable.readIni();
		CombinedOptions co = JPConsole.instance.getOptions();
		co.getCoverageDisplayDataOptions().addSettingsListener(classTable);
		co.getDisplayDataOptions().addSettingsListener(classTable);
		co.getCombinedColourOptions().addSettingsListener(classTable);
		
		mainSplitter.readIni(BROWSER_NAME);
		methodDataView.readIni(BROWSER_NAME);

		JPViewerAgent agent = DrataFen.app.getViewerAgent();
		if (agent != null) {
			if (agent.isProgramAlive()) {
				agent.send(new ClearDataReqMsg(ClearDataReqMsg.RESEND_COVERAGE_DATA)); // Clear cov. runtime info
			}
		}

    }

	/**
	 * Reverses initState: it removes the same listeners, then writes layout and table state.
	 * classTable is nulled last because the writeIni calls before it still use the table.
	 */
	public void storeState() {
		JPMessageBroker broker = DrataFen.getMessageBroker();
		if (broker != null) {
			broker.removeListener(this, JPMessage.COV_CLASS_INFO);
			broker.removeListener(this, JPMessage.COV_METHOD_INFO);
			broker.removeListener(this, JPMessage.COV_HIT_DATA);
			broker.removeListener(this, JPMessage.CLEAR_DATA);
		}

		CombinedOptions co = JPConsole.instance.getOptions();
		co.getCoverageDisplayDataOptions().removeSettingsListener(classTable);
		co.getDisplayDataOptions().removeSettingsListener(classTable);
		co.getCombinedColourOptions().removeSettingsListener(classTable);

		mainSplitter.writeIni(BROWSER_NAME);
		classTable.writeIni();
		methodDataView.writeIni(BROWSER_NAME);

		classTable = null;
    }

	public String getTabTitle() {
		return JPResourceManager.getInstance().getTitle(BROWSER_NAME);
	}

	public Icon getTabIcon() {
		// The icon is looked up under the action's name, so the tab and the action share one icon.
		return JPResourceManager.getInstance().getIcon(
						Action.ACTION_NAME);
	}

	public boolean isSnapshotView() {
		return false;
	}

	public boolean isRuntimeView() {
		return true;
	}

	/**
	 * Shows the runtime browser, creating and adding a new one only when no view named
	 * BROWSER_NAME exists.
	 */
	public static class Action extends JPAction {
		public static final String ACTION_NAME = "ShowCoverageRuntimeBrowserAction";

		public Action() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent e) {
			if(JPConsole.cov.getViewManager().viewExists(BROWSER_NAME)) {
				JPConsole.cov.getViewManager().showView(BROWSER_NAME);
				JPConsole.instance.setSelectedAnalysisType(2);
				
			} else {
				JPConsole.cov.getViewManager().addView(new RuntimeBrowser());
				JPConsole.instance.setSelectedAnalysisType(2);
			}
		}
	}

}
