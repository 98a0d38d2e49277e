package com.klg.dratafen;

import java.util.Iterator;
import java.util.List;

/**
 * This class describes a list of DrataFen filters and how to query them
 * to do pattern matching
 */
public class DrataFenFilterList {

    private List filterDataList;

    public DrataFenFilterList(List filterDataList) {
        this.filterDataList = filterDataList;
    }

    /**
     * Accept a method, class, method, signature flag.
     */
    public boolean acceptMethod(String className, String methodName, String sig) {
        // A null list accepts nothing. A non-null empty list also ends with false, because no
        // filter can set res.
        if (empty())
            return false;

        Iterator i = filterDataList.iterator();
        boolean res = false;
        // Filters are read in list order and the last enabled match decides. A later excluding
        // filter overrides an earlier including one, and the reverse. sig is not used.
        while (i.hasNext()) {
            // For each filter line
            DrataFenFilter filter = new DrataFenFilter((JPFilterData) i.next());
            if (filter.matchMethod(className, methodName) && filter.isEnabled()) {
                res = !filter.isExcluding();
            }
        }
        return res;
    }

    public boolean empty() {
        return filterDataList == null;
    }

    /**
     * Accept the class?
     */
    public boolean acceptClass(String className) {

        if (empty())
            return false;

        Iterator i = filterDataList.iterator();
        boolean res = false;

        while (i.hasNext()) {
            // For each filter line
            DrataFenFilter filter = new DrataFenFilter((JPFilterData) i.next());

            if (filter.isEnabled() == false)
                continue;

            if (filter.isExcluding()) {
                // For excluding filters, the class is excluded only
                // if the filter covers all of its methods
                if (filter.matchAllMethods(className))
                    res = false;
                continue;
            }

            // For accepting filters, product will be accepted if
            // any method in it matches pattern
            if (filter.matchAnyMethod(className))
                res = true;
        }

        return res;
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        if (!empty()) {
            for (JPFilterData data : (List<JPFilterData>)filterDataList) {
                // Every entry, the last included, is followed by a comma. A null list gives "".
                stringBuffer.append(data.toFullParam()).append(",");
            }
        }
        return stringBuffer.toString();
    }
}
