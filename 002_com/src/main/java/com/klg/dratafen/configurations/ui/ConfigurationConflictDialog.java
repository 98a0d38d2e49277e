/*
 * Puts an existing configuration beside a newly built one of the same name, and asks whether to
 * create the new one under another name, replace the existing one, or keep the existing one. The
 * constructor copies the existing name onto the new configuration, builds both edit panels through
 * initUI, and tints the fields of the new panel whose values differ. Radio clicks and edits to the
 * name field both run enableOkButton. Callers check proceed first, then read the choice getters
 * and the trimmed name.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.ErrorDescription;
import com.klg.dratafen.ErrorDialog;
import com.klg.dratafen.ErrorPanel;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPRadioButton;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.configurations.AbstractConfiguration;
import com.klg.dratafen.configurations.AbstractConfigurationManager;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.raldaro.commonui.button.MasterButton;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class prompts the user for replacing an existing configuration with a newly created configuration,
 * creating a configuration under a new name, or using the existing configuration.
 */
public class ConfigurationConflictDialog extends JPDialog implements DocumentListener {
    /**
     * Used as the resource key for the title and as the help string.
     */
    private static final String CONFIGURATION_CONFLICT_DIALOG_TITLE = "configurationConflict";
    /**
     * Holds the name for the create choice; its document listener is this dialog, so each edit
     * rechecks the OK button.
     */
    private JTextField nameField;
    /**
     * Becomes true only inside actionPerformed, after OK passes any name check; it is never reset.
     */
    private boolean proceed = false;
    /**
     * Placed in one ButtonGroup, so exactly one is selected; create starts selected.
     */
    private JPRadioButton create, replace, useExisting;
    /**
     * Decides which manager and panel types are used, so newConfig must be the same kind of
     * configuration.
     */
    private AbstractConfiguration existingConfig;

    /**
     * Chosen in the constructor by configuration kind and returned as-is by getPreferredSize.
     */
    private Dimension preferredSize;

    public ConfigurationConflictDialog(AbstractConfiguration newConfig, AbstractConfiguration existingConfig) {
        super(JPResourceManager.getInstance().getString("mainTitle") + ' ' + JPResourceManager.getInstance().getTitle(CONFIGURATION_CONFLICT_DIALOG_TITLE), true, false, true);

        // Gives the new configuration the existing name so both panels show the same name, which
        // is the conflict being resolved.
        newConfig.setName(existingConfig.getName());
        this.existingConfig = existingConfig;
        // Runs before preferredSize is assigned.
        initUI(newConfig);
        if (newConfig instanceof J2SEConfiguration) {
            this.preferredSize = new Dimension(900, 725);
        } else {
            this.preferredSize = new Dimension(1010, 700);
        }
        setResizable(false);
        setHelpString(CONFIGURATION_CONFLICT_DIALOG_TITLE);
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    private void initUI(AbstractConfiguration newConfig) {
        JPPanel mainPanel = new JPPanel();
        mainPanel.setLayout(new BorderLayout(20, 0));

        JPPanel northPanel = new JPPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.setBorder(BorderFactory.createEtchedBorder());

        String text = JPResourceManager.getInstance().getMessage("ConfigurationConflictText", existingConfig.getName());
        JPTextArea area = new JPTextArea(text, 20, true);
        area.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        area.setBackground(mainPanel.getBackground());

        PreferredHeightPanel ph = new PreferredHeightPanel();
        ph.setLayout(new GridLayout(0, 1));
        ph.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 0));

        ButtonGroup group = new ButtonGroup();

        replace = new JPRadioButton("replaceConfiguration");
        replace.addActionListener(this);

        create = new JPRadioButton("createConfiguration");
        create.addActionListener(this);

        useExisting = new JPRadioButton("useExistingConfiguration");
        useExisting.addActionListener(this);

        group.add(create);
        group.add(replace);
        group.add(useExisting);

        // With create selected by default, OK stays disabled until a non-blank name is typed; the
        // enableOkButton call at the end of initUI applies this.
        create.setSelected(true);

