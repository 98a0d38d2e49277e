/*
 * Runs the performance report executable on one snapshot. Setters store attribute values, and
 * validate requires a destination file and a snapshot. getArguments writes the type, top and
 * collect data options that were set, followed by the snapshot path and then the destination path.
 */
package com.dratafen.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Ant wrapper layer for the DrataFen Performance Report.
 */
public class JPPerfReport extends CommandLineTask {
    private File _destfile = null;
    private File _snapshot = null;
    private String _topformat = null;
    private String _type = null;
    /**
     * Stays -1 until setTop is called, and negative input becomes 0, so only an unset top is left
     * out of the arguments.
     */
    private int _top = -1;
    private String _collectdata = null;

    public void setDestfile(File destfile) {
        _destfile = destfile;
    }

    public void setSnapshot(File snapshot) {
        _snapshot = snapshot;
    }

    public void setTopformat(ReportTopFormat topformat) {
        _topformat = topformat.getValue();
    }

    public void setType(ReportType type) {
        _type = type.getValue();
    }

    public void setTop(int top) {
        if (top < 0) {
            top = 0;
        }
        _top = top;
    }

    public void setCollectdata(String collectdata) {
        _collectdata = collectdata;
    }

    protected String getExecutable() {
        return "/bin/jpperfreport";
    }

    protected String getDrataFenTaskName() {
        return "DrataFen jpperfreport";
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
        if (_type != null) {
            v.addElement(new StringBuffer().append("-jp_type=").append(_type).toString());
        }
        // Example: type detailed, top 10 and format method_time give {-jp_type=detailed,
        // -jp_top=10:method_time, snapshot path, destfile path}.
        if (_top >= 0) {
            StringBuffer sb = new StringBuffer(new StringBuffer().append("-jp_top=").append(Integer.toString(_top)).toString());
            if (_topformat != null) {
                sb.append(":").append(_topformat);
            }
            v.addElement(sb.toString());
        }
        // Free text, passed through as -jp_collect_data without any check.
        if (_collectdata != null) {
            v.addElement(new StringBuffer().append("-jp_collect_data=").append(_collectdata).toString());
        }
        // Both paths are read without null checks, so they rely on validate having succeeded
        // first.
        v.addElement(_snapshot.getPath());
        v.addElement(_destfile.getPath());

        String[] args = new String[v.size()];
        v.copyInto(args);

        return args;
    }

    public static class ReportTopFormat extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"method_time", "cumulative_time", "num_calls"};
        }
    }

    /**
     * Limits type to summary or detailed; Ant refuses any other value before setType runs.
     */
    public static class ReportType extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"summary", "detailed"};
        }
    }
}
