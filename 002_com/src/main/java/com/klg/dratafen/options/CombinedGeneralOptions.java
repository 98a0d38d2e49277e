/*
 * Adds four toggles to the general options page for the views shown when a snapshot opens,
 * alongside the inherited start, exit, temporary-files and web-browser settings. Three lists must
 * stay in the same order: the key/default pairs passed to the superclass, KEYS, and the editables
 * built in getEditable. createView fetches each control by that shared index (0 to 10) and casts
 * it to the view type built at that index. loadSettings and storeSettings first let the superclass
 * do its work, then read or write the four extra booleans under "GeneralCategory" through
 * JPIniFileManager. Every control in the built view calls notifyDirtyListener(true) when the user
 * changes it.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPLabel;
import com.raldaro.commonui.button.MasterButton;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.editor.views.TextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DrataFen General Options extended with the views to show when a snapshot is opened.
 */
public class CombinedGeneralOptions extends GeneralOptions {

    /**
     * Each constant serves as both the option key and the ini key, so renaming one changes where
     * its value is stored.
     */
    protected static final String SHOW_INSTANCES_VIEW_KEY = "ShowInstancesView";
    protected static final String SHOW_LOCATIONS_VIEW_KEY = "ShowLocationsView";
    protected static final String SHOW_CALL_GRAPH_KEY = "ShowCallGraph";
    protected static final String SHOW_COVERAGE_BROWSER_KEY = "ShowCoverageBrowser";

    public CombinedGeneralOptions() {
        // The array alternates key and default value. The four added keys default to true, false,
        // true, true, the same defaults loadSettings passes. With these defaults, Locations is the
        // only one of the four that starts off.
        super(getResource("GeneralCategory"), getResource("GeneralDescription"), new Object[]{"ShowWelcomeScreen", Boolean.TRUE, SHOW_INSTANCES_VIEW_KEY, Boolean.TRUE, SHOW_LOCATIONS_VIEW_KEY, Boolean.FALSE, SHOW_CALL_GRAPH_KEY, Boolean.TRUE, SHOW_COVERAGE_BROWSER_KEY, Boolean.TRUE, "WarnOnUnsavedSnapshots", Boolean.TRUE, "AutosaveSessionSettings", Boolean.FALSE, "TemporaryFilesDirectory", "", "WebBrowserChoice", Integer.valueOf(WEB_BROWSER_SYS_DEFAULT), "WebBrowserFile", "", "WebBrowserOptions", ""});
        // Index order here fixes the numbers used by getView and getEditable. Inserting a key
        // shifts every later index in createView and getEditable, and their casts would then hit
        // the wrong view type.
        KEYS = new String[]{"ShowWelcomeScreen", SHOW_INSTANCES_VIEW_KEY, SHOW_LOCATIONS_VIEW_KEY, SHOW_CALL_GRAPH_KEY, SHOW_COVERAGE_BROWSER_KEY, "WarnOnUnsavedSnapshots", "AutosaveSessionSettings", "TemporaryFilesDirectory", "WebBrowserChoice", "WebBrowserFile", "WebBrowserOptions"};
        setHelpKey("General");
    }

    /**
     * Each of the four getters reads the current option value under its key through getBoolean.
     * storeSettings relies on them to get the values it writes.
     */
    public boolean getShowInstancesView() {
        return getBoolean(SHOW_INSTANCES_VIEW_KEY);
    }

    public boolean getShowLocationsView() {
        return getBoolean(SHOW_LOCATIONS_VIEW_KEY);
    }

    public boolean getShowCallGraph() {
        return getBoolean(SHOW_CALL_GRAPH_KEY);
    }

    public boolean getShowCoverageBrowser() {
        return getBoolean(SHOW_COVERAGE_BROWSER_KEY);
    }

    /**
     * The superclass loads first, and the four extra booleans are read afterwards. The method
     * returns true whatever the superclass call returned.
     */
    public boolean loadSettings(Object base) {
        super.loadSettings(base);
        loadBooleanSetting("GeneralCategory", SHOW_INSTANCES_VIEW_KEY, true);
        loadBooleanSetting("GeneralCategory", SHOW_LOCATIONS_VIEW_KEY, false);
        loadBooleanSetting("GeneralCategory", SHOW_CALL_GRAPH_KEY, true);
        loadBooleanSetting("GeneralCategory", SHOW_COVERAGE_BROWSER_KEY, true);
        return true;
    }

