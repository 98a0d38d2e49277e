/*
 * Holds the coverage investigation options (level, end-to-end analysis, use case entry and exit,
 * ignore abstract methods) in the inherited key/value store, which is seeded with defaults. It
 * copies them from and back into CoverageRunSettings. loadSettings unpacks the single use case
 * control number into three flags, and storeSettings packs them back. getEditable creates five
 * options on first use, in KEYS order, and createView takes their views by the same indices, so
 * KEYS order, editable indices and view indices must agree. Checkbox listeners keep end-to-end
 * analysis and its two sub-options consistent on screen.
 */
package com.klg.dratafen.coverage.launchpad;

import com.klg.dratafen.CoverageRunSettings;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.options.EditableOption;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This class provides the options available on the coverage investigation tab.
 */
public class CoverageInvestigationSettings extends BasicMutableSettings {
    /**
     * category for these settings
     */
    protected static final String CATEGORY = "CoverageInvestigationCategory";

    /**
     * description for these settings
     */
    protected static final String DESCRIPTION = "CoverageInvestigationDescription";

    /**
     * help key for these settings
     */
    protected static final String HELP_KEY = "CoverageInvestigation";

    /**
     * level setting
     */
    protected static final String LEVEL_KEY = "Level";

    /**
     * method level (coverage level metrics)
     */
    protected static final int METHOD_LEVEL = 0;

    /**
     * line level (coverage level metrics)
     */
    protected static final int LINE_LEVEL = 1;

    /**
     * condition level (coverage level metrics)
     */
    protected static final int CONDITION_LEVEL = 2;

    /**
     * end-to-end analysis between use case entry and exit
     */
    protected static final String END_TO_END_ANALYSIS_KEY = "EndToEndAnalysis";

    /**
     * use case control start_use_case_entry setting
     */
    protected static final String START_USE_CASE_ENTRY_KEY = "StartUseCaseEntry";

    /**
     * use case control finish_use_case_exit setting
     */
    protected static final String FINISH_USE_CASE_EXIT_KEY = "FinishUseCaseExit";

    /**
     * ignore abstract methods coverage setting
     */
    protected static final String IGNORE_ABSTRACT_METHODS_KEY = "IgnoreAbstractMethods";

    /**
     * option keys
     */
    protected static String[] KEYS;

    /**
     * this panel's views
     */
    protected Editable[] mEditables;

    /**
     * end-to-end analysis between use case entry and exit
     */
    protected JCheckBox endToEndAnalysisCheckBox;

    /**
     * use case control start_use_case_entry setting
     */
    protected JCheckBox startUseCaseEntryCheckBox;

    /**
     * use case control finish_use_case_exit setting
     */
    protected JCheckBox finishUseCaseExitCheckBox;

    /**
     * default constructor
     */
    public CoverageInvestigationSettings() {
        // Defaults go in as alternating key and value pairs: line level (1) and all four flags
        // true, which is the state loadSettings produces for use case control 0.
        super(getResource(CATEGORY), getResource(DESCRIPTION),
              new Object[]{LEVEL_KEY, LINE_LEVEL, END_TO_END_ANALYSIS_KEY, Boolean.TRUE,
                           START_USE_CASE_ENTRY_KEY, Boolean.TRUE, FINISH_USE_CASE_EXIT_KEY, Boolean.TRUE,
                           IGNORE_ABSTRACT_METHODS_KEY, Boolean.TRUE});

        // KEYS is static but refilled on each construction with the same five keys; their order
        // fixes the indices used by getEditable and createView, so index 1 is end-to-end analysis.
        KEYS = new String[]{LEVEL_KEY, END_TO_END_ANALYSIS_KEY, START_USE_CASE_ENTRY_KEY, FINISH_USE_CASE_EXIT_KEY, IGNORE_ABSTRACT_METHODS_KEY};

        setHelpKey(HELP_KEY);
    }

    /**
     * gets the coverage level
     *
     * @return      coverage level
     */
    public int getLevel() {
        // Holds METHOD_LEVEL, LINE_LEVEL or CONDITION_LEVEL (0, 1 or 2), the values of the radio
        // group built in getEditable.
        return getInt(LEVEL_KEY);
    }

    /**
     * gets whether end_to_end_analysis is enabled
     *
     * @return      end_to_end_analysis whether enabled
     */
    public boolean getEndToEndAnalysis() {
        return getBoolean(END_TO_END_ANALYSIS_KEY);
    }

