/*
 * Modal dialog that hosts a configurations panel supplied by a subclass and uses one close button
 * in place of OK and cancel. The panel drives the dialog through setMode, which changes the title
 * and disables closing while an edit, copy or create is in progress. Closing through that button
 * commits every configuration, and it flags the settings manager as modified only when the panel
 * reports that the user selected a different active configuration.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPPanel;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

public abstract class AbstractManageApplicationsDialog extends JPDialog {
  protected AbstractManageConfigurationsPanel configPanel;

  protected int mode;

  public AbstractManageApplicationsDialog(String title) {
    // Unlike the other constructors, this one always has a help button.
    super(title, true, false, true);
    // initUI calls the overridden getConfigPanel and getDisplayTitle during construction, so they
    // run before the subclass's own field initializers.
    initUI();
    setResizable(false);
    // Starts in DISPLAY to match the display title that initUI set.
    mode = AbstractEditConfigurationPanel.DISPLAY;
  }

  public AbstractManageApplicationsDialog(String title, boolean hasHelp) {
    super(title, true, false, hasHelp);
    initUI();
    setResizable(false);
    mode = AbstractEditConfigurationPanel.DISPLAY;
  }

  public AbstractManageApplicationsDialog(String title, boolean hasHelp, JPPanel bottomPanel) {
    // This variant takes its parent from the application's top frame and adds the given bottom
    // panel.
    super(JPApplication.appl.getTopFrame(), title, true, false, bottomPanel, hasHelp);
    initUI();
    setResizable(false);
    mode = AbstractEditConfigurationPanel.DISPLAY;
  }

  protected abstract AbstractManageConfigurationsPanel getConfigPanel();

  protected abstract String getDisplayTitle();

  protected abstract String getEditTitle();

  protected abstract String getCopyTitle();

  protected abstract String getCreateTitle();

  protected void initUI() {
    configPanel = getConfigPanel();
    // The panel's edit panel already exists at this point, because setButtonsEnabledState reads
    // its save button.
    configPanel.setButtonsEnabledState();
    configPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    setDrawingArea(configPanel);
    // Drop the cancel button
    removeButton(CANCEL);
    String label = JPResourceManager.getInstance().getLabel("close");
    // Only the text changes, so a click on this button is still reported as OK in actionPerformed.
    label = JPUtil.removeMnemonic(label, okButton);
    okButton.setText(label);
    setTitle(getDisplayTitle());
  }

  /**
   * EDIT, COPY and CREATE disable the close button, and only DISPLAY enables it again. An unknown
   * code leaves the button and title as they were but is still stored in mode.
   */
  public void setMode(int cType) {
    switch (cType) {
      case AbstractEditConfigurationPanel.EDIT:
        okButton.setEnabled(false);
        this.setTitle(getEditTitle());
        break;
      case AbstractEditConfigurationPanel.COPY:
        okButton.setEnabled(false);
        this.setTitle(getCopyTitle());
        break;
      case AbstractEditConfigurationPanel.CREATE:
        okButton.setEnabled(false);
        this.setTitle(getCreateTitle());
        break;
      case AbstractEditConfigurationPanel.DISPLAY:
        okButton.setEnabled(true);
        this.setTitle(getDisplayTitle());
        break;
    }
    mode = cType;
  }

  /**
   * @see com.klg.dratafen.components.JPDialog#actionPerformed(ActionEvent)
   */
  public void actionPerformed(ActionEvent evt) {
    if (getButtonHit(evt) == OK) {
      // Every close through the OK button commits all configurations before the dialog itself
      // handles the event.
      configPanel.commitConfigurations();
      // The flag is reset after the panel's constructor makes its first automatic selection, so
      // only later selections count.
      if (configPanel.getActiveConfigurationChanged()) {
        // Notify the settings manager of a configuration change
        RunSettingsMgr.getInstance().setConfigurationModified(true);
      }
    }
    super.actionPerformed(evt);
  }
}
