/*
 * Shows the heap run's thresholds as an editable table, not as individual editables. loadSettings
 * keeps the threshold Vector from the heap settings of a RunSettings, and createView wraps that
 * Vector in a table model and table view. storeSettings and validateSettings both end any cell
 * edit still in progress and then save or check through the model, and both do nothing until the
 * view has been built. createView uses whatever loadSettings last stored, so the table only shows
 * loaded thresholds if loading happened first.
 */
package com.klg.dratafen.heap.launchpad;

import com.klg.dratafen.ErrorDescription;
import com.klg.dratafen.ErrorPanel;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.wizard.ThresholdsTableModel;
import com.klg.dratafen.wizard.ThresholdsTableView;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class ThresholdSettings extends BasicMutableSettings
{
	protected static final String CATEGORY = "ThresholdCategory";
	protected static final String DESCRIPTION = "ThresholdDescription";
	
	protected ThresholdsTableView               table;
	protected ThresholdsTableModel              model;
	/**
	 * Null until loadSettings succeeds; it is the data handed to the table model in createView.
	 */
	protected Vector                            thresholds;
    
    /**
     * The single placeholder option, with an empty-string default, passed to the base class in
     * place of real editable options.
     */
    protected static final String DUMMY_KEY = "Dummy";
    
    protected static final String HELP_KEY = "Threshold";
    
	public ThresholdSettings()
	{
	    super(
	        getResource(CATEGORY),
	        getResource(DESCRIPTION),
	        new Object[] { DUMMY_KEY, "" }
	    );
	    setHelpKey(HELP_KEY);
	}

	
	// -------------------------------------------------------------------------
    //  Override methods
    // -------------------------------------------------------------------------

    
    public boolean loadSettings(Object o)
    {
        super.loadSettings(o);

        if (!(o instanceof RunSettings))
        {
            return false;
        }

        // The Vector returned by the heap settings is kept as is; this code makes no copy of it.
        thresholds = ((RunSettings)o).getHeap().getThresholds();
        
        return true;
    }
    
    
    public void storeSettings(Object o)
    {
        super.storeSettings(o);
        
        if (!(o instanceof RunSettings))
        {
            return;
        }
        
        // Without a view there is no model, so nothing is saved and the stored thresholds stay as
        // they were.
        if (table == null)
        	return;
        
        // Ends any edit still open in a cell so that value reaches the model before saveSettings
        // reads it.
        table.editingStopped(null);
        model.saveSettings((RunSettings)o);
    }

    
    protected Component createView()
    {
    	model = new ThresholdsTableModel(thresholds);
        table = new ThresholdsTableView(model);
    	
    	// Any change to the table's data is reported through modifiedListener.
    	model.addTableModelListener(modifiedListener);

        JScrollPane     scrollPane = new JScrollPane(table);
        
        JPanel  listPanel = new PreferredHeightPanel();
        listPanel.add(scrollPane);
        
        Dimension   dim = table.getPreferredSize();
        
        // The width is fixed at 500 pixels while the height stays the table's preferred height.
        dim.width = 500;
        table.setPreferredScrollableViewportSize(dim);
        
        JPanel  panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        panel.add(listPanel);
        
        JPanel  westPanel = new JPanel();
        westPanel.setLayout(new BorderLayout());
        westPanel.add(panel, BorderLayout.WEST);
        
        return westPanel;
    }
    
    
	// -------------------------------------------------------------------------
    //  Editable access
    // -------------------------------------------------------------------------


	// Returns the number of editables in the class.
	
	public int getEditableCount()
	{
		// Zero editables, so the settings tree lists this group without any entries of its own.
		return 0;
	}
	
	
	// This group has no editables.

	public Editable getEditable(int index)
	{
		// Returns null for every index, including 0.
		return null;
	}
    
    
    public void validateSettings(Vector errDescriptions)
    {
    	// Before the view exists there is nothing to check and no error is added.
    	if (table == null)
    		return;
    	
        // Commits a cell edit in progress so validation sees the value the user typed.
        table.editingStopped(null);
        
        // One error description is added however many threshold values fail, carrying a help panel
        // for invalid values.
        if (model.validateThresholds() == false)
        {
        	ErrorPanel  errorPanel = new ErrorPanel("InvalidThresholdValueHelp", new PreferredHeightPanel());
			errDescriptions.add(new ErrorDescription("InvalidThresholdValue", errorPanel));
        }
    }
}
