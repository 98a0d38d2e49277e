/*
 * Holds two boolean preferences, large toolbar icons (default true) and turning off animations
 * (default false), under the INI section AppearanceCategory. loadSettings copies both values from
 * the INI file into the settings cache, the getters read that cache, and storeSettings writes both
 * cached values back. createView stacks two titled groups, and the first also holds a warning
 * label. Each check box marks the registered property sheets dirty when it is clicked.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.components.JPLabel;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class AppearanceOptions extends BasicMutableSettings {

	protected static final String CATEGORY                  = "AppearanceCategory";
	protected static final String DESCRIPTION               = "AppearanceDescription";
	protected static final String HELP_KEY                  = "Appearance";
	protected static final String TOOLBAR_ICON_SIZE_KEY     = "UseLargeIconsOnToolbar";
	protected static final String TURN_OFF_ANIMATIONS_KEY   = "TurnOffAnimations";

	/**
	 * The order sets the editable ids, 0 for toolbar icons and 1 for animations; the group titles
	 * in createView are fixed, so reordering would put each box under the other's title.
	 */
	static protected String[] KEYS = {
		AppearanceOptions.TOOLBAR_ICON_SIZE_KEY,
		AppearanceOptions.TURN_OFF_ANIMATIONS_KEY
		};

	protected Editable[] mEditables;


	public AppearanceOptions() {

		// Key/value pairs in turn; these defaults must match the fallbacks passed to
		// loadBooleanSetting.
		super( BasicMutableSettings.getResource( AppearanceOptions.CATEGORY ), BasicMutableSettings.getResource( AppearanceOptions.DESCRIPTION ), new Object[] {
				AppearanceOptions.TOOLBAR_ICON_SIZE_KEY,   Boolean.TRUE,
				AppearanceOptions.TURN_OFF_ANIMATIONS_KEY,  Boolean.FALSE
				} );
		this.setHelpKey( AppearanceOptions.HELP_KEY );
	}


	public boolean getUseLargeIconsOnToolbar() {

		return this.getBoolean( TOOLBAR_ICON_SIZE_KEY );
	}


	public boolean getTurnOffAnimations() {

		return this.getBoolean( TURN_OFF_ANIMATIONS_KEY );
	}


	public boolean loadSettings( Object storage ) {
		
		super.loadSettings( storage );

		// If these fallbacks differ from the constructor defaults, a missing INI entry gives a
		// different value from the one a fresh instance starts with.
		this.loadBooleanSetting( AppearanceOptions.CATEGORY, TOOLBAR_ICON_SIZE_KEY,   true  );
		this.loadBooleanSetting( AppearanceOptions.CATEGORY, TURN_OFF_ANIMATIONS_KEY, false );

		return true;
	}


	public void storeSettings( Object storage ) {
		
		super.storeSettings( storage );

		// Both writes use cached values, so edits count only after editApplied has put them and
		// called storeSettings.
		JPIniFileManager.getInstance().setIniValue( AppearanceOptions.CATEGORY, TOOLBAR_ICON_SIZE_KEY,   this.getUseLargeIconsOnToolbar() );
		JPIniFileManager.getInstance().setIniValue( AppearanceOptions.CATEGORY, TURN_OFF_ANIMATIONS_KEY, this.getTurnOffAnimations()      );
	}


	protected Component createView() {

		JCheckBox just_check = (JCheckBox)this.getView( 0 );
		just_check.setText(BasicMutableSettings.getResource(AppearanceOptions.KEYS[0]));
		just_check.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e)	{
				AppearanceOptions.this.notifyDirtyListener(true);
			}
		});

		CompoundBorder border = new CompoundBorder(BasicMutableSettings.createTitledBorder("ToolbarTitle"), BasicMutableSettings.EMPTY_BORDER);

		JPanel toolbar = new PreferredHeightPanel();
		toolbar.setLayout(new GridLayout(0, 1));
		// BoxLayout on the Y axis lines up children by their X alignment; giving both groups
		// LEFT_ALIGNMENT keeps their left edges flush.
		toolbar.setAlignmentX( Component.LEFT_ALIGNMENT );
		toolbar.setBorder(border);
		toolbar.add(just_check);

		JPLabel thisOne = new JPLabel("optionsChangesWarning");
		// The label gets an explicit 12-point plain serif font instead of the look-and-feel
		// default.
		thisOne.setFont(new Font("Serif", Font.PLAIN, 12));
		toolbar.add(thisOne);

		// The second check box is editable id 1, so getEditable must have filled both array slots.
		JCheckBox just_check_str = (JCheckBox)this.getView( 1 );
		just_check_str.setText(BasicMutableSettings.getResource(AppearanceOptions.KEYS[1]));
		just_check_str.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e)	{
				AppearanceOptions.this.notifyDirtyListener(true);
			}
		});

		CompoundBorder border_str = new CompoundBorder(BasicMutableSettings.createTitledBorder("AnimationsTitle"), BasicMutableSettings.EMPTY_BORDER);

		JPanel use_animation = new PreferredHeightPanel();
		use_animation.setLayout(new GridLayout(0, 1));
		use_animation.setAlignmentX( Component.LEFT_ALIGNMENT );
		use_animation.setBorder(border_str);
		use_animation.add(just_check_str);

		JPanel thePanel = new JPanel();
		thePanel.setLayout( new BoxLayout( thePanel, BoxLayout.Y_AXIS ) );
		thePanel.setBorder(new EmptyBorder( 10, 10, 10, 10 ));
		thePanel.add( toolbar );
		// Adds a fixed 5-pixel gap between the toolbar group and the animation group.
		thePanel.add( Box.createVerticalStrut( 5 ) );
		thePanel.add( use_animation );

		JPanel base = new JPanel();
		base.setLayout( new BorderLayout() );
		base.add( thePanel, BorderLayout.WEST );

		return base;
	}


	protected Component getView( int id ) {
		
		return this.getEditable( id ).getView();
	}


	public int getEditableCount() {

		return KEYS.length;
	}


	public Editable getEditable( int id ) {

		// Both editables are created together on the first call; any id above 1 then throws
		// ArrayIndexOutOfBoundsException.
		if (this.mEditables == null) {

			this.mEditables = new Editable[this.getEditableCount()];
			this.mEditables[0] = new EditableOption(KEYS[0], "", new BooleanCheckBoxView(), this, KEYS[0], Boolean.class);
			this.mEditables[1] = new EditableOption(KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], Boolean.class);
		}

		return this.mEditables[id];
	}

}
