package com.klg.dratafen.layouts;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Thin layer sitting on top of GridLayout.
 * Purpose of this class is to simply horizontally align a single column's components.
 * Specifically, it was designed for supporting label and text field pairs.
 */
public class JPAlignerLayout extends JPGridLayout {
    
    /**
     * -999 means no alignment was given, so first-column labels are right-aligned; any other value
     * is passed to JLabel.setHorizontalAlignment as is.
     */
    int default_alignment = -999;
    
    /** 
     * Creates a new instance of the Aligner layout.
     */
    public JPAlignerLayout(int columns, int hgap, int vgap) {
        super(0, columns, hgap, vgap);
    }
    
    /** 
     * Creates a new instance of the Aligner layout.
     * @param default_alignment horizontal alignment used for labels in the first column
     */
    public JPAlignerLayout(int columns, int hgap, int vgap, int default_alignment) {
        super(0, columns, hgap, vgap);
        this.default_alignment = default_alignment;
    }
    
    private boolean isLabel(int col) { return (col == 0); }
    
    /**
     * Column 0 holds labels: they take the full column width and are centred vertically against
     * the next component. Other columns are top-aligned at their own preferred height.
     */
    protected void setBounds(int row, int col, Component c, int alligned_x, int y, int col_width, int row_height) {
        int width  = col_width;
        int height = c.getPreferredSize().height;
        if (isLabel(col) && c instanceof JLabel) {
            if (default_alignment == -999) {
                ((JLabel)c).setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                ((JLabel)c).setHorizontalAlignment(default_alignment);
            }
        }
        if (!isLabel(col)) {
            // In the last column the component keeps its preferred width instead of stretching to
            // the column width.
            if (col >= col_widths.length - 1) width = c.getPreferredSize().width;
            c.setBounds(alligned_x, y, width, height);
        } else {
            int center_height = row_height;
            Component[] comps = c.getParent().getComponents();
            int index = Arrays.asList(comps).indexOf(c);
            if (index < comps.length - 1) {
                Component next = comps[index + 1];
                if (next != null) center_height = next.getPreferredSize().height;
            }
            // Example: center_height 24 and label height 16 gives y + 4; a taller label gives a
            // negative offset and moves above y.
            int vcenter_y = y + (center_height - height) / 2;
            c.setBounds(alligned_x, vcenter_y, width, height);
        }
    }
}
