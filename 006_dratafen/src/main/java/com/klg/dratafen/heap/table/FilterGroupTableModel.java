/*
 * Models an editable two-column filter table, with an enabled Boolean in column 0 and a filter
 * spec string in column 1, whose rows are FilterRow vectors. convertFilter turns one spec into a
 * HeapFilterData. getFilterVector and getFieldString convert between a '+'-joined list and filter
 * objects. getFilters walks every row, converts its spec, copies the enabled flag and drops blank
 * specs. createRow turns a JPFilterData back into a row formatted as class.method().
 */
package com.klg.dratafen.heap.table;

import com.klg.dratafen.HeapFilterData;
import com.klg.dratafen.JPFilterData;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.wizard.CodeTableModel;

import java.util.Vector;

/**
 * <p>Basic class for editable table models to manipulate filter data.</p>
 */

public class FilterGroupTableModel extends CodeTableModel {    

    public FilterGroupTableModel(Vector filters) {
        setValues(filters);
    }
    
    protected void addColumns() {      
        addColumn(""); // enabled
        addColumn(JPResourceManager.getInstance().getString("PCM")); // spec
    }
    
    /**
     * A blank spec converts to null and is skipped, so the results can hold fewer entries than
     * there are rows.
     */
    public void convertAndAddFilter(FilterGroupTableModel.FilterRow row, Vector results) {
        JPFilterData fd = convertFilter(row.getSpec());
        if(fd != null) {
            fd.enabled = row.isEnabled();
            results.add(fd);
        }
    }

    /**
     * Convert the given spec to a filter data instance.
     * @param spec  '.'-delimited string
     * @return A new Filter Data, or null if the spec is blank
     * @see HeapFilterData
     */
    public static JPFilterData convertFilter(String spec) {
        // A null spec throws here; whitespace-only input becomes empty and returns null.
        spec = spec.trim();
        if (spec.length() == 0) {
            return null;
        }
        int point = spec.lastIndexOf('.');
        String cls;
        String method;
        if (point >= 0) {
            // The spec "com.foo.Bar.run()" gives class "com.foo.Bar" and method "run". The spec
            // "com.foo.Bar", which has no parentheses, keeps the whole string as the class and
            // uses "*" as the method.
            if (spec.endsWith("()")) {
                cls = spec.substring(0, point);
                spec = spec.substring(point + 1);
                method = spec.substring(0, spec.length() - 2);
            } else {
                cls = spec;
                method = "*";
            }
        } else {
            cls = spec;
            method = "*";
        }

        return new HeapFilterData(cls, method);
    }

    /**
     * Return a <code>Vector</code> of instances derived from the given <em>spec</em> string.
     * @param spec '+'-delimited filter expressions
     * @return A populated vector
     */
    public static Vector getFilterVector(String spec) {
        // Splits on '+' together with any surrounding whitespace, so "a.B + c.D()" gives "a.B" and
        // "c.D()". Unlike getFilters, blank pieces are kept here as null elements.
        String[] filters = spec.split("\\s*\\+\\s*");
        Vector result = new Vector(filters.length);
        for (int i = 0; i < filters.length; i++) {
            result.add(convertFilter(filters[i]));
        }
        return result;
    }
    
    /**
     * Return a textual representation of the given filter group.
     * @param fgFilters  vector of filter instances
     * @return A populated string
     */
    public static String getFieldString(Vector fgFilters) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fgFilters.size(); i++) {
            // Every element is cast to HeapFilterData, so a null or other type in the vector
            // throws.
            buf.append(((HeapFilterData)fgFilters.get(i)).getName());
            if (i != fgFilters.size() - 1) {
                buf.append('+');
            }
        }
        return buf.toString();
    }

   public Vector createEmptyRow() {
       return new FilterRow();
   }

    
    public Vector createRow(Object obj) {
        if(obj instanceof JPFilterData) {
            return new FilterRow((JPFilterData)obj);
        }
        return super.createRow(obj);
    }
    
    public boolean isVoidRow(int row) {
        Object value = getValueAt(row, 1);
        // A row counts as void when its spec cell is null or blank after trimming.
        return value == null ? true : value.toString().trim().length() > 0 ? false : true; 
    }
    
    public Vector getFilters() {
        Vector results = new Vector();
        Vector values = getDataVector();
        for (int i = 0; i < values.size(); i++) {
            // Assumes every row in the data vector is a FilterRow, which createRow and
            // createEmptyRow produce for filter data and blank rows.
            FilterRow row = (FilterRow)values.get(i);
            convertAndAddFilter(row, results);
        }
        
        return results;
    }


   public class FilterRow extends CodeTableModel.CodeRow {
      
      public static final int ENABLED_COL = 0;
      public static final int SPEC_COL = 1;
      
      public FilterRow(String spec, boolean enabled) {
         super();
         add(enabled ? Boolean.TRUE : Boolean.FALSE);
         add(spec);
      }
      public FilterRow(String spec) { this(spec, true); }
      public FilterRow(JPFilterData fd){
          super();
          add(fd.isEnabled() ? Boolean.TRUE : Boolean.FALSE);
          
          // This is the inverse of convertFilter: class "a.B" with method "*" becomes "a.B.*()",
          // which convertFilter splits back into "a.B" and "*".
          String spec = new StringBuffer().append(fd.getPatternClass()).append(".").append(fd.getPatternMethod()).append("()").toString();
          add(spec);
      }
      
      public FilterRow() { this(""); }
      
      public int getSpecCol() { return 1; }     
      
      /**
       * True only when the enabled cell holds Boolean.TRUE.
       */
      public boolean isEnabled() { return get(ENABLED_COL).equals(Boolean.TRUE); }
   } // class FilterRow
}
