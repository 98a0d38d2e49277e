package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettings;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This page allows the user to configure triggers.
 *
 */
public class TriggerPanel extends JPanel {

    /** Table showing the triggers. */
    private TriggerTableView table;

    /** Currently selected triggers */
    private TriggerTableModel model;


    /**  Our settings object. */
    private RunSettings settings;

    /** Heap, profile or coverage mode. */
    private int mode;

    /**
     * Create the panel for a particular set of run settings.
     *
     * @param rs might be acting for heap or profiler
     * @param aMode might be acting for heap or profiler
     */
    public TriggerPanel(RunSettings rs, int aMode) {
        super(new BorderLayout(5,10));

        settings = rs;
        mode = aMode;

        JPanel adderPanel = new PreferredHeightPanel();
        adderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        JButton controlButton = new JButton(JPResourceManager.getInstance().getString("TriggerControl"));
        adderPanel.add(controlButton);

        // The model must exist before the view, because the view is built around it together with
        // the control button.
        model = new TriggerTableModel(getInitialTriggers(), aMode);
        table = new TriggerTableView(model, controlButton);

        // Column widths are multiples of an en space, so they scale with the font. For example,
        // column 1 gets 53 en and column 3 gets 11.
        int enSpace = Utils.enSpace(this);

        table.getColumnModel().getColumn(0).setPreferredWidth(enSpace * 3);
        table.getColumnModel().getColumn(1).setPreferredWidth(enSpace * 53);
        table.getColumnModel().getColumn(2).setPreferredWidth(enSpace * 6);
        table.getColumnModel().getColumn(3).setPreferredWidth(enSpace * 11);

        Dimension prefSize = table.getPreferredSize();
        // Only the width is fixed. The viewport keeps the table's own preferred height.
        prefSize.width = 480;
        table.setPreferredScrollableViewportSize(prefSize);
        add(new JScrollPane(table), BorderLayout.CENTER);

        add(adderPanel, BorderLayout.SOUTH);

        // Nothing is selected to start
        table.clearSelection();
    }

    /**
     * Create the panel using the function of the given run settings.
     *
     * @param rs has profiler or heap values to use
     */
    public TriggerPanel(RunSettings rs) {
        // The mode is taken from the settings' own function.
        this(rs, rs.getFunction());
    }


    /**
     * This can be called after a constructor to reset it.
     *
     * @param rs has profiler or heap values to use
     */
    public void setRunSettings(RunSettings rs) {
        settings = rs;
        // The mode set in the constructor is kept. Only the settings source is swapped before the
        // model is reloaded.
        model.setValues(getInitialTriggers());
    }


    /**
     * Get the initial triggers - for the mode.
     *
     * @return Vector of JPTrigger
     */
    private final Vector getInitialTriggers() {
        Vector initialTriggers;

        // Mode 0 reads heap, 1 reads profiler and 2 reads coverage. Any other mode yields an empty
        // vector that belongs to no settings object.
        switch (mode) {

        case 0:
            initialTriggers = settings.getHeap().getTriggers();
            break;

        case 1:
            initialTriggers = settings.getProfiler().getTriggers();
            break;

        case 2:
            initialTriggers = settings.getCoverage().getTriggers();
            break;

        default:
            initialTriggers = new Vector();
            break;
        }

        return initialTriggers;
    }


    /**
     * Get the table for creating custom renderers.
     *
     * @return table in use
     */
    public TriggerTableView getTable() {
        return table;
    }


    /**
     * When leaving this page we need to record what the user selected.
     *
     * @param rs settings to be updated
     */
    public void saveSettings(RunSettings rs) {
        ((TriggerTableModel)table.getModel()).saveSettings(rs);
    }
}