        // Create the panel for the create configuration with explicit name
        JPPanel panel = new JPPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(create);
        nameField = new JTextField(20);
        nameField.getDocument().addDocumentListener(this);
        panel.add(nameField);

        ph.add(panel);
        ph.add(replace);
        ph.add(useExisting);

        new MasterButton(create, nameField);

        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.add(area);
        center.add(ph);

        northPanel.add(center, "Center");

        JPPanel ec = new JPPanel();
        ec.setLayout(new BorderLayout());
        JLabel label = new JLabel(JPResourceManager.getInstance().getString("existingConfiguration"));
        label.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        label.setHorizontalAlignment(JLabel.CENTER);
        ec.add(label, "North");
        AbstractEditConfigurationPanel edit;
        // Both panel choices follow the type of existingConfig. If newConfig is of the other kind,
        // the cast for the right-hand panel throws ClassCastException.
        if (existingConfig instanceof J2SEConfiguration) {
            edit = new J2SEEditConfigurationPanel((J2SEConfiguration) existingConfig);
        } else {
            edit = new J2EEEditConfigurationPanel((J2EEConfiguration) existingConfig);
        }

        ec.add(edit, "Center");

        JPPanel jpl = new JPPanel();
        jpl.setLayout(new BorderLayout());
        label = new JLabel(JPResourceManager.getInstance().getString("jplConfiguration"));
        label.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        label.setHorizontalAlignment(JLabel.CENTER);
        jpl.add(label, "North");

        AbstractEditConfigurationPanel jplConfig;
        if (existingConfig instanceof J2SEConfiguration) {
            jplConfig = new J2SEEditConfigurationPanel((J2SEConfiguration) newConfig);
        } else {
            jplConfig = new J2EEEditConfigurationPanel((J2EEConfiguration) newConfig);
        }

        jpl.add(jplConfig, "Center");

        // The prompt and radio buttons sit on top, the existing configuration on the left and the
        // new one on the right.
        mainPanel.add(northPanel, "North");
        mainPanel.add(ec, "West");
        mainPanel.add(jpl, "East");

        setDrawingArea(mainPanel);

