package com.klg.dratafen.coverage;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.CoverageRunSettings;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.DrataFenFilterList;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.messages.FormattedMsg;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.options.GeneralOptions;
import com.klg.dratafen.util.SwingWorker;
import com.klg.dratafen.wizard.FileCellEditor;
import com.klg.dratafen.wizard.FilterPanel;
import com.klg.dratafen.wizard.FilterTableModel;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.panel.PreferredHeightPanel;
import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog for setting up and generating a baseline snapshot.
 */
public class BaseLineDialog extends JPDialog implements ActionListener
{
	private static final Logger BASELINE_LOG = Logger.getLogger(JPLogger.COV_BASELINE.getName());

	private JTextField nameField;
	private JCheckBox ignoreAbstractCheckBox;
	private IntegerRadioButtonGroup levelGroup;
	private FilterPanel filterPanel;
	private Vector classpathVector;
	private DefaultListModel classpathListModel;
	private JTextField outputFileField;
	private BrowseButton outputFileBrowseButton;
	private File outputFile;

	/**
	 * This static initializer forces the loading of the baseline message resource bundle
	 */
	static
	{
		// Loaded before any dialog exists, so ResourceManager can resolve the baseline messages
		// used when generation fails.
		ResourceManager.loadBundle("com.klg.dratafen.coverage.Baseline");
	}

	public BaseLineDialog()
	{
		super("BaseLineDialog", true, false);
		// createUI must run first because loadFromSettings writes into the widgets it creates.
		createUI();
		loadFromSettings();
	}

	private void createUI()
	{
		JPResourceManager res = JPResourceManager.getInstance();
		final Border labelBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);

		// Snapshot Name: panel
		PreferredHeightPanel namePanel = new PreferredHeightPanel();
		namePanel.setLayout(new BorderLayout());
		namePanel.setBorder(labelBorder);
		JLabel nameLabel = new JLabel(res.getLabel("baseSnapProgramName"));
		nameLabel.setBorder(labelBorder);
		namePanel.add(nameLabel, BorderLayout.NORTH);
		JPanel nameFieldPanel = new PreferredHeightPanel();
		nameFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		nameField = createTextField(true);
		nameFieldPanel.add(nameField);
		namePanel.add(nameFieldPanel, BorderLayout.CENTER);

		// Coverage Settings: panel
		ignoreAbstractCheckBox = new BooleanCheckBoxView();
		ignoreAbstractCheckBox.setText(res.getString("IgnoreAbstractMethods"));
		ignoreAbstractCheckBox.setSelected(true);
		PreferredHeightPanel settingsPanel = new PreferredHeightPanel();
		// One column with as many rows as children.
		settingsPanel.setLayout(new GridLayout(0, 1));
		settingsPanel.setBorder(labelBorder);
		settingsPanel.add(ignoreAbstractCheckBox);

		// Coverage Level: panel
		levelGroup = new IntegerRadioButtonGroup(new int[]{ 0, 1 });
		JRadioButton methodLevel = levelGroup.getButtonAt(0);
		methodLevel.setText(res.getString("MethodLevel"));
		JRadioButton lineLevel = levelGroup.getButtonAt(1);
		lineLevel.setText(res.getString("LineLevel"));
		CompoundBorder levelBorder = new CompoundBorder(new TitledBorder(res.getString("LevelTitle")), BasicMutableSettings.EMPTY_BORDER);
		JPanel levelPanel = new PreferredHeightPanel();
		levelPanel.setBorder(levelBorder);
		levelPanel.setLayout(new GridLayout(0, 1));
		levelPanel.add(methodLevel);
		levelPanel.add(lineLevel);

		// Filters: panel
		JPanel filterTopPanel = new JPanel();
		filterTopPanel.setLayout(new BorderLayout());
		filterTopPanel.setBorder(BorderFactory.createTitledBorder(res.getString("baseSnapFiltersTitle")));
		// Built on a blank RunSettings; loadFromSettings swaps in the current settings only when
		// they carry filters.
		filterPanel = new FilterPanel(new RunSettings(), 4, 2);
		filterTopPanel.add(filterPanel, BorderLayout.CENTER);

