package com.dratafen.datasource.session.md;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts an IBM portable heap dump (.phd) into a .jph, following the published description of
 * the format: the UTF string "portable heap dump", an int version, an int of flags (1: 8 byte
 * words, 2: every object carries a short hash code), header tag 1, header records (tag 4: the VM
 * version as UTF) up to tag 2, then body tag 2, object, array and class records, and tag 3 at the
 * end. Addresses are given as signed gaps in 32-bit words, each record's from the one before it,
 * each reference's from its record. Short object records name their class by an index into the
 * last four classes that medium and long object records gave, filled round robin. From version 6
 * array records carry their size in words.
 * <p>
 * Classes become static roots (type 32) with their static references; object sizes are the class
 * instance sizes, array sizes the given ones or 16 + length x element size rounded up to 8. Null
 * references are not in the dump; references that are not records of it are left out. There are
 * no field names, traces or other roots. The dump has no time of its own: the program's start time
 * is the file's.
 */
final class PortableHeapDumpTask extends ConversionTask {

    private static final String[] PRIMITIVE_ARRAYS = { "boolean[]", "char[]", "float[]", "double[]", "byte[]",
            "short[]", "int[]", "long[]" };
    private static final int[] ELEMENT_SIZES = { 1, 2, 4, 8, 1, 2, 4, 8 };

    private final File dump;
    private final File target;
    private int version;
    private int wordSize;
    private boolean allHashed;
    private final Map<Long, String> classNames = new HashMap<>();
    private final Map<Long, Long> instanceSizes = new HashMap<>();
    private final Map<String, Long> classIds = new HashMap<>();
    private final LongList addresses = new LongList();
    private long maxAddress;
    private long nextId;

    /** The state of one pass over the body. */
    private long previous;
    private final long[] cache = new long[4];
    private int cacheNext;
    private long[] refs = new long[64];
    private int refCount;
    private JphWriter writer;

    PortableHeapDumpTask(String dumpPath, String jphPath) {
        this.dump = new File(dumpPath);
        this.target = new File(jphPath);
    }

    protected void convert() throws Exception {
        read(0);
        addresses.sort();
        nextId = (maxAddress | 7) + 1;
        for (Map.Entry<Long, String> e : classNames.entrySet()) {
            classIds.put(e.getValue(), e.getKey());
        }
        FileOutputStream file = new FileOutputStream(target);
        try {
            writer = new JphWriter(file, dump.getName(), dump.lastModified() * 1000000L, 0, JphWriter.HAS_HEAP_DUMP | JphWriter.HAS_REFERENCES);
            for (Map.Entry<Long, String> e : classNames.entrySet()) {
                Long size = instanceSizes.get(e.getKey());
                writer.writeClass(e.getKey(), e.getValue(), "", 0, size.longValue(), 0, null, null);
            }
            read(1);
            writer.close();
        } catch (IOException | RuntimeException e) {
            file.close();
            target.delete();
            throw e;
        }
    }

    /**
     * One pass over the file: the first notes classes and addresses, the second writes records.
     */
    private void read(int pass) throws IOException {
        long total = dump.length();
        CountingInputStream counter = open(dump, 0);
        try (DataInputStream in = new DataInputStream(counter)) {
            String header;
            try {
                header = in.readUTF();
            } catch (EOFException | UTFDataFormatException e) {
                header = null;
            }
            if (!"portable heap dump".equals(header)) {
                throw new IOException(dump.getName() + " is not a portable heap dump.");
            }
            version = in.readInt();
            int flags = in.readInt();
            wordSize = (flags & 1) != 0 ? 8 : 4;
            allHashed = (flags & 2) != 0;
            if (in.readUnsignedByte() != 1) {
                throw new IOException("Portable heap dump header tag missing");
            }
            for (int tag = in.readUnsignedByte(); tag != 2; tag = in.readUnsignedByte()) {
                if (tag != 4) {
                    throw new IOException("Unknown portable heap dump header tag " + tag);
                }
                in.readUTF();
            }
            if (in.readUnsignedByte() != 2) {
                throw new IOException("Portable heap dump body tag missing");
            }
            previous = 0;
            cacheNext = 0;
            Arrays.fill(cache, 0);
            for (int tag = in.readUnsignedByte(); tag != 3; tag = in.readUnsignedByte()) {
                record(in, tag, pass == 1);
                progress(pass, 2, counter.position, total);
            }
        }
    }

    /** A byte, short, int or long (size code 0 to 3), signed. */
    private static long sized(DataInputStream in, int code) throws IOException {
        switch (code) {
        case 0: return in.readByte();
        case 1: return in.readShort();
        case 2: return in.readInt();
        default: return in.readLong();
        }
    }

    /** A byte, short, int or long (size code 0 to 3), unsigned. */
    private static long length(DataInputStream in, int code) throws IOException {
        switch (code) {
        case 0: return in.readUnsignedByte();
        case 1: return in.readUnsignedShort();
        case 2: return in.readInt() & 0xffffffffL;
        default: return in.readLong();
        }
    }

    private long word(DataInputStream in) throws IOException {
        return wordSize == 8 ? in.readLong() : in.readInt() & 0xffffffffL;
    }

