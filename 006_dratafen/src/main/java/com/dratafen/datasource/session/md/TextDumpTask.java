/*
 * Reads the text dump twice. The first pass collects every record address and maps each class name
 * from a CLS line to its address. The sorted addresses then let the second pass keep only
 * references that point at records, while classes met only as object types get made-up ids above
 * the highest address. All CLS-named classes are written before any record. On an I/O or runtime
 * failure the partial target file is deleted and the exception rethrown.
 */
package com.dratafen.datasource.session.md;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts an IBM text (classic) heapdump into a .jph. The dump is a "// Version:" line, then one
 * record per object ("address [size] OBJ type") or class ("address [size] CLS type"), each
 * followed by the hexadecimal addresses it references, and "//" trailer lines. Types are class
 * names with slashes or JVM array signatures. Classes become static roots (type 32); references
 * that are not records of the dump (nulls, class blocks) are left out. There are no field names,
 * traces or other roots. The dump has no time of its own: the program's start time is the file's.
 */
final class TextDumpTask extends ConversionTask {

    private final File dump;
    private final File target;
    /**
     * Java class name to class id; filled by CLS lines in the first pass and extended in
     * writeRecord with made-up ids.
     */
    private final Map<String, Long> classes = new HashMap<>();
    /**
     * Sorted after the first pass; containsSorted is used on it only from then on.
     */
    private final LongList addresses = new LongList();
    private long nextId;

    TextDumpTask(String dumpPath, String jphPath) {
        this.dump = new File(dumpPath);
        this.target = new File(jphPath);
    }

    /** The fields of a record line, or null for a reference or comment line. */
    private static String[] recordLine(String line) {
        // A record line has at least four tokens: address, bracketed size, OBJ or CLS, and type;
        // for example "0x1000 [24] OBJ java/lang/String" qualifies, while a line of bare addresses
        // does not.
        String[] tokens = line.trim().split("\\s+");
        if (tokens.length >= 4 && tokens[1].startsWith("[") && tokens[1].endsWith("]")
                && (tokens[2].equals("OBJ") || tokens[2].equals("CLS"))) {
            return tokens;
        }
        return null;
    }

    private static long address(String token) throws IOException {
        try {
            // A leading 0x or 0X is stripped and the rest read as unsigned hexadecimal, so
            // 16-digit addresses with the top bit set still parse; a bad token ends the conversion
            // as an IOException.
            return Long.parseUnsignedLong(token.startsWith("0x") || token.startsWith("0X") ? token.substring(2) : token, 16);
        } catch (NumberFormatException e) {
            throw new IOException("Bad address in heapdump: " + token);
        }
    }

    protected void convert() throws Exception {
        long max = 0;
        try (BufferedReader in = reader(0)) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] record = recordLine(line);
                if (record != null) {
                    long id = address(record[0]);
                    addresses.add(id);
                    max = Math.max(max, id);
                    // A class's id is its own address, which makes it the static root record the
                    // overview describes.
                    if (record[2].equals("CLS")) {
                        classes.put(javaName(record[3]), id);
                    }
                }
            }
        }
        // No record line at all means the file is not this format.
        if (addresses.size == 0) {
            throw new IOException(dump.getName() + " is not an IBM text heap dump.");
        }
        addresses.sort();
        // The first multiple of 8 above the highest address: a max of 0x1004 gives 0x1007 + 1 =
        // 0x1008, so made-up class ids avoid the record addresses.
        nextId = (max | 7) + 1;
        FileOutputStream file = new FileOutputStream(target);
        try {
            // File times are milliseconds; times a million gives the nanoseconds the snapshot
            // header uses.
            JphWriter writer = new JphWriter(file, dump.getName(), dump.lastModified() * 1000000L, 0, JphWriter.HAS_HEAP_DUMP | JphWriter.HAS_REFERENCES);
            for (Map.Entry<String, Long> e : classes.entrySet()) {
                writer.writeClass(e.getValue(), e.getKey(), "", 0, 0, 0, null, null);
            }
            write(writer);
            writer.close();
        } catch (IOException | RuntimeException e) {
            file.close();
            target.delete();
            throw e;
        }
    }

    /**
     * Each readLine first reports the bytes read so far against the file length, tagged with the
     * pass number of two. ISO-8859-1 maps every byte to a character, so no line fails to decode.
     */
    private BufferedReader reader(int pass) throws IOException {
        final long total = dump.length();
        final CountingInputStream counter = open(dump, 0);
        return new BufferedReader(new InputStreamReader(counter, StandardCharsets.ISO_8859_1)) {
            public String readLine() throws IOException {
                progress(pass, 2, counter.position, total);
                return super.readLine();
            }
        };
    }

    private void write(JphWriter writer) throws IOException {
        // record holds the fields of the record being gathered; refs collects the addresses from
        // its own line and the lines after it.
        String[] record = null;
        long[] refs = new long[64];
        int count = 0;
        try (BufferedReader in = reader(1)) {
            // The loop has no exit test; it ends only at the return on end of file.
            for (String line = in.readLine();; line = in.readLine()) {
                String[] next = line == null ? null : recordLine(line);
                // A new record line or the end of the file closes the record before it, which is
                // written with the references gathered so far.
                if (line == null || next != null) {
                    if (record != null) {
                        writeRecord(writer, record, refs, count);
                    }
                    if (line == null) {
                        return;
                    }
                    record = next;
                    count = 0;
                }
                // Lines before the first record, such as the version line, blank lines and "//"
                // lines add no references.
                if (record == null || line.trim().isEmpty() || line.trim().startsWith("//")) {
                    continue;
                }
                String[] tokens = line.trim().split("\\s+");
                // On a record line the first four tokens are its fields, so references start at
                // index 4.
                for (int i = next != null ? 4 : 0; i < tokens.length; i++) {
                    long target = address(tokens[i]);
                    // Addresses that are not records, such as nulls, are dropped here; refs
                    // doubles when full.
                    if (addresses.containsSorted(target)) {
                        if (count == refs.length) {
                            refs = java.util.Arrays.copyOf(refs, count * 2);
                        }
                        refs[count++] = target;
                    }
                }
            }
        }
    }

    private void writeRecord(JphWriter writer, String[] record, long[] refs, int count) throws IOException {
        long id = address(record[0]);
        // The size sits in brackets: "[24]" gives 24.
        long size = Long.parseLong(record[1].substring(1, record[1].length() - 1));
        if (record[2].equals("CLS")) {
            writer.writeRecord(id, 32, id, size, -1, 0, 0, refs, count);
            return;
        }
        String name = javaName(record[3]);
        Long classId = classes.get(name);
        // A type with no CLS line, array types among them, gets the next made-up id, 8 above the
        // last, and a class of size 0 written on its first use.
        if (classId == null) {
            classId = Long.valueOf(nextId);
            nextId += 8;
            classes.put(name, classId);
            writer.writeClass(classId, name, "", 0, 0, 0, null, null);
        }
        // The class's own id is filtered out of the references in place.
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (refs[i] != classId.longValue()) {
                refs[kept++] = refs[i];
            }
        }
        // A type not starting with "[" is an instance (33); "[L" or "[[" is an object array (34);
        // any other "[" signature, such as "[I", is a primitive array (35).
        int type = !record[3].startsWith("[") ? 33 : record[3].charAt(1) == 'L' || record[3].charAt(1) == '[' ? 34 : 35;
        writer.writeRecord(id, type, classId, size, -1, 0, 0, refs, kept);
    }
}