    /**
     * gets whether start_use_case_entry is enabled
     *
     * @return      start_use_case_entry whether enabled
     */
    public boolean getStartUseCaseEntry() {
        return getBoolean(START_USE_CASE_ENTRY_KEY);
    }

    /**
     * gets whether finish_use_case_exit is enabled
     *
     * @return      finish_use_case_exit whether enabled
     */
    public boolean getFinishUseCaseExit() {
        return getBoolean(FINISH_USE_CASE_EXIT_KEY);
    }

    /**
     * gets whether ignore abstract methods is enabled
     *
     * @return      ignore abstract methods whether enabled
     */
    public boolean getIgnoreAbstractMethods() {
        return getBoolean(IGNORE_ABSTRACT_METHODS_KEY);
    }

    /**
     * loads the specific settings from supplied {@link RunSettings}
     *
     * @param       pSettings   coverage run settings to load from
     * @return      true if successfully loaded settings
     */
    public boolean loadSettings(Object pSettings) {
        // The base class loads first; if the argument is not a RunSettings, the method then
        // returns false without touching these keys.
        super.loadSettings(pSettings);
        if (!(pSettings instanceof RunSettings))
            return false;

        RunSettings settings = (RunSettings) pSettings;
        CoverageRunSettings coverageSettings = settings.getCoverage();

        // The coverage level is copied as it is, with no check against the range 0 to 2.
        put(LEVEL_KEY, coverageSettings.getCoverageLevel());

        // The use case control value packs the three flags into one number.
        int useCaseControl = coverageSettings.getUseCaseControl();

        boolean endToEndAnalysis =
            ((useCaseControl == 0) ? true : false);
        // Worked values: 0 gives all three true, 1 gives start only, 2 gives finish only, and any
        // other value, such as 3, gives all false; end-to-end always implies both sub-options.
        boolean startUseCaseEntry =
            ((endToEndAnalysis) || (useCaseControl == 1)) ? true : false;
        boolean finishUseCaseExit =
            ((endToEndAnalysis) || (useCaseControl == 2)) ? true : false;

        put(END_TO_END_ANALYSIS_KEY, endToEndAnalysis ? Boolean.TRUE : Boolean.FALSE);
        put(START_USE_CASE_ENTRY_KEY, startUseCaseEntry ? Boolean.TRUE : Boolean.FALSE);
        put(FINISH_USE_CASE_EXIT_KEY, finishUseCaseExit ? Boolean.TRUE : Boolean.FALSE);

        put(IGNORE_ABSTRACT_METHODS_KEY, coverageSettings.getIgnoreAbstract() ? Boolean.TRUE : Boolean.FALSE);

        return true;
    }

    /**
     * stores the specific settings to supplied {@link RunSettings}
     *
     * @param       pSettings   coverage run settings to store into
     */
    public void storeSettings(Object pSettings) {
        // The base class stores first; an argument that is not a RunSettings is otherwise left
        // untouched.
        super.storeSettings(pSettings);
        if (!(pSettings instanceof RunSettings))
            return;

        RunSettings settings = (RunSettings) pSettings;
        CoverageRunSettings coverageSettings = settings.getCoverage();

        // The level is written back from whatever the level key holds at this point.
        coverageSettings.setCoverageLevel(getLevel());

        // The first true flag decides: end-to-end gives 0, otherwise start gives 1, otherwise
        // finish gives 2, and otherwise 3. This reverses loadSettings, so start true with finish
        // false stores 1.
        if (getEndToEndAnalysis())
            coverageSettings.setUseCaseControl(0);
        else if (getStartUseCaseEntry())
            coverageSettings.setUseCaseControl(1);
        else if (getFinishUseCaseExit())
            coverageSettings.setUseCaseControl(2);
        else
            coverageSettings.setUseCaseControl(3);

        coverageSettings.setIgnoreAbstract(getIgnoreAbstractMethods());
    }