        // Only the right-hand panel, which shows newConfig, is tinted; the existing panel is left
        // as is.
        highlightDifferences(existingConfig, newConfig, jplConfig);
        this.enableOkButton();
    }

    /**
     * Compares each field with equals on the existing value. In the J2SE branch a difference in
     * either the classpath or the J2SE elements tints the same classpath field, so the two cannot
     * be told apart.
     */
    private void highlightDifferences(AbstractConfiguration existingConfig,
                                      AbstractConfiguration jplConfig,
                                      AbstractEditConfigurationPanel panel) {
        if (existingConfig instanceof J2SEConfiguration) {
            J2SEConfiguration existing = (J2SEConfiguration) existingConfig;
            J2SEConfiguration jpl = (J2SEConfiguration) jplConfig;
            J2SEEditConfigurationPanel p = (J2SEEditConfigurationPanel) panel;

            if (!existing.getMainClass().equals(jpl.getMainClass())) {
                p.setMainClassBackground();
            }
            if (!existing.getWorkingDir().equals(jpl.getWorkingDir())) {
                p.setWorkingDirBackground();
            }
            if (!existing.getJVM().equals(jpl.getJVM())) {
                p.setJVMBackground();
            }

            if (!existing.getClassArguments().equals(jpl.getClassArguments())) {
                p.setClassArgumentsBackground();
            }
            if (!existing.getClasspath().equals(jpl.getClasspath())) {
                p.setClasspathBackground();
            }
            if (!existing.getJ2SEElements().equals(jpl.getJ2SEElements())) {
                p.setClasspathBackground();
            }
            if (!existing.getJVMOptions().equals(jpl.getJVMOptions())) {
                p.setJVMOptionsBackground();
            }
        } else {
            J2EEConfiguration existing = (J2EEConfiguration) existingConfig;
            J2EEConfiguration jpl = (J2EEConfiguration) jplConfig;
            J2EEEditConfigurationPanel p = (J2EEEditConfigurationPanel) panel;

            if (!existing.getApplicationServerName().equals(jpl.getApplicationServerName())) {
                p.setApplicationServerNameBackground();
            }
            if (!existing.getIntegrationID().equals(jpl.getIntegrationID())) {
                p.setIntegrationIDBackground();
            }
            if (!existing.getJ2EEElements().equals(jpl.getJ2EEElements())) {
                p.setJ2EEElementsBackground();
            }
        }
    }

    /**
     * Radio clicks only refresh the OK state and return without reaching JPDialog's handling.
     * Other button events fall through to super.actionPerformed.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == create || source == replace || source == useExisting) {
            enableOkButton();
            return;
        } else if (getButtonHit(e) == OK) {
            if (create.isSelected()) {
                AbstractConfigurationManager mgr;
                if (existingConfig instanceof J2SEConfiguration) {
                    mgr = J2SEConfigurationManager.getInstance();
                } else {
                    mgr = J2EEConfigurationManager.getInstance();
                }
                // On a failed name check this returns before super.actionPerformed, so the event
                // stops here and proceed stays false.
                if (!validateConfigurationName(mgr)) {
                    return;
                }
            }
            // Set only when OK is hit and any create-name check has passed.
            proceed = true;
        }

        super.actionPerformed(e);
    }

    /**
     * False when the dialog was left any way other than an accepted OK.
     */
    public boolean proceed() {
        return proceed;
    }

    /**
     * Like createConfiguration, this reflects the radio state even when the dialog was cancelled,
     * so it only means something when proceed is true.
     */
    public boolean replaceConfiguration() {
        return replace.isSelected();
    }

    public boolean createConfiguration() {
        return create.isSelected();
    }

    /**
     * Trimmed, so "  my config " is returned as "my config" and a name of only spaces becomes "".
     */
    public String getCreateConfigurationName() {
        return nameField.getText().trim();
    }

    /**
     * Gathers every problem before reporting, so one attempt can show two errors. For example, a
     * blank name adds the blank-name error, and the existence check then runs on "" as well. It
     * returns true only when the list is empty; otherwise it shows one ErrorDialog listing all
     * errors and returns false.
     */
    protected boolean validateConfigurationName(AbstractConfigurationManager mgr) {
        Vector v = new Vector();

        if (getCreateConfigurationName().length() == 0) {
            ErrorPanel panel = new ErrorPanel("BlankConfigurationNameHelp", new PreferredHeightPanel());
            ErrorDescription ed = new ErrorDescription("BlankConfigurationNameLabel", panel);
            v.add(ed);
        }
        // Runs even when the name is blank, using the same trimmed value.
        if (mgr.configurationNameExists(getCreateConfigurationName())) {
            ErrorPanel panel = new ErrorPanel("ConfigurationNameExistsHelp", new PreferredHeightPanel());
            ErrorDescription ed = new ErrorDescription("ConfigurationNameExistsLabel", panel);
            v.add(ed);
        }

        if (v.size() == 0) {
            return true;
        }

        ErrorDialog dialog = new ErrorDialog("CreateConfigurationErrors", v);
        dialog.pack();
        dialog.setVisible(true);
        return false;
    }

    /**
     * OK is enabled for replace or useExisting regardless of the name field. For create it needs a
     * name that is non-empty after trimming, so "   " keeps it disabled. This mirrors only the
     * blank check; an existing name is caught later by validateConfigurationName.
     */
    private void enableOkButton() {
        boolean enabled = false;
        if (!create.isSelected()) {
            enabled = true;
        } else {
            if (nameField.getText().trim().length() != 0) {
                enabled = true;
            }
        }

        // okButton is inherited from JPDialog.
        okButton.setEnabled(enabled);
    }

    /**
     * Each of the three document callbacks reruns the same OK check, so typing, deleting or
     * attribute changes all keep the button in step with the name field.
     */
    public void changedUpdate(DocumentEvent e) {
        this.enableOkButton();
    }

    public void removeUpdate(DocumentEvent e) {
        this.enableOkButton();
    }

    public void insertUpdate(DocumentEvent e) {
        this.enableOkButton();
    }
}