    private long gap(long gap) {
        previous += gap * 4;
        return previous;
    }

    private void hash(DataInputStream in, boolean intHash) throws IOException {
        if (allHashed) {
            in.readShort();
        } else if (intHash) {
            in.readInt();
        }
    }

    private void references(DataInputStream in, long address, int n, int code) throws IOException {
        if (refs.length < n) {
            refs = new long[n];
        }
        refCount = 0;
        for (int i = 0; i < n; i++) {
            long target = address + sized(in, code) * 4;
            if (writer == null || addresses.containsSorted(target)) {
                refs[refCount++] = target;
            }
        }
    }

    private void cacheClass(long classAddress) {
        cache[cacheNext] = classAddress;
        cacheNext = (cacheNext + 1) & 3;
    }

    private void record(DataInputStream in, int tag, boolean write) throws IOException {
        long address;
        if ((tag & 0x80) != 0) {
            address = gap(sized(in, (tag >> 2) & 1));
            long classAddress = cache[(tag >> 5) & 3];
            hash(in, false);
            references(in, address, (tag >> 3) & 3, tag & 3);
            object(address, 33, classAddress, -1, -1, write);
        } else if ((tag & 0x40) != 0) {
            address = gap(sized(in, (tag >> 2) & 1));
            long classAddress = word(in);
            cacheClass(classAddress);
            hash(in, false);
            references(in, address, (tag >> 3) & 7, tag & 3);
            object(address, 33, classAddress, -1, -1, write);
        } else if ((tag & 0x20) != 0) {
            int type = (tag >> 2) & 7;
            address = gap(sized(in, tag & 3));
            long n = length(in, tag & 3);
            hash(in, false);
            long size = version >= 6 ? (in.readInt() & 0xffffffffL) * 4 : align8(16 + n * ELEMENT_SIZES[type]);
            refCount = 0;
            object(address, 35, arrayClass(PRIMITIVE_ARRAYS[type], write), n, size, write);
        } else if (tag == 4) {
            int flags = in.readUnsignedByte();
            address = gap(sized(in, (flags >> 6) & 3));
            long classAddress = word(in);
            cacheClass(classAddress);
            hash(in, (flags & 2) != 0);
            references(in, address, in.readInt(), (flags >> 4) & 3);
            object(address, 33, classAddress, -1, -1, write);
        } else if (tag == 6) {
            int flags = in.readUnsignedByte();
            address = gap(sized(in, (flags >> 6) & 3));
            long instanceSize = in.readInt() & 0xffffffffL;
            hash(in, (flags & 8) != 0);
            word(in);
            String name = javaName(in.readUTF());
            references(in, address, in.readInt(), (flags >> 4) & 3);
            if (write) {
                writer.writeRecord(address, 32, address, 0, -1, 0, 0, refs, refCount);
            } else {
                addresses.add(address);
                maxAddress = Math.max(maxAddress, address);
                classNames.put(address, name);
                instanceSizes.put(address, instanceSize);
            }
        } else if (tag == 7) {
            int flags = in.readUnsignedByte();
            int type = (flags >> 5) & 7;
            boolean words = (flags & 0x10) != 0;
            address = gap(words ? (wordSize == 8 ? in.readLong() : in.readInt()) : in.readByte());
            long n = words ? word(in) : in.readUnsignedByte();
            hash(in, (flags & 2) != 0);
            long size = version >= 6 ? (in.readInt() & 0xffffffffL) * 4 : align8(16 + n * ELEMENT_SIZES[type]);
            refCount = 0;
            object(address, 35, arrayClass(PRIMITIVE_ARRAYS[type], write), n, size, write);
        } else if (tag == 8) {
            int flags = in.readUnsignedByte();
            address = gap(sized(in, (flags >> 6) & 3));
            long elementClass = word(in);
            hash(in, (flags & 2) != 0);
            references(in, address, in.readInt(), (flags >> 4) & 3);
            long size = version >= 6 ? (in.readInt() & 0xffffffffL) * 4 : -1;
            long n = in.readInt();
            if (size < 0) {
                size = align8(16 + n * wordSize);
            }
            String element = classNames.get(elementClass);
            object(address, 34, arrayClass((element == null ? "java.lang.Object" : element) + "[]", write), n, size,
                    write);
        } else {
            throw new IOException("Unknown portable heap dump record tag " + tag);
        }
    }

    /** The class of an array type: a class record of that name, else one made up when writing. */
    private long arrayClass(String name, boolean write) throws IOException {
        Long id = classIds.get(name);
        if (id == null && write) {
            id = Long.valueOf(nextId);
            nextId += 8;
            classIds.put(name, id);
            writer.writeClass(id, name, "", 0, 0, 0, null, null);
        }
        return id == null ? 0 : id.longValue();
    }

    private void object(long address, int type, long classId, long length, long size, boolean write)
            throws IOException {
        if (!write) {
            addresses.add(address);
            maxAddress = Math.max(maxAddress, address);
            return;
        }
        if (size < 0) {
            Long known = instanceSizes.get(classId);
            size = known == null ? 0 : known.longValue();
        }
        writer.writeRecord(address, type, classId, size, (int) length, 0, 0, refs, refCount);
    }
}
