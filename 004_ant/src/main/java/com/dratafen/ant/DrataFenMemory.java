/*
 * Collects memory-analysis settings from Ant attributes and nested elements and turns them into
 * jplauncher arguments in getProductArgs. Each nested collection is created at most once and then
 * reused, and its comma-joined contents are written only when it holds at least one entry.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.Messages;
import com.dratafen.ant.types.Triggers;
import com.dratafen.ant.types.memorydebugger.CountThresholds;
import com.dratafen.ant.types.memorydebugger.MemoryDebuggerMessages;
import com.dratafen.ant.types.memorydebugger.MemoryDebuggerTriggers;

import java.util.Vector;

/**
 * Run memory analysis for running application or for JUnit TestCases
 */
public class DrataFenMemory extends AbstractJavaDrataFenProduct {
    private CountThresholds _countThreshold = null;
    private String _garbageMonitor = null;
    private Triggers _triggers = null;
    private Messages _messages = null;

    public CountThresholds createCountThresholds() {
        if (_countThreshold == null) {
            _countThreshold = new CountThresholds();
        }
        return _countThreshold;
    }

    /**
     * Trims the value, then parses it as a base-10 integer. " 5 " is stored as 5, "-3" becomes
     * null so no garbage-monitor argument is written, and non-numeric text such as abc is replaced
     * by none. A null argument fails at trim with a NullPointerException.
     */
    public void setGarbageMonitor(String garbageMonitor) {
        garbageMonitor = garbageMonitor.trim();
        try {
            int num = Integer.parseInt(garbageMonitor, 10);
            if (num < 0) {
                garbageMonitor = null;
            }
        } catch (NumberFormatException nfex) {
            garbageMonitor = "none";
        }
        _garbageMonitor = garbageMonitor;
    }

    public Triggers createTriggers() {
        if (_triggers == null) {
            _triggers = new MemoryDebuggerTriggers();
        }
        return _triggers;
    }

    public Messages createMessages() {
        if (_messages == null) {
            _messages = new MemoryDebuggerMessages();
        }
        return _messages;
    }

    /**
     * -jp_function=memory always comes first, followed in fixed order by count thresholds, garbage
     * monitor, triggers and messages, each only when set or non-empty.
     */
    protected String[] getProductArgs() {
        Vector v = new Vector();
        v.addElement("-jp_function=memory");
        if (_countThreshold != null && _countThreshold.size() > 0) {
            v.addElement("-jp_count_threshold=" + _countThreshold);
        }
        if (_garbageMonitor != null) {
            v.addElement("-jp_garbage_monitor=" + _garbageMonitor);
        }
        if (_triggers != null && _triggers.size() > 0) {
            v.addElement("-jp_trigger=" + _triggers.toString());
        }
        if (_messages != null && _messages.size() > 0) {
            v.addElement("-jp_messages=" + _messages.toString());
        }
        String[] args = new String[v.size()];
        v.copyInto(args);
        return args;
    }
}
