package com.klg.dratafen.heap;

import com.dratafen.datasource.util.Task;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPProgressDialog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.components.JPFileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

/**
 * Base for dump imports that convert one chosen file into a numbered .jph file; subclasses supply
 * the extension filter, label and task.
 */
public abstract class ImportTextDumpAction extends JPAction {
   /**
    * Polls the loader every 250 ms; created with each instance and restarted for each import.
    */
   private Timer fTimer = new Timer(250, new TimerListener());
   private TextDumpLoader fTextDumpLoader;
   private JPProgressDialog fProgressDialog;

   public ImportTextDumpAction(String actionName) {
      super(actionName, !DrataFen.app.isUsingDesktopLicense());
   }

   public void actionPerformed(ActionEvent e) {
      if (fTextDumpLoader != null) {
         return;
      }
      JPFileDialog fileDialog = new JPFileDialog(JPApplication.appl.getTopFrame(),
            "TextDumpDirectoryDialog");
      fileDialog.setMultiSelectionEnabled(false);
      fileDialog.setFileHidingEnabled(false);

      File file = fileDialog.showDialog(102,
            "importIBMTextDumpFC",
            getExtension(),
            JPResourceManager.getInstance().getLabel(getExtensionLabel()));
      if (file == null || !file.exists() || !file.isFile()){
         return;
      }

      //construct the root filename by taking the filename of the dump and removing the extension
      String rootFileName = file.getName();
      // Cuts at the first dot, so "core.1.phd" gives the root name "core".
      int index = rootFileName.indexOf('.');
      if (index != -1){
         rootFileName = rootFileName.substring(0, index);
      }

      //get the temp directory from the settings and append a file seperator (e.g. '/' or '\')
      //and pick the first numbered file name that does not exist yet
      String tempDir = JPConsole.instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
      String fileSep = System.getProperty("file.separator");
      File result = null;
      StringBuffer fileName = new StringBuffer(tempDir);
      fileName.append(fileSep);
      fileName.append(rootFileName);
      fileName.append('_');
      // Marks the end of "<tempDir><sep><root>_", so each try truncates back to it and appends
      // only the number; with heap_1.jph and heap_2.jph present, heap_3.jph is chosen.
      int sepIndex = fileName.length();
      // If every name from 1 to 4999 exists, result is left at the _4999.jph name even though that
      // file exists.
      for (int i=1; i < 5000; i++){
         fileName.setLength(sepIndex);
         fileName.append(i);
         fileName.append(".jph");
         result = new File(fileName.toString());
         if (!result.exists()){
            break;
         }
      }

      // The task and the loader are given the same output File.
      fTextDumpLoader = new TextDumpLoader(getTask(file, result), result);

      String msg = JPResourceManager.getInstance().getLabel("ImportDumpLoaderInitialMsg");
      String title = JPResourceManager.getInstance().getTitle("ImportDumpLoader");

      // Make a nonmodal dialog with something in it to display progress.
      fProgressDialog = new JPProgressDialog(msg, title);

      // The loader's task length becomes the progress bar maximum.
      fProgressDialog.setMaximum(fTextDumpLoader.getLengthOfTask());
      fProgressDialog.setValue(0);
      fProgressDialog.setIndeterminate(false);
      fProgressDialog.setSize(200, 75);
      
      JPApplication.appl.setWaitCursor(true);
      fProgressDialog.setVisible(true);

      fTextDumpLoader.go();
      fTimer.start();
   }

   /**
    * Returns file extension filter.
    * 
    * @return file extension filter
    */
   protected abstract String getExtension();

   /**
    * Returns the resource name of the file extension's label.
    * 
    * @return file extension label
    */
   protected abstract String getExtensionLabel();

   /**
    * Returns task to process dump.
    * 
    * @return task to process dump
    */
   protected abstract Task getTask(File dumpFile, File mdbFile);

   class TimerListener implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         // Once done, the timer stops itself and drops the loader, so the next import starts with
         // a fresh one.
         if (fTextDumpLoader.done()) {
            JPApplication.appl.setWaitCursor(false);
            fProgressDialog.dispose();
            fTextDumpLoader.stop();
            fTimer.stop();
            fTextDumpLoader = null;
         } else { //still working on task
            fProgressDialog.setValue(fTextDumpLoader.getCurrent());
         }

      }
   }

}
