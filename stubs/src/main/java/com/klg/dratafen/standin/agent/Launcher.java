/*
 * Stand-in for the product's native launchers in the install tree's bin/ (which cannot be had):
 *  - jplauncher: takes a java command line with -jp_* options among its JVM options, and the
 *    settings of a -jp_input JPL file (command-line options win), and runs the program in a new
 *    JVM with the stand-in agent (Agent) and bin/ on java.library.path for the API libraries;
 *    -jp_export_jpl / -jp_export_expanded_jpl write the settings as a JPL file instead, and
 *    -jp_validate_only=true only checks;
 *  - jpattach (first argument "attach"): loads the agent into a running JVM, by its id, through
 *    the JDK's attach API.
 * Before anything else both run the launcher's licence check, JPJavaVM in the JVM of the program
 * (checkLicence), and stop there without a valid licence. The agent gets its options in a
 * temporary properties file.
 */
package com.klg.dratafen.standin.agent;

import com.klg.dratafen.jprun.JPJavaVM;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class Launcher {

    /** What the console's settings check (SettingsFileHandler) splits a message at. */
    private static final String SEPARATOR = "$$##JPRunSeparatorString##$$";

    /** Exit code of a JVM that cannot run the check (JVM not supported). */
    private static final int JVM_NOT_SUPPORTED = 15;

    /** jpattach: the first argument was "attach". */
    private final boolean jpattach;
    private final Properties options = new Properties();
    private final List<String> java = new ArrayList<String>();

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher(args);
        int licence = launcher.checkLicence();
        System.exit(licence != 0 ? licence : launcher.start());
    }

    /**
     * The step after the licence check: what jplauncher, or jpattach with "attach" first, does
     * with these arguments once the check has passed. Only main calls it in the program; tests
     * start here, from behind the check.
     */
    static int afterCheck(String[] args) throws Exception {
        return new Launcher(args).start();
    }

    /**
     * Splits the arguments into -jp_* options and the java command line, then adds what the
     * -jp_input file holds and the command line leaves out. jpattach's analysis is memory unless
     * -jp_function says.
     */
    Launcher(String[] args) throws IOException {
        jpattach = args.length > 0 && args[0].equals("attach");
        int first = jpattach ? 1 : 0;
        for (int i = first; i < args.length; i++) {
            if (args[i].startsWith("-jp_")) {
                int eq = args[i].indexOf('=');
                options.setProperty(eq < 0 ? args[i] : args[i].substring(0, eq), eq < 0 ? "true" : args[i].substring(eq + 1));
            }
            else {
                java.add(args[i]);
            }
            options.setProperty("dratafen.jplauncher.requested.arg_" + (i - first + 1), args[i]);
        }
        if (jpattach && options.getProperty("-jp_function") == null) {
            options.setProperty("-jp_function", "memory");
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

    /**
     * The launcher's licence check, run before anything else: JPJavaVM, in the JVM that would run
     * the program, with the text of the dump's first line (that JVM), the dump file, the product
     * of the analysis and the install tree whose config/ holds the licence database. It dumps the
     * JVM's properties and then the licence section to the file, and exits 10 (INVALID_LICENSE)
     * without a valid licence. Returns 0 when the check passed; else 10 with the licence message
     * from the dump, or 15 when the JVM did not run the check, with what it printed; both on
     * standard error as the console's settings check reads them (headline, separator, details;
     * the console puts its own headline to the licence message).
     */
    int checkLicence() throws IOException, InterruptedException {
        String vm = javaCommand();
        File dump = File.createTempFile("jpjavavm", ".txt");
        try {
            String output;
            int code;
            try {
                Process p = new ProcessBuilder(vm, "-cp", agentJar().getPath(), JPJavaVM.class.getName(), vm, dump.getPath(),
                                               product(), agentJar().getParentFile().getParent())
                    .redirectErrorStream(true).start();
                output = new String(p.getInputStream().readAllBytes());
                code = p.waitFor();
            }
            catch (IOException e) {
                output = e.toString();
                code = -1;
            }
            String text = new String(Files.readAllBytes(dump.toPath()));
            int section = text.startsWith(vm + "\n") ? text.indexOf("\n" + Dump.LICENSE_SECTION + "\n") : -1;
            if (section >= 0 && (code == 0 || code == Dump.INVALID_LICENSE_CODE)) {
                if (code != 0) {
                    System.err.print(SEPARATOR + text.substring(section + Dump.LICENSE_SECTION.length() + 2));
                }
                return code;
            }
            System.err.print("The Java VM " + vm + " cannot be run." + SEPARATOR + output);
            return JVM_NOT_SUPPORTED;
        }
        finally {
            dump.delete();
        }
    }

    /** The marker and exit code of JPJavaVM's dump. */
    private static final class Dump extends JPJavaVM {
        static final String LICENSE_SECTION = LICENSE_MESSAGE_KEY;
        static final int INVALID_LICENSE_CODE = INVALID_LICENSE;
    }

    /**
     * The product whose licence the analysis needs, named as the console names them
     * (JPApplication.PRODUCT_ID_TO_NAME_MAP); any function but memory and coverage is taken for
     * performance, as the console takes a JPL file's (JplFile.getJplFileType).
     */
    private String product() {
        String function = options.getProperty("-jp_function", "").trim();
        if (function.equals("memory") || function.equals("heapdump")) {
            return "MemoryDebugger";
        }
        return function.equals("coverage") ? "Coverage" : "Profiler";
    }

    /** The java command of the JVM that runs the program: -jp_java (a JVM or its home), else this one's. */
    private String javaCommand() {
        String vm = options.getProperty("-jp_java");
        if (vm == null || vm.length() == 0) {
            vm = System.getProperty("java.home");
        }
        return new File(vm).isDirectory() ? vm + File.separator + "bin" + File.separator + "java" : vm;
    }

    /**
     * What the launcher does once the licence check has passed: jpattach attaches; jplauncher
     * exports the settings, answers 0 to -jp_validate_only, or runs the program.
     */
    int start() throws Exception {
        if (jpattach) {
            return attach();
        }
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
        if ("true".equals(options.getProperty("-jp_validate_only"))) {
            return 0;
        }
        File bin = agentJar().getParentFile();
        List<String> command = new ArrayList<String>();
        command.add(javaCommand());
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
        // the class path is a -classpath pair of the JVM's arguments, from which the console's
        // JPL reader takes it (a key of its own would reach the JVM as an argument)
        int end = main < 0 ? java.size() : main;
        for (int i = 0; i < end; i++) {
            jpl.setProperty("jvm_args_" + (i + 1), java.get(i));
        }
        List<String> jvm = java.subList(0, end);
        if (!jvm.contains("-cp") && !jvm.contains("-classpath") && System.getenv("CLASSPATH") != null) {
            jpl.setProperty("jvm_args_" + (end + 1), "-classpath");
            jpl.setProperty("jvm_args_" + (end + 2), System.getenv("CLASSPATH"));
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

    /** jpattach [-jp_option=value ...] jvmId. */
    private int attach() throws Exception {
        if (java.size() != 1) {
            System.err.println("usage: jpattach [-jp_option=value ...] <jvm id>");
            return 2;
        }
        com.sun.tools.attach.VirtualMachine vm = com.sun.tools.attach.VirtualMachine.attach(java.get(0));
        try {
            vm.loadAgent(agentJar().getPath(), writeOptions());
        }
        finally {
            vm.detach();
        }
        return 0;
    }
}
