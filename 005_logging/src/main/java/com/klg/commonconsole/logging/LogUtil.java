package com.klg.commonconsole.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides utility methods related to logging.  Examples
 * include logging startup arguments and parsing log configuration
 * arguments.
 *
 * @see java.util.logging.Logger
 */
public class LogUtil {
    private static final Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());

    public static final String LINE_SEPARATOR =
        System.getProperty("line.separator");

    private static final char VALUE_START_DELIMITER = '(';
    private static final char VALUE_END_DELIMITER = ')';
    protected static final char LEVEL_DELIMITER = ':';

    /**
     * Log the command-line arguments showing what the application was started
     * with.  This method logs to {@link JPLogger#INIT}.
     */
    public static void logArgs(String args[])  {
        // The message is built only when INFO is enabled for the init logger, so disabled logging
        // costs no string work.
        if (INIT_LOG.isLoggable(Level.INFO)) {
            // An empty array produces one fixed message, and each other argument goes on its own
            // tab-indented line.
            if (args.length == 0) {
                INIT_LOG.info("DrataFen started with no args");
                return;
            }
            StringBuffer buff = new StringBuffer(50);
            buff.append("DrataFen started with args:");

            for (int i = 0; i < args.length; i++) {
                buff.append(LINE_SEPARATOR);
                buff.append('\t');
                buff.append(args[i]);
            }

            INIT_LOG.info(buff.toString());
        }
    }

    /**
     * Get the name from a string under the assumption
     * that the name in the string is everything up to the first
     * <code>LEVEL_DELIMITER</code> or <code>VALUE_START_DELIMITER</code>
     * character.
     *
     * @param  arg  the string from which to extract the name
     *
     * @return the name or <code>null</code> when it is empty
     */
    protected static String getNameFromArg(String arg) {
        String name = null;

        // A '(' takes precedence over ':' wherever each appears, so "a:b(c)" yields "a:b" while
        // "a:FINE" yields "a".
        int valueStartIndex = arg.indexOf(VALUE_START_DELIMITER);

        if (valueStartIndex != -1) {
            name = arg.substring(0, valueStartIndex);
        } else {
            int levelIndex = arg.indexOf(LEVEL_DELIMITER);

            if (levelIndex != -1) {
                name = arg.substring(0, levelIndex);
            } else {
                name = arg;
            }
        }

        // An argument starting with a delimiter, such as "(x)" or ":FINE", has no name and gives
        // null.
        return name.length() > 0 ? name : null;
    }

    /**
     * Get the value from a string under the
     * assumption that the value in the string is everything between the first
     * <code>VALUE_START_DELIMITER</code> and <code>VALUE_END_DELIMITER</code>
     * characters.
     *
     * @param  arg  the string from which to extract the value
     *
     * @return a non-null value or <code>null</code> when a proper name-value
     *         pair was not found
     */
    protected static String getValueFromArg(String arg) {
        int valueStartIndex = arg.indexOf(VALUE_START_DELIMITER);

        if (valueStartIndex == -1) return null;

        // Both delimiters are the first occurrences in the whole string, so "a)(b)" finds ')'
        // before '(' and yields null.
        int valueEndIndex = arg.indexOf(VALUE_END_DELIMITER);

        if ((valueEndIndex == -1) || (valueStartIndex > valueEndIndex)) {
            // Invalid format
            return null;
        }

        // "foo(bar)" yields "bar", while "foo()" gives an empty value that is reported as null.
        String value = arg.substring(valueStartIndex+1, valueEndIndex);

        return value.length() == 0 ? null : value;
    }

    /**
     * Convert a <code>String</code> to a corresponding log <code>Level</code>.
     * This method ignores case when matching strings to <code>Level</code>
     * names.
     *
     * @param  value  the string on which to base the <code>Level</code>
     */
    protected static Level getLevelFromString(String value) {
        // With assertions disabled, a null value fails at toUpperCase instead.
        assert value != null : "Invalid assumption that string is non-null";

        value = value.toUpperCase();

        if (value.equals(Level.SEVERE.getName()))       return Level.SEVERE;
        if (value.equals(Level.WARNING.getName()))      return Level.WARNING;
        if (value.equals(Level.INFO.getName()))         return Level.INFO;
        if (value.equals(Level.CONFIG.getName()))       return Level.CONFIG;
        if (value.equals(Level.FINE.getName()))         return Level.FINE;
        if (value.equals(Level.FINER.getName()))        return Level.FINER;
        if (value.equals(Level.FINEST.getName()))       return Level.FINEST;

        // Strings matching no listed level, including "OFF" and "ALL", give null.
        return null;
    }
}
