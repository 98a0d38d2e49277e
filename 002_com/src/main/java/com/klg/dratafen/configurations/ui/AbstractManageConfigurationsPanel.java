/*
 * Manages a list of configurations next to an edit panel, with buttons to add, delete, copy and
 * load a configuration from a file. The list model mirrors the manager's names by position, and a
 * final selection event makes that configuration active and loads it into the edit panel. When
 * there are no configurations, the model holds a single hint entry flagged by emptyList and the
 * list is disabled. Adding, removing or loading must drop or restore that hint so that model and
 * manager indexes stay aligned. Add and copy disable every control and hand off to the subclass,
 * and the controls are re-enabled through setButtonsEnabledState.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.configurations.AbstractConfiguration;
import com.klg.dratafen.configurations.AbstractConfigurationManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractManageConfigurationsPanel extends JPPanel
    implements ListSelectionListener, ActionListener {
  /**
   * The hint text is read once, when the class loads, and shared by all instances.
   */
  private static final String emptyListHint = JPResourceManager.getInstance()
      .getString("EmptyListHint");

  protected AbstractConfigurationManager configMgr;

  protected JList configurationList;

  protected DefaultListModel configurationListModel;

  protected AbstractEditConfigurationPanel editPanel;

  protected JButton addConfigurationButton;

  protected JButton removeConfigurationButton;

  protected JButton jplFileButton;

  protected JButton copyConfigurationButton;

  protected boolean activeConfigurationChanged;

  protected AbstractManageApplicationsDialog owner;

  /**
   * While true, model index 0 is the hint and not a configuration, so every insert must remove it
   * first.
   */
  protected boolean emptyList;

  public AbstractManageConfigurationsPanel(AbstractManageApplicationsDialog owner) {
    this.owner = owner;
    // The manager is fetched before initUI because initUI reads its names and active index.
    configMgr = getConfigurationManager();
    initUI();
    // The first selection made in initUI fires valueChanged, which sets this flag, so it is
    // cleared again here.
    activeConfigurationChanged = false;
  }

  protected abstract AbstractConfigurationManager getConfigurationManager();

  protected abstract AbstractEditConfigurationPanel getEditPanel();

  protected abstract void createNewConfiguration();

  protected abstract void copyConfiguration();

  protected void initUI() {
    JPResourceManager resMgr = JPResourceManager.getInstance();

    JPPanel leftPanel = new JPPanel();
    leftPanel.setLayout(new BorderLayout());

    // Add the list of configurations to the left panel
    JPPanel listPanel = new JPPanel();
    listPanel.setLayout(new GridLayout(0, 1));
    configurationList = new JList();
    configurationListModel = new DefaultListModel();
    configurationList.setModel(configurationListModel);
    configurationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    configurationList.addListSelectionListener(this);
    // Populate the list
    Vector names = configMgr.getConfigurationNames();
    // With no names, the list shows the hint and is disabled so the hint cannot be selected.
    if (names.size() == 0) {
      configurationListModel.addElement(emptyListHint);
      emptyList = true;
      configurationList.setEnabled(false);
    } else {
      for (int i = 0; i < names.size(); i++) {
        configurationListModel.addElement(names.get(i));
      }
    }
    listPanel.add(new JScrollPane(configurationList));

    // Add the button panels to the left panel
    JPPanel buttonPanel = new JPPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    // Add button
    addConfigurationButton = new JButton();
    String label = JPUtil.removeMnemonic(resMgr.getString("Add"),
        addConfigurationButton);
    addConfigurationButton.setText(label);
    addConfigurationButton.addActionListener(this);
    addConfigurationButton.setToolTipText(resMgr.getString("AddToolTip"));
    // Remove button
    removeConfigurationButton = new JButton();
    label = JPUtil.removeMnemonic(resMgr.getString("DeleteConfig"),
        removeConfigurationButton);
    removeConfigurationButton.setText(label);
    removeConfigurationButton.addActionListener(this);
    removeConfigurationButton.setToolTipText(resMgr.getString("DeleteToolTip"));
    // Copy button
    copyConfigurationButton = new JButton();
    label = JPUtil
        .removeMnemonic(resMgr.getString("Copy"), copyConfigurationButton);
    copyConfigurationButton.setText(label);
    copyConfigurationButton.addActionListener(this);
    copyConfigurationButton.setToolTipText(resMgr.getString("CopyToolTip"));
    // JPLfile loader button
    jplFileButton = new JButton();
    label = JPUtil
        .removeMnemonic(resMgr.getString("JPLFileButton"), jplFileButton);
    jplFileButton.setText(label);
    jplFileButton.addActionListener(this);
    jplFileButton.setToolTipText(resMgr.getString("JPLFileToolTip"));

    // Assemble all of these components
    buttonPanel.add(addConfigurationButton);
    buttonPanel.add(removeConfigurationButton);
    buttonPanel.add(copyConfigurationButton);
    buttonPanel.add(jplFileButton);

    leftPanel.add(listPanel, BorderLayout.CENTER);
    leftPanel.add(buttonPanel, BorderLayout.SOUTH);

    // Set the preferred size of the list panel based on the width of the buttonPanel
    Dimension buttonPanelSize = buttonPanel.getPreferredSize();
    Dimension listPanelSize = leftPanel.getPreferredSize();
    listPanelSize.width = buttonPanelSize.width;
    listPanel.setPreferredSize(listPanelSize);

    // Assemble the entire panel
    setLayout(new BorderLayout());
    add(leftPanel, BorderLayout.WEST);
    // The selection is applied only after the edit panel exists, because the selection event sends
    // the chosen configuration to it.
    int activeIndex = configMgr.getActiveConfigurationIndex();
    // Create the edit panel
    editPanel = getEditPanel();
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        leftPanel, new JScrollPane(editPanel));
    add(splitPane, BorderLayout.CENTER);
    if (activeIndex != -1) {
      configurationList.setSelectedIndex(activeIndex);
      configurationList.ensureIndexIsVisible(activeIndex);
    } else if (configurationListModel.getSize() > 0 && !emptyList) {
      configurationList.setSelectedIndex(0);
    }
  }

  public void commitConfigurations() {
    configMgr.commitConfigurations();
  }

  /**
   * Forwards the mode to the owning dialog.
   */
  public void setMode(int mode) {
    owner.setMode(mode);
  }

  /**
   * Add and load are always enabled. Delete and copy need an active configuration, and save needs
   * at least one configuration.
   */
  protected void setButtonsEnabledState() {
    // Get an intial value
    boolean b = configMgr.getActiveConfigurationIndex() != -1;
    addConfigurationButton.setEnabled(true);
    jplFileButton.setEnabled(true);
    removeConfigurationButton.setEnabled(b);
    copyConfigurationButton.setEnabled(b);
    configurationList.setEnabled(true);
    editPanel.saveEditButton.setEnabled(configMgr.getNumConfigurations() != 0);
  }

  /**
   * The hint is removed before the append, so the new name's model index is the manager's count
   * minus one. For example, a list holding only the hint ends with the new name at index 0, and
   * selecting it makes it active.
   */
  protected void addConfiguration(AbstractConfiguration cfg) {
    configMgr.addConfiguration(cfg);
    if (emptyList) {
      configurationListModel.remove(0);
      emptyList = false;
      configurationList.setEnabled(true);
    }
    configurationListModel.addElement(cfg.getName());
    int activeIndex = configurationListModel.getSize() - 1;
    configurationList.setSelectedIndex(activeIndex);
    configurationList.ensureIndexIsVisible(activeIndex);
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == addConfigurationButton) {
      disableAllButtons();
      createNewConfiguration();
    } else if (evt.getSource() == removeConfigurationButton) {
      // Prompting is on when the INI setting is missing.
      if (JPIniFileManager.getInstance().getIniBoolean("Configurations", "PromptOnDelete", true)) {
        StringBuffer sb = new StringBuffer(100);
        sb.append(JPResourceManager.getInstance().getString("DeleteConfigurationConfirmation"));
        sb.append(configMgr.getActiveConfiguration().getName());
        sb.append("\"?");

        final JCheckBox checkBox = new JCheckBox(JPResourceManager.getInstance().getString(
            "DontShowMeAgain"));
        Object[] dialogContent = new Object[] { sb.toString(), checkBox };

        int iRet =
            JOptionPane.showConfirmDialog(this, dialogContent, JPResourceManager
                .getInstance().getTitle("DeleteConfiguration"), JOptionPane.YES_NO_CANCEL_OPTION);
        // The check box is saved for Yes and No. It is not saved for Cancel or closing the dialog.
        if (iRet != JOptionPane.CANCEL_OPTION && iRet != JOptionPane.CLOSED_OPTION) { // Store check box value
          // The value is stored inverted, so ticking the check box writes false and later deletes
          // skip the prompt.
          JPIniFileManager.getInstance().setIniValue("Configurations", "PromptOnDelete",
              !checkBox.isSelected());
        }
        if (iRet != JOptionPane.YES_OPTION) {
          return;
        }
      }
      int iSelectedIdx = configurationList.getSelectedIndex();
      configMgr.removeConfiguration(iSelectedIdx);
      configurationListModel.remove(iSelectedIdx);
      if (configurationListModel.size() != 0) { // Display the next configuration
        // The entry before the deleted one is shown. Deleting index 3 selects 2, and deleting
        // index 0 selects the new index 0, which held index 1 before.
        int iNewIdx = Math.max(0, iSelectedIdx - 1);
        configurationList.setSelectedIndex(iNewIdx);
        configMgr.setActiveConfigurationIndex(iNewIdx);
      } else {
        configMgr.setActiveConfigurationIndex(-1);
        editPanel.setEmptyConfiguration();
        emptyList = true;
        configurationListModel.addElement(emptyListHint);
        configurationList.setEnabled(false);
      }
      // A deletion is committed at once instead of waiting for the dialog to close.
      commitConfigurations();
      // Notify the settings manager of a configuration change
      RunSettingsMgr.getInstance().setSettingsModified(true);
    } else if (evt.getSource() == copyConfigurationButton) {
      disableAllButtons();
      copyConfiguration();
    } else if (evt.getSource() == jplFileButton) {
      createConfigurationBasedOnJPL();
    }
  }

  protected void updateSelectedConfigurationName() {
    // The listener is detached so that clearing and refilling the model fires no selection
    // handling, which would reload the edit panel and set activeConfigurationChanged.
    configurationList.removeListSelectionListener(this);

    // Populate the list
    Vector names = configMgr.getConfigurationNames();
    // With no names, the current entries, including a hint, are left as they are.
    if (names.size() != 0) {
      configurationListModel.removeAllElements();
      for (int i = 0; i < names.size(); i++) {
        configurationListModel.addElement(names.get(i));
      }

      // Set the selected index to active index
      configurationList.setSelectedIndex(configMgr.getActiveConfigurationIndex());
    }
    configurationList.addListSelectionListener(this);
  }

  /**
   * The list is disabled along with the buttons, so the selection cannot change while a subclass
   * creates or copies a configuration.
   */
  public void disableAllButtons() {
    addConfigurationButton.setEnabled(false);
    removeConfigurationButton.setEnabled(false);
    jplFileButton.setEnabled(false);
    copyConfigurationButton.setEnabled(false);
    configurationList.setEnabled(false);
  }

  /**
   * Method to create a JP Configuration based on a JPL file.
   */
  protected void createConfigurationBasedOnJPL() {
    // Show the file dialog
    final File jplFile = getJPLFile();
    if (jplFile != null) { // Not canceled
      // A null result leaves the list and the edit panel unchanged.
      AbstractConfiguration ac = configMgr.loadConfigurationFromJPL(jplFile);
      if (ac != null) {
        int activeConfigurationIndex = configMgr.getActiveConfigurationIndex();
        // After the load, an active index at or past the end of the model means a new
        // configuration was appended. For example, with a model size of 3 and an active index of
        // 3, the name is appended. The list entry is not renamed when an existing index is reused.
        if (activeConfigurationIndex >= configurationListModel.getSize() || emptyList == true) {
          // This is a new configuration, update the model
          if (emptyList == true) {
            configurationListModel.remove(0);
            emptyList = false;
            configurationList.setEnabled(true);
          }
          configurationListModel.addElement(ac.getName());
        }
        // If that row is already selected, no selection event will fire, so the configuration is
        // sent to the edit panel directly. Otherwise the selection event loads it.
        if (activeConfigurationIndex == configurationList.getSelectedIndex()) {
          // Change the UI elements
          editPanel.setConfiguration(ac);
        } else { // Change the current selected index, this will change the active configuration
          configurationList.setSelectedIndex(activeConfigurationIndex);
          configurationList.ensureIndexIsVisible(activeConfigurationIndex);
        }
      }
    }
  }

  protected File getJPLFile() {
    // The dialog's result is returned unchanged, and createConfigurationBasedOnJPL treats null as
    // a cancelled choice.
    return new JPFileDialog(this, "jplDirectoryDialog").showDialog(JPFileDialog.OPEN,
        JPResourceManager.getInstance().getString("JPLFileDialogTitle"),
        JPResourceManager.getInstance().getString("RDjplLoadExtensionsLabel"),
        JPResourceManager.getInstance().getString("RDjplDescriptionsLabel"));
  }

  protected boolean getActiveConfigurationChanged() {
    return activeConfigurationChanged;
  }

  public void valueChanged(ListSelectionEvent e) {
    if (!e.getValueIsAdjusting()) { // Get the selected index
      int index = configurationList.getSelectedIndex();
      // The bound check ignores the hint row and any row past the manager's count, so those
      // neither load a configuration nor change the active index.
      if (index != -1 && index < configMgr.getNumConfigurations()) {
        AbstractConfiguration ac = configMgr.getConfigurationAt(index);
        editPanel.setConfiguration(ac);
        configMgr.setActiveConfigurationIndex(index);
        activeConfigurationChanged = true;
      }
      // The buttons are re-evaluated after every final selection event, even when no configuration
      // was loaded, and this re-enables them after add or copy.
      setButtonsEnabledState();
    }
  }
}
