/*
 * Builds a modal dialog that collects coverage snapshot files and an output .jpc path, then runs
 * Merge.mergeSnapshots on a background thread. The inputs are loaded snapshots whose getType()
 * returns 2, plus files typed or browsed into the input field and added to the multi-select list.
 * OK is enabled only when the output field is non-empty and more than one list entry is selected.
 * On OK the output is checked against loaded snapshots and existing files, then a progress dialog
 * and a blocking glass pane are shown while the merger reports progress through the
 * SnapshotMergeListener callbacks. When the merge finishes, the event thread removes the block,
 * and the dialog closes only on success.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPProgressDialog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPGroupBox;
import com.klg.dratafen.components.JPMultiSelectList;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPTextField;
import com.klg.dratafen.coverage.merge.MergeLog;
import com.klg.dratafen.coverage.merge.SnapshotMerger;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;
import com.klg.dratafen.messages.FormattedMsg;
import com.klg.dratafen.options.GeneralOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MergeDialog extends JPDialog
  implements ListSelectionListener,
             ActionListener,
    SnapshotMerger.SnapshotMergeListener
{
  /**
   * Splits and joins several file names held in the single input text field.
   */
  private static final String PATH_SEPARATOR = System.getProperty("path.separator");
  JPTextField output_file;
  JPMultiSelectList multiSelectList;
  /**
   * Backing data of the multi-select list: Snapshot objects from the application plus String paths
   * added through the Add button.
   */
  Vector snapshots = new Vector();
  JPTextField input_file;
  JPButton outputFileButton;
  JPButton inputFileButton;
  JPButton addFileButton;

  private final JPCheckbox consolidateCB;

  private final JPCheckbox retainConflictingCB;

  private final JPCheckbox mergeExecutionLogsCB;

  /**
   * Default output file created when the dialog opens; null if it could not be created.
   */
  private File tempOutputFile;

  /**
   * Created once in the constructor; its maximum is set per merge and it is disposed when the
   * merge ends.
   */
  private JPProgressDialog progressDialog;

  /**
   * Mandatory fields are tracked through setMandatory, the others get this dialog as key listener,
   * and both kinds become OK-button targets.
   */
  JPTextField createTextField(boolean isMandatory)
  {
    JPTextField tf = new JPTextField();

    if (isMandatory)
      setMandatory(tf);
    else
      tf.addKeyListener(this);

    setOKbuttonTarget(tf);

    return tf;
  }

  /**
   * Lays out the output group and options to the north, the snapshot selection list in the centre
   * and the input-file row to the south.
   */
  public MergeDialog()
  {
    super("MergeDialog", true, false);

    JPPanel dialogPanel = new JPPanel();
    setDrawingArea(dialogPanel);

    dialogPanel.setLayout(new BorderLayout());

    JPPanel outputMergePanel = new JPPanel();
    outputMergePanel.setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT));

    JPGroupBox outputFileGroupBox = new JPGroupBox(null, "outputFile");
    outputFileGroupBox.setLayout(new FlowLayout(FlowLayout.LEFT));
    output_file = createTextField(true);
    output_file.setPreferredSize(JPUtil.combobox_dimensions);
    // Prefilled with a generated temp file path, or with "" if creation failed, which keeps OK
    // disabled until a name is entered.
    output_file.setText(createTempOutputFile());
    outputFileGroupBox.add(output_file);
    outputFileButton = new JPButton("browse", output_file);
    outputFileButton.addActionListener(this);
    outputFileGroupBox.add(outputFileButton);
    outputMergePanel.add(outputFileGroupBox);
    outputFileGroupBox.add(Box.createRigidArea(new Dimension(2,2)));

    JPanel mergeOptionsPanel = new JPanel();
    mergeOptionsPanel.setLayout(new GridLayout(0,1));

    consolidateCB = new JPCheckbox("mergeConsolidate");
    consolidateCB.setToolTipText(JPResourceManager.getInstance().getTooltip("mergeConsolidate"));
    mergeOptionsPanel.add(consolidateCB);

    retainConflictingCB = new JPCheckbox("mergeKeepConflictingElements");
    retainConflictingCB.setToolTipText(JPResourceManager.getInstance().getTooltip("mergeKeepConflictingElements"));
    mergeOptionsPanel.add(retainConflictingCB);

    mergeExecutionLogsCB = new JPCheckbox("mergeExecutionLogs");
    mergeExecutionLogsCB.setToolTipText(JPResourceManager.getInstance().getTooltip("mergeExecutionLogs"));
    // Execution-log merging starts checked; the other two options start unchecked.
    mergeExecutionLogsCB.setSelected(true);
    mergeOptionsPanel.add(mergeExecutionLogsCB);

    outputFileGroupBox.add(mergeOptionsPanel);

    dialogPanel.add(outputMergePanel, BorderLayout.NORTH);

    multiSelectList = new JPMultiSelectList("AvailableSnapshots", "ToBeMergedSnapshots");
    multiSelectList.setBorder(new EmptyBorder(5,5,0,0));
    multiSelectList.setSelectButtonToolTipText("MergeAddFile", "MergeAddAll", "MergeRemoveFile", "MergeRemoveAll");
    dialogPanel.add(multiSelectList, BorderLayout.CENTER);

    JPPanel inDlgPanel = new JPPanel();
    inDlgPanel.setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT));

    JPPanel inPanel = new JPPanel();
    inPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    inPanel.add(new JLabel(JPResourceManager.getInstance().getLabel("inputFile")));
    input_file = new JPTextField();
    input_file.setPreferredSize(JPUtil.combobox_dimensions);
    inPanel.add(input_file);
    inputFileButton = new JPButton("browse", input_file);
    inPanel.add(inputFileButton);
    inputFileButton.addActionListener(this);

    addFileButton = new JPButton("Add", input_file);
    inPanel.add(addFileButton);
    addFileButton.addActionListener(this);

    inDlgPanel.add(inPanel);

    dialogPanel.add(inDlgPanel, BorderLayout.SOUTH);

    // The input field starts empty, so Add stays disabled until keyReleased finds non-blank text.
    addFileButton.setEnabled(false);

    input_file.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
	inputFileTextChanged();
      }
    });

    multiSelectList.addListSelectionListener(this);

    // only offer coverage snapshots for merging
    Vector temp = (Vector) DrataFen.app.getSnapshotList().clone();
    snapshots = new Vector();
    for (int i = 0; i < temp.size(); i++) {
      if ( ((Snapshot) temp.get(i)).getType() == 2)
	snapshots.add(temp.get(i));
    }
    multiSelectList.setListData(snapshots);

    progressDialog = new JPProgressDialog(
        JPResourceManager.getInstance().getLabel("mergeSnapshotsInitialMsg"),
        JPResourceManager.getInstance().getTitle("mergeSnapshots"));
    progressDialog.setValue(0);
    progressDialog.setIndeterminate(false);
    progressDialog.setSize(200, 75);
    progressDialog.setAlwaysOnTop(true);
  }

  /**
   * Asks JPUtil for a temp file with a resource-defined prefix and a .jpc suffix in the configured
   * temporary directory, remembering it so it can be deleted or recognised later.
   */
  private String createTempOutputFile() {
    GeneralOptions gop = DrataFen.app.getOptions().getGeneralOptions();

    try {
      tempOutputFile = JPUtil.createTempFile(
          JPResourceManager.getInstance().getString("mergeOutputPrefix"),
          ".jpc",
          gop.getTemporaryFilesDirectory());
      
      return tempOutputFile.getAbsolutePath();
    } catch (IOException e) {
      tempOutputFile = null;
      
      return "";
    }
  }

  private void deleteTempOutputFile() {
    if (null != tempOutputFile) {
      tempOutputFile.delete();
    }
  }

  /**
   * Exact string match on the absolute path; since the temp name already ends in .jpc and contains
   * a separator, checkFileName leaves it unchanged when the user has not edited the field.
   */
  private boolean isTempOutputFile(String fileName) {
    return null != tempOutputFile
        && tempOutputFile.getAbsolutePath().equals(fileName);
  }

  public void inputFileTextChanged()
  {
    // Trimming means a field holding only spaces does not enable Add.
    addFileButton.setEnabled(input_file != null && input_file.getText().trim().length() > 0);
  }

  /**
   * Typing in a mandatory field and changing the list selection both recompute whether OK may be
   * pressed.
   */
  public void textChanged(Component cmp)
  {
    okButton.setEnabled(allowEnableOKbutton());
  }

  public void valueChanged(ListSelectionEvent e)
  {
    okButton.setEnabled(allowEnableOKbutton());
  }

  /**
   * Handles OK (start the merge), browse, Add and Cancel; every other event, and Cancel after
   * cleanup, goes to the superclass.
   */
  public void actionPerformed(final ActionEvent evt)
  {
    final ActionEvent event = evt;
    final int buttonHit = getButtonHit(evt);
    final Object source = evt.getSource();

    // OK button: run the merge in the background
    if (buttonHit == OK) {
      final String[] inputs = getInputFiles();
      // getInputFiles returns an empty array when a selected file is missing, so the dialog simply
      // stays open.
      if(inputs.length == 0) return;
      final String output = checkFileName(output_file.getText());

      // If the output is still the generated temp file, the loaded-snapshot and overwrite checks
      // are skipped; otherwise that temp file is no longer needed and is deleted.
      if (!isTempOutputFile(output)) {
        deleteTempOutputFile();

        final File outputFile = new File(output);
        
        Vector sList = DrataFen.app.getSnapshotList();
        
        for (int i = 0; i < sList.size(); i++) {
          Snapshot snapshot = (Snapshot)sList.elementAt(i);
          
          // File.equals compares path names, so the merge is refused when the chosen output is
          // already open as a snapshot.
          if (snapshot.getFile() != null && snapshot.getFile().equals(outputFile)) {
    	   	    String msg = JPResourceManager.getInstance().getLabel("mergeOutIsLoaded");
    	   	    String title = JPResourceManager.getInstance().getTitle("mergeOutIsLoaded");
    	   	    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), msg, title,
    	   	                                  JOptionPane.ERROR_MESSAGE);
    	   	    return;
          }
        }

        if(keepAlreadyExisting(output, inputs)) return;
      }

      // One step per input through mergeSnapshot plus a final step after the merge returns; with 3
      // inputs the maximum is 4 and the bar is set to 4 at the end.
      progressDialog.setMaximum(inputs.length + 1);
      progressDialog.setVisible(true);

      JPApplication.appl.setWaitCursor(true);

      // ignore all input for the application
      final Component gps = getGlassPane();
      // The empty listeners make the visible glass pane swallow mouse and key events, so the
      // dialog cannot be used during the merge; they are removed in the finally block.
      final MouseAdapter ma = new MouseAdapter() {}; // prevent clicking on components
      final KeyAdapter ka = new KeyAdapter() {};
      gps.addMouseListener(ma);
      gps.addKeyListener(ka);
      gps.setVisible(true);
      gps.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      Runnable mergeRunnable = new Runnable() {
        public void run() {
          boolean mergeOk = false;
          // The merge log is captured in memory at INFO level so it can be posted to the system
          // message list afterwards.
          MergeLog.setLevel(MergeLog.INFO);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          MergeLog.setLogStream(new PrintStream(baos), null);

          try {
        	  // The retain option is passed inverted, and this dialog is passed as listener, so
        	  // its progress callbacks run on the merge thread.
        	  String outFile = Merge.mergeSnapshots(inputs, output, 0,
        	      consolidateCB.isSelected(),
        	      !retainConflictingCB.isSelected(),
        	      mergeExecutionLogsCB.isSelected(),
        	      MergeDialog.this);
        	  progressDialog.setValue(inputs.length + 1);
        	  // A non-null result marks success; the merged file is opened later on the event
        	  // thread through invokeLater.
        	  if(outFile != null) {
        	    // open merged snapshot in the GUI
        	    EventQueue.invokeLater(new Runnable() {
        	      public void run() {
        	      	Snapshot.open(new File(outFile), false);
        	      }
              });
        	    mergeOk = true;
        	  }
            String msg = baos.toString();
            // Any captured log text is reported as one error if the merge failed, or as
            // line-by-line warnings if it succeeded.
            if (!msg.equals(""))
              setSystemMessages(msg, !mergeOk);
          } finally {
            // This always runs, even if the merge throws. It detaches the log capture and has the
            // event thread drop the progress dialog and unblock the glass pane.
            MergeLog.setLogStream(null, null);

            // A final copy of the result for the inner runnable: on failure the dialog stays open
            // so the user can adjust and retry.
            final boolean closeDialog = mergeOk;
            EventQueue.invokeLater(new Runnable() {
              public void run() {
                progressDialog.dispose();
                JPApplication.appl.setWaitCursor(false);

                gps.removeMouseListener(ma);
                gps.removeKeyListener(ka);
                gps.setVisible(false);
                gps.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            
                if (closeDialog) {
                  // Calls the superclass handler directly, since going through this override with
                  // the OK event would start another merge.
                  MergeDialog.super.actionPerformed(event);
                }
              }
            });
          }
        } //run
      };

      Thread mergeThread = new Thread(mergeRunnable);
      mergeThread.setPriority(Thread.NORM_PRIORITY);
      mergeThread.start();

      return;
    }

    if (buttonHit != CANCEL
        && source instanceof JPButton) {
      JPButton srcBt = (JPButton)source;

      // Browse buttons carry their target text field as user data, and browse fills that field.
      if (srcBt.getName().equals("browse")) {
        Object o = srcBt.getUserData();

        if (o instanceof JPTextField) {
          browse( (JPTextField) o);
          return;
        }
      } else if (srcBt.getName().equals("Add")) {

        String currentFileName = input_file.getText();

        if (null == currentFileName) return;

        if (0 == currentFileName.length())
          return;

        // Several browsed files arrive joined by the path separator, so "a.jpc;b.jpc" on Windows
        // yields two entries.
        String[] fileNames = currentFileName.split(
            PATH_SEPARATOR);

        for (int i = 0; i < fileNames.length; i++) {
          if (fileExists(fileNames[i])) {
            // Each existing file is appended to the list and its new index added to the current
            // selection, so a selection {0,2} with 5 entries becomes {0,2,5}.
            int[] sel = multiSelectList.getSelectedIndices();
            int size = sel == null ? 0 : sel.length;
            int[] newsel = new int[size + 1];
            for (int j = 0; j < size; j++) {
              newsel[j] = sel[j];
            }
            newsel[size] = snapshots.size();
            snapshots.addElement(fileNames[i]);
            multiSelectList.setListData(snapshots);
            multiSelectList.setSelectedIndices(newsel);
          }
          else {
            String text = JPResourceManager.getInstance().getMessage(
                "fileNotFound", fileNames[i]);
            String title = JPResourceManager.getInstance().getTitle(
                "snapshotFileNotFound");
            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                                          text, title,
                                          JOptionPane.ERROR_MESSAGE);
          }
        }

        // Clearing the field and rechecking it disables Add until new text is entered.
        input_file.setText(null);

        inputFileTextChanged();
        return;
      }
    } else if (buttonHit == CANCEL) {
      // Cancel removes the generated temp file before the dialog closes.
      deleteTempOutputFile();
    }

    super.actionPerformed(evt);
  }
  
  /**
   * Merge-thread callback that moves the progress bar to the number of the snapshot being merged.
   */
  public void mergeSnapshot(int snapNo) {
    progressDialog.setValue(snapNo);
  }
  
  /**
   * Merge-thread callback that switches the progress text once the merged output is being written.
   */
  public void mergeWriteOutput() {
    progressDialog.setMessage(JPResourceManager.getInstance().getLabel("mergeSnapshotsWriteOutputMsg"));
  }

  /**
   * Names without a file separator are placed in the last file-chooser directory from the ini
   * file, defaulting to user.dir, and .jpc is appended unless present in any case: "merged"
   * becomes "<dir>/merged.jpc", while "A.JPC" is kept.
   */
  private String checkFileName(String fileName) {
    if (fileName.indexOf(File.separator) == -1) {
      StringBuffer absFileName = new StringBuffer(
          JPIniFileManager.getInstance().getIniDirectory(
              "FileDialog",
              "fileChooserDir",
              System.getProperty("user.dir")));
      absFileName.append(File.separator).append(fileName);
      fileName = absFileName.toString();
    }

    if (!fileName.toLowerCase().endsWith(".jpc")) {
      fileName = fileName + ".jpc";
    }

    return fileName;
  }

  /**
   * Returns true only when the user answers No to the overwrite prompt; if any input resolves to
   * the same name as the output, an extra warning is put in front of the message.
   */
  private boolean keepAlreadyExisting(String output, String[] inputs) {
	File f = new File(output);

	// Check if output file already exists
	if(f.exists()) {
	  String msg = JPResourceManager.getInstance().getMessage("fileExists", f.getPath());

	  // Check if the output file name matches one of the input files
	  for(int i = 0; i < inputs.length; i++) {
	    if(output.equals( checkFileName(inputs[i]))) { // check for matching full names with/without path
	  	  String inputIsOutputMsg = JPResourceManager.getInstance().getMessage("mergeWarnInIsOut", output);
	  	  msg = inputIsOutputMsg + msg;
	  	}
	  }

	  String title = JPResourceManager.getInstance().getTitle("mergeWarnInIsOut");
  	 	int rc = JOptionPane.showConfirmDialog(DrataFen.app.getTopFrame(), msg, title,
  	 										   JOptionPane.YES_NO_OPTION);
	 	if (rc == JOptionPane.NO_OPTION) return true;
	}
	return false;
  }

  /**
   * An error puts the whole log into a single error entry; otherwise a warning header is followed
   * by one warning entry per log line, and reading from the in-memory reader is not expected to
   * fail.
   */
  private void setSystemMessages(final String msg, boolean error) {
    final SystemMessageList sl = SystemMessageList.getInstance();
    if (error)
      sl.addToMessageList(new FormattedMsgJDK15(
          FormattedMsg.SEVERITY_ERROR, "mergeError",
          new Object[] { msg }));
    else {
      sl.addToMessageList(new FormattedMsgJDK15(
          FormattedMsg.SEVERITY_WARNING, "mergeWarningHeader", null));
      BufferedReader br = new BufferedReader(new StringReader(msg));
      try {
	while (true) {
	  String line = br.readLine();
	  if (line == null) break;
	  sl.addToMessageList(new FormattedMsgJDK15(
	      FormattedMsg.SEVERITY_WARNING, "mergeWarning",
	      new Object[] { line }));
	}
      } catch (IOException e) {
      }
    }
  }

  /**
   * Requires a regular file, so a directory path is rejected.
   */
  boolean fileExists(String fileName)
  {
    return new File(fileName).exists() && new File(fileName).isFile();
  }

  /**
   * Snapshot entries contribute their file path and non-empty String entries are checked; the
   * first missing file shows an error and empties the result so no merge starts, and null is
   * returned when nothing is selected.
   */
  String[] getInputFiles()
  {
    Object selected[] = multiSelectList.getSelectedValues();
    if (selected != null && selected.length > 0)
    {
      Vector v = new Vector();
      for (int i=0; i<selected.length; i++)
      {
        if(selected[i] instanceof Snapshot) {
          v.addElement(((Snapshot)selected[i]).getFile().toString());
        }
        else
        {
          String fileName = (String) selected[i];
          if (fileName.length() != 0)
          {
            if (!fileExists(fileName))
            {
              String text = JPResourceManager.getInstance().getMessage("fileNotFound", fileName);
              String title = JPResourceManager.getInstance().getTitle("fileNotFound");
              JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), text, title, JOptionPane.ERROR_MESSAGE);
              v = new Vector();
              break;
            }
            v.addElement(fileName);
          }
        }
      }
      return JPUtil.vectorToStringList(v);
    }
    return null;
  }

  /**
   * At least two selected entries are required, since a merge needs more than one snapshot.
   */
  protected boolean allowEnableOKbutton()
  {
    return (output_file != null && output_file.getText().length() > 0 &&
            multiSelectList != null && multiSelectList.getSelectedIndices().length > 1);
  }

  /**
   * The output field gets a single-file save dialog; the input field gets a multi-open dialog
   * whose files are joined with the path separator for Add to split later.
   */
  void browse(JPTextField textField)
  {
    JPFileDialog fileDialog = new JPFileDialog(this, false);
    fileDialog.setAcceptAllFileFilterUsed(false);
    File file;
    if (textField == output_file)
    {
      file =  fileDialog.showDialog(JPFileDialog.SAVE, JPResourceManager.getInstance().getLabel("selectOutput"), "jpc", "covSnapshotExtension");
      if(file != null) {
        textField.setText(file.toString());
        textChanged(textField);
      }
    }
    else
    {
      fileDialog.setMultiSelectionEnabled(true);
      file =  fileDialog.showDialog(JPFileDialog.MULTI_OPEN, JPResourceManager.getInstance().getLabel("selectInput"), "jpc", "covSnapshotExtension");
      // Stops if the dialog returned no file or the returned file does not exist.
      if(file == null || !file.exists()) return;
      File allfiles[] = fileDialog.getSelectedFiles();
      StringBuffer files = new StringBuffer();
      for (int i = 0; i < allfiles.length; i++) {
	if (i > 0) files.append(PATH_SEPARATOR);
	files.append(allfiles[i].getPath());
      }
      textField.setText(files.toString());
      inputFileTextChanged();
    }
  }
}
