/*
 * Lets the user choose when one trigger row fires: the default, once on the Nth occurrence, from
 * the Nth occurrence onward, or a custom start, interval and count. Each choice is read as either
 * a frequency trigger or a time trigger. initUI builds the radio buttons, spinners and explanation
 * texts once, and wires listeners that keep the count controls and the explanation texts in step
 * with the selection. initData must be called with a row before the dialog is confirmed, because
 * it loads the controls from that row's first-fire, frequency and count values. actionPerformed
 * writes the selection back into the same row when button 0 is hit, then hands the event to
 * JPDialog.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTrigger;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPTextArea;
import com.raldaro.commonui.button.MasterButton;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * This dialog controls how a specific trigger works.
 */
public class TriggerControlDialog extends JPDialog {

    /** The title for this dialog. */
    private static final String TRIGGER_CONTROL_DIALOG_TITLE = "TriggerControl";

    /** The preferred size of this dialog. */
    private static final Dimension PREFERRED_SIZE = new Dimension(825, 550);

    /**
     * Row being edited; set by initData and written by actionPerformed, so it stays null until
     * initData has run.
     */
    private TriggerTableModel.TriggerRow row;

    /**
     * The four firing choices; initUI puts them in one ButtonGroup, so at most one of them is
     * selected at a time.
     */
    private JRadioButton defaultChoice;
    private JRadioButton fireOnceChoice;
    private JRadioButton startHereChoice;
    private JRadioButton customizeChoice;
    /**
     * Frequency or time kind; kept in a second ButtonGroup, so the kind and the firing choice vary
     * independently and are combined into the saved trigger type.
     */
    private JRadioButton frequencyTrigger;
    private JRadioButton timeTrigger;
    /**
     * With customize selected, ticking this saves the count as JPTrigger.DEFAULT_FIRE_NUM instead
     * of the count spinner's value.
     */
    private JCheckBox allXChoice;
    /**
     * Shows the row as spec:event:action; filled in by initData.
     */
    private JLabel triggerLabel;
    /**
     * Kept as a field, unlike the other spinners, because the listeners and initData switch its
     * enabled state directly.
     */
    private JSpinner customizeNumber;

    /**
     * Models are fields so initData can load them and actionPerformed can read them; all step by 1
     * up to Integer.MAX_VALUE.
     */
    private SpinnerNumberModel fireOnceSpin;
    private SpinnerNumberModel startHereSpin;
    private SpinnerNumberModel customizeStartSpin;
    private SpinnerNumberModel customizeFrequencySpin;
    /**
     * Minimum is 2 because initData loads any row with a count of 1 as fire-once, never as
     * customize.
     */
    private SpinnerNumberModel customizeNumberSpin;

    /**
     * Each option has one text per trigger kind; the kind listener and initData swap them into the
     * three text areas below.
     */
    private String fireOnceFrequencyExplanation;
    private String fireOnceTimeExplanation;
    private String startHereFrequencyExplanation;
    private String startHereTimeExplanation;
    private String customizeFrequencyExplanation;
    private String customizeTimeExplanation;

    /**
     * Only these three areas change text with the kind; the default option's text area is a local
     * because it has a single text.
     */
    private JPTextArea fireOnceTextArea;
    private JPTextArea startHereTextArea;
    private JPTextArea customizeTextArea;

    /**
     * Build the controller for a specific trigger.
     */
    public TriggerControlDialog() {
        super(TRIGGER_CONTROL_DIALOG_TITLE, true, false, true);

        initUI();

        setResizable(false);
    }


    /**
     * Builds the components of the dialog.
     */
    private void initUI() {
        JPResourceManager resourceManager = JPResourceManager.getInstance();
        // A 20-pixel left inset lines the explanations and spinner rows up under their radio
        // buttons.
        Border emptyBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);

        JPanel theRow = new PreferredHeightPanel();
        theRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        theRow.add(new JLabel(resourceManager.getString("SpecificTrigger")));
        triggerLabel = new JLabel();
        triggerLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        theRow.add(triggerLabel);

        JPanel exampleChoice = new PreferredHeightPanel();
        // A zero-row, one-column grid stacks the two kind buttons vertically, one per row.
        exampleChoice.setLayout(new GridLayout(0,1));

