/*
 * Opening wizard page that shows localized HTML intro text in a JEditorPane and offers only Next
 * and Cancel buttons. getNext always leads to WizAnalysisType, and the help and title methods
 * return fixed resource keys.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

public class WizIntroPage extends SettingsWizardPanel {
  protected JComponent createBody(){
    JComponent retVal = super.createBody();
    JComponent bodyPanel = new JEditorPane("text/html", JPResourceManager.getInstance().getString("WizIntroText"));
    // The editor pane takes the body's background so it doesn't stand out as a separate box.
    bodyPanel.setBackground(retVal.getBackground());
    retVal.add(bodyPanel, BorderLayout.CENTER);
    return retVal;
  }

  protected void enter(WizardPanel from){
    super.enter(from);
  }

  public String getHelpText(){
    return "wizard_intro.html";
  }

  public String getTitle(){
    return  "WizIntroTitle";
  }

  /**
   * Back is left out because there is no earlier page.
   */
  protected JComponent createButtonPanel(){
    JPanel retVal = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    retVal.add(createNextButton());
    retVal.add(createCancelButton());
    return retVal;
  }

  public String getNext(){
    return "com.klg.dratafen.wizard.WizAnalysisType";
  }
}
