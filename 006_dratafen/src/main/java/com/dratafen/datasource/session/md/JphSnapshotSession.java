/*
 * Loads a heap snapshot file fully into memory in the constructor, then answers every query from
 * memory without reading the file again. The header is checked first; tagged entries then fill
 * lookup maps for classes, methods, frames and traces, parallel record arrays and garbage monitor
 * arrays until the END tag. At that tag, link resolves references to record positions and numbers
 * the packages and garbage rows. createFilter builds a Sel of member positions and per-row
 * tallies, which the count, byte, id and garbage monitor getters read. The referrer index is built
 * lazily by the first query or task that needs it and feeds the referrer and root path queries.
 * Size calculations walk forward references and can be cancelled from another thread.
 */
package com.dratafen.datasource.session.md;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.util.Task;
import com.klg.dratafen.Regexp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

/**
 * A .jph snapshot (see {@link JphWriter}) read into memory, with the selection, aggregation and
 * reference graph queries over it. Records are held in parallel arrays indexed by their position
 * in the file; references are held as positions (-1 for a null or unknown target).
 */
final class JphSnapshotSession implements MDSnapshotSession {

    /**
     * The header fields.
     */
    static final class Info implements SnapshotInfo {
        final String programName;
        final long programStartTime;
        final long snapshotTime;
        /**
         * The header's bit set, tested against the JphWriter HAS_ constants; hasFieldInfo and
         * supportsReferrers read it directly as well.
         */
        final int flags;

        Info(String programName, long programStartTime, long snapshotTime, int flags) {
            this.programName = programName;
            this.programStartTime = programStartTime;
            this.snapshotTime = snapshotTime;
            this.flags = flags;
        }

        public String getProgramName() { return programName; }
        public long getProgramStartTime() { return programStartTime; }
        public boolean hasTraces() { return (flags & JphWriter.HAS_TRACES) != 0; }
        public boolean hasHeapDump() { return (flags & JphWriter.HAS_HEAP_DUMP) != 0; }
        public boolean hasUseCase() { return (flags & JphWriter.HAS_USE_CASE) != 0; }
        public boolean hasGarbageMonitorData() { return (flags & JphWriter.HAS_GARBAGE_MONITOR) != 0; }
    }

    /**
     * One CLASS entry, keyed by its id in classes; packageId is not in the file but is assigned by
     * link, counting from 1.
     */
    private static final class ClassInfo {
        String name;
        String sourceFile;
        long instanceSize;
        int staticFieldCount;
        /**
         * Names indexed by reference slot: referenceName reads staticNames for a type 32 record
         * whose own id is this class's id, and fieldNames for a type 33 record of this class.
         */
        String[] staticNames;
        String[] fieldNames;
        long packageId;
    }

    /**
     * One METHOD entry; classId links it to classes for the class name used in trace matching and
     * for the class and package rows.
     */
    private static final class MethodInfo {
        long classId;
        String name;
        String signature;
        int startLine;
        int endLine;
    }

    /**
     * One FRAME entry; traces hold frame ids, and frameMethod resolves a frame to its method
     * through this.
     */
    private static final class FrameInfo {
        long methodId;
        int line;
    }

    /**
     * Not final because saveAs points it at the new file after copying.
     */
    private String path;
    private final Info info;
    private final Properties log = new Properties();
    private final Map<Long, ClassInfo> classes = new HashMap<>();
    private final Map<Long, MethodInfo> methods = new HashMap<>();
    private final Map<Long, FrameInfo> frames = new HashMap<>();
    /**
     * Trace id to its frame ids in file order; the method of frame 0 is the one that rows, filters
     * and allocating method counts use.
     */
    private final Map<Long, long[]> traces = new HashMap<>();
    private final List<String> packages = new ArrayList<>();
    /**
     * Built on the first getMethodIDs(long) call and kept from then on.
     */
    private Map<Long, long[]> methodsByClass;

    /**
     * Number of records loaded; positions 0 to count-1 index all the parallel arrays below, which
     * may hold spare capacity past count.
     */
    private int count;
    private long[] ids = new long[1024];
    private byte[] types = new byte[1024];
    private long[] classIds = new long[1024];
    private long[] sizes = new long[1024];
    private int[] arrayLengths = new int[1024];
    private long[] allocationTimes = new long[1024];
    private long[] traceIds = new long[1024];
    /**
     * One slot longer than the other record arrays: the references of record r sit in refs from
     * refStart[r] up to refStart[r+1], and load sets refStart[count] at END. Records with 2 and 0
     * references give refStart 0, 2, 2.
     */
    private int[] refStart = new int[1025];
    /**
     * Reference targets as record positions, with -1 for an id of 0; readers skip any negative
     * target.
     */
    private int[] refs;
    private LongIntMap index;
    /**
     * Same layout as refStart, but for distinct referrers; stays null until buildReferrers runs,
     * and that method's early return tests it.
     */
    private int[] referrerStart;
    private int[] referrers;

    /**
     * Garbage monitor entries in parallel arrays that grow by doubling from 16.
     */
    private int gmCount;
    private long[] gmClass = new long[16];
    private long[] gmTrace = new long[16];
    private long[] gmDead = new long[16];
    private long[] gmFreed = new long[16];
    /**
     * Row number, counting from 1, of each garbage entry; gmRowClass maps a row back to its class,
     * and slot 0 is unused.
     */
    private int[] gmRow;
    private long[] gmRowClass;

    /**
     * Class count per group, computed once by getClassCount.
     */
    private final Map<Integer, Integer> classCounts = new HashMap<>();
    /**
     * -1 means not yet computed.
     */
    private int allocatingMethodCount = -1;
    /**
     * Volatile so that cancelSizeCalculations, called from another thread, is seen by a running
     * spread loop.
     */
    private volatile boolean cancelled;
    /**
     * Written by buildReferrers and read by the task's getPercentageComplete, possibly from
     * another thread.
     */
    private volatile int preparePercent;