        frequencyTrigger = new JRadioButton(resourceManager.getString("FrequencyTrigger"));
        exampleChoice.add(frequencyTrigger);
        timeTrigger = new JRadioButton(resourceManager.getString("TimeTrigger"));
        exampleChoice.add(timeTrigger);

        JPanel explanation = new PreferredHeightPanel();
        explanation.setLayout(new BorderLayout());
        explanation.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        explanation.add(new JPTextArea(resourceManager.
                                       getString("TriggerControlExplanation"), 70,true),
                                       BorderLayout.CENTER);

        JPanel defaultPanel = new PreferredHeightPanel();
        defaultPanel.setLayout(new BorderLayout());
        defaultChoice = new JRadioButton(resourceManager.getString("TriggerDefaultChoice"));
        defaultPanel.add(defaultChoice, BorderLayout.NORTH);
        JPTextArea defaultTextArea = new JPTextArea(resourceManager.getString("TriggerDefaultExplanation"), 70, true);
        defaultTextArea.setBorder(emptyBorder);
        defaultPanel.add(defaultTextArea, BorderLayout.CENTER);

        // Fire once stuff.
        JPanel fireOncePanel = new PreferredHeightPanel();
        fireOncePanel.setLayout(new BorderLayout());
        fireOnceChoice = new JRadioButton(resourceManager.getString("TriggerFireOnceChoice"));
        fireOncePanel.add(fireOnceChoice, BorderLayout.NORTH);
        fireOnceFrequencyExplanation =
            resourceManager.getString("TriggerFireOnceExplanation");
        fireOnceTimeExplanation =
            resourceManager.getString("TriggerFireOnceTimeExplanation");
        // Starts with the frequency text; initData replaces it to match the row's kind.
        fireOnceTextArea = new JPTextArea(fireOnceFrequencyExplanation, 70, true);
        fireOnceTextArea.setBorder(emptyBorder);
        fireOncePanel.add(fireOnceTextArea, BorderLayout.CENTER);

        JPanel iWantTheNthFirePanel = new PreferredHeightPanel();
        iWantTheNthFirePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        iWantTheNthFirePanel.setBorder(emptyBorder);
        iWantTheNthFirePanel.add(new JLabel(resourceManager.getString("nLabel")));
        // Default 1 and minimum 1, so fire-once starts on the first occurrence.
        fireOnceSpin = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
        JSpinner fireOnceSpinner = new JSpinner(fireOnceSpin);
        ((JSpinner.DefaultEditor)fireOnceSpinner.getEditor()).getTextField().setColumns(10);
        iWantTheNthFirePanel.add(fireOnceSpinner);
        fireOncePanel.add(iWantTheNthFirePanel, BorderLayout.SOUTH);

        JPanel startHere = new PreferredHeightPanel();
        startHere.setLayout(new BorderLayout());
        startHereChoice = new JRadioButton(resourceManager.getString("TriggerStartHereChoice"));
        startHere.add(startHereChoice, BorderLayout.NORTH);
        startHereFrequencyExplanation =
            resourceManager.getString("TriggerStartHereExplanation");
        startHereTimeExplanation =
            resourceManager.getString("TriggerStartHereTimeExplanation");
        startHereTextArea = new JPTextArea(startHereFrequencyExplanation, 70, true);
        startHereTextArea.setBorder(emptyBorder);
        startHere.add(startHereTextArea, BorderLayout.CENTER);

        JPanel whichNthFirePanel = new PreferredHeightPanel();
        whichNthFirePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        whichNthFirePanel.setBorder(emptyBorder);
        whichNthFirePanel.add(new JLabel(resourceManager.getString("nLabel")));
        // Defaults to 2, unlike the fire-once spinner's 1, but still accepts 1 as a minimum.
        startHereSpin = new SpinnerNumberModel(2, 1, Integer.MAX_VALUE, 1);
        JSpinner startHereSpinner = new JSpinner(startHereSpin);
        ((JSpinner.DefaultEditor)startHereSpinner.getEditor()).getTextField().setColumns(10);
        whichNthFirePanel.add(startHereSpinner);
        startHere.add(whichNthFirePanel, BorderLayout.SOUTH);

