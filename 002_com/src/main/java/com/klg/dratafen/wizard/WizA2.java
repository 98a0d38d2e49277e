/*
 * Final wizard page, showing a completion message and a single finish button; it has no following
 * page.
 */
package com.klg.dratafen.wizard;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class WizA2 extends SettingsWizardPanel {

  protected JComponent createBody() {
    return super.createBody();
  }

  /**
   * Replaces the inherited button panel with just a right-aligned finish button.
   */
  protected JComponent createButtonPanel() {
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(createFinishedButton());
    return buttonPanel;
  }

  public String getTitle() {
    return "You have finished the installation process. <font size=-1> "
        + "Note that the wizard should be run on the machine that you are "
        + "investigating before any data can be collected by DrataFen.";
  }

  public String getNext() {
    // A null next class name means no page follows this one.
    return null;
  }

}
