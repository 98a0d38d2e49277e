package com.klg.dratafen.launchpad;

import com.klg.dratafen.wizard.FilterTableModel;

import java.util.Vector;

/**
 * This class extends the FilterTableModel to force class filter spec and main class method filter spec to be included.
 */
public class J2SEFilterTableModel extends FilterTableModel
{
   private String mainClassName; // holder for the project's main class name

   /**
    * The constructor makes sure an instance of MainClassSpec is included in the filter table.
    */
   public J2SEFilterTableModel(Vector values, int mode, String mainClass)
   {
      super(values, mode);
      // With an empty name, checkForMainClassFilter always returns false, so ensureMainClassFilter
      // still inserts a MainClassSpec row.
      mainClassName = (mainClass == null) ? "" : mainClass; // normalize to avoid NPE
      ensureMainClassFilter();
   }

   /**
    * This is used to determine if the properly formatted MainClassSpec has already been placed in the filter table (like if the user imported a set of
    * default options).
    */
   public boolean checkForMainClassFilter()
   {
      boolean returnVal = false;

      if ((mainClassName != null) && (mainClassName.length() != 0))
      {
         // Use package of main class as starting point
         int lastDot = mainClassName.lastIndexOf('.');
         String mainPackage = (lastDot > 0) ? mainClassName.substring(0, lastDot) : "";
         // For "com.x.Main" this is "com.x.*.*()", the same text MainClassSpec produces.
         String automatic = mainPackage + ".*.*()";

         for (int i = 0; i < getRowCount(); i++)
         {
            final Object cell = getValueAt(i, FilterRow.SPEC_COL);
            if (cell instanceof MainClassSpec)
            {
               returnVal = true;
               break;
            }
            String cellText = cell.toString().trim();
            if (cellText.equals(automatic))
            {
               // A row whose text equals the automatic spec, such as one from imported defaults,
               // is replaced in place by a live MainClassSpec.
               setValueAt(new MainClassSpec(), i, FilterRow.SPEC_COL);
               returnVal = true;
               break;
            }
         }
      }
      return returnVal;
   }

   public void ensureMainClassFilter()
   {
      if (checkForMainClassFilter() == false)
      {
         // Create our own row and always insert it at the top
         // for a better view of the main class spec

         FilterRow newRow = (FilterRow) createEmptyRow();
         newRow.set(FilterRow.SPEC_COL, new MainClassSpec());
         insertRow(0, newRow);
      }
   }

   public void setValues(Vector values)
   {
      super.setValues(values);
      // Check if we need to shuffle around..
      ensureMainClassFilter();
   }

   public void setMainClassName(String pMainClassName)
   {
      // When the name is unchanged, the main class filter is refreshed only if every row is void.
      if (mainClassName.equals(pMainClassName) == false)
      {
         mainClassName = pMainClassName;
         updateMainClass();
      }
      else
      {
         // Only update the main class filter when the table holds no real rows
         for (int row = 0; row < getRowCount(); row++)
         {
            if (isVoidRow(row) == false)
            {
               return;
            }
         }
         updateMainClass();
      }
   }

   public void updateMainClass()
   {
      if ((mainClassName == null) || (mainClassName.length() == 0))
      {
         return;
      }
      // Return if updated within previous setMainClassName call
      for (int row = 0; row < getRowCount(); row++)
      {
         if (getValueAt(row, FilterRow.SPEC_COL) instanceof MainClassSpec)
         {
            // MainClassSpec reads mainClassName on each call, so a repaint is enough to show the
            // new name.
            fireTableCellUpdated(row, FilterRow.SPEC_COL);
            return;
         }
      }
      // Update MainClassSpec if in table or insert new row
      if (checkForMainClassFilter() == true)
      {
         return;
      }

      // Insert MainClassSpec at beginning of list if not in list.
      FilterRow newRow = (FilterRow) createEmptyRow();
      newRow.set(FilterRow.SPEC_COL, new MainClassSpec());
      insertRow(0, newRow);
   }

   /**
    * Column 1 holds this object. Its text always follows the current mainClassName: "com.x.Main"
    * gives "com.x.*.*()", and a name without a dot gives ".*.*()".
    */
   final class MainClassSpec
   {
      public MainClassSpec()
      {
      }

      public final String getSpec()
      {
         if (mainClassName == null)
            return "";

         int lastDot = mainClassName.lastIndexOf('.');
         StringBuffer newSpec = new StringBuffer();
         if (lastDot != -1)
            newSpec.append(mainClassName.substring(0, lastDot));
         newSpec.append(".*.*()");
         return newSpec.toString();
      }

      public String toString()
      {
         return getSpec();
      }

      public boolean equals(Object o)
      {
         // A String compares equal by spec text. Any other object compares by identity.
         if (o instanceof String)
            return o.equals(this.toString());
         else
            return super.equals(o);
      }
   }
}
