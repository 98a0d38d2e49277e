/*
 * Builds popup menus from comma-separated resource lists or string arrays, turning entries into
 * separators, submenus, checkbox items or plain items. Items created by insertItems and
 * createNewItem report to this menu's actionPerformed, which subclasses override to handle the
 * commands. Before each show, submenus are enabled or disabled, labels with extra values are
 * rebuilt, and the position is shifted so that the popup stays on the desktop. Indexes count every
 * child component, separators included.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.SystemInterface;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class JPPopupMenu extends JPopupMenu implements ActionListener
{

    public JPPopupMenu()
    {
        super();
    }

    public JPPopupMenu(String menuName)
    {
        super(menuName);

        JPResourceManager.getInstance().setLabel(this, menuName);
        // The resource manager must return a list for menuName, because the split runs on it
        // directly.
        String popupStr     = JPResourceManager.getInstance().getPopup(menuName);
        String []popupList = popupStr.split(",");
        for (int j = 0; j < popupList.length; j++)
        {
            if (popupList[j] != null)
            {
                // Entries are handled in order: "-" becomes a separator, a key with a "<key>Menu"
                // resource becomes a submenu, and a "(C)" suffix becomes a checkbox item.
                if (popupList[j].equals("-"))
                    addSeparator();
                else
                if (JPResourceManager.getInstance().getResourceString(popupList[j] + "Menu") != null)
                {
                    add(new JPMenu(popupList[j], false));
                }
                else
                {
                    if (popupList[j].endsWith("(C)"))
                    {
                        // The three-character suffix is cut off, e.g. "Grid(C)" becomes a checkbox
                        // item for key "Grid".
                        popupList[j] = popupList[j].substring(0, popupList[j].length() - 3);
                        add(new JPCheckboxMenuItem(popupList[j]));
                    }
                    else
                        add(new JPMenuItem(popupList[j], false));
                }
            }
        }

    }

    public JPPopupMenu(String[] menuList)
    {
        super();
        addItems(menuList);
    }

    public void insertItems(String[] menuList, int idx)
    {
        insertItems(this, menuList, idx);
    }

    public void insertSeparator(int idx)
    {
        insert(new JSeparator(), idx);
    }

    /**
     * Counts every child, separators included, so the indexes used by getItem and insert stay in
     * step.
     */
    public int getItemCount()
    {
        return getComponentCount();
    }

    void insertItems(JPPopupMenu menu, String[] menuList, int idx)
    {
        if (menuList == null)
            return;
        // Entry j goes to idx + j, which keeps list order; e.g. {"a","-","b"} at 2 fills slots 2,
        // 3 and 4. Entries must not be null because equals is called on each one.
        for (int j = 0; j < menuList.length; j++)
        {
            if (menuList[j].equals("-"))
                menu.insertSeparator(idx + j);
            else
            {
                JPMenuItem item = new JPMenuItem(menuList[j], false);
                menu.insert(item, idx + j);
                item.setEnabled(true);
                // Overwrites the resource action command with the raw entry, so actionPerformed
                // and getItem(String) see the string from the list.
                item.setActionCommand(menuList[j]);
                item.addActionListener(this);
            }
        }
    }

    void insertItems(JMenu menu, String[] menuList, int idx)
    {
        if (menuList == null)
            return;
        // The same steps as the JPPopupMenu overload, applied to a plain JMenu submenu.
        for (int j = 0; j < menuList.length; j++)
        {
            if (menuList[j].equals("-"))
                menu.insertSeparator(idx + j);
            else
            {
                JPMenuItem item = new JPMenuItem(menuList[j], false);
                menu.insert(item, idx + j);
                item.setEnabled(true);
                item.setActionCommand(menuList[j]);
                item.addActionListener(this);
            }
        }
    }

    public void addMenu(String menuName)
    {
        String message = JPResourceManager.getInstance().getMenu(menuName);
        // The menu resource for menuName must exist; its comma-separated entries become the
        // submenu items.
        String []menuList = message.split(",");
        addMenu(menuName, menuList);
    }

    public JMenuItem getItem(int idx)
    {
        Component c = getComponent(idx);
        // Separators and other non-item children give null, so callers check for null.
        return (c instanceof JMenuItem ? (JMenuItem)c : null);
    }

    /**
     * Recurses into JPMenu submenus, skips other JMenus, and for a JPMenuItem whose action has
     * extra labels formats the message for the action's name with those values and sets it at the
     * same index.
     */
    public void buildDynamicLabels()
    {
        for (int j = 0; j < getItemCount(); j++)
        {
            JMenuItem item = getItem(j);
            if (item instanceof JPMenu)
                ((JPMenu)item).buildDynamicLabels();
            else if (item instanceof JMenu)
                continue;
            else if (item instanceof JPMenuItem)
            {
                JPAction action = ((JPMenuItem)item).getJPAction();
                if (action != null)
                {
                    String []   extraLabels = action.getExtraLabels();
                    if (extraLabels != null)
                    {
                        String name = action.getName();
                        String label = JPResourceManager.getInstance().getMessage(name, extraLabels);
                        setText(j, label);
                    }
                }
            }
        }
    }

    /**
     * A JPMenu submenu ends up enabled only if at least one of its items is enabled, as judged by
     * its allItemsDisabled.
     */
    public void disableSubmenus()
    {
        for (int j = 0; j < getItemCount(); j++)
        {
            JMenuItem item = getItem(j);
            if (item instanceof JPMenu)
            {
                JPMenu menu = (JPMenu)item;
                menu.setEnabled(! menu.allItemsDisabled());
            }
        }
    }

    public void setText(int idx, String label)
    {
        // An index of -1 appends a new item named "newItem" instead of relabelling an existing
        // one.
        if (idx == -1)
            createNewItem("newItem", label);
        else
        {
            JMenuItem item = getItem(idx);
            // The label is used as given, without translation.
            JPResourceManager.getInstance().setLabel(item, label, false);
        }
    }
    public void setText(String menuName, String label)
    {
        // The lookup is by action command; an unknown name appends a new item with that name and
        // label.
        int idx = getItemIndex(menuName);
        if (idx == -1)
            createNewItem(menuName, label);
        else
            setText(idx, label);
    }
    void createNewItem(String name, String label)
    {
        // The label is not translated, and this menu's actionPerformed receives the item's events.
        JPMenuItem item = new JPMenuItem(name, label, false);
        item.addActionListener(this);
        insert(item, getItemCount());
    }
    public void addMenu(String menuLabel, String[] menuList)
    {
        JMenu menu = new JMenu();
        // The submenu is a plain JMenu whose text is the translated label with the mnemonic marker
        // removed by JPUtil; its items start at slot 0.
        menu.setText(JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel(menuLabel), menu));
        add(menu);
        insertItems(menu, menuList, 0);
    }

    public void addItems(String[] menuList)
    {
        // Appends after every existing child.
        insertItems(menuList, getItemCount());
    }

    /**
     * Empty here, so items wired to this menu do nothing unless a subclass overrides this method.
     */
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Returns the first item whose action command or component name equals name, or null.
     */
    public JMenuItem getItem(String name)
    {
        for (int j = 0; j < getItemCount(); j++)
        {
            JMenuItem item = getItem(j);
            if (item != null)
            {
                // Match either the action command or the component name
                if ((item.getActionCommand() != null && item.getActionCommand().equals(name)) ||
                    (item.getName() != null && item.getName().equals(name)))
                    return(item);
            }
        }
        return(null);
    }

    /**
     * Matches on action command only, so a name that getItem(String) would find can still give -1
     * here.
     */
    public int getItemIndex(String name)
    {
        for (int j = 0; j < getItemCount(); j++)
        {
            String keyName  = getItem(j) != null ? getItem(j).getActionCommand() : null;
            if (keyName != null && keyName.equals(name))
                return(j);
        }
        return(-1);
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // Also pushes the font to every menu item child; separators are skipped.
        for (int j = 0; j < getItemCount(); j++)
        {
            if (getItem(j) != null)
                getItem(j).setFont(font);
        }
    }

    public void show(Component parent, int x, int y)
    {
        // Enabling and labels are refreshed first and the menu validated, because the new labels
        // change the preferred size measured below.
        disableSubmenus();
        buildDynamicLabels();
        validate();
        Point   point      = new Point(x, y);
        SwingUtilities.convertPointToScreen(point, parent);
        // Example: desktop 0,0,1280x1024, press at screen (1200,500), popup 150x200: the right
        // edge is 1350 > 1280 so x becomes 1050, and the bottom is 700 ≤ 1024 so y stays.
        Rectangle desktop  = SystemInterface.getDesktopBounds();
        // Compare against location relative to desktop
        Rectangle this_rect = new Rectangle(getPreferredSize());
        this_rect.setLocation(point);
        // Check if our point is outside
        if ((! desktop.contains(this_rect)))
        {
            // Move accordingly
            if ((this_rect.x + this_rect.width) > (desktop.x + desktop.width))
                point.x -= this_rect.width;
            if ((this_rect.y + this_rect.height) > (desktop.y + desktop.height))
                point.y -= this_rect.height;
        }
        // The shifted screen point is converted back to parent coordinates, which super.show
        // expects.
        SwingUtilities.convertPointFromScreen(point, parent);
        this_rect.setLocation(point);
        super.show(parent, point.x, point.y);
    }
}
