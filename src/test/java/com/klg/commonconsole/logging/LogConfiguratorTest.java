package com.klg.commonconsole.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** dratafen.debug sets the levels of the named loggers and the file they write to. */
public class LogConfiguratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearProperty() {
        System.clearProperty(LogConfigurator.DEBUG_PROPERTY);
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            if (handler instanceof ConsoleHandler) handler.setLevel(Level.INFO);
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void integrationLoggerWritesToTheNamedLogFile() throws Exception {
        File log = new File(tmp.getRoot(), "integration.log");
        // the form JPRunner and JPIntegrate build from -jp_debug=logfile=<file>
        System.setProperty(LogConfigurator.DEBUG_PROPERTY,
                JPLogger.INTEGRATION.getLogPrefix() + "INFO,logfile=" + log.getPath());
        assertTrue(LogConfigurator.configLogs());

        Logger logger = Logger.getLogger(JPLogger.INTEGRATION.getName());
        logger.info("integration started");
        logger.fine("below the level");
        String text = read(log);
        assertTrue(text, text.contains("integration started"));
        assertFalse(text, text.contains("below the level"));
    }

    @Test
    public void levelAloneAppliesToEveryLoggerAndLogfileTakesParentheses() throws Exception {
        File log = new File(tmp.getRoot(), "all.log");
        System.setProperty(LogConfigurator.DEBUG_PROPERTY, "FINE,logfile(" + log.getPath() + ")");
        assertTrue(LogConfigurator.configLogs());

        Logger.getLogger(JPLogger.UI.getName()).fine("ui detail");
        assertTrue(read(log).contains("ui detail"));
    }

    @Test
    public void fineRecordOfALoggerSetToFineReachesTheConsole() {
        System.setProperty(LogConfigurator.DEBUG_PROPERTY, JPLogger.INIT.getLogPrefix() + "FINE");
        assertTrue(LogConfigurator.configLogs());

        LogRecord record = new LogRecord(Level.FINE, "init detail");
        assertTrue(Logger.getLogger(JPLogger.INIT.getName()).isLoggable(Level.FINE));
        boolean console = false;
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                console = true;
                assertTrue(handler.isLoggable(record));
            }
        }
        assertTrue("the JDK's console handler", console);
    }
}
