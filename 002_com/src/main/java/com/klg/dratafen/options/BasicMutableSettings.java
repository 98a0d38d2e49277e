package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.launchpad.ModifiedListener;
import com.raldaro.commonui.editor.EditEvent;
import com.raldaro.commonui.editor.EditListener;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.Editables;
import com.raldaro.commonui.editor.Editor;
import com.raldaro.commonui.editor.EditorView;
import com.raldaro.commonui.editor.InvalidEditedValueException;
import com.raldaro.commonui.editor.TreeEditorPropertySheet;
import com.raldaro.commonui.settings.MultiMutableSettings;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This class models a set of mutable options that can be changed by the user. 
 * Class BasicMutableSettings implements <code>EditListener</code> and
 * <code>EditorView</code> for an <code>Editor</code>, and also 
 * implements <code>SettingsListener</code> and receives events from 
 * <code>Settings</code>.
 *
 * @see com.raldaro.commonui.editor.Editor
 * @see com.raldaro.commonui.settings.Settings
 */
public abstract class BasicMutableSettings extends MultiMutableSettings implements Editables, EditListener, EditorView, SettingsListener {

	private String mCategory;
	private String mDescription;
	private Editor mEditor;
	protected ModifiedListener modifiedListener;
	private java.awt.Component mView; 
	private String helpKey;
	// the property sheets told when these settings are edited
	private List dirtyListeners = new ArrayList();

	/**
	 * An empty border of 5 pixels on each side.
	 */
	public static final EmptyBorder EMPTY_BORDER = new EmptyBorder(5, 5, 5, 5);


	/**
	 * Creates an instance of this class with the specified parameters.
	 *
	 * @param category the category this object models.
	 * @param description a description of this object.
	 * @param defaults an array of key/value pairs.
	 */
	public BasicMutableSettings(String category, String description, Object[] defaults) {

		super( category, defaults );
		this.mCategory = category;
		this.mDescription = description;
		// Listens to its own changes, so every settings change resets the editables to the cached
		// values.
		addSettingsListener(this);
	}


	public void setModifiedListener( ModifiedListener listener ) {

		this.modifiedListener = listener;
	}


	public ModifiedListener getModifiedListener() {
		
		return this.modifiedListener;
	}


	public void setHelpKey( String key ) {

		this.helpKey = key;
	}

	public String getHelpKey() {

		return this.helpKey;
	}


	/**
	 * Registers a property sheet to be told when these settings are edited; a sheet is kept once.
	 */
	public void addDirtyListener( TreeEditorPropertySheet listener ) {

		if (!this.dirtyListeners.contains( listener )) this.dirtyListeners.add( listener );
	}


	/**
	 * Tells the registered property sheets whether these settings hold unapplied edits, which
	 * enables or disables their Apply button.
	 */
	public void notifyDirtyListener( boolean dirty ) {

		for (int i = 0; i < this.dirtyListeners.size(); i++) {

			((TreeEditorPropertySheet) this.dirtyListeners.get( i )).setDirty( dirty );
		}
	}


	protected abstract Component createView();


	/**
	 * Calls the resetEditedValue() method on all editables, with modified listening suspended.
	 *
	 * @see Editables
	 */
	public void resetAllEditables() {

		// Listening is switched off so that resetting the editables is not reported as a user
		// change.
		if (this.modifiedListener != null) this.modifiedListener.setModifiedListening( false );

		// Without an editor there is nothing to reset.
		if (hasEditor()) {

			int count = getEditableCount();

			for (int i = 0; i < count; i++) {

				getEditable(i).resetEditedValue();
			}
		}

		if (this.modifiedListener != null) this.modifiedListener.setModifiedListening( true );
	}


	/**
	 * Returns the name of this object, which is the same as its category.
	 *
	 * @return the name of this object.
	 */
	public String getName() {

		return mCategory;
	}


	public String getDescription() {

		return mDescription;
	}


	/**
	 * Retrieves any previously saved settings and caches them via the
	 * MultiMutableSettings put() method.  This implementation does nothing and should be overridden.
	 *
	 * @param customData any arbitrary additional data that clients might want to pass to or from the method.
	 * @return true
	 */
	public boolean loadSettings( Object customData ) {
		
		return true;
	}

	
	/**
	 * Load and cache a Color setting.
	 *
	 * @param category The INI section to read the setting from.
	 * @param key The INI setting key (ex. "BackgroundColor").
	 * @param defaultColor The default color to be used if there is no INI setting.
	 * @return returns the cached Color.
	 */
	protected Color loadColorSetting( final String category, final String key, final Color defaultColor ) {

		Color color = JPIniFileManager.getInstance().getIniColor( category, key, defaultColor );
		// The value is cached under the key alone; the category only selects the INI section, so
		// keys must be unique within one instance.
		this.put( key, color );

		return color;
	}


	/** 
	 * Load and cache a Boolean setting.
	 *
	 * @param category The INI section to read the setting from.
	 * @param key The INI setting key.
	 * @param defaultValue The default value to be used if there is no INI setting.
	 * @return returns the cached Boolean.
	 */
	protected boolean loadBooleanSetting( final String category, final String key, final boolean defaultValue ) {

		boolean value = JPIniFileManager.getInstance().getIniBoolean( category, key, defaultValue );
		this.put( key, (value) ? Boolean.TRUE : Boolean.FALSE );

		return value;
	}


