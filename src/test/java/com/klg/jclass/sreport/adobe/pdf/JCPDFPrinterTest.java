package com.klg.jclass.sreport.adobe.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.sreport.FontLibrary;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.TextMacro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the written PDF back with pdftotext (Debian package poppler-utils).
 */
public class JCPDFPrinterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String pdftotext(File pdf) throws Exception
    {
        Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(errors, 0, p.waitFor());
        assertEquals("", errors);
        return text;
    }

    /** A page with text, a table and an embedded component reads back with the same text. */
    @Test
    public void writesTextTableAndComponentAsReadablePdf() throws Exception
    {
        File pdf = tmp.newFile("report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            JCDocument doc = DocumentBehindLicence.create(out, JCDocument.PDF_PRINTER,
                                                          DocumentBehindLicence.letterTemplate());
            JCFlow flow = new JCFlow(doc);
            flow.print("Quarterly summary of the heap");
            flow.newLine();
            JCPageTable table = new JCPageTable(doc, 2, new JCUnit.Measure(JCUnit.INCHES, 2));
            table.printToCell(0, 0, "Alpha");
            table.printToCell(0, 1, "Beta");
            table.printToCell(1, 0, "Gamma");
            table.printToCell(1, 1, "Delta");
            flow.print(table);
            flow.newLine();
            JLabel label = new JLabel("Embedded label text");
            label.setSize(label.getPreferredSize());
            flow.embedComponent(label);
            doc.print();
        }
        String text = pdftotext(pdf);
        assertTrue(text, text.contains("Quarterly summary of the heap"));
        assertTrue(text, text.matches("(?s).*Alpha +Beta.*Gamma +Delta.*"));
        assertTrue(text, text.contains("Embedded label text"));
    }

    /** The page-number macro in the template's header shows each page's own number. */
    @Test
    public void headerShowsTheNumberOfEachPage() throws Exception
    {
        File pdf = tmp.newFile("pages.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            JCDocument doc = DocumentBehindLicence.create(out, JCDocument.PDF_PRINTER,
                                                          DocumentBehindLicence.letterTemplate());
            JCFrame header = new JCFrame("header", doc, new JCUnit.Point(JCUnit.INCHES, 1, 0.5),
                                         new JCUnit.Dimension(JCUnit.INCHES, 6.5, 0.3));
            doc.stringToTemplate("template").getFrameList().add(header);
            header.print(JCTextStyle.NORMAL, "Page ");
            header.print(JCTextStyle.NORMAL, TextMacro.PAGE_NUMBER);
            JCFlow flow = new JCFlow(doc);
            for (int i = 1; i <= 3; i++) {
                if (i > 1)
                    flow.newPage();
                flow.print("Body of page " + i);
            }
            doc.print();
        }
        String[] pages = pdftotext(pdf).split("\f");
        for (int i = 1; i <= 3; i++)
            assertTrue(pages[i - 1], pages[i - 1].matches("Page " + i + "\\n+Body of page " + i + "\\n"));
    }

    /** A font name map added for RTF output renames fonts in RTF only, not in PDF. */
    @Test
    public void rtfFontNameMapLeavesPdfFontsAlone() throws Exception
    {
        File dir = tmp.newFolder("rtfmap");
        Files.write(new File(dir, "rtfonly.properties").toPath(), "RtfOnlyBody=Courier\n".getBytes());
        FontLibrary.addFontNameMap(dir.getPath(), "rtfonly", FontLibrary.RTF);
        assertEquals("Courier", FontLibrary.lookupFontNameByUserAlias("RtfOnlyBody", FontLibrary.RTF));
        assertEquals("Times-Roman", FontLibrary.lookupFontNameByUserAlias("RtfOnlyBody", FontLibrary.PDF));
    }

    /**
     * The PDF's and the RTF's creation dates are the time of writing, in local time, on a 24-hour
     * clock: the test runs in a time zone where it is evening.
     */
    @Test
    public void creationDatesAreTheTimeOfWriting() throws Exception
    {
        TimeZone zone = TimeZone.getDefault();
        int evening = 18 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", evening)));
        try {
            long before = System.currentTimeMillis() / 1000 * 1000;
            String pdf = written(JCDocument.PDF_PRINTER);
            String rtf = written(JCDocument.RTF_PRINTER);
            long after = System.currentTimeMillis();
            Matcher p = Pattern.compile("/CreationDate \\(D:(\\d{14})\\)").matcher(pdf);
            assertTrue(pdf, p.find());
            Matcher r = Pattern.compile("\\\\creatim\\\\yr(\\d+)\\\\mo(\\d+)\\\\dy(\\d+)\\\\hr(\\d+)\\\\min(\\d+)\\\\sec(\\d+)")
                .matcher(rtf);
            assertTrue(rtf, r.find());
            String rtfDate = r.group(1);
            for (int i = 2; i <= 6; i++)
                rtfDate += String.format("%02d", Integer.parseInt(r.group(i)));
            for (String date : new String[] {p.group(1), rtfDate}) {
                long created = new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime();
                assertTrue(date, before <= created && created <= after);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static String written(int printer) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JCDocument doc = DocumentBehindLicence.create(out, printer, DocumentBehindLicence.letterTemplate());
        new JCFlow(doc).print("dated");
        doc.print();
        return out.toString("ISO-8859-1");
    }
}
