/*
 * Runs the performance difference report executable on a baseline snapshot and a second snapshot.
 * Setters store attribute values, and validate requires the destination file and both snapshots.
 * getArguments writes the type, top, collect data, baseline and other options in that order, then
 * the destination path as the last argument.
 */
package com.dratafen.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Ant wrapper layer for the DrataFen Performance Difference Report.
 */
public class JPPerfDiffReport extends CommandLineTask {
    private File _destfile = null;
    private File _baselineSnapshot = null;
    private File _otherSnapshot = null;
    private String _topformat = null;
    private String _type = null;
    /**
     * -1 means unset; setTop clamps negatives to 0, so -jp_top is written only after the attribute
     * was given.
     */
    private int _top = -1;
    private String _collectdata = null;

    public void setDestfile(File destfile) {
        _destfile = destfile;
    }

    public void setBaselineSnapshot(File bsnapshot) {
        _baselineSnapshot = bsnapshot;
    }

    public void setOtherSnapshot(File osnapshot) {
        _otherSnapshot = osnapshot;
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

    /**
     * Stored as free text and passed unchanged in -jp_collect_data, with no check of its content.
     */
    public void setCollectdata(String collectdata) {
        _collectdata = collectdata;
    }

    protected String getExecutable() {
        return "/bin/jpperfdiffreport";
    }

    protected String getDrataFenTaskName() {
        return "DrataFen jpperfdiffreport";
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
        if (_type != null) {
            v.addElement(new StringBuffer().append("-jp_type=").append(_type).toString());
        }
        // The top format is appended only together with a count: top 20 with format num_calls
        // gives -jp_top=20:num_calls, while a format alone writes nothing.
        if (_top >= 0) {
            StringBuffer sb =
                new StringBuffer(new StringBuffer().append("-jp_top=").append(Integer.toString(_top)).toString());
            if (_topformat != null) {
                sb.append(":").append(_topformat);
            }
            v.addElement(sb.toString());
        }
        if (_collectdata != null) {
            v.addElement(new StringBuffer().append("-jp_collect_data=").append(_collectdata).toString());
        }
        if (_baselineSnapshot != null) {
            v.addElement(new StringBuffer().append("-jp_baseline=").append(_baselineSnapshot.getPath()).toString());
        }
        if (_otherSnapshot != null) {
            v.addElement(new StringBuffer().append("-jp_other=").append(_otherSnapshot.getPath()).toString());
        }
        // getPath is called without a null check, so this relies on validate having rejected a
        // missing destfile.
        v.addElement(_destfile.getPath());

        String[] args = new String[v.size()];
        v.copyInto(args);

        return args;
    }

    /**
     * Ant accepts only these three names for topformat and throws a BuildException for any other.
     */
    public static class ReportTopFormat extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"method_time", "cumulative_time", "num_calls"};
        }
    }

    public static class ReportType extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"summary", "detailed"};
        }
    }
}