		// Classpath: panel
		PreferredHeightPanel classpathPanel = new PreferredHeightPanel();
		classpathPanel.setLayout(new BorderLayout());
		JLabel label = new JLabel(JPResourceManager.getInstance().getString("Classpath"));
		label.setBorder(labelBorder);
		classpathPanel.add(label, BorderLayout.NORTH);
		JPanel classPathFieldPanel = new PreferredHeightPanel();
		classPathFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		final JTextField pathField = new JTextField(35);
		classpathListModel = new DefaultListModel();
		final JList classpathList = new JList(classpathListModel);
		classpathList.setEnabled(false);
		classpathList.setVisibleRowCount(3);
		classpathPanel.add(new JScrollPane(classpathList), BorderLayout.CENTER);
		Dimension pathSize = classpathPanel.getPreferredSize();
		// Matches the classpath panel's width to the name field so the list does not size itself
		// by its entries.
		pathSize.width = nameField.getPreferredSize().width;
		classpathPanel.setPreferredSize(pathSize);
		classpathVector = new Vector();
		FileCellEditor yourPath = new FileCellEditor(new PathCallback(new JTextField(), JFileChooser.DIRECTORIES_ONLY));
		classPathFieldPanel.add(Utils.createTableButton(DrataFen.app.getTopFrame(), pathField, classpathVector, " \t\n", "ClasspathPerLine", yourPath, yourPath,
			classpathListModel, "Classpath"));
		classpathPanel.add(classPathFieldPanel, BorderLayout.EAST);

		// Output File: panel
		PreferredHeightPanel outputFilePanel = new PreferredHeightPanel();
		outputFilePanel.setLayout(new BorderLayout());
		JLabel outLabel = new JLabel(JPResourceManager.getInstance().getLabel("outputFile"));
		outLabel.setBorder(labelBorder);
		outputFilePanel.add(outLabel, BorderLayout.NORTH);
		JPanel outputFileFieldPanel = new PreferredHeightPanel();
		outputFileFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		outputFileField = createTextField(true);
		outputFileFieldPanel.add(outputFileField);
		PathCallback pathCallback = new PathCallback(outputFileField, JFileChooser.FILES_ONLY);
		outputFileBrowseButton = new BrowseButton(pathCallback);
		outputFileFieldPanel.add(outputFileBrowseButton);
		outputFilePanel.add(outputFileFieldPanel, BorderLayout.CENTER);
		// Null when the temp file could not be created; the output field is then left empty.
		outputFile = createTempOutputFile();
		if (outputFile != null)
		{
			outputFileField.setText(outputFile.getAbsolutePath());
		}

		// Place all the panels in a top-level panel
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		topPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		topPanel.add(namePanel);
		topPanel.add(Box.createVerticalStrut(10));
		topPanel.add(settingsPanel);
		topPanel.add(Box.createVerticalStrut(10));
		topPanel.add(levelPanel);
		topPanel.add(Box.createVerticalStrut(10));
		topPanel.add(filterTopPanel);
		topPanel.add(Box.createVerticalStrut(10));
		topPanel.add(classpathPanel);
		topPanel.add(Box.createVerticalStrut(10));
		topPanel.add(outputFilePanel);

