package com.dratafen.datasource.session.md;

import com.dratafen.datasource.util.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Base of the dump import tasks: progress from the bytes read, and the helpers the converters
 * share.
 */
abstract class ConversionTask implements Task {
    private volatile int percent;

    public final void process() throws Exception {
        convert();
        percent = 100;
    }

    public int getPercentageComplete() {
        return percent;
    }

    protected abstract void convert() throws Exception;

    /**
     * Sets the progress to the part done of the pass, passes splitting 0 to 100 evenly.
     */
    protected void progress(int pass, int passes, long done, long total) {
        percent = (int) ((pass * 100L + (total <= 0 ? 0 : Math.min(done, total) * 100 / total)) / passes);
    }

    /**
     * An input stream that counts the bytes read and skipped.
     */
    static final class CountingInputStream extends FilterInputStream {
        long position;

        CountingInputStream(InputStream in, long start) {
            super(in);
            position = start;
        }

        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                position++;
            }
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                position += n;
            }
            return n;
        }

        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            position += skipped;
            return skipped;
        }
    }

    /**
     * Opens a file at an offset, counting from there.
     */
    static CountingInputStream open(File file, long offset) throws IOException {
        FileInputStream in = new FileInputStream(file);
        in.getChannel().position(offset);
        return new CountingInputStream(new java.io.BufferedInputStream(in, 65536), offset);
    }

    /**
     * A class name as the snapshot shows it: "java/lang/String" and "Ljava/lang/String;" give
     * "java.lang.String", "[I" gives "int[]", "[[Ljava/lang/Object;" gives "java.lang.Object[][]".
     */
    static String javaName(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') {
            dims++;
        }
        String element = name.substring(dims);
        if (dims > 0 || (element.startsWith("L") && element.endsWith(";"))) {
            switch (element.length() == 1 ? element.charAt(0) : 'L') {
            case 'Z': element = "boolean"; break;
            case 'B': element = "byte"; break;
            case 'C': element = "char"; break;
            case 'S': element = "short"; break;
            case 'I': element = "int"; break;
            case 'J': element = "long"; break;
            case 'F': element = "float"; break;
            case 'D': element = "double"; break;
            default:
                if (element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                }
            }
        }
        StringBuilder result = new StringBuilder(element.replace('/', '.'));
        for (int i = 0; i < dims; i++) {
            result.append("[]");
        }
        return result.toString();
    }

    static long align8(long size) {
        return (size + 7) & ~7L;
    }

    /**
     * A growable list of longs that can be sorted and searched.
     */
    static final class LongList {
        long[] values = new long[1024];
        int size;

        void add(long value) {
            if (size == values.length) {
                values = Arrays.copyOf(values, size * 2);
            }
            values[size++] = value;
        }

        void sort() {
            Arrays.sort(values, 0, size);
        }

        boolean containsSorted(long value) {
            return Arrays.binarySearch(values, 0, size, value) >= 0;
        }
    }

    /**
     * The first free "rootName_n.jph" in a directory, n counting from 1.
     */
    static File freeSnapshotFile(String dir, String rootName) {
        File file;
        int n = 1;
        do {
            file = new File(dir, rootName + '_' + n++ + ".jph");
        } while (file.exists());
        return file;
    }
}
