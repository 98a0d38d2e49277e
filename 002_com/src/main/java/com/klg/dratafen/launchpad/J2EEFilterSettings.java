/*
 * Fills the J2EE filter settings panel and proposes default filters from the elements of the
 * active J2EE configuration. loadSettings builds or rebinds the FilterPanel and refills a
 * read-only list with those elements. actionPerformed passes the list contents as paths to a
 * lazily created generator. loadSettings must run first, since it creates both the panel and the
 * list model.
 */
package com.klg.dratafen.launchpad;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.wizard.FilterPanel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class J2EEFilterSettings extends FilterSettings {

   public static final String HELP_KEY = "J2EEFilter";
   
   protected J2EEFilterGenerator j2eeFilterGenerator;

   public J2EEFilterSettings(boolean withTable, int mode) {
       super(withTable, mode);
       setHelpKey(HELP_KEY);
       numTableRows = 8;
   }
   
   public boolean loadSettings(Object value) {
       // Input that is not RunSettings returns false and leaves the panel and list unchanged.
       if (value instanceof RunSettings == false) {
           return false;
       }
       if (filterPanel == null) {
           filterPanel = new FilterPanel((RunSettings)value, numTableRows, mode);
       } else {
           // Reusing the panel keeps any generator already bound to it valid.
           filterPanel.setRunSettings((RunSettings)value);
       }
       // Need to call ensure capacity to create the filterTableModel
       filterPanel.getTable().ensureCapacity();

       // Set up the elements list
       if (elementsList == null) {
           elementsList = new JList();
           elementsListModel = new DefaultListModel();
           elementsList.setModel(elementsListModel);
           elementsList.setEnabled(false);
           elementsList.setVisibleRowCount(5);
       } else {
           // Clearing on reload stops elements from piling up across calls.
           elementsListModel.clear();
       }
       // The cast throws ClassCastException if the active configuration is not a
       // J2EEConfiguration.
       J2EEConfiguration configuration = (J2EEConfiguration) J2EEConfigurationManager.getInstance().getActiveConfiguration();
       Vector j2eeElements = configuration.getJ2EEElements();
       for (int i = 0; i < j2eeElements.size(); i++) {
           elementsListModel.add(i, j2eeElements.get(i));
       }

       return true;
   }

   public void actionPerformed(ActionEvent e) {
       if (j2eeFilterGenerator == null) {
           j2eeFilterGenerator = new J2EEFilterGenerator(filterPanel);
       }

       // Now ask the generator to generate the defaults
       try {
           JPApplication.appl.setWaitCursor(true);
           // The list entries are copied into a Vector because the generator takes a Vector of
           // paths.
           Vector paths = new Vector(elementsListModel.size());
           for (int i = 0; i < elementsListModel.size(); i++) {
               paths.add(elementsListModel.get(i));
           }
           j2eeFilterGenerator.generateFilterDefaults(paths);
       } finally {
           // Runs in finally so the wait cursor is cleared even if generation throws.
           JPApplication.appl.setWaitCursor(false);
       }
   }
}
