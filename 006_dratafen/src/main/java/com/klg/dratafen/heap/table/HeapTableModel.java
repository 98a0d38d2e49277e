package com.klg.dratafen.heap.table;

import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.options.DisplayDataOptions;
import com.klg.dratafen.table.JPDefaultTableModel;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

import java.text.NumberFormat;

/**
 * Base of the heap table models. Rows are usually ids of the heap data (classes, instances,
 * methods, frames), set with setIds; models that keep objects in the data list override
 * getRowCount and getId. The display options are read from the console's options, and HeapTable
 * registers the model so that it is told when they change. The command-line reports have no
 * console, so there every display option stays off.
 */
public abstract class HeapTableModel extends JPDefaultTableModel implements SettingsListener {

    /** The heap data the rows are read from; null for models fed by messages. */
    protected HeapDataSource data;

    /** Formats a fraction as a percentage, as in "12.5%". */
    protected NumberFormat numeric;

    protected boolean showPercentages;
    protected boolean showPackageNames;
    protected boolean showMethodSignatures;

    /**
     * Set by subclasses for the options their cells depend on; a change of one of these refreshes
     * the table.
     */
    protected boolean showPercentagesInterest;
    protected boolean showPackageNamesInterest;
    protected boolean showMethodSignaturesInterest;
    protected boolean memoryUnitInterest;

    private int memoryUnit;

    /** The row ids, in model order. */
    private long[] ids = new long[0];

    /**
     * Constructor for models that hold no heap data.
     */
    public HeapTableModel(String[] columnKeys, int[] columnIDs, int[] columnAlignments) {
        this(columnKeys, columnIDs, columnAlignments, null);
    }

    public HeapTableModel(String[] columnKeys, int[] columnIDs, int[] columnAlignments, HeapDataSource data) {
        super(columnKeys, columnIDs, columnAlignments);
        this.data = data;
        numeric = JPApplication.getPercentFormat();
        readSettings();
    }

    public HeapDataSource getData() {
        return data;
    }

    /**
     * Replaces the rows; null means no rows.
     */
    public void setIds(long[] ids) {
        this.ids = (ids == null) ? new long[0] : ids;
        fireTableDataChanged();
    }

    /**
     * @return the id of the model row, or 0 for a row out of range.
     */
    public long getId(int row) {
        if ((row < 0) || (row >= ids.length)) {
            return 0;
        }
        return ids[row];
    }

    public int getRowCount() {
        return ids.length;
    }

    /**
     * Drops the heap data, so that a closed view does not keep the snapshot in memory.
     */
    public void releaseReferences() {
        data = null;
    }

    /**
     * The display or memory options changed: the cells are redrawn when an option this model uses
     * has a new value.
     */
    public void settingsChanged(SettingsEvent event) {
        if (readSettings()) {
            fireTableDataChanged();
        }
    }

    /**
     * Reads the options.
     *
     * @return true if an option of interest changed.
     */
    private boolean readSettings() {
        if (DrataFen.app == null) {
            return false;
        }
        CombinedOptions options = DrataFen.app.getOptions();
        DisplayDataOptions display = options.getDisplayDataOptions();
        int unit = options.getHeapDisplayDataOptions().getMemoryUnit();
        boolean changed = (showPercentagesInterest && (showPercentages != display.getShowPercentages()))
                || (showPackageNamesInterest && (showPackageNames != display.getShowPackageNames()))
                || (showMethodSignaturesInterest && (showMethodSignatures != display.getShowMethodSignatures()))
                || (memoryUnitInterest && (memoryUnit != unit));
        showPercentages = display.getShowPercentages();
        showPackageNames = display.getShowPackageNames();
        showMethodSignatures = display.getShowMethodSignatures();
        memoryUnit = unit;
        return changed;
    }
}
