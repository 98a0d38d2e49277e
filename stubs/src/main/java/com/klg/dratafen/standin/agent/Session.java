/*
 * Stand-in for the console connection of the native profiling agent (see Agent): listens on
 * loopback (or the interface -jp_console_port names), writes the connection file the console
 * waits for, and speaks the console's wire protocol (com.klg.dratafen.connection and messages):
 * the handshake, then frames of a start marker, a type, a length and a body. It sends program
 * info, runtime metrics, GC starts, use case states, the analysis state, system messages, live
 * coverage, live instance counts and garbage monitor rows (Instances), deadlocks (Deadlocks) and
 * the snapshots (offered, then streamed on request), and serves connect, disconnect, snapshot,
 * clear, use case, instance list, garbage monitor filter and sort, GC and abort requests.
 */
package com.klg.dratafen.standin.agent;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

final class Session {

    private static final int MARKER = 0x76BA45D3;
    private static final int BLOCK = 32768;

    private final Agent agent;
    private final ServerSocket server;
    private final boolean launchedByConsole;
    /** The console's output stream while one is connected, after its CONNECT. */
    private JPDataOutputStream out;
    private Socket console;
    private boolean consoleSeen;
    /** Snapshots offered to the console and not yet received by it, by id. */
    private final Map<Integer, File> offered = new LinkedHashMap<Integer, File>();
    private final List<Integer> cancelled = new ArrayList<Integer>();
    private int nextId = 1;
    /** Memory: the console's runtime view lists the instances (it asked for the full list). */
    private volatile boolean instancesShown;
    private final Instances instances;
    private final Deadlocks deadlocks;

    /**
     * @param host the interface to listen on, null for loopback
     * @param port the port to listen on, 0 for any
     * @param connectionFile the file to write the port into, or null
     */
    Session(Agent agent, String host, int port, File connectionFile) throws IOException {
        this.agent = agent;
        launchedByConsole = connectionFile != null;
        String garbageMonitor = agent.options.getProperty("-jp_garbage_monitor", "none");
        instances = agent.analysis == Agent.MEMORY
            ? new Instances(garbageMonitor.matches("[0-9]+") ? Integer.parseInt(garbageMonitor) : 0) : null;
        deadlocks = agent.analysis == Agent.PERFORMANCE && "true".equals(agent.options.getProperty("-jp_detect_deadlocks"))
            ? new Deadlocks() : null;
        server = new ServerSocket(port, 1, host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host));
        if (connectionFile != null) {
            FileOutputStream file = new FileOutputStream(connectionFile);
            file.write(("Client.Port=" + (host == null ? "localhost" : host) + ":" + server.getLocalPort()
                        + "\nConnection.File.End=true\n").getBytes("ISO-8859-1"));
            file.close();
        }
        daemon("jpagent accept", new Runnable() {
            public void run() {
                accept();
            }
        });
        daemon("jpagent metrics", new Runnable() {
            public void run() {
                report();
            }
        });
        NotificationListener gc = new NotificationListener() {
            public void handleNotification(Notification notification, Object handback) {
                send(311, 8, new Body() {
                    void write(JPDataOutputStream s) throws IOException {
                        s.writeLong(Session.this.agent.now());
                    }
                });
            }
        };
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            if (bean instanceof NotificationEmitter) {
                ((NotificationEmitter) bean).addNotificationListener(gc, null, null);
            }
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** A message body. */
    abstract static class Body {
        abstract void write(JPDataOutputStream s) throws IOException;
    }

    private static int length(String s) {
        return 2 + (s == null ? 0 : s.length());
    }

    /** Sends a message with the given body. */
    boolean send(int type, final byte[] body) {
        return send(type, body.length, new Body() {
            void write(JPDataOutputStream s) throws IOException {
                s.write(body);
            }
        });
    }

