/*
 * Gathers the classes of several coverage snapshots into one map keyed by class name, then writes
 * them out as a single snapshot. For each snapshot, mergeInSnapshot may fold its execution log
 * into a combined Properties object, ORs in its line and condition data flags, and wraps each
 * class in a SnapshotClass. That wrapper is then added as a new entry, merged into an existing
 * one, kept as a duplicate, or causes the existing entry to be discarded. write gathers every
 * entry that is not discarded, with its duplicates, and passes them with the combined log to the
 * snapshot session factory. State only grows between calls, so one instance serves a whole merge
 * run ending in write.
 */
package com.klg.dratafen.coverage.merge;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.klg.dratafen.coverage.SnapshotException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * MergedData represents the accumulated data and logic for a merging
 * operation.
 */
public class MergedData {
    /**
     * Suffixes appended to DRATAFEN_MERGE_PREFIX to form execution-log keys, e.g.
     * "dratafen.merge.num_snapshots".
     */
    public static final String RETAIN_CONFLICTS = ".retain_conflicts";
    public static final String CONSOLIDATE = ".consolidate";
    public static final String NUM_SNAPSHOTS = ".num_snapshots";
    public static final String DRATAFEN_MERGE_PREFIX = "dratafen.merge";
        
    /**
     * Count of execution logs loaded so far; 0 marks the first snapshot for both mergeInSnapshot
     * and loadExecutionLog, and it is the zero-based index used in per-snapshot log keys.
     */
    private int logIndex;
    private Properties combinedExecutionLog;
    /**
     * Maps a class name to one SnapshotClass; other versions of the same name live in that entry's
     * duplicate list, not as separate map entries.
     */
    private Map mergedClasses;
    private boolean keepConflictingElements;
    private boolean mergeClassesWithSameName;
    private boolean mergeExecutionLogs;
    /**
     * Only ever goes from false to true, so one snapshot with line data is enough for the output
     * to report line data.
     */
    private boolean hasSomeLineData;
    private boolean hasSomeConditionData;
    /**
     * Filled from the first loaded log that has a dratafen.general.program value; later logs never
     * replace it.
     */
    private String programName;

    /**
     * Constructs a MergedData. Parameters are from user options, and passed
     * along to SnapshotMerger.
     */
    public MergedData(boolean consolidateClasses, boolean retainConflicting,
                      boolean mergeExecutionLogs)
    {
        this.keepConflictingElements = retainConflicting;
        this.mergeClassesWithSameName = consolidateClasses;
        this.mergeExecutionLogs = mergeExecutionLogs;
        this.mergedClasses = new HashMap();
        this.logIndex = 0;
        this.combinedExecutionLog = new Properties();
        this.hasSomeConditionData = false;
        this.hasSomeLineData = false;
    }
    
    /**
     * Merge a snapshot into this data.
     */
    public void mergeInSnapshot(JPCoverageSnapshot snapshot)
            throws SnapshotException, SnapshotSessionException
    {
        int i;

        // The first snapshot's log is always loaded, even when mergeExecutionLogs is false, so the
        // combined log always has the general merge keys and a program name source.
        if (this.mergeExecutionLogs || this.logIndex == 0) {
            loadExecutionLog(snapshot);
        }

        hasSomeLineData |= snapshot.hasLineData();
        hasSomeConditionData |= snapshot.hasConditionData();

        ClassData[] classes = snapshot.getClasses();
        for (i=0; i<classes.length; i++) {
            // A fresh wrapper per incoming class, with a new id from SnapshotClass's static
            // counter.
            SnapshotClass sc = new SnapshotClass(classes[i]);
            SnapshotClass match = (SnapshotClass) mergedClasses.get(sc.getName());
            // Once a name is marked discarded, every later class with that name is skipped for the
            // rest of the merge.
            if (match != null && match.isDiscarded()) {
                continue;
            }
            // Methods are attached before matching because getMatch and merge compare method
            // lists.
            sc.addMethods(classes[i].getMethods());

            if (match == null) {
                /* New class */
                mergedClasses.put(sc.getName(), sc);
            } else if (this.mergeClassesWithSameName) {
                // With consolidation, same-named classes are merged whatever their method sets.
                match.merge(sc, keepConflictingElements);
            } else {
                // Without consolidation, the class joins only the entry or duplicate whose method
                // count and signatures match.
                SnapshotClass m = match.getMatch(sc);
                if (m != null) {
                    m.merge(sc, keepConflictingElements);
                } else {
                    /* No match */
                    if (keepConflictingElements) {
                        // The conflicting version is kept and written later as a separate class
                        // after its primary entry.
                        match.addDuplicateClass(sc);
                    } else {
                        // Discarding drops the whole name from the output, including earlier
                        // merged data and duplicates, because write skips discarded entries
                        // together with their duplicate lists.
                        match.setDiscarded(true);
                    }
                }
            }
        }
    }

