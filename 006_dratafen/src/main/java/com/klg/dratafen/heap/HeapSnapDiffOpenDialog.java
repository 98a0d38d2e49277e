/*
 * Dialog that lets the user pick a baseline and a compare heap snapshot and choose between a heap
 * diff and a garbage monitor diff. The constructor lists only JPHeapDumpSnapshot entries in both
 * combos, preselects the given snapshot as the compare one, and registers the dialog as a listener
 * afterwards. actionPerformed keeps the garbage radio enabled only when both selected snapshots
 * have garbage monitor data. On OK it rejects identical files, optionally warns about different
 * programs and checks for matching data via containsSameData. It then builds the matching diff
 * view through createView and disposes the dialog.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPRadioButton;
import com.klg.dratafen.layouts.JPAlignerLayout;
import com.klg.dratafen.profheap.SnapDiffOpenDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class HeapSnapDiffOpenDialog extends SnapDiffOpenDialog
{
	// Component stuff
	private JPRadioButton heapDiffRadio;
	/**
	 * Enabled only when the snapshots involved carry garbage monitor info; see the constructor and
	 * the combo handling in actionPerformed.
	 */
	private JPRadioButton garbageDiffRadio;

	public HeapSnapDiffOpenDialog() 
	{
		this(null);
	}

	public HeapSnapDiffOpenDialog(Snapshot defaultSelectedSnapshot) 
	{
		this(defaultSelectedSnapshot, "heapSnapDiffOpenDialog", false);
	}


	/**
	 * Builds the snapshot combos and the two radio buttons in one ButtonGroup, so only one diff
	 * type can be selected at a time, with heap diff as the default.
	 */
	protected void init()
	{
		JPPanel main = new JPPanel();
		JPPanel selectSnaps = new JPPanel();
		JPPanel diffType = new JPPanel();

		main.setLayout(new BorderLayout());

		selectSnaps.setLayout(new JPAlignerLayout(2, 10, 10, 2));
		selectSnaps.setBorder(BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("SelectSnapshots")));
		selectSnaps.add(new JPLabel("baselineSnapshot"));
		baselineSnapCombo = new JPComboBox();
		baselineSnapCombo.setEditable(false);
		selectSnaps.add(baselineSnapCombo);
		selectSnaps.add(new JPLabel("compareSnapshot"));
		otherSnapCombo = new JPComboBox();
		otherSnapCombo.setEditable(false);
		selectSnaps.add(otherSnapCombo);

		diffType.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("DiffType")),
			BorderFactory.createEmptyBorder(0, 10, 0, 0)));
		diffType.setLayout(new GridLayout(0, 1));
		
		ButtonGroup group = new ButtonGroup();
		heapDiffRadio = new JPRadioButton("heapDiff");
		garbageDiffRadio = new JPRadioButton("garbageDiff");
		group.add(heapDiffRadio);
		group.add(garbageDiffRadio);
		diffType.add(heapDiffRadio);
		diffType.add(garbageDiffRadio);
		
		heapDiffRadio.setSelected(true);		
		
		main.add(selectSnaps, BorderLayout.NORTH);
		main.add(diffType, BorderLayout.SOUTH);
		
		// Button 0 is the one actionPerformed treats as OK; it starts disabled.
		getButton(0).setEnabled(false);
		this.setDrawingArea(main);

	}
	
	/**
	 * HeapSnapDiffOpenDialog constructor.
	 * 
	 * @param defaultSelectedSnapshot the snapshot used as the default "other" snapshot
	 */
	public HeapSnapDiffOpenDialog(Snapshot defaultSelectedSnapshot,
                                String dialogName,
                                boolean useFilters)
	{
      // The combos and radio buttons are used right after super returns, and this class assigns
      // them only in init().
      super(dialogName);

      setTitle(JPResourceManager.getInstance().getTitle(dialogName));

      if (snapshotList.size() == 0) 
		{
			baselineSnapCombo.setEnabled(false);
			otherSnapCombo.setEnabled(false);
		} 
		else 
		{
			// otherIdx counts only the heap dump entries added to the combos, not positions in
			// snapshotList: for [runtime, heapA, heapB] with heapB as default, otherIdx becomes 1,
			// and -1 leaves the compare combo unselected.
			int otherIdx = -1; // init otherIdx just in case defaultSelectedSnapshot is not part of allowed snapshots
			int allowedSnapCount = 0;
			for (int i=0; i<snapshotList.size(); i++) 
			{
				Snapshot snap = (Snapshot) snapshotList.get(i);
				if (snap instanceof JPHeapDumpSnapshot) 
				{ 
					// only allow JPHeapDumpSnapshots
					baselineSnapCombo.addItem(snap);
					otherSnapCombo.addItem(snap);
					if (snap == defaultSelectedSnapshot) 
					{
						otherIdx = allowedSnapCount;
					}
					allowedSnapCount++;
				}
			}
			// No baseline is preselected, so the user has to choose one.
			baselineSnapCombo.setSelectedIndex(-1);
			otherSnapCombo.setSelectedIndex(otherIdx);
		}

      // Listeners are added after the combos are filled, so the addItem and setSelectedIndex calls
      // above do not reach actionPerformed.
      baselineSnapCombo.addActionListener(this);
      otherSnapCombo.addActionListener(this);
      
      // A null or non-heap-dump default snapshot leaves the garbage diff option disabled.
      garbageDiffRadio.setEnabled(defaultSelectedSnapshot instanceof JPHeapDumpSnapshot
                                  && ((JPHeapDumpSnapshot)defaultSelectedSnapshot).hasGarbageMonitorInfo());
   }

	/**
	 * Two snapshots qualify when the flags the chosen diff type relies on are equal: the heap dump
	 * and use case flags for a heap diff, the garbage monitor flag otherwise.
	 */
	protected boolean containsSameData(JPHeapDumpSnapshot s1, JPHeapDumpSnapshot s2) 
	{
		if (heapDiffRadio.isSelected()) 
		{
			// check heap Hierarchy and Use Case data
			return s1.hasHeapDump() == s2.hasHeapDump() &&
				   s1.hasUseCaseInfo() == s2.hasUseCaseInfo();		
		} 
		else 
		{
			// check garbage monitor data
			return s1.hasGarbageMonitorInfo() == s2.hasGarbageMonitorInfo();
		}
	}
	
	protected void createView(JPHeapDumpSnapshot baselineSnap, JPHeapDumpSnapshot otherSnap) throws MDSnapshotSessionException 
	{
		if (heapDiffRadio.isSelected()) 
		{
			HeapSnapDiffView.createHeapSnapDiffView(baselineSnap, otherSnap);			
		} 
		else 
		{
			GarbageMonitorSnapDiffView.createGarbageMonitorSnapDiffView(baselineSnap, otherSnap);
		}
	}

	// === ActionListener ===
	// ======================

	/**
	 * We are an ActionListener so we get to respond to actions.
	 * We implement the action for the <B>OK</B> and <B>CANCEL</B> buttons 
	 * as well as the snapshot combo boxes.
	 * 
	 * @param ae the <B>ActionEvent</B>
	 */
	public void actionPerformed(ActionEvent ae) 
	{
    JPHeapDumpSnapshot baselineSnap = (JPHeapDumpSnapshot)baselineSnapCombo.getSelectedItem();
    JPHeapDumpSnapshot otherSnap = (JPHeapDumpSnapshot)otherSnapCombo.getSelectedItem();
	
    // Combo changes only update the diff type options and then go to the superclass; the return
    // keeps them away from the button handling below.
    if (ae.getSource() == baselineSnapCombo || ae.getSource() == otherSnapCombo)
    {
    	if (baselineSnap == null || otherSnap == null)
      {
      	return;
      }

      // If either side lacks garbage data, the heap diff radio is switched on before the garbage
      // one is disabled, so a disabled option is not left selected.
      if (baselineSnap.hasGarbageMonitorInfo() && otherSnap.hasGarbageMonitorInfo())
      {
      	// reactivate Garbage radio button, if possible
      	garbageDiffRadio.setEnabled(true);      	
      }
      else
      {
      	// deactivate garbage diff radio button
      	heapDiffRadio.setSelected(true);
			garbageDiffRadio.setEnabled(false);
      }
      super.actionPerformed(ae);
	  return;
    }    

	  JPResourceManager resMgr = JPResourceManager.getInstance();
		int button = getButtonHit(ae);
		
		// For OK, each check that fails shows a message and returns with the dialog still open.
		if (button == 0) 
		{
			// check if user is trying to diff a snapshot with itself
			if (baselineSnap.getFile().equals(otherSnap.getFile()) ) 
			{
				JOptionPane.showMessageDialog(this, resMgr.getLabel("equalDiff"),
			    							resMgr.getTitle("equalDiff"),
			    							JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else 
			{
			
				ProgramRunSnapshotData baselineSnapshotInfo =
					programRunModel.getRunData(baselineSnap);
				ProgramRunSnapshotData otherSnapshotInfo =
					programRunModel.getRunData(otherSnap);
	
				// Are the snapshots of the same program?
				if ( ! programRunModel.isSameProgram(baselineSnapshotInfo, otherSnapshotInfo) &&
					JPIniFileManager.getInstance().getIniBoolean("SnapDiff","PromptWhenDifferentApps", true) ) 
				{				
					// different programs; output warning
					// ===================================
	
					// build message
					final JCheckBox dontBotherCB =
						new JCheckBox(JPResourceManager.getInstance().getString("DontShowMeAgain"));
					final Object[] message =
					{
						JPResourceManager.getInstance().getString("snapDiffAppsWarningLabel"),
						dontBotherCB
					};
					
					final int choice =
					 	JOptionPane.showConfirmDialog(this,
						 	message,
						 	JPResourceManager.getInstance().getTitle("snapDiffAppsWarning"),
						 	JOptionPane.YES_NO_CANCEL_OPTION);
					
					// Cancel or closing the dialog leaves the setting as it was, while Yes or No
					// stores the inverse of the checkbox, so ticking it stops future prompts; only
					// a Yes answer (OK_OPTION equals YES_OPTION) goes on to the data check.
					if (choice != JOptionPane.CANCEL_OPTION && choice != JOptionPane.CLOSED_OPTION) 
					{ 
						JPIniFileManager mgr = JPIniFileManager.getInstance();
						mgr.setIniValue("SnapDiff","PromptWhenDifferentApps", !dontBotherCB.isSelected());
					}
					
					// user did not answer "YES"?
					if (choice != JOptionPane.OK_OPTION)
						return;
					
				}
	
				// Check if snapshots provide the required data.
				if (!containsSameData(baselineSnap, otherSnap)) 
				{
					JOptionPane.showMessageDialog(this,
										resMgr.getLabel("snapDiffDataMismatch"),
										resMgr.getTitle("snapDiffDataMismatch"),
										JOptionPane.INFORMATION_MESSAGE);
					return;
				}
	
				// create the diff view
				try 
				{
					// The analysis type is set only when createView succeeds; on
					// MDSnapshotSessionException the error is shown over the application's top
					// frame, and the dialog is disposed either way.
					createView(baselineSnap, otherSnap);
					
					JPConsole.instance.setSelectedAnalysisType(0);
				} 
				catch (MDSnapshotSessionException e) 
				{
					JPResourceManager instance = JPResourceManager.getInstance();
					JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), e.getDeepestKnownMessage(),
							instance.getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE);
				}
				
				dispose();
			}
		} 
		else if (button == 2) 
		{
			super.actionPerformed(ae);
		} 
		else if (button == 3) 
		{
			super.actionPerformed(ae);
		} 
		else if (button == -1) 
		{
			// When getButtonHit returns -1, okButton is pressed programmatically, which fires a
			// fresh action event for the OK path.
			okButton.doClick();
		}
	}

	/**
	 *	Action for snapshot diffing from one snapshot <B>HeapSnapDiffOpenDialog</B>
	 */
	public static class DisplaySnapshotAction extends JPAction 
	{
		/** Action identification string; value = "heapSnapDiffOpenDialogSnapshot". */
		public static final String ACTION_NAME = "heapSnapDiffOpenDialogSnapshot"; 

		/** Creates the action and enables it. */
		public DisplaySnapshotAction() 
		{
			super(ACTION_NAME);
			setEnabled(true);
		}

		/** Action's action! Present the <B>HeapSnapDiffOpenDialog</B>. */
		public void actionPerformed(ActionEvent ae) 
		{
			// The currently selected application snapshot becomes the dialog's default compare
			// snapshot.
			Snapshot initialSnapshot = DrataFen.app.getSelectedSnapshot();
			JPDialog dlg = new HeapSnapDiffOpenDialog(initialSnapshot);
			dlg.pack();
			dlg.setVisible(true);
		}
	}

}
