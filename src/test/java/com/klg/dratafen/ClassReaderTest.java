package com.klg.dratafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnero.licensing.util.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Reads compiled classes of the project: the licensing Version class, whose main holds two
 * statements, and ClassReader itself, which has no main.
 */
public class ClassReaderTest {

    private static byte[] classBytes(Class c) throws Exception {
        InputStream in = c.getResourceAsStream(c.getSimpleName() + ".class");
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static ClassReader.MethodInfo method(ClassReader cr, String name) {
        ClassReader.MethodInfo[] ms = cr.getMethods();
        for (int i = 0; i < ms.length; i++)
            if (ms[i].getName().equals(name))
                return ms[i];
        return null;
    }

    @Test
    public void readsNameMethodsLinesAndMain() throws Exception {
        ClassReader cr = new ClassReader(new ByteArrayInputStream(classBytes(Version.class)));
        assertTrue(cr.isClassFormatValid());
        assertEquals("com.obnero.licensing.util.Version", cr.getClassName());
        assertEquals("Version.java", cr.getClassSource());
        assertTrue(cr.hasMain());

        ClassReader.MethodInfo main = method(cr, "main");
        assertEquals("([Ljava/lang/String;)V", main.getSignature());
        assertEquals("public static void main(java.lang.String[])", main.getDescription());
        assertFalse(main.isSynthetic());
        // two println lines and the closing brace's return
        assertTrue(main.getStartingLine() > 0);
        assertEquals(3, main.getNumLine());
        assertArrayEquals(new short[] {0, 1, 2}, main.getLines());

        assertFalse(new ClassReader(new ByteArrayInputStream(classBytes(ClassReader.class))).hasMain());
    }

    @Test
    public void somethingElseIsNoClass() {
        ClassReader cr = new ClassReader(new ByteArrayInputStream("not a class file".getBytes()));
        assertFalse(cr.isClassFormatValid());
        assertNull(cr.getClassName());
        assertEquals(0, cr.getMethods().length);
        assertFalse(cr.hasMain());
    }

    @Test
    public void leavesAZipStreamOpenForItsNextEntry() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(bytes);
        zout.putNextEntry(new ZipEntry("a/Version.class"));
        zout.write(classBytes(Version.class));
        zout.putNextEntry(new ZipEntry("b/ClassReader.class"));
        zout.write(classBytes(ClassReader.class));
        zout.close();

        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        zin.getNextEntry();
        assertEquals("com.obnero.licensing.util.Version", new ClassReader(zin, false).getClassName());
        assertNotNull(zin.getNextEntry());
        assertEquals("com.klg.dratafen.ClassReader", new ClassReader(zin, false).getClassName());
    }
}