	/** 
	 * Load and cache an integer setting.
	 *
	 * @param category The INI section to read the setting from.
	 * @param key The INI setting key.
	 * @param defaultValue The default value to be used if there is no INI setting.
	 * @return returns the cached Integer.
	 */
	protected int loadIntegerSetting( final String category, final String key, final int defaultValue ) {

		int value = JPIniFileManager.getInstance().getIniInt( category, key, defaultValue );
		// Cached as an Integer so that getInt can cast it back.
		this.put( key, Integer.valueOf( value ) );

		return value;
	}


	public void storeSettings( Object customData ) {}


	/**
	 * <code>EditListener</code> implementation.  Puts all changed edited values
	 * into the settings and stores them; if nothing changed, resets the editables.
	 */
	public void editApplied(EditEvent e) {

		int count = getEditableCount();
		// Room for two entries per editable, since each change adds a name and a value.
		List l = new ArrayList(count * 2);

		for (int i = 0; i < count; i++) {

			Editable editable = getEditable(i);

			try {

				Object value = editable.getEditedValue();
				String name = editable.getName();

				// Only values that differ from the cached ones are collected, so unchanged
				// settings are not rewritten.
				if (!value.equals(editable.getValue())) {

					l.add(name);
					l.add(value);
				}

			} catch (InvalidEditedValueException ie) {
				// invalid edited values are skipped
			}
		}

		// If nothing changed, including when every edit was invalid, the editables return to the
		// cached values.
		if (l.size() <= 0) {

			resetAllEditables();

		} else {

			// put takes a flat name, value, name, value array; storeSettings then writes it with
			// no custom data.
			put(l.toArray(new Object[0]));
			storeSettings( null );
		}
	}


	/* (non-Javadoc)
	 * @see com.raldaro.commonui.editor.EditListener#editCancelled(EditEvent)
	 */
	public void editCancelled(EditEvent e) {

		resetAllEditables();
	}


	/* (non-Javadoc)
	 * @see com.raldaro.commonui.editor.EditListener#editReset(com.raldaro.commonui.editor.EditEvent)
	 */
	public void editReset(EditEvent e)	{

		resetAllEditables();
	}


	/*
	 * (non-Javadoc)
	 * @see com.raldaro.commonui.settings.SettingsListener#settingsChanged(com.raldaro.commonui.settings.SettingsEvent)
	 */
	public void settingsChanged( SettingsEvent event ) {

		resetAllEditables();
	}


	public static TitledBorder createTitledBorder( String key ) {

		return new TitledBorder( BasicMutableSettings.getResource( key ) );
	}


	public static String getResource( String key ) {

		return JPResourceManager.getInstance().getString( key );
	}

	////////////////////////////////////////////////////////////////////////////////////
	// EditorView implementation
	////////////////////////////////////////////////////////////////////////////////////


	/*
	 * (non-Javadoc)
	 * @see com.raldaro.commonui.editor.EditorView#getView()
	 */
	public Component getView()	{

		// The view is built once per installed editor; uninstallEditor clears it, so the next call
		// rebuilds it.
		if (mView == null) mView = createView();
		return mView;
	}


	/*
	 * (non-Javadoc)
	 * @see com.raldaro.commonui.editor.Editables#getEditables()
	 */
	public Editables getEditables()	{

		return this;
	}


	/*
	 * (non-Javadoc)
	 * @see com.raldaro.commonui.editor.EditorView#hasEditor()
	 */
	public boolean hasEditor()	{

		return (mEditor != null);
	}


	/*
	 * (non-Javadoc)
	 * @see com.raldaro.commonui.editor.EditorView#getEditor()
	 */
	public Editor getEditor()	{

		return mEditor;
	}


	/*
	 * (non-Javadoc)
	 * @see com.raldaro.commonui.editor.EditorView#installEditor(com.raldaro.commonui.editor.Editor)
	 */
	public void installEditor(Editor editor) {

		// Only one editor is kept; the old one is detached first, and a null argument just
		// detaches.
		if (hasEditor()) uninstallEditor(getEditor());

		if (editor != null) {

			mEditor = editor;
			mEditor.addEditListener(this);
			mEditor.addEditorView(this);
		}
	}


	/*
	 * (non-Javadoc)
	 * @see com.raldaro.commonui.editor.EditorView#uninstallEditor(com.raldaro.commonui.editor.Editor)
	 */
	public void uninstallEditor(Editor editor) {

		// A call with an editor that is not the installed one changes nothing.
		if (hasEditor() && getEditor() == editor) {

			mEditor.removeEditorView(this);
			mEditor.removeEditListener(this);
			mEditor = null;
			mView = null;
		}
	}


	/**
	 * Uses <code>Settings</code> method get() to retrieve a cached boolean using <code>key</code>.
	 *
	 * @param key a Settings key.
	 * @return a boolean cached by Settings.
	 */
	public boolean getBoolean(String key) {

		Class c = Boolean.class;
	
		// The cast assumes the key was cached as a Boolean, as loadBooleanSetting does.
		return ((Boolean)this.get( key, c )).booleanValue();
	}


	/**
	 * Uses <code>Settings</code> method get() to retrieve a cached int using <code>key</code>.
	 *
	 * @param key a Settings key.
	 * @return an int cached by Settings.
	 */
	public int getInt(String key) {

		Class c = Integer.class;

		return ((Integer)this.get( key, c )).intValue();
	}

}
