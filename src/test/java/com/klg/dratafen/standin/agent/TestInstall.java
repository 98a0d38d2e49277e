package com.klg.dratafen.standin.agent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;

/**
 * The test install tree, test-install/ in the build directory (DRATAFEN_BUILD, which surefire sets,
 * else target/): links to the files of the install tree (dratafen.home), but bin/jplauncher and
 * bin/jpattach start the launcher stand-in behind its licence check, at Launcher.afterCheck, through
 * main here. Tests run a program under an analysis through it: they start its bin/jplauncher, give
 * its home to an Ant task, or set the console's home to it (JPApplication.DRATAFEN_HOME) before its
 * Run action. Its bin/ programs run the build of DRATAFEN_BUILD, as install/bin's do.
 */
public final class TestInstall
{
    private static File home;

    private TestInstall()
    {
    }

    /** What the tree's bin/jplauncher and bin/jpattach run: the launcher's step after the check. */
    public static void main(String[] args) throws Exception
    {
        System.exit(Launcher.afterCheck(args));
    }

    /** The tree, made on the first call in a JVM. */
    public static synchronized File home() throws Exception
    {
        if (home != null) {
            return home;
        }
        File installed = new File(System.getProperty("dratafen.home")).getAbsoluteFile();
        String build = System.getenv("DRATAFEN_BUILD");
        File tree = new File(build != null ? build : "target", "test-install").getAbsoluteFile();
        File bin = new File(tree, "bin");
        bin.mkdirs();
        for (File f : installed.listFiles()) {
            if (!f.getName().equals("bin")) {
                link(new File(tree, f.getName()), f);
            }
        }
        for (File f : new File(installed, "bin").listFiles()) {
            if (!f.getName().equals("jplauncher") && !f.getName().equals("jpattach")) {
                link(new File(bin, f.getName()), f);
            }
        }
        String classes = new File(TestInstall.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        script(new File(bin, "jplauncher"), classes, "");
        script(new File(bin, "jpattach"), classes, "attach ");
        home = tree;
        return home;
    }

    /** The tree's bin/jplauncher. */
    public static String launcher() throws Exception
    {
        return new File(home(), "bin/jplauncher").getPath();
    }

    private static void link(File link, File target) throws Exception
    {
        if (!Files.exists(link.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(link.toPath(), target.toPath());
        }
    }

    private static void script(File file, String classes, String first) throws Exception
    {
        Files.write(file.toPath(), ("#!/bin/sh\n"
            + "# test install tree (TestInstall): the launcher stand-in behind its licence check\n"
            + "bin=$(cd \"$(dirname \"$0\")\" && pwd)\n"
            + "exec '" + System.getProperty("java.home") + "/bin/java' -cp \"$bin/jpagent.jar:" + classes + "\" "
            + TestInstall.class.getName() + " " + first + "\"$@\"\n").getBytes());
        file.setExecutable(true);
    }
}