        JPanel customizeTrigger = new PreferredHeightPanel();
        customizeTrigger.setLayout(new BorderLayout());
        customizeChoice = new JRadioButton(resourceManager.getString("TriggerCustomizeChoice"));
        customizeTrigger.add(customizeChoice, BorderLayout.NORTH);
        customizeFrequencyExplanation =
            resourceManager.getString("TriggerCustomizeExplanation");
        customizeTimeExplanation =
            resourceManager.getString("TriggerCustomizeTimeExplanation");
        customizeTextArea = new JPTextArea(customizeFrequencyExplanation, 70, true);
        customizeTextArea.setBorder(emptyBorder);
        customizeTrigger.add(customizeTextArea, BorderLayout.CENTER);

        JPanel whenAndHowOften = new PreferredHeightPanel();
        whenAndHowOften.setLayout(new FlowLayout(FlowLayout.LEFT));
        whenAndHowOften.setBorder(emptyBorder);
        JPanel startOn = new PreferredHeightPanel();
        startOn.setLayout(new FlowLayout(FlowLayout.LEFT));
        startOn.add(new JLabel(resourceManager.getString("nLabel")));
        // Custom start occurrence; it pairs with the interval spinner below and saves to
        // first-fire.
        customizeStartSpin = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
        JSpinner customizeStartSpinner = new JSpinner(customizeStartSpin);
        ((JSpinner.DefaultEditor)customizeStartSpinner.getEditor()).getTextField().setColumns(10);

        startOn.add(customizeStartSpinner);
        whenAndHowOften.add(startOn);
        JPanel every = new PreferredHeightPanel();
        every.setLayout(new FlowLayout(FlowLayout.LEFT));
        every.add(new JLabel(resourceManager.getString("mLabel")));
        // Custom interval between firings; saves to fire frequency.
        customizeFrequencySpin = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
        JSpinner customizeFrequencySpinner = new JSpinner(customizeFrequencySpin);
        ((JSpinner.DefaultEditor)customizeFrequencySpinner.getEditor()).getTextField().setColumns(10);
        every.add(customizeFrequencySpinner);
        whenAndHowOften.add(every);

        JPanel for_nTimes = new PreferredHeightPanel();
        for_nTimes.setLayout(new FlowLayout(FlowLayout.LEFT));
        for_nTimes.add(new JLabel(resourceManager.getString("xLabel")));
        // Custom count, default and minimum 2; disabled whenever the all-fires box is ticked.
        customizeNumberSpin = new SpinnerNumberModel(2, 2, Integer.MAX_VALUE, 1);
        customizeNumber = new JSpinner(customizeNumberSpin);
        ((JSpinner.DefaultEditor)customizeNumber.getEditor()).getTextField().setColumns(10);
        for_nTimes.add(customizeNumber);
        allXChoice = new JCheckBox(resourceManager.getString("allXChoice"));
        for_nTimes.add(allXChoice);
        whenAndHowOften.add(for_nTimes);
        customizeTrigger.add(whenAndHowOften, BorderLayout.SOUTH);

        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(theRow, BorderLayout.NORTH);
        headerPanel.add(exampleChoice, BorderLayout.CENTER);

        JPanel drawingArea = new JPanel();
        drawingArea.setLayout(new BorderLayout());
        drawingArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        drawingArea.add(headerPanel, BorderLayout.NORTH);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        mainPanel.add(Box.createHorizontalStrut(3));
        mainPanel.add(explanation);
        mainPanel.add(Box.createHorizontalStrut(3));
        mainPanel.add(defaultPanel);
        mainPanel.add(Box.createHorizontalStrut(5));
        mainPanel.add(fireOncePanel);
        mainPanel.add(Box.createHorizontalStrut(5));
        mainPanel.add(startHere);
        mainPanel.add(Box.createHorizontalStrut(5));
        mainPanel.add(customizeTrigger);

        drawingArea.add(mainPanel, BorderLayout.CENTER);

        setDrawingArea(drawingArea);

