/*
 * Builds menu items whose name, label and action command come from resource keys, and registers
 * each one with the application's action manager so that getJPAction can find its action by
 * command. The name is always the key plus "MenuItem". setText relies on that suffix to rebuild an
 * item that is displayed inside a JPMenu with a new label.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;

import javax.swing.JMenuItem;

/**
 * JPMenuItem - Custom JMenuItem usually called by JPMenu
 *
 **/
public class JPMenuItem extends JMenuItem
{
    public Object userData;

    public JPMenuItem(String menu_name)
    {
        this(menu_name, true);
    }

    public JPMenuItem(String menu_name, boolean translate)
    {
        this(menu_name, translate, true);
    }

    public JPMenuItem(String menu_name, boolean translate, boolean addToActionManager)
    {
        setName(menu_name + "MenuItem");
        // The resource label and action command are set only when JPApplication.appl exists;
        // otherwise the item keeps just its name, and it is still registered if addToActionManager
        // is true.
        if (JPApplication.appl != null)
        {
            JPResourceManager.getInstance().setLabel(this, menu_name, translate);
            setAction(menu_name);
        }

        if (addToActionManager)
            JPApplication.getActionManager().addComponent(this, getActionCommand());
    }

    public JPMenuItem(String menu_name, String menu_label)
    {
        this(menu_name, menu_label, true);
    }

    public JPMenuItem(String menu_name, String menu_label, boolean translate)
    {
        // The label set by this(menu_name) is then overwritten by the label for menu_label, so
        // name and action come from one key and the text from another.
        this(menu_name);
        JPResourceManager.getInstance().setLabel(this, menu_label, translate);
    }

    public void setText(String label)
    {
        // A displayed item inside a JPMenu is replaced by a new item carrying the label
        if (isDisplayable() && getParent() instanceof JPMenu)
        {
            JPMenu parentMenu = (JPMenu) getParent();
            // The lookup passes the full name, e.g. "OpenMenuItem"; on -1 the new item goes at the
            // end instead of taking the old slot.
            int index = parentMenu.getItemIndex(getName());
            if (index != -1)
            {
                parentMenu.remove(index);
            }
            else
            {
                index = parentMenu.getItemCount();
            }

            String menuName = getName();
            // Stripping the suffix recovers the key, e.g. "OpenMenuItem" becomes "Open", so the
            // replacement gets the same name and action with the new label.
            if (menuName.endsWith("MenuItem"))
                menuName = menuName.substring(0, menuName.length() - "MenuItem".length());
            // This instance is removed and its own text is not changed, so any reference to it
            // still points at the detached item.
            parentMenu.insert(new JPMenuItem(menuName, label), index);
        }
        else
            super.setText(label);
    }

    public void setAction(String label)
    {
        // The command is the resource manager's action for the key rather than the key itself, and
        // getJPAction looks the action up under that value.
        setActionCommand(JPResourceManager.getInstance().getAction(label));
    }

    public JPAction getJPAction()
    {
        return JPApplication.getActionManager().getAction(getActionCommand());
    }

    public void setArmed(boolean b)
    {
        super.setArmed(b);
    }
}
