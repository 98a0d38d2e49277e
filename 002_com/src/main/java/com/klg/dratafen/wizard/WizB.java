/*
 * Builds the wizard page where the user picks an application server and one of its integration
 * configurations, or ticks a box to skip integration. createBody fills the server combo from Utils
 * and preselects a default module. enter, and processEvent when the event comes from the server
 * combo, call synchConfiguration, which reloads the configuration combo and sets
 * hasAnyConfigurations. getNext reads both combos to store integration_id, integration and
 * integrated as wizard variables and choose the next page class, and exit stores the selected
 * Module as appServerName. setHelp and pushHelp keep a stack of help URLs that drives the help
 * back button.
 */
package com.klg.dratafen.wizard;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.integration.ChooseConfigDialog;
import com.klg.dratafen.integration.JPIntegrate;
import com.klg.dratafen.launchpad.ModifiedListener;
import com.raldaro.commonui.panel.PreferredHeightPanel;
import com.obnero.integration.Configuration;
import com.obnero.integration.Module;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Presents the user with a choice of available application servers and
 * their integration configurations.
 */
public class WizB extends SettingsWizardPanel {

  /**
   * Its row indices must match the modules array, because exit, getNext and synchConfiguration all
   * index modules with its selected index.
   */
  private JComboBox appServerCombo;
  /**
   * Holds this module's configuration names followed by the create-new entry, or only the
   * create-new entry when the module has none.
   */
  private JComboBox idCombo;
  private JCheckBox skipBox;
  /**
   * True only when synchConfiguration found at least one configuration for the selected module;
   * getNext uses it to decide whether an idCombo index can point into the configuration list.
   */
  private boolean hasAnyConfigurations = false;

  static ImageIcon integratedIcon = IconManager.getInstance().getIcon("integrated.gif");
  static ImageIcon notIntegratedIcon = IconManager.getInstance().getIcon("notintegrated.gif");
  private static final String NAS = "NoApplicationServersFound";
  /**
   * Static, so all instances share one array; createBody writes the localized placeholder into its
   * only slot before the array is used as combo content.
   */
  private static final String[] noAppServers = new String[1];

  /**
   * Resolved once at class initialisation; synchConfiguration appends this entry after any real
   * configurations, which is why its index equals the configuration count.
   */
  private static final String createNewIntegration = JPResourceManager.getInstance().getString("CreateNewIntegration");

  private String[] appServers;

  private Module[] modules;

  /**
   * Resets help navigation so the next pushHelp starts a fresh history; back then stays disabled
   * until a second URL is pushed.
   */
  protected void clearHelpHistory() {
    //nothing to go back to in the help pane
    helpBackButton.setEnabled(false);
    //no history either
    stack.clear();
  }

