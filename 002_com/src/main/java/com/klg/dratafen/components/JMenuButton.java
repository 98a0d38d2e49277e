/*
 * Menu set up to look and act like a button. It paints its border and focus, shows rollover,
 * aligns left, and opens its popup after a delay.
 */
package com.klg.dratafen.components;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class JMenuButton extends JMenu {    
    
    protected int DEFAULT_DELAY = 1000;
    protected JMenuItem defaultMenuItem = null;
    
    public JMenuButton() {
        this(null,null);
    }

    public JMenuButton(String text) {
        this(text,null);
    }

    public JMenuButton(Icon icon) {
        this(null,icon);
    }

    public JMenuButton(String text,Icon icon) {
        super(text);        
        if (icon!=null) setIcon(icon);
        setBorderPainted(true);
        setFocusPainted(true);
        setEnabled(true);
        setRolloverEnabled(true);
        // setDelay is in milliseconds, so the default of 1000 opens the popup one second after the
        // press.
        setDelay(DEFAULT_DELAY);
        setAlignmentX(LEFT_ALIGNMENT);
    }

}
