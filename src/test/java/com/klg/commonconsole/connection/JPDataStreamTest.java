package com.klg.commonconsole.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** What JPDataOutputStream writes, JPDataInputStream reads back. */
public class JPDataStreamTest {
    @Test
    public void stringsAndNullRoundTrip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JPDataOutputStream out = new JPDataOutputStream(bytes);
        out.writeString("snap\u00e9");
        out.writeString(null);
        out.writeString("");
        out.writeInt(0xFFFFFFFF);
        out.flush();
        // a string takes length()+2 bytes, null and "" two each
        assertEquals(7 + 2 + 2 + 4, bytes.size());

        JPDataInputStream in = new JPDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("snap\u00e9", in.readString());
        assertNull(in.readString());
        assertEquals("", in.readString());
        assertEquals(0xFFFFFFFFL, in.readUnsignedInt());
    }
}
