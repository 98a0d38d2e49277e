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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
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

    protected static final String SHOW_INSTANCES_VIEW_KEY = "ShowInstancesView";
    protected static final String SHOW_LOCATIONS_VIEW_KEY = "ShowLocationsView";
    protected static final String SHOW_CALL_GRAPH_KEY = "ShowCallGraph";
    protected static final String SHOW_COVERAGE_BROWSER_KEY = "ShowCoverageBrowser";

    public CombinedGeneralOptions() {
        super(getResource("GeneralCategory"), getResource("GeneralDescription"), new Object[]{"ShowWelcomeScreen", Boolean.TRUE, SHOW_INSTANCES_VIEW_KEY, Boolean.TRUE, SHOW_LOCATIONS_VIEW_KEY, Boolean.FALSE, SHOW_CALL_GRAPH_KEY, Boolean.TRUE, SHOW_COVERAGE_BROWSER_KEY, Boolean.TRUE, "WarnOnUnsavedSnapshots", Boolean.TRUE, "AutosaveSessionSettings", Boolean.FALSE, "TemporaryFilesDirectory", "", "WebBrowserChoice", Integer.valueOf(0), "WebBrowserFile", "", "WebBrowserOptions", ""});
        // KEYS order must match the key/default pairs passed to super and the indices used by
        // getEditable and createView. Index 1 is the instances view, 2 the locations view and 8
        // the browser choice. Reordering one list without the others binds the wrong view or
        // default to a key.
        KEYS = new String[]{"ShowWelcomeScreen", SHOW_INSTANCES_VIEW_KEY, SHOW_LOCATIONS_VIEW_KEY, SHOW_CALL_GRAPH_KEY, SHOW_COVERAGE_BROWSER_KEY, "WarnOnUnsavedSnapshots", "AutosaveSessionSettings", "TemporaryFilesDirectory", "WebBrowserChoice", "WebBrowserFile", "WebBrowserOptions"};
        setHelpKey("General");
    }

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
     * Superclass settings load first, then the four snapshot view flags from the GeneralCategory
     * section. The method always reports success.
     */
    public boolean loadSettings(Object obj) {
        super.loadSettings(obj);
        loadBooleanSetting("GeneralCategory", SHOW_INSTANCES_VIEW_KEY, true);
        // These defaults must match the constructor defaults. Only the locations view starts off,
        // which keeps the default pair consistent with the exclusion rule in createView.
        loadBooleanSetting("GeneralCategory", SHOW_LOCATIONS_VIEW_KEY, false);
        loadBooleanSetting("GeneralCategory", SHOW_CALL_GRAPH_KEY, true);
        loadBooleanSetting("GeneralCategory", SHOW_COVERAGE_BROWSER_KEY, true);
        return true;
    }

    /**
     * Superclass settings are written first, then the four view flags, under the same section they
     * are loaded from.
     */
    public void storeSettings(Object obj) {
        super.storeSettings(obj);
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_INSTANCES_VIEW_KEY, getShowInstancesView());
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_LOCATIONS_VIEW_KEY, getShowLocationsView());
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_CALL_GRAPH_KEY, getShowCallGraph());
        JPIniFileManager.getInstance().setIniValue("GeneralCategory", SHOW_COVERAGE_BROWSER_KEY, getShowCoverageBrowser());
    }

    protected Component createView() {
        JCheckBox welcomeScreenCheckBox = (JCheckBox) getView(0);
        welcomeScreenCheckBox.setText(getResource(KEYS[0]));
        welcomeScreenCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionevent) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });
        CompoundBorder compoundborder = new CompoundBorder(createTitledBorder("DrataFenStartTitle"), EMPTY_BORDER);
        JPanel jpanel = new PreferredHeightPanel();
        // Every stacked panel uses alignmentX 0, because BoxLayout places children of mixed
        // alignment unevenly.
        jpanel.setAlignmentX(0.0F);
        jpanel.setBorder(compoundborder);
        jpanel.setLayout(new GridLayout(0, 1));
        jpanel.add(welcomeScreenCheckBox);


        final JCheckBox showInstancesViewCheckBox = (JCheckBox) getView(1);
        showInstancesViewCheckBox.setText(getResource(KEYS[1]));
        showInstancesViewCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionevent) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        final JCheckBox showLocationsViewCheckBox = (JCheckBox) getView(2);
        showLocationsViewCheckBox.setText(getResource(KEYS[2]));
        showLocationsViewCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionevent) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        final JCheckBox showCallGraphCheckBox = (JCheckBox) getView(3);
        showCallGraphCheckBox.setText(getResource(KEYS[3]));
        showCallGraphCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionevent) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        final JCheckBox showCoverageBrowserCheckBox = (JCheckBox) getView(4);
        showCoverageBrowserCheckBox.setText(getResource(KEYS[4]));
        showCoverageBrowserCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionevent) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        // Instances and locations views are kept mutually exclusive, so selecting one clears the
        // other. Clearing fires the other box's change listener, but that box is now unselected
        // and does nothing, so the pair cannot loop.
        showInstancesViewCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeevent) {
                if (showInstancesViewCheckBox.isSelected()) {
                    // setSelected fires no action event, so the cleared box sends no dirty notice
                    // of its own. The user's click on the other box has already sent one.
                    showLocationsViewCheckBox.setSelected(false);
                }
            }
        });

        showLocationsViewCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeevent) {
                if (showLocationsViewCheckBox.isSelected()) {
                    showInstancesViewCheckBox.setSelected(false);
                }
            }
        });

        CompoundBorder compoundborder1 = new CompoundBorder(createTitledBorder("SnapshotOpenTitle"), EMPTY_BORDER);
        JPanel jpanel1 = new PreferredHeightPanel();
        jpanel1.setAlignmentX(0.0F);
        jpanel1.setBorder(compoundborder1);
        // A two by two grid holds the four snapshot view boxes, filled row by row.
        jpanel1.setLayout(new GridLayout(2, 2));
        jpanel1.add(showInstancesViewCheckBox);
        jpanel1.add(showLocationsViewCheckBox);
        jpanel1.add(showCallGraphCheckBox);
        jpanel1.add(showCoverageBrowserCheckBox);


        JCheckBox warnUnsavedCheckBox = (JCheckBox) getView(5);
        warnUnsavedCheckBox.setText(getResource(KEYS[5]));
        warnUnsavedCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionevent) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });

        JCheckBox autosaveSettingsCheckBox = (JCheckBox) getView(6);
        autosaveSettingsCheckBox.setText(getResource(KEYS[6]));
        autosaveSettingsCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionevent) {
                CombinedGeneralOptions.this.notifyDirtyListener(true);
            }
        });
        CompoundBorder compoundborder2 = new CompoundBorder(createTitledBorder("DrataFenExitTitle"), EMPTY_BORDER);
        JPanel jpanel2 = new PreferredHeightPanel();
        jpanel2.setAlignmentX(0.0F);
        jpanel2.setBorder(compoundborder2);
        jpanel2.setLayout(new GridLayout(0, 1));
        jpanel2.add(warnUnsavedCheckBox);
        jpanel2.add(autosaveSettingsCheckBox);
        CompoundBorder compoundborder3 = new CompoundBorder(createTitledBorder("TemporaryFilesTitle"), EMPTY_BORDER);
        JPanel jpanel3 = new PreferredHeightPanel();
        jpanel3.setAlignmentX(0.0F);
        jpanel3.setLayout(new GridLayout(0, 1));
        jpanel3.setBorder(compoundborder3);
        // One listener is shared by the temporary directory, browser file and browser options
        // fields. Any document change, typed or set in code, marks the options dirty.
        TextFieldDocumentListener textfielddocumentlistener = new TextFieldDocumentListener();
        JPanel jpanel4 = new PreferredHeightPanel();
        // FlowLayout alignment 0 is LEFT, with a 2-pixel horizontal gap.
        jpanel4.setLayout(new FlowLayout(0, 2, 0));
        JTextField jtextfield = (JTextField) getView(7);
        jtextfield.getDocument().addDocumentListener(textfielddocumentlistener);
        jpanel4.add(new JPLabel("TemporaryFilesDirectory"));
        jpanel4.add(jtextfield);
        BrowseCallbackAdapter browsecallbackadapter = new BrowseCallbackAdapter(jtextfield, 1);
        jpanel4.add(new BrowseButton(browsecallbackadapter));
        jpanel3.add(jpanel4);
        JPLabel jplabel = new JPLabel("snapshotsDirNote");
        // Style 0 is PLAIN.
        jplabel.setFont(new Font("Serif", 0, 12));
        jpanel3.add(jplabel);
        CompoundBorder compoundborder4 = new CompoundBorder(createTitledBorder("WebBrowserTitle"), EMPTY_BORDER);
        JPanel jpanel5 = new PreferredHeightPanel();
        jpanel5.setAlignmentX(0.0F);
        // Axis 3 is PAGE_AXIS, so children are stacked and need alignmentX 0 to line up on the
        // left.
        jpanel5.setLayout(new BoxLayout(jpanel5, 3));
        jpanel5.setBorder(compoundborder4);
        JPanel jpanel6 = new PreferredHeightPanel();
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        // Fill 2 is HORIZONTAL, and the labels get a 2-pixel gap on their right.
        gridbagconstraints.fill = 2;
        gridbagconstraints.insets = new Insets(0, 0, 0, 2);
        jpanel6.setLayout(gridbaglayout);
        jpanel6.setAlignmentX(0.0F);
        JPanel jpanel7 = new PreferredHeightPanel();
        jpanel7.setLayout(new FlowLayout(0, 0, 0));
        // The browser choice editable must use an IntegerRadioButtonGroup view, or this cast
        // fails.
        IntegerRadioButtonGroup integerradiobuttongroup = (IntegerRadioButtonGroup) ((EditableOption) getEditable(8)).getValueView();
        JRadioButton ajradiobutton[] = integerradiobuttongroup.getButtons();
        for (int i = 0; i < ajradiobutton.length; i++) {
            ajradiobutton[i].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent actionevent) {
                    CombinedGeneralOptions.this.notifyDirtyListener(true);
                }
            });
        }

        JRadioButton jradiobutton = integerradiobuttongroup.getButtonAt(0);
        jradiobutton.setText(getResource("webBrowserSystemDefault"));
        jradiobutton.setAlignmentX(0.0F);
        JRadioButton jradiobutton1 = integerradiobuttongroup.getButtonAt(1);
        jradiobutton1.setText(getResource("webBrowserUserDefined"));
        jradiobutton1.setAlignmentX(0.0F);
        JTextField jtextfield1 = (JTextField) getView(9);
        JTextField jtextfield2 = (JTextField) getView(10);
        BrowseButton browsebutton = new BrowseButton(new BrowseCallbackAdapter(jtextfield1, 2));
        JPLabel jplabel1 = new JPLabel("webUserExeFile");
        // Alignment 4 is RIGHT, so the labels sit flush against their fields.
        jplabel1.setHorizontalAlignment(4);
        JPLabel jplabel2 = new JPLabel("webUserOpts");
        jplabel2.setHorizontalAlignment(4);
        new MasterButton(jradiobutton1, new Component[]{jplabel1, jplabel2, jtextfield1, jtextfield2, browsebutton});
        jpanel5.add(jradiobutton);
        jpanel5.add(jradiobutton1);
        jpanel5.add(jpanel6);
        jtextfield1.getDocument().addDocumentListener(textfielddocumentlistener);
        jpanel7.add(jtextfield1);
        jpanel7.add(Box.createRigidArea(new Dimension(2, 0)));
        jpanel7.add(browsebutton);
        jpanel6.add(jplabel1);
        jpanel6.add(jpanel7);
        jpanel6.add(jplabel2);
        jtextfield2.getDocument().addDocumentListener(textfielddocumentlistener);
        jpanel6.add(jtextfield2);
        gridbaglayout.setConstraints(jplabel1, gridbagconstraints);
        gridbaglayout.setConstraints(jplabel2, gridbagconstraints);
        // gridwidth 0 is REMAINDER, so the file row and the options field each end their grid row.
        // This gives two rows of label plus field.
        gridbagconstraints.gridwidth = 0;
        gridbagconstraints.insets = new Insets(0, 0, 0, 0);
        gridbaglayout.setConstraints(jpanel7, gridbagconstraints);
        gridbaglayout.setConstraints(jtextfield2, gridbagconstraints);
        // Choice 0 is the system default browser, so the executable, options and browse controls
        // start disabled. This sets only the state at the time the view is built.
        boolean flag = getWebBrowserChoice() == 0;
        getView(9).setEnabled(!flag);
        browsebutton.setEnabled(!flag);
        getView(10).setEnabled(!flag);
        jplabel1.setEnabled(!flag);
        jplabel2.setEnabled(!flag);
        JPanel jpanel8 = new JPanel();
        jpanel8.setLayout(new BoxLayout(jpanel8, 1));
        jpanel8.setBorder(new EmptyBorder(10, 10, 10, 10));
        jpanel8.add(jpanel);
        jpanel8.add(Box.createVerticalStrut(5));
        jpanel8.add(jpanel1);
        jpanel8.add(Box.createVerticalStrut(5));
        jpanel8.add(jpanel2);
        jpanel8.add(Box.createVerticalStrut(5));
        jpanel8.add(jpanel3);
        jpanel8.add(Box.createVerticalStrut(5));
        jpanel8.add(jpanel5);
        JPanel jpanel9 = new JPanel();
        jpanel9.setLayout(new BorderLayout());
        // Placing the content WEST keeps it at its preferred width instead of stretching across
        // the dialog.
        jpanel9.add(jpanel8, "West");
        return jpanel9;
    }

    public Editable getEditable(int i) {
        // Editables are built once on the first call and then reused. i must lie between 0 and
        // getEditableCount() - 1, or the array access throws.
        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];
            // Each class object is looked up on first use and cached in its static field.
            mEditables[0] = new EditableOption(KEYS[0], "", new BooleanCheckBoxView(), this, KEYS[0], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[1] = new EditableOption(KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[2] = new EditableOption(KEYS[2], "", new BooleanCheckBoxView(), this, KEYS[2], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[3] = new EditableOption(KEYS[3], "", new BooleanCheckBoxView(), this, KEYS[3], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[4] = new EditableOption(KEYS[4], "", new BooleanCheckBoxView(), this, KEYS[4], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[5] = new EditableOption(KEYS[5], "", new BooleanCheckBoxView(), this, KEYS[5], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[6] = new EditableOption(KEYS[6], "", new BooleanCheckBoxView(), this, KEYS[6], booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            mEditables[7] = new EditableOption(KEYS[7], "", new TextFieldView(25), this, KEYS[7], stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            // Values 0 and 1 belong to buttons 0 and 1, which createView labels system default and
            // user defined.
            mEditables[8] = new EditableOption(KEYS[8], "", new IntegerRadioButtonGroup(new int[]{0, 1}), this, KEYS[8], integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
            mEditables[9] = new EditableOption(KEYS[9], "", new TextFieldView(20), this, KEYS[9], stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            mEditables[10] = new EditableOption(KEYS[10], "", new TextFieldView(20), this, KEYS[10], stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        }
        return mEditables[i];
    }

    /**
     * Lookups of the fixed java.lang names are not expected to fail. A ClassNotFoundException is
     * rethrown as NoClassDefFoundError with the original as its cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private class TextFieldDocumentListener implements DocumentListener {
        private TextFieldDocumentListener() {
            super();
        }


        public void changedUpdate(DocumentEvent documentevent) {
            notifyDirtyListener(true);
        }

        public void insertUpdate(DocumentEvent documentevent) {
            notifyDirtyListener(true);
        }

        public void removeUpdate(DocumentEvent documentevent) {
            notifyDirtyListener(true);
        }
    }

    static Class booleanClass;
    static Class stringClass;
    static Class integerClass;

}
