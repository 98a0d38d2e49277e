/*
 * Holds one integer setting, the memory unit, stored as a multiplier of 1, 1000 or 1000000 with 1
 * as the default. The constructor registers that key and its default with the base settings.
 * loadSettings reads the value back from the CATEGORY section, and storeSettings writes the
 * current value to the ini file through JPIniFileManager. getEditable lazily builds a single
 * EditableOption backed by a three-button integer radio group. createView fetches that editable,
 * relabels its buttons, marks the settings dirty on every click and lays the buttons out in a
 * titled panel.
 */
package com.klg.dratafen.heap.options;

import com.klg.dratafen.JPIniFileManager;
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
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class HeapDisplayDataOptions extends BasicMutableSettings {

    public static final String MEMORY_UNIT_KEY = "MemoryUnit";

    public static final int BYTES_VALUE = 1;
    /**
     * The unit multipliers are decimal powers of ten, so kilobytes is 1000 bytes and megabytes is
     * 1000000 bytes.
     */
    public static final int KILOBYTES_VALUE = 1000;
    public static final int MEGABYTES_VALUE = 1000000;

    public static final String CATEGORY = "MemoryName";
    protected static final String DESCRIPTION = "MemoryDisplayDataDescription";
    protected static final String HELP_KEY = "HeapDisplayData";

    /**
     * Static, but each constructor reassigns it; getEditableCount and getEditable read it, so an
     * instance must have been constructed before either is called.
     */
    protected static String[] KEYS;
    /**
     * Null until the first getEditable call builds it.
     */
    protected Editable[] mEditables;

    public HeapDisplayDataOptions() {
        // The base class takes key and default pairs as a flat array, here one pair that defaults
        // the unit to bytes.
        super(getResource(CATEGORY), getResource(DESCRIPTION), new Object[] {
                MEMORY_UNIT_KEY, Integer.valueOf(BYTES_VALUE)
            });
        KEYS = new String[] { MEMORY_UNIT_KEY };

        setHelpKey(HELP_KEY);
    }

    public int getMemoryUnit() {
        return getInt(MEMORY_UNIT_KEY);
    }

    public boolean loadSettings(Object context) {
        super.loadSettings(context);

        // Reads the unit from the CATEGORY section with BYTES_VALUE passed as the default; the
        // method reports success unconditionally.
        loadIntegerSetting(CATEGORY, MEMORY_UNIT_KEY, BYTES_VALUE);

        return true;
    }

    public void storeSettings(Object context) {
        super.storeSettings(context);

        // Writes straight to the ini file singleton; the context argument is only passed on to the
        // base class.
        JPIniFileManager.getInstance().setIniValue(CATEGORY, MEMORY_UNIT_KEY, getMemoryUnit());
    }

    protected Component createView() {

        // Calling getEditable(0) here also creates the editable if it does not exist yet, so the
        // view can be built before any other access.
        final EditableOption option = (EditableOption)getEditable(0);
        final IntegerRadioButtonGroup view = (IntegerRadioButtonGroup)option.getValueView();
        JRadioButton[] rb = view.getButtons();
        // Every button marks the settings dirty when clicked, even when it is already the selected
        // one.
        for (int i = 0; i < rb.length; i++) {
            rb[i].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    notifyDirtyListener(true);
                }
            });
        }

        // Button positions follow the order of the int array in getEditable: 0 is bytes, 1 is
        // kilobytes and 2 is megabytes; reordering one requires reordering the other.
        JRadioButton bytesButton = view.getButtonAt(0);
        bytesButton.setText(getResource("Bytes"));
        JRadioButton kbButton = view.getButtonAt(1);
        kbButton.setText(getResource("KiloBytes"));
        JRadioButton mbButton = view.getButtonAt(2);
        mbButton.setText(getResource("MegaBytes"));

        Border titledBorder = createTitledBorder("MemoryUnitTitle");
        Border padBorder = EMPTY_BORDER;
        CompoundBorder cb = new CompoundBorder(titledBorder, padBorder);

        JPanel spacesPanel = new PreferredHeightPanel();
        spacesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        spacesPanel.setBorder(cb);

        // Zero rows with one column stacks the buttons vertically, however many are added.
        spacesPanel.setLayout(new GridLayout(0, 1));
        spacesPanel.add(bytesButton);
        spacesPanel.add(kbButton);
        spacesPanel.add(mbButton);

        JPanel bpanel = new JPanel();
        bpanel.setLayout(new BoxLayout(bpanel, BoxLayout.Y_AXIS));
        bpanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        bpanel.add(spacesPanel);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Placing the content in WEST keeps it at its preferred width instead of stretching it
        // across the panel.
        panel.add(bpanel, BorderLayout.WEST);

        return panel;
    }

    public int getEditableCount() {
        return KEYS.length;
    }

    /**
     * Only index 0 exists, because the array length is KEYS.length, which is 1; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public Editable getEditable(int index) {

        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];
            // The group's values, in order, are the three unit multipliers, and the selected value
            // is stored under the key as an Integer.
            mEditables[0] = new EditableOption(KEYS[0], "", new IntegerRadioButtonGroup(new int[] {
                BYTES_VALUE,
                KILOBYTES_VALUE,
                MEGABYTES_VALUE
            }), this, KEYS[0], Integer.class);
        }

        return mEditables[index];
    }
}
