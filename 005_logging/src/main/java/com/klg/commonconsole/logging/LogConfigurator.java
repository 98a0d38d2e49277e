package com.klg.commonconsole.logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * This class configures the loggers of {@link JPLogger} from the system
 * property <code>dratafen.debug</code>.  The property holds a comma
 * separated list of entries:
 * <ul>
 * <li><code>name:LEVEL</code> sets the level of the logger whose short name
 *     is <code>name</code>, as given by {@link JPLogger#getLogPrefix()};</li>
 * <li><code>LEVEL</code> alone sets the level of every logger;</li>
 * <li><code>logfile(path)</code> or <code>logfile=path</code> also writes
 *     the records of every logger to the file <code>path</code>.</li>
 * </ul>
 * Levels are the names of <code>java.util.logging.Level</code>, in any case.
 * Without the property only warnings and errors are logged.
 *
 * @see LogUtil
 */
public class LogConfigurator {
    /** The system property read by {@link #configLogs()}. */
    public static final String DEBUG_PROPERTY = "dratafen.debug";

    private static final String LOGFILE = "logfile";

    /** Strong references, so the levels set here are not lost to garbage collection. */
    private static final List<Logger> configured = new ArrayList<Logger>();

    /** Paths of the log files already attached to the parent logger. */
    private static final List<String> logFiles = new ArrayList<String>();

    private static boolean loggingOn = false;

    /**
     * Configure the loggers from the system property <code>dratafen.debug</code>.
     *
     * @return <code>true</code> when the property has turned logging on, now
     *         or in an earlier call
     */
    public static synchronized boolean configLogs() {
        Logger parent = keep(JPLogger.ROOT_NAME);
        if (parent.getLevel() == null) {
            parent.setLevel(Level.WARNING);
        }

        String value = System.getProperty(DEBUG_PROPERTY);
        if (value == null) return loggingOn;

        StringTokenizer entries = new StringTokenizer(value, ",");
        while (entries.hasMoreTokens()) {
            String entry = entries.nextToken().trim();
            if (entry.length() == 0) continue;

            if (entry.regionMatches(true, 0, LOGFILE + "=", 0, LOGFILE.length() + 1)) {
                addLogFile(parent, entry.substring(LOGFILE.length() + 1).trim());
            } else if (LOGFILE.equalsIgnoreCase(LogUtil.getNameFromArg(entry))) {
                addLogFile(parent, LogUtil.getValueFromArg(entry));
            } else {
                setLevel(parent, entry);
            }
        }
        return loggingOn;
    }

    private static void setLevel(Logger parent, String entry) {
        Logger logger = parent;
        String levelName = entry;
        int levelIndex = entry.indexOf(LogUtil.LEVEL_DELIMITER);

        if (levelIndex != -1) {
            JPLogger named = JPLogger.forShortName(entry.substring(0, levelIndex).trim());
            if (named == null) {
                System.err.println(DEBUG_PROPERTY + ": unknown logger in " + entry);
                return;
            }
            logger = keep(named.getName());
            levelName = entry.substring(levelIndex + 1).trim();
        }

        Level level = LogUtil.getLevelFromString(levelName);
        if (level == null) {
            System.err.println(DEBUG_PROPERTY + ": unknown level in " + entry);
            return;
        }
        logger.setLevel(level);
        // the JDK's console handler passes INFO and above only: lower it to the level set here
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            if (handler instanceof ConsoleHandler && handler.getLevel().intValue() > level.intValue()) {
                handler.setLevel(level);
            }
        }
        loggingOn = true;
    }

    private static void addLogFile(Logger parent, String path) {
        if (path == null || path.length() == 0) {
            System.err.println(DEBUG_PROPERTY + ": " + LOGFILE + " without a file name");
            return;
        }
        if (logFiles.contains(path)) return;
        try {
            FileHandler handler = new FileHandler(path, true);
            handler.setFormatter(new SimpleFormatter());
            parent.addHandler(handler);
            logFiles.add(path);
        } catch (IOException e) {
            System.err.println(DEBUG_PROPERTY + ": cannot open " + path + ": " + e.getMessage());
        }
    }

    private static Logger keep(String name) {
        Logger logger = Logger.getLogger(name);
        if (!configured.contains(logger)) configured.add(logger);
        return logger;
    }
}
