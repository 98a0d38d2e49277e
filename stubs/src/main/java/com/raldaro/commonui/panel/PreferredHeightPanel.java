// Stand-in for the maker's shared UI library (panel package): only what the console calls.
package com.raldaro.commonui.panel;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A panel that never grows taller than its preferred height, so box layouts stack such
 * panels without stretching them.
 */
public class PreferredHeightPanel extends JPanel {

    public Dimension getMaximumSize() {
        Dimension max = super.getMaximumSize();
        return new Dimension(max.width, getPreferredSize().height);
    }
}
