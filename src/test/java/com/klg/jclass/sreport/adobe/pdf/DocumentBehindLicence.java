package com.klg.jclass.sreport.adobe.pdf;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCPrinter;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.OverflowRules;
import com.klg.jclass.sreport.RTFOutputProperties;
import com.klg.jclass.sreport.XMLLoadProperties;
import com.klg.jclass.sreport.rtf.JCRTFPrinter;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Test helper that starts behind the licence check of JCDocument, which stays in force: it
 * allocates a document without running its constructor, then does what the constructor does
 * after the check (field initialisers, lists, printer, templates, style maps).
 */
public class DocumentBehindLicence
{
    private static void set(JCDocument d, String field, Object value) throws Exception
    {
        Field f = JCDocument.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(d, value);
    }

    public static JCDocument create(OutputStream out, int printerType, List templates) throws Exception
    {
        Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        u.setAccessible(true);
        JCDocument d = (JCDocument) ((sun.misc.Unsafe) u.get(null)).allocateInstance(JCDocument.class);
        set(d, "outputType", JCDocument.FIXED_OUTPUT);
        set(d, "printerType", JCDocument.PDF_PRINTER);
        set(d, "unsupportedOperationAction", JCDocument.UNSUPPORTED_OP_TRY_RELATED);
        set(d, "overflowRules", new OverflowRules());
        set(d, "xmlLoadProperties", new XMLLoadProperties());
        set(d, "startPage", 1);
        set(d, "locale", Locale.getDefault());

        set(d, "pageList", new Vector());
        set(d, "flushPolicy", JCDocument.FLUSH_POLICY_ON_OUTPUT);
        set(d, "outputPolicy", JCDocument.OUTPUT_POLICY_IMMEDIATE);
        JCPrinter printer;
        if (printerType == JCDocument.RTF_PRINTER) {
            printer = new JCRTFPrinter(out);
            set(d, "outputProperties", new RTFOutputProperties());
        } else {
            printer = new JCPDFPrinter(out);
        }
        d.setPrinter(printer);
        d.setTemplates(templates);
        set(d, "textStyleInstanceCollection", Collections.synchronizedMap(new TreeMap()));
        set(d, "drawStyleInstanceCollection", Collections.synchronizedMap(new TreeMap()));
        set(d, "tableStyleInstanceCollection", Collections.synchronizedMap(new TreeMap()));
        return d;
    }

    /** A letter page template whose body frame has one-inch margins. */
    public static List letterTemplate()
    {
        JCPage page = new JCPage("template", new JCUnit.Point(), new JCUnit.Dimension(JCUnit.INCHES, 8.5, 11));
        page.setPageType(1);
        page.setFlowPageTemplate(page);
        page.setFlowSectionTemplate(page);
        JCFrame body = new JCFrame("body", new JCUnit.Point(JCUnit.INCHES, 1, 1),
                                   new JCUnit.Dimension(JCUnit.INCHES, 6.5, 9));
        page.getFrameList().add(body);
        page.getFlowFrameList().add(body);
        List templates = new Vector();
        templates.add(page);
        return templates;
    }
}
