package com.klg.jclass.sreport.adobe.postscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

public class AFMParserTest
{
    private static FontPS parse(String name) throws Exception
    {
        try (InputStream in = AFMParserTest.class.getResourceAsStream("/org/apache/pdfbox/resources/afm/" + name + ".afm")) {
            return (FontPS) new AFMParser().parse(in).get(0);
        }
    }

    /** The globals, widths, kern pairs and ligatures of a standard font. */
    @Test
    public void readsMetricsAndKerningOfAStandardFont() throws Exception
    {
        FontPS f = parse("Times-Roman");
        assertEquals("Times-Roman", f.getName());
        assertEquals(683, f.getAscender());
        assertEquals(-168, f.getFontBBox().llx);
        assertFalse(f.isFixedPitch());

        CharMetricPS a = f.getCharByName("A");
        assertEquals(65, a.getCode());
        assertEquals(722, a.getWx());
        assertEquals(674, a.getCharBBox().ury);
        assertEquals(-92, ((PairKern) a.getKernPairs().get("y")).xAmount);
        assertTrue(f.getCharByName("f").getLigatures().containsKey("fi"));
        assertEquals(444, f.getCharByName("eacute").getWx());

        assertTrue(parse("Courier").isFixedPitch());
    }

    /**
     * Characters are measured by their code in the encoding the PDF fonts are written with:
     * Latin-1 keeps its codes, the apostrophe is the right quote, others are found by glyph name,
     * and a character the encoding lacks has none.
     */
    @Test
    public void mapsCharactersThroughTheDocumentEncoding() throws Exception
    {
        FontPS f = parse("Times-Roman");
        assertEquals(f.getCharByName("eacute"), f.getCharMetric('\u00e9'));
        assertEquals("quoteright", f.getCharMetric('\'').getName());
        assertEquals(39, FontPS.encode('\u2019'));
        assertEquals(-1, FontPS.encode('\u2013'));
        assertEquals('_', f.getCode('\u2013'));
        assertNull(f.getCharByCode(130));
    }
}
