package com.klg.jclass.sreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * Page templates read from a file, as the console's print job reads its pageTemplates.xml: the
 * document names its DTD, which is found beside the template handler.
 */
public class JCPageTemplateTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String body) throws Exception
    {
        File f = tmp.newFile();
        try (Writer w = new FileWriter(f)) {
            w.write("<?xml version=\"1.0\"?>\n<!DOCTYPE page-template SYSTEM \"ServerReportPageTemplate.dtd\">\n"
                    + "<page-template>" + body + "</page-template>\n");
        }
        return f;
    }

    @Test
    public void loadsASimplePageAndRejectsAnUndeclaredElement() throws Exception
    {
        List templates = JCPageTemplate.loadTemplates(write(
                "<simple-page name=\"landscape\"><size width=\"11\" height=\"8.5\"/>"
                + "<margin top=\"0.5\" bottom=\"0.5\" left=\"0.5\" right=\"0.5\"/><header/><footer/>"
                + "<body top-offset=\"0.5\" bottom-offset=\"0.5\"/></simple-page>"));
        JCPage page = (JCPage) templates.get(0);
        assertEquals("landscape", page.getName());
        JCFrame body = (JCFrame) page.getFlowFrameList().get(0);
        assertEquals(1.0, body.getLocation().getY().getAs(JCUnit.INCHES), 1e-9);
        assertEquals(10.0, body.getSize().getWidth().getAs(JCUnit.INCHES), 1e-9);
        assertEquals(6.5, body.getSize().getHeight().getAs(JCUnit.INCHES), 1e-9);
        JCFrame header = (JCFrame) page.getHeaderFrameList().get(0);
        assertEquals(0.5, header.getLocation().getY().getAs(JCUnit.INCHES), 1e-9);
        try {
            JCPageTemplate.loadTemplates(write("<simple-page name=\"x\"><banner/></simple-page>"));
            fail("an element the DTD does not declare is an error");
        } catch (SAXException expected) {
        }
    }
}
