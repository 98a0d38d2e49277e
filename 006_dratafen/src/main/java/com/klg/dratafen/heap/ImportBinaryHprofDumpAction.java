/*
 * Imports a binary HPROF dump chosen by the user. The action derives a root file name, builds the
 * conversion task with the temporary-files directory and an empty list, and wraps both in an
 * HprofDumpLoader. It then shows a progress dialog, starts the loader and starts a timer that
 * polls it every 250 ms. The timer also tears everything down, and only one import can run at a
 * time.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class ImportBinaryHprofDumpAction extends JPAction {

   public static final String ACTION_NAME = "importBinaryHprofDump";

   private Timer timer;

   private HprofDumpLoader hprofDumpLoader;

   private JPProgressDialog progressDialog;

   public ImportBinaryHprofDumpAction() {
      super( ACTION_NAME, !DrataFen.app.isUsingDesktopLicense() );
      // One timer is created per action and restarted for each import. It fires every 250 ms on
      // the event-dispatching thread.
      timer = new Timer( 250, new TimerListener() );
   }

   public void actionPerformed(ActionEvent e) {
      // A non-null loader means an import is still running, so a second request is ignored until
      // the timer clears it.
      if ( hprofDumpLoader != null ) {
         return;
      }
      JPFileDialog fileDialog = new JPFileDialog( JPApplication.appl
            .getTopFrame(), "HprofDumpDirectoryDialog" );
      fileDialog.setMultiSelectionEnabled( false );
      fileDialog.setFileHidingEnabled( false );

      File file = fileDialog.showDialog( 102,
            "importIBMTextDumpFC", null, null );
      // A cancelled dialog, a missing path or a directory ends the action with no effect.
      if ( file == null || !file.exists() || !file.isFile() ) {
         return;
      }

      //construct the root filename by taking the filename of the dump
      // and removing the extension
      String rootFileName = file.getName();
      // Cuts at the first dot, not the last: "heap.2.hprof" gives "heap".
      int index = rootFileName.indexOf( '.' );
      if ( index != -1 ) {
         rootFileName = rootFileName.substring( 0, index );
      }

      // The same list goes to the task and to the loader, which reads the converted paths from it
      // when the task ends.
      List convertedSnapshots = new ArrayList();

      Task task = MDSnapshotSessionFactory.newHprofDumpTask( file
            .getAbsolutePath(), rootFileName, JPConsole.instance.getOptions()
            .getGeneralOptions().getTemporaryFilesDirectory(),
            convertedSnapshots);
      hprofDumpLoader = new HprofDumpLoader( task, convertedSnapshots );

      String msg = JPResourceManager.getInstance().getLabel(
            "ImportDumpLoaderInitialMsg" );
      String title = JPResourceManager.getInstance().getTitle(
            "ImportDumpLoader" );

      // Make a nonmodal dialog with something in it to display progress.
      progressDialog = new JPProgressDialog( msg, title );

      // The maximum comes from the loader, 100, which matches its percentage progress.
      progressDialog.setMaximum( hprofDumpLoader.getLengthOfTask() );
      progressDialog.setValue( 0 );
      progressDialog.setIndeterminate( false );
      progressDialog.setSize( 200, 75 );

      JPApplication.appl.setWaitCursor( true );
      progressDialog.setVisible( true );

      // The loader starts before the timer, so the first poll already has a running worker to
      // query.
      hprofDumpLoader.go();
      timer.start();
   }

   class TimerListener implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         // Once done, the wait cursor is cleared, the dialog is closed and the timer stops.
         if ( hprofDumpLoader.done() ) {
            JPApplication.appl.setWaitCursor( false );
            progressDialog.dispose();
            hprofDumpLoader.stop();
            timer.stop();
            // Clearing the loader reopens the action for the next import.
            hprofDumpLoader = null;
         } else {//still working on task
            // The bar value is the task's percentage complete.
            progressDialog.setValue( hprofDumpLoader.getCurrent() );
         }

      }
   }

}
