/*
 * Defines the coverage display preferences: show percentage bar charts (default true), filter
 * catch blocks (default false), and whether metrics count missed or hit items (default
 * MISSED_VALUE). loadSettings reads the values from the ini section named by CATEGORY, and
 * storeSettings writes them back there. createView builds a panel from three editables created on
 * first use: two check boxes and a two-button radio group. Every control marks the settings dirty
 * when it is used. The constructor fills KEYS, which fixes both the number of editables and the
 * order the view reads them in.
 */
package com.klg.dratafen.coverage.options;

import com.klg.dratafen.JPIniFileManager;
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

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class CoverageDisplayDataOptions extends BasicMutableSettings {

    // command keys
    protected static final String CATEGORY = "CoverageName";
    protected static final String DESCRIPTION = "CoverageDisplayDataDescription";
    protected static final String SHOW_PC_BARCHART = "ShowPCBarChart";
    protected static final String FILTER_CATCH_BLOCKS_KEY = "FilterCatchBlocks";
    protected static final String HIT_OR_MISSED_METRICS_KEY = "HitOrMissedMetrics";

    /**
     * The two stored values of the hit-or-missed setting; the radio group is built with them in
     * this order, so button 0 stands for missed and button 1 for hit.
     */
    public static final int MISSED_VALUE = 0;
    public static final int HIT_VALUE = 1;


    /**
     * Assigned on each construction; getEditableCount and getEditable index into it, so they rely
     * on a constructor having run.
     */
    protected static String[] KEYS;

    protected static final String HELP_KEY = "CoverageDisplayData";

    /**
     * editable UI elements, created on first use
     */
    protected Editable[] mEditables;

    /**
     * Constructor
     */
    public CoverageDisplayDataOptions() {
        // The array lists each key followed by its default value, the same defaults loadSettings
        // passes.
        super(getResource(CATEGORY), getResource(DESCRIPTION),
                new Object[] { 
                    SHOW_PC_BARCHART, Boolean.TRUE,
                    FILTER_CATCH_BLOCKS_KEY, Boolean.FALSE,
                    HIT_OR_MISSED_METRICS_KEY, Integer.valueOf(MISSED_VALUE) });
        KEYS = new String[] {
            SHOW_PC_BARCHART,
            FILTER_CATCH_BLOCKS_KEY, HIT_OR_MISSED_METRICS_KEY
        };
        setHelpKey(HELP_KEY);
    }


    public boolean getShowPercentageBarCharts() {
        return getBoolean(SHOW_PC_BARCHART);
    }


    public boolean getFilterCatchBlocks() {
        return getBoolean(FILTER_CATCH_BLOCKS_KEY);
    }

    public int getHitOrMissedMetrics() {
        return getInt(HIT_OR_MISSED_METRICS_KEY);
    }

    public boolean loadSettings(Object input) {

        // Reads each key from the CATEGORY section after the superclass load, passing the same
        // defaults as the constructor; it returns true whatever was read.
        super.loadSettings(input);

        loadBooleanSetting(CATEGORY, SHOW_PC_BARCHART, true);
        loadBooleanSetting(CATEGORY, FILTER_CATCH_BLOCKS_KEY, false);
        loadIntegerSetting(CATEGORY, HIT_OR_MISSED_METRICS_KEY, MISSED_VALUE);

        return true;
    }
    
    /**
     * Store settings
     */
    public void storeSettings(Object holder) {
        super.storeSettings(holder);

        // Writes the current values, read back through the getters, into the same CATEGORY section
        // that loadSettings reads.
        JPIniFileManager moduleIniFile = JPIniFileManager.getInstance();
        moduleIniFile.setIniValue(CATEGORY, SHOW_PC_BARCHART, getShowPercentageBarCharts());
        moduleIniFile.setIniValue(CATEGORY, FILTER_CATCH_BLOCKS_KEY, getFilterCatchBlocks());
        moduleIniFile.setIniValue(CATEGORY, HIT_OR_MISSED_METRICS_KEY, getHitOrMissedMetrics());
    }
    
    /**
     * Create view
     */
    protected Component createView() {

        // check boxes for the bar chart and catch block options
        JCheckBox barChartCheckBox = (JCheckBox)getView(0);
        // Views 0 and 1 follow KEYS order, so this box is the bar chart option and the next one is
        // the catch block option.
        barChartCheckBox.setText(getResource(KEYS[0]));
        // Flags the settings as changed whenever the box is toggled.
        barChartCheckBox.addActionListener(new AbstractAction() { 
            public void actionPerformed(ActionEvent e) {
                notifyDirtyListener(true);
            }
        });

        JCheckBox catchBlocksCheckBox = (JCheckBox)getView(1);
        catchBlocksCheckBox.setText(getResource(KEYS[1]));
        catchBlocksCheckBox.addActionListener(new AbstractAction() { 
            public void actionPerformed(ActionEvent e) {
                notifyDirtyListener(true);
            }
        });

        JPanel leftPanel = new PreferredHeightPanel();
        ((JComponent)leftPanel).setAlignmentX(Component.LEFT_ALIGNMENT);
        leftPanel.setLayout(new GridLayout(0,1));
        leftPanel.add(barChartCheckBox);
        leftPanel.add(catchBlocksCheckBox);

        // Takes the radio group from the third editable so its buttons can be relabelled and
        // placed one by one below.
        IntegerRadioButtonGroup metricsGroup = (IntegerRadioButtonGroup)((EditableOption)getEditable(2)).getValueView();
        JRadioButton buttons[] = metricsGroup.getButtons();
        for (int i = 0; i < buttons.length; ++i) {
            buttons[i].addActionListener(new AbstractAction() { 
                public void actionPerformed(ActionEvent e) {
                    notifyDirtyListener(true);
                }
            });
        } 
        // Button 0 carries MISSED_VALUE and button 1 carries HIT_VALUE, matching the order the
        // group was built with in getEditable.
        JRadioButton missedButton = metricsGroup.getButtonAt(0);
        missedButton.setText(getResource("ShowMissedMetrics"));
        JRadioButton hitButton = metricsGroup.getButtonAt(1);
        hitButton.setText(getResource("ShowHitMetrics"));

        Border metricsBorder = new CompoundBorder(createTitledBorder("HitOrMissedMetricsTitle"), 
                EMPTY_BORDER);

        JPanel metricsPanel = new PreferredHeightPanel();
        ((JComponent)metricsPanel).setAlignmentX(Component.LEFT_ALIGNMENT);
        metricsPanel.setBorder(metricsBorder);
        metricsPanel.setLayout(new GridLayout(0,1));
        metricsPanel.add(missedButton);
        metricsPanel.add(hitButton);

        // use a center panel to pad the options from the sides
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.setBorder(new EmptyBorder(10,10,10,10));
        centerPanel.add(leftPanel);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(metricsPanel);
        

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Placing the options in the WEST area keeps them at their preferred width on the left
        // instead of stretching them across the panel.
        panel.add(centerPanel, BorderLayout.WEST);

        return panel;
    }


    /**
     * Helper method override to use mEditables
     */
    protected Component getView(int i) {
        return getEditable(i).getView();
    }


    /**
     * get the number of editable UI elements in this widget
     */
    public int getEditableCount() {
        return KEYS.length;
    }

    /**
     * Return the corresponding Editable object at position i
     */
    public Editable getEditable(int i) {
        // Built on the first call and reused afterwards; each EditableOption binds one key of KEYS
        // to this settings object with its view and value type, so index i always matches KEYS[i].
        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];

            mEditables[0] = new EditableOption(KEYS[0], "",
                    new BooleanCheckBoxView(), this, KEYS[0], Boolean.class);

            mEditables[1] = new EditableOption(KEYS[1], "",
                    new BooleanCheckBoxView(), this, KEYS[1], Boolean.class);

            mEditables[2] = new EditableOption(KEYS[2], "",
                    new IntegerRadioButtonGroup(new int[] { MISSED_VALUE, HIT_VALUE }), this,
                    KEYS[2], Integer.class);
        }

        return mEditables[i];
    }
}
