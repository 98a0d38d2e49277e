package com.klg.dratafen.heap.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.messages.MDGMDataMsg;

import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * The garbage monitor hot spots of the running program, as the agent last sent them: one row per
 * record of the message, each the classes and method of an allocation site with the instances
 * that died since. Classes and methods are looked up among the program's symbols.
 */
public class GarbageMonitorTableModel extends HeapTableModel {

    public static final String[] COLUMNS = {
        "PackageColumn", "ClassColumn", "DeadColumn", "InstanceSizeColumn", "MemoryReleasedColumn",
        "AliveColumn", "AllocatedAtColumn"
    };

    private MDGMDataMsg message;
    private String filterMethodsValue;
    private String filterClassesValue;

    public GarbageMonitorTableModel() {
        super(COLUMNS,
              new int[] {2, 3, 29, 13, 30, 4, 14},
              new int[] {SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT,
                         SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.LEFT});
        rowComparator = new GarbageMonitorRowComparator(1);
        showPackageNamesInterest = true;
        showMethodSignaturesInterest = true;
        memoryUnitInterest = true;
    }

    /**
     * Shows the records of the message; null empties the table.
     */
    public void setGCList(MDGMDataMsg message) {
        this.message = message;
        Vector rows = null;
        if (message != null && message.class_id != null) {
            rows = new Vector(message.class_id.length);
            for (int i = 0; i < message.class_id.length; i++) {
                rows.add(Integer.valueOf(i));
            }
        }
        setDataList(rows);
    }

    public int getRowCount() {
        return getDataList().size();
    }

    /**
     * @return the index of the row's record in the message
     */
    private int getRecord(int row) {
        return ((Integer)getDataObjectAt(row)).intValue();
    }

    /**
     * @return the allocating method of the row as "package.Class.method()", the form of a method
     *         filter, or "" while the method is unknown.
     */
    public String getLocationString(int row) {
        JPMethod method = DrataFen.app.getCurrentProgramSymbols().findMethod(message.method_id[getRecord(row)]);
        return (method == null) ? "" : method.getClassName() + "()";
    }

    public void setFilterMethodsValue(String filter) {
        filterMethodsValue = filter;
    }

    public String getFilterMethodsValue() {
        return filterMethodsValue;
    }

    public void setFilterClassesValue(String filter) {
        filterClassesValue = filter;
    }

    public String getFilterClassesValue() {
        return filterClassesValue;
    }

    /**
     * @return the value of the column id for the record, for the numeric columns
     */
    private long getNumber(int record, int columnID) {
        switch (columnID) {
            case 29:
                return message.dead_count[record];
            case 13:
                return message.dead_object_size[record];
            case 30:
                return message.dead_memory[record];
            default:
                return message.live_count[record];
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        int record = getRecord(rowIndex);
        int columnID = columnIDs[columnIndex];

        switch (columnID) {
            case 2:
            case 3:
                JPClass jpClass = DrataFen.app.getCurrentProgramSymbols().findClass(message.class_id[record]);
                if (jpClass == null) {
                    return "";
                }
                return (columnID == 2) ? jpClass.getPackage() : jpClass.getShortName();
            case 14:
                JPMethod method = DrataFen.app.getCurrentProgramSymbols().findMethod(message.method_id[record]);
                if (method == null) {
                    return "";
                }
                if (showPackageNames) {
                    return showMethodSignatures ? method.getFullName() : method.getClassName();
                }
                return method.getShortName(showMethodSignatures);
            case 30:
                return MemoryAnalysis.formatMemory(message.dead_memory[record]);
            default:
                return JPConsole.formatNumericValue(getNumber(record, columnID));
        }
    }

    /**
     * Sorts the numeric columns on their values and the others on their text.
     */
    class GarbageMonitorRowComparator extends DefaultRowComparator {

        public GarbageMonitorRowComparator(int keyColumn) {
            super(keyColumn);
        }

        public int compare(JCComparableRow r0, JCComparableRow r1) {
            int columnID = getColumnID(keyColumns[0]);
            if (columnID == 2 || columnID == 3 || columnID == 14) {
                return order * String.valueOf(r0.getValueAt(keyColumns[0]))
                        .compareTo(String.valueOf(r1.getValueAt(keyColumns[0])));
            }
            long v0 = getNumber(getRecord(r0.getRowIndex()), columnID);
            long v1 = getNumber(getRecord(r1.getRowIndex()), columnID);
            return order * ((v0 > v1) ? 1 : ((v0 < v1) ? -1 : 0));
        }
    }
}