    /**
     * Must be called in snapshot order, since logIndex numbers the per-snapshot entries it writes
     * and is advanced at the end.
     */
    public void loadExecutionLog(JPCoverageSnapshot snapshot)
            throws SnapshotException
    {
        Properties snapLog = snapshot.readExecutionLog();
        if (programName == null) {
            programName =
                snapLog.getProperty("dratafen.general.program");
        }
        /*
         * Add the general merge info. on the first merged snapshot. Then augment
         * the total number of snapshots on each iteration.
         */
        if (logIndex == 0) {
            // Only the first snapshot's keys are copied unprefixed, so top-level keys in the
            // merged log carry that snapshot's values.
            combinedExecutionLog.putAll(snapLog);
            combinedExecutionLog.setProperty(DRATAFEN_MERGE_PREFIX,
                                             Boolean.toString(true));
            combinedExecutionLog.setProperty(DRATAFEN_MERGE_PREFIX+CONSOLIDATE,
                                             Boolean.toString(mergeClassesWithSameName));
            combinedExecutionLog.setProperty(DRATAFEN_MERGE_PREFIX+RETAIN_CONFLICTS,
                                             Boolean.toString(keepConflictingElements));
        }
        // Rewritten on each call to the count of loaded logs; after the third call it is "3". When
        // mergeExecutionLogs is false it stays "1" however many snapshots are merged.
        combinedExecutionLog.setProperty(DRATAFEN_MERGE_PREFIX+NUM_SNAPSHOTS,
                                         Integer.toString(logIndex+1));

        /*
         * Create and write the per-snapshot data as index-prefixed
         * entries in the merged snapshot. The indices are indices into
         * the collection of snapshots.
         */
        Enumeration ppNames = snapLog.propertyNames();
        // One buffer is reused for every key and cleared after each use.
        StringBuffer buff = new StringBuffer();
        while (ppNames.hasMoreElements()) {
            String propName = (String) ppNames.nextElement();
            // For example, logIndex 0 and the property dratafen.general.program give the key
            // "dratafen.merge.0.dratafen.general.program".
            buff.append(DRATAFEN_MERGE_PREFIX);
            buff.append(".");
            buff.append(Integer.toString(logIndex));
            buff.append(".");
            buff.append(propName);
            combinedExecutionLog.setProperty(buff.toString(),
                                             (String) snapLog.get(propName));
            buff.setLength(0);
        }

        // Incremented last so the first snapshot's keys use index 0.
        logIndex++;
    }

    /**
     * Writes a merged snapshot.
     */
    public void write(String outputFile) throws SnapshotSessionException {
        // Output order follows HashMap iteration, not the order snapshots were merged.
        Collection classes = mergedClasses.values();
        List out = new ArrayList();

        for (Iterator it=classes.iterator(); it.hasNext();) {
            SnapshotClass sc = (SnapshotClass) it.next();
            if (!sc.isDiscarded()) {
                out.add(sc);
                // Duplicates are written right after their primary entry.
                out.addAll(sc.getDuplicateClasses());
            }
        }
        ClassData[] classArray = new ClassData[out.size()];
        out.toArray(classArray);
        // Milliseconds scaled by 1,000,000 to nanoseconds, e.g. 1,000 ms gives 1,000,000,000; the
        // same value serves as both program start and snapshot time.
        final long millis = (new Date()).getTime() * 1000000l; //nanos
        CovSnapshotSessionFactory.createSnapshot(
           outputFile,
           new CovSnapshotSession.SnapshotInfo() {
                public boolean hasLineData() {
                    return MergedData.this.hasSomeLineData;
                }
                public boolean hasConditionData() {
                    return MergedData.this.hasSomeConditionData;
                }
                public boolean hasAbstractMethods() {
                    return false;
                }
                public String getProgramName() {
                    return MergedData.this.programName;
                }
                public long getProgramStartTime() {
                    return millis;
                }
                public long getSnapshotTime() {
                    return millis;
                }
                public int getSequenceNumber() {
                    return 1;
                }
            },
            classArray,
            this.combinedExecutionLog);
    }

}