    /**
     * Sends a FORMATTED_DATA message: its kind (1 a system message, 3 a deadlock one), the
     * severity (kind 1) or version, a message code, then the parameters, each a type (1 string,
     * 2 int, 3 long) and a value.
     */
    boolean formatted(int kind, int severity, String code, Object... params) {
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            JPDataOutputStream v = new JPDataOutputStream(values);
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Integer) {
                    v.writeByte(2);
                    v.writeInt((Integer) params[i]);
                }
                else if (params[i] instanceof Long) {
                    v.writeByte(3);
                    v.writeLong((Long) params[i]);
                }
                else {
                    String text = String.valueOf(params[i]);
                    v.writeByte(1);
                    v.writeString(text.length() > 1000 ? text.substring(0, 1000) : text);
                }
            }
            JPDataOutputStream b = new JPDataOutputStream(body);
            b.writeByte(kind);
            b.writeByte(severity);
            b.writeString(code);
            b.writeByte(params.length);
            b.writeShort(values.size());
            values.writeTo(b);
        }
        catch (IOException e) {
            return false;
        }
        return send(309, body.toByteArray());
    }

    /** A system message of Agent.message. */
    void message(Object[] m) {
        formatted(1, (Integer) m[0], (String) m[1], (Object[]) m[2]);
    }

    /** Sends one message to the connected console; false if there is none or it is gone. */
    boolean send(int type, int length, Body body) {
        synchronized (this) {
            if (out == null) {
                return false;
            }
            try {
                out.writeInt(MARKER);
                out.writeShort(type);
                out.writeShort(length);
                if (body != null) {
                    body.write(out);
                }
                out.flush();
                return true;
            }
            catch (IOException e) {
                closeConsole();
                return false;
            }
        }
    }

    private synchronized void closeConsole() {
        out = null;
        try {
            if (console != null) {
                console.close();
            }
        }
        catch (IOException e) {
            // already closed
        }
        console = null;
        notifyAll();
    }

    // ------------------------------------------------------------------ connection

    private void accept() {
        while (true) {
            Socket s;
            try {
                s = server.accept();
            }
            catch (IOException e) {
                return;
            }
            boolean busy;
            synchronized (this) {
                busy = console != null;
                if (!busy) {
                    console = s;
                }
            }
            try {
                if (handshake(s, busy) && !busy) {
                    serve(s);
                }
            }
            catch (IOException e) {
                // the console went away
            }
            if (busy) {
                try {
                    s.close();
                }
                catch (IOException e) {
                    // nothing to do
                }
            }
            else {
                closeConsole();
            }
        }
    }

    /**
     * The engine's side of JPViewerAgent.negotiateConnection: magic number, mode, version and
     * analysis, each answered by the console with 1 (accepted) or 0.
     */
    private boolean handshake(Socket s, boolean busy) throws IOException {
        s.setSoTimeout(15000);
        InputStream in = s.getInputStream();
        BufferedOutputStream o = new BufferedOutputStream(s.getOutputStream());
        o.write(new byte[] {(byte) 0xCA, (byte) 0xBE, 0x6D, (byte) 0xFE});
        o.flush();
        if (in.read() != 1 || in.read() != 1) {
            return false;
        }
        // major and minor, which the console compares with its own version
        String[] version = Agent.VERSION.split("\\.");
        o.write(new byte[] {(byte) Integer.parseInt(version[0]), (byte) Integer.parseInt(version[1])});
        o.flush();
        if (in.read() != 1) {
            return false;
        }
        o.write(busy ? 0 : agent.analysis);
        o.flush();
        boolean accepted = in.read() == 1;
        s.setSoTimeout(0);
        return accepted;
    }

    /** Reads the console's messages until it disconnects. */
    private void serve(Socket s) throws IOException {
        JPDataInputStream in = new JPDataInputStream(new BufferedInputStream(s.getInputStream()));
        JPDataOutputStream o = new JPDataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        while (true) {
            while (in.readUnsignedByte() != 0x76 || in.readUnsignedByte() != 0xba || in.readUnsignedByte() != 0x45
                   || in.readUnsignedByte() != 0xd3) {
                // skip to the next start marker
            }
            int type = in.readUnsignedShort();
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            int arg = body.length >= 2 ? ((body[0] & 0xff) << 8) | (body[1] & 0xff) : body.length == 1 ? body[0] : 0;
            switch (type) {
            case 258:
                connected(o);
                break;
            case 257:
                // the console detaches: the program runs on
                send(256, 1, new Body() {
                    void write(JPDataOutputStream s) throws IOException {
                        s.writeByte(1);
                    }
                });
                return;
            case 261:
                download(arg);
                break;
            case 263:
                synchronized (this) {
                    offered.remove(arg);
                    notifyAll();
                }
                break;
            case 264:
                synchronized (this) {
                    cancelled.add(arg);
                }
                break;
            case 304:
                agent.startUseCase(true);
                break;
            case 305:
                agent.finishUseCase(arg == 1);
                break;
            case 306:
                agent.takeSnapshot(null);
                break;
            case 307:
                if (arg == 2) {
                    resendCoverage();
                }
                else if (arg == 0) {
                    agent.clear();
                }
                break;
            case 308:
                send(256, 1, new Body() {
                    void write(JPDataOutputStream s) throws IOException {
                        s.writeByte(0);
                    }
                });
                Runtime.getRuntime().halt(1);
                break;
            case 312:
                System.gc();
                break;
            case 404:
                if (instances != null) {
                    instancesShown = true;
                    instances.send(this, true);
                }
                break;
            case 406:
            case 407:
                if (instances != null) {
                    instances.garbageMonitorRequest(type, body);
                }
                break;
            default:
                // others: nothing to do here
                break;
            }
        }
    }

    /**
     * After CONNECT: program info, the use case state, the analysis state, the system messages
     * and the snapshots offered before.
     */
    private void connected(JPDataOutputStream o) {
        List<Integer> ids;
        synchronized (this) {
            out = o;
            consoleSeen = true;
            instancesShown = false;
            ids = new ArrayList<Integer>(offered.keySet());
            notifyAll();
        }
        send(300, 8 + length(agent.program), new Body() {
            void write(JPDataOutputStream s) throws IOException {
                s.writeLong(agent.startTime);
                s.writeString(agent.program);
            }
        });
        useCase(agent.useCaseActive, agent.now());
        if (agent.analysis == Agent.MEMORY) {
            instances.forget();
            send(400, 3, new Body() {
                void write(JPDataOutputStream s) throws IOException {
                    s.writeByte(2);
                    s.writeByte(instances.garbageMonitorState());
                    s.writeByte(0);
                }
            });
        }
        else if (agent.analysis == Agent.COVERAGE) {
            send(600, 2, new Body() {
                void write(JPDataOutputStream s) throws IOException {
                    s.writeByte(1);
                    s.writeByte(agent.granularity);
                }
            });
        }
        List<Object[]> messages;
        synchronized (agent.messages) {
            messages = new ArrayList<Object[]>(agent.messages);
        }
        for (Object[] m : messages) {
            message(m);
        }
        for (Integer id : ids) {
            announce(id);
        }
    }

    // ------------------------------------------------------------------ snapshots

    /** Makes a snapshot file available to the console, now or once one connects. */
    void offer(File file) {
        int id;
        synchronized (this) {
            id = nextId++;
            offered.put(id, file);
        }
        announce(id);
    }

    private void announce(final int id) {
        final File file;
        synchronized (this) {
            file = offered.get(id);
        }
        final String base = file.getName().substring(0, file.getName().lastIndexOf('.'));
        send(260, 2 + length(base) + length(file.getPath()), new Body() {
            void write(JPDataOutputStream s) throws IOException {
                s.writeShort(id);
                s.writeString(base);
                s.writeString(file.getPath());
            }
        });
    }

    /** Streams a snapshot in blocks of SNAPSHOT_DATA; the last has status 1 (complete). */
    private void download(final int id) {
        final File file;
        synchronized (this) {
            file = offered.get(id);
            cancelled.remove(Integer.valueOf(id));
        }
        if (file == null) {
            block(id, 3, 0, new byte[0], 0);
            return;
        }
        daemon("jpagent download", new Runnable() {
            public void run() {
                long total = file.length();
                long sent = 0;
                int status = 0;
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] block = new byte[BLOCK];
                        while (status == 0) {
                            int n = in.readNBytes(block, 0, BLOCK);
                            sent += n;
                            synchronized (Session.this) {
                                status = cancelled.contains(id) ? 2 : sent >= total ? 1 : 0;
                            }
                            if (!block(id, status, (int) (total == 0 ? 100 : 100 * sent / total), block, status == 2 ? 0 : n)) {
                                return;
                            }
                        }
                    }
                    finally {
                        in.close();
                    }
                }
                catch (IOException e) {
                    block(id, 3, 0, new byte[0], 0);
                }
            }
        });
    }

    private boolean block(final int id, final int status, final int percent, final byte[] bytes, final int n) {
        return send(262, 6 + n, new Body() {
            void write(JPDataOutputStream s) throws IOException {
                s.writeShort(id);
                s.writeByte(status);
                s.writeByte(percent);
                s.writeShort(n);
                s.write(bytes, 0, n);
            }
        });
    }

    // ------------------------------------------------------------------ live data

    void useCase(final boolean active, final long time) {
        send(301, 9, new Body() {
            void write(JPDataOutputStream s) throws IOException {
                s.writeByte(active ? 1 : 0);
                s.writeLong(time);
            }
        });
    }

    /**
     * Every second: the runtime metrics and, for coverage, the classes and hits not sent yet; for
     * memory, every other second the instance counts that changed, while the console lists them,
     * and the garbage monitor's rows;
     * deadlocks found, if they are to be detected.
     */
    private void report() {
        while (true) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                return;
            }
            Runtime rt = Runtime.getRuntime();
            long gcCount = 0;
            long gcTime = 0;
            for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
                gcCount += Math.max(0, bean.getCollectionCount());
                gcTime += Math.max(0, bean.getCollectionTime());
            }
            // the time in collections in ns, as the console shows it
            final long[] metrics = {rt.totalMemory(), rt.freeMemory(),
                ManagementFactory.getClassLoadingMXBean().getLoadedClassCount(), gcCount, gcTime * 1000000};
            if (!send(310, 9 + 8 * metrics.length, new Body() {
                void write(JPDataOutputStream s) throws IOException {
                    s.writeLong(agent.now());
                    s.writeByte(metrics.length);
                    for (int i = 0; i < metrics.length; i++) {
                        s.writeLong(metrics[i]);
                    }
                }
            })) {
                continue;
            }
            if (agent.analysis == Agent.COVERAGE) {
                sendCoverage();
            }
            if (instances != null && ++ticks % 2 == 0) {
                if (instancesShown) {
                    instances.send(this, false);
                }
                instances.sendGarbage(this, gcCount);
            }
            if (deadlocks != null) {
                deadlocks.check(this);
            }
        }
    }

    private int ticks;

    private void resendCoverage() {
        forgetCoverage();
        sendCoverage();
    }

    /** The classes and hits are sent again, the console's view having been emptied. */
    synchronized void forgetCoverage() {
        for (Probes.ClassEntry c : Probes.classes()) {
            c.announced = false;
            for (Probes.MethodEntry m : c.methods) {
                m.sentHits = -1;
            }
        }
    }

    /** COV_CLASS_INFO and COV_METHOD_INFO for new classes, COV_HIT_DATA for changed methods. */
    private synchronized void sendCoverage() {
        ByteArrayOutputStream hits = new ByteArrayOutputStream();
        JPDataOutputStream h = new JPDataOutputStream(hits);
        int count = 0;
        try {
            for (final Probes.ClassEntry c : Probes.classes()) {
                if (!c.announced) {
                    c.announced = true;
                    send(601, 8 + length(c.name) + length(c.source) + 4, new Body() {
                        void write(JPDataOutputStream s) throws IOException {
                            s.writeLong(c.id);
                            s.writeString(c.name);
                            s.writeString(c.source);
                            s.writeInt(c.methods.size());
                        }
                    });
                    for (final Probes.MethodEntry m : c.methods) {
                        final int[] lines = Snapshots.lineCounts(m);
                        send(602, 16 + length(m.name) + length(m.desc) + 17, new Body() {
                            void write(JPDataOutputStream s) throws IOException {
                                s.writeLong(m.id);
                                s.writeLong(c.id);
                                s.writeString(m.name);
                                s.writeString(m.desc);
                                s.writeByte(m.coverage);
                                s.writeInt(m.numLines);
                                s.writeInt(lines[0] + lines[2]);
                                s.writeInt(lines[2]);
                                s.writeInt(m.startLine);
                            }
                        });
                    }
                }
                // a method is hit by its entry or, after a clear, by any line
                for (Probes.MethodEntry m : c.methods) {
                    int[] lines = Snapshots.lineCounts(m);
                    long state = ((long) lines[1] << 32) | lines[3];
                    if ((Probes.wasHit(m.entryProbe) || state != 0) && state != m.sentHits && count < 2700) {
                        m.sentHits = state;
                        h.writeLong(m.id);
                        h.writeLong(lines[1] + lines[3]);
                        h.writeLong(lines[3]);
                        count++;
                    }
                }
            }
            h.flush();
        }
        catch (IOException e) {
            return;
        }
        if (count > 0) {
            final int n = count;
            final byte[] data = hits.toByteArray();
            send(603, 2 + data.length, new Body() {
                void write(JPDataOutputStream s) throws IOException {
                    s.writeShort(n);
                    s.write(data);
                }
            });
        }
    }

    // ------------------------------------------------------------------ end of the run

    /**
     * At exit: a console the launcher started gets up to 15 s to connect; a connected console
     * up to a minute to fetch the snapshots offered; then it is told the program ended.
     */
    void finish() {
        synchronized (this) {
            long end = System.currentTimeMillis() + 15000;
            while (launchedByConsole && !consoleSeen && System.currentTimeMillis() < end) {
                waitUntil(end);
            }
            end = System.currentTimeMillis() + 60000;
            while (out != null && !offered.isEmpty() && System.currentTimeMillis() < end) {
                waitUntil(end);
            }
        }
        send(256, 1, new Body() {
            void write(JPDataOutputStream s) throws IOException {
                s.writeByte(0);
            }
        });
        synchronized (this) {
            long end = System.currentTimeMillis() + 3000;
            while (out != null && System.currentTimeMillis() < end) {
                waitUntil(end);
            }
        }
        closeConsole();
        try {
            server.close();
        }
        catch (IOException e) {
            // closing anyway
        }
    }

    private void waitUntil(long end) {
        try {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
