/*
 * Converts a binary HPROF heap dump file into .jph snapshot files in two passes over the same
 * file. scan() reads the top-level records in order and fills the string, class, frame and trace
 * maps. It also records each heap dump's segments as file offsets and runs readSegment without an
 * Output to note class layouts, trace serials and the highest id. convert() then calls write()
 * once per dump, which reopens the file at each segment offset and runs readSegment again with an
 * Output that sends every sub-record to a JphWriter. The second pass depends on the maps scan()
 * fills, so scan() must run first.
 */
package com.dratafen.datasource.session.md;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts a binary HPROF file ("JAVA PROFILE 1.0.x", as a JVM writes it with jmap or
 * HotSpotDiagnosticMXBean.dumpHeap) into one .jph per heap dump in it. A heap dump is a HEAP_DUMP
 * record, or a run of HEAP_DUMP_SEGMENT records ended by HEAP_DUMP_END. The first pass reads
 * strings, classes, frames and traces and finds the dumps and the class layouts; the second pass
 * writes each dump.
 * <p>
 * Shallow sizes: HPROF gives field bytes only, so an instance counts an object header (16 bytes for
 * 8 byte ids, else 8) plus its field bytes, an array 16 + 4 + length x element size, both rounded
 * up to 8; a class record counts 0. Each GC root becomes a record of its own, with a fresh id above
 * the dump's object ids, its sub-tag as type (255 for unknown) and its target as only reference;
 * roots whose target is not in the dump are left out.
 */
final class HprofDumpTask extends ConversionTask {

    /**
     * Tags of the top-level records that scan() handles; any other tag is skipped by its length.
     */
    private static final int STRING = 0x01;
    private static final int LOAD_CLASS = 0x02;
    private static final int STACK_FRAME = 0x04;
    private static final int STACK_TRACE = 0x05;
    private static final int HEAP_DUMP = 0x0C;
    private static final int HEAP_DUMP_SEGMENT = 0x1C;
    private static final int HEAP_DUMP_END = 0x2C;

    /**
     * Tags of the heap dump sub-records that carry objects; the root sub-records are matched by
     * their literal values in readSegment.
     */
    private static final int CLASS_DUMP = 0x20;
    private static final int INSTANCE_DUMP = 0x21;
    private static final int OBJ_ARRAY_DUMP = 0x22;
    private static final int PRIM_ARRAY_DUMP = 0x23;

    /**
     * HPROF basic type code of an object reference, whose size is idSize rather than a fixed
     * width.
     */
    private static final int OBJECT = 2;

    private final File hprof;
    private final String rootName;
    private final String tempDir;
    /**
     * Receives the path of each .jph file once it is fully written, in dump order.
     */
    private final List converted;

    /**
     * Either 4 or 8, read from the header; readId and valueSize depend on it, so no id may be read
     * before it is set.
     */
    private int idSize;
    private long timestamp;
    /**
     * HPROF string id to text. LOAD_CLASS resolves its name at once, so a name whose STRING record
     * comes later becomes "unknown".
     */
    private final Map<Long, String> strings = new HashMap<>();
    /**
     * Class serial to class object id; writeTraces uses it to find the class that owns a frame.
     */
    private final Map<Integer, Long> classBySerial = new HashMap<>();
    private final Map<Long, String> classNames = new HashMap<>();
    /**
     * Class serial to source file name, taken from the STACK_FRAME records that name a source
     * file.
     */
    private final Map<Integer, String> sourceBySerial = new HashMap<>();
    /**
     * Frame id to {method name id, signature id, class serial, line}.
     */
    private final Map<Long, long[]> frameData = new HashMap<>();
    private final Map<Integer, long[]> traces = new HashMap<>();
    /**
     * Filled only in the first pass, from each CLASS_DUMP; the second pass reads these layouts and
     * never replaces them.
     */
    private final Map<Long, Layout> layouts = new HashMap<>();
    private final Map<Long, Integer> serialByClass = new HashMap<>();
    /**
     * The inverse of classNames, built at the end of scan(); where two classes share a name,
     * whichever entry HashMap iteration reaches last wins.
     */
    private final Map<String, Long> classesByName = new HashMap<>();
    /**
     * Bytes of segments written across all dumps, against toWrite, the total of all segment
     * lengths, so the second half of the progress spans every dump.
     */
    private long written;
    private long toWrite;
    private final List<Dump> dumps = new ArrayList<>();

