package com.klg.dratafen.coverage.merge;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.klg.dratafen.coverage.SnapshotException;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Merges the coverage data of several snapshot files into one snapshot.
 */
public class SnapshotMerger {

    /**
     * The internal object that accumulates merged method data.
     */
    MergedData mergedData;

    /**
     * A user constant that indicates overwrite upon file name collision.
     */
    public static final int OVERWRITE = 0;
    /**
     * A user constant that indicates the need to prompt for overwrite upon file name
     * collision.
     */
    public static final int PROMPT = 1;
    /**
     * A user constant that indicates merging should not write when the output file
     * exists.
     */
    public static final int KEEP = 2;

    /**
     * Matched case-insensitively: "out.JPC" is kept as is, while "out" becomes "out.jpc".
     */
    public static final String COVERAGE_SNAPSHOT_SUFFIX = ".jpc";

    /**
     * Confirmation keys for file overwrite.
     */
    private static int CONFIRMATION = 'y';
    /**
     * Any other answer, including end of input (-1) or a bare newline, counts as no.
     */
    private static int CONFIRMATION_UPPERCASE = 'Y';

    /**
     * A static interface for SnapshotMerger. This method may be used for the
     * common usage of merging multiple snapshots into a merged result.
     *
     * @param mode Defines what to do if the output snapshot already exists. May
     * be OVERWRITE, PROMPT, or KEEP.
     * @param mergeClassesWithSameName Consolidates all existing class names.
     * @param retainConflictingElements Attempts to retain colliding versions
     * of elements that cannot be consolidated.
     *
     * @return The path of the merged snapshot, or <code>null</code> if the
     * merging was cancelled or failed.
     */
    public static String mergeSnapshot(String[] inputSnapshots, String outputSnapshot, int mode,
                                       boolean mergeClassesWithSameName,
                                       boolean retainConflictingElements,
                                       boolean mergeExecutionLogs,
                                       SnapshotMergeListener listener) 
    {
        String outputSnapshotPath = outputSnapshot;
        
        if (!outputSnapshotPath.toLowerCase().endsWith(COVERAGE_SNAPSHOT_SUFFIX)) {
            outputSnapshotPath += COVERAGE_SNAPSHOT_SUFFIX;
            MergeLog.log(MergeLog.WARNING, "SnapshotMerger.warningAppendOutputSuffix",
                         outputSnapshotPath);
        }
        /* Make sure we know the actual path */
        File output = new File(outputSnapshotPath);        
        try {
            // The canonical form is what gets returned and logged. A failure here is treated as
            // fatal and nothing is merged.
            outputSnapshotPath = output.getCanonicalPath();
            if (output.exists()) {
                if (mode == PROMPT) {
                    MergeLog.log(MergeLog.INFO, "SnapshotMerger.infoPromptForOverwrite",
                                 outputSnapshotPath);
                    // Reads a single byte, and the rest of the typed line stays in System.in.
                    int ans = System.in.read();
                    mode = (ans != CONFIRMATION && ans != CONFIRMATION_UPPERCASE) ?
                        KEEP : OVERWRITE;
                }
                if (mode == KEEP) {
                    /* Keep the current one, no merge */
                    MergeLog.log(MergeLog.FATAL, "SnapshotMerger.fatalFileExist",
                                 outputSnapshotPath);
                    // KEEP returns before any input is read.
                    return null;
                }
            }
        } catch  (IOException e) {
            MergeLog.log(MergeLog.FATAL, "SnapshotMerger.fatalOutputIO",
                         outputSnapshotPath);
            return null;
        }   
        /* Snapshots always have canonical paths */
        for (int i=0; i<inputSnapshots.length; i++) {
            String path = inputSnapshots[i];
            try {
                // Canonicalizes in place, so the caller's array changes. A path that cannot be
                // resolved is kept unchanged.
                inputSnapshots[i] = new File(path).getCanonicalPath();
            } catch (IOException e) {
                /* Path stays the same. */
            }
        }

        // With an empty array and assertions disabled, the loop below does nothing and write still
        // runs.
        assert inputSnapshots.length >= 1;
        MergeLog.log(MergeLog.VERBOSE, "SnapshotMerger.createSnapshotMerger");
        SnapshotMerger merger = 
            new SnapshotMerger(mergeClassesWithSameName, retainConflictingElements,
                               mergeExecutionLogs);
        for (int i=0; i<inputSnapshots.length; i++) {
            try {
                MergeLog.log(MergeLog.VERBOSE,
                             "SnapshotMerger.verboseMergingInput", inputSnapshots[i]);
                // A failed input is logged and skipped, and the rest still merge. The listener
                // gets the 1-based position, so if input 2 fails, input 3 still reports 3.
                merger.merge(inputSnapshots[i]);
                if (listener != null) {
                    listener.mergeSnapshot(i+1);
                }
            } catch (IOException io) {
                MergeLog.log(MergeLog.WARNING,
                             "SnapshotMerger.warningReadSnapshotIO", inputSnapshots[i]);
                // The exception text is passed as a key and is printed as is when no bundle key
                // matches.
                MergeLog.log(MergeLog.FINE, io.getLocalizedMessage());
            } catch (SnapshotException se) {
                MergeLog.log(MergeLog.WARNING,
                             "SnapshotMerger.warningReadSnapshot", inputSnapshots[i]);
                MergeLog.log(MergeLog.FINE, se.getLocalizedMessage());
            } catch (SnapshotSessionException ssex) {
                MergeLog.log(MergeLog.WARNING,
                             "SnapshotMerger.warningReadSnapshot", inputSnapshots[i]);
                MergeLog.log(MergeLog.FINE, ssex.getDeepestKnownMessage());
            } catch (NoSuchElementException e) {
                MergeLog.log(MergeLog.WARNING,
                             "SnapshotMerger.warningReadSnapshot", inputSnapshots[i]);
                MergeLog.log(MergeLog.FINER, e.getLocalizedMessage());
            }
        }

        boolean success = false;
        if (merger != null) {
            // Deleted only after all inputs are read. PROMPT and KEEP have already returned, so an
            // existing file here means OVERWRITE.
            if (output.exists()) {
                assert mode == OVERWRITE;
                if (!output.delete()) {
                    MergeLog.log(MergeLog.FATAL, "SnapshotMerger.fatalCannotOverwrite",
                                 outputSnapshotPath);
                    return null;
                }
            }
            try {
                MergeLog.log(MergeLog.VERBOSE, "SnapshotMerger.verboseWritingOutput",
                             outputSnapshotPath);
                if (listener != null) {
                    listener.mergeWriteOutput();
                }                
                // A failure here comes after the delete, so the previous output is already gone.
                merger.write(outputSnapshotPath);
                MergeLog.log(MergeLog.VERBOSE, "SnapshotMerger.verboseDone");
                success = true;
            } catch (IOException e) {
                MergeLog.log(MergeLog.ERROR, "SnapshotMerger.errorWriteSnapshotIO",
                             outputSnapshotPath);
                MergeLog.log(MergeLog.FINE, e.getMessage());
            } catch (SnapshotException e) {
                MergeLog.log(MergeLog.ERROR, "SnapshotMerger.errorWriteSnapshot",
                             outputSnapshotPath);
                MergeLog.log(MergeLog.FINE, e.getMessage());
            }
        } else {
            MergeLog.log(MergeLog.ERROR, "SnapshotMerger.errorNothingToMerge");
        }
        // The path is returned whenever writing succeeds, even if some inputs were skipped.
        return success ? outputSnapshotPath : null;
    }

