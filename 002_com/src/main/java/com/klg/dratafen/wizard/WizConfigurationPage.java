/*
 * Page where the user names the configuration being created. Next is enabled only while the
 * trimmed name is non-empty. A Next click goes through actionPerformed, which checks the name in
 * the J2SE or J2EE configuration manager and, if it is taken, shows an error dialog without
 * advancing. getNext routes by J2SE or J2EE and function mode to a filter page or WizJ. When the
 * wizard ends normally with newConfiguration set to TRUE, wizardStopped builds a configuration
 * from variables stored by earlier pages, adds it as active and commits.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.ErrorDescription;
import com.klg.dratafen.ErrorDialog;
import com.klg.dratafen.ErrorPanel;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.configurations.AbstractConfigurationManager;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.raldaro.commonui.panel.PreferredHeightPanel;
import com.obnero.integration.Module;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * For users wishing to save this configuration for later use.
 */
public class WizConfigurationPage extends SettingsWizardPanel implements DocumentListener {

  private JTextField nameField;
  private JPTextArea textArea;

  protected JComponent createBody() {
    JComponent body = super.createBody();

    // The text area must exist before setTextArea fills it; enter refreshes it again, since the
    // J2SE or J2EE choice may change between visits.
    textArea = new JPTextArea(true);
    setTextArea();

    body.add(textArea, BorderLayout.NORTH);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0,1));
    JLabel nameLabel = new JLabel(JPResourceManager.getInstance().getString("Name"));
    nameLabel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
    mainPanel.add(nameLabel, BorderLayout.NORTH);    

    JPanel container = new PreferredHeightPanel();
    container.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

    nameField = new JTextField(35);
    container.add(nameField);
    mainPanel.add(container, BorderLayout.CENTER);
    body.add(mainPanel, BorderLayout.CENTER);
    nameField.getDocument().addDocumentListener(this);
    
    return body;
        
  }
  
  /**
   * The J2SE or J2EE label text is inserted as argument 0 of the WizConfigurationPageText message.
   */
  private void setTextArea() {
    final String key = getRunSettings().isJ2SE() ?
                       "manageJ2SEConfigurationsLabel" :
                       "manageJ2EEConfigurationsLabel";
    String labelText = JPResourceManager.getInstance().getString(key);
    String message = JPResourceManager.getInstance().getMessage("WizConfigurationPageText", new Object[] { labelText});
    textArea.setText(message);
  }
  
 
  
  /**
   * Memory mode goes to WizJ for both kinds, and an unrecognised mode falls back to the
   * performance filter page.
   */
  public String getNext(){
    if (!getRunSettings().isJ2SE()) {
      // J2EE
      switch (getRunSettings().getFunction()) {
        case ProbeAction.MEMORY_MODE:
          return "com.klg.dratafen.wizard.WizJ";
        case ProbeAction.PERFORMANCE_MODE:
          return "com.klg.dratafen.wizard.WizJ2EEPerformanceFilters";
        case ProbeAction.COVERAGE_MODE:
          return "com.klg.dratafen.wizard.WizJ2EECoverageFilters";
        default:
          return "com.klg.dratafen.wizard.WizJ2EEPerformanceFilters";
      }
    }
    else {
      // J2SE
      switch (getRunSettings().getFunction()) {
        case ProbeAction.MEMORY_MODE:
          return "com.klg.dratafen.wizard.WizJ";
        case ProbeAction.PERFORMANCE_MODE:
          return "com.klg.dratafen.wizard.WizJ2SEPerformanceFilters";
        case ProbeAction.COVERAGE_MODE:
          return "com.klg.dratafen.wizard.WizJ2SECoverageFilters";
        default:
          return "com.klg.dratafen.wizard.WizJ2SEPerformanceFilters";
      }
    }
  }
  
  public String getTitle() {
    return "step1applicationTitle";
  }
  
  /**
   * Only Next clicks are checked; any other source goes straight to the superclass. The name is
   * trimmed, so " cfg " collides with an existing cfg. Returning early skips the superclass
   * handling, so the page does not advance.
   */
  public final void actionPerformed(ActionEvent evt) {
    if(evt.getSource() == nextButton) {
      AbstractConfigurationManager configurationMgr;
      if (getRunSettings().isJ2SE()) {
        configurationMgr = J2SEConfigurationManager.getInstance();
      }
      else {
        configurationMgr = J2EEConfigurationManager.getInstance();
      }

      if (configurationMgr.configurationNameExists(nameField.getText().trim())){
        Vector descriptions = new Vector();
        ErrorPanel body = new ErrorPanel("ConfigurationNameExistsHelp", new PreferredHeightPanel());
        descriptions.add(new ErrorDescription("ConfigurationNameExistsLabel",body));
        ErrorDialog eDialog = new ErrorDialog("CreateConfigurationErrors", descriptions);
        eDialog.pack();
        eDialog.setVisible(true);
        return;
      }
    }
    super.actionPerformed( evt );
  }
  
  /**
   * updateNext runs here because a name typed on an earlier visit produces no document event.
   */
  protected void enter(WizardPanel from){
    super.enter(from);
    setTextArea();
    updateNext();
  }
  
  protected void exit(WizardPanel newPanel) {
    super.exit(newPanel);
    wizard.setVariable("configurationName", nameField.getText().trim());   
  }

  /**
   * The J2SE branch reads the variables stored by WizB3 and WizB2. The J2EE branch casts
   * appServerName to Module and reads integration_id and j2eeElements, so those variables must
   * hold these types. The name is read from the field again and trimmed.
   */
  public void wizardStopped() {
    if(wizard.terminatedNormally() && wizard.getVariable("newConfiguration") == Boolean.TRUE) {
      if(getRunSettings().isJ2SE()) {
        J2SEConfigurationManager manager = J2SEConfigurationManager.getInstance();
        J2SEConfiguration configuration = new J2SEConfiguration ( nameField.getText().trim(),
                          (String) wizard.getVariable("MainClass"),
                          (String) wizard.getVariable("WorkingDirectory"),
                          (String) wizard.getVariable("JVMName"),
                          (Vector) wizard.getVariable("Arguments"),
                          (Vector) wizard.getVariable("Classpath"), 
                          (Vector) wizard.getVariable("JVMArguments"),
                          (Vector) wizard.getVariable("j2seElements")
                          );
        // commitConfigurations runs after the add, so it sees the new configuration.
        manager.addConfigurationAndMakeActive(configuration);
        manager.commitConfigurations();
      }
      else {
        J2EEConfigurationManager manager = J2EEConfigurationManager.getInstance();
        String appSvrName = ((Module) wizard.getVariable("appServerName")).getName();
        String intID = (String) wizard.getVariable("integration_id");
        J2EEConfiguration configuration = new J2EEConfiguration( nameField.getText().trim(),
                                                                 appSvrName, intID,
                                                                 (Vector)wizard.getVariable("j2eeElements"));
        manager.addConfigurationAndMakeActive( configuration );
        manager.commitConfigurations();
      }
    }
  }

  /**
   * Trimming means a name of only spaces keeps Next disabled.
   */
  private final void updateNext() {
    nextButton.setEnabled( nameField.getText().trim().length() > 0);
  }

  public String getHelpText() {
    return "configuration_name.html";
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateNext();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateNext();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateNext();
  }
}
