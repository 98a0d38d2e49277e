/*
 * Stand-in for the product's native profiling agent, which the launcher (jplauncher, jpattach)
 * loads into the analysed JVM and which cannot be had: a Java agent (-javaagent, or loaded by
 * jpattach through the JDK's attach API) that runs one analysis of the program.
 *  - performance: a calling-context tree of calls and times of the methods the collect filters
 *    select, written as a .jpp through ProfSnapshotSessionFactory;
 *  - coverage: method, line, condition and switch hits of the selected methods, written as a
 *    .jpc through CovSnapshotSessionFactory;
 *  - memory: a heap dump of the JVM, converted into a .jph by the heap data layer, with where
 *    each instance of the classes the collect filters select was allocated and, of each class
 *    and allocation stack, the instances collected (Allocations);
 * It takes a snapshot when the console, a trigger or the in-program API asks for one, and at
 * exit; it serves the console through Session. Its warnings and the snapshots it writes are also
 * the console's system messages. Its argument is the path of a properties file with the -jp_*
 * options (the launcher writes it; the file is deleted once read).
 */
package com.klg.dratafen.standin.agent;

import com.klg.dratafen.DrataFenFilter;
import com.klg.dratafen.DrataFenFilterList;
import com.klg.dratafen.JPFilterData;
import com.klg.dratafen.ProfFilterData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Agent {

    /** The version this stand-in reports, the same the console's jpnative stand-in gives. */
    static final String VERSION = "7.0.3";

    /** Analysis codes, as the handshake and the API libraries give them. */
    static final int PERFORMANCE = 1;
    static final int COVERAGE = 2;
    static final int MEMORY = 8;

    private static Agent instance;

    final Properties options;
    final int analysis;
    final String program;
    final long startTime;
    private final long epochBase;
    private final DrataFenFilterList filters;
    private final List<Trigger> triggers = new ArrayList<Trigger>();
    /** Coverage: 1 line, 2 method, 3 condition. */
    final int granularity;
    Session session;
    private int sequence;
    long useCaseTime = -1;
    volatile boolean useCaseActive;
    /** System messages (severity, code, parameters), sent to each console that connects. */
    final List<Object[]> messages = new ArrayList<Object[]>();

    /** A -jp_trigger entry: a method's entry or exit, when it fires, and what it does. */
    private static final class Trigger {
        DrataFenFilter method;
        boolean exit;
        int first;
        int frequency;
        int count;
        String action;
        String parameter;
        int seen;
        int fired;
    }

    public static void premain(String args, Instrumentation inst) throws IOException {
        start(args, inst, false);
    }

    /** jpattach loads the agent into a running JVM. */
    public static void agentmain(String args, Instrumentation inst) throws IOException {
        start(args, inst, true);
    }

    private static synchronized void start(String args, Instrumentation inst, boolean attached) throws IOException {
        if (instance != null) {
            return;
        }
        Properties options = new Properties();
        if (args != null && args.length() > 0) {
            File file = new File(args);
            InputStream in = new FileInputStream(file);
            try {
                options.load(in);
            }
            finally {
                in.close();
            }
            file.delete();
        }
        Agent agent = new Agent(options);
        if (agent.analysis == 0) {
            return;
        }
        instance = agent;
        agent.begin(inst, attached);
    }

    Agent(Properties options) {
        this.options = options;
        String function = options.getProperty("-jp_function", "");
        analysis = function.equals("performance") ? PERFORMANCE : function.equals("coverage") ? COVERAGE
            : function.equals("memory") || function.equals("heapdump") ? MEMORY : 0;
        String name = options.getProperty("-jp_program_name");
        if (name == null || name.length() == 0) {
            name = System.getProperty("sun.java.command", "java").split(" ")[0];
        }
        program = name;
        startTime = ManagementFactory.getRuntimeMXBean().getStartTime() * 1000000L;
        epochBase = System.currentTimeMillis() * 1000000L - System.nanoTime();
        filters = new DrataFenFilterList(parseFilters(options.getProperty("-jp_collect_data"), analysis != PERFORMANCE));
        String level = options.getProperty("-jp_granularity", "line");
        granularity = level.equals("method") ? 2 : level.equals("condition") ? 3 : 1;
        parseTriggers(options.getProperty("-jp_trigger"));
    }

    private void begin(Instrumentation inst, boolean attached) throws IOException {
        Probes.cpuTime = "cpu".equals(options.getProperty("-jp_measurement"));
        Probes.recording = !"none".equals(options.getProperty("-jp_use_case"))
            && !"false".equals(options.getProperty("-jp_record_from_start"));
        if (analysis == MEMORY && !filters.empty()) {
            Allocations.start(this, inst);
        }
        if (analysis != MEMORY || !triggers.isEmpty() || !filters.empty()) {
            inst.addTransformer(new Instrumenter(this), true);
            if (attached) {
                List<Class<?>> loaded = new ArrayList<Class<?>>();
                Class<?>[] classes = inst.getAllLoadedClasses();
                for (int i = 0; i < classes.length; i++) {
                    if (classes[i].getClassLoader() != null && inst.isModifiableClass(classes[i])
                        && wantsClass(classes[i].getName())) {
                        loaded.add(classes[i]);
                    }
                }
                if (!loaded.isEmpty()) {
                    try {
                        inst.retransformClasses(loaded.toArray(new Class<?>[loaded.size()]));
                    }
                    catch (Exception e) {
                        warn("jpagentClassesNotInstrumented", "loaded classes are not instrumented: " + e, e.toString());
                    }
                }
            }
        }
        String connectionFile = options.getProperty("-jp_connection_file");
        String consolePort = options.getProperty("-jp_console_port");
        if (connectionFile != null || consolePort != null) {
            int colon = consolePort == null ? -1 : consolePort.lastIndexOf(':');
            int port = consolePort == null ? 0 : Integer.parseInt(consolePort.substring(colon + 1));
            String host = colon > 0 ? consolePort.substring(0, colon) : null;
            session = new Session(this, host, port, connectionFile == null ? null : new File(connectionFile));
        }
        Runtime.getRuntime().addShutdownHook(new Thread("jpagent exit") {
            public void run() {
                exit();
            }
        });
    }

    /** Nanoseconds since the epoch, on the clock of the messages and snapshots. */
    long now() {
        return epochBase + System.nanoTime();
    }

    /**
     * A system message for the console: now to the one connected, and to each that connects later.
     * @param severity 3 a warning, 4 information
     * @param code the console's message code; the parameters fill its {0}, {1}, ...
     */
    void message(int severity, String code, String... params) {
        Object[] m = {severity, code, params};
        synchronized (messages) {
            if (messages.size() < 100) {
                messages.add(m);
            }
        }
        if (session != null) {
            session.message(m);
        }
    }

    /** A warning: on standard error and as a system message. */
    void warn(String code, String text, String... params) {
        System.err.println("jpagent: " + text);
        message(3, code, params);
    }

    // ------------------------------------------------------------------ filters and triggers

    /**
     * Reads a -jp_collect_data value, entries "pattern[:action][:disable]", as the console's
     * filter classes; null (collect nothing) if there is none.
     * @param coverage the actions are a coverage or memory analysis's (include, exclude)
     */
    static List<JPFilterData> parseFilters(String value, boolean coverage) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        List<JPFilterData> list = new ArrayList<JPFilterData>();
        String[] entries = value.split(",");
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].trim().split(":");
            if (parts[0].length() == 0) {
                continue;
            }
            boolean enabled = !parts[parts.length - 1].equals("disable");
            // no action: method (performance) and include (coverage), as the console reads its JPL files
            String action = parts.length > (enabled ? 1 : 2) && parts[1].length() > 0 ? parts[1] : "method";
            if (coverage) {
                // a coverage or memory filter excludes as a performance one hides: exclude and native
                action = "exclude".startsWith(action) ? "encapsulated" : "native".startsWith(action) ? "native" : "method";
            }
            JPFilterData filter = new ProfFilterData(parts[0], action);
            filter.enabled = enabled;
            list.add(filter);
        }
        return list;
    }

    /** Reads -jp_trigger entries "method:event(first;frequency;count):action[:parameter]". */
    private void parseTriggers(String value) {
        if (value == null) {
            return;
        }
        String[] entries = value.split(",");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i].trim();
            int colon = entry.indexOf(':');
            int open = entry.indexOf('(', colon);
            int close = entry.indexOf(')', open);
            if (colon < 0 || open < 0 || close < 0 || entry.indexOf('m', open) >= 0 && entry.indexOf('m', open) < close) {
                if (entry.length() > 0) {
                    warn("jpagentTriggerNotSupported", "trigger not supported: " + entry, entry);
                }
                continue;
            }
            Trigger t = new Trigger();
            t.method = new DrataFenFilter(new ProfFilterData(entry.substring(0, colon)));
            t.exit = entry.substring(colon + 1, open).startsWith("ex");
            String[] limits = entry.substring(open + 1, close).split(";");
            t.first = Integer.parseInt(limits[0].trim());
            t.frequency = Math.max(1, Integer.parseInt(limits[1].trim()));
            t.count = limits[2].trim().equals("all") ? -1 : Integer.parseInt(limits[2].trim());
            String[] what = entry.substring(close + 1).split(":");
            t.action = what.length > 1 ? what[1] : "";
            t.parameter = what.length > 2 ? what[2] : "";
            triggers.add(t);
        }
    }

    boolean wantsClass(String className) {
        if (filters.acceptClass(className)) {
            return true;
        }
        for (Trigger t : triggers) {
            if (t.method.matchAnyMethod(className)) {
                return true;
            }
        }
        return false;
    }

    boolean profiles(String className, String method) {
        return analysis == PERFORMANCE && filters.acceptMethod(className, method, null);
    }

    int covers(String className, String method) {
        return analysis == COVERAGE && filters.acceptMethod(className, method, null) ? granularity : 0;
    }

    /** Memory: the allocations of the class's instances are recorded. */
    boolean tracks(String className) {
        return analysis == MEMORY && filters.acceptClass(className);
    }

    boolean keepsAbstractMethods() {
        return "false".equals(options.getProperty("-jp_ignore_abstract"));
    }

    /** The triggers on the entry (event 0) or exit (1) of a method. */
    int[] triggers(String className, String method, int event) {
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < triggers.size(); i++) {
            Trigger t = triggers.get(i);
            if (t.exit == (event == 1) && t.method.isEnabled() && t.method.matchMethod(className, method)) {
                found.add(i);
            }
        }
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = found.get(i);
        }
        return ids;
    }

    static void fire(int trigger) {
        Agent a = instance;
        Trigger t = a.triggers.get(trigger);
        synchronized (t) {
            int n = ++t.seen;
            if (n < t.first || (n - t.first) % t.frequency != 0 || t.count >= 0 && t.fired >= t.count) {
                return;
            }
            t.fired++;
        }
        if (t.action.equals("take_snapshot")) {
            a.takeSnapshot(null);
        }
        else if (t.action.equals("clear")) {
            a.clear();
        }
        else if (t.action.equals("start_use_case")) {
            a.startUseCase(true);
        }
        else if (t.action.equals("finish_use_case")) {
            a.finishUseCase(t.parameter.equals("heapdump"));
        }
        else if (t.action.equals("gc")) {
            System.gc();
        }
        else if (t.action.equals("pause") || t.action.equals("resume")) {
            Probes.recording = t.action.equals("resume");
        }
        else if (t.action.equals("end")) {
            System.exit(0);
        }
    }

    // ------------------------------------------------------------------ actions

    /**
     * Writes a snapshot and offers it to the console.
     * @param path where to write it; null for the next free name in the snapshot directory
     * @return the file, or null if it could not be written
     */
    synchronized File takeSnapshot(String path) {
        String ext = analysis == PERFORMANCE ? ".jpp" : analysis == COVERAGE ? ".jpc" : ".jph";
        File file;
        if (path != null) {
            file = new File(path).getAbsoluteFile();
            if (file.getName().indexOf('.') < 0) {
                file = new File(file.getPath() + ext);
            }
        }
        else {
            File dir = new File(options.getProperty("-jp_snapshot_dir", System.getProperty("user.dir")));
            String base = program.substring(program.lastIndexOf(File.separatorChar) + 1);
            base = base.endsWith(".jar") ? base.substring(0, base.length() - 4) : base.substring(base.lastIndexOf('.') + 1);
            int n = 1;
            while (new File(dir, base + "_" + n + ext).exists()) {
                n++;
            }
            file = new File(dir, base + "_" + n + ext).getAbsoluteFile();
        }
        try {
            long time = now() - startTime;
            sequence++;
            if (analysis == PERFORMANCE) {
                Snapshots.writePerformance(this, file, executionLog(time));
            }
            else if (analysis == COVERAGE) {
                Snapshots.writeCoverage(this, file, time, sequence, executionLog(time));
            }
            else {
                Snapshots.writeHeap(this, file, time, executionLog(time));
            }
        }
        catch (Exception e) {
            warn("jpagentSnapshotNotWritten", "the snapshot " + file + " cannot be written: " + e, file.getPath(), e.toString());
            return null;
        }
        message(4, "jpagentSnapshotWritten", file.getPath());
        if (session != null) {
            session.offer(file);
        }
        return file;
    }

    void clear() {
        Probes.clearHits();
        Probes.clearCalls();
        Allocations.clear();
    }

    void startUseCase(boolean clear) {
        if (clear) {
            clear();
            if (session != null && analysis == COVERAGE) {
                // the console empties its runtime coverage view: the classes are sent again
                session.forgetCoverage();
            }
        }
        useCaseTime = now();
        useCaseActive = true;
        Probes.recording = true;
        if (session != null) {
            session.useCase(true, useCaseTime);
        }
    }

    void finishUseCase(boolean snapshot) {
        Probes.recording = false;
        useCaseActive = false;
        if (session != null) {
            session.useCase(false, now());
        }
        if (snapshot) {
            takeSnapshot(null);
        }
    }

    /** At exit: the final snapshot, then the console gets it and is told the program ended. */
    void exit() {
        if (!"false".equals(options.getProperty("-jp_final_snapshot"))) {
            takeSnapshot(null);
        }
        if (session != null) {
            session.finish();
        }
    }

    /**
     * The in-program API's calls, from the profiler, memorydebugger and coverage libraries.
     * @param analysis the library's analysis (PERFORMANCE, MEMORY or COVERAGE)
     * @param op 0 is running, 1 save (arg: the file; flag: clear after), 2 clear, 3 start use
     * case (flag: clear), 4 finish use case (flag: take a snapshot), 5 request GC
     * @return false if the agent does not run that analysis
     */
    public static boolean api(int analysis, int op, String arg, boolean flag) {
        Agent a = instance;
        if (a == null || a.analysis != analysis) {
            return false;
        }
        switch (op) {
        case 1:
            File file = a.takeSnapshot(arg);
            if (file != null && flag) {
                a.clear();
            }
            return file != null;
        case 2:
            a.clear();
            return true;
        case 3:
            a.startUseCase(flag);
            return true;
        case 4:
            a.finishUseCase(flag);
            return true;
        case 5:
            System.gc();
            return true;
        default:
            return true;
        }
    }

    /**
     * The execution log of a snapshot: the JVM's properties, the options in force
     * (dratafen.actual.option.*), the launcher's arguments (dratafen.jplauncher.requested.*) and
     * the run (dratafen.general.*; times in ns, the snapshot's and use case's from the start).
     */
    Properties executionLog(long snapshotTime) {
        Properties log = new Properties();
        Properties system = System.getProperties();
        for (String key : system.stringPropertyNames()) {
            log.setProperty(key, system.getProperty(key));
        }
        for (String key : options.stringPropertyNames()) {
            log.setProperty(key.startsWith("-jp_") ? "dratafen.actual.option." + key : key, options.getProperty(key));
        }
        log.setProperty("dratafen.general.program", program);
        log.setProperty("dratafen.general.version", VERSION);
        log.setProperty("dratafen.general.start_time", String.valueOf(startTime));
        log.setProperty("dratafen.general.snapshot_time", String.valueOf(snapshotTime));
        if (useCaseTime >= 0) {
            log.setProperty("dratafen.general.use_case_time", String.valueOf(useCaseTime - startTime));
        }
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e) {
            host = "localhost";
        }
        log.setProperty("dratafen.general.hostname", host);
        return log;
    }
}
