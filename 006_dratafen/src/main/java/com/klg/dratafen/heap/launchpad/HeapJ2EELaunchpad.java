/*
 * Heap variant of the J2EE launchpad: it puts a heap-specific investigation settings group in
 * place of the inherited one and adds a threshold settings group, registering both in the settings
 * map and wiring them to the trigger settings' modified listener. Loading, storing and refreshing
 * first run the superclass version and then handle the threshold group from the same current run
 * settings. The edit dialog is built once, as a tree with the investigation group at the top and
 * the trigger and threshold groups beneath it.
 */
package com.klg.dratafen.heap.launchpad;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.launchpad.J2EELaunchpad;
import com.klg.dratafen.launchpad.LaunchpadEditor;
import com.klg.dratafen.util.OSUtilities;
import com.raldaro.commonui.editor.EditablesTreeNode;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class HeapJ2EELaunchpad extends J2EELaunchpad
{
	protected static final String THRESHOLD_SETTINGS_KEY = "ThresholdSettings";			//$NON-NLS-1$
	
	protected ThresholdSettings         mThresholdSettings;
	
	public HeapJ2EELaunchpad()
	{
		super();

		// Assigned after super() so the heap investigation group is the one held in
		// mInvestigationSettings and the settings map.
		mInvestigationSettings = new HeapInvestigationSettings();
        mSettingsMap.put("InvestigationSettings", mInvestigationSettings);	
        
        // Both groups use the trigger settings' listener, so an edit in any of them is reported
        // through the same listener.
        mInvestigationSettings.setModifiedListener(mTriggerSettings.getModifiedListener());
        
        mThresholdSettings = new ThresholdSettings();
        mSettingsMap.put(THRESHOLD_SETTINGS_KEY, mThresholdSettings);

        mThresholdSettings.setModifiedListener(mTriggerSettings.getModifiedListener());
	}
    
    
	// -------------------------------------------------------------------------
    //  Properties
    // -------------------------------------------------------------------------
    
    public ThresholdSettings getThresholdSettings()
    {
    	return mThresholdSettings;
    }

    
    // -------------------------------------------------------------------------
    //  Override methods from com.klg.dratafen.launchpad.J2EELaunchpad
    // -------------------------------------------------------------------------
    
    public void editSettings()
    {
        // The editor and its tree are created on the first call only; later calls reopen the same
        // editor.
        if (mEditor == null)
        {
            EditablesTreeNode invNode =
                new EditablesTreeNode(getInvestigationSettings().getEditables());
            EditablesTreeNode triggerNode =
                new EditablesTreeNode(getTriggerSettings().getEditables());
            EditablesTreeNode thresholdNode =
            	new EditablesTreeNode(getThresholdSettings().getEditables());
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
                        
            // The trigger and threshold groups sit as children of the investigation node, not
            // directly under the root.
            root.add(invNode);
            invNode.add(triggerNode);
            invNode.add(thresholdNode);
            
            mEditor = new LaunchpadEditor(root);
            mEditor.setIsResizable(false);
        }
        
        mEditor.edit();        
    }


    public void loadSettings()
    {
    	super.loadSettings();
    	
    	RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
    
		// Thresholds come from the same current settings object the superclass load reads from.
		mThresholdSettings.loadSettings(settings);
    }
    
    
    public void storeSettings()
    {
    	super.storeSettings();
    	
        RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
    
		mThresholdSettings.storeSettings(settings);
    }


    public void refreshSettings()
    {
    	super.refreshSettings();
        
        // After the superclass refresh, the threshold group's editables are reset as well.
        mThresholdSettings.resetAllEditables();
    }


    /**
     * Adds no error descriptions, so threshold values are not validated by this launchpad.
     */
    public void validateSettings(Vector errDescriptions)
    {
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
