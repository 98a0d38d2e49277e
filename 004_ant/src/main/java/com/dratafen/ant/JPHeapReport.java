/*
 * Runs the heap report executable on one snapshot. Setters and the filter create methods store
 * settings, setTable checks its comma list as soon as the attribute is set, and validate requires
 * a destination file and a snapshot. getArguments emits options for the fields that were set,
 * followed by the snapshot path and then the destination path.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.ClassFilters;
import com.dratafen.ant.types.DrataFenBoolean;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Ant wrapper layer for the DrataFen Heap Report task.
 */
public class JPHeapReport extends CommandLineTask {
    private File _destfile = null;
    private File _snapshot = null;
    /**
     * -1 marks an unset top; setTop never stores a negative number, so this is the only value that
     * keeps -jp_top out of the arguments.
     */
    private int _top = -1;
    private String _topCountOrMem;
    private ClassFilters _nameFilters = null;
    private ClassFilters _allocationFilters = null;
    private String _useEntireTrace = null;
    private String _useCase = null;
    private String _table = null;

    public void setDestfile(File destfile) {
        _destfile = destfile;
    }

    public void setSnapshot(File snapshot) {
        _snapshot = snapshot;
    }

    public void setTop(int top) {
        // top=-3 becomes 0, which produces -jp_top=0 rather than an error.
        if (top < 0) {
            top = 0;
        }
        _top = top;
    }

    public void setTopFormat(CountOrMem topCountOrMem) {
        _topCountOrMem = topCountOrMem.getValue();
    }

    /**
     * Reused after the first call, so every nested nameFilters element extends the same list;
     * createAllocationFilters works the same way for its own list.
     */
    public ClassFilters createNameFilters() {
        if (_nameFilters == null) {
            _nameFilters = new ClassFilters();
        }
        return _nameFilters;
    }

    public ClassFilters createAllocationFilters() {
        if (_allocationFilters == null) {
            _allocationFilters = new ClassFilters();
        }
        return _allocationFilters;
    }

    public void setUseEntireTrace(DrataFenBoolean useEntireTrace) {
        _useEntireTrace = useEntireTrace.getValue();
    }

    public void setUseCase(DrataFenBoolean useCase) {
        _useCase = useCase.getValue();
    }

    public void setTable(String table) {
        // An empty attribute leaves the field untouched, so no -jp_table option is written for it.
        if (table.length() == 0) {
            return;
        }

        // Need to verify that the table arg consists only of comma-separated
        // values of "instances", "classes", or "garbage".
        StringTokenizer tok = new StringTokenizer(table, ",", true);
        // Commas come back as separate tokens, so the loop takes a name, checks it against
        // instances, classes and garbage, then expects a comma followed by another name.
        String token;
        while (tok.hasMoreTokens()) {
            token = tok.nextToken().trim();
            // Catches a comma or a blank where a name belongs, for example ,classes,
            // classes,,garbage, or a value made only of spaces.
            if (token.equals("") || token.equals(",")) {
                throw new BuildException(new StringBuffer().append("Syntax Error: table attribute for task \"").append(getTaskName()).append("\" has an empty string for table name.").toString());
            }

            if ((token.equals("instances") == false) && (token.equals("classes") == false) && (token.equals("garbage") == false)) {
                throw new BuildException(new StringBuffer().append("Syntax Error: table attribute for task \"").append(getTaskName()).append("\" contains an invalid value: \"").append(token).append("\".").toString());
            }

            // For instances,garbage the comma is read here and garbage follows, so the loop
            // continues; for classes, the comma is the last token and the trailing-comma error is
            // thrown.
            if (tok.hasMoreTokens()) {
                token = tok.nextToken();
                if ((tok.hasMoreTokens() == false) || (token.equals(",") == false)) {
                    throw new BuildException(new StringBuffer().append("Syntax Error: table attribute for task \"").append(getTaskName()).append("\" ends with a , character").toString());
                }
            }
        }

        // The original text is stored, including any spaces that were trimmed during the checks.
        _table = table;
    }

    protected String getExecutable() {
        return "/bin/jpheapreport";
    }

    protected String getDrataFenTaskName() {
        return "DrataFen jpheapreport";
    }

    protected void validate() throws BuildException {
        super.validate();
        if (_destfile == null) {
            throw new BuildException("'destfile' attribute must be set.");
        }
        if (_snapshot == null) {
            throw new BuildException("'snapshot' attribute must be set.");
        }
    }

    protected String[] getArguments() {
        Vector v = new Vector();
        // With top 5 and format count the option is -jp_top=5:count; a format given without a top
        // is left out.
        if (_top >= 0) {
            StringBuffer sb =
                new StringBuffer(new StringBuffer().append("-jp_top=").append(Integer.toString(_top)).toString());
            if (_topCountOrMem != null) {
                sb.append(":").append(_topCountOrMem);
            }
            v.addElement(sb.toString());
        }
        if ((_nameFilters != null) && (_nameFilters.size() > 0)) {
            v.addElement(new StringBuffer().append("-jp_by_name_filters=").append(_nameFilters.toString()).toString());
        }
        if ((_allocationFilters != null) && (_allocationFilters.size() > 0)) {
            v.addElement(new StringBuffer().append("-jp_by_allocation_filters=").append(_allocationFilters.toString()).toString());
        }
        if (_useEntireTrace != null) {
            v.addElement(new StringBuffer().append("-jp_use_entire_trace=").append(_useEntireTrace).toString());
        }
        if (_useCase != null) {
            v.addElement(new StringBuffer().append("-jp_use_case=").append(_useCase).toString());
        }
        if (_table != null) {
            v.addElement(new StringBuffer().append("-jp_table=").append(_table).toString());
        }
        // The snapshot and then the destination are the last two arguments. getPath is called on
        // both directly, so validate must have passed before this runs.
        v.addElement(_snapshot.getPath());
        v.addElement(_destfile.getPath());

        String[] args = new String[v.size()];
        v.copyInto(args);

        return args;
    }

    public static class CountOrMem extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"count", "memory"};
        }
    }
}
