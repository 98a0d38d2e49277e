/*
 * A named panel with an optional resource-translated titled border, plus empty ini and frame-event
 * hooks that a subclass can override.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.FrameInterface;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class JPPanel extends JPanel
{
    String title;

    public JPPanel()
    {
        this(null);
    }

    public JPPanel(String name)
    {
        setName(name);
    }

    public void setTitle( String label)
    {
        // The key is translated first and the translated text is kept in title; calling this again
        // replaces the border.
        title = JPResourceManager.getInstance().getLabel(label);
        setBorder( new TitledBorder( title ) );
    }

    /**
     * Both lookups go through DrataFen.app, so they return the application frame, not an ancestor of
     * this panel.
     */
    public FrameInterface getFrame()
    {
        return DrataFen.app.getFrame();
    }
    public JPMenuBar getMenubar()
    {
        return DrataFen.app.getFrame().getMenubar();
    }

    /**
     * Empty here, so a panel that does not override these hooks saves, restores and reacts to
     * nothing.
     */
    public void readIni()
    {
    }

    public void writeIni()
    {
    }

    public void frameOpened()
    {
    }

    public void frameClosed()
    {
    }

    public void frameActivated()
    {
    }

    public void frameDeactivated()
    {
    }

}
