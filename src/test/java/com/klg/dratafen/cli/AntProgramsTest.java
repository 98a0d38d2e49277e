/*
 * Writes a build file around a task body, loads it with Ant's ProjectHelper and runs its target,
 * copying every logged message into log. The baseline tests copy Sample's class file alone into a
 * folder, so the baseline holds one class with two methods, its implicit constructor and twice,
 * neither of them hit. One of them puts a jar cut short inside its second entry before that folder
 * and expects the task to log the archive as unreadable while still recording Sample. The report
 * test points jpcovreport at an empty snapshot file and expects the build to fail with exit value
 * 2 and the licence message in the log.
 */
package com.klg.dratafen.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.dratafen.datasource.session.cov.MethodData;
import com.klg.dratafen.standin.agent.TestInstall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the report tasks from a build file, as a user writes one, through Ant's own Project and
 * ProjectHelper; the tasks start the programs of the install tree's bin/, in the TestInstall tree,
 * whose launcher runs from behind its licence check.
 */
public class AntProgramsTest {
    /**
     * newFile and newFolder throw if the name already exists, so runBuild and sampleClasses can
     * each be called only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The class the baseline is made of. */
    static class Sample {
        /**
         * Gives Sample a second method besides its implicit constructor, hence the two methods
         * expected later.
         */
        int twice(int x) {
            return 2 * x;
        }
    }

    /** What the build logged. */
    private final StringBuilder log = new StringBuilder();

    private void runBuild(String body) throws Exception {
        File build = tmp.newFile("build.xml");
        // The taskdefs bind the task names to their classes, the home property points at the
        // TestInstall tree, and the body is placed inside the target named run.
        Files.write(build.toPath(), ("<project name='t' default='run'>"
                + "<taskdef name='jpcovbaseline' classname='com.dratafen.ant.JPCovBaseline'/>"
                + "<taskdef name='jpcovreport' classname='com.dratafen.ant.JPCovReport'/>"
                + "<property name='home' location='" + TestInstall.home() + "'/>"
                + "<target name='run'>" + body + "</target></project>").getBytes());
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger() {
            @Override
            public void messageLogged(BuildEvent event) {
                // The copy is taken before DefaultLogger's own level filter in super, so log gets
                // every level; the level set below limits only what is printed.
                log.append(event.getMessage()).append('\n');
                super.messageLogged(event);
            }
        };
        logger.setErrorPrintStream(System.err);
        logger.setOutputPrintStream(System.out);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        // init comes before configureProject so Ant's built-in tasks and types are defined when
        // the file is parsed.
        project.init();
        ProjectHelper.configureProject(project, build);
        // A failing target throws BuildException, which the report test catches.
        project.executeTarget("run");
    }

    /** A class folder that holds Sample's class alone. */
    private File sampleClasses() throws Exception {
        File classes = tmp.newFolder("classes");
        // The resource path of the nested class, e.g.
        // "com/klg/dratafen/cli/AntProgramsTest$Sample.class".
        String name = Sample.class.getName().replace('.', '/') + ".class";
        File copy = new File(classes, name);
        // Creates the package folders, since Files.copy does not.
        copy.getParentFile().mkdirs();
        try (InputStream in = Sample.class.getClassLoader().getResourceAsStream(name)) {
            Files.copy(in, copy.toPath());
        }
        return classes;
    }

    @Test
    public void baselineTaskLeavesABaselineOfTheClassPathItNames() throws Exception {
        File classes = sampleClasses();
        File baseline = new File(tmp.getRoot(), "baseline.jpc");

        runBuild("<jpcovbaseline home='${home}' destfile='" + baseline + "' overwriteoutput='always'>"
                + "<refclasspath path='" + classes + "'/>"
                + "<collectdata><include expression='com.klg.dratafen.cli.*'/></collectdata>"
                + "</jpcovbaseline>");

        CovSnapshotSession session = CovSnapshotSessionFactory.getSnapshotSession(baseline.getPath(), null);
        ClassData[] data = session.getClassData();
        assertEquals(1, data.length);
        // Class names in the baseline use slashes: "com/klg/dratafen/cli/AntProgramsTest$Sample".
        assertEquals(Sample.class.getName().replace('.', '/'), data[0].getName());
        MethodData[] methods = data[0].getMethods();
        assertEquals(2, methods.length);
        for (MethodData method : methods) {
            // Sample never runs in this test, so every method is unhit.
            assertFalse(method.wasHit());
        }
        session.close();
    }

    /** An archive on the class path that breaks off in its second entry is named as unreadable. */
    @Test
    public void baselineTaskWarnsOfAnArchiveItCannotReadToTheEnd() throws Exception {
        File classes = sampleClasses();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("readme.txt"));
        zip.write("read me".getBytes());
        zip.closeEntry();
        // The offset where the second entry's local header begins.
        int second = bytes.size();
        zip.putNextEntry(new ZipEntry("com/klg/dratafen/cli/Later.class"));
        // flush pushes that header into the byte array; the archive is never finished, so no
        // central directory follows.
        zip.flush();
        File jar = new File(tmp.getRoot(), "broken.jar");
        // the header of the second entry is whole, its name is cut short
        Files.write(jar.toPath(), Arrays.copyOf(bytes.toByteArray(), second + 35));
        File baseline = new File(tmp.getRoot(), "baseline.jpc");

        runBuild("<jpcovbaseline home='${home}' destfile='" + baseline + "' overwriteoutput='always'>"
                + "<refclasspath path='" + jar + File.pathSeparator + classes + "'/>"
                + "<collectdata><include expression='com.klg.dratafen.cli.*'/></collectdata>"
                + "</jpcovbaseline>");

        assertTrue(log.toString(), log.toString().contains("The archive " + jar + " could not be read."));
        CovSnapshotSession session = CovSnapshotSessionFactory.getSnapshotSession(baseline.getPath(), null);
        // Only Sample, from the folder, is recorded; the cut entry never yields a class.
        assertEquals(1, session.getClassData().length);
        session.close();
    }

    @Test
    public void reportTaskStopsAtTheLicenceCheckOfItsProgram() throws Exception {
        try {
            // The snapshot is an empty new file; the build has to fail before it is ever read.
            runBuild("<jpcovreport home='${home}' snapshot='" + tmp.newFile("a.jpc") + "' destfile='"
                    + new File(tmp.getRoot(), "r.html") + "' format='text'/>");
            // Reached only if the build succeeded.
            fail("ran without a licence");
        } catch (BuildException e) {
            // The failure message carries the program's exit value, 2 here.
            assertTrue(e.getMessage(), e.getMessage().contains("exitvalue=2"));
        }
        assertTrue(log.toString(), log.toString().contains("No valid license was found"));
    }
}
