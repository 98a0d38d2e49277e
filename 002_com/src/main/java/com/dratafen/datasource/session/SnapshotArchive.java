package com.dratafen.datasource.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A snapshot file of the coverage and performance layers: a ZIP archive of the entries INFO
 * (the header, whose "format" key names the kind of snapshot), EXECUTION_LOG, DATA and, once
 * the viewer stored its state, CONSOLE.
 */
public class SnapshotArchive
{
    public static final String INFO = "info.properties";
    public static final String EXECUTION_LOG = "executionlog.properties";
    public static final String DATA = "data.bin";
    public static final String CONSOLE = "console.xml";

    public static final String FORMAT = "format";

    /**
     * Entry name to contents, in the order they are written.
     */
    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

    /**
     * @return the contents of an entry, or null if there is none
     */
    public byte[] get (String name)
    {
        return entries.get(name);
    }

    /**
     * Sets the contents of an entry; null removes it.
     */
    public void put (String name, byte[] data)
    {
        if (data == null) {
            entries.remove(name);
        }
        else {
            entries.put(name, data);
        }
    }

    /**
     * Reads the file, which must be a snapshot of the given format: all of it, or only its
     * header (the first entry).
     */
    public static SnapshotArchive read (String file, String format, boolean headerOnly)
        throws SnapshotSessionException
    {
        SnapshotArchive archive = new SnapshotArchive();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                archive.put(e.getName(), in.readAllBytes());
                if (headerOnly && e.getName().equals(INFO)) {
                    break;
                }
            }
        }
        catch (IOException e) {
            throw new SnapshotSessionException("Cannot read snapshot " + file, e);
        }
        checkFormat(file, archive.getProperties(INFO), format);
        return archive;
    }

    private static void checkFormat (String file, Properties info, String format)
        throws SnapshotSessionException
    {
        if (!format.equals(info.getProperty(FORMAT))) {
            throw new SnapshotSessionException(file + " is not a " + format + " snapshot");
        }
    }

    /**
     * @return the properties stored in an entry, empty if there is none
     */
    public Properties getProperties (String name)
        throws SnapshotSessionException
    {
        Properties p = new Properties();
        byte[] data = entries.get(name);
        if (data != null) {
            try {
                p.load(new ByteArrayInputStream(data));
            }
            catch (IOException e) {
                throw new SnapshotSessionException("Bad snapshot entry " + name, e);
            }
        }
        return p;
    }

    public void putProperties (String name, Properties p)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            p.store(out, null);
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        put(name, out.toByteArray());
    }

    /**
     * Writes all entries to a temporary file in tempDir (the target's directory when tempDir is
     * null or no directory), then moves it over path.
     */
    public void write (String path, String tempDir)
        throws SnapshotSessionException
    {
        File target = new File(path).getAbsoluteFile();
        File dir = (tempDir != null && new File(tempDir).isDirectory()) ? new File(tempDir) : target.getParentFile();
        File tmp = null;
        try {
            tmp = File.createTempFile("snapshot", ".tmp", dir);
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    out.putNextEntry(new ZipEntry(e.getKey()));
                    out.write(e.getValue());
                    out.closeEntry();
                }
            }
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
            if (tmp != null) {
                tmp.delete();
            }
            throw new SnapshotSessionException("Cannot write snapshot " + path, e);
        }
    }
}
