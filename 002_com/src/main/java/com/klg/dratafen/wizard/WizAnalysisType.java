/*
 * Wizard step where the user picks memory, performance or coverage analysis, with memory
 * preselected. On exit, the selected button is mapped to a ProbeAction mode and stored with
 * setFunction on the run settings. The next step is always WizA, whatever was chosen.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

public class WizAnalysisType extends SettingsWizardPanel {

  private JToggleButton memoryButton;
  private JToggleButton performanceButton;
  private JToggleButton coverageButton;

  protected JComponent createBody() {
    JComponent mainPanel = super.createBody();

    JComponent textArea = createTextArea("analysisTypeChoice");
    mainPanel.add(textArea, BorderLayout.NORTH);

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    memoryButton = new JRadioButton(JPResourceManager.getInstance().getString("memoryChoice"));
    Utils.add(memoryButton, panel, 0, 0, 1, 1, GridBagConstraints.NONE, null, 0d, 0d,
        GridBagConstraints.WEST);
    performanceButton = new JRadioButton(JPResourceManager.getInstance().getString(
        "performanceChoice"));
    Utils.add(performanceButton, panel, 0, 1, 1, 1, GridBagConstraints.NONE, null, 0d, 0d,
        GridBagConstraints.WEST);
    coverageButton = new JRadioButton(JPResourceManager.getInstance().getString("coverageChoice"));
    Utils.add(coverageButton, panel, 0, 2, 1, 1, GridBagConstraints.NONE, null, 0d, 0d,
        GridBagConstraints.WEST);
    // An empty label with weights 1 and 0.7 fills the rest of the grid so the three buttons stay
    // at the top left.
    Utils.add(new JLabel(""), panel, 1, 5, 4, 1, GridBagConstraints.BOTH, null, 1d, .7d);
    // Grouping the buttons lets only one stay selected, and exit relies on that.
    ButtonGroup group = new ButtonGroup();
    group.add(memoryButton);
    group.add(performanceButton);
    group.add(coverageButton);

    // Memory is the default; the explicit false calls make the initial state plain.
    memoryButton.setSelected(true);
    performanceButton.setSelected(false);
    coverageButton.setSelected(false);

    mainPanel.add(panel, BorderLayout.CENTER);
    return mainPanel;
  }

  protected void exit(WizardPanel next) {
    int function;
    if (memoryButton.isSelected()) {
      function = ProbeAction.MEMORY_MODE;
    } else if (performanceButton.isSelected()) {
      function = ProbeAction.PERFORMANCE_MODE;
    } else {
      function = ProbeAction.COVERAGE_MODE;
    }

    // The mode is stored before super.exit runs, so it is already set when the wizard moves on.
    getRunSettings().setFunction(function);
    super.exit(next);
  }

  public String getHelpText() {
    return "analysis_type.html";
  }

  public String getTitle() {
    return "step0AnalysisType";
  }

  public String getNext() {
    return "com.klg.dratafen.wizard.WizA";
  }

}