        // Keeps the count spinner enabled only while the all-fires box is unticked and customize
        // is the selected choice.
        allXChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                customizeNumber.setEnabled(!allXChoice.isSelected() && customizeChoice.isSelected());
            }
        });
        // Choosing customize re-enables the all-fires box and enables the count spinner unless
        // all-fires is already ticked.
        customizeChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                customizeNumber.setEnabled(customizeChoice.isEnabled() && !allXChoice.isSelected());
                allXChoice.setEnabled(true);
            }
        });
        // Leaving customize for default, fire-once or start-here disables both count controls.
        ActionListener countDisabler = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                customizeNumber.setEnabled(false);
                allXChoice.setEnabled(false);
            }
        };
        // The same listener is shared by the three non-custom choices.
        defaultChoice.addActionListener(countDisabler);
        startHereChoice.addActionListener(countDisabler);
        fireOnceChoice.addActionListener(countDisabler);
        // Shared by both kind buttons; it swaps all three explanation texts so they describe
        // frequency or time firing.
        ActionListener triggerKindListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (frequencyTrigger.isSelected()) {
                    fireOnceTextArea.setText(fireOnceFrequencyExplanation);
                    startHereTextArea.setText(startHereFrequencyExplanation);
                    customizeTextArea.setText(customizeFrequencyExplanation);
                } else {
                    fireOnceTextArea.setText(fireOnceTimeExplanation);
                    startHereTextArea.setText(startHereTimeExplanation);
                    customizeTextArea.setText(customizeTimeExplanation);
                }
            }
        };
        frequencyTrigger.addActionListener(triggerKindListener);
        timeTrigger.addActionListener(triggerKindListener);

        // Grouping happens after the listeners are added; the order does not matter, since the
        // groups only enforce single selection.
        ButtonGroup group = new ButtonGroup();
        group.add(defaultChoice);
        group.add(fireOnceChoice);
        group.add(startHereChoice);
        group.add(customizeChoice);

        ButtonGroup kindGroup = new ButtonGroup();
        kindGroup.add(frequencyTrigger);
        kindGroup.add(timeTrigger);

        // Only the start, interval and N spinners are given to MasterButton; the count spinner and
        // all-fires box are driven by the listeners above and by initData.
        new MasterButton(fireOnceChoice, (Component)fireOnceSpinner);
        new MasterButton(startHereChoice, (Component)startHereSpinner);
        new MasterButton(customizeChoice,
                         new Component[]{customizeStartSpinner,
                                         customizeFrequencySpinner});
    }

    /**
     * Initialize with the given trigger.
     * @param trigger information about the trigger
     */
    public void initData(TriggerTableModel.TriggerRow trigger) {
        // Kept so that a later confirm writes into this same row.
        row = trigger;
        StringBuffer sb = new StringBuffer(trigger.getSpec());
        sb.append(':');
        sb.append(trigger.getEvent());
        sb.append(':');
        sb.append(trigger.getAction());
        triggerLabel.setText(sb.toString());
        // Only the three TIME_TRIGGER_ types select the time kind; any other type selects
        // frequency. The texts are set here because setSelected does not fire the kind buttons'
        // ActionListener.
        if (row.getTriggerType().equals(JPTrigger.TIME_TRIGGER_FIRE_ONCE) ||
            row.getTriggerType().equals(JPTrigger.TIME_TRIGGER_START_HERE) ||
            row.getTriggerType().equals(JPTrigger.TIME_TRIGGER_CUSTOM)) {
            timeTrigger.setSelected(true);
            fireOnceTextArea.setText(fireOnceTimeExplanation);
            startHereTextArea.setText(startHereTimeExplanation);
            customizeTextArea.setText(customizeTimeExplanation);
        } else {
            frequencyTrigger.setSelected(true);
            fireOnceTextArea.setText(fireOnceFrequencyExplanation);
            startHereTextArea.setText(startHereFrequencyExplanation);
            customizeTextArea.setText(customizeFrequencyExplanation);            
        }
        int row_firstFire  = trigger.getFirstFire();
        int row_fireFreq   = trigger.getFireFrequency();
        int row_fireNum    = trigger.getFireNum();
        // Collected as flags and applied at the end, because setSelected below fires none of the
        // listeners that would otherwise set these enabled states.
        boolean countEnabled = false;
        boolean allEnabled = false;
        // The values 1, 1, -1 load as default for a frequency trigger. For a time trigger they
        // load as start-here, with the spinner reset to JPTrigger.DEFAULT_FIRST_FIRE.
        if (row_firstFire == 1 && row_fireFreq == 1 && row_fireNum == -1) {
            if (timeTrigger.isSelected()) {
                startHereChoice.setSelected(true);
                startHereSpin.setValue(JPTrigger.DEFAULT_FIRST_FIRE);
            } else {
                defaultChoice.setSelected(true);
            }
        } else if (row_fireNum == 1) {
            fireOnceChoice.setSelected(true);
            fireOnceSpin.setValue(trigger.getFirstFire());
        } else if (row_fireFreq == 1 && row_fireNum == -1) {
            startHereChoice.setSelected(true);
            startHereSpin.setValue(trigger.getFirstFire());
        } else {
            customizeChoice.setSelected(true);
            customizeStartSpin.setValue(trigger.getFirstFire());
            customizeFrequencySpin.setValue(trigger.getFireFrequency());
            if (row_fireNum == -1) {
                allXChoice.setSelected(true);
            } else {
                customizeNumberSpin.setValue(trigger.getFireNum());
                allXChoice.setSelected(false);
                countEnabled = true;
            }
            allEnabled = true;
        }
        // The all-fires box is enabled only for customize, and the count spinner only when a
        // finite count was loaded.
        allXChoice.setEnabled(allEnabled);
        customizeNumber.setEnabled(countEnabled);
    } // initData

    /**
     * Returns the expected size.
     * @return the preferred size for this window
     */
    public Dimension getPreferredSize() {
        // Fixed size, regardless of content, to match the setResizable(false) call in the
        // constructor.
        return PREFERRED_SIZE;
    }

    /**
     * Only button 0 changes the row; for any other button the row is left as it was. Every event
     * still reaches the superclass at the end.
     */
    public void actionPerformed(ActionEvent ae) {
        // Button 0 confirms the dialog
        if (getButtonHit(ae) == 0) {
            // Default writes all three defaults and always saves FREQUENCY_TRIGGER_DEFAULT,
            // whichever kind button is selected.
            if (defaultChoice.isSelected()) {
                row.setFirstFire(JPTrigger.DEFAULT_FIRST_FIRE);
                row.setFireFrequency(JPTrigger.DEFAULT_FIRE_FREQUENCY);
                row.setFireNum(JPTrigger.DEFAULT_FIRE_NUM);
                row.setTriggerType(JPTrigger.FREQUENCY_TRIGGER_DEFAULT);
            } else if (fireOnceChoice.isSelected()) {
                // The cast holds because SpinnerNumberModel built from int arguments stores
                // Integer values.
                row.setFirstFire(((Integer)fireOnceSpin.getValue()).intValue());
                row.setFireFrequency(JPTrigger.DEFAULT_FIRE_FREQUENCY);
                // A count of 1 is the value initData tests for, so the row reopens as fire-once.
                row.setFireNum(1);
                row.setTriggerType(frequencyTrigger.isSelected() ?
                                   JPTrigger.FREQUENCY_TRIGGER_FIRE_ONCE :
                                   JPTrigger.TIME_TRIGGER_FIRE_ONCE);
            } else if (startHereChoice.isSelected()) {
                // Start-here keeps the default interval and count and takes only N from its
                // spinner.
                row.setFirstFire(((Integer)startHereSpin.getValue()).intValue());
                row.setFireFrequency(JPTrigger.DEFAULT_FIRE_FREQUENCY);
                row.setFireNum(JPTrigger.DEFAULT_FIRE_NUM);
                row.setTriggerType(frequencyTrigger.isSelected() ?
                                   JPTrigger.FREQUENCY_TRIGGER_START_HERE :
                                   JPTrigger.TIME_TRIGGER_START_HERE);
            } else {
                // Customize takes the start and interval from their spinners; the count depends on
                // the all-fires box below.
                row.setFirstFire(((Integer)customizeStartSpin.getValue()).intValue());
                row.setFireFrequency(((Integer)customizeFrequencySpin.getValue()).intValue());
                // Ticked saves JPTrigger.DEFAULT_FIRE_NUM; unticked saves the spinner's value,
                // which is at least 2.
                if (allXChoice.isSelected()) {
                    row.setFireNum(JPTrigger.DEFAULT_FIRE_NUM);
                } else {
                    row.setFireNum(((Integer)customizeNumberSpin.getValue()).intValue());
                }
                row.setTriggerType(frequencyTrigger.isSelected() ?
                                   JPTrigger.FREQUENCY_TRIGGER_CUSTOM :
                                   JPTrigger.TIME_TRIGGER_CUSTOM);
            }

            // Mark the settings as dirty since someone changed something...
            RunSettingsMgr.getInstance().setSettingsModified(true);
        }
        
        // Runs for every button, after the row has been updated on confirm.
        super.actionPerformed(ae);
    }
}
