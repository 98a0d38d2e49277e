/*
 * Wizard page that collects main class, working directory, classpath, arguments and J2SE elements
 * through an ApplicationSettingsPanel. Document listeners on the main class and classpath fields
 * rerun updateNext on each edit, and enter runs it once so fields that are already filled count.
 * exit copies five values into wizard variables, which WizConfigurationPage later reads to build a
 * J2SE configuration. getNext always leads to WizB2.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WizB3 extends SettingsWizardPanel implements DocumentListener{

  private ApplicationSettingsPanel mcp;
  
  protected JComponent createBody() {
    JComponent body = super.createBody();
    
    JComponent textArea = createTextArea("j2seApplicationSettings");
    body.add(textArea, BorderLayout.NORTH);
        
    // The panel is built around the wizard's main class field, so the wizard must be a
    // SettingsWizard.
    mcp = new ApplicationSettingsPanel(((SettingsWizard)wizard).getMainClassField());
    mcp.getMainClassText().getDocument().addDocumentListener(this);
    mcp.getClasspathText().getDocument().addDocumentListener(this);
    body.add(mcp, BorderLayout.CENTER);
    
    return body;
  }
  
  public ApplicationSettingsPanel getApplicationPanel() {
    return mcp;
  }

  protected void enter(WizardPanel from){
    super.enter(from);
    // Document listeners fire only on edits, so the button state is computed here for text already
    // present when the page is shown.
    updateNext();    
  }

  protected void exit(WizardPanel newPanel){
    super.exit(newPanel);
    wizard.setVariable("MainClass", mcp.getMainClass());
    wizard.setVariable("WorkingDirectory", mcp.getWorkingDir());
    wizard.setVariable("Classpath", mcp.getClasspath());
    wizard.setVariable("Arguments", mcp.getClassArguments());
    wizard.setVariable("j2seElements", mcp.getJ2SEElements());            
  }
  
  public String getHelpText(){
    return "path_toc.html";
  }
  
  public String getTitle(){
    return "step1applicationTitle";
  }
  
  public String getNext(){
    return "com.klg.dratafen.wizard.WizB2";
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

  // Next is enabled only when both main class and classpath are filled in
  private final void updateNext() {
    // Example: main class App with a classpath of only spaces leaves Next disabled, because trim
    // reduces the classpath to length 0.
    nextButton.setEnabled(mcp.getMainClassText().getText().trim().length() > 0 &&
            mcp.getClasspathText().getText().trim().length() > 0);
  }
  
}
