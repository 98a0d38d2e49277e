/*
 * Holds the profiler's display settings: the time unit and the time precision, with milliseconds
 * and whole as defaults. loadSettings reads both integers from the CATEGORY section, and
 * storeSettings writes them back there through JPIniFileManager. getEditable builds two
 * radio-button editors the first time it is called. createView then fetches them by index 0 and 1,
 * sets their button labels, hooks dirty notification onto every button and stacks the two groups
 * in titled panels. The label getters turn the stored unit into a resource label and fall back to
 * milliseconds for any unknown value.
 */
package com.klg.dratafen.profiler.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.options.EditableOption;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ProfilerDisplayDataOptions extends BasicMutableSettings {

     public static final String TIME_UNIT_KEY = "TimeUnit";
     /**
      * Each unit code equals the number of nanoseconds in that unit: 1, 1,000, 1,000,000 and
      * 1,000,000,000. The largest still fits in an int, whose maximum is 2,147,483,647. The codes
      * must stay distinct because both label switches use them as case constants.
      */
     public static final int NANO_VALUE = 1;
     public static final int MICRO_VALUE = 1000;
     public static final int MILLI_VALUE = 1000 * 1000;
     public static final int SECOND_VALUE = 1000 * 1000 * 1000;
   
     public static final String TIME_PRECISION_KEY = "TimePrecision";
     /**
      * Precision codes 0 to 5 follow the same order as the precision buttons built in getEditable
      * and labelled in createView.
      */
     public static final int WHOLE_VALUE = 0;
     public static final int ONE_VALUE = 1;
     public static final int TWO_VALUE = 2;
     public static final int THREE_VALUE = 3;
     public static final int FOUR_VALUE = 4;
     public static final int FIVE_VALUE = 5;

    public static final String CATEGORY = "PerformanceName";
    protected static final String DESCRIPTION = "PerformanceDisplayDataDescription";
    protected static final String HELP_KEY = "ProfilerDisplayData";
    /**
     * KEYS is static but is filled by the constructor, so getEditableCount and getEditable need at
     * least one instance to exist first. Its order, unit then precision, fixes editable indexes 0
     * and 1.
     */
    protected static String[] KEYS;
    /**
     * Created and cached by getEditable, so each instance builds its two editors only once.
     */
    protected Editable[] mEditables;

    public ProfilerDisplayDataOptions() {
        // Each key is followed by its default value, milliseconds for the unit and whole for the
        // precision. These match the fallbacks passed in loadSettings.
        super(getResource(CATEGORY), getResource(DESCRIPTION), new Object[]{TIME_UNIT_KEY, MILLI_VALUE, TIME_PRECISION_KEY, WHOLE_VALUE});

        KEYS = new String[]{TIME_UNIT_KEY, TIME_PRECISION_KEY};

        setHelpKey(HELP_KEY);
    }

    public int getTimeUnit() {
        return getInt(TIME_UNIT_KEY);
    }

    /**
     * The stored unit picks a resource key. An unlisted value such as 500 goes to the default
     * branch, so the result is always a real label, with millisecShort as the fallback.
     */
    public String getTimeUnitShortLabel() {
        String label = "millisecShort";
        switch (getTimeUnit()) {
            case NANO_VALUE:
                label = "nanosecShort";
            break;

            case MICRO_VALUE:
                label = "microsecShort";
            break;

            case MILLI_VALUE:
                label = "millisecShort";
            break;

            case SECOND_VALUE:
                label = "secShort";
            break;

            default:
                label = "millisecShort";
            break;
        }
        return JPResourceManager.getInstance().getLabel(label);
    }

    /**
     * Same mapping as the short label but with the long resource keys. Unknown codes again resolve
     * to Milliseconds.
     */
    public String getTimeUnitWordyLabel() {
        String label = "Milliseconds";
        switch (getTimeUnit()) {
            case NANO_VALUE:
                label = "Nanoseconds";
            break;

            case MICRO_VALUE:
                label = "Microseconds";
            break;

            case MILLI_VALUE:
                label = "Milliseconds";
            break;

            case SECOND_VALUE:
                label = "Seconds";
            break;

            default:
                label = "Milliseconds";
            break;
        }
        return JPResourceManager.getInstance().getLabel(label);
    }

    public int getTimePrecision() {
        return getInt(TIME_PRECISION_KEY);
    }

    /**
     * The superclass runs first, then both integers are read from the CATEGORY section using the
     * same defaults as the constructor. The result is true whatever was found.
     */
    public boolean loadSettings(Object settings) {
        super.loadSettings(settings);

        loadIntegerSetting(CATEGORY, TIME_UNIT_KEY, MILLI_VALUE);
        loadIntegerSetting(CATEGORY, TIME_PRECISION_KEY, WHOLE_VALUE);

        return (true);
    }

    /**
     * Writes to the same CATEGORY section and keys that loadSettings reads, so a stored value
     * comes back on the next load.
     */
    public void storeSettings(Object settings) {
        super.storeSettings(settings);

        JPIniFileManager configuration = JPIniFileManager.getInstance();
        configuration.setIniValue(CATEGORY, TIME_UNIT_KEY, getTimeUnit());
        configuration.setIniValue(CATEGORY, TIME_PRECISION_KEY, getTimePrecision());
    }

    /**
     * Depends on getEditable's order: editable 0 is the unit group and editable 1 is the precision
     * group. Button indexes here must match the int arrays given to each IntegerRadioButtonGroup,
     * or the labels will name the wrong values.
     */
    protected Component createView() {
        // ****************************************************************************
        // Time Units //
        EditableOption editableOption = ((EditableOption) getEditable(0));
        IntegerRadioButtonGroup radioButtons = (IntegerRadioButtonGroup) editableOption.getValueView();

        // Mark the settings dirty whenever a button is picked
        JRadioButton[] buttons = radioButtons.getButtons();
        // Every button gets its own action, and the action only reports the settings as dirty.
        // Each call to createView adds another set of listeners.
        for (int i = 0; i < buttons.length; i++) {
            AbstractAction action =
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            notifyDirtyListener(true);
                        }
                    };

            buttons[i].addActionListener(action);
        }

        // Indexes 0 to 3 follow the array {NANO, MICRO, MILLI, SECOND} in getEditable.
        JRadioButton nano = radioButtons.getButtonAt(0);
        nano.setText(getResource("Nanoseconds"));

        JRadioButton micro = radioButtons.getButtonAt(1);
        micro.setText(getResource("Microseconds"));

        JRadioButton milli = radioButtons.getButtonAt(2);
        milli.setText(getResource("Milliseconds"));

        JRadioButton sec = radioButtons.getButtonAt(3);
        sec.setText(getResource("Seconds"));

        // The titled border is on the outside and EMPTY_BORDER adds inner padding around the
        // buttons.
        CompoundBorder border = new CompoundBorder(createTitledBorder("TimeUnitTitle"), EMPTY_BORDER);

        JPanel checkBoxes = new PreferredHeightPanel();
        checkBoxes.setAlignmentX(Component.LEFT_ALIGNMENT);
        checkBoxes.setBorder(border);
        // A grid with zero rows and one column puts every button on its own row, however many are
        // added.
        checkBoxes.setLayout(new GridLayout(0, 1));
        checkBoxes.add(nano);
        checkBoxes.add(micro);
        checkBoxes.add(milli);
        checkBoxes.add(sec);

        // ****************************************************************************
        // Precision //
        editableOption = (EditableOption) getEditable(1);

        radioButtons = (IntegerRadioButtonGroup) editableOption.getValueView();

        // Mark the settings dirty whenever a button is picked
        buttons = radioButtons.getButtons();
        for (int i = 0; i < buttons.length; i++) {
            AbstractAction action =
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            notifyDirtyListener(true);
                        }
                    };

            buttons[i].addActionListener(action);
        }

        // Indexes 0 to 5 follow the array {WHOLE, ONE, ..., FIVE} in getEditable.
        JRadioButton whole = radioButtons.getButtonAt(0);
        whole.setText(getResource("Whole"));

        JRadioButton one = radioButtons.getButtonAt(1);
        one.setText(getResource("One"));

        JRadioButton two = radioButtons.getButtonAt(2);
        two.setText(getResource("Two"));

        JRadioButton three = radioButtons.getButtonAt(3);
        three.setText(getResource("Three"));

        JRadioButton four = radioButtons.getButtonAt(4);
        four.setText(getResource("Four"));

        JRadioButton five = radioButtons.getButtonAt(5);
        five.setText(getResource("Five"));

        border = new CompoundBorder(createTitledBorder("TimePrecisionTitle"), EMPTY_BORDER);

        JPanel checkBoxes2 = new PreferredHeightPanel();
        checkBoxes2.setAlignmentX(Component.LEFT_ALIGNMENT);
        checkBoxes2.setBorder(border);
        checkBoxes2.setLayout(new GridLayout(0, 1));
        checkBoxes2.add(whole);
        checkBoxes2.add(one);
        checkBoxes2.add(two);
        checkBoxes2.add(three);
        checkBoxes2.add(four);
        checkBoxes2.add(five);

        // ****************************************************************************
        // Build everything together //
        JPanel container = new JPanel();
        // Stacks the two groups vertically inside a 10-pixel margin, with a 5-pixel gap between
        // them.
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setBorder(new EmptyBorder(10, 10, 10, 10));
        container.add(checkBoxes);
        container.add(Box.createVerticalStrut(5));
        container.add(checkBoxes2);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // In the WEST region the container keeps its preferred width instead of stretching across
        // the panel.
        panel.add(container, BorderLayout.WEST);

        return (panel);
    }

    public int getEditableCount() {
        // This is 2, one editor per entry in KEYS.
        return (KEYS.length);
    }

    public Editable getEditable(int index) {
        // Both editors are built on the first call. Each one pairs its key with an
        // IntegerRadioButtonGroup over its allowed codes, and Integer.class as the value type. Any
        // index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];

            mEditables[0] =
                    new EditableOption(KEYS[0],
                            "",
                            new IntegerRadioButtonGroup(new int[]{NANO_VALUE, MICRO_VALUE, MILLI_VALUE, SECOND_VALUE}),
                            this,
                            KEYS[0],
                            Integer.class);

            mEditables[1] =
                    new EditableOption(KEYS[1],
                            "",
                            new IntegerRadioButtonGroup(new int[]{WHOLE_VALUE, ONE_VALUE, TWO_VALUE, THREE_VALUE, FOUR_VALUE, FIVE_VALUE}),
                            this,
                            KEYS[1],
                            Integer.class);
        }

        return (mEditables[index]);
    }
}
