/*
 * Part of the stand-in for the native profiling agent (see Agent): the live instance counts of a
 * memory analysis, for the console's runtime memory view (CLASS_INFO and MD_INSTANCE_DATA). The
 * native agent counted allocations and frees; this stand-in reads the JVM's class histogram of
 * the objects on the heap (the DiagnosticCommand MBean's gcClassHistogram with -all, which forces
 * no collection), so the counts include garbage not yet collected, and the cumulative count and
 * size of a class are the sums of the increases seen from one reading to the next (a lower bound
 * of what it allocated).
 */
package com.klg.dratafen.standin.agent;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

final class Instances {

    /** At most this many classes a message (the body length is 16 bits). */
    private static final int CHUNK = 1000;

    /** A class of the histogram, with the values last read. */
    private static final class Entry {
        final long id;
        final String name;
        long count;
        long size;
        long cumulativeCount;
        long cumulativeSize;
        boolean announced;
        boolean changed;

        Entry(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Map<String, Entry> classes = new LinkedHashMap<String, Entry>();

    /**
     * Reads the histogram and sends the classes not announced yet (CLASS_INFO), then the full
     * instance list or the classes whose counts changed (MD_INSTANCE_DATA).
     */
    synchronized void send(Session session, boolean full) {
        try {
            read();
        }
        catch (Exception e) {
            return;
        }
        List<Entry> list = new ArrayList<Entry>();
        for (final Entry e : classes.values()) {
            if (!e.announced) {
                e.announced = true;
                final long instanceSize = e.count == 0 ? 0 : e.size / e.count;
                session.send(401, 12 + 2 + e.name.length() + 2, new Session.Body() {
                    void write(JPDataOutputStream s) throws IOException {
                        s.writeLong(e.id);
                        s.writeInt((int) instanceSize);
                        s.writeString(e.name);
                        s.writeString(null);
                    }
                });
            }
            if (full || e.changed) {
                list.add(e);
            }
            e.changed = false;
        }
        for (int i = 0; i == 0 && full || i < list.size(); i += CHUNK) {
            List<Entry> chunk = list.subList(i, Math.min(list.size(), i + CHUNK));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            JPDataOutputStream s = new JPDataOutputStream(body);
            try {
                s.writeByte(full && i == 0 ? 1 : 0);
                s.writeShort(chunk.size());
                for (Entry e : chunk) {
                    s.writeLong(e.id);
                    s.writeLong(e.count);
                    s.writeLong(e.size);
                    s.writeLong(e.cumulativeCount);
                    s.writeLong(e.cumulativeSize);
                }
            }
            catch (IOException e) {
                return;
            }
            session.send(405, body.toByteArray());
        }
    }

    /** Reads the class histogram ("rank: instances bytes class (module)" lines). */
    private void read() throws Exception {
        String text = (String) ManagementFactory.getPlatformMBeanServer().invoke(
            new ObjectName("com.sun.management:type=DiagnosticCommand"), "gcClassHistogram",
            new Object[] {new String[] {"-all"}}, new String[] {String[].class.getName()});
        Set<Entry> seen = new HashSet<Entry>();
        for (String line : text.split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || !f[0].endsWith(":")) {
                continue;
            }
            String name = className(f[3]);
            Entry e = classes.get(name);
            if (e == null) {
                e = new Entry(classes.size() + 1, name);
                classes.put(name, e);
            }
            update(e, Long.parseLong(f[1]), Long.parseLong(f[2]));
            seen.add(e);
        }
        for (Entry e : classes.values()) {
            if (!seen.contains(e)) {
                update(e, 0, 0);
            }
        }
    }

    private static void update(Entry e, long count, long size) {
        if (count != e.count || size != e.size) {
            e.cumulativeCount += Math.max(0, count - e.count);
            e.cumulativeSize += Math.max(0, size - e.size);
            e.count = count;
            e.size = size;
            e.changed = true;
        }
    }

    /** A class name as the histogram gives it ("[B", "[Ljava.lang.String;") as source writes it. */
    private static String className(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') {
            dims++;
        }
        if (dims == 0) {
            return name;
        }
        String element = name.substring(dims);
        int primitive = "ZBCSIJFD".indexOf(element);
        if (element.length() == 1 && primitive >= 0) {
            element = new String[] {"boolean", "byte", "char", "short", "int", "long", "float", "double"}[primitive];
        }
        else if (element.startsWith("L") && element.endsWith(";")) {
            element = element.substring(1, element.length() - 1);
        }
        StringBuilder b = new StringBuilder(element);
        for (int i = 0; i < dims; i++) {
            b.append("[]");
        }
        return b.toString();
    }
}
