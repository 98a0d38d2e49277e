/*
 * Runs the heap difference report executable, comparing a baseline snapshot with a second one.
 * Attribute setters and the filter create methods fill private fields, setTable checks its list as
 * soon as the attribute is set, and validate requires the destination file and both snapshots.
 * getArguments then turns the fields into options and puts the destination path last, as the only
 * positional argument. Unset fields, and filter lists that are empty, add nothing.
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
 * Ant wrapper layer for the DrataFen Heap Difference Report.
 */
public class JPHeapDiffReport extends CommandLineTask {
    private File _destfile = null;
    private File _baselineSnapshot = null;
    private File _otherSnapshot = null;
    /**
     * A value of -1 means the attribute was never set; setTop stores only 0 or more, so -jp_top
     * appears only after setTop was called.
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

    public void setBaselineSnapshot(File bsnapshot) {
        _baselineSnapshot = bsnapshot;
    }

    public void setOtherSnapshot(File osnapshot) {
        _otherSnapshot = osnapshot;
    }

    public void setTop(int top) {
        if (top < 0) {
            // Negative counts are clamped rather than rejected: top=-5 is stored as 0 and later
            // gives -jp_top=0.
            top = 0;
        }
        _top = top;
    }

    public void setTopFormat(CountOrMem topCountOrMem) {
        _topCountOrMem = topCountOrMem.getValue();
    }

    /**
     * Created once and reused, so several nested nameFilters elements add to the same list;
     * createAllocationFilters does the same for its own list.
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
        // An empty string is ignored and leaves _table as it was, which is null unless it was set
        // before, so no -jp_table option is written for it.
        if (table.length() == 0) {
            return;
        }

        // Need to verify that the table arg consists only of comma-separated
        // values of "difference" or "garbageDifference".
        StringTokenizer tok = new StringTokenizer(table, ",", true);
        // The tokenizer returns each comma as a token of its own, so the loop alternates between a
        // name and a comma.
        String token;
        // With difference,garbageDifference the loop reads difference, then the comma, then
        // garbageDifference, and stops. With difference, the comma is the last token and the end
        // check throws. With ,difference or difference,,garbageDifference a comma arrives where a
        // name is expected, and the empty-name error is thrown.
        while (tok.hasMoreTokens()) {
            // Spaces around a name are trimmed for the check only; the stored string keeps them.
            token = tok.nextToken().trim();
            if (token.equals("") || token.equals(",")) {
                throw new BuildException(new StringBuffer().append("Syntax Error: table attribute for task \"").append(getTaskName()).append("\" has an empty string for table name.").toString());
            }
            if ((token.equals("difference") == false) && (token.equals("garbageDifference") == false)) {
                throw new BuildException(new StringBuffer().append("Syntax Error: table attribute for task \"").append(getTaskName()).append("\" contains an invalid value: \"").append(token).append("\".").toString());
            }
            if (tok.hasMoreTokens()) {
                token = tok.nextToken();
                if ((tok.hasMoreTokens() == false) || (token.equals(",") == false)) {
                    throw new BuildException(new StringBuffer().append("Syntax Error: table attribute for task \"").append(getTaskName()).append("\" ends with a , character").toString());
                }
            }
        }

        // Reached only when every name passed, so a failing value never replaces an earlier valid
        // one.
        _table = table;
    }

    protected String getExecutable() {
        return "/bin/jpheapdiffreport";
    }

    protected String getDrataFenTaskName() {
        return "DrataFen jpheapdiffreport";
    }

    protected void validate() throws BuildException {
        super.validate();
        if (_destfile == null) {
            throw new BuildException("'destfile' attribute must be set.");
        }
        if (_baselineSnapshot == null) {
            throw new BuildException("'baselinesnapshot' attribute must be set.");
        }
        if (_otherSnapshot == null) {
            throw new BuildException("'othersnapshot' attribute must be set.");
        }
    }

    protected String[] getArguments() {
        Vector v = new Vector();
        // A top format without a top count is dropped; with top 10 and format memory the option is
        // -jp_top=10:memory.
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
        if (_baselineSnapshot != null) {
            v.addElement(new StringBuffer().append("-jp_baseline=").append(_baselineSnapshot.getPath()).toString());
        }
        if (_otherSnapshot != null) {
            v.addElement(new StringBuffer().append("-jp_other=").append(_otherSnapshot.getPath()).toString());
        }
        // getPath is called here without a check, so this relies on validate having rejected a
        // null destfile.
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
