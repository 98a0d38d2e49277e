/*
 * Backs the thresholds table: each row is a three-cell vector holding an enabled flag, a class
 * text and a threshold text, in the order of the columns added by addColumns. Rows become
 * HeapThreshold objects through one converter, which both the range check in validateThresholds
 * and the write into the run settings in saveSettings go through, so both skip rows with a blank
 * class.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.HeapThreshold;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettings;

import java.util.Vector;

public class ThresholdsTableModel extends CodeTableModel {
   
   public ThresholdsTableModel(Vector rows) {
      super(rows, 0);
   }
   
   protected void addColumns() {
      // The first column has an empty header; it holds the enabled checkbox.
      addColumn("");
      addColumn(JPResourceManager.getInstance().getLabel("thresholdDialogClass"));
      addColumn(JPResourceManager.getInstance().getLabel("threshold"));
   }
   
   /**
    * Yields null for a row whose class is empty or only whitespace, or when building the
    * HeapThreshold throws NumberFormatException, so callers treat such rows as absent.
    */
   private HeapThreshold convertThreshold(ThresholdRow threshold) {
      if (threshold.getClazz().trim().length() == 0)
         return null;
      try {
         return new HeapThreshold(threshold.isEnabled(), threshold.getClazz(), threshold.getThreshold());
      } catch (NumberFormatException e) {
         return null;
      }
   }
   
   public Vector createEmptyRow() {
      return new ThresholdRow();
   }
   
   public Vector createRow(Object defaultRow) {
      if (defaultRow instanceof HeapThreshold)
         return new ThresholdRow((HeapThreshold)defaultRow);
      else
         return createEmptyRow();
   }
   
   /**
    * A row is void when its class cell (column 1) is null or only whitespace; the threshold cell
    * is not looked at.
    */
   public boolean isVoidRow(int row) {
      Object value = getValueAt(row, 1);
      return value == null || value.toString().trim().length() <= 0;
   }
   
   /**
    * Only enabled rows with a class are checked, and each needs a trimmed threshold that parses to
    * an int from 0 to 1000000 inclusive. Example: "1000000" passes, while "1000001", "-5", "12a"
    * or "" make the whole check fail at once.
    */
   public boolean validateThresholds() {
      HeapThreshold threshold;
      Vector data = getDataVector();
      for (int row = 0; row < getRowCount(); row++) {
         threshold = convertThreshold((ThresholdRow)data.get(row));
         if (threshold != null && threshold.isEnabled()){
            String thresholdString = threshold.getThresholdString().trim();
         
            if (thresholdString.length() == 0)
               return false;
            else {
               try {
                  int intThreshold = Integer.parseInt(thresholdString);
                  if (intThreshold < 0 || intThreshold > 1000000)
                     return false;
               } catch (NumberFormatException e) {
                  return false;
               }
            }
         }
      }
      return true;
   }
   
   /**
    * Replaces the heap thresholds with a new list of every convertible row, disabled rows
    * included; rows with a blank class are dropped.
    */
   public void saveSettings(RunSettings rs) {
      Vector thresholds = new Vector();
      HeapThreshold threshold;
      Vector data = getDataVector();
      for (int row = 0; row < getRowCount(); row++) {
         threshold = convertThreshold((ThresholdRow)data.get(row));
         if (threshold != null)
            thresholds.add(threshold);
      }
      rs.getHeap().setThresholds(thresholds);
   }
   
   class ThresholdRow extends CodeRow {
      static final int ENABLED_COL   = 0;
      static final int CLASS_COL     = 1;
      static final int THRESHOLD_COL = 2;
      
      /**
       * A new row starts enabled with an empty class and threshold, so it counts as void until a
       * class is entered.
       */
      public ThresholdRow() {
         this(true, "", "");
      }
      
      public ThresholdRow(HeapThreshold threshold) {
         this(threshold.isEnabled(),
              threshold.getClazz(), 
              threshold.getThresholdString());
      }
      
      /**
       * The flag is stored as a Boolean because isEnabled and the view cast cell 0 to Boolean.
       */
      public ThresholdRow(boolean e, String c, String t) {
         super();
         add(e ? Boolean.TRUE : Boolean.FALSE);
         add(c);
         add(t);
      }
      
      public boolean isEnabled() {
         return ((Boolean)elementAt(ENABLED_COL)).booleanValue();
      }    
      
      public String getClazz() {
         return (String)elementAt(CLASS_COL);
      }
      public String getThreshold() {
         return (String)elementAt(THRESHOLD_COL);
      }
   }
}
