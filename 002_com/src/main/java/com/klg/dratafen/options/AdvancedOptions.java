/*
 * Holds one boolean preference, automatic snapshot transfer, which defaults to true, and shows it
 * as a check box. loadSettings reads the value from the INI section AdvancedCategory into the
 * settings cache, getAutoTransferSnapshots reads that cache, and storeSettings writes the cached
 * value back. createView builds the panel around the lazily created editable, and each click on
 * the box marks the registered property sheets dirty.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class AdvancedOptions extends BasicMutableSettings {

	protected static final String CATEGORY                   = "AdvancedCategory";
	protected static final String DESCRIPTION                = "AdvancedDescription";
	protected static final String HELP_KEY                   = "Advanced";
	protected static final String AUTO_TRANSFER_SNAPSHOTS_KEY = "AutoTransferSnapshots";

	/**
	 * Each index is both an editable id and a label key: id 0 in getView and getEditable maps to
	 * KEYS[0].
	 */
	static protected String[] KEYS = {
		AUTO_TRANSFER_SNAPSHOTS_KEY
		};

	/**
	 * Stays null until the first getEditable call, which then fills one EditableOption per key.
	 */
	protected Editable[] mEditables;


	public AdvancedOptions() {

		super( BasicMutableSettings.getResource( AdvancedOptions.CATEGORY ), BasicMutableSettings.getResource( AdvancedOptions.DESCRIPTION ), new Object[] {
				AdvancedOptions.AUTO_TRANSFER_SNAPSHOTS_KEY, Boolean.TRUE
				} );
		this.setHelpKey( AdvancedOptions.HELP_KEY );
	}


	public boolean getAutoTransferSnapshots() {

		return this.getBoolean( AUTO_TRANSFER_SNAPSHOTS_KEY );
	}


	public boolean loadSettings( Object storage ) {
		
		super.loadSettings( storage );

		this.loadBooleanSetting( AdvancedOptions.CATEGORY, AUTO_TRANSFER_SNAPSHOTS_KEY, true );

		return true;
	}


	public void storeSettings( Object storage ) {
		
		super.storeSettings( storage );

		// The value written is the cached one, so edits reach the INI file only after editApplied
		// has put them into the cache and then called storeSettings.
		JPIniFileManager.getInstance().setIniValue( AdvancedOptions.CATEGORY, AUTO_TRANSFER_SNAPSHOTS_KEY,  this.getAutoTransferSnapshots() );
	}


	protected Component getView( int id ) {
		
		return this.getEditable( id ).getView();
	}


	protected Component createView() {

		// The cast needs the editable's view to be a JCheckBox; any other view type throws
		// ClassCastException here.
		JCheckBox just_check = (JCheckBox)this.getView( 0 );
		just_check.setText(BasicMutableSettings.getResource(AdvancedOptions.KEYS[0]));
		just_check.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e)	{
				// Every click flags the sheets dirty, even when the box goes back to its stored
				// state.
				AdvancedOptions.this.notifyDirtyListener(true);
			}
		});

		CompoundBorder border = new CompoundBorder(BasicMutableSettings.createTitledBorder("ConnectionTitle"), BasicMutableSettings.EMPTY_BORDER);

		JPanel use = new PreferredHeightPanel();
		use.setBorder(border);
		use.setLayout(new GridLayout(0, 1));
		use.add(just_check);

		JPanel thePanel = new JPanel();
		thePanel.setLayout( new BoxLayout( thePanel, BoxLayout.Y_AXIS ) );
		thePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		thePanel.add(use);

		JPanel base = new JPanel();
		base.setLayout( new BorderLayout() );
		// Placing the panel in WEST keeps it at its preferred width instead of stretching it
		// across the dialog.
		base.add( thePanel, BorderLayout.WEST );

		return base;
	}


	public int getEditableCount() {

		return KEYS.length;
	}


	public Editable getEditable( int id ) {

		// The array is built once; any id other than 0 then throws ArrayIndexOutOfBoundsException.
		if (this.mEditables == null) {

			this.mEditables = new Editable[this.getEditableCount()];
			this.mEditables[0] = new EditableOption(KEYS[0], "", new BooleanCheckBoxView(), this, KEYS[0], Boolean.class);
		}

		return this.mEditables[id];
	}

}
