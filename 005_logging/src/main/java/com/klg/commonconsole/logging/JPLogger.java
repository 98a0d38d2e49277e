package com.klg.commonconsole.logging;

/**
 * The named loggers of the suite.  Each one stands for a
 * <code>java.util.logging</code> logger below the common parent
 * {@link #ROOT_NAME} and has a short name that selects it in the
 * <code>dratafen.debug</code> system property (see {@link LogConfigurator}).
 *
 * @see java.util.logging.Logger
 */
public class JPLogger {
    /** The name of the parent of every logger listed here. */
    public static final String ROOT_NAME = "com.klg.dratafen";

    public static final JPLogger INIT = new JPLogger("init");
    public static final JPLogger GENERAL = new JPLogger("general");
    public static final JPLogger CM = new JPLogger("cm");
    public static final JPLogger CM_SNAPSHOT = new JPLogger("cm.snapshot");
    public static final JPLogger COV_BASELINE = new JPLogger("cov.baseline");
    public static final JPLogger COV_REPORT = new JPLogger("cov.report");
    public static final JPLogger INTEGRATION = new JPLogger("integration");
    public static final JPLogger MESSAGES = new JPLogger("messages");
    public static final JPLogger PERF_REPORT = new JPLogger("perf.report");
    public static final JPLogger SNAPSHOT = new JPLogger("snapshot");
    public static final JPLogger SOCKET = new JPLogger("socket");
    public static final JPLogger UI = new JPLogger("ui");

    /** Every logger, in the order above. */
    static final JPLogger[] ALL = {
        INIT, GENERAL, CM, CM_SNAPSHOT, COV_BASELINE, COV_REPORT,
        INTEGRATION, MESSAGES, PERF_REPORT, SNAPSHOT, SOCKET, UI
    };

    private final String shortName;

    private JPLogger(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Get the name of the <code>java.util.logging</code> logger.
     */
    public String getName() {
        return ROOT_NAME + "." + shortName;
    }

    /**
     * Get the prefix of an entry of <code>dratafen.debug</code> that sets
     * this logger's level: the short name followed by ':'.
     */
    public String getLogPrefix() {
        return shortName + LogUtil.LEVEL_DELIMITER;
    }

    /**
     * Find a logger by its short name, ignoring case.
     *
     * @return the logger or <code>null</code> when none has that name
     */
    static JPLogger forShortName(String name) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].shortName.equalsIgnoreCase(name)) return ALL[i];
        }
        return null;
    }
}
