/*
 * Collects the settings of a coverage run from Ant attributes and nested elements and turns them
 * into command-line options. Setters store attribute values as strings, and the create methods
 * build the nested filter, trigger and message collections on first use. getProductArgs reads all
 * of that state to build the option array, so it has to run after Ant has configured the task.
 * Options that were never set, and collections left empty, produce no argument.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.Filters;
import com.dratafen.ant.types.DrataFenBoolean;
import com.dratafen.ant.types.Messages;
import com.dratafen.ant.types.Triggers;
import com.dratafen.ant.types.coverage.CoverageFilters;
import com.dratafen.ant.types.coverage.CoverageMessages;
import com.dratafen.ant.types.coverage.CoverageTriggers;

import java.util.Vector;

/**
 * Ant wrapper layer for the DrataFen Coverage product.
 */
public class DrataFenCoverage extends AbstractJavaDrataFenProduct {
    private Filters _collectData = null;
    private String _granularity = null;
    private String _ignoreAbstract = null;
    private Triggers _triggers = null;
    private String _useCase = null;
    private Messages _messages = null;

    /**
     * Created on the first call and reused after it, so several nested collectData elements add to
     * one CoverageFilters list instead of replacing each other; createTriggers and createMessages
     * work the same way.
     */
    public Filters createCollectData() {
        if (_collectData == null) {
            _collectData = new CoverageFilters();
        }
        return _collectData;
    }

    public void setGranularity(String granularity) {
        _granularity = granularity;
    }

    public void setIgnoreAbstract(DrataFenBoolean ignoreAbstract) {
        // Only the string from getValue is kept; a null field means the attribute was never given,
        // and the option is then left out.
        _ignoreAbstract = ignoreAbstract.getValue();
    }

    public Triggers createTriggers() {
        if (_triggers == null) {
            _triggers = new CoverageTriggers();
        }
        return _triggers;
    }

    public void setUseCase(String useCase) {
        _useCase = useCase;
    }

    public Messages createMessages() {
        if (_messages == null) {
            _messages = new CoverageMessages();
        }
        return _messages;
    }

    /**
     * The order is fixed: the function option first, then collect data, granularity, ignore
     * abstract, triggers, use case and messages. For example, setting only granularity to fine
     * gives {-jp_function=coverage, -jp_granularity=fine}.
     */
    protected String[] getProductArgs() {
        Vector v = new Vector();

        // This argument is always added to the command line.
        v.addElement("-jp_function=coverage");

        // The following arguments are optional.  If these arguments
        // have been set, add them to the command string.
        if ((_collectData != null) && (_collectData.size() > 0)) {
            v.addElement(new StringBuffer().append("-jp_collect_data=").append(_collectData).toString());
        }
        if (_granularity != null) {
            v.addElement(new StringBuffer().append("-jp_granularity=").append(_granularity).toString());
        }
        if (_ignoreAbstract != null) {
            v.addElement(new StringBuffer().append("-jp_ignore_abstract=").append(_ignoreAbstract).toString());
        }
        if ((_triggers != null) && (_triggers.size() > 0)) {
            v.addElement(new StringBuffer().append("-jp_trigger=").append(_triggers.toString()).toString());
        }
        if (_useCase != null) {
            v.addElement(new StringBuffer().append("-jp_use_case=").append(_useCase).toString());
        }
        if ((_messages != null) && (_messages.size() > 0)) {
            v.addElement(new StringBuffer().append("-jp_messages=").append(_messages.toString()).toString());
        }

        String[] args = new String[v.size()];
        v.copyInto(args);

        return args;
    }
}
