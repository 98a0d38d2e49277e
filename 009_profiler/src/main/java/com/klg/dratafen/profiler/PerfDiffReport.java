/*
 * Command-line entry that compares a baseline and a comparison profiler snapshot and writes a
 * difference report. main checks the license, initialises, and parses the transformed arguments
 * into the inherited static args. It then loads both snapshots, settles the report name, opens the
 * output file, sets the inherited differenceTable flag and generates the report. Failures end with
 * exit status 2.
 */
package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.LicenseChecker;
import com.klg.dratafen.Print;
import com.klg.dratafen.report.Arguments;

import java.io.File;

/**
 * DrataFen Profiler Command-Line Differencing Report.
 * 
 */
public class PerfDiffReport extends Report {

    /**
     * Main call
     * 
     * @param argv Command line arguments
     */
    public static void main(String[] argv) {

        LogConfigurator.configLogs();
        INIT_LOG.info("starting jpperfdiffreport");
        LogUtil.logArgs(argv);

        Report report = new PerfDiffReport();

        JPApplication.setIsViewer(false);
        LicenseChecker licenseChecker = new LicenseChecker();
        report.setLicenseChecker(licenseChecker);
        // Unlike later failures, a rejected license ends the run through System.exit directly,
        // before any initialisation.
        if (!licenseChecker.validateProduct(5)) {
            System.exit(2);
        }

        do_init(true);

        String targetName = JPResourceManager.getInstance().getString("CMDLINEInputArgLabel");
        String[] transformedArgs = Arguments.transformArgs(argv, targetName);

        INIT_LOG.info("analyzing args");
        doArgs(true);
        // Parsing uses the transformed array, but usage is printed only when the original argv was
        // empty.
        if (!args.processArgs(transformedArgs)) {
            if (argv.length == 0) {
                args.usage(null);
            }
            report.exit(2);
        }

        try {
            if (args.getArg(HelpCmd).invoked()) {
                args.usage(null);
                report.exit(2);
            }
        } catch (IllegalArgumentException e) {
            // the "help" argument may be absent
        }

        // Format 0 is passed both to openOutputFile and to generateReport.
        int fmt = 0;
        String filter = args.getStringValue(FiltersCmd);
        String topCount = args.getStringValue(TopCountCmd);
        int omitTrivial = args.getIntValue(TypeCmd);

        String name1 = args.getStringValue(baselineSnapshotCmd);
        String name2 = args.getStringValue(compareSnapshotCmd);

        // Both snapshot names are required; an empty one is reported as missing.
        if ((name1.length() == 0) || (name2.length() == 0)) {
            Print.err(ReportName + ": " + missingSnapshots);
            report.exit(2);
        }

        INIT_LOG.info("opening baseline snapshot: " + name1);
        File file1 = openSnapshot(name1);
        if (file1 == null) {
            Print.err("Unable to open snapshot file " + name1);
            report.exit(2);
        }
        JPCCTSnapshot snapshot1 = new JPCCTSnapshot();
        snapshot1.setFile(file1);
        // A snapshot that fails realRead ends the run, as a missing file does.
        if (!snapshot1.realRead()) {
            Print.err("Unable to open snapshot file " + name1);
            report.exit(2);
        }

        INIT_LOG.info("opening other: " + name2);
        File file2 = openSnapshot(name2);
        if (file2 == null) {
            Print.err("Unable to open snapshot file " + name2);
            report.exit(2);
        }
        JPCCTSnapshot snapshot2 = new JPCCTSnapshot();
        snapshot2.setFile(file2);
        if (!snapshot2.realRead()) {
            Print.err("Unable to open snapshot file " + name2);
            report.exit(2);
        }

        String reportName = null;
        int i;
        // The first argument not starting with '-' is the report name. For [-a, out], i stops at 1
        // and 1 + 1 is not below 2, so nothing is extra; any argument after the name is.
        for (i = 0; i < transformedArgs.length; i++) {
            if (transformedArgs[i].charAt(0) != '-') {
                reportName = transformedArgs[i];
                break;
            }
        }
        // prog has extra args on command line
        if (i + 1 < transformedArgs.length) {
            Print.err(ReportName + ": " + ExtraArgs);
            report.exit(2);
        }

        /* if no report name was given, make a guess */
        if (reportName == null) {
            // Falls back to the second snapshot's name without its last extension: run2.jps gives
            // run2, and a name with no period is used as is.
            int period = name2.lastIndexOf('.');
            if (period == -1) {
                reportName = name2;
            } else {
                reportName = name2.substring(0, period);
            }
        }

        INIT_LOG.info("opening output report file: " + reportName);
        if (!openOutputFile(reportName, fmt, false)) {
            report.exit(2);
        }

        // The inherited static flag is set before the report is generated.
        differenceTable = true;

        snapshot1.applyConsoleSettings();
        snapshot2.applyConsoleSettings();

        INIT_LOG.info("generating report");
        generateReport(fmt, reportName, false, null, snapshot1, snapshot2, filter, topCount, omitTrivial);

        // The license is released only after the report has been generated.
        licenseChecker.releaseLicense();
    }
}
