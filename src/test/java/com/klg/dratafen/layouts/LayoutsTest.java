/*
 * Checks the bounds that the JP layouts give children of fixed preferred size. box sets a child's
 * preferred size before adding it. Each test sizes the panel and calls doLayout directly, with no
 * window, then compares the bounds with figures worked out from the sizes and gaps.
 */
package com.klg.dratafen.layouts;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.junit.Test;

public class LayoutsTest {

    private static Component box(JPanel parent, Component c, int w, int h) {
        c.setPreferredSize(new Dimension(w, h));
        return parent.add(c);
    }

    /** Label and field pairs: the label column as wide as its widest label, fields after it. */
    @Test
    public void alignerPlacesLabelsAndFieldsInColumns() {
        JPanel p = new JPanel(new JPAlignerLayout(2, 5, 4));
        JLabel label1 = (JLabel) box(p, new JLabel("a"), 40, 10);
        Component field1 = box(p, new JPanel(), 100, 20);
        box(p, new JLabel("b"), 60, 10);
        Component field2 = box(p, new JPanel(), 80, 16);

        // The preferred width is the widest label 60 + gap 5 + widest field 100 = 165. The height
        // is row heights max(10, 20) = 20 + gap 4 + max(10, 16) = 16, giving 40.
        assertEquals(new Dimension(165, 40), p.getPreferredSize());
        p.setSize(300, 100);
        p.doLayout();

        // centred against its field, right aligned in the full column width
        assertEquals(new Rectangle(0, 5, 60, 10), label1.getBounds());
        assertEquals(SwingConstants.RIGHT, label1.getHorizontalAlignment());
        // the last column keeps its preferred width
        assertEquals(new Rectangle(65, 0, 100, 20), field1.getBounds());
        assertEquals(new Rectangle(65, 24, 80, 16), field2.getBounds());
    }

    @Test
    public void gridGivesSpareWidthToTheLastColumn() {
        JPanel p = new JPanel(new JPGridLayout(1, 2, 5, 0));
        Component a = box(p, new JPanel(), 40, 10);
        Component b = box(p, new JPanel(), 30, 12);
        p.setSize(100, 12);
        p.doLayout();
        // a keeps its 40, and b starts at 40 + 5 and takes the rest, 100 - 45 = 55. Both stretch
        // to the row height of 12.
        assertEquals(new Rectangle(0, 0, 40, 12), a.getBounds());
        assertEquals(new Rectangle(45, 0, 55, 12), b.getBounds());
    }

    @Test
    public void verticalFlowStacksAndCentresInTheColumn() {
        JPanel p = new JPanel(new JPVerticalFlowLayout(FlowLayout.CENTER, 2, 3, 4));
        Component a = box(p, new JPanel(), 20, 10);
        Component b = box(p, new JPanel(), 40, 10);
        Component c = box(p, new JPanel(), 30, 10);

        // The width is the widest 40 plus 2 on each side. The height is three boxes of 10, two
        // gaps of 3, and 4 above and below: 30 + 6 + 8 = 44.
        assertEquals(new Dimension(44, 44), p.getPreferredSize());
        p.setSize(100, 100);
        p.doLayout();
        // Each box is centred in the 40-wide column, not the 100-wide panel: a sits at 2 + (40 -
        // 20) / 2 = 12 and c at 7. The y values go 4, then 4 + 10 + 3 = 17, then 30.
        assertEquals(new Rectangle(12, 4, 20, 10), a.getBounds());
        assertEquals(new Rectangle(2, 17, 40, 10), b.getBounds());
        assertEquals(new Rectangle(7, 30, 30, 10), c.getBounds());
    }

    @Test
    public void verticalFlowStartsANewColumnWhenTheHeightIsUsed() {
        JPanel p = new JPanel(new JPVerticalFlowLayout(FlowLayout.LEFT, 2, 3, 4));
        Component a = box(p, new JPanel(), 20, 10);
        Component b = box(p, new JPanel(), 40, 10);
        Component c = box(p, new JPanel(), 30, 10);
        // In a height of 30, b would end at 17 + 10 = 27 and, with the 4 below, pass 30, so each
        // box starts a column. Each column starts after the previous box's width plus 2, giving x
        // values of 2, 24 and 66.
        p.setSize(200, 30);
        p.doLayout();
        assertEquals(new Rectangle(2, 4, 20, 10), a.getBounds());
        assertEquals(new Rectangle(24, 4, 40, 10), b.getBounds());
        assertEquals(new Rectangle(66, 4, 30, 10), c.getBounds());
    }
}
