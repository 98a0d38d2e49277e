package com.klg.dratafen.coverage.merge;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The following class is responsible for logging output for the Merge
 * facility. It can have an informational and an error stream for this output.
 */
public class MergeLog {
    /**
     * Levels double as indexes into prefixes, so their order and the range 0 to 8 must match that
     * array. A lower number means a more severe level.
     */
    public final static int FATAL = 0;
    public final static int SEVERE = 1;
    public final static int ERROR = 2;
    public final static int WARNING = 3;
    public final static int INFO = 4;
    public final static int VERBOSE = 5;
    public final static int FINE = 6;
    public final static int FINER = 7;
    public final static int FINEST = 8;

    /*
     * A list of prefixes for each logging level.
     */
    private final static String[] prefixes =
        {"Prefix.FATAL", "Prefix.SEVERE", "Prefix.ERROR", "Prefix.WARNING",
         "Prefix.INFO", "Prefix.VERBOSE", "Prefix.FINE", "Prefix.FINER",
         "Prefix.FINEST"};

    /**
     * The log level for this merge session. By default, informational log
     * messages are at INFO level and above.
     */
    private static int logLevel = INFO;

    /**
     * PrintStream that logs informational output. If null then don't log this
     * output.
     */
    private static PrintStream infoLogStream = null;

    /**
     * PrintStream that logs error output. If null then don't log this output.
     */
    private static PrintStream errLogStream = null;

    /**
     * Loaded once, when the class initializes. If the bundle is missing, getBundle throws and the
     * class fails to initialize.
     */
    private static ResourceBundle resBundle =
        ResourceBundle.getBundle("com.klg.dratafen.coverage.merge.Merge");

    /**
     * Sets the streams to be used by the merge log module. The method must
     * always be called if you want merge logging.
     */
    public static void setLogStream(PrintStream err, PrintStream info) {
        // Either stream may be null. Messages routed to a null stream are dropped at every level.
        errLogStream = err;
        infoLogStream = info;
    }

    /**
     * Sets the log level for this merge session.
     */
    public static void setLevel(int level) {
        // Without assertions enabled, any int is accepted. A value above FINEST lets every message
        // through, and one below FATAL blocks them all.
        assert level <= FINEST && level >= FATAL;
        logLevel = level;
    }

    /**
     * Gets the appropriate PrintStream for the given level.
     */
    private static PrintStream getLogStream(int level) {
        // FATAL through WARNING go to the error stream, INFO through FINEST to the informational
        // one.
        assert level <= FINEST && level >= FATAL;
        /* Levels at or above INFO go to the informational stream */
        return level >= INFO ? infoLogStream : errLogStream;
    }

    /**
     * Writes a message to the session log.
     * @param level  signals the type and relative severity of this message.
     * @param resID  the properties key identifying the given message.
     */
    public static void log(int level, String resID) {
        PrintStream s = getLogStream(level);
        // A message is written only if its level is at most logLevel. With the default INFO,
        // VERBOSE through FINEST are dropped.
        if ((s == null) || (logLevel < level)) return;
        // A negative level passes the filter above and then fails here, because it indexes
        // prefixes.
        String prefix = getResourceString(prefixes[level]);
        // A key that is not in the bundle is printed as given, so plain text such as an exception
        // message can be passed as resID.
        String msg = getResourceString(resID);
        s.println(prefix + msg);
    }

    /**
     * Writes a message to the session log.
     * @param level  signals the type and relative severity of this message.
     * @param resID  the properties key which identifies the given message
     * which can be be substituted.
     * @param object  a single object to substitute into the message.
     */
    public static void log(int level, String resID, Object object) {
        PrintStream s = getLogStream(level);
        if ((s == null) || (logLevel < level)) return;
        String prefix = getResourceString(prefixes[level]);
        String msg = getResourceString(resID);
        // The object fills placeholder {0}. A null object is formatted as "null".
        msg = MessageFormat.format(msg, new Object[]{object});
        s.println(prefix + msg);
    }
     
    /**
     * Writes a message to the session log.
     * @param level  signals the type and relative severity of this message.
     * @param resID  the properties key which identifies the given message
     * which can be be substituted.
     * @param objects  The set of objects to substitute into the message. Order
     * is significant.
     */
    public static void log(int level, String resID, Object[] objects) {
        PrintStream s = getLogStream(level);
        if ((s == null) || (logLevel < level)) return;
        String prefix = getResourceString(prefixes[level]);
        String msg = getResourceString(resID);
        // objects[i] fills {i}. Extra entries are ignored, and a placeholder with no matching
        // entry is printed as the literal "{n}".
        msg = MessageFormat.format(msg, objects);
        s.println(prefix + msg);
    }

    /**
     * Writes output to the error log, without prefix, regardless of log level.
     */
    public static void logRawError(String str) {
        if (errLogStream != null) {
            errLogStream.println(str);
        }
    }

    /**
     * Writes output to the informational log, without prefix, regardless of log level.
     */
    public static void logRawInfo(String str) {
        if (infoLogStream != null) {
            infoLogStream.println(str);
        }
    }

    /**
     * Returns the key itself when the bundle lacks it, so a missing entry shows its key instead of
     * throwing.
     */
    private static String getResourceString(String id) {
        try {
            return resBundle.getString(id);
        } catch (MissingResourceException e) {
            return id;
        }
    }

    public static void main(String[] args) {
        // setLogStream takes the error stream first, so here error output goes to System.out and
        // informational output to System.err.
        setLogStream(System.out, System.err);
        setLevel(VERBOSE);
        MergeLog.log(VERBOSE, "Verbose Message");
        MergeLog.log(ERROR, "Error Message");
        MergeLog.log(WARNING, "Warning message");
        // At level VERBOSE this FINER message prints nothing, and the FINEST and FINE calls below
        // print nothing either.
        MergeLog.log(FINER, "Finer message");

        MergeLog.log(FATAL, "SnapshotMerger.fatalFileExist", "output");
        MergeLog.log(FINEST, "SnapshotMerger.fatalFileExist", "output");

        Object[] objs = { "Type", "Class", "method", "param1, param2", "snapshot" };
        MergeLog.log(SEVERE, "SnapshotMethod.warningObsolete", objs);
        MergeLog.log(FINE, "SnapshotMethod.warningObsolete", objs);

        MergeLog.logRawInfo("Raw info");
        MergeLog.logRawError("Raw error");

        MergeLog.log(INFO, "SnapshotMerger.verboseDone");
    }
}