  protected JComponent createBody() {
    JComponent body = super.createBody();
    JComponent textArea = createTextArea("applicationServerQuestion");
    body.add(textArea, BorderLayout.NORTH);

    noAppServers[0] = JPResourceManager.getInstance().getString(NAS);
    // A null result makes the server combo show only the placeholder; otherwise the visible names
    // must be in the same order as modules for index lookups to pick the right Module.
    modules = Utils.getAppServers();

    if (modules != null) {
      appServers = Utils.getAppServerVisibleNames();
    }
    else {
      appServers = noAppServers;
    }
    appServerCombo = new JComboBox(appServers);
    
    //default app server
    Module defaultModule = Utils.getModuleFromName("");
    for(int i=0; modules != null && i<modules.length; i++) {
      if(defaultModule == modules[i]) {
        appServerCombo.setSelectedIndex(i);
      }
    }

    EmptyBorder labelBorder     = new EmptyBorder(0,7,3,0);
    // One listener instance is shared by both combos.
    ModifiedListener modified   = new ModifiedListener();

    JPanel appServerPanel = new PreferredHeightPanel();
    appServerPanel.setLayout(new BorderLayout());

    JLabel appServerLabel = new JLabel(
                            JPResourceManager.getInstance().getString("ApplicationServer"));
    appServerLabel.setBorder(labelBorder);
    appServerPanel.add(appServerLabel, BorderLayout.NORTH);    

    JPanel serverContainerPanel = new PreferredHeightPanel();
    serverContainerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    appServerCombo.addActionListener(modified);
    // Registering this page as well routes server changes to processEvent, which resynchronises
    // the configuration combo.
    appServerCombo.addActionListener(this);
    serverContainerPanel.add(appServerCombo);
    appServerPanel.add(serverContainerPanel, BorderLayout.CENTER);
    
    idCombo = new JComboBox();
    // The height is read before setPreferredSize overrides it, so both combos get width 210 and
    // the server combo's natural height and line up.
    Dimension comboSize = new Dimension(210, (int) appServerCombo.getPreferredSize().getHeight());
    appServerCombo.setPreferredSize(comboSize);
    idCombo.setPreferredSize(comboSize);
    
    JPanel appIDPanel = new PreferredHeightPanel();
    appIDPanel.setLayout(new BorderLayout());

    JLabel appIDLabel = new JLabel(
                            JPResourceManager.getInstance().getString("IntegrationID"));
    appIDLabel.setBorder(new EmptyBorder(0, 3, 3, 0));
    appIDPanel.add(appIDLabel, BorderLayout.NORTH);    

    JPanel idContainerPanel = new PreferredHeightPanel();
    idContainerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    idCombo.addActionListener(modified);
    idContainerPanel.add(idCombo);
    appIDPanel.add(idContainerPanel, BorderLayout.CENTER);

    JPanel labelPanel = new PreferredHeightPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    labelPanel.add(appServerPanel);
    labelPanel.add(appIDPanel);

    skipBox = new JCheckBox(JPResourceManager.getInstance().getString("skipint"));
    JPanel skipPanel = new PreferredHeightPanel();
    skipPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
    skipPanel.setLayout(new GridLayout(0, 1));
    skipPanel.add(skipBox);

    JPanel choicesPanel = new JPanel();
    choicesPanel.setLayout( new BoxLayout( choicesPanel, BoxLayout.Y_AXIS ));
    choicesPanel.setBorder( new EmptyBorder(10, 10, 10, 10));
    choicesPanel.add( labelPanel );
    choicesPanel.add(Box.createVerticalStrut(15));
    choicesPanel.add( skipPanel );
    
    body.add(choicesPanel, BorderLayout.CENTER);

    return body;
  }
  /**
   * integrated is reset to FALSE on every entry; only getNext sets it back to TRUE, and only when
   * an existing configuration is chosen.
   */
  public void enter(WizardPanel from){
    super.enter(from);
    wizard.setVariable("integrated", Boolean.FALSE);
    synchConfiguration();
  }

  protected void exit(WizardPanel newPanel) {
    // The Module object itself is stored, not its name; the configuration page later casts
    // appServerName back to Module.
    wizard.setVariable("appServerName", modules[appServerCombo.getSelectedIndex()]);
    super.exit(newPanel);
  }

  public String getHelpText(){
    return "appserver_toc.html";
  }
  
  public String getTitle(){
    return "step1applicationTitle";
  }
  
