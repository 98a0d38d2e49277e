/*
 * Builds PDF reports from the current tab's components or from an execution log, writes each to a
 * temporary file and opens it with an external reader program whose path comes from the print
 * options or a prompt. The public entry points print and printExecutionLog first resolve the
 * reader location. They then create a JCDocument on a new temp file, fill the header and footer
 * frames through prepareHeaderFooter and printValue, stream content into a JCFlow and launch the
 * reader on the finished file. The doc and isSnapshotView fields are set at the start of each
 * print run and read by the helpers that expand placeholders and shorten text, so those helpers
 * only work during a run. The single instance holds page templates loaded once from
 * pageTemplates.xml, and deleteTempFiles later removes the generated files by their name prefix.
 */
package com.klg.dratafen.report;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.jclass.sreport.EndOfFrameException;
import com.klg.jclass.sreport.FontLibrary;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCPageTemplate;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.TextMacro;
import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPExecutionLog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.components.JPTextField;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.PrintHeaderFooterOptions;
import com.klg.dratafen.options.PrintOptions;
import com.klg.dratafen.options.TemporaryPrintOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class PrintReportGenerator extends ReportGenerator {

	/**
	 * Created during class initialization, before the static block below assigns the style
	 * constants, so the constructor must not use any of those styles.
	 */
	private static PrintReportGenerator pReportGenerator = new PrintReportGenerator();
	/**
	 * Shared by generatePDFFileName and TempFileNameFilter; deleteTempFiles finds the generated
	 * files only because both use this prefix.
	 */
	private static final String PDF_FILE_PREFIX = "DrataFenPrint";

	public static final JCTextStyle UNDERLINED_STYLE;

	public static final JCTextStyle BOLD_STYLE;
	public static final JCTextStyle ITALIC_STYLE;

	// default style is the "default text" style of the report library
	public static final JCTextStyle DEFAULT_STYLE;
	public static final JCTextStyle CENTER_STYLE;
	public static final JCTextStyle RIGHT_STYLE;
	public static final JCTextStyle LEFT_STYLE;
	public static final JCTextStyle REPORT_TITLE_STYLE;
	
	// printable body width in inches
	public static final double BODY_WIDTH = 9.4;

	static {
		FontLibrary.setSuppressErrorMessages(true);

		// The custom font is used only when ReportFontName is set and is not "none",
		// ReportFontDirectory is set, and registering the font map and package throws no
		// IOException; otherwise every style keeps the report library's own font.
		Font f = null;
		String fontName = JPResourceManager.getInstance().getString("ReportFontName");
		boolean useCustomFont = false;
		if( fontName != null && !fontName.equals("none")) {
			try {
				FontLibrary.addFontNameMap(JPApplication.getSupportDirectory(), "user");
				String fontPackage = JPResourceManager.getInstance().getString("ReportFontDirectory");
				if( fontPackage != null) {
					FontLibrary.addFontPackage(fontPackage);
					useCustomFont = true;

					// A 12 point plain font; the bold and italic styles below set their font style
					// after this font is applied.
					f = new Font(fontName, Font.PLAIN, 12);
				}
			}
			catch( IOException e) {
				useCustomFont = false;
			}
		}

		DEFAULT_STYLE = JCTextStyle.stringToStyle("default text");
		if(useCustomFont) {
			DEFAULT_STYLE.setFont(f);
		}

		UNDERLINED_STYLE = new JCTextStyle("Underline");
		UNDERLINED_STYLE.setUnderlining(JCTextStyle.LINEMODE_UNDERLINE);
		if( useCustomFont) {
			UNDERLINED_STYLE.setFont(f);
		}

		BOLD_STYLE = new JCTextStyle("Bold");

		if( useCustomFont) {
			BOLD_STYLE.setFont(f);
		}
		BOLD_STYLE.setFontStyle(JCTextStyle.BOLD.getFontStyle());
		
		ITALIC_STYLE = new JCTextStyle("Italic");
		if(useCustomFont) {
			ITALIC_STYLE.setFont(f);
		}
		ITALIC_STYLE.setFontStyle(JCTextStyle.ITALIC.getFontStyle());

		CENTER_STYLE = new JCTextStyle("Center");
		CENTER_STYLE.setAlignment(JCTextStyle.ALIGNMENT_CENTER);
		if( useCustomFont) {
			CENTER_STYLE.setFont(f);
		}

		RIGHT_STYLE = new JCTextStyle("Right");
		RIGHT_STYLE.setAlignment(JCTextStyle.ALIGNMENT_RIGHT);
		if(useCustomFont) {
			RIGHT_STYLE.setFont(f);
		}

		LEFT_STYLE = new JCTextStyle("Left");
		LEFT_STYLE.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
		if( useCustomFont) {
			LEFT_STYLE.setFont(f);
		}
		
		// Cloned so the underline added here does not change the library's shared HEADING7 style.
		REPORT_TITLE_STYLE = (JCTextStyle)JCTextStyle.HEADING7.clone();
		REPORT_TITLE_STYLE.setUnderlining(JCTextStyle.LINEMODE_UNDERLINE);
		if(useCustomFont) {
			REPORT_TITLE_STYLE.setFont(f);
		}
	}

	private String acrobatReader;

	private static List templateList;
	private List tempFiles = new Vector();
	/**
	 * The document of the print run in progress; prepareHeaderFooter and truncateValue use it, so
	 * it must be assigned before the header and footer are prepared.
	 */
	private JCDocument doc;
	/**
	 * Set by printComponents for the tab being printed and read by getApplicationName when $Class
	 * or $Application placeholders are expanded.
	 */
	private boolean isSnapshotView;

	private PrintReportGenerator() {

		try {
			// The template list is static, so it is loaded once; if loading fails it stays null
			// and only a warning is logged.
			if (templateList == null) {
				String supportDirectory = DrataFen.getSupportDirectory();
				File pageTemplateFile = new File(supportDirectory, "pageTemplates.xml");
				templateList = JCPageTemplate.loadTemplates(pageTemplateFile);
			}
		} catch (Exception ex) {
			Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "WARNING: could not print a component", ex);
		}
	}

	public static PrintReportGenerator getInstance() {
		return pReportGenerator;
	}

	/**
	 * Prints any component implementing PDFReportWriter
	 */
	public void print(Component[] components, JPTabbedView tabbedView) {

		Options options = DrataFen.app.getOptions();
		PrintOptions printOptions = options.getPrintOptions();
		// Kept in a field because printComponents launches this program after the PDF is written.
		acrobatReader = printOptions.getAcrobatReaderLocation();

		// give dialog to input if not entered in preferences
		if ((acrobatReader == null) || (acrobatReader.length() == 0)) {
			// An OK in the dialog also saves the location in the print options, so later prints
			// skip the prompt; cancelling or entering nothing ends the print before any file is
			// created.
			acrobatReader = getAcrobatReaderLocation();
			if ((acrobatReader == null) || (acrobatReader.length() == 0))
				return;
		}

		// show a print dialog if user so desires...
		if (printOptions.getShowDialogBeforePrinting()) {
			// The edited temporary options are passed to printComponents in place of the
			// application options.
			TemporaryPrintOptions tpo = new TemporaryPrintOptions();
			tpo.loadOptions();
			tpo.editOptions();
			// didCancel is a static flag on TemporaryPrintOptions, read as soon as editOptions
			// returns.
			if (TemporaryPrintOptions.didCancel)
				return;

			printComponents(components, tabbedView, tpo);
		} 
		else {
			printComponents(components, tabbedView, DrataFen.app.getOptions());
		}
	}

	private void printComponents(Component[] components, JPTabbedView tabbedView, Options options) {

		FileOutputStream fos = null;
		try {
			PrintHeaderFooterOptions headerFooterOptions = null;
			String title = tabbedView.getTabTitle();
			boolean startOnNewPage = false;
			boolean includeExecutionLog = false;
			// Kept in the field so placeholder expansion in the header and footer uses the same
			// view type as the body.
			isSnapshotView = tabbedView.isSnapshotView();

			// The execution log is added only for a detail level other than LOW_VALUE on a snapshot
			// view.
			if (options.getPrintContentOptions().getDetailLevel() != PrintContentOptions.LOW_VALUE) {
				// don't need to do this unless this is a snapshot view
				if (isSnapshotView)
					includeExecutionLog = true;
			}

			// The file is recorded before it is opened, so it is in tempFiles even if writing
			// later fails.
			File pdfFile = generatePDFFileName();
			// store the file names
			tempFiles.add(pdfFile);
			fos = new FileOutputStream(pdfFile);

			doc = new JCDocument(fos, templateList);
			doc.setCompressed(false);

			// suppress warning messages
			doc.setSuppressWarningMessages(true);

			// start the flow
			JCPage pg = doc.stringToTemplate("landscape");

			// header and footer template
			JCFrame footer = pg.stringToFrame("footer");
			JCFrame header = pg.stringToFrame("header");
	
			headerFooterOptions = options.getPrintHeaderFooterOptions();
			// Header and footer are filled before any flow content; both calls need doc, assigned
			// above, for the text measurement in truncateValue.
			prepareHeaderFooter(headerFooterOptions.getLeftHeaderString(),
					                headerFooterOptions.getCenterHeaderString(), 
					                headerFooterOptions.getRightHeaderString(), header);
			prepareHeaderFooter(headerFooterOptions.getLeftFooterString(),
					                headerFooterOptions.getCenterFooterString(), 
					                headerFooterOptions.getRightFooterString(), footer);
			

			JCFlow flow = new JCFlow(doc);
			
			
			// TITLE
			flow.setCurrentTextStyle(REPORT_TITLE_STYLE);
			flow.print(title); // title at top of the report

			flow.setCurrentTextStyle(DEFAULT_STYLE);
			flow.newLine();
			flow.newLine();

			if (includeExecutionLog) {
				JPExecutionLog el = DrataFen.app.createExecutionLog();
            	el.getLogPDF(doc, flow, options);
			}

        // With startOnNewPage, a new page comes before every printed component except the first,
        // and before the first too when the execution log was printed. For example, with no log
        // and components A and B, A follows the title and B starts a new page.
        startOnNewPage = options.getPrintOptions().getStartNewPageForComponent();
        boolean firstComponent = true;

        for (int i = 0; i < components.length; ++i) {
            // Null slots are skipped; every other entry is cast to PDFReportWriter, and an entry
            // that does not implement it throws, which the catch below logs, ending the whole
            // print without launching the reader.
            if (!(components[i] == null)) {
            	if (startOnNewPage) {
            			// the first component stays on the title page unless the log was printed
            			if (!firstComponent || (includeExecutionLog))
						  flow.newPage();
						firstComponent = false;
            	}
            	((PDFReportWriter) components[i]).writePDFReport(doc, flow, options);
            }
        }
        
        // Writes the finished document to fos; the stream is closed before the reader is launched
        // so the file is complete on disk.
        doc.print();
        
				fos.close();

			//
			// print it
			String[] execArray = new String[2];
			execArray[0] = acrobatReader;
			execArray[1] = pdfFile.getAbsolutePath();
			String cmdDir = ".";
			SystemInterface.execute(cmdDir, execArray, false, false);

		} catch (Exception ex) {
			Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "WARNING: could not print a component", ex);
		} finally {
			// Covers runs where an exception came before the explicit close; a second close on an
			// already closed FileOutputStream has no effect.
			closeStream(fos);
		}
	}
    

	/**
	 * Asks the user for the Acrobat Reader location using a dialog.
	 *
	 */
	public String getAcrobatReaderLocation() {

		// Returns null when the dialog was cancelled, otherwise the typed text, which may be
		// empty; callers treat empty like null.
		AcrobatReaderDialog arDialog = new AcrobatReaderDialog();
		arDialog.setVisible(true);
		String retVal = null;
		if (!arDialog.isCancelled()) {
			retVal = arDialog.getAcrobatReader();
		}
		return retVal;
	}

	private void prepareHeaderFooter(String left, String center, String right, JCFrame frame) {

		boolean needToPrint = false;
		// create table with 3 columns to hold our  left, center, right strings
		JCPageTable tbl = new JCPageTable(doc, 3, new JCUnit.Measure(BODY_WIDTH / 3.0), JCTableStyle.STYLE_0);
		// Null or empty strings leave their cell blank; if all three are blank the table is never
		// printed into the frame.
		if ((left != null) && (left.length() > 0)) {
			printValue(left, tbl, 0, 0, LEFT_STYLE);
			needToPrint = true;
		}
		if ((center != null) && (center.length() > 0)) {
			printValue(center, tbl, 0, 1, CENTER_STYLE);
			needToPrint = true;
		}
		if ((right != null) && (right.length() > 0)) {
			printValue(right, tbl, 0, 2, RIGHT_STYLE);
			needToPrint = true;
		}

		// print the header if there is any info
		if (needToPrint) {
			// Overflowing the frame is ignored so a long header or footer does not abort the
			// report.
			try {
				frame.print(tbl);
			} catch (EndOfFrameException ex) {
			}
		}
	}

	private void printValue(String value, JCPageTable tbl, int row, int col, JCTextStyle style) {
		// get dynamic values -- format is "$Value"
		StringBuffer workbuf = new StringBuffer(value);
		int idx;
		String forPage = "$Page";

		// Each placeholder is replaced only at its first occurrence; a second $Date in the same
		// string stays as literal text.
		if ((idx = workbuf.indexOf("$Date")) != -1) {
			String dateStr = DateFormat.getDateTimeInstance().format(new Date());
			String forDate = "$Date";
			workbuf.replace(idx, idx + forDate.length(), dateStr);
		}

		if ((idx = workbuf.indexOf("$Class")) != -1) {
			String className = getApplicationName(isSnapshotView);
			int clIdx;
			// Only the part after the last dot is kept, so pkg.sub.Main becomes Main; a name with
			// no dot is used whole.
			if ((clIdx = className.lastIndexOf('.')) != -1) {
				className = className.substring(clIdx + 1);
			}
			String forClass = "$Class";
			workbuf.replace(idx, idx + forClass.length(), className);
		}

		if ((idx = workbuf.indexOf("$Application")) != -1) {
			// $Application gets the full name, dots included.
			String className = getApplicationName(isSnapshotView);
			String forAppname = "$Application";
			workbuf.replace(idx, idx + forAppname.length(), className);
		}

		JCFrame frame = tbl.getCellFrame(row, col);

		try {
			// check if what we have will fit...if not, must need to do some ellipses
			workbuf = truncateValue(workbuf, tbl);
			// The page number is printed as a library macro so each page shows its own number,
			// with the text before and after it printed in the same cell.
			if ((idx = workbuf.indexOf(forPage)) != -1) {

				// text before the page number, the page number, then the text after it
				frame.print(style, workbuf.substring(0, idx));
				frame.print(style, TextMacro.PAGE_NUMBER);

				// Skips the trailing print when $Page ends the string.
				if (idx + forPage.length() < workbuf.length())
					frame.print(style, workbuf.substring(idx + forPage.length()));

			} 
			else {
				frame.print(style, workbuf.toString());
			}
		} 
		catch (EndOfFrameException eofe) {
		}
	}

	private StringBuffer truncateValue(StringBuffer workbuf, JCPageTable tbl) {

		java.awt.Graphics g = doc.getPrinter().getGraphics();
		// The usable width is the column width minus the table's default left and right margins,
		// all in points; for the 225.6 point columns that is 225.6 minus both margins.
		double printRegionWidth = tbl.getColumn(0).getWidth().getAs(JCUnit.POINTS) - tbl.getDefaultLeftMargin().getAs(JCUnit.POINTS) - tbl.getDefaultRightMargin()
				.getAs(JCUnit.POINTS);

		// Widths come from the printer graphics context's current font, not from the cell's style.
		FontMetrics fm = g.getFontMetrics();
		double currentWidth = fm.stringWidth(workbuf.toString());
		final double loss = 0.1;
		double adjust;

		// Text wider than the region by more than 0.1 point is shortened; within that tolerance it
		// is left as is.
		if ((adjust = currentWidth - printRegionWidth) > loss) {
			// replace the beginning of text with "..."
			String ellipses = "...";
			// The first four characters become three dots, then the character just after the dots
			// is removed and the text re-measured until it fits or only the dots remain. For
			// example, "abcdefgh" becomes "...efgh", then "...fgh", and so on.
			workbuf.replace(0, ellipses.length() + 1, ellipses);
			// delete one at a time, and do the check
			do {
				workbuf.deleteCharAt(3);
				adjust = fm.stringWidth(workbuf.toString()) - printRegionWidth;
			} while ((workbuf.length() > 3) && (adjust > loss));

		}
		return workbuf;
	}

	private String getApplicationName(boolean viewIsSnapshot) {
		String retVal;

		// A snapshot view takes the application name from the snapshot selected for the current
		// analysis type; a live view uses the active run configuration, the main class for J2SE
		// and the application server name otherwise.
		if (viewIsSnapshot) {
			JPConsole console = JPConsole.instance;
			retVal = console.getCurrentSnapshot(console.getSelectedAnalysisType()).getAppName();
		} 
		else {
			if (RunSettingsMgr.getInstance().getCurrentSettings().isJ2SE()) {
				J2SEConfiguration activeConfig = (J2SEConfiguration) J2SEConfigurationManager.getInstance().getActiveConfiguration();
				retVal = activeConfig.getMainClass();
			} 
			else {
				J2EEConfiguration activeConfig = (J2EEConfiguration) J2EEConfigurationManager.getInstance().getActiveConfiguration();
				retVal = activeConfig.getApplicationServerName();
			}
		}

		return retVal;
	}

	/**
	 * Same flow as print but without the print options dialog: the reader path lives in a local
	 * rather than the acrobatReader field, the header frame is left empty, and the footer holds
	 * only the time of printing in its left cell.
	 */
	public void printExecutionLog(JPExecutionLog el) {

		Options options = DrataFen.app.getOptions();
		PrintOptions printOptions = options.getPrintOptions();
		String readerLocation = printOptions.getAcrobatReaderLocation();

		// give dialog to input if not entered in preferences
		if ((readerLocation == null) || (readerLocation.length() == 0)) {
			readerLocation = getAcrobatReaderLocation();
			if ((readerLocation == null) || (readerLocation.length() == 0))
				return;
		}

		FileOutputStream fos = null;
		try {
			File pdfFile = generatePDFFileName();
			// store the file names
			tempFiles.add(pdfFile);
			fos = new FileOutputStream(pdfFile);
			doc = new JCDocument(fos, templateList);
			doc.setCompressed(false);

			// suppress warning messages
			doc.setSuppressWarningMessages(true);

			// start the flow
			JCPage pg = doc.stringToTemplate("landscape");

			JCFrame footer = pg.stringToFrame("footer");
			// timestamp
			String execTime = DateFormat.getDateTimeInstance().format(new Date());
			// The timestamp goes through printValue like any footer string, so it is also measured
			// and may be shortened.
			prepareHeaderFooter(execTime, "", "", footer);

			JCFlow flow = new JCFlow(doc);
			
			// PRINT OUR TITLE
			
			flow.setCurrentTextStyle(REPORT_TITLE_STYLE);
			flow.print(el.getTitle());
			flow.setCurrentTextStyle(DEFAULT_STYLE);
			
			flow.newLine();
			flow.newLine();
			
			el.printExecutionLogOnly(doc, flow, DrataFen.app.getOptions());
			
			doc.print();
			fos.close();
			
			//
			// print it
			String[] execArray = new String[2];
			execArray[0] = readerLocation;
			execArray[1] = pdfFile.getAbsolutePath();
			String cmdDir = ".";
			SystemInterface.execute(cmdDir, execArray, true, false);

		} catch (Exception ex) {
			Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "WARNING: could not print a component", ex);
		} finally {
			closeStream(fos);
		}

	}

	/**
	 * Swallows close failures so a finally block that calls it never throws.
	 */
	private static void closeStream(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * generate an absolute File name for our temporary pdf files
	 */
	private File generatePDFFileName() throws IOException {

		// Files go to the temporary directory from the general options, the same directory
		// deleteTempFiles scans.
		String tmpdir = DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
		File tmpFile = null;
		try {
			tmpFile = JPUtil.createTempFile(PDF_FILE_PREFIX, ".pdf", tmpdir);
		} catch (IOException ioe) {
			// The original IOException is replaced by one carrying only the localized
			// printCannotCreatePDFFile message, which the callers' catch blocks log.
			throw new IOException(JPResourceManager.getInstance().getLabel("printCannotCreatePDFFile"));
		}
		return tmpFile;
	}

	public void deleteTempFiles() {
		String tmpdir = DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
		File tmpFiles = new File(tmpdir);
		// This deletes every DrataFenPrint*.pdf in the configured temporary directory, including
		// files from earlier runs. listFiles returns null when the directory cannot be listed, and
		// that case is skipped.
		File[] list = tmpFiles.listFiles(new TempFileNameFilter());
		if( list != null) {
			for( int i = 0; i < list.length; i++) {
				list[i].delete();
			}
		}
	}

	/**
	 * Collects the reader path in a text field with a browse button limited to files.
	 */
	private static class AcrobatReaderDialog extends JPDialog {

		private JPTextField acrobatReaderLocation;
		private String acrobatReader;
		/**
		 * Starts true, so any way of closing the dialog other than OK counts as a cancel.
		 */
		private boolean cancelled = true;

		public AcrobatReaderDialog() {

			super(JPResourceManager.getInstance().getTitle("AcrobatReaderDialog"), true, false);

			setResizable(false);

			JPPanel drawingArea = new JPPanel();
			drawingArea.setLayout(new BorderLayout());

			JPTextArea label = new JPTextArea("AcrobatReaderDialogText", true);
			label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			label.setBackground(drawingArea.getBackground());
			acrobatReaderLocation = new JPTextField();
			drawingArea.add(label, BorderLayout.NORTH);

			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));

			panel.add(new JPLabel("acrobatReaderLocation"));
			panel.add(acrobatReaderLocation);
			BrowseCallbackAdapter ac = new BrowseCallbackAdapter(acrobatReaderLocation, JFileChooser.FILES_ONLY);
			panel.add(new BrowseButton(ac));

			drawingArea.add(panel, BorderLayout.CENTER);

			setDrawingArea(drawingArea);
		}

		/** Handles the actions for the dialog's buttons. */
		public void actionPerformed(ActionEvent evt) {
			// If the OK button was pressed, keep the entered location.
			if (getButtonHit(evt) == OK) {
				// On OK the text is kept as typed, even if empty, and saved to the print options
				// before the base class handles the button.
				cancelled = false;
				acrobatReader = acrobatReaderLocation.getText();

				// stash this in our options
				DrataFen.app.getOptions().getPrintOptions().setAcrobatReaderLocation(acrobatReader);

			}

			super.actionPerformed(evt);
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public String getAcrobatReader() {
			return acrobatReader;
		}

	}

	private static class TempFileNameFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			// Matches names such as DrataFenPrintX.pdf; both checks are case sensitive, so
			// DRATAFENPRINTX.PDF is not deleted.
			if( name.startsWith(PDF_FILE_PREFIX) && name.endsWith(".pdf")) {
				return true;
			}
			return false;
		}
	}
}
