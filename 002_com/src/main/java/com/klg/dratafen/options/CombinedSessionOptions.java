/*
 * Extends the session options with three booleans that control what is shown when a session
 * starts: the runtime heap summary, heap usage and the coverage runtime browser. The constructor
 * seeds the defaults and fixes the KEYS order. That order is the index contract shared by
 * getEditable, which builds one editor per key on first use, and createView, which fetches each
 * editor's component by index and lays them out in three titled groups. loadSettings and
 * storeSettings first hand off to the superclass, then read or write the three added keys in the
 * ini file under SessionCategory.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPLabel;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.StringComboBoxView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class CombinedSessionOptions extends SessionOptions
{
    /**
     * Each of these keys is the name in the settings map and the ini entry name, and through KEYS
     * it is also the resource key for its check box label.
     */
    protected static final String SHOW_HEAP_USAGE_KEY = "ShowHeapUsage";
    protected static final String SHOW_RUNTIME_HEAP_SUMMARY_KEY =
            "ShowRuntimeHeapSummary";
    protected static final String SHOW_COVERAGE_RUNTIME_BROWSER_KEY =
            "ShowCoverageRuntimeBrowser";

    public CombinedSessionOptions()
    {
        // The array alternates key and default value, so each key is followed by its default; all
        // four booleans default to true and the exit prompt defaults to PROMPT_ERROR stored as an
        // Integer.
        super(getResource("SessionCategory"), getResource("SessionDescription"),
              new Object[]{
                      "AutoConnectToEngine",
                      Boolean.TRUE,
                      SHOW_RUNTIME_HEAP_SUMMARY_KEY,
                      Boolean.TRUE,
                      SHOW_HEAP_USAGE_KEY,
                      Boolean.TRUE,
                      SHOW_COVERAGE_RUNTIME_BROWSER_KEY,
                      Boolean.TRUE,
                      "PromptOnSessionExit",
                      Integer.valueOf(PROMPT_ERROR)
              });
        // Position in this array is the view index: 0 auto-connect, 1 runtime heap summary, 2 heap
        // usage, 3 coverage runtime browser, 4 exit prompt. getEditable and createView both index
        // into it, so reordering it changes which editor and label each index gets.
        KEYS = new String[]{
                "AutoConnectToEngine",
                SHOW_RUNTIME_HEAP_SUMMARY_KEY,
                SHOW_HEAP_USAGE_KEY,
                SHOW_COVERAGE_RUNTIME_BROWSER_KEY,
                "PromptOnSessionExit"
        };
        setHelpKey("Session");
    }

    /**
     * Returns the value held by the settings object, which loadSettings fills from the ini file
     * and the check box editor reads.
     */
    public boolean getShowHeapUsage()
    {
        return getBoolean(SHOW_HEAP_USAGE_KEY);
    }

    public boolean getShowRuntimeHeapSummary()
    {
        return getBoolean(SHOW_RUNTIME_HEAP_SUMMARY_KEY);
    }

    public boolean getShowCoverageRuntimeBrowser()
    {
        return getBoolean(SHOW_COVERAGE_RUNTIME_BROWSER_KEY);
    }

    public boolean loadSettings(Object base)
    {
        // The superclass loads its keys first; the three added keys are then read from the same
        // SessionCategory section, with true passed as each default.
        super.loadSettings(base);

        loadBooleanSetting("SessionCategory",
                           SHOW_RUNTIME_HEAP_SUMMARY_KEY,
                           true);

        loadBooleanSetting("SessionCategory", SHOW_HEAP_USAGE_KEY, true);

        loadBooleanSetting("SessionCategory",
                           SHOW_COVERAGE_RUNTIME_BROWSER_KEY,
                           true);

        // done
        return true;
    }

    public void storeSettings(Object base)
    {
        // The three added keys are written only after the superclass has stored its own, each
        // taken from its getter, so the ini file receives the current in-memory values.
        super.storeSettings(base);

        JPIniFileManager.getInstance().setIniValue(
                "SessionCategory",
                SHOW_RUNTIME_HEAP_SUMMARY_KEY,
                getShowRuntimeHeapSummary());

        JPIniFileManager.getInstance().setIniValue(
                "SessionCategory",
                SHOW_HEAP_USAGE_KEY,
                getShowHeapUsage());

        JPIniFileManager.getInstance().setIniValue(
                "SessionCategory",
                SHOW_COVERAGE_RUNTIME_BROWSER_KEY,
                getShowCoverageRuntimeBrowser());
    }

    protected Component createView()
    {
        // The cast depends on getEditable giving index 0 a BooleanCheckBoxView whose view is a
        // JCheckBox; a different view type there would make this throw ClassCastException.
        JCheckBox ac = (JCheckBox)getView(0);
        // The label text is looked up with the setting key as the resource key.
        ac.setText(getResource(KEYS[0]));
        // Each click reports the page as changed through notifyDirtyListener(true); the same kind
        // of listener is added to every check box below.
        ac.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ev)
            {
                notifyDirtyListener(true);
            }
        });

        // create border
        Border border = new CompoundBorder(createTitledBorder(
                "DrataFenEngineStartTitle"), EMPTY_BORDER);

        // step 2 - create start panel
        JPanel p = new PreferredHeightPanel();
        p.setAlignmentX(Component.LEFT_ALIGNMENT);
        p.setBorder(border);
        // A GridLayout with zero rows and one column gives each added component its own full-width
        // row, however many are added.
        p.setLayout(new GridLayout(0, 1));
        p.add(ac);

        JCheckBox chkHeapSummary = (JCheckBox)getView(1);
        chkHeapSummary.setText(getResource(KEYS[1]));
        chkHeapSummary.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ev)
            {
                notifyDirtyListener(true);
            }
        });

        JCheckBox chkHeapUsage = (JCheckBox)getView(2);
        chkHeapUsage.setText(getResource(KEYS[2]));
        chkHeapUsage.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ev)
            {
                notifyDirtyListener(true);
            }
        });

        JCheckBox chkShowRuntimeBrowser = (JCheckBox)getView(3);
        chkShowRuntimeBrowser.setText(getResource(KEYS[3]));
        chkShowRuntimeBrowser.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ev)
            {
                notifyDirtyListener(true);
            }
        });

        // create border
        Border sessionStartBorder = new CompoundBorder(createTitledBorder(
                "SessionStartTitle"), EMPTY_BORDER);

        // create session start panel
        JPanel sessionStartPanel = new PreferredHeightPanel();
        sessionStartPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        sessionStartPanel.setBorder(sessionStartBorder);
        sessionStartPanel.setLayout(new GridLayout(0, 1));
        // The check boxes are added as heap usage, heap summary, runtime browser, that is indices
        // 2, 1, 3; the on-screen order is independent of the KEYS order.
        sessionStartPanel.add(chkHeapUsage);
        sessionStartPanel.add(chkHeapSummary);
        sessionStartPanel.add(chkShowRuntimeBrowser);

        // Index 4 is built by getEditable with a StringComboBoxView, and this cast depends on its
        // view being a JComboBox.
        JComboBox jcb = (JComboBox)getView(4);
        // An ItemListener is called for the deselected item and again for the newly selected one,
        // so one change in the combo reports dirty twice, both times with true.
        jcb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev)
            {
                notifyDirtyListener(true);
            }
        });
        JPLabel promptLabel =
                new JPLabel("PromptOnSessionExit");

        JPanel promptPanel = new PreferredHeightPanel();
        // A left-aligned FlowLayout keeps the label and combo box side by side at their preferred
        // sizes instead of stretching them into a grid row.
        promptPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        promptPanel.add(promptLabel);
        promptPanel.add(jcb);

        // create border
        Border exitBorder = new CompoundBorder(createTitledBorder(
                "SessionExitTitle"), EMPTY_BORDER);

        // create Exit panel
        JPanel exitPanel = new PreferredHeightPanel();
        exitPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        exitPanel.setBorder(exitBorder);
        exitPanel.setLayout(new GridLayout(0, 1));
        exitPanel.add(promptPanel);

        // step 3 - create session panel
        JPanel rp = new JPanel();
        // The three groups are stacked top to bottom with a 5-pixel strut between each and a
        // 10-pixel margin on every side; each group's LEFT_ALIGNMENT keeps it flush left in the
        // BoxLayout.
        rp.setLayout(new BoxLayout(rp, BoxLayout.Y_AXIS));
        rp.setBorder(new EmptyBorder(10, 10, 10, 10));
        rp.add(p);
        rp.add(Box.createVerticalStrut(5));
        rp.add(sessionStartPanel);
        rp.add(Box.createVerticalStrut(5));
        rp.add(exitPanel);

        // step 4 - create base panel
        JPanel bp = new JPanel();
        bp.setLayout(new BorderLayout());
        // In BorderLayout.WEST the stack keeps its preferred width instead of being stretched
        // across the page.
        bp.add(rp, BorderLayout.WEST);

        // return base
        return bp;
    }

    /**
     * This is the default implementation of editable for
     * simple properties
     *
     */
    public Editable getEditable(int index)
    {
        // do we need to create the array?
        if (mEditables == null)
        {
            // create the array
            mEditables = new Editable[getEditableCount()];

            // The array is built on the first call and reused afterwards, so each index always
            // returns the same editor and the components cast in createView come from these
            // objects. The five assignments need getEditableCount() to be at least five, and an
            // index outside the array throws ArrayIndexOutOfBoundsException. Each entry uses its
            // KEYS entry as both name and settings key, with an empty description.
            mEditables[0] = new EditableOption(
                    KEYS[0],
                    "",
                    new BooleanCheckBoxView(),
                    this,
                    KEYS[0],
                    Boolean.class);

            mEditables[1] = new EditableOption(
                    KEYS[1],
                    "",
                    new BooleanCheckBoxView(),
                    this,
                    KEYS[1],
                    Boolean.class);

            mEditables[2] = new EditableOption(
                    KEYS[2],
                    "",
                    new BooleanCheckBoxView(),
                    this,
                    KEYS[2],
                    Boolean.class);

            mEditables[3] = new EditableOption(
                    KEYS[3],
                    "",
                    new BooleanCheckBoxView(),
                    this,
                    KEYS[3],
                    Boolean.class);
            // The exit prompt combo pairs the integer values in promptInts with labels looked up
            // from promptKeys, and its setting type is Integer, matching the PROMPT_ERROR default
            // from the constructor.
            mEditables[4] =
                    new EditableOption(KEYS[4],
                                       "",
                                       new StringComboBoxView(SessionOptions.promptInts,
                                                              JPResourceManager.getInstance().getLabels(SessionOptions.promptKeys)),
                                       this,
                                       KEYS[4],
                                       Integer.class);

        }

        // done
        return (mEditables[index]);
    }
}
