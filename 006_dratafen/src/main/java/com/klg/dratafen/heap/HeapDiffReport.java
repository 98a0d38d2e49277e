/*
 * Command-line entry point that writes a heap diff report for two snapshot files. main checks the
 * license, initialises Report and parses the arguments. It then reads the baseline and compare
 * snapshots through realRead, derives the output name, opens the output file and hands everything
 * to generateReport, releasing the license as its last step. Failures lead to exit code 2, through
 * System.exit(2) for the license check and rpt.exit(2) elsewhere.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.LicenseChecker;
import com.klg.dratafen.Print;
import com.klg.dratafen.report.Arguments;

import java.io.File;

public class HeapDiffReport extends Report {
	public static void main(String[] commandArgs) {
		// Configure logging
		LogConfigurator.configLogs();
		INIT_LOG.info("starting jpheapdiffreport"); //$NON-NLS-1$

		LogUtil.logArgs(commandArgs);

		Report rpt = new HeapDiffReport();
		JPApplication.setIsViewer(false);

		LicenseChecker checker = new LicenseChecker();
		rpt.setLicenseChecker(checker);

		// A failed product check ends the process before any report setup.
		if (!checker.validateProduct(5))
			System.exit(2);

		Report.do_init(true);

		String[] args = Arguments.transformArgs(
			commandArgs,
			JPResourceManager.getInstance().getString("CMDLINEInputArgLabel")); //$NON-NLS-1$

		INIT_LOG.info("analyzing args"); //$NON-NLS-1$
		Report.doArgs(true);

		if (!Report.args.processArgs(args)) {
			if (commandArgs.length == 0) {
				Report.args.usage(null); // display valid arguments
			}
			rpt.exit(2);
		}

		// An IllegalArgumentException from the help lookup is swallowed, so the run goes on as if
		// help had not been requested.
		try {
			if (Report.args.getArg(HelpCmd).invoked()) {
				Report.args.usage(null); // display valid arguments
				rpt.exit(2);
			}
		}
		catch (IllegalArgumentException e) {
		}

		int mode = 0;

		String byNameFilters = Report.args.getStringValue(ByNameFiltersCmd);
		String byAllocationFilters = Report.args.getStringValue(ByAllocationFiltersCmd);
		String topCount = Report.args.getStringValue(TopCountCmd);
		String tables = Report.args.getStringValue(TableCmd);
		int useDeepTraces = Report.args.getIntValue(UseDeepTracesCmd);
		// A UseCaseOnly value of 0 gives retrievalState 1; any other value gives 100.
		int retrievalState =
			Report.args.getIntValue(UseCaseOnlyCmd) == 0
				? 1
				: 100;

		String baseline = Report.args.getStringValue(baselineSnapshotCmd);
		String other = Report.args.getStringValue(compareSnapshotCmd);
		if ((baseline.length() == 0) || (other.length() == 0)) {
			Print.err(ReportName + ": " + missingSnapshots); //$NON-NLS-1$
			rpt.exit(2);
		}

		INIT_LOG.info("opening baseline snapshot: " + baseline); //$NON-NLS-1$
		File baseFile = openSnapshot(baseline);

		if (baseFile == null) {
			Print.err("Unable to open snapshot file " + baseline);
			rpt.exit(2);
		}

		JPHeapDumpSnapshot baselineSnap = new JPHeapDumpSnapshot();
		baselineSnap.setFile(baseFile);
		// A snapshot that fails realRead ends the run, as a missing file does.
		if (!baselineSnap.realRead()) {
			Print.err("Unable to open snapshot file " + baseline);
			rpt.exit(2);
		}

		INIT_LOG.info("opening other: " + other); //$NON-NLS-1$
		File otherFile = openSnapshot(other);

		if (otherFile == null) {
			Print.err("Unable to open snapshot file " + other);
			rpt.exit(2);
		}

		JPHeapDumpSnapshot otherSnap = new JPHeapDumpSnapshot();
		otherSnap.setFile(otherFile);
		if (!otherSnap.realRead()) {
			Print.err("Unable to open snapshot file " + other);
			rpt.exit(2);
		}

		// i stops at the first argument not starting with '-', which becomes the output name, or
		// reaches args.length when there is none.
		int i = 0;
		String name = null;
		while (i < args.length) {
			if (args[i].charAt(0) != '-') {
				name = args[i];
				break;
			}
			i++;
		}

		// Anything after the name counts as extra: for args {"-a", "out", "x"}, i is 1 and 2 < 3
		// triggers the error, while {"-a", "out"} passes.
		if (i + 1 < args.length) {
			Print.err(ReportName + ": " + ExtraArgs); //$NON-NLS-1$
			rpt.exit(2);
		}

		// Without a name argument, the compare snapshot path minus its last extension is used,
		// e.g. "snaps/run2.jph" gives "snaps/run2"; a path with no dot is used whole.
		if (name == null) {
			int dot = other.lastIndexOf('.');
			if (dot == -1) {
				name = other;
			}
			else {
				name = other.substring(0, dot);
			}
		}

		INIT_LOG.info("opening output report file: " + name); //$NON-NLS-1$
		if (!openOutputFile(name, mode, false))
			rpt.exit(2);

		INIT_LOG.info("generating report"); //$NON-NLS-1$
		try {
			generateReport(
				mode,
				name,
				false,
				null,
				baselineSnap,
				otherSnap,
				baselineSnap,
				otherSnap,
				byNameFilters,
				byAllocationFilters,
				topCount,
				useDeepTraces,
				retrievalState,
				tables);
		}
		catch (MDSnapshotSessionException e) {
			Print.err("Error: " + e.getDeepestKnownMessage());
			rpt.exit(2);
		}

		checker.releaseLicense();
	}

}
