package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.dratafen.datasource.util.Task;
import com.klg.dratafen.JPConsole;

import java.io.File;

/**
 * Imports IBM portable heap dumps; file choice, output naming and progress are handled by
 * ImportTextDumpAction.
 */
public class ImportIBMPHDDumpAction extends ImportTextDumpAction {

   public static final String ACTION_NAME = "importIBMPhdDump";
   
   public ImportIBMPHDDumpAction() {
      super(ACTION_NAME); 
   }

   /**
    * Returns file extension filter.
    * 
    * @return file extension filter
    */
   protected String getExtension() {
      return "phd";
   }

   /**
    * Returns file extension label.
    * 
    * @return file extension label
    */
   protected String getExtensionLabel() {
      return "ibmPHDDump";
   }

   /**
    * Returns task to process dump.
    * 
    * @return task to process dump
    */
   protected Task getTask(File dumpFile, File mdbFile) {
      // mdbFile is the numbered .jph path chosen by the base class and is passed on as the second
      // argument.
      return MDSnapshotSessionFactory.newPortableHeapDumpTask(
                  dumpFile.getAbsolutePath(), mdbFile.getAbsolutePath(),
                  JPConsole.instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory());
   }
}