    /** The fields of a class: names and basic types of its own instance fields. */
    private static final class Layout {
        long superId;
        int instanceSize;
        int staticCount;
        long[] fieldNames;
        byte[] fieldTypes;
        /**
         * chainTypes and chainReferenceNames stay null until chain() first fills them.
         */
        byte[] chainTypes;
        String[] chainReferenceNames;
    }

    /** The segments of one heap dump. */
    private static final class Dump {
        /**
         * Each entry is {file offset of the segment body, body length}.
         */
        final List<long[]> segments = new ArrayList<>();
        /**
         * Trace serials of the objects in this dump; write() uses them to decide whether to set
         * HAS_TRACES.
         */
        final Set<Integer> serials = new HashSet<>();
        /**
         * Highest id seen in any sub-record, root targets included; fresh ids are handed out above
         * it.
         */
        long maxId;
    }

    HprofDumpTask(String hprofPath, String rootName, String tempDir, List converted) {
        this.hprof = new File(hprofPath);
        this.rootName = rootName;
        this.tempDir = tempDir;
        this.converted = converted;
    }

    /**
     * On a failed dump the partial file is deleted and the error rethrown; files of earlier dumps
     * stay listed in converted.
     */
    protected void convert() throws Exception {
        scan();
        for (int i = 0; i < dumps.size(); i++) {
            File out = freeSnapshotFile(tempDir, rootName);
            try {
                write(dumps.get(i), out);
            } catch (Exception e) {
                out.delete();
                throw e;
            }
            converted.add(out.getPath());
        }
    }

    private long readId(DataInputStream in) throws IOException {
        // A 4-byte id is zero-extended, so 0x80000000 gives 2147483648 and not a negative number.
        return idSize == 4 ? in.readInt() & 0xffffffffL : in.readLong();
    }

    private int valueSize(int type) throws IOException {
        switch (type) {
        case OBJECT: return idSize;
        // Sizes follow the HPROF type codes: 4 boolean and 8 byte take one byte, 5 char and 9
        // short two, 6 float and 10 int four, 7 double and 11 long eight.
        case 4: case 8: return 1;
        case 5: case 9: return 2;
        case 6: case 10: return 4;
        case 7: case 11: return 8;
        default: throw new IOException("Unknown HPROF basic type " + type);
        }
    }

