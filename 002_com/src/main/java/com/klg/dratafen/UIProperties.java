/*
 * Holds one plain 12-point Dialog font and installs it into Swing's UIManager defaults for the
 * menu keys listed in UI_DEFAULTS.
 */
package com.klg.dratafen;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * This class contains the default font properties for the menus.
 */
public class UIProperties
{
    public final static Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
    private static final int PROPERTY = 0;
    private static final int VALUE = 1;
 
	public final static Font MENU_FONT = DEFAULT_FONT;
	
    /**
     * Each row is a key and value read through the column indices PROPERTY and VALUE. All ten keys
     * map to MENU_FONT.
     */
    private static final Object[][] UI_DEFAULTS =
    {
		{"Menu.font", MENU_FONT},
		{"MenuItem.font", MENU_FONT},
		{"MenuItem.acceleratorFont", MENU_FONT},
		{"CheckBoxMenuItem.font", MENU_FONT},
		{"CheckBoxMenuItem.acceleratorFont", MENU_FONT},
		{"RadioButtonMenuItem.font", MENU_FONT},
		{"RadioButtonMenuItem.acceleratorFont", MENU_FONT},
		{"MenuBar.font", MENU_FONT},
		{"PopupMenu.font", MENU_FONT},
		{"PopupMenu.acceleratorFont", MENU_FONT},
    };
    	
    /**
     * Only components whose UI is created or updated after this call pick up these fonts.
     */
    public static void setUIDefaults()
    {
        for (int i = 0; i < UI_DEFAULTS.length; i++)
        {
            UIManager.getDefaults().put( UI_DEFAULTS[i][PROPERTY], UI_DEFAULTS[i][VALUE]);
        }
    }
}
