package com.klg.dratafen.profiler;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.profheap.SnapDiffOpenDialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Profiler snapshot differencing dialog. See {@link SnapDiffOpenDialog}
 * 
 */
public class PerfSnapDiffOpenDialog extends SnapDiffOpenDialog {

	/**
	 * Constructor with no preselected snapshot.
	 */
	public PerfSnapDiffOpenDialog() {
		this(null);
	}

	/**
	 * Constructor.
	 * @param selectedSnapshot selected snapshot to diff:
	 */
	public PerfSnapDiffOpenDialog(Snapshot selectedSnapshot) {
		super("perfSnapDiffOpenDialog");

		setTitle(JPResourceManager.getInstance().getTitle("perfSnapDiffOpenDialog"));

		// With no snapshots both combos are disabled; otherwise only JPCCTSnapshot entries are
		// listed, in list order.
		if (snapshotList.size() == 0) {
			baselineSnapCombo.setEnabled(false);
			otherSnapCombo.setEnabled(false);
		} else {
			int loc = -1;
			int num = 0;
			for (int i = 0; i < snapshotList.size(); i++) {
				Snapshot s = (Snapshot) snapshotList.get(i);
				if (s instanceof JPCCTSnapshot) {
					baselineSnapCombo.addItem(s);
					otherSnapCombo.addItem(s);
					// loc counts only listed entries, so it is a combo index rather than a
					// snapshotList index. It stays -1 when the preselected snapshot is null or not
					// listed.
					if (s == selectedSnapshot) {
						loc = num;
					}
					num++;
				}
			}
			// Baseline starts empty; the preselected snapshot, if any, goes in the compare combo.
			baselineSnapCombo.setSelectedIndex(-1);
			otherSnapCombo.setSelectedIndex(loc);
		}

		// Listeners are added after the initial selections, so filling the combos fires no
		// actionPerformed.
		baselineSnapCombo.addActionListener(this);
		otherSnapCombo.addActionListener(this);
	}

	/**
	 * Handles the dialog actions.
	 * @param e 
	 */
	public void actionPerformed(ActionEvent e) {
		// Combo changes go straight to the superclass; everything below handles buttons.
		if ((e.getSource() == baselineSnapCombo)
				|| (e.getSource() == otherSnapCombo)) {
			super.actionPerformed(e);
			return;
		}

		int hit = getButtonHit(e);
		if (hit == OK) {
			JPCCTSnapshot baselineSnap = (JPCCTSnapshot) baselineSnapCombo
					.getSelectedItem();
			JPCCTSnapshot otherSnap = (JPCCTSnapshot) otherSnapCombo
					.getSelectedItem();

			// A snapshot file compared with itself only shows a notice, and the dialog stays open.
			if (baselineSnap.getFile().equals(otherSnap.getFile())) {
				JOptionPane.showMessageDialog(this, JPResourceManager.getInstance().getLabel("equalDiff"),
						JPResourceManager.getInstance().getTitle("equalDiff"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			ProgramRunSnapshotData baselineRunData = programRunModel.getRunData(baselineSnap);
			ProgramRunSnapshotData otherRunData = programRunModel.getRunData(otherSnap);
			if (!programRunModel.isSameProgram(baselineRunData, otherRunData)) {
				// Compared snapshots belong to different applications, display
				// a warning
				// message if the user has not disabled this warning in the
				// past.
				if (JPIniFileManager.getInstance().getIniBoolean("SnapDiff",
						"PromptWhenDifferentApps", true)) {
					JCheckBox checkBox = new JCheckBox(
							JPResourceManager.getInstance().getString("DontShowMeAgain"));
					int response = JOptionPane.showConfirmDialog(this,
							new Object[] {
									JPResourceManager.getInstance().getString(
											"perfSnapDiffAppsWarningLabel"),
									checkBox },
							JPResourceManager.getInstance().getTitle("snapDiffAppsWarning"),
							JOptionPane.YES_NO_CANCEL_OPTION);
					// Cancel or closing the prompt leaves the stored preference untouched; Yes or
					// No save whether to warn again. Only Yes continues.
					if (response != JOptionPane.CANCEL_OPTION && response != JOptionPane.CLOSED_OPTION) {
						JPIniFileManager.getInstance().setIniValue(
								"SnapDiff",
								"PromptWhenDifferentApps",
								!checkBox.isSelected());
					}
					if (response != JOptionPane.YES_OPTION) {
						return;
					}
				}
			}

			if (baselineSnap.hasDifferentCctFilter(otherSnap)) {
				int response = JOptionPane.showConfirmDialog(this,
						JPResourceManager.getInstance().getString("diffUnequalCCTFilterLabel"),
						JPResourceManager.getInstance().getString("diffUnequalCCTFilterTitle"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// Only OK goes on to build the diff; Cancel or closing the prompt aborts.
				if (response != JOptionPane.OK_OPTION) {
					return;
				}
			}

			JPSnapshotDiffBrowser.createPerfSnapDiffView(baselineSnap, otherSnap);

			JPConsole.instance
					.setSelectedAnalysisType(1);

			dispose();
		} else if (hit == CANCEL) {
			// handled by the superclass
			super.actionPerformed(e);
		} else if (hit == HELP) {
			// handled by the superclass
			super.actionPerformed(e);
		} else if (hit == NONE) {
			// treat as an OK button press
			okButton.doClick();
		}
	}

	public static class DisplaySnapshotAction extends JPAction {

		public static final String ACTION_NAME = "perfSnapDiffOpenDialogSnapshot";

		public DisplaySnapshotAction() {
			super(ACTION_NAME);

			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Preselects the application's currently selected snapshot in the compare combo.
			JPDialog dialog = new PerfSnapDiffOpenDialog(DrataFen.app
					.getSelectedSnapshot());
			dialog.pack();
			dialog.setVisible(true);
		}
	}
}
