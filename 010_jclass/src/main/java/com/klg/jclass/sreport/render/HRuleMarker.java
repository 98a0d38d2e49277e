package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.Markup;

import java.awt.Graphics2D;

/**
 * A horizontal rule on a line of its own. Its width is the rule's length and its height the
 * drawn width of the line; it is drawn through the middle of that height.
 */
public class HRuleMarker extends Render implements Cloneable, FlowMarker {

    protected JCTextStyle textStyle;
    protected JCDrawStyle drawStyle;

    /**
     * @param textStyle the style whose alignment places the rule on its line
     * @param drawStyle the line style
     * @param length the length of the rule
     */
    public HRuleMarker(JCTextStyle textStyle, JCDrawStyle drawStyle, JCUnit.Measure length) {
        this.textStyle = textStyle;
        this.drawStyle = drawStyle;
        bounds = new JCUnit.Dimension(JCUnit.POINTS, length.getAs(JCUnit.POINTS),
                drawStyle.getDrawnWidth().getAs(JCUnit.POINTS));
    }

    public JCTextStyle getTextStyle() {
        return textStyle;
    }

    public JCDrawStyle getDrawStyle() {
        return drawStyle;
    }

    public boolean isAtomic() {
        return true;
    }

    public void draw(Graphics2D g) {
        if (g instanceof Markup)
            return;
        double x = origin.getX().getAs(JCUnit.POINTS);
        double y = origin.getY().getAs(JCUnit.POINTS) + bounds.getHeight().getAs(JCUnit.POINTS) / 2;
        double w = bounds.getWidth().getAs(JCUnit.POINTS);
        new LineRender(new JCUnit.Point(JCUnit.POINTS, x, y), new JCUnit.Point(JCUnit.POINTS, x + w, y), drawStyle).draw(g);
    }
}
