/*
 * A white-background text field with a popup menu for cut, copy, paste, delete and select all. The
 * popup is built on the first popup-trigger press and reused afterwards. Before it shows, its
 * items are enabled according to the current selection, and chosen items run the field's own
 * clipboard methods.
 */
package com.klg.dratafen.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

public class JPTextField extends JTextField
{
    private TextPopupMenu popup;
    static String []commands = {"cut", "copy", "paste", "delete", "selectAll"};

    public JPTextField()
    {
        this("", 20);
    }

    public JPTextField(String text)
    {
        this(text, 20);
    }

    public JPTextField(String text, int columns)
    {
        super(text, columns);
        setBackground(Color.white);
    }

    public void processMouseEvent(MouseEvent evt)
    {
        // Only press events are checked for the popup trigger, and this happens before the default
        // handling of the event.
        if (evt.getID() == MouseEvent.MOUSE_PRESSED)
            doMouseDown(evt, evt.getX(), evt.getY());
        super.processMouseEvent( evt);
    }


    protected void doMouseDown( MouseEvent evt, int x, int y)
    {
        if ( evt.isPopupTrigger())
        {
            // Created once, added as a child and reused on later presses.
            if (popup == null)
            {
                popup = new TextPopupMenu();
                add(popup);
            }
            popup.show(evt.getComponent(), x, y);
        }
    }

    class TextPopupMenu extends JPPopupMenu
    {
        public TextPopupMenu()
        {
            super(commands);
        }

        public void actionPerformed(ActionEvent e)
        {
            // As an inner class, the paste, copy and cut calls below go to the enclosing field.
            String ac = e.getActionCommand();
            if (ac.equals("paste"))
            {
                paste();
            }
            else
            if (ac.equals("copy"))
            {
                copy();
            }
            else
            if (ac.equals("cut"))
            {
                cut();
            }
        }
        public void show( Component comp, int x, int y)
        {
            int                    count = getItemCount();
            for (int j = 0; j < count; j++)
                getItem(j).setEnabled(false);
            // Looked up by action command, which insertItems set to the raw strings in commands.
            getItem("paste").setEnabled(true);
            String selected = getSelectedText();
            if (selected != null && selected.length() > 0)
            {
                // count - 1 relies on selectAll being last in commands: a selection such as "abc"
                // enables cut, copy, paste and delete but not selectAll; with no selection only
                // paste and selectAll are enabled.
                for (int j = 0; j < count - 1; j++)
                    getItem(j).setEnabled(true);
            }
            else
                getItem("selectAll").setEnabled(true);
            super.show(comp, x, y);
        }
    }
}
