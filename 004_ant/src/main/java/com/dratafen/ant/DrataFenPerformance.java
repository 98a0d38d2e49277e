/*
 * Gathers performance-analysis options from Ant attributes and from nested collect-data, trigger
 * and message elements, then turns them into jplauncher arguments. Setters only record strings and
 * check nothing, except the two boolean options, which Ant limits to true or false through
 * DrataFenBoolean. The nested collections are created on first request and then reused, so several
 * nested elements of one kind add to one collection.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.Filters;
import com.dratafen.ant.types.DrataFenBoolean;
import com.dratafen.ant.types.Messages;
import com.dratafen.ant.types.Triggers;
import com.dratafen.ant.types.profiler.ProfilerFilters;
import com.dratafen.ant.types.profiler.ProfilerMessages;
import com.dratafen.ant.types.profiler.ProfilerTriggers;

import java.util.Vector;

/**
 * Run performance analysis for running application or
 * JUnit TestCases
 */
public class DrataFenPerformance extends AbstractJavaDrataFenProduct {
    private Filters _collectData = null;
    private String _granularity = null;
    private String _measurement = null;
    private String _trackObjects = null;
    private String _detectDeadlocks = null;
    private Triggers _triggers = null;
    private String _useCase = null;
    private Messages _messages = null;
    private String _collectEncapsulated = null;
    
    /**
     * Uses the profiler-specific filter set, whose inherited toString joins the filters with
     * commas to form the -jp_collect_data value.
     */
    public Filters createCollectData() {
        if (_collectData == null) {
            _collectData = new ProfilerFilters();
        }
        return _collectData;
    }

    public void setGranularity(String granularity) {
        _granularity = granularity;
    }

    public void setCollectEncapsulated(String collectEncapsulated) {
        _collectEncapsulated = collectEncapsulated;
    }

    public void setMeasurement(String measurement) {
        _measurement = measurement;
    }

    /**
     * Stores the chosen enumeration string, so the argument reads -jp_track_objects=true or
     * -jp_track_objects=false; detect deadlocks works the same way.
     */
    public void setTrackObjects(DrataFenBoolean trackObjects) {
        _trackObjects = trackObjects.getValue();
    }

    public void setDetectDeadlocks(DrataFenBoolean detectDeadlocks) {
        _detectDeadlocks = detectDeadlocks.getValue();
    }

    public Triggers createTriggers() {
        if (_triggers == null) {
            _triggers = new ProfilerTriggers();
        }
        return _triggers;
    }

    public void setUseCase(String useCase) {
        _useCase = useCase;
    }
    
    public Messages createMessages() {
        if (_messages == null) {
            _messages = new ProfilerMessages();
        }
        return _messages;
    }

    /**
     * Starts with -jp_function=performance and appends each option only when it is set.
     * Collections must also hold at least one entry, so an empty collect-data element adds
     * nothing. With granularity line and two filters rendered as a and b, the result is
     * -jp_function=performance, -jp_collect_data=a,b, -jp_granularity=line.
     */
    protected String[] getProductArgs() {
        Vector v = new Vector();
        v.addElement("-jp_function=performance");
        if (_collectData != null && _collectData.size() > 0) {
            v.addElement("-jp_collect_data=" + _collectData);
        }
        if (_granularity != null) {
            v.addElement("-jp_granularity=" + _granularity);
        }
        if (_measurement != null) {
            v.addElement("-jp_measurement=" + _measurement);
        }
        if (_trackObjects != null) {
            v.addElement("-jp_track_objects=" + _trackObjects);
        }
        if (_detectDeadlocks != null) {
            v.addElement("-jp_detect_deadlocks=" + _detectDeadlocks);
        }
        if (_triggers != null && _triggers.size() > 0) {
            v.addElement("-jp_trigger=" + _triggers.toString());
        }
        if (_useCase != null) {
            v.addElement("-jp_use_case=" + _useCase);
        }
        if (_messages != null && _messages.size() > 0) {
            v.addElement("-jp_messages=" + _messages.toString());
        }
        if (_collectEncapsulated != null) {
            v.addElement("-jp_collect_encapsulated="
                         + _collectEncapsulated);
        }
        String[] args = new String[v.size()];
        v.copyInto(args);
        return args;
    }
}
