/*
 * Lays out help text above a caller-supplied input panel. processInput does nothing here; it is
 * the hook that ErrorDialog calls on every panel when OK is pressed.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPTextArea;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ErrorPanel extends JPanel {
  public ErrorPanel(String msgKey, JPanel userInputPanel) {
    // Resolves the key to its resource text first and asks for bold text; the three-argument
    // constructor displays its first argument exactly as given.
    this(JPResourceManager.getInstance().getString(msgKey), userInputPanel, true);
  }
  
  public ErrorPanel(String msgKey, JPanel userInputPanel, boolean helpTextInBold) {
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(5,5,5,5));
    JPTextArea text = new JPTextArea(msgKey, 28, helpTextInBold);
    text.setBackground(this.getBackground());
    add(text, BorderLayout.NORTH);
    add(userInputPanel, BorderLayout.CENTER);
  }
  
  public void processInput() {
  }
}
