package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Utility to manage the DrataFen icons.
 */
public class IconManager
{
    // The singleton instance.
    private static IconManager instance = new IconManager();

    /**
     * Constructor.
     */
    private IconManager()
    {
        // Put any specific icon that needs to have a key with a custom name.
        UIManager.put("TableRowHeader.rowLabel", getIcon("rowLabel"));
    } // end of constructor


    /**
     * Get the one and only instance.
     */
    public static final IconManager getInstance()
    {
        // The instance is created when the class is initialized. The rowLabel icon is therefore in
        // UIManager before any caller receives the instance.
        return instance;
    } // end of getInstance


    /**
     * Get a resource icon.
     */
    public final ImageIcon getIcon(String resName)
    {
        // Get the icon.
        return JPResourceManager.getInstance().getIcon(resName);
    } // end of getIcon

} // end of IconManager
