/*
 * Heap variant of the J2SE launchpad: it installs a heap-specific investigation settings group and
 * a threshold settings group, registers both in the settings map and connects them to the
 * launchpad's own modified listener. Unlike a delegating override, load and store handle the
 * investigation, trigger and threshold groups directly against the current run settings, in that
 * order. Refresh reloads and then resets each group's editables, and validation is passed to the
 * threshold group. The edit dialog is built lazily as a tree whose root is kept in a field.
 */
package com.klg.dratafen.heap.launchpad;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.launchpad.J2SELaunchpad;
import com.klg.dratafen.launchpad.LaunchpadEditor;
import com.klg.dratafen.util.OSUtilities;
import com.raldaro.commonui.editor.EditablesTreeNode;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class HeapJ2SELaunchpad extends J2SELaunchpad
{
	protected static final String THRESHOLD_SETTINGS_KEY = "ThresholdSettings";			//$NON-NLS-1$
	
	protected ThresholdSettings         mThresholdSettings;
	/**
	 * Set when the editor is first built, and null before that.
	 */
	protected DefaultMutableTreeNode	root;

	
	public HeapJ2SELaunchpad()
	{
		super();

		// Assigned after super() so the heap investigation group is the one held in
		// mInvestigationSettings and the settings map.
		mInvestigationSettings = new HeapInvestigationSettings();
        mSettingsMap.put("InvestigationSettings", mInvestigationSettings);	
        
        // Both groups report edits through the launchpad's mModifiedListener.
        mInvestigationSettings.setModifiedListener(mModifiedListener);
        
        mThresholdSettings = new ThresholdSettings();
        mSettingsMap.put(THRESHOLD_SETTINGS_KEY, mThresholdSettings);

        mThresholdSettings.setModifiedListener(mModifiedListener);
	}
    
    
	// -------------------------------------------------------------------------
    //  Properties
    // -------------------------------------------------------------------------
    
    public ThresholdSettings getThresholdSettings()
    {
    	return mThresholdSettings;
    }

    
    // -------------------------------------------------------------------------
    //  Override methods from com.klg.dratafen.launchpad.J2SELaunchpad
    // -------------------------------------------------------------------------
    
    public void editSettings()
    {
        // Built only on the first call; later calls reopen the same editor over the same tree.
        if (mEditor == null)
        {
            EditablesTreeNode invNode =
                new EditablesTreeNode(getInvestigationSettings().getEditables());
            EditablesTreeNode triggerNode =
                new EditablesTreeNode(getTriggerSettings().getEditables());
            EditablesTreeNode thresholdNode =
            	new EditablesTreeNode(getThresholdSettings().getEditables());
            root = new DefaultMutableTreeNode();
                        
            root.add(invNode);
            // The trigger and threshold groups are children of the investigation node, giving a
            // two-level tree under the root.
            invNode.add(triggerNode);
            invNode.add(thresholdNode);
            
            mEditor = new LaunchpadEditor(root);
            mEditor.setIsResizable(false);
        }
        
        mEditor.edit();        
    }


    public void loadSettings()
    {
    	// No superclass call here; all three groups load from the one current settings object.
    	RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
    
		mInvestigationSettings.loadSettings(settings);
		mTriggerSettings.loadSettings(settings);
		mThresholdSettings.loadSettings(settings);
    }
    
    
    public void storeSettings()
    {
        // Each group writes into the same current settings object, so a value written by more than
        // one group ends up with the last writer's value.
        RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
    
		mInvestigationSettings.storeSettings(settings);
		mTriggerSettings.storeSettings(settings);
		mThresholdSettings.storeSettings(settings);
    }


    public void refreshSettings()
    {
    	// Values are reloaded from the current settings first, then each group's editables are
    	// reset.
    	this.loadSettings();
        
        mInvestigationSettings.resetAllEditables();
        mTriggerSettings.resetAllEditables();
        mThresholdSettings.resetAllEditables();
    }


    public void validateSettings(Vector errDescriptions)
    {
    	// Only the threshold group can add errors here; the other groups are not validated.
    	mThresholdSettings.validateSettings(errDescriptions);
    }


    public void activeConfigurationChanged()
    {
    }


    public Dimension getDesiredSize()
    {
    	// Unix gets a window 25 pixels wider; the height is 625 on every platform.
    	if (OSUtilities.isUnix)
    	{
    		return new Dimension(700, 625);
    	}
    	
    	return new Dimension(675, 625);
    }
}
