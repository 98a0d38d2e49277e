package com.klg.jclass.sreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.sreport.adobe.pdf.DocumentBehindLicence;
import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.StringRender;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Lays out a report the way the console's print jobs do: a title, a paragraph and a flowed table
 * with headers, row by row, on letter pages whose body frame is 6.5 by 9 inches. The document
 * starts behind its licence check (see DocumentBehindLicence).
 */
public class JCFlowLayoutTest
{
    private static final double FRAME_HEIGHT = 9 * 72;

    private static final String SENTENCE = "The heap holds instances of many classes, and each of them is counted here. ";

    private static double x(Render r)
    {
        return r.getLocation().getX().getAs(JCUnit.POINTS);
    }

    private static double y(PageArea a)
    {
        return a.getLocation().getY().getAs(JCUnit.POINTS);
    }

    private static double y(Render r)
    {
        return r.getLocation().getY().getAs(JCUnit.POINTS);
    }

    private static String text(JCFrame cell)
    {
        return ((StringRender) cell.getRenderList().get(0)).getText();
    }

    /** Setting the section number on a page leaves its page number alone. */
    @Test
    public void sectionNumberLeavesThePageNumber() throws Exception
    {
        JCDocument doc = DocumentBehindLicence.create(new ByteArrayOutputStream(), JCDocument.PDF_PRINTER,
                                                      DocumentBehindLicence.letterTemplate());
        JCFlow flow = new JCFlow(doc);
        flow.print("Section five");
        int pageNumber = flow.getCurrentPage().getPageNumber();
        flow.setCurrentSectionNumber(5);
        assertEquals(5, flow.getCurrentSectionNumber());
        assertEquals(pageNumber, flow.getCurrentPage().getPageNumber());
    }

    @Test
    public void laysOutStyledTextAndATableWithHeadersOverPages() throws Exception
    {
        JCDocument doc = DocumentBehindLicence.create(new ByteArrayOutputStream(), JCDocument.PDF_PRINTER,
                                                      DocumentBehindLicence.letterTemplate());
        doc.setOutputPolicy(JCDocument.OUTPUT_POLICY_ON_REQUEST);   // keep the pages to look at
        JCFlow flow = new JCFlow(doc);
        flow.setCurrentTextStyle(JCTextStyle.HEADING1);
        flow.print("Heap summary");
        flow.newParagraph();
        flow.setCurrentTextStyle(JCTextStyle.NORMAL);
        for (int i = 0; i < 3; i++)
            flow.print(SENTENCE);
        flow.newParagraph();

        JCFlowTable table = new JCFlowTable(doc, 3, new JCUnit.Measure(JCUnit.INCHES, 2));
        JCPageTable headers = table.createHeaders();
        headers.printToCell(0, 0, "Name");
        headers.printToCell(0, 1, "Count");
        headers.printToCell(0, 2, "Size");
        for (int r = 0; r < 100; r++) {
            table.addRow();
            table.printToCell(0, "row " + r);
            table.printToCell(1, Integer.toString(r * 3));
            table.printToCell(2, Integer.toString(r * 7));
            table.endRow();
        }
        table.endTable();
        flow.endFlow();

        Graphics2D g = (Graphics2D) doc.getPrinterGraphics();
        List pages = doc.getPages();
        JCFrame first = (JCFrame) ((JCPage) pages.get(0)).getFlowFrameList().get(0);
        double width = first.getColumnWidth().getAs(JCUnit.POINTS);

        // The title starts the frame, on the baseline of the heading font.
        StringRender title = (StringRender) first.getRenderList().get(0);
        FontMetrics heading = g.getFontMetrics(JCTextStyle.HEADING1.getFont());
        assertEquals("Heap summary", title.getText());
        assertEquals(0.0, x(title), 1e-9);
        assertEquals(heading.getAscent(), y(title), 1e-9);

        // The paragraph wraps inside the column, one line height of the body font apart.
        FontMetrics body = g.getFontMetrics(JCTextStyle.NORMAL.getFont());
        List<Double> baselines = new ArrayList<Double>();
        StringBuilder paragraph = new StringBuilder();
        for (Object o : first.getRenderList()) {
            if (o instanceof StringRender && o != title) {
                StringRender s = (StringRender) o;
                assertTrue(s.getText(), x(s) + s.getTrimWidth(g).getAs(JCUnit.POINTS) <= width + 1e-6);
                if (baselines.isEmpty() || baselines.get(baselines.size() - 1) != y(s))
                    baselines.add(y(s));
                paragraph.append(s.getText()).append(' ');
            }
        }
        assertEquals(SENTENCE.trim() + " " + SENTENCE.trim() + " " + SENTENCE.trim(),
                     paragraph.toString().replaceAll("\\s+", " ").trim());
        assertTrue(baselines.toString(), baselines.size() >= 3);
        double lineHeight = body.getAscent() + body.getDescent() + body.getLeading();
        assertEquals(heading.getAscent() + heading.getDescent() + heading.getLeading() + body.getAscent(),
                     baselines.get(0), 1e-9);
        for (int i = 1; i < baselines.size(); i++)
            assertEquals(lineHeight, baselines.get(i) - baselines.get(i - 1), 1e-9);

        // The rows follow each other over the pages; each page starts with the headers, and a
        // page ends where the next row would not fit.
        assertTrue("pages: " + pages.size(), pages.size() >= 2);
        List<String> rows = new ArrayList<String>();
        for (int p = 0; p < pages.size(); p++) {
            JCFrame frame = (JCFrame) ((JCPage) pages.get(p)).getFlowFrameList().get(0);
            List cells = frame.getFrameList();
            JCFrame headerCell = (JCFrame) cells.get(0);
            assertEquals("Name", text(headerCell));
            if (p > 0)
                assertTrue(y(headerCell) < 5.0);
            double top = -1.0, pitch = 0.0, bottom = 0.0;
            for (Object o : cells) {
                JCFrame cell = (JCFrame) o;
                if (!text(cell).startsWith("row "))
                    continue;
                rows.add(text(cell));
                if (top >= 0.0)
                    pitch = y(cell) - top;
                top = y(cell);
                bottom = top + cell.getSize().getHeight().getAs(JCUnit.POINTS);
                assertTrue(bottom <= FRAME_HEIGHT);
            }
            if (p < pages.size() - 1)
                assertTrue(bottom + pitch > FRAME_HEIGHT);
        }
        assertEquals(100, rows.size());
        for (int r = 0; r < 100; r++)
            assertEquals("row " + r, rows.get(r));
    }
}
