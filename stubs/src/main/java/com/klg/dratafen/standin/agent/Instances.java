/*
 * Part of the stand-in for the native profiling agent (see Agent): the live instance counts of a
 * memory analysis, for the console's runtime memory view (CLASS_INFO and MD_INSTANCE_DATA). The
 * native agent counted allocations and frees; this stand-in reads the JVM's class histogram of
 * the objects on the heap (the DiagnosticCommand MBean's gcClassHistogram with -all, which forces
 * no collection), so the counts include garbage not yet collected, and the cumulative count and
 * size of a class are the sums of the increases seen from one reading to the next (a lower bound
 * of what it allocated). With -jp_garbage_monitor, also the garbage monitor's rows of the instances
 * Allocations records (MD_GM_DATA), the most of the sort the console chose first, with the
 * allocating methods (METHOD_INFO).
 */
package com.klg.dratafen.standin.agent;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.commonconsole.connection.JPDataOutputStream;
import com.klg.dratafen.DrataFenFilter;
import com.klg.dratafen.HeapFilterData;

import java.io.ByteArrayInputStream;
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
    /** The garbage monitor: its rows, sort (0 dead count, 1 instance size, 2 freed bytes) and filters. */
    private final int hotspots;
    private int sort;
    private DrataFenFilter classFilter;
    private DrataFenFilter methodFilter;
    private final Set<Integer> methodsAnnounced = new HashSet<Integer>();

    /** @param hotspots the rows of the garbage monitor, 0 if it is off */
    Instances(int hotspots) {
        this.hotspots = hotspots;
    }

    int garbageMonitorState() {
        return hotspots > 0 ? sort : -1;
    }

    /** MD_GM_SORT: the sort; MD_GM_FILTER: a class (type 0) or allocating method filter, "a.B.m()". */
    synchronized void garbageMonitorRequest(int type, byte[] body) throws IOException {
        if (type == 407) {
            sort = body[0];
            return;
        }
        DrataFenFilter filter = new DrataFenFilter(new HeapFilterData(
            new JPDataInputStream(new ByteArrayInputStream(body, 1, body.length - 1)).readString()));
        if (body[0] == 0) {
            classFilter = filter;
        }
        else {
            methodFilter = filter;
        }
    }

    /** The console gets the classes and methods again (it connected anew). */
    synchronized void forget() {
        for (Entry e : classes.values()) {
            e.announced = false;
        }
        methodsAnnounced.clear();
    }

    /** The entry of a class, announced with CLASS_INFO if it was not. */
    private Entry announce(Session session, String name) {
        Entry e = classes.get(name);
        if (e == null) {
            e = new Entry(classes.size() + 1, name);
            classes.put(name, e);
        }
        if (!e.announced) {
            e.announced = true;
            final Entry c = e;
            final long instanceSize = e.count == 0 ? 0 : e.size / e.count;
            session.send(401, 12 + 2 + e.name.length() + 2, new Session.Body() {
                void write(JPDataOutputStream s) throws IOException {
                    s.writeLong(c.id);
                    s.writeInt((int) instanceSize);
                    s.writeString(c.name);
                    s.writeString(null);
                }
            });
        }
        return e;
    }

    /**
     * MD_GM_DATA: the garbage collections so far and the rows that pass the filters, the most of
     * the sort first, with their classes and allocating methods announced first.
     */
    synchronized void sendGarbage(Session session, long collections) {
        if (hotspots == 0) {
            return;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object[] row : Allocations.hotspots()) {
            String[] method = (String[]) row[1];
            if ((classFilter == null || classFilter.matchAnyMethod((String) row[0]))
                && (methodFilter == null || method != null && methodFilter.matchMethod(method[0], method[1]))) {
                rows.add(row);
            }
        }
        final int key = sort == 1 ? 3 : sort == 2 ? 2 : 1;
        rows.sort((a, b) -> Long.compare(((long[]) b[3])[key], ((long[]) a[3])[key]));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        JPDataOutputStream s = new JPDataOutputStream(body);
        try {
            s.writeInt((int) collections);
            s.writeShort(Math.min(hotspots, rows.size()));
            for (Object[] row : rows.subList(0, Math.min(hotspots, rows.size()))) {
                final String[] method = (String[]) row[1];
                final int methodId = (Integer) row[2];
                final long classId = announce(session, (String) row[0]).id;
                if (method != null && methodsAnnounced.add(methodId)) {
                    final long owner = announce(session, method[0]).id;
                    session.send(402, 16 + 2 + method[1].length() + 2 + method[2].length(), new Session.Body() {
                        void write(JPDataOutputStream o) throws IOException {
                            o.writeLong(methodId);
                            o.writeLong(owner);
                            o.writeString(method[1]);
                            o.writeString(method[2]);
                        }
                    });
                }
                long[] counts = (long[]) row[3];
                s.writeLong(methodId);
                s.writeLong(classId);
                s.writeLong(counts[1]);
                s.writeLong(counts[0]);
                s.writeLong(counts[3]);
                s.writeLong(counts[2]);
            }
        }
        catch (IOException e) {
            return;
        }
        session.send(408, body.toByteArray());
    }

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
        for (Entry e : new ArrayList<Entry>(classes.values())) {
            announce(session, e.name);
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