    /**
     * Reads the magic, version, flags, program name and two timestamps in that order, and rejects
     * a wrong magic or any version other than JphWriter.VERSION. Being static, it needs no session
     * object.
     */
    static Info readHeader(DataInputStream in) throws IOException, MDSnapshotSessionException {
        byte[] magic = new byte[JphWriter.MAGIC.length];
        in.readFully(magic);
        if (!Arrays.equals(magic, JphWriter.MAGIC)) {
            throw new MDSnapshotSessionException("not a heap snapshot file");
        }
        int version = in.readUnsignedShort();
        if (version != JphWriter.VERSION) {
            throw new MDSnapshotSessionException("unsupported heap snapshot version " + version);
        }
        int flags = in.readUnsignedByte();
        return new Info(in.readUTF(), in.readLong(), in.readLong(), flags);
    }

    /**
     * Each failure is rethrown with the path in the message. EOFException must be caught before
     * IOException, which is its superclass, so that truncation is reported as such; format errors
     * from readHeader or load are reported as damage.
     */
    JphSnapshotSession(String path) throws MDSnapshotSessionException {
        this.path = path;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path), 65536))) {
            info = readHeader(in);
            load(in);
        } catch (EOFException e) {
            throw new MDSnapshotSessionException("The heap snapshot " + path + " is truncated.", e);
        } catch (IOException e) {
            throw new MDSnapshotSessionException("The heap snapshot " + path + " cannot be read.", e);
        } catch (MDSnapshotSessionException e) {
            throw new MDSnapshotSessionException("The heap snapshot " + path + " is damaged.", e);
        }
    }

    /**
     * Reads tagged entries until END, and any unknown tag aborts. RECORD entries collect their raw
     * reference ids in refIds; resolving them only at END lets a reference name a record that
     * appears later in the file.
     */
    private void load(DataInputStream in) throws IOException, MDSnapshotSessionException {
        long[] refIds = new long[4096];
        int refCount = 0;
        for (;;) {
            int tag = in.readUnsignedByte();
            switch (tag) {
            case JphWriter.END:
                // Closes the last record's range before link reads refStart[count].
                refStart[count] = refCount;
                link(refIds);
                return;
            case JphWriter.LOG:
                log.setProperty(in.readUTF(), in.readUTF());
                break;
            case JphWriter.CLASS: {
                long id = in.readLong();
                ClassInfo c = new ClassInfo();
                c.name = in.readUTF();
                c.sourceFile = in.readUTF();
                // A value the session does not keep; it is read only to stay aligned with the
                // entry layout.
                in.readLong();
                c.instanceSize = in.readLong();
                c.staticFieldCount = in.readInt();
                c.staticNames = readNames(in);
                c.fieldNames = readNames(in);
                classes.put(id, c);
                break;
            }
            case JphWriter.METHOD: {
                long id = in.readLong();
                MethodInfo m = new MethodInfo();
                m.classId = in.readLong();
                m.name = in.readUTF();
                m.signature = in.readUTF();
                m.startLine = in.readInt();
                m.endLine = in.readInt();
                methods.put(id, m);
                break;
            }
            case JphWriter.FRAME: {
                long id = in.readLong();
                FrameInfo f = new FrameInfo();
                f.methodId = in.readLong();
                f.line = in.readInt();
                frames.put(id, f);
                break;
            }
            case JphWriter.TRACE: {
                long id = in.readLong();
                long[] frameIds = new long[checkedCount(in.readInt())];
                for (int i = 0; i < frameIds.length; i++) {
                    frameIds[i] = in.readLong();
                }
                traces.put(id, frameIds);
                break;
            }
            case JphWriter.RECORD: {
                // Grows when count+1 reaches the length of refStart, that is when count equals the
                // other arrays' length, because refStart needs one slot past the last record.
                if (count + 1 == refStart.length) {
                    growRecords();
                }
                ids[count] = in.readLong();
                types[count] = in.readByte();
                classIds[count] = in.readLong();
                sizes[count] = in.readLong();
                arrayLengths[count] = in.readInt();
                allocationTimes[count] = in.readLong();
                traceIds[count] = in.readLong();
                int n = checkedCount(in.readInt());
                refStart[count] = refCount;
                // Grows to double the size, or to exactly what this record needs if that is more.
                // With 4096 slots, refCount 4000 and n 10000, the new length is 14000.
                if (refCount + n > refIds.length) {
                    refIds = Arrays.copyOf(refIds, Math.max(refIds.length * 2, refCount + n));
                }
                for (int i = 0; i < n; i++) {
                    refIds[refCount++] = in.readLong();
                }
                count++;
                break;
            }
            case JphWriter.GARBAGE:
                // All four garbage arrays grow together so that one index keeps addressing one
                // entry.
                if (gmCount == gmClass.length) {
                    gmClass = Arrays.copyOf(gmClass, gmCount * 2);
                    gmTrace = Arrays.copyOf(gmTrace, gmCount * 2);
                    gmDead = Arrays.copyOf(gmDead, gmCount * 2);
                    gmFreed = Arrays.copyOf(gmFreed, gmCount * 2);
                }
                gmClass[gmCount] = in.readLong();
                gmTrace[gmCount] = in.readLong();
                gmDead[gmCount] = in.readLong();
                gmFreed[gmCount] = in.readLong();
                gmCount++;
                break;
            default:
                throw new MDSnapshotSessionException("unknown entry tag " + tag);
            }
        }
    }

    /**
     * Guards every length read from the file, so a negative value fails as a format error instead
     * of as NegativeArraySizeException.
     */
    private static int checkedCount(int n) throws MDSnapshotSessionException {
        if (n < 0) {
            throw new MDSnapshotSessionException("negative entry count");
        }
        return n;
    }

    private static String[] readNames(DataInputStream in) throws IOException, MDSnapshotSessionException {
        String[] names = new String[checkedCount(in.readInt())];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        return names;
    }

    /**
     * Doubles every record array; refStart gets n+1 slots to keep its extra trailing slot.
     */
    private void growRecords() {
        int n = ids.length * 2;
        ids = Arrays.copyOf(ids, n);
        types = Arrays.copyOf(types, n);
        classIds = Arrays.copyOf(classIds, n);
        sizes = Arrays.copyOf(sizes, n);
        arrayLengths = Arrays.copyOf(arrayLengths, n);
        allocationTimes = Arrays.copyOf(allocationTimes, n);
        traceIds = Arrays.copyOf(traceIds, n);
        refStart = Arrays.copyOf(refStart, n + 1);
    }

    /**
     * Indexes the records by id, turns reference ids into positions, numbers the packages and the
     * garbage monitor rows.
     */
    private void link(long[] refIds) {
        // The index must be complete before references are resolved below, since any record may be
        // a target.
        index = new LongIntMap(count);
        for (int r = 0; r < count; r++) {
            index.put(ids[r], r);
            // Type 32 records get their own id as class id, so class filters, class counts and
            // getRecordClassID treat them as their own class.
            if ((types[r] & 0xff) == 32) {
                classIds[r] = ids[r];
            }
        }
        refs = new int[refStart[count]];
        for (int i = 0; i < refs.length; i++) {
            // Id 0 becomes -1 directly; every other id resolves through index.
            refs[i] = refIds[i] == 0 ? -1 : index.get(refIds[i]);
        }
        // Packages are numbered from 1 in the order of the classes map's iteration, which leaves 0
        // free to mean no package in methodRow and getPackageName.
        Map<String, Long> packageIds = new HashMap<>();
        for (ClassInfo c : classes.values()) {
            String name = c.name;
            // Strips every trailing [] so that arrays join their element type's package: a.b.C[][]
            // gives a.b, and a name without a dot gives the empty package.
            while (name.endsWith("[]")) {
                name = name.substring(0, name.length() - 2);
            }
            int dot = name.lastIndexOf('.');
            String pkg = dot < 0 ? "" : name.substring(0, dot);
            Long id = packageIds.get(pkg);
            if (id == null) {
                packages.add(pkg);
                id = Long.valueOf(packages.size());
                packageIds.put(pkg, id);
            }
            c.packageId = id.longValue();
        }
        // One row for each distinct pair of class id and first-frame method, numbered from 1 in
        // first-met order. Class 7 with method 12 gives the key "7:12", and a trace without frames
        // gives method 0.
        Map<String, Integer> rows = new HashMap<>();
        gmRow = new int[gmCount];
        // There is at most one row per entry, and rows start at 1, hence gmCount+1 slots.
        gmRowClass = new long[gmCount + 1];
        for (int g = 0; g < gmCount; g++) {
            String key = gmClass[g] + ":" + frameMethod(gmTrace[g], 0);
            Integer row = rows.get(key);
            if (row == null) {
                row = Integer.valueOf(rows.size() + 1);
                rows.put(key, row);
                gmRowClass[row.intValue()] = gmClass[g];
            }
            gmRow[g] = row.intValue();
        }
    }

    private int position(long id) {
        // Id 0 is never looked up; it maps straight to -1, as a null reference does in link.
        return id == 0 ? -1 : index.get(id);
    }

    private boolean isRoot(int r) {
        // Every type other than 33, 34 and 35 counts as a root, so type 32 records and any unknown
        // types start root paths and seed the size walk.
        int type = types[r] & 0xff;
        return type != 33 && type != 34 && type != 35;
    }

    /** The method of frame i of a trace, 0 if the trace has no such frame. */
    private long frameMethod(long traceId, int i) {
        // Covers trace 0, an unknown trace, a trace that is too short and an unknown frame, all
        // with 0.
        long[] frameIds = traceId == 0 ? null : traces.get(traceId);
        if (frameIds == null || frameIds.length <= i) {
            return 0;
        }
        FrameInfo f = frames.get(frameIds[i]);
        return f == null ? 0 : f.methodId;
    }

    private int frameCount(long traceId) {
        // 0 for trace 0 or an unknown trace, which traceMatches then treats as a record without a
        // trace.
        long[] frameIds = traceId == 0 ? null : traces.get(traceId);
        return frameIds == null ? 0 : frameIds.length;
    }

    /** The row of a method in a trace based set: itself (6), its class (2) or its package (5). */
    private long methodRow(long methodId, int set) {
        // Set 5 and any other number apart from 6 and 2 take the package branch. A result of 0
        // means the method or its class is unknown; createFilter drops such records and cumulative
        // skips such frames.
        if (set == 6) {
            return methodId;
        }
        MethodInfo m = methods.get(methodId);
        if (m == null) {
            return 0;
        }
        if (set == 2) {
            return m.classId;
        }
        ClassInfo c = classes.get(m.classId);
        return c == null ? 0 : c.packageId;
    }

    // ------------------------------------------------------------------ flags

    public boolean supportsGroup(int group) {
        // Any other group is unsupported, so createFilter selects nothing for it outside set 4.
        if (group == 100 || group == 110) {
            return info.hasHeapDump();
        }
        return group == 1 && info.hasUseCase();
    }

    public boolean supportsSet(int set) {
        // Sets 2, 5 and 6 group by trace frames and so need traces, while set 4 reads garbage
        // monitor entries.
        switch (set) {
        case 1:
            return true;
        case 2:
        case 5:
        case 6:
            return info.hasTraces();
        case 4:
            return info.hasGarbageMonitorData();
        default:
            return false;
        }
    }

    public boolean hasFieldInfo() {
        return (info.flags & JphWriter.HAS_FIELD_INFO) != 0;
    }

    public boolean supportsReferrers() {
        return (info.flags & JphWriter.HAS_REFERENCES) != 0;
    }

    public boolean supportsReferences() {
        // Both directions depend on the single HAS_REFERENCES flag.
        return supportsReferrers();
    }

    // ------------------------------------------------------------------ selections

    private final class Sel implements Selection {
        /**
         * The result of createFilter: members holds record positions, or garbage entry indexes for
         * set 4, in ascending order; rows tallies count and bytes per row; cumulative is filled on
         * first request.
         */
        final int set;
        final int group;
        final ClassMatcher classMatcher;
        final TraceMatcher traceMatcher;
        int[] members = new int[64];
        int memberCount;
        final Tally rows = new Tally();
        Tally cumulative;

        Sel(int set, int group, ClassMatcher classMatcher, TraceMatcher traceMatcher) {
            this.set = set;
            this.group = group;
            this.classMatcher = classMatcher;
            this.traceMatcher = traceMatcher;
        }

        public int getSet() { return set; }
        public int getGroup() { return group; }
        public ClassMatcher getClassMatcher() { return classMatcher; }
        public TraceMatcher getTraceMatcher() { return traceMatcher; }

        /**
         * Members grow by doubling, and every add also feeds the row tally, so the totals always
         * cover all members.
         */
        void add(int member, long row, long number, long bytes) {
            if (memberCount == members.length) {
                members = Arrays.copyOf(members, memberCount * 2);
            }
            members[memberCount++] = member;
            rows.add(row, number, bytes);
        }
    }

    private static boolean isWildcard(String pattern) {
        // Null, empty, "*" and "*.*" all count as matching anything.
        return pattern == null || pattern.length() == 0 || pattern.equals("*") || pattern.equals("*.*");
    }

    /**
     * The compiled patterns of one createFilter call, with the answers cached per class and trace.
     */
    private final class Matcher {
        /**
         * Null means that every class matches.
         */
        private final Regexp[] classPatterns;
        private final Regexp[] traceClasses;
        private final Regexp[] traceMethods;
        private final boolean entireTrace;
        /**
         * Not final because the constructor ORs in one answer per pattern pair.
         */
        private boolean acceptsNoTrace;
        private final Map<Long, Boolean> classAnswers = new HashMap<>();
        private final Map<Long, Boolean> traceAnswers = new HashMap<>();

        /** No matcher, or one without patterns, selects everything. */
        Matcher(ClassMatcher classMatcher, TraceMatcher traceMatcher) {
            // The Regexp constructors run here, which is why createFilter wraps this construction
            // to turn PatternSyntaxException into a session error.
            if (classMatcher == null || classMatcher.size() == 0) {
                classPatterns = null;
            } else {
                classPatterns = new Regexp[classMatcher.size()];
                for (int i = 0; i < classPatterns.length; i++) {
                    classPatterns[i] = new Regexp(classMatcher.getClassPattern(i), false);
                }
            }
            if (traceMatcher == null || traceMatcher.size() == 0) {
                traceClasses = null;
                traceMethods = null;
                entireTrace = false;
                acceptsNoTrace = true;
            } else {
                traceClasses = new Regexp[traceMatcher.size()];
                traceMethods = new Regexp[traceClasses.length];
                entireTrace = traceMatcher.useEntireTrace();
                for (int i = 0; i < traceClasses.length; i++) {
                    String classPattern = traceMatcher.getClassPattern(i);
                    String methodPattern = traceMatcher.getMethodPattern(i);
                    traceClasses[i] = new Regexp(classPattern, false);
                    traceMethods[i] = new Regexp(methodPattern, false);
                    // An all-wildcard pattern also takes records without a trace (heap dumps).
                    acceptsNoTrace |= isWildcard(classPattern) && isWildcard(methodPattern);
                }
            }
        }

        /**
         * A class matches when any pattern matches its name, with the empty string for an unknown
         * id. Answers are cached per class id for the life of this Matcher, which is one
         * createFilter call.
         */
        boolean classMatches(long classId) {
            if (classPatterns == null) {
                return true;
            }
            Boolean answer = classAnswers.get(classId);
            if (answer == null) {
                String name = getClassName(classId);
                boolean found = false;
                for (int i = 0; i < classPatterns.length && !found; i++) {
                    found = classPatterns[i].matches(name);
                }
                answer = Boolean.valueOf(found);
                classAnswers.put(classId, answer);
            }
            return answer.booleanValue();
        }

        /**
         * Looks at the first frame only, or at every frame when entireTrace is set. A frame
         * matches when one pair's class pattern matches the method's class and the same pair's
         * method pattern matches its name. With the pair a.B and run, the frames x.Y.go then
         * a.B.run fail without entireTrace and pass with it. Frames of unknown methods are
         * skipped.
         */
        boolean traceMatches(long traceId) {
            if (traceClasses == null) {
                return true;
            }
            Boolean answer = traceAnswers.get(traceId);
            if (answer == null) {
                int depth = frameCount(traceId);
                boolean found = depth == 0 && acceptsNoTrace;
                for (int f = 0; f < (entireTrace ? depth : Math.min(depth, 1)) && !found; f++) {
                    MethodInfo m = methods.get(frameMethod(traceId, f));
                    if (m == null) {
                        continue;
                    }
                    String className = getClassName(m.classId);
                    for (int i = 0; i < traceClasses.length && !found; i++) {
                        found = traceClasses[i].matches(className) && traceMethods[i].matches(m.name);
                    }
                }
                answer = Boolean.valueOf(found);
                traceAnswers.put(traceId, answer);
            }
            return answer.booleanValue();
        }
    }

    private boolean inGroup(int r, int group) {
        // Group 110 takes every record, 100 only non-roots, 1 non-roots with a nonzero allocation
        // time, and any other group none.
        if (group == 110) {
            return true;
        }
        boolean heapObject = !isRoot(r);
        if (group == 100) {
            return heapObject;
        }
        return group == 1 && heapObject && allocationTimes[r] != 0;
    }

    public Selection createFilter(int set, int group, ClassMatcher classMatcher, TraceMatcher traceMatcher)
            throws MDSnapshotSessionException {
        // Set 4 walks the garbage entries, ignores the group, and tallies dead counts and freed
        // bytes. Other sets walk the records, tallying 1 and the size of each. Set 1 rows are
        // class ids, and sets 2, 5 and 6 take their row from the trace's first frame. An
        // unsupported set or group yields an empty selection, not an error.
        Matcher matcher;
        try {
            matcher = new Matcher(classMatcher, traceMatcher);
        } catch (PatternSyntaxException e) {
            throw new MDSnapshotSessionException("Invalid filter pattern: " + e.getPattern(), e);
        }
        Sel selection = new Sel(set, group, classMatcher, traceMatcher);
        if (set == 4) {
            for (int g = 0; g < gmCount; g++) {
                if (matcher.classMatches(gmClass[g]) && matcher.traceMatches(gmTrace[g])) {
                    selection.add(g, gmRow[g], gmDead[g], gmFreed[g]);
                }
            }
        } else if (supportsGroup(group) && supportsSet(set)) {
            for (int r = 0; r < count; r++) {
                if (!inGroup(r, group) || !matcher.classMatches(classIds[r]) || !matcher.traceMatches(traceIds[r])) {
                    continue;
                }
                long row = set == 1 ? classIds[r] : methodRow(frameMethod(traceIds[r], 0), set);
                // Set 1 keeps records with class id 0 too; the trace sets drop row 0, which marks
                // an unknown first-frame method, class or package.
                if (set == 1 || row != 0) {
                    selection.add(r, row, 1, sizes[r]);
                }
            }
        }
        return selection;
    }

    public Selection createFilter(int set, int group, ClassMatcher classMatcher) throws MDSnapshotSessionException {
        return createFilter(set, group, classMatcher, null);
    }

    public long[] getRowIDs(Selection selection) {
        // For set 4 these keys are garbage rows rather than classes or methods.
        return ((Sel) selection).rows.keys();
    }

    public long getLiveCount(Selection selection, long id) {
        Sel s = (Sel) selection;
        // Set 4 tallies dead counts, not live records, so the live getters report 0 for it.
        return s.set == 4 ? 0 : s.rows.count(id);
    }

    public long getLiveBytes(Selection selection, long id) {
        Sel s = (Sel) selection;
        return s.set == 4 ? 0 : s.rows.bytes(id);
    }

    /**
     * The records whose trace holds the row's method, class or package at any frame, each once.
     */
    private synchronized Tally cumulative(Sel s) {
        // Unlike rows, which use the first frame only, this credits a record to every distinct row
        // among all its frames: frames in m1, m2 and m1 add 1 and the size to m1 and to m2 once
        // each. seen is reused across records and grows only for a deeper trace, while distinct
        // restarts at each record. Being synchronized and cached in the Sel, it is computed once.
        if (s.cumulative == null) {
            Tally tally = new Tally();
            long[] seen = new long[16];
            for (int i = 0; i < s.memberCount; i++) {
                int r = s.members[i];
                int depth = frameCount(traceIds[r]);
                if (depth > seen.length) {
                    seen = new long[depth];
                }
                int distinct = 0;
                for (int f = 0; f < depth; f++) {
                    long row = methodRow(frameMethod(traceIds[r], f), s.set);
                    boolean repeated = row == 0;
                    for (int k = 0; k < distinct && !repeated; k++) {
                        repeated = seen[k] == row;
                    }
                    if (!repeated) {
                        seen[distinct++] = row;
                        tally.add(row, 1, sizes[r]);
                    }
                }
            }
            s.cumulative = tally;
        }
        return s.cumulative;
    }

    public long getCumulLiveCount(Selection selection, long id) {
        Sel s = (Sel) selection;
        // Set 1 rows are classes, with no frames to add up over, and set 4 reports 0 either way,
        // so neither needs the cumulative tally.
        if (s.set == 1 || s.set == 4) {
            return getLiveCount(selection, id);
        }
        return cumulative(s).count(id);
    }

    public long getCumulLiveBytes(Selection selection, long id) {
        Sel s = (Sel) selection;
        if (s.set == 1 || s.set == 4) {
            return getLiveBytes(selection, id);
        }
        return cumulative(s).bytes(id);
    }

    public long getTotalLiveCount(Selection selection) {
        Sel s = (Sel) selection;
        return s.set == 4 ? 0 : s.rows.totalCount;
    }

    public long getTotalLiveBytes(Selection selection) {
        Sel s = (Sel) selection;
        return s.set == 4 ? 0 : s.rows.totalBytes;
    }

    public synchronized int getClassCount(int group) throws MDSnapshotSessionException {
        // Counts distinct nonzero class ids among the records in the group, caching 0 for an
        // unsupported group; the value stored in seen is never read, only its size.
        Integer known = classCounts.get(group);
        if (known == null) {
            LongIntMap seen = new LongIntMap(1024);
            if (supportsGroup(group)) {
                for (int r = 0; r < count; r++) {
                    if (classIds[r] != 0 && inGroup(r, group)) {
                        seen.put(classIds[r], 1);
                    }
                }
            }
            known = Integer.valueOf(seen.size());
            classCounts.put(group, known);
        }
        return known.intValue();
    }

    public synchronized int getAllocatingMethodCount() throws MDSnapshotSessionException {
        // Counts distinct first-frame methods across all records, whatever their group; records
        // without a trace add nothing.
        if (allocatingMethodCount < 0) {
            LongIntMap seen = new LongIntMap(1024);
            for (int r = 0; r < count; r++) {
                long method = frameMethod(traceIds[r], 0);
                if (method != 0) {
                    seen.put(method, 1);
                }
            }
            allocatingMethodCount = seen.size();
        }
        return allocatingMethodCount;
    }

    public long[] getRecordIDs(Selection selection, long classId) {
        Sel s = (Sel) selection;
        // For set 4 the members are garbage entries, not records, so no record ids exist.
        if (s.set == 4) {
            return new long[0];
        }
        long[] result = new long[16];
        int n = 0;
        // Members are in ascending position, so the ids come out in file order.
        for (int i = 0; i < s.memberCount; i++) {
            int r = s.members[i];
            if (classIds[r] == classId) {
                if (n == result.length) {
                    result = Arrays.copyOf(result, n * 2);
                }
                result[n++] = ids[r];
            }
        }
        return Arrays.copyOf(result, n);
    }

    // ------------------------------------------------------------------ records

    public long getRecordClassID(long recordId) {
        // Every record getter maps an unknown id, or id 0, to a neutral value: 0 here, and -1 for
        // getArrayLength.
        int r = position(recordId);
        return r < 0 ? 0 : classIds[r];
    }

    public int getRecordType(long recordId) {
        int r = position(recordId);
        return r < 0 ? 0 : types[r] & 0xff;
    }

    public long getRecordSize(long recordId) {
        int r = position(recordId);
        return r < 0 ? 0 : sizes[r];
    }

    public int getArrayLength(long recordId) {
        int r = position(recordId);
        return r < 0 ? -1 : arrayLengths[r];
    }

    public boolean isKnownClass(long id) {
        return classes.containsKey(id);
    }

    public long getRecordAllocationTime(long recordId) {
        int r = position(recordId);
        return r < 0 ? 0 : allocationTimes[r];
    }

    public long getRecordTraceID(long recordId) {
        int r = position(recordId);
        return r < 0 ? 0 : traceIds[r];
    }

    /**
     * Builds the reverse edges: for each record its distinct referrers, roots included.
     */
    private synchronized void buildReferrers() {
        // A counting sort in two passes over the forward edges. The first pass counts distinct
        // referrers per target into start[t+1], a prefix sum turns the counts into offsets, and
        // the second pass writes each source at its fill slot. last[t] keeps the latest referrer
        // recorded for t, so a record that refers to t twice counts once: record 0 referring twice
        // to 2 and record 1 once give record 2 the referrers 0 and 1.
        if (referrerStart != null) {
            return;
        }
        int[] start = new int[count + 1];
        int[] last = new int[count];
        Arrays.fill(last, -1);
        for (int r = 0; r < count; r++) {
            for (int j = refStart[r]; j < refStart[r + 1]; j++) {
                int t = refs[j];
                if (t >= 0 && last[t] != r) {
                    last[t] = r;
                    start[t + 1]++;
                }
            }
            if (r % 1024 == 0) {
                // The long multiply keeps r times 50 from overflowing int on very large snapshots;
                // the first pass reports 0 to 50 percent and the second pass 50 to 100.
                preparePercent = (int) (r * 50L / count);
            }
        }
        for (int r = 0; r < count; r++) {
            start[r + 1] += start[r];
        }
        int[] sources = new int[start[count]];
        int[] fill = Arrays.copyOf(start, count);
        Arrays.fill(last, -1);
        for (int r = 0; r < count; r++) {
            for (int j = refStart[r]; j < refStart[r + 1]; j++) {
                int t = refs[j];
                if (t >= 0 && last[t] != r) {
                    last[t] = r;
                    sources[fill[t]++] = r;
                }
            }
            if (r % 1024 == 0) {
                preparePercent = 50 + (int) (r * 50L / count);
            }
        }
        // referrerStart is assigned last because it is the field the early return tests.
        referrers = sources;
        referrerStart = start;
        preparePercent = 100;
    }

    public int getRecordReferrerCount(long recordId) {
        int r = position(recordId);
        if (r < 0) {
            return 0;
        }
        buildReferrers();
        return referrerStart[r + 1] - referrerStart[r];
    }

    public int getRecordReferenceCount(long recordId) {
        // Counts only non-negative targets, so null and unresolved slots are left out, while
        // count() of getRecordReferences includes every slot.
        int r = position(recordId);
        int n = 0;
        for (int j = r < 0 ? 0 : refStart[r]; r >= 0 && j < refStart[r + 1]; j++) {
            if (refs[j] >= 0) {
                n++;
            }
        }
        return n;
    }

    public long[] getRecordReferrers(long recordId) {
        int r = position(recordId);
        if (r < 0) {
            return new long[0];
        }
        buildReferrers();
        long[] result = new long[referrerStart[r + 1] - referrerStart[r]];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids[referrers[referrerStart[r] + i]];
        }
        return result;
    }

    /** The name of reference slot i: a field, "[i]" for an element, "" for a root's target. */
    private String referenceName(int r, int i) {
        // Type 33 takes field names from the record's class, type 32 takes static names from the
        // class whose id is the record's own id, and type 34 yields "[i]". The result is null when
        // the class is unknown or i is past the names, and "" for any other type.
        String[] names;
        switch (types[r] & 0xff) {
        case 33:
            ClassInfo c = classes.get(classIds[r]);
            names = c == null ? null : c.fieldNames;
            break;
        case 32:
            ClassInfo k = classes.get(ids[r]);
            names = k == null ? null : k.staticNames;
            break;
        case 34:
            return "[" + i + "]";
        default:
            return "";
        }
        return names != null && i < names.length ? names[i] : null;
    }

    public ReferenceInfo getRecordReferences(final long recordId) {
        // The view reads the session's arrays on each call; count() is 0 for an unknown id, and
        // getReference gives 0 for a null or unresolved slot.
        final int r = position(recordId);
        return new ReferenceInfo() {
            public long referrer() {
                return recordId;
            }

            public int count() {
                return r < 0 ? 0 : refStart[r + 1] - refStart[r];
            }

            public long getReference(int i) {
                int t = refs[refStart[r] + i];
                return t < 0 ? 0 : ids[t];
            }

            public String getName(int i) {
                return referenceName(r, i);
            }
        };
    }

    /**
     * Walks the referrers back from the record until roots (static roots included) are met; the
     * walk is breadth first, so each root found comes with a shortest path, and the union of those
     * paths is returned.
     */
    public SubGraph getPathsToRoot(long recordId) {
        // next[v] holds the position one step nearer the start: -1 for the start itself and -2
        // while unvisited. Roots are recorded but not expanded, so the search ends at them. If the
        // start is itself a root, it is the only root found; the result is null for an unknown id
        // or when no root is reachable.
        int x = position(recordId);
        if (x < 0) {
            return null;
        }
        buildReferrers();
        int[] next = new int[count];
        Arrays.fill(next, -2);
        next[x] = -1;
        int[] queue = new int[count];
        int head = 0;
        int tail = 0;
        int[] roots = new int[16];
        int rootCount = 0;
        if (isRoot(x)) {
            roots[rootCount++] = x;
        } else {
            queue[tail++] = x;
        }
        while (head < tail) {
            int r = queue[head++];
            for (int j = referrerStart[r]; j < referrerStart[r + 1]; j++) {
                int s = referrers[j];
                if (next[s] != -2) {
                    continue;
                }
                next[s] = r;
                if (isRoot(s)) {
                    if (rootCount == roots.length) {
                        roots = Arrays.copyOf(roots, rootCount * 2);
                    }
                    roots[rootCount++] = s;
                } else {
                    queue[tail++] = s;
                }
            }
        }
        if (rootCount == 0) {
            return null;
        }
        LongIntMap slots = new LongIntMap(64);
        int[] nodes = new int[64];
        int n = 0;
        for (int i = 0; i < rootCount; i++) {
            // Each root's path is followed through next until the start (-1) or a node already
            // taken by an earlier root, so shared tails appear once; nodes are numbered in the
            // order they are taken.
            for (int v = roots[i]; v >= 0 && slots.get(v + 1L) < 0; v = next[v]) {
                if (n == nodes.length) {
                    nodes = Arrays.copyOf(nodes, n * 2);
                }
                slots.put(v + 1L, n);
                nodes[n++] = v;
            }
        }
        final long[] nodeIds = new long[n];
        final long[][] referrerRows = new long[n][];
        final long[][] referenceRows = new long[n][];
        for (int i = 0; i < n; i++) {
            int v = nodes[i];
            nodeIds[i] = ids[v];
            // Edges are kept in both directions only when both ends lie in the sub-graph.
            referenceRows[i] = inside(refs, refStart[v], refStart[v + 1], slots);
            referrerRows[i] = inside(referrers, referrerStart[v], referrerStart[v + 1], slots);
        }
        return new SubGraph() {
            public long[] getNodes() { return nodeIds; }
            public long[][] getReferrers() { return referrerRows; }
            public long[][] getReferences() { return referenceRows; }
        };
    }

    /** The distinct ids of the positions in edges[from..to) that lie inside the sub-graph. */
    private long[] inside(int[] edges, int from, int to, LongIntMap slots) {
        // Negative targets and positions outside the sub-graph count as repeated before ids[t] is
        // read; the inner scan removes ids already kept.
        long[] result = new long[to - from];
        int n = 0;
        for (int j = from; j < to; j++) {
            int t = edges[j];
            boolean repeated = t < 0 || slots.get(t + 1L) < 0;
            for (int k = 0; k < n && !repeated; k++) {
                repeated = result[k] == ids[t];
            }
            if (!repeated) {
                result[n++] = ids[t];
            }
        }
        return Arrays.copyOf(result, n);
    }

    /**
     * Cumulative size: the shallow sizes of all that the record reaches, itself included.
     * Keep-alive size: the part of that which no root reaches without passing through the record,
     * that is what the record alone keeps alive. Returns null when cancelled.
     */
    public SizeInfo getSizeInfo(long recordId) {
        // First marks everything the other roots reach without entering the record, then
        // everything the record reaches. With roots R to A, A to X, X to B and C, and R to C, held
        // is R, A and C and reached is X, B and C, so the cumulative size is X+B+C and the
        // keep-alive size is X+B. cancelled is cleared on entry.
        int x = position(recordId);
        if (x < 0) {
            return null;
        }
        cancelled = false;
        boolean[] held = new boolean[count];
        // count slots are enough, since every position is marked before it is queued; the second
        // walk reuses the array from slot 0.
        int[] queue = new int[count];
        int tail = 0;
        for (int r = 0; r < count; r++) {
            if (r != x && isRoot(r)) {
                held[r] = true;
                queue[tail++] = r;
            }
        }
        if (!spread(queue, 0, tail, held, x)) {
            return null;
        }
        boolean[] reached = new boolean[count];
        reached[x] = true;
        queue[0] = x;
        if (!spread(queue, 0, 1, reached, -1)) {
            return null;
        }
        final long[] totals = new long[2];
        for (int r = 0; r < count; r++) {
            if (reached[r]) {
                totals[0] += sizes[r];
                if (!held[r]) {
                    totals[1] += sizes[r];
                }
            }
        }
        return new SizeInfo() {
            public long getCumulativeSize() { return totals[0]; }
            public long getKeepAliveSize() { return totals[1]; }
        };
    }

    /**
     * Marks all that the queued positions reach, never entering the excluded one. Returns false
     * when cancelled.
     */
    private boolean spread(int[] queue, int head, int tail, boolean[] marked, int excluded) {
        while (head < tail) {
            // Polls cancelled once every 4096 dequeues, starting with the first; marking before
            // queueing keeps any position from entering twice.
            if ((head & 0xfff) == 0 && cancelled) {
                return false;
            }
            int r = queue[head++];
            for (int j = refStart[r]; j < refStart[r + 1]; j++) {
                int t = refs[j];
                if (t >= 0 && t != excluded && !marked[t]) {
                    marked[t] = true;
                    queue[tail++] = t;
                }
            }
        }
        return !cancelled;
    }

    /**
     * Takes effect only during a running getSizeInfo, since that method clears the flag on entry.
     */
    public void cancelSizeCalculations() {
        cancelled = true;
    }

    // ------------------------------------------------------------------ classes, methods, traces

    public String getClassName(long classId) {
        // An unknown id gives "", which is also the name that Matcher tests for unknown classes.
        ClassInfo c = classes.get(classId);
        return c == null ? "" : c.name;
    }

    public String getClassSourceFile(long classId) {
        ClassInfo c = classes.get(classId);
        return c == null ? "" : c.sourceFile;
    }

    public long getInstanceSize(long classId) {
        ClassInfo c = classes.get(classId);
        return c == null ? 0 : c.instanceSize;
    }

    public int getStaticFieldCount(long classId) {
        ClassInfo c = classes.get(classId);
        return c == null ? 0 : c.staticFieldCount;
    }

    public synchronized long[] getMethodIDs(long classId) {
        // Built once by appending one slot per method to its class's array, in the methods map's
        // iteration order; the clone below keeps callers from altering the cache.
        if (methodsByClass == null) {
            Map<Long, long[]> byClass = new HashMap<>();
            for (Map.Entry<Long, MethodInfo> e : methods.entrySet()) {
                long[] known = byClass.get(e.getValue().classId);
                long[] more = known == null ? new long[1] : Arrays.copyOf(known, known.length + 1);
                more[more.length - 1] = e.getKey().longValue();
                byClass.put(e.getValue().classId, more);
            }
            methodsByClass = byClass;
        }
        long[] result = methodsByClass.get(classId);
        return result == null ? new long[0] : result.clone();
    }

    public long[] getMethodIDs(Selection selection, long classId) {
        Sel s = (Sel) selection;
        // seen.size() doubles as the fill position in result, so methods come out distinct and in
        // first-met order; set 4 gives an empty array.
        LongIntMap seen = new LongIntMap(16);
        long[] result = new long[16];
        for (int i = 0; s.set != 4 && i < s.memberCount; i++) {
            long method = frameMethod(traceIds[s.members[i]], 0);
            MethodInfo m = methods.get(method);
            if (m != null && m.classId == classId && seen.get(method) < 0) {
                if (seen.size() == result.length) {
                    result = Arrays.copyOf(result, result.length * 2);
                }
                result[seen.size()] = method;
                seen.put(method, 1);
            }
        }
        return Arrays.copyOf(result, seen.size());
    }

    public String getMethodName(long methodId) {
        MethodInfo m = methods.get(methodId);
        return m == null ? "" : m.name;
    }

    public String getMethodSignature(long methodId) {
        MethodInfo m = methods.get(methodId);
        // An unknown method reports an empty descriptor returning void.
        return m == null ? "()V" : m.signature;
    }

    public long getMethodClassID(long methodId) {
        MethodInfo m = methods.get(methodId);
        return m == null ? 0 : m.classId;
    }

    public int getMethodStartLine(long methodId) {
        MethodInfo m = methods.get(methodId);
        return m == null ? 0 : m.startLine;
    }

    public int getMethodEndLine(long methodId) {
        MethodInfo m = methods.get(methodId);
        return m == null ? 0 : m.endLine;
    }

    public String getPackageName(long packageId) {
        // Package ids 1 to size map to list index id-1, and 0 or any id out of range gives "".
        return packageId > 0 && packageId <= packages.size() ? packages.get((int) packageId - 1) : "";
    }

    public long[] getTraceFrames(long traceId) {
        long[] frameIds = traces.get(traceId);
        return frameIds == null ? new long[0] : frameIds.clone();
    }

    public long getTraceFrameMethodID(long frameId) {
        FrameInfo f = frames.get(frameId);
        return f == null ? 0 : f.methodId;
    }

    public int getTraceFrameLine(long frameId) {
        FrameInfo f = frames.get(frameId);
        return f == null ? 0 : f.line;
    }

    // ------------------------------------------------------------------ garbage monitor

    public long[] getGarbageMonitorIDs(Selection selection) {
        // Only a set 4 selection has garbage rows; any other set gives none.
        Sel s = (Sel) selection;
        return s.set == 4 ? s.rows.keys() : new long[0];
    }

    public long getDeadCount(Selection selection, long rowId) {
        Sel s = (Sel) selection;
        return s.set == 4 ? s.rows.count(rowId) : 0;
    }

    public long getFreedMemory(Selection selection, long rowId) {
        Sel s = (Sel) selection;
        return s.set == 4 ? s.rows.bytes(rowId) : 0;
    }

    public long[] getTraceIDs(Selection selection, long rowId) {
        // Collects the distinct traces of the row's garbage entries; the Tally is used only for
        // its keys.
        Sel s = (Sel) selection;
        Tally found = new Tally();
        for (int i = 0; s.set == 4 && i < s.memberCount; i++) {
            int g = s.members[i];
            if (gmRow[g] == rowId) {
                found.add(gmTrace[g], 1, 0);
            }
        }
        return found.keys();
    }

    public long getClassID(Selection selection, long rowId) {
        // The selection is not consulted; the row's class comes from the numbering done in link.
        return rowId > 0 && rowId < gmRowClass.length ? gmRowClass[(int) rowId] : 0;
    }

    public long getTraceCount(Selection selection, long rowId, long traceId) {
        // Sums the dead counts of the entries that match both the row and the trace.
        Sel s = (Sel) selection;
        long n = 0;
        for (int i = 0; s.set == 4 && i < s.memberCount; i++) {
            int g = s.members[i];
            if (gmRow[g] == rowId && gmTrace[g] == traceId) {
                n += gmDead[g];
            }
        }
        return n;
    }

    public long getTotalDeadCount(Selection selection) {
        Sel s = (Sel) selection;
        return s.set == 4 ? s.rows.totalCount : 0;
    }

    public long getTotalFreedMemory(Selection selection) {
        Sel s = (Sel) selection;
        return s.set == 4 ? s.rows.totalBytes : 0;
    }

    // ------------------------------------------------------------------ the file

    public Properties getExecutionLog() throws SnapshotSessionException {
        // A fresh Properties, so changes made by a caller do not reach the session's log.
        Properties copy = new Properties();
        copy.putAll(log);
        return copy;
    }

    /**
     * Builds the referrer index, which the instance and graph views need, with its progress.
     */
    public Task newGenerateSectionsTask() {
        // process returns at once if a query has already built the index, and the percentage then
        // stays at 100.
        return new Task() {
            public void process() {
                buildReferrers();
            }

            public int getPercentageComplete() {
                return preparePercent;
            }
        };
    }

    /**
     * Copies unless both paths resolve to the same canonical file, in which case only path
     * changes; a failed copy leaves path unchanged.
     */
    public void saveAs(String newPath) throws SnapshotSessionException {
        File from = new File(path);
        File to = new File(newPath);
        try {
            if (!from.getCanonicalFile().equals(to.getCanonicalFile())) {
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new MDSnapshotSessionException("Cannot save the heap snapshot as " + newPath + ".", e);
        }
        path = newPath;
    }

    /**
     * Drops the loaded data; the session holds no open file or temporary file.
     */
    public void close() throws SnapshotSessionException {
        // Frees the largest arrays and replaces index with an empty map, while count 0 makes every
        // loop over records empty.
        ids = null;
        classIds = null;
        sizes = null;
        refs = null;
        referrers = null;
        referrerStart = null;
        index = new LongIntMap(0);
        count = 0;
    }
}