		setDrawingArea(topPanel);
		buttonBox.setLayout(new FlowLayout(FlowLayout.RIGHT));
	}

	/**
	 * Create a pre-configured text field. Registers with the OK button as a component
	 * that when pressed triggers the default button.
	 * @param mandatory true if the field is mandatory, false otherwise
	 * @return the created text field
	 */
	private JTextField createTextField(boolean mandatory)
	{
		JTextField textField = new JTextField(35);
		if (mandatory)
			setMandatory(textField);
		else
			textField.addKeyListener(this);
		setOKbuttonTarget(textField);
		return textField;
	}

	/**
	 * Create a temporary output file with default settings. Logs a message if the temp
	 * file could not be created.
	 * @return the created temp file, or null if the file could not be created
	 */
	private File createTempOutputFile()
	{
		GeneralOptions gOpts = DrataFen.app.getOptions().getGeneralOptions();
		File file = null;
		try
		{
			file = JPUtil.createTempFile(JPResourceManager.getInstance().getString("baseSnapOutputPrefix"), ".jpc", gOpts
				.getTemporaryFilesDirectory());
		}
		catch (IOException e)
		{
			BASELINE_LOG.fine("Failed to create temp file for baseline output");
		}
		return file;
	}

	/**
	 * Load dialog attributes from passed settings.
	 */
	private void loadFromSettings()
	{
		RunSettings ctl = RunSettingsMgr.getInstance().getCurrentSettings();

		// get configuration info based on active configuration, if it exists
		String configurationName = ""; // default to empty string
		Vector classpath = new Vector(); // default to empty classpath
		if (ctl.isJ2SE())
		{
			// An index of -1 means no active configuration; the name and classpath then stay
			// empty.
			if (J2SEConfigurationManager.getInstance().getActiveConfigurationIndex() != -1)
			{
				final J2SEConfiguration activeConfig = (J2SEConfiguration) J2SEConfigurationManager.getInstance().getActiveConfiguration();
				classpath = activeConfig.getClasspath();
				configurationName = activeConfig.getName();
			}
		}
		else
		{
			if (J2EEConfigurationManager.getInstance().getActiveConfigurationIndex() != -1)
			{
				J2EEConfiguration activeConfig = (J2EEConfiguration) J2EEConfigurationManager.getInstance().getActiveConfiguration();
				classpath = activeConfig.getJ2EEElements();
				configurationName = activeConfig.getName();
			}
		}

		// load classpath
		setClasspath(classpath);

		// get coverage settings from current
		CoverageRunSettings cov = ctl.getCoverage();
		boolean ignoreAbstractChecked = cov.getIgnoreAbstract();
		int coverageLevel = cov.getCoverageLevel();
		Vector filters = cov.getFilters();

		// set attributes
		nameField.setText(configurationName);
		ignoreAbstractCheckBox.setSelected(ignoreAbstractChecked);
		// level 2 is shown as line level
		if (coverageLevel == CoverageRunSettings.CONDITION_LEVEL)
		{
			coverageLevel = CoverageRunSettings.LINE_LEVEL;
		}
		levelGroup.setValue(coverageLevel);
		// With no stored filters, the panel keeps the blank RunSettings it was built with.
		if (filters.size() > 0)
		{
			filterPanel.setRunSettings(ctl);
			filterPanel.getTable().ensureCapacity();
		}

		// enable or disable the OK button
		okButton.setEnabled(nameField.getText().trim().length() != 0 && outputFileField.getText().trim().length() != 0);
	}

	/**
	 * Load the classpath widget with the passed classpath vector.
	 * @param classpath the classpath to load
	 */
	private void setClasspath(Vector classpath)
	{
		classpathVector.removeAllElements();
		classpathListModel.removeAllElements();
		// The placeholder goes only into the list model. classpathVector stays empty, so the
		// placeholder text never reaches the dumper.
		if (classpath.size() == 0)
		{
			classpathListModel.addElement(JPResourceManager.getInstance().getString("NoClasspath"));
		}
		else
		{
			for (int i = 0; i < classpath.size(); i++)
			{
				Object classpathEntry = classpath.get(i);
				classpathVector.add(classpathEntry);
				classpathListModel.addElement(classpathEntry);
			}
		}
	}

	// handle OK button click event
	public void actionPerformed(ActionEvent ev)
	{
		int buttonId = getButtonHit(ev);
		if (buttonId == OK)
		{
			// check the chosen file, unless it is the default temp output file
			String fileName = outputFileField.getText();
			// The existence and directory checks are skipped only while the field text equals the
			// temp file's absolute path exactly. Any edit, even to an equivalent path, re-runs
			// them.
			if (outputFile == null || !outputFile.getAbsolutePath().equals(fileName))
			{
				File file = new File(fileName);
				if (file.isDirectory())
				{
					JOptionPane.showMessageDialog(this, JPResourceManager.getInstance().getString("baseSnapWarningIsDirectory"), JPResourceManager.getInstance().getTitle(
						"baseSnap"), JOptionPane.ERROR_MESSAGE);
					// Returning before super.actionPerformed leaves the dialog to the user so they
					// can pick another path.
					return;
				}
				else if (file.exists())
				{
					int answer = JOptionPane
						.showConfirmDialog(this, JPResourceManager.getInstance().getString("baseSnapWarningExists"), JPResourceManager.getInstance().getTitle("baseSnap"),
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					// Any answer other than OK aborts, including closing the confirm dialog
					// (CLOSED_OPTION), so the existing file is kept.
					if (answer != JOptionPane.OK_OPTION)
					{
						return;
					}
				}
			}

			// Set wait cursor
			DrataFen.app.setWaitCursor(true);

			// generate the baseline using a worker
			SwingWorker worker = new BaseLineWorker();
			BASELINE_LOG.fine("Starting worker to generate baseline snapshot");
			// The worker reads the dialog's fields after this method has returned, so they must
			// not be cleared when the base dialog handles the button.
			worker.start();
		}
		else if (buttonId == CANCEL)
		{
			if (outputFile != null)
			{
				// Marks the untouched temp output file for deletion when the JVM exits.
				outputFile.deleteOnExit();
			}
		}

		// Let the base dialog handle the button
		super.actionPerformed(ev);
	}

	/**
	 * The callback used by the FileCellEditor to implement the actual selection of a path
	 * name from within the OS-dependent browser.
	 */
	final static class PathCallback extends BrowseCallbackAdapter
	{
		private File currDir = null;

		private JFileChooser fc;

		/**
		 * This is the main constructor
		 * @param textField is a reference to the JTextField that will have its value
		 * changed
		 * @param fileSelectionMode one of the valid file selection modes.
		 */
		public PathCallback(JTextField textField, int fileSelectionMode)
		{
			super(textField, fileSelectionMode);
			// Get the temp dir user has selected for DrataFen
			String path = DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
			if (path != null)
			{
				currDir = new File(path);
			}
		}

		/**
		 * This aspect of creating the pathname browser returns the JFileChooser to allow
		 * for any mods. In this case we add the coverage snapshot filter.
		 */
		public JFileChooser browseStart()
		{
			fc = super.browseStart();
			// With two or more choosable filters already present, the .jpc filter is not set
			// again. This keeps repeated browses on the same chooser from stacking copies.
			if (fc.getChoosableFileFilters().length < 2)
			{
				fc.setFileFilter(new FileFilter()
				{
					public boolean accept(File f)
					{
						if (f == null)
						{
							return false;
						}
						// Directories are always accepted so the user can navigate; the extension
						// match ignores case.
						if (f.isDirectory())
						{
							return true;
						}
						String ext = f.getName().toLowerCase();
						if (ext.endsWith(".jpc"))
						{
							return true;
						}
						return false;
					}

					public String getDescription()
					{
						return JPResourceManager.getInstance().getLabel("covSnapshotExtension");
					}
				});
			}
			// currDir is null when no temp directory is configured, and JFileChooser then opens at
			// the user's default directory.
			fc.setCurrentDirectory(currDir);
			fc.setMultiSelectionEnabled(false);
			return fc;
		}

		/**
		 * This aspect of the browse completion lets us save a reference to the last dir as
		 * a starting point for the next browse.
		 */
		public void browseEnd(JFileChooser fc, int rc)
		{
			super.browseEnd(fc, rc);
			// rc is not checked, so the last directory is remembered even when the browse is
			// cancelled.
			currDir = fc.getCurrentDirectory();
		}
	}

	/**
	 * Action class responsible for executing the baseline snapshot dialogue.
	 */
	static class Action extends JPAction
	{
		public static final String ACTION_NAME = "baseline";

		public Action()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent ev)
		{
			// Show the baseline dialog
			new BaseLineDialog().setVisible(true);
		}
	}

	private class BaseLineWorker extends SwingWorker
	{
		private String outputError = null;
		private SystemMessageHandler systemMsgHandler;

		public Object construct()
		{
			BASELINE_LOG.fine("Starting to generate baseline snapshot");

			// Notify the user if it takes more then 2 seconds to generate the baseline
			Timer timer = new Timer(2000, new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					JOptionPane.showMessageDialog(DrataFen.app.getFrame(), JPResourceManager.getInstance().getString("baseSnapLongMsg"));
				}
			});
			timer.setRepeats(false);
			timer.start();

			// generate...
			outputError = generateBaselineSnapshot();

			// stop the timer
			timer.stop();

			BASELINE_LOG.fine("Done generating baseline snapshot");
			// finished() reads the outputError field rather than this return value, so both must
			// carry the same result.
			return outputError;
		}

		public void finished()
		{
			BASELINE_LOG.fine("Checking for baseline snapshot generation errors");

			try
			{
				String msg = null; // the message to display
				int msgType = JOptionPane.INFORMATION_MESSAGE; // the message type

				if (outputError == null)
				{
					// Baseline was successfully generated. Now search through the collected system
					// messages to figure out if our popup should be an error, warning or information

					handleSystemMessages();

					// When generation returned no error but a SEVERE record was logged, msg stays
					// null, so no popup appears and the snapshot is not opened; the error only
					// reaches the SystemMessageList.
					if (!systemMsgHandler.isFoundError())
					{
						if (systemMsgHandler.getMessageList().size() != 0)
						{
							msg = JPResourceManager.getInstance().getString("baseSnapDoneWarning");
							msgType = JOptionPane.WARNING_MESSAGE;
						}
						else
						{
							msg = JPResourceManager.getInstance().getString("baseSnapDone");
							msgType = JOptionPane.INFORMATION_MESSAGE;
						}

						// Open session that was just created
						Snapshot.open(new File(outputFileField.getText()), false);

						// Add output file info at the end...
						msg += JPResourceManager.getInstance().getMessage("baseSnapOutMsg", outputFileField.getText());
					}
				}
				else
				{
					msg = JPResourceManager.getInstance().getMessage("baseSnapError", outputError);
					msgType = JOptionPane.ERROR_MESSAGE;
				}

				// Show the result dialog
				if (msg != null)
				{
					JOptionPane.showMessageDialog(DrataFen.app.getFrame(), msg, JPResourceManager.getInstance().getTitle("baseSnap"), msgType);
				}
			}
			finally
			{
				// Clear the wait cursor
				DrataFen.app.setWaitCursor(false);
			}
		}

		private String generateBaselineSnapshot()
		{
			String outputError = null;
			// get filters
			BASELINE_LOG.fine("Building list of filters");
			// Filters come from the table model at generation time, so they include the user's
			// edits in the dialog.
			DrataFenFilterList jpFilterList = new DrataFenFilterList(((FilterTableModel) filterPanel.getTable().getModel()).getFilters());

			// construct the classpath string for passing to BaselineDumper
			BASELINE_LOG.fine("Building classpath string");
			// Every entry, including the last, is followed by the delimiter; entries a and b give
			// "a" + D + "b" + D, and an empty vector gives an empty string.
			StringBuffer classpath = new StringBuffer(40);
			for (int i = 0; i < classpathVector.size(); i++)
			{
				classpath.append((String) classpathVector.elementAt(i));
				classpath.append(JplFileConstants.PATH_DELIMITER);
			}

			// hook in handler for system messages
			addHookForSystemMessages();
			try
			{
				// generate the baseline
				BASELINE_LOG.fine("Creating BaselineDumper");
				BaselineDumper dumper = new BaselineDumper(outputFileField.getText(), BASELINE_LOG);
				
				BASELINE_LOG.fine("Starting BaselineDumper");
				// The level passed here is always 0 or 1, since the group offers no other value,
				// even when the stored settings held 2.
				dumper.dumpBaseline(nameField.getText(), classpath.toString(), ((Integer) levelGroup.getValue()).intValue(), jpFilterList, ignoreAbstractCheckBox.isSelected());

				BASELINE_LOG.fine("BaselineDumper completed");
			}
			catch (SnapshotException se)
			{
				outputError = se.getMessage();
				if (BASELINE_LOG.isLoggable(Level.FINE))
				{
					BASELINE_LOG.log(Level.FINE, outputError, se);
				}
			}
			catch (SnapshotSessionException sse)
			{
				// Uses the deepest known message of the session exception as the text shown to the
				// user.
				outputError = sse.getDeepestKnownMessage();
				if (BASELINE_LOG.isLoggable(Level.FINE))
				{
					BASELINE_LOG.log(Level.FINE, outputError, sse);
				}
			}
			catch (IOException ioe)
			{
				// IO failures are reported with a fixed resource message; the exception detail
				// goes only to the FINE log.
				outputError = ResourceManager.getString("BaselineDumper.exception.OutputIO");
				if (BASELINE_LOG.isLoggable(Level.FINE))
				{
					BASELINE_LOG.log(Level.FINE, outputError, ioe);
				}
			}

			finally
			{
				// unhook the handler
				removeHookForSystemMessages();
			}
			return outputError;
		}

		/**
		 * Hook in our own handler for system messages emitted by the {@link BaselineDumper}.
		 */
		private void addHookForSystemMessages()
		{
			BASELINE_LOG.fine("Adding SystemMessageHandler to log");

			// WARNING level means only WARNING and SEVERE records are collected. The FINE progress
			// lines this class logs to the same logger are ignored.
			systemMsgHandler = new SystemMessageHandler(new ArrayList());
			systemMsgHandler.setLevel(Level.WARNING);
			// BASELINE_LOG is static, so the handler collects from every caller logging to this
			// logger while it is attached, not just this worker.
			BASELINE_LOG.addHandler(systemMsgHandler);
		}

		/**
		 * Clean up the hookin for the system messages emitted by the {@link BaselineDumper}.
		 */
		private void removeHookForSystemMessages()
		{
			BASELINE_LOG.fine("Removing SystemMessageHandler from log");
			BASELINE_LOG.removeHandler(systemMsgHandler);
		}

		/**
		 * Adds the system messages collected by {@link SystemMessageHandler} with the
		 * {@link SystemMessageList}.
		 */
		private void handleSystemMessages()
		{
			SystemMessageList sysMsgList = SystemMessageList.getInstance();
			if (systemMsgHandler.isFoundError())
			{
				// note: the handler will only store the first error encountered
				sysMsgList.addToMessageList(new FormattedMsgJDK15(FormattedMsg.SEVERITY_ERROR, "baseSnapErrorLabel", new Object[]{ systemMsgHandler.getFirstError() }));
			}
			else
			{
				// copy all warnings to the system message list for display
				List messages = systemMsgHandler.getMessageList();
				if (messages.size() > 0)
				{
					// add the header line
					sysMsgList.addToMessageList(new FormattedMsgJDK15(FormattedMsg.SEVERITY_WARNING, "baseSnapWarningHeader", null));

					// now add all the warning lines
					for (int i = 0; i < messages.size(); i++)
					{
						Object msg = messages.get(i);
						sysMsgList.addToMessageList(new FormattedMsgJDK15(FormattedMsg.SEVERITY_WARNING, "baseSnapWarning", new Object[]{ msg }));
					}
				}
			}
		}

		/**
		 * Helper class. Install a log handler during baseline generation so we can attempt
		 * to capture any relevant output from the log stream.
		 */
		private class SystemMessageHandler extends StreamHandler
		{
			/** The collected messages, stored in a list so order is preserved. */
			private final List messageList;
			/** We also like to know if an error occured. */
			private boolean foundError = false;
			/** We also store the first error message we encounter. */
			private String firstError = null;
			/** The output stream onto which the StreamHandler can safely write data. */
			private final ByteArrayOutputStream ostream;

			public SystemMessageHandler(List l)
			{
				messageList = l;
				ostream = new ByteArrayOutputStream();
				setOutputStream(ostream);
			}

			/**
			 * Records are captured here rather than in publish, because StreamHandler.publish asks
			 * isLoggable first and every accepted record passes through. The first SEVERE record
			 * is latched independently of the handler level, and any later SEVERE records never
			 * replace it.
			 */
			public boolean isLoggable(LogRecord record)
			{
				boolean loggable = super.isLoggable(record);
				if (loggable)
				{
					messageList.add(record.getMessage());
				}
				if (record.getLevel() == Level.SEVERE)
				{
					if (!foundError)
					{
						foundError = true;
						firstError = record.getMessage();
					}
				}
				// we really have nothing better to do with the ostream than using it as a sink
				ostream.reset();
				return loggable;
			}

			public List getMessageList()
			{
				return messageList;
			}

			public String getFirstError()
			{
				return firstError;
			}

			public boolean isFoundError()
			{
				return foundError;
			}
		}
	}
}
