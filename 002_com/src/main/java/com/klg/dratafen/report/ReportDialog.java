/*
 * Builds a modal dialog where the user picks a report output file and, optionally, an HTML or XML
 * format, then writes the report for the current console snapshot. The constructor calls loadPrefs
 * and fills the top panel with the format selector and the file box. Subclasses add their own
 * controls to lowerPanel and supply loadPrefs, createReport and the ini read/write hooks. Changing
 * the format rewrites the file extension. The browse button opens a save dialog. OK writes to the
 * chosen file, and Preview writes a temporary HTML file and opens it in a browser.
 */
package com.klg.dratafen.report;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPCheckboxGroup;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPGroupBox;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPTextField;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;
import com.klg.dratafen.util.webbrowser.WebBrowserManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ReportDialog extends JPDialog
		implements ListSelectionListener, ItemListener {

	/**
	 * Holds the full output path; an empty value keeps OK disabled.
	 */
	protected JPTextField output_file;
	JPButton outputFileButton;
	protected JPPanel lowerPanel;
	/**
	 * Stays null when the constructor is called without a format selector; every user of it checks
	 * for null and falls back to HTML.
	 */
	protected JPCheckboxGroup format_group;
	/**
	 * The snapshot is captured once at construction, and its label names the default output file.
	 */
	Snapshot snapshot;
	JPPanel topPanel;

	/**
	 * These two arrays are parallel: label i selects value i, so they must stay the same length
	 * and order.
	 */
	static String[] format_labels = { "REPORThtml", "REPORTxml" };

	static int[] format_values = { CommonReport.HTML, CommonReport.XML };

	protected ReportDialog(String dialogTitleKey, boolean includeFormatSelector) {
		super(JPResourceManager.getInstance().getString(dialogTitleKey), true,
				true);

		setResizable(false);
		// This runs before any panel or field below exists, so an override cannot touch
		// output_file or format_group.
		loadPrefs();

		JPPanel pnlMain = new JPPanel();
		pnlMain.setLayout(new BorderLayout());
		setDrawingArea(pnlMain);

		String label = JPResourceManager.getInstance().getLabel("REPORTok");
		label = JPUtil.removeMnemonic(label, okButton);
		okButton.setText(label);
		label = JPResourceManager.getInstance().getLabel("REPORTpreview");
		label = JPUtil.removeMnemonic(label, applyButton);
		applyButton.setText(label);
		// Preview starts disabled and is enabled later through textChanged, valueChanged or a
		// format change.
		applyButton.setEnabled(false);

		snapshot = JPConsole.instance.getCurrentSnapshot(JPConsole.instance
				.getSelectedAnalysisType());

		topPanel = new JPPanel();
		topPanel.setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT));
		if (includeFormatSelector) {
			format_group = new JPCheckboxGroup("REPORTformat", format_labels,
					format_values, true);
			format_group.setLayout(new FlowLayout(FlowLayout.LEFT));
			format_group.addItemListener(this);
			topPanel.add(format_group);
		}
		JPGroupBox output_file_groupbox = new JPGroupBox(null,
				"REPORToutputFile");
		output_file_groupbox.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The directory last used by the file chooser is read from the ini file, falling back to
		// the working directory.
		String fileChooserDir = JPIniFileManager.getInstance()
				.getIniDirectory("FileDialog",
						"fileChooserDir",
						System.getProperty("user.dir"));
		// For example, the directory /home/u and a snapshot labelled run1 give /home/u/run1, with
		// no extension until the format changes.
		output_file = new JPTextField(fileChooserDir
				+ System.getProperty("file.separator")
				+ snapshot.getLabel());
		// This marks the field as required and ties the OK button's enabled state to its content.
		setMandatory(output_file);
		setOKbuttonTarget(output_file);
		output_file.setPreferredSize(JPUtil.combobox_dimensions);
		output_file_groupbox.add(output_file);
		// The text field is stored as the button's user data, which is how actionPerformed routes
		// the click to browse.
		outputFileButton = new JPButton("browse", output_file);
		outputFileButton.addActionListener(this);
		output_file_groupbox.add(outputFileButton);
		topPanel.add(output_file_groupbox);

		JPPanel tmpPnl = new JPPanel();
		tmpPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmpPnl.add(new JPPanel());

		pnlMain.add(topPanel, BorderLayout.NORTH);

		// Subclasses add their extra options to this panel.
		lowerPanel = new JPPanel();
		lowerPanel.setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT));
		pnlMain.add(lowerPanel, BorderLayout.CENTER);
	}

	protected abstract void loadPrefs();

	/**
	 * Replaces or appends the extension on the typed file name. For example, /tmp/a.html with XML
	 * gives separator 4, baseName "/a.html" and dot 2, so substring(0, 6) + ".xml" yields
	 * /tmp/a.xml. For /tmp.d/a, baseName "/a" has no dot, so .xml is appended. baseName keeps the
	 * separator so that a dot in a directory name is never taken as the extension.
	 */
	private void formatGroupStateChanged() {
		String extension;
		int format = format_group.getValue();
		switch (format) {
		case CommonReport.XML:
			extension = ".xml";
			break;
		case CommonReport.HTML:
		default:
			extension = ".html";
		}
		String fName = output_file.getText().trim();
		if (fName.length() > 0) {
			if (!fName.endsWith(extension)) {
				int separator = fName.lastIndexOf(System
						.getProperty("file.separator"));
				int separatorLen = 0;
				String baseName;
				if (separator != -1) {
					baseName = fName.substring(separator);
					separatorLen = separator;
				} else {
					baseName = fName;
				}
				int dot = baseName.lastIndexOf(".");
				if (dot == -1) {
					output_file.setText(fName + extension);
				} else {
					output_file.setText(fName.substring(0, separatorLen + dot)
							+ extension);
				}
			}
		}
		// Both buttons are re-evaluated because Preview depends on the format just chosen.
		okButton.setEnabled(allowEnableOKbutton());
		applyButton.setEnabled(allowEnableApplybutton());
	}

	public void valueChanged(ListSelectionEvent e) {
		okButton.setEnabled(allowEnableOKbutton());
		applyButton.setEnabled(allowEnableApplybutton());
	}

	protected boolean allowEnableOKbutton() {
		// This returns false while output_file is still null during construction.
		return output_file != null && output_file.getText().length() > 0;
	}

	protected boolean allowEnableApplybutton() {
		// Preview only supports HTML, because the preview path always writes a .html temporary
		// file.
		if (((format_group != null) && (format_group.getValue() == CommonReport.XML))) {
			return false;
		}
		return true;
	}

	/**
	 * Only the output field is handled. For any other field the dialog is created but never shown,
	 * and f stays null.
	 */
	void browse(JPTextField tf) {
		// Browse for directory/file
		File f = null;
		JPFileDialog fileDialog = new JPFileDialog(this, false);
		if (tf == output_file) {
			// Select a file for output
			String filters;
			String description;
			// With no format selector the filter defaults to HTML, matching the default in
			// actionPerformed.
			if (format_group == null) {
				filters = "html;htm";
				description = "htmlExtension";
			} else {
				switch (format_group.getValue()) {
				case CommonReport.XML:
					filters = "xml";
					description = "xmlExtension";
					break;
				case CommonReport.HTML:
				default:
					filters = "html;htm";
					description = "htmlExtension";
				}
			}
			f = fileDialog.showDialog(
					JPFileDialog.SAVE,
					JPResourceManager.getInstance().getLabel("selectOutput"),
					filters, description, snapshot.getLabel());
		}
		// A cancelled dialog leaves the text unchanged. Otherwise textChanged refreshes the button
		// states for the new name.
		if (f != null) {
			tf.setText(f.toString());
			if (tf == output_file)
				textChanged(tf);
		}
	}

	/**
	 * Permet de déclencher ou non la possibilité d'appuyer sur le bouton apply.
	 */
	public void textChanged(Component target) {
		super.textChanged(target);
		// This runs after the superclass update so that Preview's state also reflects the current
		// format.
		applyButton.setEnabled(allowEnableApplybutton());
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		int format;
		// The HTML format is used when no selector was built.
		if (format_group == null) {
			format = CommonReport.HTML;
		} else {
			format = format_group.getValue();
		}
		if (getButtonHit(e) == OK) {
			// The OK branch writes to the chosen file, the APPLY branch writes a temporary file and
			// opens it for preview.
			String srcPath = null;
			// srcPath starts as null here and is built by appending each configured source path
			// entry.
			Vector sources =DrataFen.app.getOptions().getSourcePathOptions().getSourcepath();
			for (int i = 0; i < sources.size(); i++) {
				srcPath = JPUtil.appendToPath(srcPath,
						(String) sources.get(i));
			}
			String classPath = snapshot.getExecutionLog().getProperty(
					"java.class.path");
			String fileName = output_file.getText();
			String fSeparator = System.getProperty("file.separator");
			// A bare name with no separator is placed in the ini chooser directory. For example,
			// "out.html" becomes <fileChooserDir>/out.html.
			if (fileName.lastIndexOf(fSeparator) == -1) {
				// pas de nom complet
				String fileChooserDir = JPIniFileManager.getInstance()
						.getIniDirectory("FileDialog",
								"fileChooserDir",
								System.getProperty("user.dir"));
				fileName = fileChooserDir + fSeparator + fileName;
			}
			// On failure this returns before saving the ini values and before
			// super.actionPerformed, so the dialog stays open.
			if (!createReport(snapshot, fileName, format, srcPath, classPath))
				return;
			writeIniValues();
		} else if (getButtonHit(e) == APPLY) {
			// Unlike the OK branch, srcPath starts as an empty string here.
			String srcPath = "";
			Vector sources = DrataFen.app.getOptions().getSourcePathOptions().getSourcepath();
			for (int i = 0; i < sources.size(); i++) {
				srcPath = JPUtil.appendToPath(srcPath,
						(String) sources.get(i));
			}
			String fileName = null;
			String ext = ".html";
			File tempFile = null;
			try {
				// The temporary file gets the prefix jpr and the extension .html in the configured
				// temporary directory. If creating it fails, the action is dropped silently.
				tempFile = JPUtil.createTempFile("jpr", ext, DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory());
			} catch (IOException ex) {
				return;
			}
			writeIniValues();
			fileName = tempFile.getAbsolutePath();
			// The class path defaults to "" here, whereas the OK branch passes null when the
			// property is missing.
			String classPath = snapshot.getExecutionLog().getProperty(
					"java.class.path", "");
			if (!createReport(snapshot, fileName, format, srcPath, classPath))
				return;
			// The file is scheduled for deletion at exit only after the report was written, since
			// the browser still needs it.
			tempFile.deleteOnExit();
			WebBrowserManager.getInstance().getLauncher().displayURL(this,
					fileName);
		} else if (source instanceof JPButton) {
			// A browse button is handled here and returns, so super.actionPerformed never sees it.
			Object data = ((JPButton) source).getUserData();
			if (data instanceof JPTextField) {
				browse((JPTextField) data);
				return;
			}
		}
		super.actionPerformed(e);
	}

	public void itemStateChanged(ItemEvent e) {
		ItemSelectable source = e.getItemSelectable();
		// Only events whose source is the group's current checkbox trigger the extension rewrite.
		if ((format_group != null) && (source == format_group.getCurrent())) {
			formatGroupStateChanged();
		}
	}

	/**
	 * This should return false to keep the dialog open. fileName is absolute on OK and a temporary
	 * HTML path on Preview.
	 */
	protected abstract boolean createReport(Snapshot snapshot,
			String fileName, int format, String srcPath, String classPath);

	protected abstract void readIniValues();

	protected abstract void writeIniValues();
}
