/*
 * Builds a modal dialog that lists the given snapshots and lets the user save some of them before
 * continuing. Each snapshot gets an icon label and a checkbox. The static show method returns true
 * at once for an empty vector. Otherwise it builds the dialog, which fills the checklist through
 * setSnapshots, and blocks in setVisible until the dialog closes. Select-all and clear set every
 * checkbox, and the OK button hands each checked snapshot in turn to the "saveSnapshot" action.
 * show returns true only when that save loop reaches the end of the list without a cancelled save.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.layouts.JPGridLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * This is the dialog that appears when snapshots are open
 * and the user is exiting.  It gives the user an opportunity to
 * save those snapshots if desired.
 */


public class UnsavedAllSnapshotsDialog extends JPDialog
{
	/**
	 * Starts true, so closing the dialog without OK, or a save cancelled part way, makes show
	 * return false; only a save loop that finishes clears it.
	 */
	private boolean was_cancelled = true;
	/**
	 * Holds one Entry per snapshot, in the same order as the vector passed in, and is rebuilt by
	 * each setSnapshots call.
	 */
	private Vector checklist = null;
	private JPPanel checkPanel;

	/*
	 * This private class represents an entry in the
	 * dialog that appears if a profiling result is open with
	 * unsaved changes and the user is exiting.
	 *
	 * It is nothing but a struct with syntactic sugar.
	 */
	private static class Entry
	{
		Snapshot snapshot;
		JPCheckbox box;

		public Entry(Snapshot snapshot, JPCheckbox box)
		{
			this.snapshot = snapshot;
			this.box = box;
		}

		public void setSelected(boolean selected)
		{
			box.setSelected(selected);
		}

		public boolean isSelected()
		{
			return box.isSelected();
		}

		public Snapshot getSnapshot()
		{
			return snapshot;
		}
	}



	private UnsavedAllSnapshotsDialog(Vector snapshots)
	{
		super("ExitDialog", true, false, false);
		JPPanel panel = new JPPanel();
		JPButton button;

		panel.setLayout(new JPGridLayout(3,1));

		JPPanel panel1 = new JPPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPLabel message = new JPLabel(
			JPResourceManager.getInstance().getJPString("exitDialogMsg"));
		message.setAlignment(JPLabel.TOPLEFT);
		panel1.add(message);
		panel.add(panel1);

		checkPanel = new JPPanel();
		// Two columns, because setSnapshots adds a label and then a checkbox for each snapshot, so
		// each row pairs an icon with its checkbox.
		JPGridLayout mgr = new JPGridLayout(-1,2,5,0);
		checkPanel.setLayout(mgr);
		// The checkboxes sit in a scroll pane so a long list can still be reached once
		// getPreferredSize caps the dialog height.
		panel.add(new JScrollPane(checkPanel));

		buttonArea.add(button = new JPButton());
		button.setText(JPUtil.removeMnemonic(
								JPResourceManager.getInstance().getLabel("selectAll"), button));
		button.setName("selectAll");
		button.addActionListener(this);
		buttonArea.add(button = new JPButton("clear"));
		button.addActionListener(this);

		setDrawingArea(panel);
		// Must come after checkPanel is created above, since setSnapshots clears and fills it.
		setSnapshots(snapshots);
	}

	private void setSnapshots(Vector snapshots)
	{
		checkPanel.removeAll();

		checklist = new Vector();

		for ( int i=0;i<snapshots.size(); i++)
		{
			Snapshot snapshot = (Snapshot)snapshots.elementAt(i);
			String text = snapshot.getAppName();
			JPLabel label = new JPLabel();
			label.setIcon(snapshot.icon);

			checkPanel.add(label);

			// The checkbox text is the app name, " -- ", the snapshot's string form and three
			// trailing spaces.
			JPCheckbox box = new JPCheckbox(text+" -- "+snapshot+"   ");
			checkPanel.add(box);
			Entry entry = new Entry(snapshot,box);
			checklist.addElement(entry);
		}
		checkPanel.doLayout();
	}

	public void actionPerformed(ActionEvent event)
	{
		Component source = (Component)event.getSource();

		if ( source.getName().equals("selectAll"))
		{
			setToggles(true);
		}
		else if ( source.getName().equals("clear"))
		{
			setToggles(false);
		}
		else if ( source == okButton )
		{
			saveAll(event);
		}

		// Every event is passed on to JPDialog after the local handling, including after saveAll
		// has run for OK.
		super.actionPerformed(event);
	}

	public Dimension getPreferredSize()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
   		Dimension screenDim = toolkit.getScreenSize();
   		// The height is capped at three quarters of the screen; a 1080-pixel-high screen gives a
   		// maximum of 810.
   		int maxHeight = (int)(screenDim.getHeight() * 0.75);

		Dimension pref = super.getPreferredSize();
		if (pref.getHeight() > maxHeight)
		{
			pref.height = maxHeight;
		}

		return pref;
	}

	private void setToggles(boolean value)
	{
		int l = checklist.size();

		for ( int i=0;i<l;i++)
		{
			Entry entry = (Entry)checklist.elementAt(i);
			entry.setSelected(value);
		}
	}

	private void saveAll(ActionEvent event)
	{
		DrataFen dratafen = DrataFen.app;
		// i is declared outside the loop so that afterwards i == l shows the loop ran to the end
		// without a break.
		int i=0;
		int l = checklist.size();

		for ( ;i<l;i++)
		{
			Entry entry = (Entry)checklist.elementAt(i);
			if ( entry.isSelected())
			{
				Snapshot snap = entry.getSnapshot();

				//pass the snapshot to the saveSnapshot action and let it
				//do the saving.
				JPAction action = dratafen.getAction("saveSnapshot");
				SnapshotHandler.SaveActionEvent evt = new SnapshotHandler.SaveActionEvent(
					event.getSource(), "saveSnapshot", snap );
				action.actionPerformed(evt);

				// A cancelled save stops the loop, so later checked snapshots are not saved and
				// was_cancelled stays true.
				if ( evt.cancelled )
				{
					break;
				}
			}
		}

		// This also holds when nothing is checked or the list is empty, so OK with no selection
		// still lets the caller proceed.
		if ( i==l)
		{
			was_cancelled = false;
		}
	}

	public static boolean show(Vector snapshots)
	{
		if ( snapshots.size() == 0 )
			return true;

		UnsavedAllSnapshotsDialog dialog = new UnsavedAllSnapshotsDialog(snapshots);

		dialog.setVisible(true);
		// Drops the entries once the modal dialog has returned; was_cancelled is still read on the
		// next line.
		dialog.checklist = null;

		return !dialog.was_cancelled;
	}

}
