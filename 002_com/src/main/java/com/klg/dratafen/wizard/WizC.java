/*
 * Final page of the settings wizard: a radio pair chooses between continuing to the main frame and
 * running directly, and a checkbox controls the ini flag Wizard/WizardDisabled. enter reloads the
 * checkbox from the ini, sets the run label for the current function mode and fills the intro
 * text. For non-J2SE runs without integration, that text setup disables running and forces
 * continue. exit writes the checkbox to the ini and stores gotomain, and wizardStopped writes the
 * flag again after a normal finish. getNext returns null, and getHelpText picks a help page from
 * the J2SE, integration and mode state.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.components.JPTextArea;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Final wizard page. Lets the user choose between continuing to the
 * main frame and running the application directly.
 */
public class WizC extends SettingsWizardPanel {

  /**
   * Selected means the ini flag Wizard/WizardDisabled is written as true.
   */
  private JCheckBox noWizBox;
  /**
   * continueRadio starts selected, and its state becomes the gotomain variable on exit.
   */
  private JRadioButton continueRadio, runRadio;
  private JPTextArea helpText;

  protected JComponent createBody(){
    JComponent body = super.createBody();
    
    helpText = new JPTextArea(true);
    body.add(helpText, BorderLayout.NORTH);

    JPanel radioPanel = new PreferredHeightPanel();
    radioPanel.setLayout(new GridLayout(0, 1));
    continueRadio = new JRadioButton(JPResourceManager.getInstance().getString("WizCContinue"));
    runRadio = new JRadioButton(JPResourceManager.getInstance().getString("ProfWizCRun"));
    ButtonGroup group = new ButtonGroup();
    group.add(continueRadio);
    group.add(runRadio);
    continueRadio.setSelected(true);      
    radioPanel.add(continueRadio);
    radioPanel.add(runRadio);
    
    JPanel noWizPanel = new PreferredHeightPanel();
    noWizPanel.setLayout(new GridLayout(0, 1));
    String label = JPResourceManager.getInstance().getString("noWiz");
    noWizBox = new JCheckBox(label);
    noWizBox.setSelected(true);
    noWizPanel.add(noWizBox);

    JPanel choicesPanel = new JPanel();
    choicesPanel.setLayout( new BoxLayout( choicesPanel, BoxLayout.Y_AXIS ));
    choicesPanel.setBorder( new EmptyBorder(10, 10, 10, 10));
    choicesPanel.add( radioPanel );
    choicesPanel.add(Box.createVerticalStrut(20));
    choicesPanel.add(noWizPanel);
    body.add(choicesPanel, BorderLayout.CENTER);
    return body;
  }
  
  /**
   * Only Back and Finish are offered, since no page follows this one.
   */
  protected JComponent createButtonPanel(){
    JPanel retVal = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    retVal.add(createBackButton());
    retVal.add(createFinishedButton());
    return retVal;
  }
  
  
  protected void enter(WizardPanel from){
    initHelpText();
    // A missing entry reads as true, matching the box's initial checked state.
    boolean hideAdvice = JPIniFileManager.getInstance().getIniBoolean("Wizard", "WizardDisabled", true);
    noWizBox.setSelected(hideAdvice);
    String key = "";
    // Chooses the run label's resource key by function mode; unknown modes reuse the performance
    // key.
    switch(getRunSettings().getFunction()) {
    case ProbeAction.MEMORY_MODE:
      {
        key = "HeapWizCRun";
      }
      break;
    case ProbeAction.PERFORMANCE_MODE:
      {
        key = "ProfWizCRun";
      }
      break;
    case ProbeAction.COVERAGE_MODE:
      {
        key = "CovWizCRun";
      }
      break;
    default:
      {
        key = "ProfWizCRun";
      }
    }
    String label = JPResourceManager.getInstance().getString(key);
    runRadio.setText(label);
    // The superclass enter runs last, after the text, checkbox and radio states are set.
    super.enter(from);
  }
  
  protected void exit(WizardPanel newPanel) {
    // The boolean is boxed so its toString yields true or false for the ini value.
    Boolean hideTips = noWizBox.isSelected();
    JPIniFileManager.getInstance().setIniValue("Wizard", "WizardDisabled", hideTips.toString());
    wizard.setVariable("gotomain", continueRadio.isSelected());
    super.exit(newPanel);
  }

  /**
   * Runs on each entry and re-enables run first, so a run option disabled on an earlier visit
   * comes back once the conditions allow it. For non-J2SE runs the integrated variable is cast to
   * Boolean and unboxed, so it must have been set before this page is entered.
   */
  private void initHelpText() {
    String text = "";
    boolean isJ2SE = getRunSettings().isJ2SE();
    String c_text = JPResourceManager.getInstance().getString("WizCquestion");
    runRadio.setEnabled(true);
    if(isJ2SE) {
      text = JPResourceManager.getInstance().getString("WizRun");
    }
    else {
      if (((Boolean) wizard.getVariable("integrated")).booleanValue()) {
        text = JPResourceManager.getInstance().getString("WizRun");
      }
      else  {
        text = JPResourceManager.getInstance().getString("WizCNotIntegrated");
        runRadio.setEnabled(false);
        continueRadio.setSelected(true);
      }
    }
    // The question text and the explanation are joined with two spaces.
    helpText.setText(c_text + "  " + text);
  }
  
  public String getTitle(){
    return "FinishedSettingsTitle";
  }

  /**
   * Non-J2SE runs without integration get a toc page, and all others a run page. Example: a
   * non-integrated J2EE coverage run gives finish_cov_toc.html, while a J2SE performance run gives
   * finish_pro_run.html. An unrecognised mode gives null in both branches.
   */
  public String getHelpText(){
    String body ="";
    boolean isJ2SE = getRunSettings().isJ2SE();
    boolean isInt = false;
    if(!isJ2SE) {
      isInt = ((Boolean)wizard.getVariable("integrated")).booleanValue();
    }
    if(!isJ2SE && !isInt) {
      switch(getRunSettings().getFunction()) {
      case ProbeAction.MEMORY_MODE:
        {
          body = "finish_md_toc.html";
        }
        break;
      case ProbeAction.PERFORMANCE_MODE:
        {
          body = "finish_pro_toc.html";
        }
        break;
      case ProbeAction.COVERAGE_MODE:
        {
          body = "finish_cov_toc.html";
        }
        break;
      default:
        {
          body = null;
        }
      }
    }
    else {
      switch(getRunSettings().getFunction()) {
      case ProbeAction.MEMORY_MODE:
        {
          body = "finish_md_run.html";
        }
        break;
      case ProbeAction.PERFORMANCE_MODE:
        {
          body = "finish_pro_run.html";
        }
        break;
      case ProbeAction.COVERAGE_MODE:
        {
          body = "finish_cov_run.html";
        }
        break;
      default:
        {
          body = null;
        }
      }
    }
    return body;
  }

  public String getNext(){
    return null;
  }

  /**
   * Only after a normal finish is the flag written: true when the box is checked and false
   * otherwise, the same mapping exit uses.
   */
  public void wizardStopped() {
    if(wizard.terminatedNormally()) {
      JPIniFileManager.getInstance().setIniValue("Wizard", "WizardDisabled",
                         !noWizBox.isSelected() ?  java.lang.Boolean.FALSE.toString() : java.lang.Boolean.TRUE.toString());
    }
  }
  
}
