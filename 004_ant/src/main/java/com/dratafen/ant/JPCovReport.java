/*
 * Runs the coverage report executable with options built from Ant attributes and nested elements.
 * Setters and the create methods fill private fields, validate insists on a destination file and a
 * snapshot, and getArguments turns the fields into an argument array that ends with the snapshot
 * path and then the destination path. Enumerated attributes use the nested EnumeratedAttribute
 * classes, so Ant rejects any value outside their lists before the setter stores it. Boolean
 * attributes are kept as the string from getValue.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.Filters;
import com.dratafen.ant.types.DrataFenBoolean;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.apache.tools.ant.types.Path;

/**
 * Ant wrapper layer for the DrataFen Coverage Report.
 */
public class JPCovReport extends CommandLineTask {
    private File _destfile = null;
    private File _snapshot = null;
    private String _format = null;
    private String _type = null;
    private File _input = null;
    private String _hitMissed = null;
    private String _coverageThreshold = null;
    private ReportFilters _collectData = null;
    private String _filterCatchBlocks = null;
    private String _sourceCode = null;
    private Path _sourcePath = null;

    public void setDestfile(File destfile) {
        _destfile = destfile;
    }

    public void setSnapshot(File snapshot) {
        _snapshot = snapshot;
    }

    public void setFormat(ReportFormat format) {
        _format = format.getValue();
    }

    public void setType(ReportType type) {
        _type = type.getValue();
    }

    public void setInput(File input) {
        _input = input;
    }

    public void setHitmissed(HitOrMissedMetric hitMissed) {
        _hitMissed = hitMissed.getValue();
    }

    public void setCoverageThreshold(CoverageThreshold coverageThreshold) {
        _coverageThreshold = coverageThreshold.getValue();
    }

    /**
     * Lazily created and reused, so every nested collectData element adds its include and exclude
     * filters to one ReportFilters list.
     */
    public ReportFilters createCollectData() {
        if (_collectData == null) {
            _collectData = new ReportFilters();
        }
        return _collectData;
    }

    public void setFilterCatchBlocks(DrataFenBoolean filterCatchBlocks) {
        _filterCatchBlocks = filterCatchBlocks.getValue();
    }

    public void setSourceCode(DrataFenBoolean sourceCode) {
        _sourceCode = sourceCode.getValue();
    }

    public void setSourcePath(Path sourcePath)
    {
        // Appends into a fresh nested element from createSourcePath instead of replacing the
        // field, so an attribute and nested sourcepath elements combine into one path.
        createSourcePath().append(sourcePath);
    }

    public Path createSourcePath()
    {
        if (_sourcePath == null)
        {
            // The task's project is passed in so that relative entries in the path are resolved
            // against it.
            _sourcePath = new Path(project);
        }
        // Each call returns a new empty child of _sourcePath, and whatever the caller adds to it
        // becomes part of the one path later written as -jp_source_path.
        return _sourcePath.createPath();
    }

    protected String getExecutable() {
        return "//bin//jpcovreport";
    }

    protected String getDrataFenTaskName() {
        return "DrataFen jpcovreport";
    }

    /**
     * Both checks run after the base validation. getArguments calls getPath on these two files
     * without a null check, so it must only run once this has passed.
     */
    protected void validate() throws BuildException {
        super.validate();
        if (_destfile == null) {
            throw new BuildException("'destfile' attribute must be set.");
        }
        if (_snapshot == null) {
            throw new BuildException("'snapshot' attribute must be set.");
        }
    }

    /**
     * Optional flags come first, in a fixed order and only when set, and collect data is also
     * skipped when its list is empty. For example, format xml and type summary give
     * {-jp_format=xml, -jp_type=summary, snapshot path, destfile path}.
     */
    protected String[] getArguments() {
        Vector v = new Vector();
        if (_format != null) {
            v.addElement(new StringBuffer().append("-jp_format=").append(_format).toString());
        }
        if (_type != null) {
            v.addElement(new StringBuffer().append("-jp_type=").append(_type).toString());
        }
        if (_input != null) {
            v.addElement(new StringBuffer().append("-jp_input=").append(_input.getPath()).toString());
        }
        if (_hitMissed != null) {
            v.addElement(new StringBuffer().append("-jp_hit_missed=").append(_hitMissed).toString());
        }
        if (_coverageThreshold != null) {
            v.addElement(new StringBuffer().append("-jp_coverage_threshold=").append(_coverageThreshold).toString());
        }
        if ((_collectData != null) && (_collectData.size() > 0)) {
            v.addElement(new StringBuffer().append("-jp_collect_data=").append(_collectData.toString()).toString());
        }
        if (_filterCatchBlocks != null) {
            v.addElement(new StringBuffer().append("-jp_filter_catch_blocks=").append(_filterCatchBlocks).toString());
        }
        if (_sourceCode != null) {
            v.addElement(new StringBuffer().append("-jp_source_code=").append(_sourceCode).toString());
        }
        if (_sourcePath != null) {
            // Path prints its entries joined with the platform path separator, so several source
            // directories go into this single argument.
            v.addElement(new StringBuffer().append("-jp_source_path=").append(_sourcePath).toString());
        }
        v.addElement(_snapshot.getPath());
        v.addElement(_destfile.getPath());

        String[] args = new String[v.size()];
        v.copyInto(args);

        return args;
    }

    public static class ReportFormat extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"html", "text", "xml"};
        }
    }

    public static class ReportType extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"executive", "summary", "detailed", "verydetailed"};
        }
    }

    public static class HitOrMissedMetric extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[]{"hit", "missed"};
        }
    }

    public static class CoverageThreshold extends EnumeratedAttribute {
        public String[] getValues() {
            // Thresholds go in steps of ten from 0 to 100; Ant refuses any other number when it
            // parses the attribute.
            return new String[]{"0", "10", "20", "30", "40", "50", "60", "70",
                                "80", "90", "100"};
        }
    }

    /**
     * Nested include and exclude elements are added in document order to one list, and each
     * element reports its kind through getFilterType.
     */
    public static class ReportFilters extends Filters {
        public void addInclude(Include incl) {
            addElement(incl);
        }

        public void addExclude(Exclude excl) {
            addElement(excl);
        }

        public static class Include extends Filters.Filter {
            public String getFilterType() {
                return "include";
            }
        }

        public static class Exclude extends Filters.Filter {
            public String getFilterType() {
                return "exclude";
            }
        }
    }
}
