/*
 * Holds the heap investigation options for a run: a garbage-monitor on/off flag kept in the base
 * settings map, and a hotspot count kept in a field and shown in a spinner. loadSettings copies
 * both values out of the heap part of a RunSettings, createView builds a checkbox and a spinner
 * from them, and storeSettings writes the flag and the spinner's current value back. The spinner
 * is enabled only while the checkbox is selected. The checkbox comes from a single editable that
 * getEditable creates on first use, so getView(0) and anything else that asks for an editable
 * share that one instance.
 */
package com.klg.dratafen.heap.launchpad;

import com.klg.dratafen.HeapRunSettings;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.options.EditableOption;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class HeapInvestigationSettings extends BasicMutableSettings
{
	protected static final String CATEGORY = "HeapInvestigationCategory";
	protected static final String DESCRIPTION = "HeapInvestigationDescription";
	
	protected static final String HELP_KEY = "HeapInvestigation";

    protected static final String GARBAGE_MONITOR_KEY = "GarbageMonitor";
    
    /**
     * The spinner runs from 5 to 100 in steps of 5, so starting from 10 the arrows give 15, 20 and
     * so on up to 100, or 5 going down.
     */
    protected static final int LOWER_HOTSPOT_BOUND = 5;
    protected static final int UPPER_HOTSPOT_BOUND = 100;
    protected static final int HOTSPOT_INCREMENT = 5;
    
    
	/**
	 * Static, but filled in by the instance initializer below, so it stays null until the first
	 * instance is constructed and is then rebuilt with the same single key by every new instance.
	 */
	protected static String[] KEYS;
	
	{
		KEYS = new String[] {
		    GARBAGE_MONITOR_KEY
		};
	}

    /**
     * Null until createView runs; loadSettings and storeSettings both check for that before
     * touching it.
     */
    protected JSpinner countSpin;
    
    /**
     * Set only by loadSettings; spinner edits are not copied back here, so storeSettings reads the
     * spinner instead of this field.
     */
    protected int hotspotCount;
    
	/**
	 * Created lazily by getEditable and sized from getEditableCount.
	 */
	protected Editable[] mEditables;
	
	
	public HeapInvestigationSettings()
	{
	    // Options are passed as key and default-value pairs, so the garbage monitor starts as
	    // false until settings are loaded.
	    super(
	        getResource(CATEGORY), 
	        getResource(DESCRIPTION), 
	        new Object[] {
	            GARBAGE_MONITOR_KEY, Boolean.FALSE
	        }
	    );
	    
	    setHelpKey(HELP_KEY);
	}

	public boolean getGarbageMonitor()
	{
	    return getBoolean(GARBAGE_MONITOR_KEY);
	}
	
    public int getHotspotCount() {
        return hotspotCount;
    }

	
	// -------------------------------------------------------------------------
    //  Override methods
    // -------------------------------------------------------------------------

    
    public boolean loadSettings(Object o)
    {
        super.loadSettings(o);

        // The base class load has already run, but a non-RunSettings argument leaves both heap
        // values untouched and reports failure.
        if (!(o instanceof RunSettings))
        {
            return false;
        }
        
        HeapRunSettings settings = ((RunSettings)o).getHeap();

        put(GARBAGE_MONITOR_KEY, settings.isGMActive() ? Boolean.TRUE : Boolean.FALSE);
        // The spinner copies this value when the view is built, and a later load also updates
        // a spinner that already exists.
        hotspotCount = settings.getHotspotCount();
        if (countSpin != null)
            countSpin.setValue(hotspotCount);
        
        return true;
    }
    
    
    public void storeSettings(Object o)
    {
        super.storeSettings(o);
        
        if (!(o instanceof RunSettings))
        {
            return;
        }
        
        HeapRunSettings settings = ((RunSettings)o).getHeap();

        settings.setGMActive(getGarbageMonitor());
        // If the view was never built the hotspot count in the run settings is left as it was,
        // instead of being overwritten from the field.
        if (countSpin != null)
            settings.setHotspotCount(((Integer)countSpin.getValue()).intValue());
    }

    
    protected Component createView()
    {
        JPanel  infoPanel = new PreferredHeightPanel();
        infoPanel.setLayout(new GridLayout(0, 1));
        
        CompoundBorder  compBorder =
            new CompoundBorder(
                createTitledBorder("GarbageMonitorTitle"),
                EMPTY_BORDER
            );
        
        JPanel  miscPanel = new PreferredHeightPanel();
        miscPanel.setLayout(new BorderLayout(0, 10));
        miscPanel.setBorder(compBorder);
        
        // getView(0) goes through getEditable, which creates the editable array on first call, so
        // the checkbox exists by this point.
        JCheckBox checkBox = (JCheckBox)getView(0);
        checkBox.setText(getResource(KEYS[0]));
        // modifiedListener reports the change to whoever is listening for edits; the second
        // listener below only keeps the spinner's enabled state in step.
        checkBox.addActionListener(modifiedListener);
        
        ActionListener  actionListener =
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JCheckBox  checkBox = (JCheckBox)getView(0);
                    // countSpin is assigned further down in this method, before the view is
                    // returned, so it is set by the time any click reaches this listener.
                    countSpin.setEnabled(checkBox.isSelected());
                }
            };
        checkBox.addActionListener(actionListener);
        
        miscPanel.add(checkBox, BorderLayout.NORTH);
        
        JPanel  countPanel = new PreferredHeightPanel();
        countPanel.setLayout(new GridBagLayout());

        Utils.add(
            new JLabel(getResource("hotspotsCountLabel")),
            countPanel,
            0,
            0,
            1,
            1,
            GridBagConstraints.NONE,
            null,
            0.0,
            0.0,
            GridBagConstraints.WEST
            );

        // The initial value 10 is replaced below by the loaded hotspot count.
        SpinnerModel    countModel =
            new SpinnerNumberModel(10, LOWER_HOTSPOT_BOUND, UPPER_HOTSPOT_BOUND, HOTSPOT_INCREMENT);
        countSpin = new JSpinner(countModel);

        JComponent  editor = countSpin.getEditor();
        // With the text field read-only the count can only be changed with the arrow buttons,
        // which stop at the model's bounds.
        if (editor instanceof JSpinner.DefaultEditor)
            ((JSpinner.DefaultEditor)editor).getTextField().setEditable(false);

        Utils.add(
            countSpin,
            countPanel,
            1,
            0,
            1,
            1,
            GridBagConstraints.HORIZONTAL,
            null,
            1.0,
            0.0,
            GridBagConstraints.WEST
            );
        
        miscPanel.add(countPanel, BorderLayout.CENTER);

        countSpin.setValue(getHotspotCount());
        // The action listener only fires on clicks, so the starting enabled state has to be set
        // here from the loaded flag.
        countSpin.setEnabled(getGarbageMonitor());
        
        JPanel  panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        panel.add(infoPanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(miscPanel);
        
        // Placing the content in the WEST slot keeps it at its preferred width on the left instead
        // of stretching across the dialog.
        JPanel  westPanel = new JPanel();
        westPanel.setLayout(new BorderLayout());
        westPanel.add(panel, BorderLayout.WEST);
        
        return westPanel;
    }
    
    
    // -------------------------------------------------------------------------
    //  Editable access
    // -------------------------------------------------------------------------


    // Returns the view component for the editable at the specified index. 

    protected Component getView(int index)
    {
        return getEditable(index).getView();
    }


	// Returns the number of editables in the class.
	
	public int getEditableCount()
	{
		// One key, so this is 1.
		return KEYS.length;
	}
	
	
	// Returns the editable at the specified index, creating the editable if
	// necessary.

	public Editable getEditable(int index)
	{
		if (mEditables == null)
		{
			// All editables are built together on the first call; later calls return the same
			// objects.
			mEditables = new Editable[getEditableCount()];
			
			mEditables[0] =
				new EditableOption(
					KEYS[0],
					"",
					new BooleanCheckBoxView(),
					this,
					KEYS[0],
					Boolean.class);
		}
		
		// Only index 0 exists; any other index goes past the end of the one-element array.
		return mEditables[index];
	}
}
