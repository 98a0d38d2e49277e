package com.klg.jclass.sreport.rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.adobe.pdf.DocumentBehindLicence;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.Test;

public class JCRTFPrinterTest
{
    /** The text and the table cells of a document are in its RTF, with the font table. */
    @Test
    public void writesTextAndTableAsRtf() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JCDocument doc = DocumentBehindLicence.create(out, JCDocument.RTF_PRINTER,
                                                      DocumentBehindLicence.letterTemplate());
        JCFlow flow = new JCFlow(doc);
        flow.print("Quarterly summary of the heap");
        flow.newLine();
        JCPageTable table = new JCPageTable(doc, 2, new JCUnit.Measure(JCUnit.INCHES, 2));
        table.printToCell(0, 0, "Alpha");
        table.printToCell(0, 1, "Beta");
        flow.print(table);
        doc.print();

        String rtf = out.toString("ISO-8859-1");
        assertTrue(rtf, rtf.startsWith("{\\rtf1"));
        assertTrue(rtf, rtf.matches("(?s).*\\{\\\\fonttbl\\{\\\\f0\\\\froman.*\\}Times;\\}\\}.*"));
        assertTrue(rtf, rtf.contains("Quarterly summary of the heap"));
        assertTrue(rtf, rtf.matches("(?s).*\\\\trowd.*Alpha.*\\\\cell.*Beta.*\\\\row.*"));
    }

    /** An embedded image and component are pictures of their own size, with their PNG data. */
    @Test
    public void writesImageAndComponentAsPictures() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JCDocument doc = DocumentBehindLicence.create(out, JCDocument.RTF_PRINTER,
                                                      DocumentBehindLicence.letterTemplate());
        JCFlow flow = new JCFlow(doc);
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.RED.getRGB());
        flow.embedImage(image);
        flow.newLine();
        JLabel label = new JLabel("Embedded label text");
        label.setSize(label.getPreferredSize());
        flow.embedComponent(label);
        doc.print();

        String rtf = out.toString("ISO-8859-1");
        Matcher pict = Pattern.compile("(?s)\\\\picw(\\d+)\\\\pich(\\d+).*?\\\\pngblip\\s*([0-9a-f\\s]+)\\}").matcher(rtf);
        assertEquals(Color.RED.getRGB(), nextPicture(rtf, pict, 40, 20).getRGB(0, 0));
        nextPicture(rtf, pict, label.getWidth(), label.getHeight());
    }

    /** The next picture of the RTF, whose size and PNG data's size are the given ones. */
    private static BufferedImage nextPicture(String rtf, Matcher pict, int width, int height) throws Exception
    {
        assertTrue(rtf, pict.find());
        assertEquals(width, Integer.parseInt(pict.group(1)));
        assertEquals(height, Integer.parseInt(pict.group(2)));
        String hex = pict.group(3).replaceAll("\\s", "");
        byte[] png = new byte[hex.length() / 2];
        for (int i = 0; i < png.length; i++)
            png[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(width, read.getWidth());
        assertEquals(height, read.getHeight());
        return read;
    }
}
