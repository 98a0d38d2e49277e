/*
 * Runs the settings wizard from its intro page against a fresh set of run settings. The
 * constructor caches the current settings before replacing them, then stores the new settings, a
 * new-configuration flag and a default file path under the user's home directory as wizard
 * variables. If the wizard ends without terminating normally, the callback restores the cached
 * settings and marks the wizard disabled in the ini file. stop saves the settings to that file. On
 * success it hides the wizard and may start a run; on failure it returns to a page.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.Wizard;
import com.klg.dratafen.WizardCallBackIF;

import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SettingsWizard extends Wizard
{
  protected JTextField mainClassField;

  //////////////////////////////////////////////////////////////////////////////
  //
  // Constructor.
  //
  //////////////////////////////////////////////////////////////////////////////

  public SettingsWizard()
  {
    super(
      null,
      "com.klg.dratafen.wizard.WizIntroPage",
      new WizardCallBackIF()
      {
        public void wizardStopped(Wizard wiz)
        {
          // A wizard that did not terminate normally is treated as cancelled.
          if (!wiz.terminatedNormally())
          {
            // User cancelled the wizard, therefore need to restore cached settings
            RunSettingsMgr.getInstance().restoreCachedSettings();
            // Mark the wizard as disabled in the ini file
            JPIniFileManager.getInstance().setIniValue(SettingsConstants.WIZARD_SECTION, SettingsConstants.WIZARD_DISABLED, Boolean.TRUE.toString());
          }
        }
      },
      new HashMap()
    );
    // First cache the current settings so they can be restored on cancel.
    RunSettingsMgr.getInstance().setCachedSettings();

    // The cache must be taken before newSettings replaces the current settings, or a cancel would
    // restore the new ones.
    RunSettingsMgr.getInstance().newSettings();
    setVariable(SettingsConstants.RUN_SETTINGS, RunSettingsMgr.getInstance().getCurrentSettings());
    setVariable(SettingsConstants.NEW_CONFIGURATION, Boolean.TRUE);
    String fName = new File(System.getProperty("user.home"), JPResourceManager.getInstance().getString("newSettings")).getAbsolutePath();
    setVariable(SettingsConstants.JPL_FILE, fName);
  } // end of constructor



  //////////////////////////////////////////////////////////////////////////////
  //
  // Getting and setting.
  //
  //////////////////////////////////////////////////////////////////////////////

  public JTextField getMainClassField()
  {
    // The field is created on first request with 35 columns, and the same instance is returned
    // afterwards.
    if (mainClassField == null)
      mainClassField = new JTextField(35);
    return mainClassField;
  } // end of getMainClassField

  //////////////////////////////////////////////////////////////////////////////
  //
  // Wizard methods.
  //
  //////////////////////////////////////////////////////////////////////////////

  public void stop()
  {
    // Call super
    super.stop();

    // super.stop runs before the save is attempted.
    boolean saved = saveJPL();
    if (saved)
    {
      getParent().setVisible(false);
      // The run action is triggered unless the GOTOMAIN variable holds Boolean.TRUE.
      if (!getVariable(SettingsConstants.GOTOMAIN).equals(Boolean.TRUE))
      {
        // Start the run
        JPApplication.getActionManager().getAction("run").actionPerformed(null);
      }
    }
    else
    {
      // After a failed save the wizard is shown again at this page.
      show("com.klg.dratafen.wizard.WizJ");
    }
  } // end of stop


  //////////////////////////////////////////////////////////////////////
  //
  // JPL methods.
  //
  //////////////////////////////////////////////////////////////////////

  /**
   * Assume it is a jplfile.
   */
  private final boolean saveJPL()
  {
    String fName = (String)getVariable(SettingsConstants.JPL_FILE);
    try
    {
      RunSettingsMgr.getInstance().saveSettings(fName);
      return true;
    }
    catch(Exception e)
    {
      // The dialog has no parent and shows the exception's own message. Returning false sends stop
      // back into the wizard.
      JOptionPane.showMessageDialog(null, e.getMessage(),
          JPResourceManager.getInstance().getTitle("saveError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

  } // end of saveJPL

} // end of SettingsWizard
