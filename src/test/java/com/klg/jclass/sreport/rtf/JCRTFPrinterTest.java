package com.klg.jclass.sreport.rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.sreport.FontLibrary;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFlowTable;
import com.klg.jclass.sreport.JCFlowTableFromJCTable;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.adobe.pdf.DocumentBehindLicence;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.junit.Test;

public class JCRTFPrinterTest
{
    /** A picture of the RTF: its width, its height and its PNG data in hex. */
    private static final Pattern PICTURE =
        Pattern.compile("(?s)\\\\picw(\\d+)\\\\pich(\\d+).*?\\\\pngblip\\s*([0-9a-f\\s]+)\\}");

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

    /** A flow table ended once takes new rows and is written again when it ends again. */
    @Test
    public void writesAFlowTableAgainAfterItEnded() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JCDocument doc = DocumentBehindLicence.create(out, JCDocument.RTF_PRINTER,
                                                      DocumentBehindLicence.letterTemplate());
        new JCFlow(doc);
        JCFlowTable table = new JCFlowTable(doc, 2, new JCUnit.Measure(JCUnit.INCHES, 2));
        for (String name : new String[] {"First", "Second"}) {
            table.addRow();
            table.printToCell(0, name);
            table.printToCell(1, "table");
            table.endTable();
        }
        doc.print();

        String rtf = out.toString("ISO-8859-1");
        assertTrue(rtf, rtf.matches("(?s).*\\\\trowd.*First.*table.*\\\\row.*\\\\trowd.*Second.*table.*\\\\row.*"));
    }

    /**
     * A table built from a JCTable that shows row labels holds each row's label and its shown
     * columns, and leaves out its hidden columns and rows.
     */
    @Test
    public void writesTheShownCellsOfAJCTable() throws Exception
    {
        JCEditableVectorDataSource data = new JCEditableVectorDataSource();
        for (int r = 0; r < 4; r++) {
            data.setRowLabel(r, "Row" + r);
            for (int c = 0; c < 4; c++)
                data.setTableDataItem("ABCD".charAt(c) + "" + r, r, c);
        }
        JCTable jcTable = new JCTable(data) {
            public boolean isRowLabelDisplay()
            {
                return true;
            }

            public boolean isColumnHidden(int column)
            {
                return column == 1 || column == 2;
            }

            public boolean isRowHidden(int row)
            {
                return row == 1 || row == 2;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JCDocument doc = DocumentBehindLicence.create(out, JCDocument.RTF_PRINTER,
                                                      DocumentBehindLicence.letterTemplate());
        new JCFlow(doc);
        JCFlowTableFromJCTable.createTable(doc, jcTable, true);
        doc.print();

        Matcher cell = Pattern.compile("\\b(Row\\d|[A-D]\\d)\\b").matcher(out.toString("ISO-8859-1"));
        StringBuilder cells = new StringBuilder();
        while (cell.find())
            cells.append(cell.group(1)).append(' ');
        assertEquals("Row0 A0 D0 Row3 A3 D3", cells.toString().trim());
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
        Matcher pict = PICTURE.matcher(rtf);
        assertEquals(Color.RED.getRGB(), nextPicture(rtf, pict, 40, 20).getRGB(0, 0));
        nextPicture(rtf, pict, label.getWidth(), label.getHeight());
    }

    /** An image divided over two pages is two pictures, each of its own half and no more. */
    @Test
    public void dividedImageIsAPictureOfEachPiece() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JCDocument doc = DocumentBehindLicence.create(out, JCDocument.RTF_PRINTER,
                                                      DocumentBehindLicence.letterTemplate());
        JCFlow flow = new JCFlow(doc);
        flow.print("Divided image");
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 40);
        g.setColor(Color.BLUE);
        g.fillRect(20, 0, 20, 40);
        g.dispose();
        flow.embedDividedImage(image, -1, -1, new JCUnit.Dimension(JCUnit.POINTS, 40, 40),
                               new JCUnit.Dimension(JCUnit.POINTS, 20, 40), true, null);
        doc.print();

        String rtf = out.toString("ISO-8859-1");
        Matcher pict = PICTURE.matcher(rtf);
        for (Color half : new Color[] {Color.RED, Color.BLUE}) {
            BufferedImage piece = nextPicture(rtf, pict, 40, 40);
            assertEquals(half.getRGB(), piece.getRGB(0, 0));
            assertEquals(half.getRGB(), piece.getRGB(39, 39));
        }
    }

    /** Each font of a TrueType collection is found with its own names, which the RTF font table uses. */
    @Test
    public void eachFontOfATrueTypeCollectionKeepsItsOwnNames() throws Exception
    {
        byte[] sans = FontLibrary.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")
            .readAllBytes();
        TTFSubsetter subset = new TTFSubsetter(new TTFParser().parse(new RandomAccessReadBuffer(sans)));
        subset.setPrefix("SUBSET+");
        subset.add('A');
        ByteArrayOutputStream subsetData = new ByteArrayOutputStream();
        subset.writeToStream(subsetData);
        File ttc = File.createTempFile("fonts", ".ttc");
        ttc.deleteOnExit();
        Files.write(ttc.toPath(), collection(sans, subsetData.toByteArray()));
        FontLibrary.addFont(ttc.getPath());
        for (String name : new String[] {"LiberationSans", "SUBSET+LiberationSans"})
            assertEquals(name, FontLibrary.lookupFontFile(name, FontLibrary.RTF).getTTFFontNames().fontName);
    }

    /** A TrueType collection of the given fonts, each font's table offsets moved by its place in it. */
    private static byte[] collection(byte[]... fonts) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(0x74746366);   // "ttcf"
        data.writeInt(0x00010000);
        data.writeInt(fonts.length);
        int place = 12 + 4 * fonts.length;
        for (byte[] font : fonts) {
            data.writeInt(place);
            place += (font.length + 3) & ~3;
        }
        for (byte[] font : fonts) {
            ByteBuffer b = ByteBuffer.wrap(font.clone());
            for (int t = 0; t < b.getShort(4); t++)
                b.putInt(20 + 16 * t, b.getInt(20 + 16 * t) + out.size());
            data.write(b.array());
            data.write(new byte[-font.length & 3]);
        }
        return out.toByteArray();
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
