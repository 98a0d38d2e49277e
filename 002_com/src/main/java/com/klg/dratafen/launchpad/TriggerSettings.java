package com.klg.dratafen.launchpad;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.wizard.TriggerPanel;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * This is the Trigger panel in the DrataFen config file.
 */
public class TriggerSettings extends BasicMutableSettings
{
	protected static final String CATEGORY 	 		= "TriggerCategory";
	protected static final String DESCRIPTION 		= "TriggerDescription";
	protected static final String HELP_KEY 			= "Trigger";

	protected static final String DUMMY_KEY = "Dummy";

	/** The trigger table */
	protected TriggerPanel triggerPanel;


 	//*--- Constructors ---------------------------------------------------------------

 	public TriggerSettings()
 	{
 		// The dummy key/value pair gives the base class an entry. The trigger data itself lives in
 		// triggerPanel.
 		super(BasicMutableSettings.getResource(CATEGORY), BasicMutableSettings.getResource(DESCRIPTION), new Object[] {DUMMY_KEY, ""});
 		setHelpKey(HELP_KEY);
 	}

 	/**
 	 * This editor wants to keep its own copy of the stuff so we read our
 	 * settings from RunSettings into memory.
 	 */
 	public boolean loadSettings(Object settings)
 	{
 		super.loadSettings(settings);

		// The panel is created on the first load and then reused, so the model listener attached
		// in createView stays attached.
		if ( triggerPanel == null )
		{
			triggerPanel = new TriggerPanel( (RunSettings) settings);
		}
		else
		{
			triggerPanel.setRunSettings( (RunSettings) settings);
		}

		//make sure the table has enough rows
		triggerPanel.getTable().ensureCapacity();

		return true;
 	}

 	/** store settings back into the RunSettings */
 	public void storeSettings(Object settings)
 	{
 		super.storeSettings(settings);

			// Before the first load there is no panel, and only the base settings are stored.
			if (triggerPanel != null)
			{
				// editingStopped(null) commits a cell still being edited, so it is included in the
				// save.
				triggerPanel.getTable().editingStopped(null);
				triggerPanel.saveSettings( (RunSettings) settings);
			}
 	}

 		/** Create the view panel holding the trigger table */
 	protected Component createView()
 	{
 		// loadSettings must run before createView, or triggerPanel is null here.
 		triggerPanel.getTable().getModel().addTableModelListener(modifiedListener);

 		JPanel topPanel = new PreferredHeightPanel();
 		topPanel.setLayout(new BorderLayout());
 		topPanel.add(triggerPanel, BorderLayout.CENTER);

 		JPanel contentPanel = new JPanel();
 		contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.Y_AXIS));
 		contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

 		contentPanel.add(topPanel);
 		contentPanel.add(Box.createVerticalStrut(10));

 		JPanel resultPanel = new JPanel();
 		resultPanel.setLayout(new BorderLayout());
 		resultPanel.add(contentPanel, BorderLayout.WEST);
 		return resultPanel;
 	}

 	//*--- Editable Implementation ----------------------------------------------------
 	public int getEditableCount()
 	{
 		// The panel has no child editables.
 		return 0;
 	}

 	public Editable getEditable(int index)
 	{
 		return null;
 	}
}
