/*
 * Wizard page that embeds a SetupDialog panel for the application-server module stored in the
 * wizard variable "appServerName", pre-filled from the "integration" variable. Next is blocked
 * with an error box while Validate_Setup returns a message. On exit, the integrated flag, the
 * integration name and the new configuration are written back as wizard variables. When the wizard
 * stops normally for a non-J2SE run, a dirty setup is saved.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.integration.ChooseConfigDialog;
import com.klg.dratafen.integration.JPRunner;
import com.klg.dratafen.integration.SetupDialog;
import com.obnero.integration.Configuration;
import com.obnero.integration.Module;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class WizAppServerIntegration extends SettingsWizardPanel {

  private SetupDialog setupDialog;

  private JPanel appServerPanel;
  private JPanel body;

  private Module module;
  private JScrollPane sp;

  /**
   * Resolved against the parent directory of the canonical install home; the help file name is
   * appended to it.
   */
  private static final String MODULE_HELP_FOLDER = "modules//doc";

  public final void actionPerformed(ActionEvent e) {
    // Only Next is validated; a null message lets the move continue, and other buttons go straight
    // to super.
    if (e.getSource() == nextButton) {
      String msg = validateFields();
      if (msg != null) {
        JOptionPane.showMessageDialog(wizard.getParent(), msg,
            JPResourceManager.getInstance().getString("ErrorMessageBoxTitle"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    super.actionPerformed(e);
  }

  protected JComponent createBody() {
    body = (JPanel) super.createBody();
    JComponent prompt = createTextArea("integrationQuestion");
    prompt.setBorder(new EmptyBorder(5, 5, 0, 0));
    body.add(prompt, BorderLayout.NORTH);
    body.setBorder(BorderFactory.createEtchedBorder());

    // Created once per body and reused each time the page is entered.
    setupDialog = new SetupDialog(SetupDialog.AS_MODE);

    return body;
  }

  public void enter(WizardPanel previous) {
    super.enter(previous);

    module = (Module) wizard.getVariable("appServerName");
    Configuration config = (Configuration) wizard.getVariable("integration");
    // Removing the previous scroll pane keeps repeated visits from stacking panes in the center
    // area.
    if (sp != null) {
      body.remove(sp);
    }
    appServerPanel = setupDialog.getPanel();

    // The module is given to ChooseConfigDialog before the setup GUI is built from the module and
    // config.
    ChooseConfigDialog.getInstance().setMod(module);
    setupDialog.GUIDisplaySetup(module, config, false);
    setupDialog.RemoveButtons();

    sp = new JScrollPane(appServerPanel);
    sp.setBorder(new EmptyBorder(5, 5, 5, 5));
    body.add(sp, BorderLayout.CENTER);
  }

  protected void exit(WizardPanel next) {
    super.exit(next);

    // Runs after super.exit, so these variables hold the dialog's current name and configuration
    // for later pages.
    wizard.setVariable("integrated", Boolean.TRUE);
    wizard.setVariable("integration_id", setupDialog.getIntegrationName());
    wizard.setVariable("integration", setupDialog.getNewConfig());
  }

  public String getTitle() {
    return "step1applicationTitle";
  }

  public String getHelpText() {
    // Example: home "app/bin" is canonicalized, its parent "app" is taken, and the help file is
    // looked up in "app/modules//doc". If there is no home or no file name, or the file is
    // missing, it falls back to integrate_toc.html.
    Module module = (Module) wizard.getVariable("appServerName");
    String helpFilename = (JPRunner.getInstance()).getHelpFile(module);

    String dratafenInstallDir = JPApplication.getHome();
    if (dratafenInstallDir != null && helpFilename != null) {
      File hRoot = new File(dratafenInstallDir);
      try {
        hRoot = hRoot.getCanonicalFile();
      } catch (IOException e) {
      }
      hRoot = hRoot.getParentFile();
      hRoot = new File(hRoot, MODULE_HELP_FOLDER);
      File helpfile = new File(hRoot, helpFilename);
      if (helpfile.exists()) {
        return helpfile.toString();
      }
    }
    return "integrate_toc.html";
  }

  public String getNext() {
    // Memory analysis goes to the configuration page. Every other code goes to
    // AppServerElements.
    switch (getRunSettings().getFunction()) {
      case ProbeAction.MEMORY_MODE:
        return "com.klg.dratafen.wizard.WizConfigurationPage";

      default:
        return "com.klg.dratafen.wizard.AppServerElements";
    }
  }

  protected String validateFields() {
    return setupDialog.Validate_Setup();
  }

  public void wizardStopped() {
    // Saves only after a normal finish on a non-J2SE run, and only when the dialog reports unsaved
    // changes.
    if (wizard.terminatedNormally() && !getRunSettings().isJ2SE()) {
      // Save settings (in case they were changed)
      if (setupDialog.getDirty()) {
        setupDialog.Save_Setup();
      }
    }
  }

}