    private void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            // skipBytes may skip fewer bytes than asked; a result of zero means the stream has
            // ended, which becomes an EOFException instead of an endless loop.
            int skipped = in.skipBytes((int) Math.min(n, Integer.MAX_VALUE));
            if (skipped <= 0) {
                throw new EOFException();
            }
            n -= skipped;
        }
    }

    // ------------------------------------------------------------------ first pass

    private void scan() throws IOException {
        long total = hprof.length();
        // Counting from offset 0 makes counter.position an absolute file offset, which the second
        // pass seeks to.
        CountingInputStream counter = open(hprof, 0);
        try (DataInputStream in = new DataInputStream(counter)) {
            StringBuilder format = new StringBuilder();
            // the format name ends at a zero byte, or at the end of a file that is no HPROF file
            for (int c = in.read(); c > 0; c = in.read()) {
                format.append((char) c);
            }
            if (!format.toString().startsWith("JAVA PROFILE")) {
                throw new IOException(hprof.getName() + " is not a binary HPROF file.");
            }
            idSize = in.readInt();
            if (idSize != 4 && idSize != 8) {
                throw new IOException("Unsupported HPROF identifier size " + idSize);
            }
            timestamp = in.readLong();
            Dump open = null;
            int tag;
            while ((tag = in.read()) >= 0) {
                in.readInt();
                // Each record header is a tag byte, a 4-byte time offset that is ignored, and an
                // unsigned 32-bit body length.
                long length = in.readInt() & 0xffffffffL;
                switch (tag) {
                case STRING: {
                    long id = readId(in);
                    // The body is the id followed by the characters, so with 8-byte ids a length
                    // of 13 leaves 5 bytes of text.
                    byte[] bytes = new byte[(int) (length - idSize)];
                    in.readFully(bytes);
                    strings.put(id, new String(bytes, StandardCharsets.UTF_8));
                    break;
                }
                case LOAD_CLASS: {
                    int serial = in.readInt();
                    long id = readId(in);
                    // Skips the stack trace serial between the class id and the name id.
                    in.readInt();
                    long name = readId(in);
                    classBySerial.put(serial, id);
                    serialByClass.put(id, serial);
                    classNames.put(id, javaName(strings.getOrDefault(name, "unknown")));
                    break;
                }
                case STACK_FRAME: {
                    long id = readId(in);
                    long method = readId(in);
                    long signature = readId(in);
                    long source = readId(in);
                    int serial = in.readInt();
                    int line = in.readInt();
                    frameData.put(id, new long[] { method, signature, serial, line });
                    if (source != 0 && strings.containsKey(source)) {
                        sourceBySerial.put(serial, strings.get(source));
                    }
                    break;
                }
                case STACK_TRACE: {
                    int serial = in.readInt();
                    // Skips the thread serial; the frame count follows.
                    in.readInt();
                    long[] frameIds = new long[in.readInt()];
                    for (int i = 0; i < frameIds.length; i++) {
                        frameIds[i] = readId(in);
                    }
                    traces.put(serial, frameIds);
                    break;
                }
                case HEAP_DUMP:
                case HEAP_DUMP_SEGMENT:
                    // Segments join the open dump until HEAP_DUMP_END, while a HEAP_DUMP is a dump
                    // of its own; SEGMENT, SEGMENT, END, HEAP_DUMP gives two dumps, the first with
                    // two segments.
                    if (open == null) {
                        open = new Dump();
                        dumps.add(open);
                    }
                    // The position is taken before reading, so it points at the start of the
                    // segment body.
                    open.segments.add(new long[] { counter.position, length });
                    readSegment(in, length, open, null);
                    if (tag == HEAP_DUMP) {
                        open = null;
                    }
                    break;
                case HEAP_DUMP_END:
                    open = null;
                    skip(in, length);
                    break;
                default:
                    skip(in, length);
                }
                // Pass 0 of 2, so the first pass moves progress from 0 to 50 percent by bytes
                // read.
                progress(0, 2, counter.position, total);
            }
        }
        for (Map.Entry<Long, String> e : classNames.entrySet()) {
            classesByName.put(e.getValue(), e.getKey());
        }
        for (Dump dump : dumps) {
            for (long[] segment : dump.segments) {
                toWrite += segment[1];
            }
        }
    }

    // ------------------------------------------------------------------ heap dump records

    /**
     * Reads the sub-records of one segment. Without a writer (first pass) it notes class layouts,
     * trace serials and the highest id; with one it writes the records.
     */
    private void readSegment(DataInputStream in, long length, Dump dump, Output out) throws IOException {
        // read counts the bytes consumed so the loop stops at the segment length; every sub-record
        // starts with a type byte and an id.
        long read = 0;
        byte[] buffer = new byte[256];
        while (read < length) {
            int sub = in.readUnsignedByte();
            read++;
            long id = readId(in);
            read += idSize;
            dump.maxId = Math.max(dump.maxId, id);
            switch (sub) {
            // Root sub-records differ only in what follows the target id: nothing, another id, two
            // ints or one int. Those bytes are skipped and only the kind and target are kept, for
            // Output.finish.
            case 0xFF:
            case 0x05:
            case 0x07:
                if (out != null) out.root(sub, id);
                break;
            case 0x01:
                readId(in);
                read += idSize;
                if (out != null) out.root(sub, id);
                break;
            case 0x02:
            case 0x03:
            case 0x08:
                in.readInt();
                in.readInt();
                read += 8;
                if (out != null) out.root(sub, id);
                break;
            case 0x04:
            case 0x06:
                in.readInt();
                read += 4;
                if (out != null) out.root(sub, id);
                break;
            case CLASS_DUMP:
                read += readClass(in, id, out);
                break;
            case INSTANCE_DUMP: {
                int serial = in.readInt();
                long classId = readId(in);
                int n = in.readInt();
                // 8 covers the serial and the data length, each 4 bytes.
                read += 8 + idSize + n;
                // One buffer grows to the largest instance and is reused for the rest of the
                // segment.
                if (buffer.length < n) {
                    buffer = new byte[n];
                }
                if (out == null) {
                    dump.serials.add(serial);
                    skip(in, n);
                } else {
                    in.readFully(buffer, 0, n);
                    out.instance(id, serial, classId, buffer, n);
                }
                break;
            }
            case OBJ_ARRAY_DUMP: {
                int serial = in.readInt();
                int n = in.readInt();
                long classId = readId(in);
                // The length is widened to long before multiplying, so a large array cannot
                // overflow the byte count.
                read += 8 + idSize + (long) n * idSize;
                if (out == null) {
                    dump.serials.add(serial);
                    skip(in, (long) n * idSize);
                } else {
                    // The elements go straight into the Output's shared refs array, which array()
                    // passes on with refCount n.
                    long[] elements = out.references(n);
                    for (int i = 0; i < n; i++) {
                        elements[i] = readId(in);
                    }
                    // With 8-byte ids and 3 elements the size is align8(16 + 4 + 24) = 48.
                    out.array(id, 34, serial, classId, n, align8(16 + 4 + (long) n * idSize), n);
                }
                break;
            }
            case PRIM_ARRAY_DUMP: {
                int serial = in.readInt();
                int n = in.readInt();
                int type = in.readUnsignedByte();
                // Primitive values are skipped in both passes; only the length and size survive.
                // An int[10] takes 40 bytes and gets the size align8(16 + 4 + 40) = 64.
                long bytes = (long) n * valueSize(type);
                read += 9 + bytes;
                skip(in, bytes);
                if (out == null) {
                    dump.serials.add(serial);
                } else {
                    out.array(id, 35, serial, primitiveArrayClass(type, out), n, align8(16 + 4 + bytes), 0);
                }
                break;
            }
            default:
                // An unknown sub-record has no known length, so the rest of the segment cannot be
                // parsed.
                throw new IOException("Unknown HPROF heap dump sub-record 0x" + Integer.toHexString(sub));
            }
        }
    }

    /**
     * Reads a CLASS_DUMP after its id; returns the bytes read.
     */
    private long readClass(DataInputStream in, long id, Output out) throws IOException {
        // Starts with the stack trace serial, the superclass id, five more ids and the instance
        // size, which is 8 + 6 ids; the class id was counted by the caller.
        long read = 8 + 6L * idSize;
        in.readInt();
        Layout layout = new Layout();
        layout.superId = readId(in);
        for (int i = 0; i < 5; i++) {
            readId(in);
        }
        layout.instanceSize = in.readInt();
        // Each constant pool entry is a 2-byte index, a type byte and a value of that type.
        int constants = in.readUnsignedShort();
        read += 2;
        for (int i = 0; i < constants; i++) {
            in.readUnsignedShort();
            int size = valueSize(in.readUnsignedByte());
            skip(in, size);
            read += 3 + size;
        }
        layout.staticCount = in.readUnsignedShort();
        read += 2;
        List<String> staticNames = new ArrayList<>();
        long[] staticValues = new long[layout.staticCount];
        for (int i = 0; i < layout.staticCount; i++) {
            long name = readId(in);
            int type = in.readUnsignedByte();
            read += idSize + 1 + valueSize(type);
            if (type == OBJECT) {
                // Only object-valued statics are kept, packed at the front: for statics int,
                // object, object the values are [v1, v2, 0] with two names, so staticNames.length,
                // not staticCount, gives the valid entries.
                staticValues[staticNames.size()] = readId(in);
                staticNames.add(strings.getOrDefault(name, "?"));
            } else {
                skip(in, valueSize(type));
            }
        }
        int fields = in.readUnsignedShort();
        // Each instance field is a name id and a type byte.
        read += 2 + (long) fields * (idSize + 1);
        layout.fieldNames = new long[fields];
        layout.fieldTypes = new byte[fields];
        for (int i = 0; i < fields; i++) {
            layout.fieldNames[i] = readId(in);
            layout.fieldTypes[i] = (byte) in.readUnsignedByte();
        }
        if (out == null) {
            layouts.put(id, layout);
        } else {
            out.classRecord(id, staticNames.toArray(new String[0]), staticValues);
        }
        return read;
    }

    /** The instance fields along the superclass chain, as instance data lays them out. */
    private Layout chain(long classId) {
        // Returns null for a class with no CLASS_DUMP from the first pass; otherwise the chain is
        // built once and cached in the Layout.
        Layout layout = layouts.get(classId);
        if (layout != null && layout.chainTypes == null) {
            List<String> names = new ArrayList<>();
            StringBuilder typeCodes = new StringBuilder();
            // The class's own fields come first, then each superclass's in turn; the walk also
            // ends where a superclass has no layout.
            for (Layout c = layout; c != null; c = layouts.get(c.superId)) {
                for (int i = 0; i < c.fieldTypes.length; i++) {
                    typeCodes.append((char) c.fieldTypes[i]);
                    if (c.fieldTypes[i] == OBJECT) {
                        names.add(strings.getOrDefault(c.fieldNames[i], "?"));
                    }
                }
                // Stops at the root class, or where a class names itself as its superclass.
                if (c.superId == 0 || c.superId == classId) {
                    break;
                }
            }
            byte[] chainTypes = new byte[typeCodes.length()];
            for (int i = 0; i < chainTypes.length; i++) {
                chainTypes[i] = (byte) typeCodes.charAt(i);
            }
            layout.chainReferenceNames = names.toArray(new String[0]);
            layout.chainTypes = chainTypes;
        }
        return layout;
    }

    /**
     * Indexed by HPROF basic type code, 4 boolean to 11 long; codes below 4 have no primitive
     * array.
     */
    private static final String[] PRIMITIVE_ARRAYS = { null, null, null, null, "boolean[]", "char[]", "float[]",
            "double[]", "byte[]", "short[]", "int[]", "long[]" };

    /** The class of a primitive array type, from LOAD_CLASS, else made up once per dump. */
    private long primitiveArrayClass(int type, Output out) throws IOException {
        String name = type < PRIMITIVE_ARRAYS.length ? PRIMITIVE_ARRAYS[type] : null;
        Long id = classesByName.get(name);
        // With no LOAD_CLASS of that name, the class made earlier in this dump is reused if there
        // is one.
        if (id == null) {
            id = out.madeClasses.get(name);
        }
        // The class record is written once per dump; if a CLASS_DUMP for a loaded id comes later,
        // classRecord finds it in classesWritten and does not write it again.
        if (id == null || !out.classesWritten.contains(id)) {
            long made = id != null ? id.longValue() : out.freshId();
            out.madeClasses.put(name, made);
            out.classesWritten.add(made);
            out.writer.writeClass(made, name, "", 0, 16, 0, null, null);
            return made;
        }
        return id.longValue();
    }

    // ------------------------------------------------------------------ second pass

    /**
     * The writer of one dump, with the roots held back until all object ids are known.
     */
    private final class Output {
        final JphWriter writer;
        final Dump dump;
        /**
         * Every id written as a record in this dump, for finish() to check root targets against.
         */
        final LongList objectIds = new LongList();
        final LongList rootTypes = new LongList();
        final LongList rootTargets = new LongList();
        final Set<Long> classesWritten = new HashSet<>();
        final Map<String, Long> madeClasses = new HashMap<>();
        /**
         * Scratch array shared by object arrays and instances; it only grows and keeps old
         * contents, so callers fill it before use.
         */
        long[] refs = new long[256];
        long nextId;

        Output(JphWriter writer, Dump dump) {
            this.writer = writer;
            this.dump = dump;
            // Rounds up to the next multiple of 8 above every id in the dump: maxId 0x1234 gives
            // 0x1238, and freshId steps by 8 from there.
            nextId = (dump.maxId | 7) + 1;
        }

        long freshId() {
            long id = nextId;
            nextId += 8;
            return id;
        }

        long[] references(int n) {
            if (refs.length < n) {
                refs = new long[n];
            }
            return refs;
        }

        long trace(int serial) {
            long[] frameIds = traces.get(serial);
            // Passes the serial on only when the trace has frames, matching writeTraces, which
            // writes only such traces.
            return frameIds != null && frameIds.length > 0 ? serial : 0;
        }

        void root(int sub, long target) {
            rootTypes.add(sub);
            rootTargets.add(target);
        }

        void classRecord(long id, String[] staticNames, long[] staticValues) throws IOException {
            objectIds.add(id);
            Layout layout = chain(id);
            String name = classNames.getOrDefault(id, "unknown");
            if (classesWritten.add(id)) {
                Integer serial = serialByClass.get(id);
                // Instance size is header plus field bytes rounded up: 8-byte ids and 12 field
                // bytes give align8(28) = 32. The source name is null when no frame named one for
                // this class.
                writer.writeClass(id, name, serial == null ? "" : sourceBySerial.get(serial), layout.superId,
                        align8((idSize == 8 ? 16 : 8) + layout.instanceSize), layout.staticCount, staticNames,
                        layout.chainReferenceNames);
            }
            // Type 32 record for the class object, with its object-valued statics as references.
            writer.writeRecord(id, 32, id, 0, -1, 0, 0, staticValues, staticNames.length);
        }

        void instance(long id, int serial, long classId, byte[] data, int n) throws IOException {
            objectIds.add(id);
            Layout layout = chain(classId);
            int count = 0;
            if (layout != null) {
                // slots is the same array as refs, which is what writeRecord receives below.
                long[] slots = references(layout.chainReferenceNames.length);
                int at = 0;
                for (int i = 0; i < layout.chainTypes.length; i++) {
                    int type = layout.chainTypes[i];
                    int size = valueSize(type);
                    // Instance data shorter than the layout ends the walk; fields read so far are
                    // kept.
                    if (at + size > n) {
                        break;
                    }
                    if (type == OBJECT) {
                        long value = 0;
                        for (int b = 0; b < size; b++) {
                            // Ids are read big-endian: with 4-byte ids, bytes 00 00 01 08 give
                            // 264.
                            value = (value << 8) | (data[at + b] & 0xff);
                        }
                        slots[count++] = value;
                    }
                    at += size;
                }
            }
            // Size is header plus field bytes rounded up to 8; a class without a layout gets no
            // references.
            writer.writeRecord(id, 33, classId, align8((idSize == 8 ? 16 : 8) + n), -1, 0, trace(serial), refs, count);
        }

        void array(long id, int type, int serial, long classId, int length, long size, int refCount)
                throws IOException {
            objectIds.add(id);
            writer.writeRecord(id, type, classId, size, length, 0, trace(serial), refs, refCount);
        }

        void finish() throws IOException {
            // Sorted once so each root target needs only a binary search.
            objectIds.sort();
            long[] target = new long[1];
            for (int i = 0; i < rootTypes.size; i++) {
                target[0] = rootTargets.values[i];
                if (objectIds.containsSorted(target[0])) {
                    int sub = (int) rootTypes.values[i];
                    // Roots whose target was not written are dropped; each kept one gets a fresh
                    // id and its target as its only reference.
                    writer.writeRecord(freshId(), sub == 0xFF ? 255 : sub, 0, 0, -1, 0, 0, target, 1);
                }
            }
        }
    }

    /**
     * Writes one dump; a failed file is closed without its end tag.
     */
    private void write(Dump dump, File target) throws IOException {
        boolean hasTraces = false;
        // HAS_TRACES is set only when an object of this dump points at a trace with frames.
        for (Integer serial : dump.serials) {
            long[] frameIds = traces.get(serial);
            hasTraces |= frameIds != null && frameIds.length > 0;
        }
        int flags = JphWriter.HAS_HEAP_DUMP | JphWriter.HAS_FIELD_INFO | JphWriter.HAS_REFERENCES
                | (hasTraces ? JphWriter.HAS_TRACES : 0);
        FileOutputStream file = new FileOutputStream(target);
        try {
            // The header timestamp is multiplied by 1,000,000 for the writer.
            JphWriter writer = new JphWriter(file, hprof.getName(), timestamp * 1000000L, 0, flags);
            Output out = new Output(writer, dump);
            // Methods, frames and traces are written before any heap record.
            writeTraces(writer);
            for (long[] segment : dump.segments) {
                // Each segment is reopened at its absolute offset and read up to its recorded
                // length.
                try (DataInputStream in = new DataInputStream(open(hprof, segment[0]))) {
                    readSegment(in, segment[1], dump, out);
                }
                written += segment[1];
                // Pass 1 of 2 moves progress from 50 to 100 percent.
                progress(1, 2, written, toWrite);
            }
            // Roots are written only after all segments, when every object id of the dump is
            // known.
            out.finish();
            writer.close();
        } catch (IOException | RuntimeException e) {
            file.close();
            throw e;
        }
    }

    /**
     * Writes the methods (one per class, name and signature), frames and the traces that have
     * frames.
     */
    private void writeTraces(JphWriter writer) throws IOException {
        Map<String, Long> methods = new HashMap<>();
        for (Map.Entry<Long, long[]> e : frameData.entrySet()) {
            long[] frame = e.getValue();
            Long classId = classBySerial.get((int) frame[2]);
            long owner = classId == null ? 0 : classId.longValue();
            String name = strings.getOrDefault(frame[0], "?");
            String signature = strings.getOrDefault(frame[1], "()V");
            // One method per owner class id, name and signature; ids count from 1 in order of
            // first use. An unknown class serial gives owner 0.
            String key = owner + " " + name + signature;
            Long method = methods.get(key);
            if (method == null) {
                method = Long.valueOf(methods.size() + 1);
                methods.put(key, method);
                writer.writeMethod(method, owner, name, signature, 0, 0);
            }
            writer.writeFrame(e.getKey(), method, (int) frame[3]);
        }
        for (Map.Entry<Integer, long[]> e : traces.entrySet()) {
            // Empty traces and trace serial 0 are left out.
            if (e.getValue().length > 0 && e.getKey() != 0) {
                writer.writeTrace(e.getKey(), e.getValue());
            }
        }
    }
}
