package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;

import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Collects what goes wrong in a started console: exceptions no thread catches (the event thread's
 * among them) and records of the console's log that carry an exception or are severe.
 * <code>watch()</code> once after ConsoleHarness.start, <code>check()</code> after each job.
 */
public final class ConsoleFailures
{
    private static final List<Throwable> failures = new Vector<Throwable>();

    private ConsoleFailures ()
    {
    }

    public static void watch ()
    {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
        Logger.getLogger(JPLogger.ROOT_NAME).addHandler(new Handler() {
            public void publish (LogRecord r)
            {
                if (r.getThrown() != null || r.getLevel().intValue() >= Level.SEVERE.intValue()) {
                    failures.add(r.getThrown() != null ? r.getThrown() : new AssertionError(r.getMessage()));
                }
            }

            public void flush ()
            {
            }

            public void close ()
            {
            }
        });
    }

    /**
     * Fails with the first exception collected so far.
     */
    public static void check ()
    {
        if (!failures.isEmpty()) {
            throw new AssertionError(failures.size() + " exception(s) in the console", failures.get(0));
        }
    }
}
