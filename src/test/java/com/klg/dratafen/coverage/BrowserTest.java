/*
 * Writes a small coverage snapshot with CovSnapshotSessionFactory, opens it as a CoverageSnapshot
 * and checks the line figures Browser's tree model sums from methods up through classes and the
 * package to the application root. Info supplies the snapshot header, reporting line data but no
 * condition data. The second test builds the model with its last flag false and true and compares
 * the figures for value IDs 102 and 105, showing the catch-block line of f counted only when that
 * flag is false.
 */
package com.klg.dratafen.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovClass;
import com.dratafen.datasource.session.cov.CovMethod;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.klg.dratafen.JPApplication;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CoverageSnapshot snapshot;

    /**
     * Package a.b: class C with f (3 code lines, 2 hit, the missed one in a catch block) and g (2
     * lines, not hit), class D with h (1 line, hit) and n (method data only, no lines).
     */
    @Before
    public void openSnapshot ()
        throws Exception
    {
        CovMethod f = lines(1, "f", true, new boolean[] {true, true, false}, new boolean[] {false, false, true});
        CovMethod g = lines(2, "g", false, new boolean[] {false, false}, new boolean[] {false, false});
        CovMethod h = lines(3, "h", true, new boolean[] {true}, new boolean[] {false});
        // n gets null line arrays, so it has method data but no lines; its total shows as -1 and
        // its value as "-".
        CovMethod n = new CovMethod(4, "n", "()V", 0, 0, true, 2, 1, 2, null, null, null, null, null);
        ClassData[] classes = {new CovClass(5, "a/b/C", "C.java", 2, new CovMethod[] {f, g}),
                               new CovClass(6, "a/b/D", "D.java", 2, new CovMethod[] {h, n})};
        File file = new File(tmp.getRoot(), "cov.jpc");
        CovSnapshotSessionFactory.createSnapshot(file.getPath(), new Info(), classes, new Properties());

        JPApplication.setIsViewer(false);
        snapshot = new CoverageSnapshot();
        snapshot.setFile(file);
    }

    /**
     * Every line is marked as code, so a method's total is the length of lineHit; for f that is 3
     * lines with 2 hit.
     */
    private static CovMethod lines (long id, String name, boolean hit, boolean[] lineHit, boolean[] inCatch)
    {
        boolean[] code = new boolean[lineHit.length];
        java.util.Arrays.fill(code, true);
        return new CovMethod(id, name, "()V", 10 * (int) id, code.length, hit, 1, id, id, code, lineHit, inCatch,
                             null, null);
    }

    private static Browser.BrowserNode child (Browser.BrowserNode node, int index)
    {
        return (Browser.BrowserNode) node.getChildren().get(index);
    }

    @Test
    public void eachClassHasTheHitAndTotalLinesOfItsMethods ()
    {
        // Last flag false: catch-block lines are not filtered out.
        Browser.BrowserTreeModel model = new Browser.BrowserTreeModel(snapshot, true, false);
        Browser.BrowserNode application = (Browser.BrowserNode) model.getRoot();
        assertEquals("demo.Main", application.toString());
        Browser.BrowserNode pkg = child(application, 0);
        assertEquals("a.b", pkg.toString());
        assertEquals(2, model.getChildCount(pkg));

        Browser.BrowserNode c = child(pkg, 0);
        assertTrue(c instanceof Browser.ClassNode);
        assertEquals("C", c.toString());
        // C sums f (3 lines, 2 hit) and g (2 lines, none hit): 3 + 2 = 5 total and 2 + 0 = 2 hit.
        assertEquals(5, c.getTotalLines());
        assertEquals(2, c.getHitLines());
        Browser.MethodNode g = (Browser.MethodNode) child(c, 1);
        assertEquals(0, g.wasHit());
        assertEquals(2, g.getTotalLines());
        assertEquals(0, g.getHitLines());

        Browser.BrowserNode d = child(pkg, 1);
        assertEquals(1, d.getTotalLines());
        assertEquals(1, d.getHitLines());
        // The package adds D's single hit line: 5 + 1 = 6 total and 2 + 1 = 3 hit; n adds nothing
        // since it has no lines.
        assertEquals(6, pkg.getTotalLines());
        assertEquals(3, application.getHitLines());
    }

    @Test
    public void catchBlocksAreLeftOutWhileFilteredAndMethodsWithoutLinesShowNoFigures ()
    {
        Browser.BrowserTreeModel model = new Browser.BrowserTreeModel(snapshot, true, false);
        Browser.BrowserNode c = child(child((Browser.BrowserNode) model.getRoot(), 0), 0);
        assertEquals(Integer.valueOf(5), c.getValueFromID(102));
        assertEquals(Integer.valueOf(3), c.getValueFromID(105));
        // getFilteredTotalLines leaves out f's catch line even in the unfiltered model: 5 - 1 = 4.
        assertEquals(4, c.getFilteredTotalLines());

        // Last flag true filters catch lines, so C's figures drop from 5 and 3 to 4 and 2.
        model = new Browser.BrowserTreeModel(snapshot, true, true);
        Browser.BrowserNode d = child(child((Browser.BrowserNode) model.getRoot(), 0), 1);
        c = child(child((Browser.BrowserNode) model.getRoot(), 0), 0);
        assertEquals(Integer.valueOf(4), c.getValueFromID(102));
        assertEquals(Integer.valueOf(2), c.getValueFromID(105));

        // D's second child is n, the method without line data.
        Browser.MethodNode n = (Browser.MethodNode) child(d, 1);
        assertEquals(-1, n.getTotalLines());
        assertEquals("-", n.getValueFromID(102));
        // n was built with its hit flag true, so wasHit gives 1, while g, built with false, gives
        // 0.
        assertEquals(1, n.wasHit());
    }

    /**
     * Snapshot header passed to createSnapshot; the program name it returns becomes the root
     * node's text, "demo.Main".
     */
    private static class Info implements CovSnapshotSession.SnapshotInfo
    {
        public boolean hasLineData ()
        {
            return true;
        }

        public boolean hasConditionData ()
        {
            return false;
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
            return 0;
        }

        public long getSnapshotTime ()
        {
            return 0;
        }

        public int getSequenceNumber ()
        {
            return 0;
        }
    }
}
