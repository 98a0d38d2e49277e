/*
 * A plain JButton that acts as a toggle through optional selected icon variants and a pair of
 * tooltips that callers switch with toggleToolTip. The label key gives the name, the action
 * command and the tooltip keys; the constructor sets icons but no text.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
* JPToggleButton is a pseudo Toggle button.
*/
public class JPToggleButton extends JButton
{
    protected String selectedToolTip    = null;
    protected String deselectedToolTip  = null;
    protected boolean toggleToolTipAvailable = false;


    public JPToggleButton(String label, String imageName)
    {
        setName(label);
        JPResourceManager rm = JPResourceManager.getInstance();
        setActionCommand(rm.getAction(label));

        ImageIcon  icon;

        initToolTips(label);  //please maintain this order !!!!!!!!
        setIcon(icon = rm.getIcon(imageName));
        // Optional variants use suffixed keys, e.g. image "bold" also tries "boldSelected" and
        // "boldDisabledSelected", and each is set only if found.
        icon = rm.getIcon(imageName + "Selected");
        if (icon != null)
            setSelectedIcon(icon);
        icon = rm.getIcon(imageName + "DisabledSelected");
        if (icon != null) 
        {
            setDisabledSelectedIcon(icon);
        }
    }

    public void setText(String label)
    {
            super.setText(JPResourceManager.getInstance().getLabel(label));
    }

    public void toggleToolTip(boolean status)
    {
        // Without both tooltips the current tooltip is left as it is.
        if (! toggleToolTipAvailable)
        return;
        if ( status == true) setToolTipText(selectedToolTip);
        else setToolTipText( deselectedToolTip);

    }

    protected void initToolTips( String key)
    {
        if (key == null) return;
        selectedToolTip    = JPResourceManager.getInstance().getTooltip(key + "Selected");
        deselectedToolTip  = JPResourceManager.getInstance().getTooltip(key+"Deselected");
        // Switching is allowed only when both the "<key>Selected" and the "<key>Deselected"
        // tooltips exist.
        if (selectedToolTip == null || deselectedToolTip == null)
        toggleToolTipAvailable = false;
        else
        toggleToolTipAvailable = true;
    }
}
