/*
 * Stand-in for the product's native launchers in the install tree's bin/ (which cannot be had):
 *  - jplauncher: takes a java command line with -jp_* options among its JVM options, and the
 *    settings of a -jp_input JPL file (command-line options win), and runs the program in a new
 *    JVM with the stand-in agent (Agent) and bin/ on java.library.path for the API libraries;
 *    -jp_export_jpl / -jp_export_expanded_jpl write the settings as a JPL file instead, and
 *    -jp_validate_only=true checks that the JVM runs;
 *  - jpattach (first argument "attach"): loads the agent into a running JVM, by its id, through
 *    the JDK's attach API.
 * The agent gets its options in a temporary properties file.
 */
package com.klg.dratafen.standin.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class Launcher {

    private final Properties options = new Properties();
    private final List<String> java = new ArrayList<String>();

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("attach")) {
            System.exit(attach(args));
        }
        System.exit(new Launcher(args).run());
    }

    /**
     * Splits the arguments into -jp_* options and the java command line, then adds what the
     * -jp_input file holds and the command line leaves out.
     */
    Launcher(String[] args) throws IOException {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-jp_")) {
                int eq = args[i].indexOf('=');
                options.setProperty(eq < 0 ? args[i] : args[i].substring(0, eq), eq < 0 ? "true" : args[i].substring(eq + 1));
            }
            else {
                java.add(args[i]);
            }
            options.setProperty("dratafen.jplauncher.requested.arg_" + (i + 1), args[i]);
        }
        String input = options.getProperty("-jp_input");
        if (input == null) {
            return;
        }
        Properties jpl = new Properties();
        InputStream in = new FileInputStream(input);
        try {
            jpl.load(in);
        }
        finally {
            in.close();
        }
        for (String key : jpl.stringPropertyNames()) {
            if (key.startsWith("-jp_") && options.getProperty(key) == null) {
                options.setProperty(key, jpl.getProperty(key).trim());
            }
        }
        if (mainIndex(java) < 0) {
            java.addAll(list(jpl, "jvm_args"));
            if (jpl.getProperty("application") != null) {
                java.add(jpl.getProperty("application").trim());
            }
            java.addAll(list(jpl, "app_args"));
        }
    }

    /** The values of key_1, key_2, ... in order. */
    private static List<String> list(Properties p, String key) {
        Map<Integer, String> values = new TreeMap<Integer, String>();
        for (String k : p.stringPropertyNames()) {
            if (k.startsWith(key + "_")) {
                values.put(Integer.valueOf(k.substring(key.length() + 1)), p.getProperty(k));
            }
        }
        return new ArrayList<String>(values.values());
    }

    /** The index of the main class (or of -jar) in a java command line, or -1. */
    static int mainIndex(List<String> args) {
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("-cp") || a.equals("-classpath") || a.equals("--class-path") || a.equals("-p")
                || a.equals("--module-path") || a.equals("--add-modules")) {
                i++;
            }
            else if (!a.startsWith("-") || a.equals("-jar")) {
                return i;
            }
        }
        return -1;
    }

    int run() throws IOException, InterruptedException {
        int main = mainIndex(java);
        if (main >= 0 && options.getProperty("-jp_program_name") == null) {
            String name = java.get(main).equals("-jar") && main + 1 < java.size() ? java.get(main + 1) : java.get(main);
            options.setProperty("-jp_program_name", name);
        }
        String export = options.getProperty("-jp_export_expanded_jpl", options.getProperty("-jp_export_jpl"));
        if (export != null) {
            exportJpl(new File(export), main);
            return 0;
        }
        File bin = agentJar().getParentFile();
        List<String> command = new ArrayList<String>();
        String vm = options.getProperty("-jp_java");
        if (vm == null || vm.length() == 0) {
            vm = System.getProperty("java.home");
        }
        command.add(new File(vm).isDirectory() ? vm + File.separator + "bin" + File.separator + "java" : vm);
        if ("true".equals(options.getProperty("-jp_validate_only"))) {
            return validate(command.get(0));
        }
        String function = options.getProperty("-jp_function", "none");
        if (!function.equals("none") && !function.equals("")) {
            command.add("-javaagent:" + agentJar() + "=" + writeOptions());
            String property = "-Djava.library.path=";
            String libraryPath = bin.getPath();
            for (int i = 0; i < java.size(); i++) {
                if (java.get(i).startsWith(property)) {
                    libraryPath = java.remove(i).substring(property.length()) + File.pathSeparator + libraryPath;
                    break;
                }
            }
            command.add(property + libraryPath);
        }
        command.addAll(java);
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        String dir = options.getProperty("-jp_working_dir");
        if (dir != null && dir.length() > 0) {
            builder.directory(new File(dir));
        }
        String output = options.getProperty("-jp_output_file");
        if (output != null && output.length() > 0) {
            builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(output)));
        }
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                process.destroy();
            }
        });
        return process.waitFor();
    }

    /**
     * -jp_validate_only: 0 if the JVM runs, else 15 (JVM not supported) with the reason on
     * standard error, headline and details apart as the console's settings check reads them.
     */
    private static int validate(String vm) throws InterruptedException {
        String details;
        try {
            Process p = new ProcessBuilder(vm, "-version").redirectErrorStream(true).start();
            details = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
            if (p.waitFor() == 0) {
                return 0;
            }
        }
        catch (IOException e) {
            details = e.toString();
        }
        System.err.print("The Java VM " + vm + " cannot be run." + "$$##JPRunSeparatorString##$$" + details);
        return 15;
    }

    /** Writes the settings as a JPL file: the options, the program, its arguments and the JVM's. */
    private void exportJpl(File file, int main) throws IOException {
        Properties jpl = new Properties();
        jpl.setProperty("jpl_version", "2.0");
        jpl.setProperty("dratafen_version", Agent.VERSION);
        jpl.setProperty("-jp_is_application", "true");
        for (String key : options.stringPropertyNames()) {
            if (key.startsWith("-jp_") && !key.startsWith("-jp_export") && !key.equals("-jp_input")) {
                jpl.setProperty(key, options.getProperty(key));
            }
        }
        if (jpl.getProperty("-jp_working_dir") == null) {
            jpl.setProperty("-jp_working_dir", System.getProperty("user.dir"));
        }
        int end = main < 0 ? java.size() : main;
        for (int i = 0; i < end; i++) {
            jpl.setProperty("jvm_args_" + (i + 1), java.get(i));
            if ((java.get(i).equals("-cp") || java.get(i).equals("-classpath")) && i + 1 < end) {
                jpl.setProperty("classpath", java.get(i + 1));
            }
        }
        if (jpl.getProperty("classpath") == null && System.getenv("CLASSPATH") != null) {
            jpl.setProperty("classpath", System.getenv("CLASSPATH"));
        }
        if (main >= 0) {
            jpl.setProperty("application", java.get(main));
            for (int i = main + 1; i < java.size(); i++) {
                jpl.setProperty("app_args_" + (i - main), java.get(i));
            }
        }
        OutputStream out = new FileOutputStream(file);
        try {
            jpl.store(out, null);
        }
        finally {
            out.close();
        }
    }

    /** The agent's options in a temporary file, which the agent deletes. */
    private String writeOptions() throws IOException {
        File file = File.createTempFile("jpagent", ".properties");
        OutputStream out = new FileOutputStream(file);
        try {
            options.store(out, null);
        }
        finally {
            out.close();
        }
        return file.getPath();
    }

    private static File agentJar() {
        try {
            return new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        }
        catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** jpattach [-jp_option=value ...] jvmId: the analysis is memory unless -jp_function says. */
    static int attach(String[] args) throws Exception {
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        Launcher launcher = new Launcher(rest);
        if (launcher.java.size() != 1) {
            System.err.println("usage: jpattach [-jp_option=value ...] <jvm id>");
            return 2;
        }
        if (launcher.options.getProperty("-jp_function") == null) {
            launcher.options.setProperty("-jp_function", "memory");
        }
        com.sun.tools.attach.VirtualMachine vm = com.sun.tools.attach.VirtualMachine.attach(launcher.java.get(0));
        try {
            vm.loadAgent(agentJar().getPath(), launcher.writeOptions());
        }
        finally {
            vm.detach();
        }
        return 0;
    }
}
