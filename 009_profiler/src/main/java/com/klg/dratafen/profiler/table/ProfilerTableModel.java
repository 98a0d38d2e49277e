package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.options.DisplayDataOptions;
import com.klg.dratafen.profiler.JPCallModel;
import com.klg.dratafen.table.JPDefaultTableModel;

/**
 * Base for the performance tables, whose rows come from a JPCallModel. The display options are
 * read from the ini file when the model is built, so the command-line reports, which have no
 * console, see the same settings as the viewer.
 */
public abstract class ProfilerTableModel extends JPDefaultTableModel {

    protected JPCallModel callModel;
    protected boolean showMethodSignatures;
    protected boolean showPercentages;

    public ProfilerTableModel(String[] columnKeys, int[] columnIDs, int[] columnAlignments) {
        super(columnKeys, columnIDs, columnAlignments);
        JPIniFileManager ini = JPIniFileManager.getInstance();
        showMethodSignatures = ini.getIniBoolean(DisplayDataOptions.CATEGORY,
                DisplayDataOptions.SHOW_METHOD_SIGNATURES_KEY, true);
        showPercentages = ini.getIniBoolean(DisplayDataOptions.CATEGORY, DisplayDataOptions.SHOW_PERCENTAGES_KEY, true);
    }
}
