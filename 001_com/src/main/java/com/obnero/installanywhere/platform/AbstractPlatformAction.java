package com.obnero.installanywhere.platform;

import com.obnero.installanywhere.ResourceManager;
import com.obnero.installanywhere.util.MultiConfirmationDialog;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Shared uninstall handling for the platform actions. Each item is dispatched by name to directory
 * or file deletion, and each deletion is confirmed by the user.
 */
public abstract class AbstractPlatformAction
   implements PlatformAction, PlatformActionConstants {

   //------------------------------------------------------------------------
   // From: com.obnero.installanywhere.platform.PlatformAction
   //------------------------------------------------------------------------

   public void install(InstallerProxy proxy, PlatformActionItem[] actionItemArray) {
      // Currently Nothing to do here.
   }

   public void uninstall(UninstallerProxy proxy, PlatformActionItem[] actionItemArray) {
      System.out.println("*** AbstractPlatformAction.uninstall() ***");

      // A null array is treated as having no items. Names other than the two delete actions are
      // ignored.
      int actionArrayLength = (actionItemArray == null) ? 0 : actionItemArray.length;
      for (int i=0; i < actionArrayLength; i++) {
         String name = actionItemArray[i].getName();

         if (name.equals(PLATFORM_ACTION_DELETE_DIRECTORY)) {
            handleDeleteDirectoryAction(actionItemArray[i]);
         }
         else if (name.equals(PLATFORM_ACTION_DELETE_FILE)) {
            handleDeleteFilesAction(actionItemArray[i]);
         }
      }   
   }

   //------------------------------------------------------------------------
   // Private methods
   //------------------------------------------------------------------------

   private void handleDeleteDirectoryAction(PlatformActionItem actionItem) {
      System.out.println("*** AbstractPlatformAction.handleDeleteDirectoryAction() ***");

      // When obnero.uninstall.silent is "true", nothing is deleted here, since every deletion
      // waits on a confirmation dialog.
      String uninstallSilent = System.getProperty("obnero.uninstall.silent");
      if (String.valueOf(true).equals(uninstallSilent)) {
         return;
      }

      String directoryPath = actionItem.getArgument(ARGUMENT_DELETE_DIRECTORY_PATH);
      String directoryType = actionItem.getArgument(ARGUMENT_DELETE_DIRECTORY_TYPE);

      directoryPath = expandArgumentValue(directoryPath);

      File directory = new File(directoryPath);
      // Relative paths resolve against the obnero.install.path system property.
      if (!directory.isAbsolute()) {
         directory = new File(System.getProperty("obnero.install.path"), directoryPath);
      }

      if (directory.exists() && directory.isDirectory()) {
         // Confirm the directory deletion before we delete it.
         int selectedOption;
         String title;
         Object message;
         ResourceManager resourceManager;

         resourceManager = ResourceManager.getInstance();
         // The title and message keys are suffixed with the item's directory type, so each type
         // needs its own resource entries.
         title = resourceManager.getString("delete.directory.title." + directoryType);
         message = resourceManager.getStringFormatted("delete.directory.message." + directoryType, directory.getAbsolutePath());
         selectedOption = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

         // If this was not a YES, then we just bail out here.
         if (selectedOption != JOptionPane.YES_OPTION) {
            return;
         }

         // Only direct children are deleted, and failed deletes are ignored. A child directory
         // with contents stays, and then the directory itself stays too.
         File[] fileArray = directory.listFiles();
         int fileArrayLength = (fileArray == null) ? 0 : fileArray.length;

         for (int i=0; i < fileArrayLength; i++) {
            fileArray[i].delete();
         }
         directory.delete();
      }
   }

   private void handleDeleteFilesAction(PlatformActionItem actionItem) {
      System.out.println("*** AbstractPlatformAction.handleDeleteFilesAction() ***");

      // A silent uninstall deletes no files, for the same reason as the directory case.
      String uninstallSilent = System.getProperty("obnero.uninstall.silent");
      if (String.valueOf(true).equals(uninstallSilent)) {
         return;
      }

      String fileLocation = actionItem.getArgument(ARGUMENT_DELETE_FILE_LOCATION);
      String fileExtensions = actionItem.getArgument(ARGUMENT_DELETE_FILE_EXTENSION);
      String fileType = actionItem.getArgument(ARGUMENT_DELETE_FILE_TYPE);

      fileLocation = expandArgumentValue(fileLocation);

      // Tokenize the file extension data into a List of String
      // extensions we can use to process each file.
      final List extensionList = createStringList(fileExtensions);
      // Matching is a plain suffix test on the file name. For example, "log,tmp" matches "a.log"
      // and also "catalog". StringTokenizer drops empty tokens, so an empty list matches nothing.
      FileFilter fileFilter = new FileFilter() {
         public boolean accept(File candidate) {
            int listSize = extensionList.size();
            for (int i=0; i < listSize; i++) {
               if (candidate.getName().endsWith(extensionList.get(i).toString())) {
                  return true;
               }
            }
            return false;
         }
      };

      File file = new File(fileLocation);
      if (!file.isAbsolute()) {
         file = new File(System.getProperty("obnero.install.path"), fileLocation);
      }

      // This is not recursive. If the location is not a directory, listFiles yields null, which is
      // treated as no files.
      File[] fileArray = file.listFiles(fileFilter);
      int fileArrayLength = (fileArray == null) ? 0 : fileArray.length;

      // For each file, we ask the user if they want to delete it. If Yes, then
      // we do so. If No, we skip to the next file. If Yes to all, then we
      // delete all remaining files without asking. If No to all, then we stop
      // deleting files.
      int selectedOption;
      ResourceManager resourceManager;

      // doDeleteRemainingFiles true means keep asking. False after Yes to all means delete without
      // asking. After No to all, continueDelete ends the loop.
      boolean continueDelete = true;
      boolean doDeleteCurrentFile = true;
      boolean doDeleteRemainingFiles = true;

      resourceManager = ResourceManager.getInstance();
      String title = resourceManager.getString("delete.files.title." + fileType);
      MultiConfirmationDialog deleteMessageDialog = null;

      // The index advances at the bottom of the body, so every branch moves on to the next file.
      for (int i=0; continueDelete && (i < fileArrayLength); ) {
         if (!doDeleteRemainingFiles) {
            doDeleteCurrentFile = true;
         } else {
            if (deleteMessageDialog == null) {
               // The dialog is created on the first prompt and reused, so no window is made when
               // there are no matching files.
               deleteMessageDialog = new MultiConfirmationDialog();
               deleteMessageDialog.setTitle(title);
            }

            // Confirm each file deletion before we delete each.
            Object messageObj = resourceManager.getStringFormatted("delete.files.message." + fileType, fileArray[i].getAbsolutePath());

            deleteMessageDialog.setMessage(messageObj);
            selectedOption = deleteMessageDialog.show();
            switch (selectedOption) {
               case MultiConfirmationDialog.YES_CHOICE:
                  doDeleteCurrentFile = true;
                  doDeleteRemainingFiles = true;
                  break;
               case MultiConfirmationDialog.YES_TO_ALL_CHOICE:
                  doDeleteCurrentFile = true;
                  doDeleteRemainingFiles = false;
                  break;
               case MultiConfirmationDialog.NO_CHOICE:
                  doDeleteCurrentFile = false;
                  doDeleteRemainingFiles = true;
                  break;
               case MultiConfirmationDialog.NO_TO_ALL_CHOICE:
                  doDeleteCurrentFile = false;
                  doDeleteRemainingFiles = false;
                  continueDelete = false;
                  break;
            }
         }

         // If this was not a YES, then we just get the next file and continue to
         // check with them.
         if (doDeleteCurrentFile) {
            fileArray[i].delete();
         }
         i++;
      }
   }

   /**
    * Checks to see if file location contains any system properties and if it does
    * returns a more expanded value for the location.
    */
   private String expandArgumentValue(String fileLocation) {
      String location = fileLocation;
      String property;

      while (location != null) {
         int startIndex = location.indexOf(ARGUMENT_PROPERTY_START);
         if (startIndex < 0) {
            break;
         }

         startIndex += ARGUMENT_PROPERTY_START.length();
         // The end marker is searched from the start of the string, not from startIndex, so a "}"
         // before "${" stops expansion with the text unchanged.
         int endIndex = location.indexOf(ARGUMENT_PROPERTY_END);

         // If we don't have any system properties, we don't mess with things.
         if ((endIndex - startIndex) < 1) {
            break;
         }

         // An unset property expands to nothing. For example, "${user.home}/cfg" with
         // user.home=/home/x gives "/home/x/cfg". A null location is returned as null.
         property = System.getProperty(location.substring(startIndex, endIndex), "");
         location = location.substring(0, startIndex - ARGUMENT_PROPERTY_START.length())
                         + property
                         + location.substring(endIndex + ARGUMENT_PROPERTY_END.length());
      }
      return location;
   }

   /**
    * Creates a List of String objects from and String list of comma separated objects.
    */
   private List createStringList(String list) {
      StringTokenizer tokenizer;
      List stringList;

      stringList = new ArrayList();
      tokenizer = new StringTokenizer(list, ",");
      while (tokenizer.hasMoreTokens()) {
         stringList.add(tokenizer.nextToken());
      }
      return stringList;
   }


   /**
    * Shows a modal dialog and blocks until the user dismisses it.
    */
   protected void debug(String message) {
      JOptionPane.showMessageDialog(null, message, "Debug Message", JOptionPane.INFORMATION_MESSAGE);
   }

}
