/*
 * Shows a modal, fixed-size start dialog drawn over a background image. It has four action rows
 * (acquire, analyze, listen, tutorial) and a close button. Each row pairs an icon button with a
 * read-only text area whose text comes from resources, and all four buttons are given the widest
 * button's width. The dialog's preferred size comes from the image alone, not from the rows. Any
 * button press first disposes the dialog and then hands off to the action manager or the help
 * system. The nested Action class creates, packs, centres and shows the dialog.
 */
package com.klg.dratafen;

import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The welcome dialog.
 */

public class WelcomeDialog extends JDialog implements ActionListener {
  /**
   * Read by getPreferredSize for the dialog size and painted by WelcomePanel as the background.
   */
  private ImageIcon welcomeImage;
  private JButton acquireButton;
  private JButton analyzeButton;
  private JButton listenButton;
  private JButton tutorialButton;
  private JButton closeButton;

  private Font labelFont;

  /**
   * The constructor.
   */
  public WelcomeDialog() {
    super(JPApplication.appl.getTopFrame());
    setTitle(JPResourceManager.getInstance().getTitle("WelcomeDialog"));
    setModal(true);

    welcomeImage = JPResourceManager.getInstance().getIcon("welcome");

    // Must be set before getWelcomeContents runs below, because getTextArea applies labelFont to
    // every text area it builds.
    labelFont = new Font("Dialog", Font.PLAIN, 14);

    setResizable(false);

    JPanel contents = getWelcomeContents();
    getContentPane().add(contents);
  }

