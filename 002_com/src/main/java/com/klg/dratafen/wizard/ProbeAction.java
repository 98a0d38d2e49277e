package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action with a localized name, an icon, a tooltip stored under TOOLTIP, and an int value.
 */
public class ProbeAction extends AbstractAction
{
    /** Tooltip constant. */
    public static final String TOOLTIP = "TOOLTIP";

    /** Options. */
    public static final int PERFORMANCE_MODE = 1;
    public static final int COVERAGE_MODE    = 2;
    /**
     * MEMORY_MODE equals the default of value.
     */
    public static final int MEMORY_MODE      = 0;

    /** Stores the value of the action. */
    private int value = 0;

    /**
     * Constructor.
     */
    public ProbeAction(String nameKey, int action, String iconName, String desKey)
    {
        super(JPResourceManager.getInstance().getString(nameKey),
              IconManager.getInstance().getIcon(iconName));
        // ActionRenderer reads this key for its tooltip.
        putValue(TOOLTIP, JPResourceManager.getInstance().getString(desKey));
        value = action;
    } // end of constructor


    /**
     * Does nothing; subclasses may override it.
     */
    public void actionPerformed(ActionEvent e)
    {
    } // end of actionPerformed


    /**
     * Get the name of the action.
     */
    public String getName()
    {
        return (String)getValue(Action.NAME);
    } // end of getName

    /**
     * Get the string representation of the action, used for display in a combobox.
     */
    public String toString()
    {
        // A combo box displays this string.
        return getName();
    } // end of toString

    /**
     * This no-argument overload is separate from Action.getValue(String).
     */
    public int getValue()
    {
        return value;
    } // end of getValue

} // end of ProbeAction
