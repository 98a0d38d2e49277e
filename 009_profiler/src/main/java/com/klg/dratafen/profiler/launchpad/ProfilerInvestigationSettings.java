/*
 * Holds the profiler's investigation options as keyed values in the inherited settings store: the
 * timing mode, the encapsulated display level, three use-case control flags, object tracking and
 * deadlock detection. The values are copied to and from the ProfilerRunSettings inside a
 * RunSettings. On the way in, loadSettings splits one use-case control integer into three
 * booleans, and storeSettings folds them back into one. getEditable lazily builds one
 * EditableOption per key, at indexes matching KEYS. createView then fetches those views by index,
 * labels them, wires listeners that keep the use-case check boxes consistent, and stacks them in
 * one panel. KEYS is static and stays null until the constructor runs, so getEditableCount and
 * getEditable need an instance first.
 */
package com.klg.dratafen.profiler.launchpad;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.ProfilerRunSettings;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ProfilerInvestigationSettings extends BasicMutableSettings {
  protected static final String CATEGORY = "ProfilerInvestigationCategory";
  protected static final String DESCRIPTION = "ProfilerInvestigationDescription";
  protected static final String HELP_KEY = "ProfilerInvestigation";
  protected static final String TIMING_KEY = "Timing";
  protected static final String END_TO_END_ANALYSIS_KEY = "EndToEndAnalysis";
  protected static final String START_USE_CASE_ENTRY_KEY = "StartUseCaseEntry";
  protected static final String FINISH_USE_CASE_EXIT_KEY = "FinishUseCaseExit";
  protected static final String TRACK_OBJECTS_KEY = "TrackObjects";
  protected static final String DEADLOCK_DETECTION_KEY = "DetectDeadlocks";
  protected static final String SHOW_ENCAPSULATED_KEY = "ShowEncapsulated";
  /**
   * Order matters: index i here is editable i in getEditable and view i in createView. KEYS[1] to
   * KEYS[5] also serve as resource keys for the check box labels.
   */
  protected static String[] KEYS = null;
  protected JCheckBox endToEndAnalysisCheckBox;
  protected JCheckBox startUseCaseEntryCheckBox;
  protected JCheckBox finishUseCaseExitCheckBox;
  /**
   * Built on the first getEditable call and then reused, so every view handed out for one key is
   * the same component.
   */
  protected Editable[] mEditables;

  /**
   * Constructs a new <B>ProfilerInvestigationSettings</B>.
   */
  public ProfilerInvestigationSettings() {
    // Defaults are given as key/value pairs. With all three use-case flags true, the default state
    // means end-to-end analysis, and both integer options start at their first choice, 0.
    super(getResource("ProfilerInvestigationCategory"),
          getResource("ProfilerInvestigationDescription"),
          new Object[] {
                        "Timing", Integer.valueOf(0),
                        "EndToEndAnalysis", Boolean.TRUE,
                        "StartUseCaseEntry", Boolean.TRUE,
                        "FinishUseCaseExit", Boolean.TRUE,
                        "TrackObjects", Boolean.FALSE,
                        "DetectDeadlocks", Boolean.FALSE,
                        "ShowEncapsulated", Integer.valueOf(0)});
    // Assigned after super because the static array is filled per construction. Its order must
    // stay in step with the pairs above and with getEditable.
    KEYS = new String[] {
                         "Timing", "EndToEndAnalysis",
                         "StartUseCaseEntry", "FinishUseCaseExit",
                         "TrackObjects", "DetectDeadlocks",
                         "ShowEncapsulated"};
    setHelpKey(HELP_KEY);
  }

  /**
   * Returns the value of the <B>Timing</B> key. The default value is = 0.
   * @return     value of the Timing key.
   * @see        #TIMING_KEY
   */
  public int getTiming() {
    return getInt(TIMING_KEY);
  }

  /**
   * Returns the value of the <B>ShowEncapsulated</B> key. The default value is = 0.
   * @return     value of the ShowEncapsulated key.
   * @see        #SHOW_ENCAPSULATED_KEY
   */
  public int getShowEncapsulated() {
    return getInt(SHOW_ENCAPSULATED_KEY);
  }

  /**
   * Returns the value of the <B>EndToEndAnalysis</B> key. The default value is = true.
   * @return     value of the EndToEndAnalysis key.
   * @see        #END_TO_END_ANALYSIS_KEY
   */
  public boolean getEndToEndAnalysis() {
    return getBoolean(END_TO_END_ANALYSIS_KEY);
  }

  /**
   * Returns the value of the <B>StartUseCaseEntry</B> key. The default value is = true.
   * @return     value of the StartUseCaseEntry key.
   * @see        #START_USE_CASE_ENTRY_KEY
   */
  public boolean getStartUseCaseEntry() {
    return getBoolean(START_USE_CASE_ENTRY_KEY);
  }

  /**
   * Returns the value of the <B>FinishUseCaseExit</B> key. The default value is = true.
   * @return     value of the FinishUseCaseExit key.
   * @see        #FINISH_USE_CASE_EXIT_KEY
   */
  public boolean getFinishUseCaseExit() {
    return getBoolean(FINISH_USE_CASE_EXIT_KEY);
  }

  /**
   * Returns the value of the <B>TrackObjects</B> key. The default value is = false.
   * @return     value of the TrackObjects key.
   * @see        #TRACK_OBJECTS_KEY
   */
  public boolean getTrackObjects() {
    return getBoolean(TRACK_OBJECTS_KEY);
  }

  /**
   * Returns the value of the <B>DetectDeadlocks</B> key. The default value is = false.
   * @return     value of the DetectDeadlocks key.
   * @see        #DEADLOCK_DETECTION_KEY
   */
  public boolean getDetectDeadlocks() {
    return getBoolean(DEADLOCK_DETECTION_KEY);
  }

  /**
   * Load this objects settings from the given object.
   * @param i_SettingsObject  the object we will load the settings from.
   * @return                    true if the load was successful, false otherwise.
   */
  public boolean loadSettings(Object i_SettingsObject) {
    // The base class loads first even when the object is not a RunSettings. In that case this
    // method then returns false without touching the profiler keys.
    super.loadSettings(i_SettingsObject);
    if (!(i_SettingsObject instanceof RunSettings))
      return false;
    ProfilerRunSettings settings = ((RunSettings)i_SettingsObject).getProfiler();

    put(TIMING_KEY, settings.getTiming());

    put(SHOW_ENCAPSULATED_KEY, settings.getShowEncapsulated());

    // use case things go together: 0 = end to end, 1 = start at entry, 2 = finish at exit
    int mode = settings.getUseCaseControl();

    // Worked cases: mode 0 gives all three flags true, mode 1 gives only start, and mode 2 gives
    // only finish. Any other value, such as 3, gives all three false.
    boolean endToEnd = mode == 0;
    boolean startUseCase = endToEnd || mode == 1;
    boolean finishUseCase = endToEnd || mode == 2;
    put(END_TO_END_ANALYSIS_KEY, endToEnd ? Boolean.TRUE : Boolean.FALSE);
    put(START_USE_CASE_ENTRY_KEY, startUseCase ? Boolean.TRUE : Boolean.FALSE);
    put(FINISH_USE_CASE_EXIT_KEY, finishUseCase ? Boolean.TRUE : Boolean.FALSE);

    put(TRACK_OBJECTS_KEY, settings.getTrackObjects() ? Boolean.TRUE : Boolean.FALSE);

    put(DEADLOCK_DETECTION_KEY, settings.getDetectDeadlocks() ? Boolean.TRUE : Boolean.FALSE);

    return true;
  }

  /**
   * Store the settings into this given object.
   * @param i_SettingsObject  the object we will store the settings into.
   */
  public void storeSettings(Object i_SettingsObject) {
    super.storeSettings(i_SettingsObject);
    // For anything other than a RunSettings, only the base class store happens.
    if (!(i_SettingsObject instanceof RunSettings))
      return;
    ProfilerRunSettings settings = ((RunSettings)i_SettingsObject).getProfiler();

    settings.setTiming(getTiming());

    // Next, the three use-case flags are folded into one code, checked in priority order:
    // end-to-end gives 0, else start gives 1, else finish gives 2, else 3. Start and finish both
    // true without end-to-end would store 1. The view's listeners turn that pair into end-to-end
    // before it can be stored.
    settings.setShowEncapsulated(getShowEncapsulated());

    // use case things go together: 0 = end to end, 1 = start at entry, 2 = finish at exit, 3 = none
    if (getEndToEndAnalysis())
      settings.setUseCaseControl(0);
    else if (getStartUseCaseEntry())
      settings.setUseCaseControl(1);
    else if (getFinishUseCaseExit())
      settings.setUseCaseControl(2);
    else
      settings.setUseCaseControl(3);

    settings.setTrackObjects(getTrackObjects());

    settings.setDetectDeadlocks(getDetectDeadlocks());
  }

  /**
   * Creates the GUI that edits the settings in this settings group.
   * @return             The GUI for this settings object.
   */
  protected Component createView() {
    // Editable 0 is the Timing radio group with values 0 and 1, and its two buttons are labeled
    // here. The inherited modifiedListener is added to each button so a click marks the settings
    // as changed.
    IntegerRadioButtonGroup radios = (IntegerRadioButtonGroup)(((EditableOption)getEditable(0)).getValueView());
    JRadioButton but = radios.getButtonAt(0);
    but.setText(getResource("ElapsedTiming"));
    but.addActionListener(modifiedListener);
    but = radios.getButtonAt(1);
    but.setText(getResource("CPUTiming"));
    but.addActionListener(modifiedListener);
    // A titled border, with EMPTY_BORDER inside it for padding, frames each group.
    TitledBorder border = BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("TimingTitle"));
    CompoundBorder compound = BorderFactory.createCompoundBorder(border, EMPTY_BORDER);
    JPanel timingPanel = new PreferredHeightPanel();
    timingPanel.setBorder(compound);
    timingPanel.setLayout(new GridLayout(0,1));
    // Each button is placed in the panel on its own. Column order follows button index, so the
    // first row is value 0.
    timingPanel.add(radios.getButtonAt(0));
    timingPanel.add(radios.getButtonAt(1));

    // Editable 6 is ShowEncapsulated, with three buttons for values 0, 1 and 2.
    radios = (IntegerRadioButtonGroup)(((EditableOption)getEditable(6)).getValueView());
    but = radios.getButtonAt(0);
    but.setText(getResource("ShowEncapsulatedNone"));
    but.addActionListener(modifiedListener);
    but = radios.getButtonAt(1);
    but.setText(getResource("ShowEncapsulatedGrouped"));
    but.addActionListener(modifiedListener);
    but = radios.getButtonAt(2);
    but.setText(getResource("ShowEncapsulatedFull"));
    but.addActionListener(modifiedListener);
    border = BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("ShowEncapsulatedTitle"));
    compound = BorderFactory.createCompoundBorder(border, EMPTY_BORDER);
    JPanel showEncapsulatedPanel = new PreferredHeightPanel();
    showEncapsulatedPanel.setBorder(compound);
    showEncapsulatedPanel.setLayout(new GridLayout(0,1));
    showEncapsulatedPanel.add(radios.getButtonAt(0));
    showEncapsulatedPanel.add(radios.getButtonAt(1));
    showEncapsulatedPanel.add(radios.getButtonAt(2));

    border = BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("UseCaseControlTitle"));
    compound = BorderFactory.createCompoundBorder(border, EMPTY_BORDER);
    JPanel useCasePanel = new PreferredHeightPanel();
    useCasePanel.setLayout(new BorderLayout());
    useCasePanel.setBorder(compound);
    // The cast depends on BooleanCheckBoxView producing a JCheckBox as its view.
    endToEndAnalysisCheckBox = (JCheckBox)getView(1);
    endToEndAnalysisCheckBox.setText(getResource(KEYS[1]));
    endToEndAnalysisCheckBox.addActionListener(modifiedListener);
    // Checking end-to-end checks and locks both sub-options. Unchecking it clears and unlocks
    // them, which leaves all three false, the state storeSettings writes as 3.
    endToEndAnalysisCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        boolean checked = endToEndAnalysisCheckBox.isSelected();
        // JCheckBox.setSelected fires no ActionEvent, so this does not trigger the sub-option
        // listeners added below.
        startUseCaseEntryCheckBox.setSelected(checked);
        finishUseCaseExitCheckBox.setSelected(checked);
        startUseCaseEntryCheckBox.setEnabled(!checked);
        finishUseCaseExitCheckBox.setEnabled(!checked);
      }
    });
    useCasePanel.add(endToEndAnalysisCheckBox, BorderLayout.NORTH);
    JPanel useCaseOptionsPanel = new PreferredHeightPanel();
    useCaseOptionsPanel.setLayout(new GridLayout(0,1));
    // A 20-pixel left inset indents the sub-options under the end-to-end box.
    useCaseOptionsPanel.setBorder(new EmptyBorder(0,20,0,0));
    startUseCaseEntryCheckBox = (JCheckBox)getView(2);
    startUseCaseEntryCheckBox.setText(getResource(KEYS[2]));
    startUseCaseEntryCheckBox.addActionListener(modifiedListener);
    // When both sub-options end up checked, the state is turned into end-to-end: both are locked
    // and the end-to-end box is checked. This listener refers to finishUseCaseExitCheckBox, which
    // is assigned further down. That works because the listener only runs on a click, after
    // createView has returned.
    startUseCaseEntryCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (startUseCaseEntryCheckBox.isSelected() && finishUseCaseExitCheckBox.isSelected()) {
          startUseCaseEntryCheckBox.setEnabled(false);
          finishUseCaseExitCheckBox.setEnabled(false);
          endToEndAnalysisCheckBox.setSelected(true);
        }
      }
    });
    useCaseOptionsPanel.add(startUseCaseEntryCheckBox);
    finishUseCaseExitCheckBox = (JCheckBox)getView(3);
    finishUseCaseExitCheckBox.setText(getResource(KEYS[3]));
    finishUseCaseExitCheckBox.addActionListener(modifiedListener);
    finishUseCaseExitCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (startUseCaseEntryCheckBox.isSelected() && finishUseCaseExitCheckBox.isSelected()) {
          startUseCaseEntryCheckBox.setEnabled(false);
          finishUseCaseExitCheckBox.setEnabled(false);
          endToEndAnalysisCheckBox.setSelected(true);
        }
      }
    });
    useCaseOptionsPanel.add(finishUseCaseExitCheckBox);
    useCasePanel.add(useCaseOptionsPanel, BorderLayout.SOUTH);

    JPanel trackObjectsPanel = new PreferredHeightPanel();
    trackObjectsPanel.setLayout(new GridLayout(0,1));
    // This box gets no titled group, only a 3-pixel left inset.
    trackObjectsPanel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
    JCheckBox check = (JCheckBox)getView(4);
    check.setText(getResource(KEYS[4]));
    check.addActionListener(modifiedListener);
    trackObjectsPanel.add(check);

    border = BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("DeadlockDetectionTitle"));
    compound = BorderFactory.createCompoundBorder(border, EMPTY_BORDER);
    JPanel deadlockPanel = new PreferredHeightPanel();
    deadlockPanel.setLayout(new GridLayout(0,1));
    deadlockPanel.setBorder(compound);
    check = (JCheckBox)getView(5);
    check.setText(getResource(KEYS[5]));
    check.addActionListener(modifiedListener);
    deadlockPanel.add(check);

    // Groups stack top to bottom, with 5-pixel struts between them.
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));

    panel.add(timingPanel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(showEncapsulatedPanel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(useCasePanel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(trackObjectsPanel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(deadlockPanel);
    JPanel viewPanel = new JPanel();
    viewPanel.setLayout(new BorderLayout());
    // Placing the stack at WEST keeps it at its preferred width instead of stretching across the
    // dialog.
    viewPanel.add(panel, BorderLayout.WEST);

    // force panel to be in the right state
    boolean endToEnd = getEndToEndAnalysis();
    // The listeners only react to clicks, so the sub-options are synced once here from the stored
    // values. If end-to-end is set, both are shown checked and disabled, whatever their own stored
    // flags are.
    startUseCaseEntryCheckBox.setSelected(endToEnd || getStartUseCaseEntry());
    finishUseCaseExitCheckBox.setSelected(endToEnd || getFinishUseCaseExit());
    startUseCaseEntryCheckBox.setEnabled(!endToEnd);
    finishUseCaseExitCheckBox.setEnabled(!endToEnd);

    return viewPanel;
  }

  /**
   * Returns the component of editable i, so index i must lie in 0 to 6.
   */
  protected Component getView(int i) {
    return getEditable(i).getView();
  }

  /**
   * Throws a NullPointerException if no instance has been constructed yet, because KEYS is still
   * null.
   */
  public int getEditableCount() {
    return KEYS.length;
  }

  /**
   * The first call builds all seven editables at once. Each is bound to this object under its key,
   * with Integer as the value class for the radio groups and Boolean for the check boxes. Any
   * index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
   */
  public Editable getEditable(int index) {
    if (mEditables == null) {
      mEditables = new Editable[ getEditableCount() ];
      // The int array lists the values the radio buttons stand for, in button order: button 0
      // stores 0 and button 1 stores 1.
      mEditables[0] = new EditableOption(KEYS[0], "", new IntegerRadioButtonGroup(new int[] {0, 1}), this, KEYS[0], integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")));
      mEditables[1] = new EditableOption(KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
      mEditables[2] = new EditableOption(KEYS[2], "", new BooleanCheckBoxView(), this, KEYS[2], booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
      mEditables[3] = new EditableOption(KEYS[3], "", new BooleanCheckBoxView(), this, KEYS[3], booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
      mEditables[4] = new EditableOption(KEYS[4], "", new BooleanCheckBoxView(), this, KEYS[4], booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
      mEditables[5] = new EditableOption(KEYS[5], "", new BooleanCheckBoxView(), this, KEYS[5], booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
      mEditables[6] = new EditableOption(KEYS[6], "", new IntegerRadioButtonGroup(new int[] {0, 1, 2}), this, KEYS[6], integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")));
    }
    return mEditables[index];
  }

  // lazily resolved value classes for the editables
  static Class integerClass;
  static Class booleanClass;
  /**
   * Wraps a ClassNotFoundException in a NoClassDefFoundError, keeping the original exception as
   * its cause, so callers don't have to handle a checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)
        new NoClassDefFoundError().initCause(e);
    }
  }
}
