/*
 * Checks three Ant tasks by writing a build file that declares them with taskdef, running its
 * target through Ant's Project and reading back what the fake programs recorded. echoProgram puts
 * a shell script in home/bin that writes each argument it gets to home/<name>.args. runBuild
 * passes the home path in as the property home and returns those lines. Each test sets home before
 * calling echoProgram and runBuild, since both read that field.
 */
package com.dratafen.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Ant tasks from a build file through Ant's own Project and ProjectHelper, with an
 * install tree whose bin/ programs record the command line they are given.
 */
public class AntTasksTest {
    /**
     * A fresh folder per test, so the single build.xml that runBuild creates never clashes with
     * another test's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    private File echoProgram(String name) throws Exception {
        File bin = new File(home, "bin");
        bin.mkdirs();
        File program = new File(bin, name);
        // The script writes "$@" one argument per line, so an argument with spaces still comes
        // back as one line; the redirect replaces the file on each run.
        Files.write(program.toPath(), ("#!/bin/sh\nfor a in \"$@\"; do echo \"$a\"; done > \""
                + new File(home, name + ".args") + "\"\n").getBytes());
        // Without the execute bit the task could not start the script.
        program.setExecutable(true);
        return program;
    }

    private List<String> runBuild(String body, String program) throws Exception {
        File build = tmp.newFile("build.xml");
        Files.write(build.toPath(), ("<project name='t' default='run'>"
                + "<taskdef name='perf' classname='com.dratafen.ant.DrataFenPerformance'/>"
                + "<taskdef name='heapreport' classname='com.dratafen.ant.JPHeapReport'/>"
                + "<taskdef name='jpjunit' classname='com.dratafen.ant.DrataFenJUnit'/>"
                + "<target name='run'>" + body + "</target></project>").getBytes());
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setErrorPrintStream(System.err);
        logger.setOutputPrintStream(System.out);
        // Only warnings and errors are printed.
        logger.setMessageOutputLevel(Project.MSG_WARN);
        project.addBuildListener(logger);
        // Set before configureProject so that ${home} in the build file expands to the folder's
        // absolute path.
        project.setProperty("home", home.getAbsolutePath());
        project.init();
        ProjectHelper.configureProject(project, build);
        project.executeTarget("run");
        // If the task never started the program, the file is missing and readAllLines throws
        // instead of returning.
        return Files.readAllLines(new File(home, program + ".args").toPath());
    }

    @Test
    public void performanceTaskRunsTheLauncherWithItsOptions() throws Exception {
        home = tmp.newFolder("home");
        echoProgram("jplauncher");
        List<String> args = runBuild("<perf home='${home}' classname='demo.Main' quiet='true'>"
                + "<consoleport interface='localhost' port='4000'/>"
                + "<collectdata><method expression='demo.*'/><native expression='java.*' enabled='false'/></collectdata>"
                + "<triggers><trigger method='demo.Main.run' event='entry' start='1' freq='1' end='2' action='take_snapshot'/></triggers>"
                + "<arg value='hello'/></perf>", "jplauncher");
        // The first five arguments come in this order; for example enabled='false' adds ":disable"
        // to the native entry, and the trigger's start, freq and end become "(1;1;2)".
        assertEquals(Arrays.asList("-jp_quiet=true", "-jp_console_port=localhost:4000", "-jp_function=performance",
                "-jp_collect_data=demo.*:method,java.*:native:disable",
                "-jp_trigger=demo.Main.run:entry(1;1;2):take_snapshot"),
                args.subList(0, 5));
        // The main class and its own argument come last, whatever other options the task adds
        // before them.
        assertEquals(Arrays.asList("demo.Main", "hello"), args.subList(args.size() - 2, args.size()));
    }

    @Test
    public void heapReportTaskRunsItsProgramWithTheReportOptions() throws Exception {
        home = tmp.newFolder("home");
        echoProgram("jpheapreport");
        List<String> args = runBuild("<heapreport home='${home}' snapshot='${home}/a.jph' destfile='${home}/r.html'"
                + " top='10' topformat='memory' table='instances'/>", "jpheapreport");
        // Here the whole list is checked: top and topformat join as "10:memory", followed by the
        // snapshot and destination paths with ${home} expanded.
        assertEquals(Arrays.asList("-jp_top=10:memory", "-jp_table=instances",
                new File(home, "a.jph").getAbsolutePath(), new File(home, "r.html").getAbsolutePath()), args);
    }

    @Test
    public void junitTaskRunsItsTestsThroughTheLauncherWithoutBeingToldToFork() throws Exception {
        home = tmp.newFolder("home");
        echoProgram("jplauncher");
        List<String> args = runBuild("<jpjunit home='${home}' analysistype='coverage'>"
                + "<coverage/><test name='demo.CalcTest'/></jpjunit>", "jplauncher");
        // Only the first argument is checked; the task is given no fork attribute, yet it still
        // starts the launcher.
        assertEquals("-jp_function=coverage", args.get(0));
    }
}
