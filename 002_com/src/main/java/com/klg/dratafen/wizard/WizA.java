/*
 * First wizard step, where the user chooses an application-server target or a standalone
 * application. The server option is disabled and deselected when Utils reports no application
 * servers. On exit, the choice is stored on the run settings as isJ2SE. getNext sends the wizard
 * to the configuration-selection page if the matching configuration manager already has named
 * configurations, otherwise to a setup page for that kind.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.obnero.integration.Module;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

public class WizA extends SettingsWizardPanel {

  private JToggleButton appServerButton;
  private JToggleButton applicationButton;

  /**
   * The two radio buttons share a ButtonGroup, so exactly one of them is selected at a time.
   */
  protected JComponent createBody() {
    JComponent mainPanel = super.createBody();

    JComponent textArea = createTextArea("applicationChoice");
    mainPanel.add(textArea, BorderLayout.NORTH);

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    appServerButton = new JRadioButton(JPResourceManager.getInstance().getString("j2eeChoice"));
    Utils.add(appServerButton, panel, 0, 0, 1, 1, GridBagConstraints.NONE, null, 0d, 0d,
        GridBagConstraints.WEST);
    applicationButton = new JRadioButton(JPResourceManager.getInstance().getString("j2seChoice"));
    Utils.add(applicationButton, panel, 0, 1, 1, 1, GridBagConstraints.NONE, null, 0d, 0d,
        GridBagConstraints.WEST);
    // An empty label with weights 1 and 0.7 takes up the leftover grid space, which keeps the
    // buttons in the top-left corner.
    Utils.add(new JLabel(""), panel, 1, 5, 4, 1, GridBagConstraints.BOTH, null, 1d, .7d);
    ButtonGroup group = new ButtonGroup();
    group.add(appServerButton);
    group.add(applicationButton);

    // Might as well disable appServer button if there are no application servers.
    Module[] mods = Utils.getAppServers();
    // A null or empty module array disables the server button and preselects the application
    // button; otherwise the server button is preselected.
    boolean noServers = (mods == null || mods.length == 0);
    appServerButton.setEnabled(!noServers);
    appServerButton.setSelected(!noServers);
    applicationButton.setSelected(noServers);

    mainPanel.add(BorderLayout.CENTER, panel);
    return mainPanel;
  }

  protected void exit(WizardPanel next) {
    // The value depends only on the server button, so when that button is disabled the run is
    // recorded as J2SE.
    getRunSettings().setIsJ2SE(!appServerButton.isSelected());
    super.exit(next);
  }

  public String getHelpText() {
    return "app_toc.html";
  }

  public String getTitle() {
    return "step1applicationTitle";
  }

  public String getNext() {
    // Reads the live button state. For example, server chosen with zero J2EE configuration names
    // gives WizB; application chosen with one J2SE name gives WizSelectConfiguration.
    if (appServerButton.isSelected()) {
      if (J2EEConfigurationManager.getInstance().getConfigurationNames().size() != 0) {
        return "com.klg.dratafen.wizard.WizSelectConfiguration";
      } else {
        return "com.klg.dratafen.wizard.WizB";
      }
    } else {
      if (J2SEConfigurationManager.getInstance().getConfigurationNames().size() != 0) {
        return "com.klg.dratafen.wizard.WizSelectConfiguration";
      } else {
        return "com.klg.dratafen.wizard.WizB3";
      }
    }
  }

}
