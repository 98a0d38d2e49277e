/*
 * Writes two single-method coverage snapshots that differ only in which lines were hit. It merges
 * them with Merge.mergeSnapshots using main's defaults and reads the result back through
 * CovSnapshotSessionFactory to check the hits line by line. Each snapshot file is written by
 * write() into the per-test temporary folder.
 */
package com.klg.dratafen.coverage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovClass;
import com.dratafen.datasource.session.cov.CovMethod;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.dratafen.datasource.session.cov.MethodData;
import com.klg.dratafen.coverage.merge.SnapshotMerger;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Merges two coverage snapshots through Merge, as its main does once past its licence check.
 */
public class MergeTest
{
    /**
     * A new folder for each test, holding both inputs and the merged output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Class a.b.C with method f of three lines, of which those given were hit. */
    private String write (String name, boolean[] hit)
        throws Exception
    {
        boolean[] code = {true, true, true};
        // Every snapshot has the same class and method layout, so the merge can line up f's lines
        // by index; only the hit array changes.
        CovMethod f = new CovMethod(1, "f", "()V", 10, 3, true, 1, 1, 1, code, hit, new boolean[3], null, null);
        ClassData[] classes = {new CovClass(5, "a/b/C", "C.java", 2, new CovMethod[] {f})};
        String file = new File(tmp.getRoot(), name).getPath();
        CovSnapshotSessionFactory.createSnapshot(file, new Info(), classes, new Properties());
        return file;
    }

    @Test
    public void mergedSnapshotHoldsTheHitsOfBothInputs ()
        throws Exception
    {
        String a = write("a.jpc", new boolean[] {true, false, false});
        String b = write("b.jpc", new boolean[] {false, false, true});
        String out = new File(tmp.getRoot(), "merged.jpc").getPath();
        // main's defaults: overwrite prompt, no consolidation, no conflicts kept, logs merged
        assertNotNull(Merge.mergeSnapshots(new String[] {a, b}, out, SnapshotMerger.PROMPT, false, false, true, null));

        CovSnapshotSession merged = CovSnapshotSessionFactory.getSnapshotSession(out, null);
        // The merged file has one class with one method, so the first entry at each level is f.
        MethodData f = merged.getClassData()[0].getMethods()[0];
        assertArrayEquals(new boolean[] {true, false, true}, new boolean[] {f.lineHit(0), f.lineHit(1), f.lineHit(2)});
        // The session is closed so the file is released before the temporary folder is deleted.
        merged.close();
    }

    private static class Info implements CovSnapshotSession.SnapshotInfo
    {
        public boolean hasLineData () { return true; }
        public boolean hasConditionData () { return false; }
        public boolean hasAbstractMethods () { return false; }
        public String getProgramName () { return "demo.Main"; }
        public long getProgramStartTime () { return 3000000000L; }
        public long getSnapshotTime () { return 1000000000L; }
        public int getSequenceNumber () { return 1; }
    }
}
