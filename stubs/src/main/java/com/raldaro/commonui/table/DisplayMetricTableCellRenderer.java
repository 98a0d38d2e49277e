// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The part of a cell that shows a value: an opaque panel holding the value's label.
 */
public class DisplayMetricTableCellRenderer extends JPanel {

    private final JLabel mValueLabel = new JLabel();

    public DisplayMetricTableCellRenderer() {
        super(new BorderLayout());
        setBorder(TableSupport.sCellBorder);
        add(mValueLabel, BorderLayout.CENTER);
    }

    public JLabel getValueLabel() {
        return mValueLabel;
    }
}
