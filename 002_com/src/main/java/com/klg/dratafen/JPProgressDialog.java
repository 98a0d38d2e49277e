/*
 * Shows a small non-modal progress window over the application's top frame, with a read-only
 * message above a progress bar that starts in indeterminate mode. The setters pass straight
 * through to the bar and the text area, so a caller can switch to a determinate bar, set its range
 * and value, and change the text while the window stays open.
 */
package com.klg.dratafen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class JPProgressDialog extends JDialog {	
	private JProgressBar progressBar;
	private JTextArea area;
	
	public JPProgressDialog(String message, String title){
		// The final false makes the dialog non-modal, so showing it does not block the calling
		// thread.
		super(DrataFen.app.getTopFrame(), title, false);
		
		setResizable(false);
		
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		JPanel progressPanel = new JPanel();
	    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    progressPanel.add(progressBar);

		area = new JTextArea(message);
		area.setEditable(false);
		// Giving the text area the panel's background makes the message read like a label, not an
		// input field.
		area.setBackground(progressPanel.getBackground());
	    area.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	    
	    JPanel panel = new JPanel();
	    panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
	    panel.add(progressPanel, BorderLayout.CENTER);
	    panel.add(area, BorderLayout.NORTH);
	    
	    getContentPane().setLayout(new BorderLayout());
	    getContentPane().add(panel, BorderLayout.CENTER);
	    
	    pack();

		// This replaces the size that pack computed with a fixed 175 by 75 window; resizing was
		// turned off above.
		setSize(175, 75);
		
	    setLocationRelativeTo(DrataFen.app.getTopFrame());
	}

	/**
	 * A JProgressBar does not show its value while indeterminate, so pass false here before
	 * setMaximum and setValue have a visible effect.
	 */
	public void setIndeterminate(boolean newValue) {
		progressBar.setIndeterminate(newValue);
	}

	public void setMaximum(int maximum) {
		progressBar.setMaximum(maximum);
	}

	public void setValue(int i) {
		progressBar.setValue(i);
	}

	public void setMessage(String message) {
		area.setText(message);
	}
	

}
