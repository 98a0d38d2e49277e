package com.klg.dratafen;

import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPTextField;
import com.klg.dratafen.layouts.JPAlignerLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Base class for dialogs that deal with remote programs.
 */

public abstract class AbstractRemoteDialog extends JPDialog implements ActionListener
{
  /** Maximum port number we support. */
  public static final int MAXIMUM_PORT = 65535;

  /** Dialog name to reuse last values from. */
  protected String mDialogName;

  /** Input components of the dialog. */
  protected JPTextField mHostField;
  protected JPComboBox mPortChooserBox;
  protected JPComboBox mSnapshotDirBox;
  protected JPButton mBrowseButton;

  /** Whether to display mHost or not */
  private boolean mShowHost;
  /** Whether to display the mSnapshotDirBox or not */
  private boolean mShowSnapshotDirBox;

  protected JPPanel mPanel;

  /**
   * Constructs the dialog.
   * @param inDialogName dialog name (retrieve properties from)
   * @param inShowHost false to disable the mHost option
   * @param inShowSnapshotDirBox false to disable the mSnapshotDirBox (defaults to current settings)
   */
  public AbstractRemoteDialog(String inDialogName, boolean inShowHost, boolean inShowSnapshotDirBox)
  {
    super(inDialogName, true, false);

    mDialogName = inDialogName;
    mShowHost = inShowHost;
    mShowSnapshotDirBox = inShowSnapshotDirBox;

    setDrawingArea(mPanel = new JPPanel());
    // The layout has three columns. Every row must add exactly three components (label, input,
    // filler or button), or later rows shift.
    mPanel.setLayout(new JPAlignerLayout(3, 10, 10));

    if (mShowHost)
    {
      mPanel.add(new JPLabel("hostName"));
      mPanel.add(mHostField = new JPTextField());
      // The empty label fills the third column of the host row.
      mPanel.add(new JPLabel(""));
    }

    mPanel.add(new JPLabel("portNumber"));
    mPanel.add(mPortChooserBox = new JPComboBox(mDialogName, "portChooser"));
    mPanel.add(new JPLabel(""));
    mPortChooserBox.setPreferredSize(JPUtil.combobox_dimensions);

    if(mShowSnapshotDirBox)
    {
      mSnapshotDirBox = new JPComboBox(mDialogName, "snapshotDirChooser");
      mPanel.add(new JPLabel("snapshotDir"));
      mPanel.add(mSnapshotDirBox);
      // The browse button takes the third column of the directory row.
      mPanel.add(mBrowseButton = new JPButton("attachBrowse"));
      mBrowseButton.addActionListener(this);
      mSnapshotDirBox.setPreferredSize(JPUtil.combobox_dimensions);
    }

    add(mPanel);

    // This must run after the fields are created, because it writes stored values into them.
    readIniValues();

    if (mShowHost)
    {
      // The host field exists only when it is shown, so it is registered only then.
      setMandatory(mHostField);
      setOKbuttonTarget(mHostField);
    }
    setMandatory(mPortChooserBox);
    setOKbuttonTarget(mPortChooserBox.getTextField());
    if(mShowSnapshotDirBox)
    {
      setMandatory(mSnapshotDirBox);
      setOKbuttonTarget(mSnapshotDirBox.getTextField());
    }
    setResizable(false);
  }

  /**
   * Reads the run settings for local/remote execution or attaching.
   * @return RunSettings description
   */
  abstract public RunSettings getRunSettings();


  /**
   * @return a String representing the host name to connect to. Only to be used when the host choice is displayed
   */
  public String getHostName()
  {
    // This requires the host row to be shown. Otherwise mHostField is null and, with assertions
    // off, this throws NullPointerException.
    assert mShowHost : "Method not expected to be used when mShowHost is null";
    return mHostField.getText().trim();
  }

  /**
   * @return a number representing the port number to connect on. -1 if it's invalid
   */
  public int getPortNumber()
  {
    int result;

    // Empty text, non-digits, surrounding spaces or values beyond int range all throw and become
    // -1, which checkPort rejects.
    try { result = Integer.valueOf(mPortChooserBox.getText()).intValue(); }
    catch(NumberFormatException exc) { result = -1; }
    return result;
  }

  /**
   * @return Name of the snapshot directory from panel if present, otherwise from current settings. Can be null if
   *         field's content is invalid 
   */
  public String getSnapshotDirectory()
  {
    // With the box hidden, the configured directory is returned without checking that it exists.
    if(!mShowSnapshotDirBox)
      return RunSettingsMgr.getInstance().getCurrentSettings().getVM().getSnapshotDir();
    else
    {
      String dirName = mSnapshotDirBox.getText();
      File dir = new File(dirName);
      // Only an existing directory passes. A relative name resolves against the working directory.
      // Null tells checkPath the value is invalid.
      return dir.isDirectory() ? dir.getAbsolutePath() : null;
    }
  }