    /**
     * Values are taken from the getters, so what gets written is the edited state held by the
     * options, not anything read back from the file.
     */
    public void storeSettings(Object base) {
        super.storeSettings(base);
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_INSTANCES_VIEW_KEY, getShowInstancesView());
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_LOCATIONS_VIEW_KEY, getShowLocationsView());
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_CALL_GRAPH_KEY, getShowCallGraph());
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_COVERAGE_BROWSER_KEY, getShowCoverageBrowser());
    }

    /**
     * Builds five titled sections (start, snapshot open, exit, temporary files, web browser)
     * stacked vertically, and wires dirty notification into every control.
     */
    protected Component createView() {
        JCheckBox welcomeScreenCheckBox = (JCheckBox) getView(0);
        welcomeScreenCheckBox.setText(getResource(KEYS[0]));
        // A checkbox's action event fires only on a user click, so this marks the page dirty for
        // real edits only.
        welcomeScreenCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });
        CompoundBorder startBorder = new CompoundBorder(createTitledBorder("DrataFenStartTitle"), EMPTY_BORDER);
        JPanel startPanel = new PreferredHeightPanel();
        startPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        startPanel.setBorder(startBorder);
        // Zero rows with one column lets the grid grow by one row per added component.
        startPanel.setLayout(new GridLayout(0, 1));
        startPanel.add(welcomeScreenCheckBox);


        // The four snapshot-open checkboxes are final because the anonymous listeners below refer
        // to them.
        final JCheckBox showInstancesViewCheckBox = (JCheckBox) getView(1);
        showInstancesViewCheckBox.setText(getResource(KEYS[1]));
        showInstancesViewCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        final JCheckBox showLocationsViewCheckBox = (JCheckBox) getView(2);
        showLocationsViewCheckBox.setText(getResource(KEYS[2]));
        showLocationsViewCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        final JCheckBox showCallGraphCheckBox = (JCheckBox) getView(3);
        showCallGraphCheckBox.setText(getResource(KEYS[3]));
        showCallGraphCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        final JCheckBox showCoverageBrowserCheckBox = (JCheckBox) getView(4);
        showCoverageBrowserCheckBox.setText(getResource(KEYS[4]));
        showCoverageBrowserCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        // Selecting Instances clears Locations, and the listener below does the reverse, so at
        // most one of the two stays checked after the user toggles either. Clearing the other box
        // fires its change listener, but that listener does nothing because its box is then
        // unselected, so the two never loop. setSelected fires no action event, so the cleared box
        // adds no second dirty notification.
        showInstancesViewCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (showInstancesViewCheckBox.isSelected()) {
                    showLocationsViewCheckBox.setSelected(false);
                }
            }
        });

        showLocationsViewCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (showLocationsViewCheckBox.isSelected()) {
                    showInstancesViewCheckBox.setSelected(false);
                }
            }
        });

        CompoundBorder snapshotOpenBorder = new CompoundBorder(createTitledBorder("SnapshotOpenTitle"), EMPTY_BORDER);
        JPanel snapshotOpenPanel = new PreferredHeightPanel();
        snapshotOpenPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        snapshotOpenPanel.setBorder(snapshotOpenBorder);
        // The 2x2 grid fills row by row: Instances and Locations sit on the first row, Call Graph
        // and Coverage Browser on the second.
        snapshotOpenPanel.setLayout(new GridLayout(2, 2));
        snapshotOpenPanel.add(showInstancesViewCheckBox);
        snapshotOpenPanel.add(showLocationsViewCheckBox);
        snapshotOpenPanel.add(showCallGraphCheckBox);
        snapshotOpenPanel.add(showCoverageBrowserCheckBox);


        // The exit section holds indices 5 and 6, the unsaved-snapshot warning and session
        // autosave.
        JCheckBox warnUnsavedCheckBox = (JCheckBox) getView(5);
        warnUnsavedCheckBox.setText(getResource(KEYS[5]));
        warnUnsavedCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        JCheckBox autosaveSettingsCheckBox = (JCheckBox) getView(6);
        autosaveSettingsCheckBox.setText(getResource(KEYS[6]));
        autosaveSettingsCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });
        CompoundBorder exitBorder = new CompoundBorder(createTitledBorder("DrataFenExitTitle"), EMPTY_BORDER);
        JPanel exitPanel = new PreferredHeightPanel();
        exitPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        exitPanel.setBorder(exitBorder);
        exitPanel.setLayout(new GridLayout(0, 1));
        exitPanel.add(warnUnsavedCheckBox);
        exitPanel.add(autosaveSettingsCheckBox);
        CompoundBorder tempFilesBorder = new CompoundBorder(createTitledBorder("TemporaryFilesTitle"), EMPTY_BORDER);
        JPanel tempFilesPanel = new PreferredHeightPanel();
        tempFilesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        tempFilesPanel.setLayout(new GridLayout(0, 1));
        tempFilesPanel.setBorder(tempFilesBorder);
        // One listener instance is shared by the three text fields at indices 7, 9 and 10. Each of
        // them reports edits the same way.
        TextFieldDocumentListener dirtyDocumentListener = new TextFieldDocumentListener();
        JPanel tempDirPanel = new PreferredHeightPanel();
        // A 2-pixel horizontal gap.
        tempDirPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // Index 7 was built as a TextFieldView, and its component is cast to JTextField here.
        JTextField tempDirField = (JTextField) getView(7);
        tempDirField.getDocument().addDocumentListener(dirtyDocumentListener);
        tempDirPanel.add(new JPLabel("TemporaryFilesDirectory"));
        tempDirPanel.add(tempDirField);
        // The browse dialog for the temporary directory lets the user pick directories only.
        BrowseCallbackAdapter tempDirBrowseCallback = new BrowseCallbackAdapter(tempDirField, JFileChooser.DIRECTORIES_ONLY);
        tempDirPanel.add(new BrowseButton(tempDirBrowseCallback));
        tempFilesPanel.add(tempDirPanel);
        JPLabel snapshotsDirNoteLabel = new JPLabel("snapshotsDirNote");
        // The note under the directory row uses a plain 12-point serif font, which sets it apart
        // from the other labels.
        snapshotsDirNoteLabel.setFont(new Font("Serif", Font.PLAIN, 12));
        tempFilesPanel.add(snapshotsDirNoteLabel);
        CompoundBorder webBrowserBorder = new CompoundBorder(createTitledBorder("WebBrowserTitle"), EMPTY_BORDER);
        JPanel webBrowserPanel = new PreferredHeightPanel();
        webBrowserPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The children are stacked and need alignmentX 0 to line up on the left.
        webBrowserPanel.setLayout(new BoxLayout(webBrowserPanel, BoxLayout.PAGE_AXIS));
        webBrowserPanel.setBorder(webBrowserBorder);
        JPanel userBrowserPanel = new PreferredHeightPanel();
        GridBagLayout userBrowserLayout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // The labels get a 2-pixel gap on their right.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 2);
        userBrowserPanel.setLayout(userBrowserLayout);
        userBrowserPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel exeFilePanel = new PreferredHeightPanel();
        exeFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The browser choice is a group of buttons rather than one component, so it is reached
        // through editable 8's value view instead of getView. The cast holds because getEditable
        // builds an IntegerRadioButtonGroup at index 8.
        IntegerRadioButtonGroup browserChoiceGroup = (IntegerRadioButtonGroup) ((EditableOption) getEditable(8)).getValueView();
        JRadioButton browserChoiceButtons[] = browserChoiceGroup.getButtons();
        // Every radio button in the group gets its own dirty-marking action listener.
        for (int i = 0; i < browserChoiceButtons.length; i++) {
            browserChoiceButtons[i].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    CombinedGeneralOptions.this.notifyDirtyListener(true);
                }
            });
        }

        // The labels assume button 0 is the system default and button 1 the user-defined choice.
        // This is the same order as the values given to the group in getEditable.
        JRadioButton systemDefaultButton = browserChoiceGroup.getButtonAt(0);
        systemDefaultButton.setText(getResource("webBrowserSystemDefault"));
        systemDefaultButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        JRadioButton userDefinedButton = browserChoiceGroup.getButtonAt(1);
        userDefinedButton.setText(getResource("webBrowserUserDefined"));
        userDefinedButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        JTextField exeFileField = (JTextField) getView(9);
        JTextField webOptionsField = (JTextField) getView(10);
        // Unlike the temporary-directory browser, this one accepts files and directories.
        BrowseButton exeFileBrowseButton = new BrowseButton(new BrowseCallbackAdapter(exeFileField, JFileChooser.FILES_AND_DIRECTORIES));
        JPLabel exeFileLabel = new JPLabel("webUserExeFile");
        // The labels sit flush against their fields.
        exeFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        JPLabel webOptionsLabel = new JPLabel("webUserOpts");
        webOptionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // No reference to the MasterButton is kept. Its five components are the same ones whose
        // starting enabled state is set below.
        new MasterButton(userDefinedButton, new Component[]{exeFileLabel, webOptionsLabel, exeFileField, webOptionsField, exeFileBrowseButton});
        webBrowserPanel.add(systemDefaultButton);
        webBrowserPanel.add(userDefinedButton);
        webBrowserPanel.add(userBrowserPanel);
        exeFileField.getDocument().addDocumentListener(dirtyDocumentListener);
        exeFilePanel.add(exeFileField);
        // A fixed 2-pixel spacer sits between the executable field and its browse button.
        exeFilePanel.add(Box.createRigidArea(new Dimension(2, 0)));
        exeFilePanel.add(exeFileBrowseButton);
        userBrowserPanel.add(exeFileLabel);
        userBrowserPanel.add(exeFilePanel);
        userBrowserPanel.add(webOptionsLabel);
        webOptionsField.getDocument().addDocumentListener(dirtyDocumentListener);
        userBrowserPanel.add(webOptionsField);
        // GridBagLayout stores a copy of the constraints, so changing gbc afterwards leaves the
        // labels' constraints as they are. The labels keep horizontal fill and the 2-pixel right
        // inset.
        userBrowserLayout.setConstraints(exeFileLabel, gbc);
        userBrowserLayout.setConstraints(webOptionsLabel, gbc);
        // The file row and the options field each end their grid row. This gives two rows of label
        // plus field.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The fields get no inset, since the gap already belongs to the label on their left.
        gbc.insets = new Insets(0, 0, 0, 0);
        userBrowserLayout.setConstraints(exeFilePanel, gbc);
        userBrowserLayout.setConstraints(webOptionsField, gbc);
        // With the system default browser, the executable, options and browse controls start
        // disabled. This sets only the state at the time the view is built.
        boolean systemDefaultBrowser = getWebBrowserChoice() == WEB_BROWSER_SYS_DEFAULT;
        // getView(9) and getView(10) are the same components as exeFileField and webOptionsField.
        getView(9).setEnabled(!systemDefaultBrowser);
        exeFileBrowseButton.setEnabled(!systemDefaultBrowser);
        getView(10).setEnabled(!systemDefaultBrowser);
        exeFileLabel.setEnabled(!systemDefaultBrowser);
        webOptionsLabel.setEnabled(!systemDefaultBrowser);
        // A 10-pixel empty border pads the whole page, and 5-pixel struts separate the sections.
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.add(startPanel);
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(snapshotOpenPanel);
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(exitPanel);
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(tempFilesPanel);
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(webBrowserPanel);
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        // In the West position the content keeps its preferred width instead of stretching across
        // the page, and only stretches vertically.
        basePanel.add(contentPanel, "West");
        return basePanel;
    }

    /**
     * Builds all eleven editables lazily on the first call and reuses them afterwards. The array
     * is sized by getEditableCount and filled at indices 0 to 10, so i must fall in that range.
     */
    public Editable getEditable(int i) {
        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];
            // The Class objects are cached in static fields. The first use loads them through
            // classForName, and later uses take the cached value. For example, booleanClass is
            // null at index 0, is set there, and is reused at indices 1 to 6.
            mEditables[0] = new EditableOption(KEYS[0], "", new BooleanCheckBoxView(), this, KEYS[0], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[1] = new EditableOption(KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[2] = new EditableOption(KEYS[2], "", new BooleanCheckBoxView(), this, KEYS[2], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[3] = new EditableOption(KEYS[3], "", new BooleanCheckBoxView(), this, KEYS[3], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[4] = new EditableOption(KEYS[4], "", new BooleanCheckBoxView(), this, KEYS[4], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[5] = new EditableOption(KEYS[5], "", new BooleanCheckBoxView(), this, KEYS[5], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[6] = new EditableOption(KEYS[6], "", new BooleanCheckBoxView(), this, KEYS[6], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            // The three text-field editables at 7, 9 and 10 are typed as String. The
            // temporary-directory field gets a larger size argument than the two browser fields.
            mEditables[7] = new EditableOption(KEYS[7], "", new TextFieldView(25), this, KEYS[7], stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            // The radio group's values are the two browser constants, in the order system default
            // then user defined. These constants are also the Integer values the option holds, and
            // the constructor's default is the system default.
            mEditables[8] = new EditableOption(KEYS[8], "", new IntegerRadioButtonGroup(new int[]{WEB_BROWSER_SYS_DEFAULT, WEB_BROWSER_USER_DEFINED}), this, KEYS[8], integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
            mEditables[9] = new EditableOption(KEYS[9], "", new TextFieldView(20), this, KEYS[9], stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            mEditables[10] = new EditableOption(KEYS[10], "", new TextFieldView(20), this, KEYS[10], stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        }
        return mEditables[i];
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause. This lets the inline initializers in getEditable call it without a
     * try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A non-static inner class, so it can call the enclosing options' notifyDirtyListener. Every
     * insert, removal or attribute change marks the page dirty. Typing three characters, for
     * example, makes three calls.
     */
    private class TextFieldDocumentListener implements DocumentListener {
        private TextFieldDocumentListener() {
            super();
        }


        public void changedUpdate(DocumentEvent e) {
            notifyDirtyListener(true);
        }

        public void insertUpdate(DocumentEvent e) {
            notifyDirtyListener(true);
        }

        public void removeUpdate(DocumentEvent e) {
            notifyDirtyListener(true);
        }
    }

    /**
     * These three fields are null until getEditable first needs them, and are shared by every
     * instance of the class.
     */
    static Class booleanClass;
    static Class stringClass;
    static Class integerClass;

}