  /**
   * Skipping clears the three integration variables and routes by function: memory mode goes to
   * WizConfigurationPage, every other mode to AppServerElements. Otherwise the stored integration
   * is reset before the selection is read. Example: configurations A and B give a combo of [A, B,
   * create-new]; picking A stores A and marks integrated, while picking create-new gives index 2,
   * which equals the configuration count, so nothing is stored and the flow goes to
   * WizAppServerIntegration.
   */
  public String getNext(){
    if (skipBox.isSelected()) {
      wizard.setVariable("appServerName", "");
      wizard.setVariable("integration_id", "");
      wizard.setVariable("integration", null);
      switch(getRunSettings().getFunction()){
      case ProbeAction.MEMORY_MODE:
        return "com.klg.dratafen.wizard.WizConfigurationPage";
      default:
        return "com.klg.dratafen.wizard.AppServerElements";
      } 
    }

    //store the selected integration configuration of this module, if any, for later
    wizard.setVariable("integration_id", null);
    wizard.setVariable("integration", null);

    if (hasAnyConfigurations) {
      // the combo lists the configurations in order, followed by the create-new entry
      int index = idCombo.getSelectedIndex();
      // The list is fetched again here, and the index mapping holds only while it has the same
      // order as the string list used to fill the combo.
      Configuration[] configs = JPIntegrate.getInstance().ListConfig(modules[appServerCombo.getSelectedIndex()]);
      if(index != configs.length) {
        Configuration config = configs[index];
        wizard.setVariable("integration_id", config.getName());
        wizard.setVariable("integrated", Boolean.TRUE);
        wizard.setVariable("integration", config);
      }
    }

    // This is a reference comparison, so it matches only the Boolean.TRUE constant, which is the
    // value this class stores.
    if(wizard.getVariable("integrated") == Boolean.TRUE) {
      switch(getRunSettings().getFunction()){
      case ProbeAction.MEMORY_MODE:
        return "com.klg.dratafen.wizard.WizConfigurationPage";
      default:
        return "com.klg.dratafen.wizard.AppServerElements";
      } 
    }
    return "com.klg.dratafen.wizard.WizAppServerIntegration";
  }
  
  /**
   * Back is enabled only once the stack holds more than one URL, so there is a previous page to
   * return to.
   */
  void pushHelp(URL url){
    stack.push(url);
    helpBackButton.setEnabled(stack.size() > 1);    
  }
  
  public void processEvent(ActionEvent evt) {
    super.processEvent(evt);
    if(evt.getSource() == appServerCombo) {
      synchConfiguration();
    }
  }

  /**
   * UpdateConfiguration runs before the list is read, and ChooseConfigDialog is told the current
   * module. When there are configurations, the previous integration_id is reselected if it is
   * still listed, and index 0 is used otherwise. Example: with [A, B, create-new], a last-known
   * value of B selects index 1, while Z makes getIndexOf return -1, which becomes 0. With none,
   * the combo holds only the create-new entry and no selection is forced.
   */
  private void synchConfiguration() {
    JPIntegrate.UpdateConfiguration();
    Module module = modules[appServerCombo.getSelectedIndex()];
    ChooseConfigDialog.getInstance().setMod(module);
    hasAnyConfigurations = false;
    String[] configs = JPIntegrate.getInstance().ListConfigString(module);
    if(configs != null && configs.length > 0) {
      idCombo.setModel(new DefaultComboBoxModel(configs));
      idCombo.addItem(createNewIntegration);
      hasAnyConfigurations = true;
    }
    else {
      String[] selector = { JPResourceManager.getInstance().getString("CreateNewIntegration") };
      idCombo.setModel(new DefaultComboBoxModel(selector));
    }
    if(hasAnyConfigurations) {
      String lastKnown = (String) wizard.getVariable("integration_id");
      int index = 0;
      if(lastKnown != null) {
        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) idCombo.getModel();
        index = comboModel.getIndexOf(lastKnown);
      }
      idCombo.setSelectedIndex(index < 0 ? 0 : index);
    }
  }
  
  /**
   * An existing local file path takes precedence over Utils.getURL. A MalformedURLException is
   * logged at FINE and leaves helpURL null, and that null is still passed to setPage and pushed
   * onto the history.
   */
  protected void setHelp(String url){
    if (helpPane == null || url == null) return;
    File inFile = new File(url);
    URL helpURL = null;
    try {
      if (inFile.exists()) {
        helpURL = inFile.toURL();
      }
      else {
        helpURL = Utils.getURL(url);
      }
    }
    catch (MalformedURLException ex) {
      Logger.getLogger(JPLogger.GENERAL.getName()).log( Level.FINE, new StringBuffer().append("unable to setHelp to: ").append(url).toString(),ex );
    }
    Utils.setPage(helpPane, helpURL);  
    pushHelp(helpURL);
  }
  
}
