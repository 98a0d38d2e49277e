package com.klg.jclass.sreport.rtf;

import static org.junit.Assert.assertTrue;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.adobe.pdf.DocumentBehindLicence;

import java.io.ByteArrayOutputStream;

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
}