    /**
     * creates the view
     *
     * @return view component
     */
    protected Component createView() {
        //
        // create the coverage level group
        //
        //

        IntegerRadioButtonGroup group = (IntegerRadioButtonGroup) ((EditableOption) getEditable(0)).getValueView();

        // Button order follows the int array given to the radio group in getEditable, so button 0
        // is METHOD_LEVEL, 1 is LINE_LEVEL and 2 is CONDITION_LEVEL.
        JRadioButton radioButton = group.getButtonAt(0);
        radioButton.setText(getResource("MethodLevel"));
        // The inherited modifiedListener is attached to every control on this page, so any user
        // change reaches it.
        radioButton.addActionListener(modifiedListener);

        radioButton = group.getButtonAt(1);
        radioButton.setText(getResource("LineLevel"));
        radioButton.addActionListener(modifiedListener);

        radioButton = group.getButtonAt(2);
        radioButton.setText(getResource("ConditionLevel"));
        radioButton.addActionListener(modifiedListener);

        // Titled border from a resource key, padded on the inside by the inherited EMPTY_BORDER.
        CompoundBorder lineBorder = new CompoundBorder(createTitledBorder("LevelTitle"), EMPTY_BORDER);
        JPanel levelPanel = new PreferredHeightPanel();
        // Left alignment on each stacked panel keeps them lined up in the vertical BoxLayout built
        // at the end.
        levelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        levelPanel.setBorder(lineBorder);
        // Zero rows with one column places the buttons one per row.
        levelPanel.setLayout(new GridLayout(0, 1));
        // These are the same button objects labeled above, now placed in the titled panel.
        levelPanel.add(group.getButtonAt(0));
        levelPanel.add(group.getButtonAt(1));
        levelPanel.add(group.getButtonAt(2));

        //
        // use case control checkboxes in a titled border
        //
        //

        CompoundBorder useCaseControlBorder = new CompoundBorder(createTitledBorder("UseCaseControlTitle"), EMPTY_BORDER);
        JPanel useCaseControlPanel = new PreferredHeightPanel();
        // End-to-end analysis sits in the north slot and the indented sub-options in the south
        // slot.
        useCaseControlPanel.setLayout(new BorderLayout());
        useCaseControlPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        useCaseControlPanel.setBorder(useCaseControlBorder);

        //
        // first checkbox for this panel
        //
        //

        endToEndAnalysisCheckBox = (JCheckBox) getView(1);
        // The label text is looked up using the option key itself as the resource key.
        endToEndAnalysisCheckBox.setText(getResource(KEYS[1]));

        endToEndAnalysisCheckBox.addActionListener(modifiedListener);
        // Checking end-to-end analysis checks and locks both sub-options; unchecking it clears and
        // unlocks them. setSelected fires no action events, so the sub-options' own listeners do
        // not run from here.
        endToEndAnalysisCheckBox.addActionListener(
                                                   new ActionListener() {
                                                       /**
                                                        * Handle option check.
                                                        */
                                                       public void actionPerformed(ActionEvent pEvent) {
                                                           // The action event arrives after the click has
                                                           // toggled the box, so this is its new state.
                                                           boolean selected = endToEndAnalysisCheckBox.isSelected();
                                                           startUseCaseEntryCheckBox.setSelected(selected);
                                                           finishUseCaseExitCheckBox.setSelected(selected);
                                                           startUseCaseEntryCheckBox.setEnabled(!selected);
                                                           finishUseCaseExitCheckBox.setEnabled(!selected);
                                                       }
                                                   }
        );

        useCaseControlPanel.add(endToEndAnalysisCheckBox, BorderLayout.NORTH);

        //
        // subchoice for this checkbox
        //
        //

        JPanel subPanel = new PreferredHeightPanel();
        subPanel.setLayout(new GridLayout(0, 1));
        subPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // A 20-pixel left inset indents the sub-options under end-to-end analysis.
        subPanel.setBorder(new EmptyBorder(0, 20, 0, 0));

        startUseCaseEntryCheckBox = (JCheckBox) getView(2);
        startUseCaseEntryCheckBox.setText(getResource(KEYS[2]));
        startUseCaseEntryCheckBox.addActionListener(modifiedListener);
        startUseCaseEntryCheckBox.addActionListener(
                                                    new ActionListener() {
                                                        /**
                                                         * Handle option check.
                                                         */
                                                        public void actionPerformed(ActionEvent pEvent) {
                                                            // When both sub-options are checked, the state
                                                            // equals end-to-end analysis, so both are locked and
                                                            // end-to-end is checked directly. setSelected does
                                                            // not fire its listener, and unchecking a sub-option
                                                            // does nothing here.
                                                            if ((startUseCaseEntryCheckBox.isSelected()) && (finishUseCaseExitCheckBox.isSelected())) {
                                                                startUseCaseEntryCheckBox.setEnabled(false);
                                                                finishUseCaseExitCheckBox.setEnabled(false);

                                                                endToEndAnalysisCheckBox.setSelected(true);
                                                            }
                                                        }
                                                    }
        );


        subPanel.add(startUseCaseEntryCheckBox);

        finishUseCaseExitCheckBox = (JCheckBox) getView(3);
        finishUseCaseExitCheckBox.setText(getResource(KEYS[3]));
        finishUseCaseExitCheckBox.addActionListener(modifiedListener);
        finishUseCaseExitCheckBox.addActionListener(
                                                    new ActionListener() {
                                                        /**
                                                         * Handle option check.
                                                         */
                                                        public void actionPerformed(ActionEvent pEvent) {
                                                            // Same rule as for the start box, so the outcome
                                                            // does not depend on which sub-option is checked
                                                            // last.
                                                            if ((startUseCaseEntryCheckBox.isSelected()) && (finishUseCaseExitCheckBox.isSelected())) {
                                                                startUseCaseEntryCheckBox.setEnabled(false);
                                                                finishUseCaseExitCheckBox.setEnabled(false);

                                                                endToEndAnalysisCheckBox.setSelected(true);
                                                            }
                                                        }
                                                    }
        );

        subPanel.add(finishUseCaseExitCheckBox);

        useCaseControlPanel.add(subPanel, BorderLayout.SOUTH);

        //
        // ignore abstract methods checkbox
        //
        //

        JPanel ignoreAbstractPanel = new PreferredHeightPanel();
        ignoreAbstractPanel.setLayout(new GridLayout(0, 1));
        ignoreAbstractPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        ignoreAbstractPanel.setBorder(new EmptyBorder(0, 3, 0, 0));

        // Index 4 is the ignore abstract methods option.
        JCheckBox checkBox = (JCheckBox) getView(4);
        checkBox.setText(getResource(KEYS[4]));
        checkBox.addActionListener(modifiedListener);
        ignoreAbstractPanel.add(checkBox);

        //
        // main view
        //
        //

        JPanel panel = new JPanel();
        // Vertical stack of the three groups, with 5-pixel struts between them and a 10-pixel
        // margin on every side.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        panel.add(levelPanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(useCaseControlPanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(ignoreAbstractPanel);

        JPanel viewPanel = new JPanel();
        viewPanel.setLayout(new BorderLayout());
        // The west slot keeps the stack at its preferred width instead of stretching it across the
        // view.
        viewPanel.add(panel, BorderLayout.WEST);

        // Listeners only run on user action, so the sub-options' checked and enabled state is set
        // here from the stored end-to-end and sub-option values.
        boolean endToEndAnalysis = getEndToEndAnalysis();
        // For example, stored end-to-end true with start false shows start checked and disabled,
        // the same result as clicking end-to-end.
        startUseCaseEntryCheckBox.setSelected(endToEndAnalysis || getStartUseCaseEntry());
        finishUseCaseExitCheckBox.setSelected(endToEndAnalysis || getFinishUseCaseExit());
        startUseCaseEntryCheckBox.setEnabled(!endToEndAnalysis);
        finishUseCaseExitCheckBox.setEnabled(!endToEndAnalysis);

        return viewPanel;
    }

