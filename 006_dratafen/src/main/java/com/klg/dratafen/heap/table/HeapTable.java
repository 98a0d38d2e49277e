package com.klg.dratafen.heap.table;

import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.table.JPDefaultTable;
import com.raldaro.commonui.table.TableSupport;

/**
 * Base of the heap tables. The selected row is known by the id its HeapTableModel gives it; by
 * default that id is a class, whose source the table shows.
 */
public abstract class HeapTable extends JPDefaultTable {

    public HeapTable(HeapTableModel model, String tableName, boolean sortable, JPIniFile iniFile) {
        super(model, tableName, sortable, iniFile);
    }

    /**
     * @return the id of the selected row, or 0 when no row is selected.
     */
    public long getSelectedID() {
        int row = getSelectedRow();
        if (row < 0) {
            return 0;
        }
        return ((HeapTableModel)tableModel).getId(TableSupport.getUnsortedRow(this, row));
    }

    /**
     * @return the name of the memory unit the memory columns are shown in.
     */
    public String getCurrentMemoryUnitLabel() {
        String key;
        switch (MemoryAnalysis.getMemoryFormat().getMemUnits()) {
            case 1000:
                key = "KiloBytes";
                break;
            case 1000000:
                key = "MegaBytes";
                break;
            default:
                key = "Bytes";
                break;
        }
        return JPResourceManager.getInstance().getString(key);
    }

    /**
     * Shows the source of the selected class.
     */
    public void showSource() {
        if (enableSource()) {
            HeapDataSource data = ((HeapTableModel)tableModel).getData();
            ProfHeapCommonSourceView.Action.show(data.getJPClass(getSelectedID()));
        }
    }

    public boolean enableSource() {
        long id = getSelectedID();
        return (id != 0) && ((HeapTableModel)tableModel).getData().classHasSource(id);
    }

    /**
     * Also registers the model for changes of the display and memory options; writeIni ends that.
     */
    public void readIni(boolean recalculate, boolean set4Headers) {
        super.readIni(recalculate, set4Headers);
        CombinedOptions options = DrataFen.app.getOptions();
        options.getDisplayDataOptions().addSettingsListener((HeapTableModel)tableModel);
        options.getHeapDisplayDataOptions().addSettingsListener((HeapTableModel)tableModel);
    }

    public void writeIni() {
        super.writeIni();
        CombinedOptions options = DrataFen.app.getOptions();
        options.getDisplayDataOptions().removeSettingsListener((HeapTableModel)tableModel);
        options.getHeapDisplayDataOptions().removeSettingsListener((HeapTableModel)tableModel);
    }
}
