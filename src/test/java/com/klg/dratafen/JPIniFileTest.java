package com.klg.dratafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Reads and edits ini text whose sections follow each other with no blank line between them.
 */
public class JPIniFileTest {

    @Test
    public void sectionsWithoutBlankLinesReadAndEditWhole() {
        JPIniFile ini = new JPIniFile("[A]\nx=1\n[B]\ny=2\n[C]".getBytes());
        assertEquals("1", ini.getString("A", "x"));
        assertEquals("2", ini.getString("B", "y"));
        // an empty section at the end of the file
        assertNull(ini.getString("C", "z"));

        ini.setString("A", "x", "3");
        assertEquals("3", ini.getString("A", "x"));
        assertEquals("[A]\nx=3\n[B]\ny=2\n[C]", new String(ini.getByteArray()));
    }
}
