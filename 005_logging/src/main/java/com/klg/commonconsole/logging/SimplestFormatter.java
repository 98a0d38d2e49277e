package com.klg.commonconsole.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * This class formats a <code>LogRecord</code> into a textual string.
 * Unlike <code>SimpleFormatter</code> as included in the Sun SDK,
 * this class does not format the timestamp or log level with the
 * message text.
 *
 * @see SimpleFormatter
 */
public class SimplestFormatter extends Formatter {

    /**
	 * Constructor for SimplestFormatter.
	 */
	public SimplestFormatter() {
		super();
	}

    /**
     * Creates the formatted string form of a log record.  Unlike
	 * <code>SimpleFormatter</code>, this implementation does not
	 * preface the message text with a timestamp or log level.
	 *
	 * @see SimpleFormatter
     */
    public String format(LogRecord record) {
        // The output is the localized, parameter-substituted message plus the platform line
        // separator, so each record becomes one line with no timestamp or level.
        StringBuffer buff = new StringBuffer();

        // This method takes care of localization and parameter substitution
        buff.append(formatMessage(record));

        // Add a new-line
        buff.append(LogUtil.LINE_SEPARATOR);

        return buff.toString();
    }
}
