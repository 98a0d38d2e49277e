/*
 * Shows a modal list of running JVMs, built from a set of map entries whose keys are ids and whose
 * values are descriptions, and returns the id of the selected row. Each entry is wrapped in
 * RunningJVMData, whose toString supplies the list text as id, colon and description. The first
 * row is preselected, and a double click acts like pressing OK.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPDialog;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AttachToRunningJVMDialog extends JPDialog
{
   public static final String CONSOLE_MAIN_CLASS = "com.klg.dratafen.JPConsole";
   private JList jvmList;
   private Vector rowData;

   public AttachToRunningJVMDialog(Set runningJVMSet)
   {
      super("AttachToRunningJVM", true, false);

      // convert Set into a vector of RunningJVMData objects
      rowData = new Vector(runningJVMSet.size());

      java.util.Iterator iter=runningJVMSet.iterator();
      while(iter.hasNext())
      {
         // Every element must be a Map.Entry with a String key and a String value, or these casts
         // throw ClassCastException; a set obtained from Map.entrySet fits.
         Map.Entry entry = (Map.Entry)iter.next();
         rowData.add(new RunningJVMData((String)entry.getKey(), (String)entry.getValue()));
      }

      // put up header and list
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout(5,5));
      panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

      panel.add(new JLabel(JPResourceManager.getInstance().getString("SelectRunningJVM")), BorderLayout.NORTH);

      String[] columnNames = {   JPResourceManager.getInstance().getString("RunningJVMId"),
                                 JPResourceManager.getInstance().getString("RunningJVMDescription") };

      // Create a new list instance
      jvmList = new JList(rowData);

      // Add the list to a scrolling pane
      panel.add(new JScrollPane(jvmList), BorderLayout.CENTER);

      // add a doubleclick listener
      MouseAdapter mouseListener = new MouseAdapter()
                                   {
                                      public void mouseClicked(MouseEvent e)
                                      {
                                         if(e.getClickCount() == 2)
                                         {
                                            // A double click reuses the OK button, so the dialog
                                            // closes along the same path as a normal confirm.
                                            okButton.doClick();
                                         }
                                      }
                                   };

      jvmList.addMouseListener(mouseListener);
      // Preselects the first JVM; on an empty list JList ignores the out-of-range index and
      // nothing is selected.
      jvmList.setSelectedIndex(0);

      setDrawingArea(panel);
   }

   public String getSelectedJVMId()
   {
      // Without a selected row (index -1) there is no id and null is returned.
      int index = jvmList.getSelectedIndex();
      if(index < 0)
         return null;
      // The list model is rowData itself, so a list index maps directly to the RunningJVMData
      // element at the same position.
      return ((RunningJVMData)rowData.get(index)).getId();
   }

   class RunningJVMData
   {
      private String id;
      private String description;

      public RunningJVMData(String id, String description)
      {
         this.id = id;
         this.description = description;
      }

      public String getId()
      { return id;}

      public String getDescription()
      { return description;}

      /**
       * Produces the text the JList shows for each row; for example, id "4711" and description
       * "MyApp" give "4711: MyApp".
       */
      public String toString()
      {
         StringBuffer buf = new StringBuffer(this.id);
         buf.append(": ");
         buf.append(this.description);
         return buf.toString();
      }
   }
}
