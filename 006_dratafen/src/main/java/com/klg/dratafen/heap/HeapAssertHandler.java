/*
 * Lists threshold assertion messages in a table and turns the assert tab red when new ones arrive
 * while that tab is not showing. Messages from the broker are moved onto the Swing event thread
 * and appended to the table model. Each new message then either scrolls the table or sets the red
 * flag. The tab manager's change events clear that flag when the assert tab is selected. The flag
 * and the selection state are shared between these paths under tabLock.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPTabManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.heap.table.ThresholdAssertTable;
import com.klg.dratafen.heap.table.ThresholdAssertTableModel;
import com.klg.dratafen.messages.JPMessage;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HeapAssertHandler extends JPPanel implements JPMessageListener, ChangeListener, ActionListener {
	private ThresholdAssertTableModel tableModel;
	/**
	 * 2 while the assert tab is selected, 0 otherwise; no other values are set.
	 */
	private int selectedTab;
	private int assertTabIndex;
	private boolean assertTabRed;
	private Boolean tabLock;
	private AssertTabbedManager tabMgr;
	private JPButton clearButton;
	private ThresholdAssertTable table;

	public HeapAssertHandler() {
		super("assertPanel");
		selectedTab = 0;
		assertTabRed = false;

		// The assert tab's position depends on the heap run analysis type: type 1 puts it at index
		// 1, any other type at index 2.
		if (RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunAnalysisType() == 1) {
			assertTabIndex = 1;
		} else {
			assertTabIndex = 2;
		}

		tabLock = new Boolean(true);
		tabMgr = new AssertTabbedManager();
		tabMgr.addChangeListener(this);

		// create gui components
		setLayout(new BorderLayout());
		tableModel = new ThresholdAssertTableModel();
		table = new ThresholdAssertTable(tableModel);
		TableScrollPane sp = new TableScrollPane();
		sp.setViewportView(table);
		add(sp, BorderLayout.CENTER);

		JPPanel p = new JPPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		clearButton = new JPButton("clearButton");
		p.add(clearButton);
		clearButton.addActionListener(this);
		add(p, BorderLayout.SOUTH);

		// Registered under THRESHOLD_ASSERT_MSG; frameClosed must remove with the same id.
		DrataFen.getMessageBroker().addListener(this, JPMessage.THRESHOLD_ASSERT_MSG);
	}

	public boolean receiveMessage(JPMessage m) {
		if (m instanceof ThresholdAssertMsg) {
			ThresholdAssertMsg msg = (ThresholdAssertMsg) m;
			// The table model, scrolling and repaint are only touched on the Swing event thread,
			// whichever thread delivers the message.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tableModel.addThresholdAssert(msg);
					synchronized (tabLock) {
						if (selectedTab == 2) {
							table.scrollRowToView(table.getRowCount() - 1);
						} else {
							assertTabRed = true;
							tabMgr.repaint();
						}
					}
				}
			});
		}

		// Returns true for every message, including ones that are not ThresholdAssertMsg.
		return true;
	}

	public void stateChanged(ChangeEvent e) {
		Object s = e.getSource();

		if (s instanceof JPTabManager) {
			synchronized (tabLock) {
				// Selecting the assert tab clears the red flag and jumps to the newest row; any
				// other tab lets new messages turn it red again.
				if (((JPTabManager) s).getSelectedIndex() == assertTabIndex) {
					selectedTab = 2;
					assertTabRed = false;
					table.scrollRowToView(table.getRowCount() - 1);
				} else {
					selectedTab = 0;
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == clearButton) {
			tableModel.clearThresholdAsserts();
		}
	}

	public void frameOpened() {
		table.readIni();
	}

	public void frameClosed() {
		JPMessageBroker mb = DrataFen.getMessageBroker();
		if (mb != null) {
			mb.removeListener(this, JPMessage.THRESHOLD_ASSERT_MSG);
		}
		table.writeIni();
	}

	public AssertTabbedManager getAssertTabbedManager() {
		return tabMgr;
	}

	public class AssertTabbedManager extends JPTabManager {
		/**
		 * Only the assert tab's background is overridden, and it stays red until stateChanged
		 * clears the flag.
		 */
		public Color getBackgroundAt(int index) {
			if (index == assertTabIndex) {
				synchronized (tabLock) {
					if (assertTabRed) {
						return Color.RED;
					} else {
						return super.getBackgroundAt(index);
					}
				}
			}
			return super.getBackgroundAt(index);
		}
	}
}