    /**
     * gets indexed view component
     *
     * @param  pIndex number for component to be retrieved
     * @return indexed view component
     */
    protected Component getView(int pIndex) {
        // createView casts this to JCheckBox for indices 1 to 4 and reads index 0 through its
        // EditableOption value view, so those views must keep those types.
        return getEditable(pIndex).getView();
    }

    /**
     * gets number of editables
     *
     * @return      number of editables
     */
    public int getEditableCount() {
        // Five, the length of KEYS as set in the constructor; this sizes the editable array.
        return KEYS.length;
    }

    /**
     * gets indexed editable
     *
     * @param  pIndex number for editable to be retrieved
     * @return indexed editable
     */
    public Editable getEditable(int pIndex) {
        // Built on first use and reused afterwards, so each call for an index returns the same
        // editable, and the views wired up in createView stay tied to these options.
        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];
            // Radio values 0, 1 and 2 in button order, stored as Integer under the level key.
            mEditables[0] = new EditableOption(KEYS[0], "", new IntegerRadioButtonGroup(new int[]{(METHOD_LEVEL), (LINE_LEVEL), (CONDITION_LEVEL)}),
                                               this, KEYS[0], Integer.class);
            // Indices 1 to 4 are Boolean checkbox options bound to the matching KEYS entry.
            mEditables[1] = new EditableOption(KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], Boolean.class);
            mEditables[2] = new EditableOption(KEYS[2], "", new BooleanCheckBoxView(), this, KEYS[2], Boolean.class);
            mEditables[3] = new EditableOption(KEYS[3], "", new BooleanCheckBoxView(), this, KEYS[3], Boolean.class);
            mEditables[4] = new EditableOption(KEYS[4], "", new BooleanCheckBoxView(), this, KEYS[4], Boolean.class);
        }

        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return mEditables[pIndex];
    }
}
