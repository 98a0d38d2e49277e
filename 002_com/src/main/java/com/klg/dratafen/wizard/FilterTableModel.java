/*
 * Holds code filter rows, each made of an enabled flag, a pattern such as package.Class.method()
 * and a FilterAction, and converts them to and from filter data objects. createRow builds rows
 * from JPFilterData or FilterIF values. getFilters and saveSettings turn each non-blank row into
 * ProfFilterData or CovFilterData according to the model's mode. saveSettings then stores that
 * list on the profiler or coverage settings, chosen by the settings' function.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.CovFilterData;
import com.klg.dratafen.JPFilterData;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.ProfFilterData;
import com.klg.dratafen.RunSettings;

import java.util.Vector;

/**
 * Model for code filter editors
 *
 */
public class FilterTableModel extends CodeTableModel {        

    public FilterTableModel(final Vector rows, int mode) {
	super(rows, mode);
    }


    /**
     * The unnamed first column holds the enabled flag; the order matches FilterRow's element
     * positions.
     */
    protected void addColumns() {
	addColumn("");
	addColumn(JPResourceManager.getInstance().getString("PCM"));
	addColumn(JPResourceManager.getInstance().getString("DetailLevel"));
    }


    public void convertAndAddFilter(FilterRow row, Vector list) {
	if (null == row) return;

	// Blank patterns convert to null and are skipped, so empty rows never reach the list.
	JPFilterData data = convertFilter(row.getSpec(), row.getAction().getValue());
	if (null != data) {
	    data.enabled = row.isEnabled();
	    list.add(data);
	}
    }

    
    // Splits "package.Class.method()" into class and method patterns
    private JPFilterData convertFilter(String filter, int action) {
	String clsname = null;
	String methodname = null;
	filter = filter.trim();

	if (filter.length() == 0) return null;

	// The last dot splits class from method: "a.b.C.run()" gives class a.b.C and method run, while
	// a bare "C" gives class C and method "*".
	int p = filter.lastIndexOf('.');
	if (p >= 0) {
	    clsname = filter.substring(0, p);
	    methodname = filter.substring(p + 1);
	    if (methodname.endsWith("()")) {
		methodname = methodname.substring(0, methodname.length()-2);
	    }
	}
	else {
	    clsname = filter;
	    methodname = "*";
	}

	// Mode 1 builds profiler data and mode 2 coverage data; any other mode yields null and the row
	// is dropped.
	switch (mode) {
	    case 1:
		return new ProfFilterData(clsname, methodname, action);
		
	    case 2:
		return new CovFilterData(clsname, methodname, action);
	}
	return null;
    }

    public Vector createEmptyRow() {
	return new FilterRow(getMode());
    }


    public Vector createRow(Object data) {
	if (data instanceof JPFilterData) {
	    return new FilterRow((JPFilterData)data, getMode());
	}
	else if (data instanceof FilterIF) {
	    FilterIF f = (FilterIF)data;
	    return new FilterRow(f.getSpec(), f.getAction());
	}
	return super.createRow(data);
    }


    /**
     * A row is void when its pattern cell is null or only whitespace.
     */
    public boolean isVoidRow(int row) {
	Object o = getValueAt(row, 1);
	return o == null || o.toString().trim().length() <= 0;
    }



    public void saveSettings(RunSettings settings) {
	int function = settings.getFunction();
	Vector list = new Vector();
	
	Vector data = getDataVector();
	for (int i = 0; i < getRowCount(); i++) {
	    convertAndAddFilter((FilterRow)data.get(i), list);
	}
	
	// Function 2 stores the list on coverage and 1 on the profiler; any other function discards
	// it.
	switch (function) {
	    case 2:
		settings.getCoverage().setFilters(list);
		break;
		    
	    case 1:
		settings.getProfiler().setFilters(list);
		break;
	}
    }


    /**
     * True if any non-blank enabled row has an action value other than the one given, for example
     * an enabled LOW_DETAIL row when 1 is passed.
     */
    public boolean tableHasActiveFilters(int highDetailAction) {
	Vector data = getDataVector();
	for (int i =0; i < getRowCount(); i++) {
	    FilterRow row = (FilterRow)data.get(i);
	    if (isVoidRow(i)) continue;
	    if (row.isEnabled() && row.getAction().getValue() != highDetailAction) {
		return true;
	    }
	}
	return false;
    }



    public Vector getFilters() {
	Vector list = new Vector();
	
	Vector data = getDataVector();
	for (int i = 0; i < data.size(); i++) {
	    convertAndAddFilter((FilterRow)data.get(i), list);
	}
	return list;
    }


    public class FilterRow extends CodeTableModel.CodeRow implements FilterIF {
	public static final int ENABLED_COL = 0;
	public static final int SPEC_COL = 1;
	public static final int ACTION_COL = 2;

	public FilterRow(String  spec, FilterAction action, boolean enabled) {
	    super();
	    //enabled - 0
	    add(enabled ? Boolean.TRUE : Boolean.FALSE);
	    
	    // spec
	    add(spec);
	    
	    // action
	    add(action);
	}
	public FilterRow(String  spec, FilterAction action) {
	    this(spec, action, true);
	}
	
	public FilterRow(JPFilterData filter, int mode) {
	    super();
	    FilterAction action = FilterAction.toAction(filter.getFilterActionValue(), 
							mode);
	    // Rebuilds the text form that convertFilter parses, so class a.B and method run give
	    // "a.B.run()".
	    String spec = filter.getPatternClass() + "." + 
		filter.getPatternMethod() + "()";
	    add(filter.isEnabled() ? Boolean.TRUE : Boolean.FALSE);
	    add(spec);
	    add(action);
	}

	public FilterRow(int mode) {
	    // A new empty row has a blank pattern, is enabled, and takes the mode's default action.
	    this("", FilterAction.getDefaultAction(mode));
	}

	public FilterAction getAction() {
	    return (FilterAction)elementAt(ACTION_COL);
	}

	public  int getSpecCol() {return SPEC_COL; }

	public boolean isEnabled() {
	    // Enabled only when the first element equals Boolean.TRUE.
	    return get(ENABLED_COL).equals(Boolean.TRUE) ? true : false;
	}
    }

}
