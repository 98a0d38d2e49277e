// Stand-in for the maker's shared UI library (panel package): only what the console calls.
package com.raldaro.commonui.panel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A border-layout panel holding one main component in its centre, with room around it for
 * companions such as a table's frozen rows.
 */
public class ContainerPanel extends JPanel {

    public ContainerPanel() {
        super(new BorderLayout());
    }
}
