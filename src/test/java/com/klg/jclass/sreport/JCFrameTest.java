package com.klg.jclass.sreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.StringRender;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The line layout rules of a frame, on frames of their own (no document: text is measured off
 * screen).
 */
public class JCFrameTest
{
    private static final String TEXT = "one two three four five six seven eight nine ten eleven twelve thirteen "
            + "fourteen fifteen sixteen seventeen eighteen nineteen twenty";

    private static JCFrame frame(double width, double height)
    {
        return new JCFrame("f", new JCUnit.Point(JCUnit.POINTS, 0, 0), new JCUnit.Dimension(JCUnit.POINTS, width, height));
    }

    private static double x(Render r)
    {
        return r.getLocation().getX().getAs(JCUnit.POINTS);
    }

    private static double y(Render r)
    {
        return r.getLocation().getY().getAs(JCUnit.POINTS);
    }

    private static List<StringRender> texts(List renders)
    {
        List<StringRender> l = new ArrayList<StringRender>();
        for (Object o : renders)
            if (o instanceof StringRender)
                l.add((StringRender) o);
        return l;
    }

    private static String words(List<StringRender> l)
    {
        StringBuilder sb = new StringBuilder();
        for (StringRender s : l)
            sb.append(s.getText()).append(' ');
        return sb.toString().replaceAll("\\s+", " ").trim();
    }

    private static JCTextStyle style(int alignment, double paragraphIndent)
    {
        JCTextStyle s = (JCTextStyle) JCTextStyle.NORMAL.clone();
        s.setAlignment(alignment);
        s.setParagraphIndent(new JCUnit.Measure(JCUnit.POINTS, paragraphIndent));
        return s;
    }

    /**
     * Text that runs past the frame's height is handed on in the exception, and goes on in the
     * next frame where the first one stopped.
     */
    @Test
    public void handsTheTextThatDoesNotFitToTheNextFrame() throws Exception
    {
        JCFrame first = frame(120, 40);
        JCFrame second = frame(120, 400);
        try {
            first.print(JCTextStyle.NORMAL, TEXT);
            fail("the text fits in 40 points");
        } catch (EndOfFrameException e) {
            second.setCurrentLine(new java.util.Vector(e.getCurrentLine()));
        }
        first.complete();
        second.complete();
        List<StringRender> placed = texts(first.getRenderList());
        Graphics2D g = first.getPrinterGraphics();
        FontMetrics fm = g.getFontMetrics(JCTextStyle.NORMAL.getFont());
        for (StringRender s : placed) {
            assertTrue(x(s) + s.getTrimWidth(g).getAs(JCUnit.POINTS) <= 120 + 1e-6);
            assertTrue(y(s) + fm.getDescent() <= 40 + 1e-6);
        }
        List<StringRender> rest = texts(second.getRenderList());
        assertEquals(fm.getAscent(), y(rest.get(0)), 1e-9);
        List<StringRender> all = new ArrayList<StringRender>(placed);
        all.addAll(rest);
        assertEquals(TEXT, words(all));
    }

    /** Right and centred lines end at, or are centred in, the column. */
    @Test
    public void alignsLinesInTheColumn() throws Exception
    {
        JCFrame f = frame(300, 100);
        Graphics2D g = f.getPrinterGraphics();
        f.print(style(JCTextStyle.ALIGNMENT_RIGHT, 0), "right");
        f.newLine(JCTextStyle.NORMAL);
        f.print(style(JCTextStyle.ALIGNMENT_CENTER, 0), "centre");
        f.complete();
        List<StringRender> l = texts(f.getRenderList());
        assertEquals(300.0, x(l.get(0)) + l.get(0).getTrimWidth(g).getAs(JCUnit.POINTS), 1e-6);
        double w = l.get(1).getTrimWidth(g).getAs(JCUnit.POINTS);
        assertEquals((300.0 - w) / 2, x(l.get(1)), 1e-6);
    }

    /**
     * Only the first line of a paragraph is indented; text that fills the first column goes on
     * at the top of the second.
     */
    @Test
    public void indentsParagraphsAndFillsColumnsInTurn() throws Exception
    {
        JCFrame f = frame(250, 80);
        f.setColumnCount(2);
        f.setColumnSpace(new JCUnit.Measure(JCUnit.POINTS, 10));
        JCTextStyle indented = style(JCTextStyle.ALIGNMENT_LEFT, 15);
        f.print(indented, TEXT);
        f.newParagraph(indented);
        f.print(indented, "last");
        f.complete();
        List<StringRender> l = texts(f.getRenderList());
        assertEquals(15.0, x(l.get(0)), 1e-9);
        assertEquals(0.0, x(l.get(1)), 1e-9);
        StringRender last = l.get(l.size() - 1);
        assertEquals("last", last.getText());
        assertEquals(130.0 + 15.0, x(last), 1e-9);
        double top = y(l.get(0));
        boolean secondColumnAtTop = false;
        for (StringRender s : l)
            secondColumnAtTop |= x(s) >= 130.0 && y(s) == top;
        assertTrue(secondColumnAtTop);
    }

    /** Text after a left tab starts at the stop; text after a right tab ends at it. */
    @Test
    public void alignsTextAtTabStops() throws Exception
    {
        JCFrame f = frame(400, 100);
        Graphics2D g = f.getPrinterGraphics();
        JCTextStyle tabs = (JCTextStyle) JCTextStyle.NORMAL.clone();
        tabs.addTab(JCTab.TAB_ALIGNMENT_LEFT, new JCUnit.Measure(JCUnit.POINTS, 100));
        tabs.addTab(JCTab.TAB_ALIGNMENT_RIGHT, new JCUnit.Measure(JCUnit.POINTS, 300));
        f.print(tabs, "a");
        f.tab(tabs);
        f.print(tabs, "left");
        f.tab(tabs);
        f.print(tabs, "right");
        f.complete();
        List<StringRender> l = texts(f.getRenderList());
        assertEquals(100.0, x(l.get(1)), 1e-9);
        assertEquals(300.0, x(l.get(2)) + l.get(2).getTrimWidth(g).getAs(JCUnit.POINTS), 1e-6);
    }
}
