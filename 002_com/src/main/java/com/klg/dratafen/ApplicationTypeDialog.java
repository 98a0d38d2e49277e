/*
 * Builds a modal dialog with two independent radio groups, one for the application type and one
 * for the analysis type, and exposes the selections through query methods once it has closed. The
 * constructor preselects the enterprise choice and performance analysis, so a dialog left
 * untouched reports wantsJ2SE false and analysis type 1. actionPerformed records whether OK closed
 * the dialog, so callers should check proceed before relying on the other answers.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPDialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/** Dialog to choose the application type and the analysis type.
 */
public class ApplicationTypeDialog extends JPDialog
{

  /**
   * Only the J2SE button is kept as a field; the enterprise button stays local, and wantsJ2SE
   * reads this one alone because the shared group lets only one of the two be selected at a time.
   */
  private JRadioButton j2se;
  /**
   * Stays false until OK is pressed, and is overwritten on every button event handled by
   * actionPerformed.
   */
  private boolean proceed;
  private JRadioButton memoryAnalysis;
  private JRadioButton performanceAnalysis;
  private JRadioButton coverageAnalysis;

  public ApplicationTypeDialog()
  {
    super("ApplicationTypeDialog", true, false);

    JPanel contentPanel = new JPanel();
    contentPanel.setBorder(new EmptyBorder(5,5,5,5));
    contentPanel.setLayout(new BorderLayout(0, 10));

    // setup application type panel
    JPanel applicationPanel = new JPanel();
    // Zero rows with one column stacks the radio buttons vertically, however many are added.
    applicationPanel.setLayout(new GridLayout(0, 1));
    j2se = new JRadioButton(JPResourceManager.getInstance().getString("j2seChoice"));
    JRadioButton j2ee = new JRadioButton(JPResourceManager.getInstance().getString("j2eeChoice"));
    // A separate group for each section keeps the two choices independent; reassigning the
    // variable further down replaces only the reference, and the first group's buttons stay bound
    // to it.
    ButtonGroup group = new ButtonGroup();
    group.add(j2se);
    group.add(j2ee);
    applicationPanel.add(j2ee);
    applicationPanel.add(j2se);
    j2ee.setSelected(true);
    // A read-only, word-wrapped text area with the panel's background serves as a multi-line
    // heading above the buttons.
    JTextArea applicationArea = new JTextArea(JPResourceManager.getInstance().getLabel("applicationChoice"), 2,30);
    applicationArea.setLineWrap(true);
    applicationArea.setWrapStyleWord(true);
    applicationArea.setBackground(contentPanel.getBackground());
    applicationArea.setFont(new Font("Dialog", Font.BOLD, 12));
    applicationArea.setEditable(false);
    applicationArea.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(5,5));
    panel.add(applicationArea, BorderLayout.NORTH);
    panel.add(applicationPanel, BorderLayout.CENTER);
    contentPanel.add(panel, BorderLayout.NORTH);

    // setup analysis type panel
    JPanel monitoringPanel = new JPanel();
    monitoringPanel.setLayout(new GridLayout(0, 1));
    memoryAnalysis = new JRadioButton(JPResourceManager.getInstance().getString("memoryChoice"));
    performanceAnalysis = new JRadioButton(JPResourceManager.getInstance().getString("performanceChoice"));
    coverageAnalysis = new JRadioButton(JPResourceManager.getInstance().getString("coverageChoice"));
    group = new ButtonGroup();
    group.add(memoryAnalysis);
    group.add(performanceAnalysis);
    group.add(coverageAnalysis);
    monitoringPanel.add(memoryAnalysis);
    monitoringPanel.add(performanceAnalysis);
    monitoringPanel.add(coverageAnalysis);
    // Performance is preselected, which matches the fallback value 1 that getAnaysisType returns.
    performanceAnalysis.setSelected(true);
    JTextArea monitoringArea = new JTextArea(JPResourceManager.getInstance().getLabel("analysisChoice"), 1, 30);
    monitoringArea.setLineWrap(true);
    monitoringArea.setWrapStyleWord(true);
    monitoringArea.setBackground(contentPanel.getBackground());
    monitoringArea.setFont(new Font("Dialog", Font.BOLD, 12));
    monitoringArea.setEditable(false);
    monitoringArea.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
    panel = new JPanel();
    panel.setLayout(new BorderLayout(5,5));
    panel.add(monitoringArea, BorderLayout.NORTH);
    panel.add(monitoringPanel, BorderLayout.CENTER);
    // Application choices sit at NORTH and analysis choices at SOUTH of the content panel, with a
    // 10-pixel vertical gap from the layout.
    contentPanel.add(panel, BorderLayout.SOUTH);

    setDrawingArea(contentPanel);

    setResizable(false);
  }

  public boolean wantsJ2SE(){
    return j2se.isSelected();
  }

  /** @return 0 for memory, 2 for coverage, 1 (performance) otherwise */
  public int getAnaysisType(){
     if (memoryAnalysis.isSelected()) return 0;
     else if (coverageAnalysis.isSelected()) return 2;
     else return 1; // default
  }

  public boolean proceed()
  {
    return proceed;
  }

  public void actionPerformed(ActionEvent event)
  {
    // This is true only after OK. Any other button sets it false, and it stays false
    // until OK is pressed.
    proceed = (getButtonHit(event) == OK);
    super.actionPerformed(event);

  }
}