  /**
   * Act on <code>ActionEvent</code>. Processes the OK, Cancel and browse buttons.
   * @param inEvent event we're acting on
   */
  public void actionPerformed(ActionEvent inEvent)
  {
    JPResourceManager mgr = JPResourceManager.getInstance();
    // On OK the dialog closes and values are saved only when both
    // checks pass.
    if (getButtonHit(inEvent) == OK)
    {
      // Check that port number is valid
      if(checkPort() && checkPath())
      {
        writeIniValues();

        // Restore apps default menubar
        DrataFen.app.getTopFrame().restoreMenubar();

        super.actionPerformed(inEvent);
      }

      else
      {
        // Only one error is shown per click, and the port error takes precedence.
        if(!checkPort())
        {
          String errMsg = mgr.getLabel("invalidPort");
          String title = mgr.getTitle("invalidPort");
          JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), errMsg, title, JOptionPane.ERROR_MESSAGE);

        }
        else if(!checkPath())
        {
          String errMsg = mgr.getLabel("invalidPath");
          String title = mgr.getTitle("invalidPath");
          JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), errMsg, title, JOptionPane.ERROR_MESSAGE);
        }
      }

      // The return stops the OK case from reaching the browse-button test below.
      return;
    }
    else if (getButtonHit(inEvent) == CANCEL)
    {
      // Cancel hit
      super.actionPerformed(inEvent);
      return;
    }
    // No buttons hit? Is it the browse ?
    else if (inEvent.getSource() == mBrowseButton)
    {
      // The browse button is only created when the directory box is shown.
      assert mShowSnapshotDirBox : "Browser button not expected to exist";

      JPFileDialog browseDialog = new JPFileDialog(this, "snapshotDirSelectDialog");
      browseDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      File fdir = browseDialog.showDialog(JPFileDialog.OPEN, "snapshotDirSelect", null, null);
      // A cancelled dialog or a missing directory leaves the box unchanged.
      if((fdir == null) || !fdir.exists())
        return;

      mSnapshotDirBox.setText(fdir.getAbsolutePath()); 
      mSnapshotDirBox.insert(fdir.getAbsolutePath());
    }
    else
    {
      super.actionPerformed(inEvent);
    }
  }

  /**
   * Check port is valid.
   * @return true if the port number if valid
   * NOTE: valid port numbers are from 1 to 65535 according to RFC793 (TCP) and RFC768 (UDP)
   */
  protected boolean checkPort()
  {
    // Zero, negative values and the -1 parse failure are rejected. 65535 is the highest accepted
    // port.
    int portNumber = getPortNumber();
    return (portNumber > 0) && (portNumber <= MAXIMUM_PORT);
  }

  /**
   * @return true if the Directory set by the user is valid 
   */
  protected boolean checkPath()
  {
    return getSnapshotDirectory() != null;
  }

  /**
   * Read ini values (last MRU entries for instance).
   */
  protected void readIniValues()
  {
    if (mShowHost)
    {
      // "localhost" is used when the ini file has no host entry.
      String hostName = JPIniFileManager.getInstance().getIniString(mDialogName, "hostName", "localhost");
      mHostField.setText(hostName);
    }
    mPortChooserBox.readIniValues(mDialogName);
    // This is the default port when no stored value exists.
    if(mPortChooserBox.getText().length() == 0)
      mPortChooserBox.setText("52991");

    if(mShowSnapshotDirBox)
    {
      mSnapshotDirBox.readIniValues(mDialogName);
      // An empty stored directory falls back to the current VM settings.
      if(mSnapshotDirBox.getText().length() == 0)
      {
        mSnapshotDirBox.setText(RunSettingsMgr.getInstance().getCurrentSettings().getVM().getSnapshotDir());
      }
    }

  }

  /**
   * Saves ini values.
   */
  protected void writeIniValues()
  {
    if (mShowHost)
    {
      // The host is trimmed the same way as in getHostName, so the saved and used values match.
      JPIniFileManager.getInstance().setIniValue(mDialogName, "hostName", mHostField.getText().trim());
    }
    // This is only reached after checkPort and checkPath pass, so invalid values are never
    // written.
    mPortChooserBox.writeIniValues(mDialogName);
    if(mShowSnapshotDirBox)
    {
      mSnapshotDirBox.writeIniValues(mDialogName);
    }
  }



}