    /**
     * Creates a SnapshotMerger which combines more than one snapshot's
     * coverage.
     */
    private SnapshotMerger(boolean consolidateClasses, boolean retainConflicting,
                           boolean mergeExecutionLogs)
    {
        mergedData = new MergedData(consolidateClasses, retainConflicting,
                                    mergeExecutionLogs);
    }

    /**
     * Reads an existing coverage snapshot, merging its coverage data into this
     * SnapshotMerger.
     * @param srcFile Coverage snapshot file to be merged in.
     */
    private void merge(String srcFile)
        throws IOException, SnapshotException, SnapshotSessionException
    {
        JPCoverageSnapshot snap = new JPCoverageSnapshot(srcFile);
        // The snapshot must stay open while its data is merged, so close comes last.
        try {
            mergedData.mergeInSnapshot(snap);
        } finally {
            snap.close();
        }
    }

    /**
     * Write the merged coverage data to a coverage snapshot.
     * @param outputFile Coverage snapshot file.
     */
    private void write(String outputFile)
            throws IOException, SnapshotException
    {
        try {
            mergedData.write(outputFile);
        } catch (SnapshotSessionException ssex) {
            // Only the deepest message is carried over. The original exception is not attached as
            // the cause.
            throw new SnapshotException(ssex.getDeepestKnownMessage());
        }
    }
    
    /**
     * mergeSnapshot fires after each input that merged. mergeWriteOutput fires once, just before
     * the output is written.
     */
    public static interface SnapshotMergeListener {
        public void mergeSnapshot(int numMerged);
        public void mergeWriteOutput();
    }
}
