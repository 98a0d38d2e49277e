/*
 * Supplies the help window for the application server integration. It loads a help set from the
 * class path. It keeps the window's bounds in the ini file under the section
 * HelpAppServerIntegration: loadBounds reads them once and saveBounds writes them back.
 */
package com.klg.dratafen.integration;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPJavaHelp;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * The Help system for Application Server Integration
 * 
 */
public class AppServerIntegrationHelp extends JPJavaHelp {
    private final static String HELPSET = "appserverhelp.hs";

    protected void setHelpSets() {
        try {
            // The help set is looked up as a class path resource. If loading throws, hs is not
            // assigned and only a fine-level message is logged.
            URL loc = getClass().getClassLoader().getResource(HELPSET);
            hs = new HelpSet(null, loc);

        } catch (HelpSetException e) {
            INIT_LOG.fine("Couldn't load " + HELPSET);
        }
    }

    public void saveBounds() {
        // Copies size and location from hb into the cached bounds before storing them, so the ini
        // value is the one loadBounds reads next time.
        if (helpBounds != null) {
            helpBounds.setSize(hb.getSize());
            helpBounds.setLocation(hb.getLocation());
        }
        JPIniFileManager.getInstance().setIniValue("HelpAppServerIntegration", "bounds", helpBounds);
    }

    public void loadBounds() {
        // Bounds are read only while none are cached. Defaults scale with the screen: a 1920 by
        // 1080 screen gives width 1152, height 864 and x 768, stored in the order x, y, width,
        // height.
        if (helpBounds == null) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            int defWidth = (int) (dim.width * .6);
            int defHeight = (int) (dim.height * .8);
            int defPosX = (int) (dim.width * .4);
            int defPosY = (int) (dim.height * .09999999999999998);

            int[] values = JPIniFileManager.getInstance().getIniIntList("HelpAppServerIntegration", "bounds", new int[] { defPosX, defPosY, defWidth, defHeight });

            helpBounds = new Rectangle(values[0], values[1], values[2], values[3]);

        }
    }

    protected String getIconKey() {
        return "JPIAS";
    }
}
