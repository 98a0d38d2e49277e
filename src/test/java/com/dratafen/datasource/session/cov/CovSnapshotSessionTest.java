/*
 * Checks coverage snapshot files end to end. write builds one class with a method that has
 * per-line hits, conditions and a switch, plus a method with no per-line data, and writes them
 * through CovSnapshotSessionFactory.createSnapshot. The tests read the file back through the
 * factory, merge two files with SnapshotMerger, and store a console section in a file. The flags
 * passed to write choose which lines, condition branch and switch case count as hit, so two files
 * can differ only in their hits.
 */
package com.dratafen.datasource.session.cov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.klg.dratafen.coverage.merge.SnapshotMerger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CovSnapshotSessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One class, one method of 3 lines (line 1 has no code, line 2 is in a catch block) with two
     * conditions on line 0 and a switch on line 2.
     */
    private String write (String name, boolean line0, boolean line2, boolean cond1True, boolean case7)
        throws Exception
    {
        CovCondition cond = new CovCondition(0, 153, cond1True, false, new CovCondition(0, 199, false, true, null));
        CovSwitch sw = new CovSwitch(2, 3, new int[] {5, 7}, new boolean[] {true, case7}, false, null);
        CovMethod m = new CovMethod(11, "f", "(I)I", 40, 3, line0 || line2, 3, 77, 88,
                                    new boolean[] {true, false, true}, new boolean[] {line0, false, line2},
                                    new boolean[] {false, false, true},
                                    new CovCondition[] {cond, null, null}, new CovSwitch[] {null, null, sw});
        // Level 4 with every per-line array null; it reads back with no line data and no
        // conditions.
        CovMethod native_ = new CovMethod(12, "n", "()V", 0, 0, false, 4, 1, 2, null, null, null, null, null);
        ClassData[] classes = {new CovClass(5, "a/b/C", "C.java", 2, new CovMethod[] {m, native_})};
        Properties log = new Properties();
        // The execution log stored with the snapshot; the first test reads this property back from
        // the session.
        log.setProperty("dratafen.general.program", "demo.Main");
        String file = new File(tmp.getRoot(), name).getPath();
        // Info supplies the header values that getSnapshotInfo later returns.
        CovSnapshotSessionFactory.createSnapshot(file, new Info(), classes, log);
        return file;
    }

    @Test
    public void createdSnapshotReadsBack ()
        throws Exception
    {
        String file = write("one.jpc", true, false, true, true);

        CovSnapshotSession.SnapshotInfo info = CovSnapshotSessionFactory.getSnapshotInfo(file);
        assertTrue(info.hasLineData());
        assertEquals("demo.Main", info.getProgramName());
        // A value above the int range, so this round trip shows the start time keeps more than 32
        // bits.
        assertEquals(3000000000L, info.getProgramStartTime());

        CovSnapshotSession session = CovSnapshotSessionFactory.getSnapshotSession(file, null);
        assertEquals("demo.Main", session.getExecutionLog().getProperty("dratafen.general.program"));
        ClassData[] classes = session.getClassData();
        assertEquals(1, classes.length);
        assertEquals("a/b/C", classes[0].getName());
        assertEquals(5, classes[0].getID());
        assertEquals("C.java", classes[0].getSrcFile());
        MethodData[] methods = classes[0].getMethods();
        assertEquals(2, methods.length);

        MethodData m = methods[0];
        assertEquals("f", m.getName());
        assertEquals("(I)I", m.getSig());
        assertEquals(11, m.getID());
        assertEquals(40, m.getStartLine());
        assertEquals(3, m.getNumLines());
        assertEquals(3, m.levelOfDetail());
        assertEquals(88, m.getLineChecksum());
        // wasHit was written as line0 || line2, which is true here.
        assertTrue(m.wasHit());
        assertTrue(m.lineHit(0));
        assertFalse(m.lineHasCode(1));
        assertTrue(m.lineInCatchBlock(2));
        assertFalse(m.lineHit(2));
        assertEquals(classes[0], m.getOwningClass());

        ConditionData c = m.getConditions()[0];
        assertEquals(153, c.getOpcode());
        // One more condition follows this one in the chain.
        assertEquals(1, c.remaining());
        assertEquals(m, c.getMethod());
        assertEquals(199, c.next().getOpcode());
        assertFalse(c.next().wasTrueHit());
        assertTrue(c.next().wasFalseHit());
        // The chain ends after the second condition.
        assertNull(c.next().next());
        // Lines without a condition hold null.
        assertNull(m.getConditions()[1]);

        SwitchData s = m.getSwitchData()[2];
        // numCases reads back as written (3), while getCaseValues keeps the two values given.
        assertEquals(3, s.numCases());
        assertArrayEquals(new int[] {5, 7}, s.getCaseValues());
        assertTrue(s.getCaseHits()[1]);
        assertFalse(s.wasDefaultHit());

        // The method written with level 4 and no arrays.
        assertFalse(methods[1].hasLineData());
        assertFalse(methods[1].hasConditions());
        assertEquals(4, methods[1].levelOfDetail());
        session.close();
    }

    @Test
    public void mergeOrsHits ()
        throws Exception
    {
        String a = write("a.jpc", true, false, false, false);
        String b = write("b.jpc", false, true, true, true);
        String out = new File(tmp.getRoot(), "merged.jpc").getPath();

        // A non-null result is expected from merging both inputs into a new file.
        assertNotNull(SnapshotMerger.mergeSnapshot(new String[] {a, b}, out, SnapshotMerger.OVERWRITE,
                                                   true, false, false, null));

        CovSnapshotSession session = CovSnapshotSessionFactory.getSnapshotSession(out, null);
        ClassData[] classes = session.getClassData();
        assertEquals(1, classes.length);
        MethodData m = classes[0].getMethods()[0];
        assertTrue(m.wasHit());
        assertTrue(m.lineHit(0));
        assertTrue(m.lineHit(2));
        assertTrue(m.getConditions()[0].wasTrueHit());
        assertFalse(m.getConditions()[0].wasFalseHit());
        // The case hits are {true, false | true}.
        assertArrayEquals(new boolean[] {true, true}, m.getSwitchData()[2].getCaseHits());
        session.close();
    }

    @Test
    public void consoleSectionIsKeptInTheFileAndOtherFilesAreRefused ()
        throws Exception
    {
        String file = write("c.jpc", true, true, true, true);
        CovSnapshotSession session = CovSnapshotSessionFactory.getSnapshotSession(file, null);
        // A newly written snapshot has no console section.
        assertNull(session.getConsoleSection());
        session.setConsoleSection("<viewer/>".getBytes("UTF-8"));
        session.close();
        // Once closed, the session refuses reads with SnapshotSessionException.
        try {
            session.getClassData();
            fail("closed session");
        }
        catch (SnapshotSessionException e) {
            // expected
        }
        // Reopening the same file shows the section stored in it, and the class data still reads.
        session = CovSnapshotSessionFactory.getSnapshotSession(file, null);
        assertEquals("<viewer/>", new String(session.getConsoleSection(), "UTF-8"));
        assertEquals(1, session.getClassData().length);

        File other = tmp.newFile("other.jpc");
        try (FileOutputStream out = new FileOutputStream(other)) {
            out.write("not a snapshot".getBytes("UTF-8"));
        }
        try {
            // Reading just the header info already rejects the file.
            CovSnapshotSessionFactory.getSnapshotInfo(other.getPath());
            fail("not a snapshot");
        }
        catch (SnapshotSessionException e) {
            assertTrue(e.getDeepestKnownMessage().contains("not a jpc snapshot"));
        }
    }

    /**
     * Fixed header values for write: line and condition data present, no abstract methods, and the
     * program name and start time that the first test reads back.
     */
    private static class Info implements CovSnapshotSession.SnapshotInfo
    {
        public boolean hasLineData ()
        {
            return true;
        }

        public boolean hasConditionData ()
        {
            return true;
        }

        public boolean hasAbstractMethods ()
        {
            return false;
        }

        public String getProgramName ()
        {
            return "demo.Main";
        }

        public long getProgramStartTime ()
        {
            return 3000000000L;
        }

        public long getSnapshotTime ()
        {
            return 0;
        }

        public int getSequenceNumber ()
        {
            return 1;
        }
    }
}