  private JPanel getWelcomeContents() {
    JPResourceManager res = JPResourceManager.getInstance();

    // WelcomePanel paints the image; the rows and panels added to it are made non-opaque so the
    // image shows through them.
    JPanel contents = new WelcomePanel();
    contents.setLayout(new BorderLayout(5, 5));
    contents.setOpaque(false);

    // top (settings):

    JPanel acquireRow = new PreferredHeightPanel();
    acquireRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    acquireRow.setOpaque(false);

    // ------------------------------------------
    // ACQUIRING
    // ------------------------------------------
    acquireButton = new JButton();
    final String acquireTitle = res.getLabel("acquireButton");
    acquireButton.setText(JPUtil.removeMnemonic(acquireTitle, acquireButton));
    acquireButton.setIcon(res.getIcon("openSettings"));
    acquireButton.addActionListener(this);
    JTextArea acquireText = getTextArea("acquireText");

    acquireRow.add(acquireButton);
    acquireRow.add(acquireText);

    // ------------------------------------------
    // OPEN PROFILING SNAPSHOT
    // ------------------------------------------
    JPanel analyzeRow = new PreferredHeightPanel();
    analyzeRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    analyzeRow.setOpaque(false);
    analyzeButton = new JButton();
    final String analyzeTitle = res.getLabel("analyzeButton");
    analyzeButton.setText(JPUtil.removeMnemonic(analyzeTitle, analyzeButton));
    analyzeButton.setIcon(res.getIcon("open"));
    analyzeButton.addActionListener(this);
    JTextArea analyzeText = getTextArea("analyzeText");

    analyzeRow.add(analyzeButton);
    analyzeRow.add(analyzeText);

    // ------------------------------------------
    // ATTACHING
    // ------------------------------------------
    JPanel listenRow = new PreferredHeightPanel();
    listenRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    listenRow.setOpaque(false);
    listenButton = new JButton();
    final String listenTitle = res.getLabel("listenButton");
    listenButton.setText(JPUtil.removeMnemonic(listenTitle, listenButton));
    listenButton.setIcon(res.getIcon("attachSession"));
    listenButton.addActionListener(this);
    JTextArea listenText = getTextArea("listenText");

    listenRow.add(listenButton);
    listenRow.add(listenText);

    // ------------------------------------------
    // TUTORIAL
    // ------------------------------------------
    JPanel tutorialRow = new PreferredHeightPanel();
    tutorialRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    tutorialRow.setOpaque(false);
    tutorialButton = new JButton();
    final String tutorialTitle = res.getLabel("tutorialButton");
    tutorialButton.setText(JPUtil.removeMnemonic(tutorialTitle, tutorialButton));
    tutorialButton.setIcon(res.getIcon("helpOnToolbar"));
    tutorialButton.addActionListener(this);
    JTextArea tutorialText = getTextArea("tutorialText");

    tutorialRow.add(tutorialButton);
    tutorialRow.add(tutorialText);

    // --------------------------------

    // all buttons get the same size:
    int w1 = acquireButton.getPreferredSize().width;
    int w2 = analyzeButton.getPreferredSize().width;
    int w3 = listenButton.getPreferredSize().width;
    int w4 = tutorialButton.getPreferredSize().width;
    // The shared height is taken from the acquire button alone and applied to all four.
    int h = acquireButton.getPreferredSize().height;

    // Takes the largest of the four widths; for widths 120, 140, 110 and 130 this yields 140,
    // which every button then gets.
    int w = w1 > w2 ? w1 : w2;
    w = w > w3 ? w : w3;
    w = w > w4 ? w : w4;

    Dimension newSize = new Dimension(w, h);
    acquireButton.setPreferredSize(newSize);
    analyzeButton.setPreferredSize(newSize);
    listenButton.setPreferredSize(newSize);
    tutorialButton.setPreferredSize(newSize);

    // --------------------------------

    // bottom (buttons):

    JPanel closeRow = new PreferredHeightPanel();
    closeRow.setLayout(new FlowLayout(FlowLayout.RIGHT));
    // The 40-pixel bottom and 5-pixel right padding keep the close button off the lower right edge
    // of the image.
    closeRow.setBorder(new EmptyBorder(0, 0, 40, 5)); // top left bottom right
    closeRow.setOpaque(false);

    closeButton = new JButton();
    final String closeTitle = res.getLabel("closeButton");
    closeButton.setText(JPUtil.removeMnemonic(closeTitle, closeButton));
    closeButton.addActionListener(this);

    closeRow.add(closeButton);

    // --------------------------------

    // set up a Y box layout:
    JPanel actionsPanel = new JPanel();
    actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.Y_AXIS));
    actionsPanel.setOpaque(false);
    actionsPanel.add(acquireRow);
    actionsPanel.add(Box.createVerticalStrut(10));
    actionsPanel.add(analyzeRow);
    actionsPanel.add(Box.createVerticalStrut(10));
    actionsPanel.add(listenRow);
    actionsPanel.add(Box.createVerticalStrut(10));
    actionsPanel.add(tutorialRow);

    // now put in 3-part border layout:
    contents.add(Box.createVerticalStrut(50), BorderLayout.NORTH);
    contents.add(actionsPanel, BorderLayout.CENTER);
    contents.add(closeRow, BorderLayout.SOUTH);

    return contents;
  }

  /**
   * Builds a transparent, read-only, non-focusable text area from the resource string under key,
   * in labelFont, so it reads as a label over the image.
   */
  private JTextArea getTextArea(String key) {
    JTextArea text = new JTextArea(JPResourceManager.getInstance().getString(key));
    text.setFont(labelFont);
    text.setOpaque(false);
    text.setEditable(false);
    text.setFocusable(false);
    return text;
  }

  public Dimension getPreferredSize() {
    final Insets inset = getInsets();
    // The size follows the image: its width, and its height plus the top inset so the title bar
    // does not cover the picture. The dialog is not resizable, so pack gives it exactly this size
    // whatever the rows need.
    return new Dimension(welcomeImage.getIconWidth(), welcomeImage.getIconHeight() + inset.top);
  }

  public void actionPerformed(ActionEvent e) {
    // if the user chooses a button (any!), we want to close the window
    // and then execute an action:
    dispose();

    JPActionManager m = JPApplication.getActionManager();

    Object source = e.getSource();
    if (source == acquireButton) {
      // no settings file yet: ask for J2SE or J2EE and the analysis type
      if (RunSettingsMgr.getInstance().getSettingsFile() == null) {
        ApplicationTypeDialog dialog = new ApplicationTypeDialog();
        dialog.pack();
        dialog.setVisible(true);

        // If the user backs out of the type dialog, no settings action is invoked.
        if (!dialog.proceed()) {
          return;
        }

        // Type 0, 1 and 2 select the memory, performance and coverage actions, and wantsJ2SE picks
        // the J2SE or J2EE set; any other value invokes nothing.
        int type = dialog.getAnaysisType();
        if (dialog.wantsJ2SE()) { // J2SE, J2EE
          switch (type) {
          case 0: // memory
            m.invokeAction("memoryJ2SESettings", e);
            break;
          case 1: // performance
            m.invokeAction("performanceJ2SESettings", e);
            break;
          case 2: // coverage
            m.invokeAction("coverageJ2SESettings", e);
            break;
          }
        } else {
          switch (type) {
          case 0: // memory
            m.invokeAction("memoryJ2EESettings", e);
            break;
          case 1: // performance
            m.invokeAction("performanceJ2EESettings", e);
            break;
          case 2: // coverage
            m.invokeAction("coverageJ2EESettings", e);
            break;
          }
        }

      } else
        m.invokeAction("openSettings", e);

    } else if (source == analyzeButton) {
      m.invokeAction("open", e);
    } else if (source == listenButton) {
      m.invokeAction("attachSession", e);
    } else if (source == tutorialButton) {
      // The tutorial goes straight to the help system with the "helpTutorial" context, owned by
      // the top frame, rather than through the action manager.
      JPApplication.appl.getHelp().context("helpTutorial", DrataFen.app.getTopFrame());
    }
  }

  class WelcomePanel extends JPanel {
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (welcomeImage != null) {
        // Drawn unscaled at the top left; it is drawn before the children are painted, so the rows
        // appear on top of the image.
        g.drawImage(welcomeImage.getImage(), 0, 0, this);
      }
    }
  }

  public static class Action extends JPAction {
    /**
     * The name under which this action is registered and looked up.
     */
    public static final String ACTION_NAME = "welcome";

    public Action() {
      super(ACTION_NAME);
    }

    public void actionPerformed(ActionEvent e) {
      // modal dialog:
      WelcomeDialog dlg = new WelcomeDialog();
      dlg.pack();

      // position in center of screen:
      Toolkit kit = Toolkit.getDefaultToolkit();
      Dimension screen = kit.getScreenSize();
      Dimension size = dlg.getSize();
      // Centres without clamping; a 600 x 400 dialog on a 1920 x 1080 screen lands at 660, 340.
      int x = screen.width / 2 - size.width / 2;
      int y = screen.height / 2 - size.height / 2;
      dlg.setBounds(x, y, size.width, size.height);

      // Blocks until the dialog is disposed, because the dialog is modal.
      dlg.setVisible(true);
    }
  }

}
