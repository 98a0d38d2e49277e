/*
 * A class-file chooser built on JFileChooser. It lets the user browse folders and the inside of
 * .jar and .zip archives, pick a compiled class, and get back its declared class name plus the
 * folder or archive it loads from. A custom FileSystemView turns each archive into a tree of
 * virtual File elements, and the overridden accept method parses each candidate .class file so
 * that, optionally, only classes with a main method are listed. On approval the class bytes are
 * read, the declared name is checked against the entry path, and the class-path root is derived
 * from both. The last directory, the option checkboxes, the history rows and the column widths are
 * persisted through the ini manager, and every directory change clears the selection.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.JPCheckbox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.metal.MetalFileChooserUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Registers itself as a listener on its own property changes so it can clear the typed file name
 * and the selection when the shown directory changes. The selection and the derived class name and
 * paths are instance state, shared by the dialog flow, the validation code and the inner accessory
 * and history model.
 */
public class JPClassChooser
   extends    JFileChooser
   implements PropertyChangeListener
{
   /**
    * Owner of the dialogs when no parent component is given. It is found from the constructor's
    * component or, failing that, taken from the application's top frame when the dialog is shown.
    */
   private JFrame                   frame                   = null;
   private ClassChooserAccessory    accessory               = null;
   /**
    * Ini section key for the remembered directory and both checkbox states, so choosers built with
    * different names keep separate settings. The history and column widths always use the fixed
    * section "ClassChooser" instead.
    */
   private String                   name                    = null;
   /**
    * Mirrors the main-class checkbox. accept reads it, and a change triggers a rescan so the
    * listing is filtered again.
    */
   private boolean                  filterMainClasses       = false;
   /**
    * Mirrors the jar-manifest checkbox. When true, entering a jar directory jumps straight to the
    * class named by its Main-Class attribute.
    */
   private boolean                  useJarManifest          = false;
   /**
    * The chooser's selection, kept here in place of JFileChooser's own through the overridden
    * getter and setter. propertyChange sets it to null on every directory change.
    */
   private File                     selectedFile            = null;
   /**
    * Filename editor found by the component search in propertyChange and cached so the search runs
    * at most until a field is found. At most one of this and the next field is set.
    */
   private JTextComponent           filenameTextComponent   = null;
   private TextField                filenameTextField       = null;

   /**
    * Set from the class bytes by approveSelection(File). It is assigned before the format and
    * package checks, so it may hold a name from a file that was then rejected.
    */
   private String                   selectedClassName       = null;
   /**
    * Archive file path such as "/lib/app.jar" for a class chosen inside an archive, or null for a
    * loose class file.
    */
   private String                   selectedArchivePath     = null;
   /**
    * The folder holding the archive for an archived class. For a loose class it is the class-path
    * root derived from the package name.
    */
   private String                   selectedDirPath         = null;

   /**
    * Uses "ClassChooser" as the ini section name.
    */
   public JPClassChooser(Component component)
   {
      this(component,"ClassChooser");
   }

   /**
    * Passing the archive-aware file system view to super is what makes .jar and .zip files open as
    * folders. The constructor also sets up the custom dialog, the filter and the accessory tabs.
    */
   public JPClassChooser(Component component, String name)
   {
      super(new ArchivedFileSystemView());
      setFileView(new ArchivedFileView());
      JPResourceManager rm = JPResourceManager.getInstance();
      // Looks for an enclosing ConsoleMainFrame first, then any JFrame. The Class objects are
      // loaded once and cached in static fields.
      frame = (ConsoleMainFrame)JPUtil.getAncestor(consoleMainFrameClass == null ? ( consoleMainFrameClass = classForName("com.klg.dratafen.ConsoleMainFrame")) : consoleMainFrameClass,component);
      if (frame == null)
         frame = (JFrame)JPUtil.getAncestor(jFrameClass == null ? ( jFrameClass = classForName("javax.swing.JFrame")) : jFrameClass,component);
      this.name = name;
      setDialogType(JFileChooser.CUSTOM_DIALOG);
      setApproveButtonText(rm.getLabel("OK"));
      setApproveButtonToolTipText(rm.getTooltip("classChooser"));
      setMultiSelectionEnabled(false);
      setFileSelectionMode(JFileChooser.FILES_ONLY);
      // Only this filter is offered, because the accept-all filter is removed next. The actual
      // listing decision is made by the overridden accept method further down.
      setFileFilter(new ListFileFilter(rm.getString("classChooserFilters"),rm.getLabel("classChooserFilters")));
      removeChoosableFileFilter(getAcceptAllFileFilter());
      // The accessory reads both checkbox states while it is constructed, so filterMainClasses and
      // useJarManifest are set before the first listing.
      setAccessory(accessory = new ClassChooserAccessory());
      // The listener is needed for the directoryChanged handling in propertyChange.
      addPropertyChangeListener(this);
   }

   public String getSelectedClassName()
   {
      return selectedClassName;
   }

   public String getSelectedDirPath()
   {
      return selectedDirPath;
   }
    
   /**
    * Takes a resource key, not display text, and resolves it through the resource manager's title
    * table.
    */
   public void setTitle(String titleKey)
   {
      JPResourceManager rm = JPResourceManager.getInstance();
      setDialogTitle(rm.getTitle(titleKey));
   }

   public File showDialog(String titleKey)
   {
      return showDialog(titleKey, null);
   }

   /**
    * Overrides JFileChooser's int-returning signature so callers of the standard API go through
    * the file-returning flow. A null file maps to CANCEL_OPTION.
    */
   public int showDialog(Component parent, String titleKey)
   {
      File f = showDialog(JPResourceManager.getInstance().getString("MainClass"), null, parent);
      return ((f != null) ? JFileChooser.APPROVE_OPTION : JFileChooser.CANCEL_OPTION);
   }

   public File showDialog(String titleKey, String path)
   {
      return showDialog(titleKey, path, null);
   }

   /**
    * Shows the dialog and returns the approved file, or null on cancel, on an empty selection, or
    * on a directory in FILES_ONLY mode. Before returning it remembers the file's folder and
    * records the choice in the history.
    */
   public File showDialog(String titleKey, String path, Component parent)
   {
      setTitle(titleKey);
      // The start folder is the install "demos" folder when it exists, else the user's home. It is
      // only a default, used when the ini has no remembered directory for this chooser name.
      String defaultName = System.getProperty("user.home");
      String demoName =  (JPApplication.getDrataFenInstallDirectory() + "/demos");
      File demoFile = new File(demoName);
      if (demoFile.exists())
         defaultName = demoName;
      setCurrentDirectory(new File(JPIniFileManager.getInstance().getIniDirectory(name,"classChooserDir",defaultName)));
      // Covers choosers created from a component that has no frame ancestor.
      if ((frame == null) && (DrataFen.app != null))
         frame = DrataFen.app.getTopFrame();
      // setSelectedFile may also switch the current directory to the file's parent, overriding the
      // remembered one.
      if (path != null)
         setSelectedFile(new File(path));
      // History is reloaded on every show, so rows whose files have vanished or no longer parse
      // drop out.
      accessory.loadHistory();
      // Calls super.showDialog explicitly, so the int-returning override above is not re-entered.
      // A null approve text keeps the OK label set in the constructor.
      int rc = ((parent == null) ? 
                 super.showDialog(frame ,null) :
                 super.showDialog(parent,null));
      if (rc != APPROVE_OPTION)
         return null;
      File file = getSelectedFile();
      // In DIRECTORIES_ONLY mode an empty selection means the folder being shown.
      if ((file == null) && (getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY))
         file = getCurrentDirectory();
      if (file == null)
         return null;
      if ((getFileSelectionMode() == JFileChooser.FILES_ONLY) && file.isDirectory())
         return null;
      // The remembered folder is the file's own path for a directory, and the folder holding the
      // archive for an archive element, whatever its depth. For a plain file it is the parent. For
      // example, "/lib/app.jar/com/x/Main.class" stores "/lib".
      String curDir = ((file.isDirectory()) ? file.getAbsolutePath() :
                       ((file instanceof JarFileElement) ? ((JarFileElement)file).getJarDirectory() :
                        ((file instanceof ZipFileElement) ? ((ZipFileElement)file).getZipDirectory() :
                         file.getParent())
                       )
                      );
      JPIniFileManager ini = JPIniFileManager.getInstance();
      // Written before the existence check, so the folder is remembered even when the file turns
      // out to be missing.
      ini.setIniValue(name,"classChooserDir",curDir);
      // Archive elements always report exists, so only a plain file can take this branch.
      if (!file.exists())
      {
         String msg      = JPResourceManager.getInstance().getMessage("fileNotFound",file.getPath());
         String title    = JPResourceManager.getInstance().getTitle("invalidFile");
         JOptionPane.showMessageDialog((parent == null) ? frame :
                                                          parent,
                                                          msg,
                                                          title,
                                                          JOptionPane.ERROR_MESSAGE);
         // Reopens the chooser with the same title only; the initial path and the parent component
         // are not passed on.
         return showDialog(titleKey);
      }
      // Runs only after a successful choice. It relies on getSelectedFile and selectedClassName
      // still holding the approved values.
      accessory.saveHistory();
      return file;
   }
   
   /**
    * Runs the class checks on the current selection. On failure it shows an error built from the
    * returned message key and returns without calling super.approveSelection, so the dialog stays
    * open.
    */
   public void approveSelection()
   {
      String msgKey = approveSelection(selectedFile);
      if (msgKey != null)
      {
         String msg   = JPResourceManager.getInstance().getLabel(msgKey);
         String title = JPResourceManager.getInstance().getTitle(msgKey);
         JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),msg,title,JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Validates a chosen class file and fills selectedClassName, selectedArchivePath and
    * selectedDirPath. It returns a resource key naming the problem, or null after approving.
    * Archive entries must sit at a path matching their package; loose files instead get their
    * class-path root derived from the package.
    */
   public String approveSelection(File file)
   {
      if (file == null)
         return "classChooserMissingFile";
      String fileName = file.getAbsolutePath();
      try
      {
         if (!file.exists())
            return "classChooserMissingFile";
         // The sentinel comparison returns 0 only for JarFileElement, so it works as a type test.
         // The zip branch below uses the same pattern.
         if (file.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) == 0)
         {
            // For "/lib/app.jar/com/x/Main.class", the offset lands just past "app.jar/". The
            // rest, "com/x/Main.class", becomes "com.x.Main" and must equal the name read from the
            // bytes.
            int offset = fileName.indexOf(".jar/") + 5;
            JarFileElement jarFile  = (JarFileElement)file;
            InputStream inputStream = jarFile.getInputStream();
            ClassReader cr          = new ClassReader(inputStream);
            selectedClassName       = cr.getClassName();
            // The format check runs after the name is taken. A bad file therefore still leaves its
            // name in selectedClassName.
            if (!cr.isClassFormatValid())
               return "classChooserBadFormat";
            String jarPathname      = fileName.substring(offset,fileName.length());
            jarPathname = jarPathname.substring(0,jarPathname.lastIndexOf(".class"));
            jarPathname = jarPathname.replace('/','.');
            if (selectedClassName.compareTo(jarPathname) != 0)
               return "classChooserBadPackagePath";
            // Cuts off the '/' after ".jar", giving "/lib/app.jar". The directory is the text
            // before its last separator, "/lib".
            selectedArchivePath     = fileName.substring(0,offset-1);
            offset                  = selectedArchivePath.lastIndexOf(File.separator);
            selectedDirPath         = selectedArchivePath.substring(0,offset);
         }
         else if (file.compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) == 0)
         {
            int offset = fileName.indexOf(".zip/") + 5;
            ZipFileElement zipFile  = (ZipFileElement)file;
            InputStream inputStream = zipFile.getInputStream();
            ClassReader cr          = new ClassReader(inputStream);
            selectedClassName       = cr.getClassName();
            if (!cr.isClassFormatValid())
               return "classChooserBadFormat";
            String zipPathname      = fileName.substring(offset,fileName.length());
            zipPathname = zipPathname.substring(0,zipPathname.lastIndexOf(".class"));
            zipPathname = zipPathname.replace('/','.');
            if (selectedClassName.compareTo(zipPathname) != 0)
               return "classChooserBadPackagePath";
            selectedArchivePath     = fileName.substring(0,offset-1);
            offset                  = selectedArchivePath.lastIndexOf(File.separator);
            selectedDirPath         = selectedArchivePath.substring(0,offset);
         }
         else
         {
            // Starts as the class file's own path and is then trimmed down to the class-path root.
            selectedDirPath      = file.getAbsolutePath();
            ClassReader cr       = new ClassReader(file);
            selectedClassName    = cr.getClassName();
            if (!cr.isClassFormatValid())
               return "classChooserBadFormat";
            // Default-package class: the path is cut before the last occurrence of the class name.
            // "/w/classes/Main.class" gives "/w/classes/".
            if (selectedClassName.lastIndexOf('.') < 0)
               selectedDirPath = selectedDirPath.substring(0,selectedDirPath.lastIndexOf(selectedClassName));
            else
            {
               // Example: "/w/classes/com/x/Main.class" becomes ".w.classes.com.x.Main.class".
               // Dropping ".class" leaves text ending in "com.x.Main", so the root is the path
               // before "com/x/Main", that is "/w/classes/". If the path does not end in the
               // package, the file's own folder is used.
               String dotName = selectedDirPath.replace(File.separatorChar,'.');
               if (!dotName.substring(0,dotName.lastIndexOf('.')).endsWith(selectedClassName))
                  selectedDirPath = file.getParentFile().getAbsolutePath();
               else
               {
                  dotName = selectedClassName.replace('.',File.separatorChar);
                  selectedDirPath = selectedDirPath.substring(0,selectedDirPath.lastIndexOf(dotName));
               }
            }
            // Clearing the archive path marks the result as a loose class for later readers.
            selectedArchivePath  = null;
         }
      }
      catch(Exception e)
      {
         // Any exception is only logged, and the selection is still approved below. The selected
         // fields may then hold partial values.
         Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING,"Unexpected exception",e);
      }
      super.approveSelection();
      return null;
   }

   /**
    * On each directory change, empties the filename text and clears selectedFile. The editor is
    * found through the Metal UI's setter or, for other look-and-feels, by searching the window's
    * components for the first text field.
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      String property = event.getPropertyName();
      if ((property == null) || (!property.equals("directoryChanged")))
         return;
      // Uses the editor cached from an earlier search.
      if (filenameTextComponent != null)
         filenameTextComponent.setText("");
      else if (filenameTextField != null)
         filenameTextField.setText("");
      else if (!(getUI() instanceof MetalFileChooserUI))
      {
         // Iterative depth-first search. The stacks hold the parent component arrays and the index
         // to resume scanning at, in place of recursion.
         Stack            components        = new Stack();
         Stack            indexes           = new Stack();
         boolean          restart           = false;
         Window           rootWindow        = SwingUtilities.getWindowAncestor(this);
         Component[]      children          = ((rootWindow == null) ? getComponents() : rootWindow.getComponents());
         JComponent       fileChooserPeer   = getAccessory();
         int              child             = 0;
         int              count             = children.length;
         // Ends when a text field is cached, or when the stacks empty with none found.
         while ((filenameTextComponent == null) && (filenameTextField == null))
         {
            // After returning to a parent level, its direct children were already scanned for text
            // fields, so that scan is skipped once.
            if (!restart)
            {
               // The first TextField or JTextComponent among the direct children wins, even if it
               // is not the filename editor.
               for (int i = 0; i < count; i++)
               {
                  Component component = children[i];
                  if (component instanceof TextField)
                  {
                     filenameTextField = (TextField)component;
                     break;
                  }
                  if (component instanceof JTextComponent)
                  {
                     filenameTextComponent = (JTextComponent)component;
                     break;
                  }
               }
            }
            else
               restart = false;
            Container childComponent = null;
            // Finds the next non-empty container at or after the resume index. Empty containers
            // are skipped because they cannot hold a text field.
            for (int i = child; i < count; i++)
            {
               Component temp = children[i];
               // The accessory is skipped, so its tables and checkboxes are never searched.
               if ((temp instanceof Container) && (temp != fileChooserPeer))
               {
                  childComponent = (Container)temp;
                  if (childComponent.getComponentCount() > 0)
                  {
                     child = i;
                     break;
                  }
                  childComponent = null;
               }
            }
            if (childComponent != null)
            {
               components.push(children);
               // Saves the index after the container being entered, so scanning of this level
               // resumes past it on return.
               indexes.push(++child);
               children = childComponent.getComponents();
               child = 0;
               count = children.length;
            }
            else
            {
               // Every branch has been explored with no text field found, so the loop ends and
               // nothing is cleared.
               if (components.size() <= 0)
                  break;
               children = (Component[])components.pop();
               count = children.length;
               child = ((Integer)indexes.pop()).intValue();
               restart = true;
            }
         }
         if (filenameTextComponent != null)
            filenameTextComponent.setText("");
         else if (filenameTextField != null)
            filenameTextField.setText("");
      }
      else
         ((MetalFileChooserUI)getUI()).setFileName("");
      // A directory change always ends with no selection. Code that sets a file must do so after
      // changing directory.
      selectedFile = null;
   }

   /**
    * Returns this class's own field, not JFileChooser's internal selection.
    */
   public File getSelectedFile()
   {
      return selectedFile;
   }

   /**
    * Stores the file and fires SELECTED_FILE_CHANGED_PROPERTY so the UI refreshes. If the file's
    * parent is not the current directory, it first switches to that parent.
    */
   public void setSelectedFile(File file)
   {
      File oldFile = selectedFile;
      selectedFile = file;
      if (selectedFile != null)
      {
         // Make sure the directory containing file is shown.
         String parentDir = selectedFile.getParent();
         if (parentDir != null)
         {
            // The parent path goes through the archive-aware view, so a file inside a jar resolves
            // to its JarFileElement folder.
            File parent = getFileSystemView().createFileObject(parentDir);
            if (!parent.equals(getCurrentDirectory()))
            {
               // This fires directoryChanged, and propertyChange then sets selectedFile to null.
               // The next line puts the file back.
               setCurrentDirectory(parent);
               selectedFile = file;
            }
         }
         ensureFileIsVisible(selectedFile);
      }
      firePropertyChange(SELECTED_FILE_CHANGED_PROPERTY,oldFile,selectedFile);
   }
   
   /**
    * With the manifest option on, entering a jar directory reads the jar's Main-Class and
    * immediately selects and approves that class instead of showing the folder. dir may be null,
    * and then it goes straight to super.
    */
   public void setCurrentDirectory(File dir)
   {
      if ((dir != null) && useJarManifest && (dir.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) == 0))
      {
         try
         {
            JarFileElement jarElement       = (JarFileElement)dir;
            // getManifest returns null for a jar without a manifest. The resulting exception is
            // caught below, and navigation proceeds normally.
            Manifest       m                = jarElement.getJar().getManifest();
            Attributes     a                = m.getMainAttributes();
            String         mainClass        = a.getValue(Attributes.Name.MAIN_CLASS);
            if (mainClass != null)
            {
               // "com.x.Main" becomes "com/x/Main.class", the entry path inside the jar.
               mainClass                   = mainClass.replace('.','/');
               mainClass                   = mainClass + ".class";
               // Climbs to the archive root element, because the entry path is relative to the jar
               // root, not to the directory entered.
               while (jarElement.getParentFile().compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) == 0)
                  jarElement                  = (JarFileElement)jarElement.getParentFile();
               // getChild returns the starting element when a path segment is not found, so a
               // missing class yields the jar root rather than null.
               selectedFile                = jarElement.getChild(mainClass);
               approveSelection();
               return;
            }
         }
         catch (Exception e)
         {}
      }
      // Reached when the option is off, when dir is not a jar element, when there is no
      // Main-Class, or after an exception.
      super.setCurrentDirectory(dir);
   }

   /**
    * Decides what the listing shows. Every directory is listed, including archive elements, which
    * are directories. A .class file is listed only if it parses and, when filterMainClasses is
    * set, has a main method. Every other file is hidden.
    */
   public boolean accept(File f)
   {
      if (f == null)
         return false;
      if (f.isDirectory())
         return true;
      // The suffix test is case-sensitive, so ".CLASS" files are hidden.
      if (f.getAbsolutePath().endsWith(".class"))
      {
         try
         {
            if (f.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) == 0)
            {
               JarFileElement jarFile = (JarFileElement)f;
               InputStream inputStream = jarFile.getInputStream();
               ClassReader cr = new ClassReader(inputStream);
               // filterMainClasses is off, so any file that parsed is listed.
               return (filterMainClasses ? cr.hasMain(false) : true);
            }
            if (f.compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) == 0)
            {
               ZipFileElement zipFile = (ZipFileElement)f;
               InputStream inputStream = zipFile.getInputStream();
               ClassReader cr = new ClassReader(inputStream);
               return (filterMainClasses ? cr.hasMain(false) : true);
            }
            ClassReader cr = new ClassReader(f);
            return (filterMainClasses ? cr.hasMain(false) : true);
         }
         catch (Exception e)
         {
            // Files that fail to open or parse are hidden rather than reported.
            return false;
         }
      }
      return false;
   }

   /**
    * Virtual read-only File for a zip archive root or an entry inside it. Directory elements have
    * no ZipEntry and list their children lazily from the shared open ZipFile. Writes and deletes
    * all report failure.
    */
   private static final class ZipFileElement
      extends File
   {
      /**
       * Sentinel compared by reference in compareTo, so "x.compareTo(ZIP_FILE_ELEMENT_OBJECT) ==
       * 0" means x is a ZipFileElement.
       */
      public static final    File      ZIP_FILE_ELEMENT_OBJECT = new File("");
      private                File      zipFile;
      private                ZipFile   zip;
      private                String    name;
      private                String    basepath;
      private                String    absolutePath;
      /**
       * Volatile so the double-checked build in getChildren publishes the fully built array to
       * other threads.
       */
      private volatile       ZipFileElement[] children        = null;
      private                ZipFileElement   parent          = null;
      private                ZipEntry  entry;

      /**
       * Opens the archive as the root element, with basepath "" and the archive's own path and
       * name. A ZipException passes through unchanged, and any other failure is rethrown as a
       * ZipException so callers catch one type.
       */
      public ZipFileElement(File zipFile) throws ZipException
      {
         super("");
         this.parent          = null;
         this.zipFile         = zipFile;
         this.entry           = null;
         this.name            = zipFile.getName();
         this.basepath        = "";
         this.absolutePath    = zipFile.getAbsolutePath();
         try
         {
            this.zip         = new ZipFile(zipFile);
         }
         catch(ZipException ze)
         {
            throw ze;
         }
         catch(Exception e)
         {
            throw new ZipException(e.getMessage());
         }
      }

      /**
       * Child element sharing the parent's open ZipFile. A null entry marks a directory. Example:
       * basepath "com/x" gets name "x", basepath "com/x/" and absolutePath "/a/b.zip/com/x/".
       */
      private ZipFileElement(ZipFileElement parent, ZipEntry entry, String basepath)
      {
         super("");
         this.parent       = parent;
         this.zipFile      = parent.getZipFile();
         this.zip          = parent.getZip();
         this.entry        = entry;
         this.basepath     = basepath;
         // The name is the text after the last '/'. It is taken before a directory's trailing
         // slash is added, so it never ends in '/'.
         int offset        = basepath.lastIndexOf('/');
         this.name         = basepath.substring(((offset < 0) ? 0 : offset + 1),basepath.length());
         if (entry == null)
            this.basepath     = this.basepath + "/";
         this.absolutePath = zipFile.getAbsolutePath() + "/" + this.basepath;
      }

      public File getZipFile()
      {
         return zipFile;
      }

      public ZipFile getZip()
      {
         return zip;
      }

      /**
       * Builds the child list once, on first use. The second null check inside the lock stops two
       * threads from building it twice.
       */
      public File[] getChildren()
      {
         if (children == null)
         {
            synchronized(this)
            {
               if (children == null)
                  buildChildElements();
            }
         }
         return children;
      }

      /**
       * Walks a "/"-separated path one segment at a time. A null, empty or slash-only path returns
       * this. An unknown segment also returns this element, not the deepest match, so callers
       * cannot tell a miss from the root by null.
       */
      public ZipFileElement getChild(String path)
      {
         if (path == null)
            return this;
         ZipFileElement next = this;
         StringTokenizer tokens = new StringTokenizer(path,"/");
         while (tokens.hasMoreTokens())
         {
            File[] children = next.getChildren();
            String childName = tokens.nextToken();
            next = null;
            for (int i = 0; i < children.length; i++)
            {
               if (children[i].getName().equals(childName))
               {
                  next = (ZipFileElement)children[i];
                  break;
               }
            }
            if (next == null)
               return this;
         }
         return next;
      }

      /**
       * Directories have no entry and yield null, so callers must pass only file elements.
       */
      public InputStream getInputStream() throws IOException
      {
         return ((entry != null) ? zip.getInputStream(entry) : null);
      }
      
      public boolean canRead()
      {
         return true;
      }

      public boolean canWrite()
      {
         return false;
      }
      
      /**
       * Only the sentinel instance gives 0. Any other file is compared by File's normal path
       * ordering.
       */
      public int compareTo(File pathname)
      {
         if (pathname == ZIP_FILE_ELEMENT_OBJECT)
            return 0;
         return super.compareTo(pathname);
      }

      public boolean createNewFile() 
      {
         return false;
      }

      public boolean delete()
      {
         return false;
      }

      public void deleteOnExit()
      {}

      /**
       * Entries come from an archive that opened successfully, so every element reports that it
       * exists.
       */
      public boolean exists()
      {
         return true;
      }

      public File getAbsoluteFile()
      {
         return this;
      }

      public String getAbsolutePath()
      {
         return absolutePath;
      }

      public File getCanonicalFile()
      {
         return this;
      }

      public String getCanonicalPath()
      {
         return absolutePath;
      }

      public String getName() 
      {
         return name;
      }

      /**
       * The archive root's parent is the real folder holding the archive, so moving up from the
       * root leaves the archive.
       */
      public String getParent()
      {
         return ((parent != null) ? parent.getAbsolutePath() :
                  zipFile.getParent());
      }

      /**
       * The folder holding the archive, the same for every element at any depth.
       */
      public String getZipDirectory()
      {
         return zipFile.getParent();
      }

      public File getParentFile()
      {
         return ((parent != null) ? (File)parent :
                  zipFile.getParentFile());
      }
      
      public String getPath()
      {
         return absolutePath;
      }

      public boolean isAbsolute()
      {
         return false;
      }

      /**
       * Only elements built without an entry, the root and inferred folders, are directories.
       */
      public boolean isDirectory()
      {
         return (entry == null);
      }

      public boolean isFile()
      {
         return (entry != null);
      }

      public boolean isHidden()
      {
         return false;
      }

      /**
       * Directories report the archive file's own time.
       */
      public long lastModified()
      {
         return ((entry != null) ? entry.getTime() :
                  zipFile.lastModified());
      }

      /**
       * Directories report 0; ZipEntry.getSize returns -1 when the size is unknown.
       */
      public long length()
      {
         return ((entry != null) ? entry.getSize() : 0);
      }

      public boolean renameTo(File dest)
      {
         return false;
      }

      public String toString()
      {
         return name;
      }

      /**
       * Scans every entry of the archive and keeps those under basepath. Names with no further '/'
       * become file children. For the rest, the first segment past basepath becomes a folder
       * child, added once even when many entries share it or no entry exists for it. Child order
       * follows the archive's entry order.
       */
      private void buildChildElements()
      {
         Enumeration enumeration          = zip.entries();
         Vector      newChildren          = null;
         Vector      completed;
         newChildren                      = new Vector();
         completed                        = new Vector();
         // Seeding with basepath keeps the directory itself from being added as its own child.
         completed.addElement(basepath);
         while (enumeration.hasMoreElements())
         {
            ZipEntry element     = (ZipEntry)enumeration.nextElement();
            String   elementName = element.getName();
            if (elementName.startsWith(basepath))
            {
               // Searches for '/' only past basepath. With basepath "com/", "com/x/A.class" gives
               // the folder "com/x", while "com/B.class" has none and is a direct file child.
               int offset = elementName.indexOf('/',basepath.length());
               if (offset < 0)
                  newChildren.addElement(new ZipFileElement(this,element,elementName));
               else if (!completed.contains(elementName.substring(0,offset)))
               {
                  String dir = elementName.substring(0,offset);
                  completed.addElement(dir);
                  newChildren.addElement(new ZipFileElement(this,null,dir));
               }
            }
         }
         int count = newChildren.size();
         ZipFileElement[] built = new ZipFileElement[count];
         for (int i = 0; i < count; i++)
            built[i] = (ZipFileElement)newChildren.elementAt(i);
         // The array is assigned only after it is filled, so readers of the volatile field never
         // see a partly built list.
         children  = built;
      }
   }

   /**
    * Jar counterpart of ZipFileElement with the same tree model. It uses JarFile and JarEntry, so
    * the manifest is available for the Main-Class jump in setCurrentDirectory.
    */
   private static final class JarFileElement
      extends File
   {
      /**
       * Sentinel compared by reference; "x.compareTo(JAR_FILE_ELEMENT_OBJECT) == 0" means x is a
       * JarFileElement.
       */
      public static final    File      JAR_FILE_ELEMENT_OBJECT = new File("");
      private                File      jarFile;
      private                JarFile   jar;
      private                String    name;
      private                String    basepath;
      private                String    absolutePath;
      private volatile       JarFileElement[] children        = null;
      private                JarFileElement   parent          = null;
      private                JarEntry  entry;

      /**
       * Every failure to open the jar, including a ZipException, is rethrown as a JarException, so
       * getJarFile catches one type.
       */
      public JarFileElement(File jarFile) throws JarException
      {
         super("");
         this.parent          = null;
         this.jarFile         = jarFile;
         this.entry           = null;
         this.name            = jarFile.getName();
         this.basepath        = "";
         this.absolutePath    = jarFile.getAbsolutePath();
         try
         {
            this.jar          = new JarFile(jarFile);
         }
         catch(Exception e)
         {
            throw new JarException(e.getMessage());
         }
      }

      /**
       * Child element sharing the parent's open JarFile. A null entry marks a directory, whose
       * basepath gets a trailing '/'.
       */
      private JarFileElement(JarFileElement parent, JarEntry entry, String basepath)
      {
         super("");
         this.parent       = parent;
         this.jarFile      = parent.getJarFile();
         this.jar          = parent.getJar();
         this.entry        = entry;
         this.basepath     = basepath;
         int offset        = basepath.lastIndexOf('/');
         this.name         = basepath.substring(((offset < 0) ? 0 : offset + 1),basepath.length());
         if (entry == null)
            this.basepath     = this.basepath + "/";
         this.absolutePath = jarFile.getAbsolutePath() + "/" + this.basepath;
      }

      public File getJarFile()
      {
         return jarFile;
      }

      public JarFile getJar()
      {
         return jar;
      }

      /**
       * Lazily builds the children once, with the same double-checked locking on the volatile
       * field as the zip version.
       */
      public File[] getChildren()
      {
         if (children == null)
         {
            synchronized(this)
            {
               if (children == null)
                  buildChildElements();
            }
         }
         return children;
      }

      /**
       * Same lookup rules as the zip version: an empty or null path, or any unknown segment,
       * returns this element.
       */
      public JarFileElement getChild(String path)
      {
         if (path == null)
            return this;
         JarFileElement next = this;
         StringTokenizer tokens = new StringTokenizer(path,"/");
         while (tokens.hasMoreTokens())
         {
            File[] children = next.getChildren();
            String childName = tokens.nextToken();
            next = null;
            for (int i = 0; i < children.length; i++)
            {
               if (children[i].getName().equals(childName))
               {
                  next = (JarFileElement)children[i];
                  break;
               }
            }
            if (next == null)
               return this;
         }
         return next;
      }

      /**
       * Null for directories, which have no entry.
       */
      public InputStream getInputStream() throws IOException
      {
         return ((entry != null) ? jar.getInputStream(entry) : null);
      }
      
      public boolean canRead()
      {
         return true;
      }

      public boolean canWrite()
      {
         return false;
      }
      
      /**
       * Only the sentinel instance gives 0.
       */
      public int compareTo(File pathname)
      {
         if (pathname == JAR_FILE_ELEMENT_OBJECT)
            return 0;
         return super.compareTo(pathname);
      }

      public boolean createNewFile() 
      {
         return false;
      }

      public boolean delete()
      {
         return false;
      }

      public void deleteOnExit()
      {}

      public boolean exists()
      {
         return true;
      }

      public File getAbsoluteFile()
      {
         return this;
      }

      public String getAbsolutePath()
      {
         return absolutePath;
      }

      public File getCanonicalFile()
      {
         return this;
      }

      public String getCanonicalPath()
      {
         return absolutePath;
      }

      public String getName() 
      {
         return name;
      }

      /**
       * The folder holding the jar, which showDialog remembers as the last directory.
       */
      public String getJarDirectory()
      {
         return jarFile.getParent();
      }

      /**
       * For the root this is the jar's real folder, which lets the chooser navigate back out of
       * the archive.
       */
      public String getParent()
      {
         return ((parent != null) ? parent.getAbsolutePath() :
                  jarFile.getParent());
      }

      public File getParentFile()
      {
         return ((parent != null) ? (File)parent :
                  jarFile.getParentFile());
      }
      
      public String getPath()
      {
         return absolutePath;
      }

      public boolean isAbsolute()
      {
         return false;
      }

      public boolean isDirectory()
      {
         return (entry == null);
      }

      public boolean isFile()
      {
         return (entry != null);
      }

      public boolean isHidden()
      {
         return false;
      }

      public long lastModified()
      {
         return ((entry != null) ? entry.getTime() :
                  jarFile.lastModified());
      }

      public long length()
      {
         return ((entry != null) ? entry.getSize() : 0);
      }

      public boolean renameTo(File dest)
      {
         return false;
      }

      public String toString()
      {
         return name;
      }

      /**
       * Same entry scan as the zip version: direct entries become file children, and the first
       * deeper path segment becomes one folder child.
       */
      private void buildChildElements()
      {
         Enumeration enumeration          = jar.entries();
         Vector      newChildren          = null;
         Vector      completed;
         newChildren                      = new Vector();
         completed                        = new Vector();
         completed.addElement(basepath);
         while (enumeration.hasMoreElements())
         {
            JarEntry element     = (JarEntry)enumeration.nextElement();
            String   elementName = element.getName();
            if (elementName.startsWith(basepath))
            {
               int offset = elementName.indexOf('/',basepath.length());
               if (offset < 0)
                  newChildren.addElement(new JarFileElement(this,element,elementName));
               else if (!completed.contains(elementName.substring(0,offset)))
               {
                  String dir = elementName.substring(0,offset);
                  completed.addElement(dir);
                  newChildren.addElement(new JarFileElement(this,null,dir));
               }
            }
         }
         int count = newChildren.size();
         JarFileElement[] built = new JarFileElement[count];
         for (int i = 0; i < count; i++)
            built[i] = (JarFileElement)newChildren.elementAt(i);
         children  = built;
      }
   }
   
   /**
    * File system view that makes archives navigable. Paths and listings that reach a .jar or .zip
    * file are turned into archive elements, and everything else goes to the platform's default
    * view.
    */
   private static class ArchivedFileSystemView
      extends FileSystemView
   {
      /**
       * Platform default view that every non-archive request is handed to.
       */
      protected static final FileSystemView  fileSystem = FileSystemView.getFileSystemView();
      /**
       * Archive roots opened by path lookups and listings, keyed by the archive's absolute path, so repeated
       * lookups reuse one opened archive.
       */
      protected final Map                    archiveMap = new HashMap();

      public ArchivedFileSystemView()
      {
         super();
      }

      /**
       * Splits a path at the first ".jar", then ".zip", in any letter case. If the text up to and
       * including the suffix names an existing regular file, the rest is resolved inside it.
       * "/lib/app.jar/com/x/Main.class" opens "/lib/app.jar" and looks up "/com/x/Main.class",
       * whose leading '/' the tokenizer skips.
       */
      public File createFileObject(String path)
      {
         int offset = path.toLowerCase().indexOf(".jar");
         if (offset >= 0)
         {
            File jarFile = new File(path.substring(0,offset + 4));
            if (jarFile.exists() && jarFile.isFile())
               return getJarFile(jarFile,path.substring(offset + 4,path.length()));
         }
         offset = path.toLowerCase().indexOf(".zip");
         if (offset >= 0)
         {
            File zipFile = new File(path.substring(0,offset + 4));
            if (zipFile.exists() && zipFile.isFile())
               return getZipFile(zipFile,path.substring(offset + 4,path.length()));
         }
         return fileSystem.createFileObject(path);
      }

      public File createFileObject(File dir, String filename)
      {
         // Names inside an archive resolve through getChild. A .jar or .zip in a real folder
         // becomes its root element from archiveMap. It is null if the archive cannot be opened.
         if (dir.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) == 0)
           return ((JarFileElement)dir).getChild(filename);
         if (dir.compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) == 0)
           return ((ZipFileElement)dir).getChild(filename);
         else if (filename.endsWith(".jar"))
         {
            // Only a lowercase ".jar" suffix is matched here, unlike the case-insensitive path
            // lookup above.
            File jarFile = new File(dir.getAbsolutePath() + File.separator + filename);
            if (jarFile.isFile())
               return getJarFile(jarFile,"");
         }
         else if (filename.endsWith(".zip"))
         {
            File zipFile = new File(dir.getAbsolutePath() + File.separator + filename);
            if (zipFile.isFile())
               return getZipFile(zipFile,"");
         }
         return fileSystem.createFileObject(dir,filename);
      }

      /**
       * Archive elements answer through getParentFile: the parent element, or the archive's real
       * folder at the root.
       */
      public File getParentDirectory(File dir)
      {
         if ((dir.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) != 0) &&
             (dir.compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) != 0))
            return fileSystem.getParentDirectory(dir);
         return dir.getParentFile();
      }

      /**
       * Archives are read-only, so creating a folder inside one returns null.
       */
      public File createNewFolder(File containingDir) throws IOException
      {
         if ((containingDir.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) != 0) &&
             (containingDir.compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) != 0))
            return fileSystem.createNewFolder(containingDir);
         return null;
      }

      /**
       * Archive folders list their virtual children. A real folder is listed by the default view,
       * and then each .jar or .zip regular file is replaced by its archive root so the chooser
       * shows it as a folder.
       */
      public File[] getFiles(File dir, boolean useFileHiding)
      {
         if (dir.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) == 0)
            return ((JarFileElement)dir).getChildren();
         if (dir.compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) == 0)
            return ((ZipFileElement)dir).getChildren();
         File files[] = fileSystem.getFiles(dir,useFileHiding);
         for (int i = 0; i < files.length; i++)
         {
            if ((files[i] != null) && files[i].isFile())
            {
               String name = files[i].getAbsolutePath();
               if (name.endsWith(".jar") && (files[i].compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) != 0))
               {
                  File element = getJarFile(files[i],"");
                  // An archive that cannot be opened stays in the list as a plain file, which
                  // accept then hides.
                  if (element != null)
                     files[i] = element;
               }
               else if (name.endsWith(".zip") && (files[i].compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) != 0))
               {
                  File element = getZipFile(files[i],"");
                  if (element != null)
                     files[i] = element;
               }
            }
         }
         return files;
      }

      /**
       * Returns the element for path inside the jar, opening the jar only on first use and caching
       * the root by absolute path. On an open failure it returns null and caches nothing, so the
       * next call tries again.
       */
      public File getJarFile(File jar, String path)
      {
         String          key      = jar.getAbsolutePath();
         JarFileElement  jarFile  = null;
         if (archiveMap.containsKey(key))
            jarFile = (JarFileElement)archiveMap.get(key);
         else
         {
            try
            {
               jarFile = new JarFileElement(jar);
               archiveMap.put(key,jarFile);
            }
            catch (JarException je)
            {
               return null;
            }
         }
         // An empty path returns the root element itself.
         return jarFile.getChild(path);
      }

      /**
       * Zip version of getJarFile, with the same caching by absolute path and the same null result
       * when the archive cannot be opened.
       */
      public File getZipFile(File zip, String path)
      {
         String          key      = zip.getAbsolutePath();
         ZipFileElement  zipFile  = null;
         if (archiveMap.containsKey(key))
            zipFile = (ZipFileElement)archiveMap.get(key);
         else
         {
            try
            {
               zipFile = new ZipFileElement(zip);
               archiveMap.put(key,zipFile);
            }
            catch (ZipException ze)
            {
               return null;
            }
         }
         return zipFile.getChild(path);
      }

      public File[] getRoots()
      {
         return fileSystem.getRoots();
      }

      public boolean isHiddenFile(File file)
      {
         return fileSystem.isHiddenFile(file);
      }
      
      public boolean isRoot(File file)
      {
         return fileSystem.isRoot(file);
      }
      
      /**
       * Archive elements display their own name, the entry's last segment or the archive's file
       * name.
       */
      public String getSystemDisplayName(File file)
      {
         if ((file instanceof JarFileElement) ||
             (file instanceof ZipFileElement))
            return file.getName();
         return super.getSystemDisplayName(file);
      }
   }

   /**
    * Supplies the archive and coffee-cup icons by file suffix. Every other question returns null,
    * which tells the chooser to use its look-and-feel's answer.
    */
   private static class ArchivedFileView
      extends FileView
   {
      private Icon archivedIcon;
      private Icon classIcon;

      public ArchivedFileView()
      {
         // Images are resolved relative to this class's package.
         URL imageUrl = (jpClassChooserClass == null ? ( jpClassChooserClass = classForName("com.klg.dratafen.JPClassChooser")) : jpClassChooserClass).getResource("images/archive.gif");
         archivedIcon = new ImageIcon(imageUrl);
         imageUrl = (jpClassChooserClass == null ? ( jpClassChooserClass = classForName("com.klg.dratafen.JPClassChooser")) : jpClassChooserClass).getResource("images/coffee.gif");
         classIcon = new ImageIcon(imageUrl);
      }

      /**
       * The suffix test ignores case. Archive roots and every element inside one get the archive
       * icon only if their path ends in ".jar" or ".zip", so inner folders use the default folder
       * icon.
       */
      public Icon getIcon(File f)
      {
         String name = f.getAbsolutePath().toLowerCase();
         if (name.endsWith(".jar") || 
             name.endsWith(".zip"))
            return archivedIcon;
         else if (name.endsWith(".class"))
            return classIcon;
         return null;
      }

      public String getName(File f)
      {
         return null;
      }
      
      public String getDescription(File f)
      {
         return null;
      }
      
      public String getTypeDescription(File f)
      {
         return null;
      }
      
      public Boolean isTraversable(File f)
      { 
         return null;
      }
   }


    /**
     * Table model for the history tab: three string columns (class name, file path, modified
     * date), filled from the ini and written back after each approved choice.
     */
    private class ClassChooserHistoryModel 
      extends AbstractTableModel
    { 
        /**
         * Caps how many rows writeIni examines.
         */
        private static final int MAX_HISTORY_LENTH = 20;
        /**
         * Rows of ClassChooserHistoryElement, most recent first.
         */
        private final ArrayList  _historyRows      = new ArrayList();
        private       String[]   _historyColumnNames;
        private       SimpleDateFormat _fileTimeFormat;
        private       String           _fileTimeUnknownLabel;
 
        public ClassChooserHistoryModel()
        {
           super();
           JPResourceManager rm = JPResourceManager.getInstance();
           _historyColumnNames  = new String[3];
           _historyColumnNames[0] = rm.getLabel("classChooserHistoryClassColumn");
           _historyColumnNames[1] = rm.getLabel("classChooserHistoryFileColumn");
           _historyColumnNames[2] = rm.getLabel("classChooserHistoryDateColumn");
           _fileTimeFormat = new SimpleDateFormat( rm.getString("classChooserHistoryDateFormat") );
           _fileTimeUnknownLabel = rm.getLabel("classChooserHistoryDateUnknown");
        }
        
        /**
         * Rebuilds the rows from the stored path list. Each path is resolved through the
         * archive-aware view, so archived classes reopen as entries. A row is kept only if it
         * names a readable regular file whose bytes form a valid class, and its class name is
         * re-read from the file.
         */
        public void readIni()
        {
           _historyRows.clear();
           // Reads the fixed section "ClassChooser", so all choosers share one history regardless
           // of their name.
           String[] history = JPIniFileManager.getInstance().getIniStringList("ClassChooser","classChooserHistory",null);
           FileSystemView fsv = getFileSystemView();
           if (history != null)
           {
              File  f;
              for (int i = 0; i < history.length; i++)
              {
                 f = fsv.createFileObject(history[i]);
                 if ((f != null) && f.canRead() && f.isFile())
                 {
                    ClassReader cr = null;
                    // Read errors inside an archive are swallowed and leave cr null, which drops
                    // the row.
                    if (f.compareTo(JarFileElement.JAR_FILE_ELEMENT_OBJECT) == 0)
                    {
                       try
                       {
                          InputStream inputStream = ((JarFileElement)f).getInputStream();
                          cr = new ClassReader(inputStream);
                       }
                       catch (Throwable t) {/*ignore */}
                    }
                    else if (f.compareTo(ZipFileElement.ZIP_FILE_ELEMENT_OBJECT) == 0)
                    {
                       try
                       {
                          InputStream inputStream = ((ZipFileElement)f).getInputStream();
                          cr = new ClassReader(inputStream);
                       }
                       catch (Throwable t) {/*ignore */}
                    }
                    else
                    {
                       cr           = new ClassReader(f);
                    }
                    if ((cr != null) && cr.isClassFormatValid())
                       _historyRows.add(new ClassChooserHistoryElement(cr.getClassName(),f));
                 }
              }
           }
           // Fired even when nothing was loaded, so the table clears.
           fireTableDataChanged();
        }

        /**
         * Saves the history with the current selection first. Later rows whose path equals the
         * selected file are skipped, which removes duplicates. getSelectedFile must be non-null,
         * as it is after an approved showDialog.
         */
        public void writeIni()
        {
           // The new row also stays in the in-memory list. The next readIni replaces the list.
           _historyRows.add(0, new ClassChooserHistoryElement(selectedClassName, getSelectedFile()));
           int         size             = _historyRows.size();
           ArrayList   absPathHistory   = new ArrayList(size);
           String      selectedFilePath = getSelectedFile().getAbsolutePath();
           int count=0;
           for (int i = 0; i < size; i++)
           {
              ClassChooserHistoryElement line = (ClassChooserHistoryElement)_historyRows.get(i);
              String absPath = line._classFile.getAbsolutePath();
              if ( (i==0) || (!absPath.equals(selectedFilePath)) )
                 absPathHistory.add( absPath );
              // Skipped duplicates also count, so at most 20 rows are examined. With 21 rows and
              // one duplicate among the first 20, 19 paths are written.
              count++;
              if (count >= MAX_HISTORY_LENTH)
                 break;
           }
           String[] history = (String[]) absPathHistory.toArray( new String[absPathHistory.size()] );
           JPIniFileManager.getInstance().setIniValue("ClassChooser","classChooserHistory",history);
        }

        /**
         * Rows map one-to-one to the table rows, since sorting and reordering are not enabled.
         */
        public File getFileAt( int row )
        {
           ClassChooserHistoryElement line = (ClassChooserHistoryElement) _historyRows.get(row);
           return line._classFile;
        }

        public int getColumnCount()
        {
           return 3;
        }
        
        public String getColumnName(int col)
        {
           return _historyColumnNames[col];
        }

        /**
         * Every column reports String, so the single renderer registered for String applies to all
         * three.
         */
        public Class getColumnClass(int c)
        {
          return (stringClass == null ? ( stringClass = classForName("java.lang.String")) : stringClass);
        }

        public int getRowCount()
        {
           return _historyRows.size();
        }

        public boolean isCellEditable(int row, int col)
        {
           return false;
        }
    
        /**
         * Column 2 formats the file's last-modified time. A timestamp of 0, which
         * File.lastModified returns when the time is unknown, shows the "unknown" label instead.
         */
        public Object getValueAt(int row, int col)
        {
           // Out-of-range rows give null rather than an exception.
           if (row >= _historyRows.size())
              return null;
           String answer=null;
           ClassChooserHistoryElement line = (ClassChooserHistoryElement) _historyRows.get(row);
           switch (col)
           {
              case 0:
                 answer = line._className;
                 break;
              case 1:
                 answer = line._classFile.getAbsolutePath();
                 break;
              case 2:
                 long timestamp = line._classFile.lastModified();
                 if (timestamp != 0)
                    answer = _fileTimeFormat.format( new Date( timestamp ) );
                 else
                    answer = _fileTimeUnknownLabel;
                 break;
           }
           return answer;
        }
    }

    /**
     * One history row: the class name as read from the file and the file it came from.
     */
    private static class ClassChooserHistoryElement
    { 
       public  String _className;
       public  File   _classFile;
 
       public ClassChooserHistoryElement(String className, File classFile)
       { 
          super();
          _className = className;
          _classFile = classFile;
       }
    }

    /**
     * Left-aligns the name and path columns and centres the date. Each cell gets its text as a
     * tooltip, since the fixed-width columns may cut off long paths.
     */
    private static class ClassChooserHistoryRenderer extends DefaultTableCellRenderer
    { 
       public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
       { 
          JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          if (column == 0)
          { 
             c.setHorizontalAlignment(SwingConstants.LEFT);
             c.setToolTipText( (String) value);
          }
          else if (column == 1)
          { 
             c.setHorizontalAlignment(SwingConstants.LEFT);
             c.setToolTipText( (String) value);
          }
          else if (column == 2)
          { 
             c.setHorizontalAlignment(SwingConstants.CENTER);
             c.setToolTipText( (String) value);
          }
          return c;
       }
    }
    
   /**
    * Side panel of the chooser with a history tab and an options tab. It owns the two option
    * checkboxes and writes their states into the outer chooser's flags, and it persists the
    * history column widths.
    */
   private class ClassChooserAccessory
      extends JTabbedPane
      implements ItemListener, TableColumnModelListener
   {
      private JPCheckbox            _classFilterCheckBox;
      private JPCheckbox            _useJarManifestCheckBox;
      private JTable                _historyTable;
      private ClassChooserHistoryModel _historyModel;
      
      /**
       * A double-click on a history cell selects and approves that file directly.
       */
      private MouseListener      _clickListener = new MouseAdapter()
      {
         public void mouseClicked(MouseEvent evt)
         {
            if (evt.getClickCount() == 2)
            {
               Point  p = evt.getPoint();
               int    selectedCol = _historyTable.columnAtPoint(p);
               int    selectedRow = _historyTable.rowAtPoint(p);
               // Clicks outside any cell give -1 and are ignored.
               if ((selectedCol != -1) && (selectedRow != -1))
               {
                  File f = _historyModel.getFileAt(selectedRow);
                  // The directory is changed first because that clears selectedFile through
                  // propertyChange. Setting the file afterwards keeps it for approveSelection.
                  setCurrentDirectory(f.getParentFile());
                  setSelectedFile(f);
                  approveSelection();
               }
            }
         }
      };

      public ClassChooserAccessory()
      {
         super();
         JPResourceManager rm = JPResourceManager.getInstance();
         
         _classFilterCheckBox    = new JPCheckbox("classChooserOptionsMainAccessory");
         // The ini state is read before the listener is added, so loading it does not trigger
         // itemStateChanged.
         _classFilterCheckBox.readIniValue(name,false,true);
         _classFilterCheckBox.addItemListener(this);
         filterMainClasses       = _classFilterCheckBox.isSelected();

         _useJarManifestCheckBox = new JPCheckbox("classChooserOptionsJarAccessory");
         _useJarManifestCheckBox.readIniValue(name,false,true);
         _useJarManifestCheckBox.addItemListener(this);
         useJarManifest          = _useJarManifestCheckBox.isSelected();
         
         JPanel options = new JPanel(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0);
         options.add(_classFilterCheckBox,gbc);
         gbc.gridy = 1;
         options.add(_useJarManifestCheckBox,gbc);

         _historyModel = new ClassChooserHistoryModel();

         _historyTable = new JTable(_historyModel);
         _historyTable.setDefaultRenderer((stringClass == null ? ( stringClass = classForName("java.lang.String")) : stringClass), new ClassChooserHistoryRenderer() );
         _historyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         _historyTable.setColumnSelectionAllowed(false);
         _historyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
         _historyTable.getTableHeader().setReorderingAllowed(false);
         _historyTable.addMouseListener(_clickListener);
         
         TableColumnModel tcm = _historyTable.getColumnModel();
         TableColumn      tc  = tcm.getColumn(0);
         // Widths come from the shared "ClassChooser" section with defaults of 100, 200 and 50.
         tc.setPreferredWidth( JPIniFileManager.getInstance().getIniInt("ClassChooser","classChooserHistoryClassColumn",100) );
         tc = tcm.getColumn(1);
         tc.setPreferredWidth( JPIniFileManager.getInstance().getIniInt("ClassChooser","classChooserHistoryFileColumn",200) );
         tc = tcm.getColumn(2);
         tc.setPreferredWidth( JPIniFileManager.getInstance().getIniInt("ClassChooser","classChooserHistoryDateColumn",50) );
         // Added after the widths are set, so applying the stored widths does not write them
         // straight back.
         tcm.addColumnModelListener(this);

         JPanel historyPanel = new JPanel( new GridBagLayout() );
         gbc.gridy   = 0;
         gbc.weightx = 1.0;
         gbc.weighty = 1.0;
         gbc.fill    = GridBagConstraints.BOTH;
         JScrollPane historyScrollPane = new JScrollPane(_historyTable);
         historyScrollPane.getViewport().setOpaque(true);
         historyScrollPane.getViewport().setBackground(_historyTable.getBackground());
         historyPanel.add( historyScrollPane, gbc );
         
         addTab(rm.getTitle("classChooserHistory"), null, historyPanel, rm.getTooltip("classChooserHistory"));
         addTab(rm.getTitle("classChooserOptions"), null, options, rm.getTooltip("classChooserOptions"));
         // The tabs are sized to the options panel. getPreferredSize then widens this to at least
         // half the window.
         setPreferredSize(options.getPreferredSize());
      }

      /**
       * Makes the accessory at least half as wide as its window once it is shown. Without a
       * window, the normal preferred size is used.
       */
      public Dimension getPreferredSize()
      {
         Dimension size = super.getPreferredSize();
         Window  win = SwingUtilities.getWindowAncestor(this);
         if (win != null)
         {
            Dimension parentSize = win.getSize();
            size.width           = Math.max(size.width, parentSize.width / 2);
         }
         return size;
      }

      public void loadHistory()
      { 
         _historyModel.readIni();
      }
      
      public void saveHistory()
      { 
         _historyModel.writeIni();
      }
      
      /**
       * Persists a checkbox change and applies it at once: the class filter rescans the listing,
       * and turning the manifest option on re-enters the current directory.
       */
      public void itemStateChanged(ItemEvent event)
      {
         Object source = event.getSource();
         if (source.equals(_classFilterCheckBox))
         {
            _classFilterCheckBox.writeIniValue(name);
            filterMainClasses = _classFilterCheckBox.isSelected();
            // Rescanning runs accept again for every file with the new filter setting.
            rescanCurrentDirectory();
         }
         else if (source.equals(_useJarManifestCheckBox))
         {
            _useJarManifestCheckBox.writeIniValue(name);
            useJarManifest = _useJarManifestCheckBox.isSelected();
            // Re-entering the current directory runs setCurrentDirectory's manifest check, so if a
            // jar folder is shown, its main class is chosen immediately.
            if (useJarManifest)
               setCurrentDirectory(getCurrentDirectory());
         }
      }

      /**
       * Any width change saves all three column widths, so the ini always matches the current
       * layout.
       */
      public void columnMarginChanged(ChangeEvent evt)
      {
         TableColumnModel tcm = _historyTable.getColumnModel();
         TableColumn      tc  = tcm.getColumn(0);
         JPIniFileManager.getInstance().setIniValue("ClassChooser","classChooserHistoryClassColumn",tc.getWidth());
         tc = tcm.getColumn(1);
         JPIniFileManager.getInstance().setIniValue("ClassChooser","classChooserHistoryFileColumn",tc.getWidth());
         tc = tcm.getColumn(2);
         JPIniFileManager.getInstance().setIniValue("ClassChooser","classChooserHistoryDateColumn",tc.getWidth());
      }

      public void columnAdded(TableColumnModelEvent evt)
      {
      }
      public void columnRemoved(TableColumnModelEvent evt)
      {
      }
      public void columnMoved(TableColumnModelEvent evt)
      {
      }
      public void columnSelectionChanged(ListSelectionEvent evt)
      {
      }
   }

   /**
    * Class objects loaded on first use by classForName and cached in these static fields.
    */
   static Class consoleMainFrameClass;

   static Class jFrameClass;

   static Class stringClass;

   static Class jpClassChooserClass;

    /**
     * Loads a class by name. A missing class is rethrown as NoClassDefFoundError, with the
     * original exception kept as its cause.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
