/*
 * Wizard page where the user enters a JVM and its options through a VMPanel. Next is enabled only
 * while getJVM returns non-empty text, and this is rechecked on every change to the JVM field's
 * document. exit stores JVMName and JVMArguments as wizard variables, and getNext always leads to
 * WizConfigurationPage.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WizB2 extends SettingsWizardPanel implements DocumentListener{

  private VMPanel panel;

  protected JComponent createBody(){
    JComponent body = super.createBody();
        
    JComponent textArea = createTextArea("jvmChoice");

    body.add(textArea, BorderLayout.NORTH);
    
    // The wizard's parent is cast to JDialog, so this page can only be built while the wizard is
    // hosted in a dialog.
    panel = new VMPanel((JDialog)wizard.getParent());
    panel.getJVMField().getDocument().addDocumentListener(this);
    body.add(panel, BorderLayout.CENTER);
    return body;
  }
  
  protected void exit(WizardPanel newPanel){
    wizard.setVariable("JVMName", panel.getJVM());
    wizard.setVariable("JVMArguments", panel.getJVMOptions());
  }

  protected void enter(WizardPanel from){
    super.enter(from);    
  }
  
  public String getHelpText(){
    return "vm_toc.html";
  }
  
  public String getTitle(){
    return "step1applicationTitle";
  }
  
  public String getNext(){
    return "com.klg.dratafen.wizard.WizConfigurationPage"; 
  }

  /**
   * Called for every insert, remove and attribute change, so the button state follows each
   * keystroke.
   */
  private final void updateNext() {
    nextButton.setEnabled( panel.getJVM().length() != 0);
  }
  
  public void insertUpdate(DocumentEvent e) {
    updateNext();
  }
  
  public void removeUpdate(DocumentEvent e) {
    updateNext();
  }
  
  public void changedUpdate(DocumentEvent e) {
    updateNext();
  }
}
