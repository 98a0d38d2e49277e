package com.obnero.integration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

/**
 * Retrieve classes contained in modules either in Jar files
 * or directories as delimited by the module paths.
 */
class ModuleLoader extends ClassLoader {
   
   /** Module classfile pattern */
   private static String MOD_PATTERN = "*Module.class";
   
   /** Module classfile suffix */
   private static String MOD_STRING = "Module.class";
   
   /** default module filter for adding modules to search */
   private ModuleFilter modFilter = null;
   
   /** maximum package nesting level */
   private static final int MAX_PACKAGE_LVL = 7;
   
   /**
    * Path of files and directories where the classes live in
    * Jar files or in directories
    */
   Vector classpath = new Vector();
   
   /** list of found modules */
   ArrayList modList = new ArrayList();
   
   /** HashMap for store result of all resource search action */
   HashMap findResults = new HashMap();
   
   /** The module home directory */
   private File moduleHome;
   /**
    * URL object for storing the URL of an EMPTY place.
    * An EMPTY place doesn't point to any resource. Using this
    * single instance for all EMPTY places can save lots of time
    * by not creating new URL objects when dealing with notFound
    * stuff.
    */
   private URL EMPTY_URL;
   
   /** 
    *  Creates a new ModuleLoader to create classes from module classfiles
    *  and to access any resources contained with the modules 
    *  @param  baseDir                  The base directory.
    */
   ModuleLoader(File baseDir, ModuleFilter modFilter) {
      // modFilter is applied only by findModules; findClass adds any class ending in Module to
      // modList without consulting it.
      this(baseDir);
      this.modFilter = modFilter;
   }
   
   /** 
    *  Creates a new ModuleLoader to create classes from module classfiles
    *  and to access any resources contained with the modules 
    *  @param  baseDir                  The base directory.
    */
   ModuleLoader(File baseDir) {
      
      // Modules are found two levels below baseDir/modules. The path is built once here, so files
      // added on disk later go unseen.
      moduleHome = new File(baseDir,"modules");
      generateClasspath();
      
      try
      {
         // use some string that cannot be used for a directory
         // so there cannot be a directory-file conflict
            EMPTY_URL = new URL("file://EMPTY");
      } catch (IOException e ) {}
   }
   
   /** 
    *  Generate filepath list for traversing directories
    */
   private void generateClasspath() {
      DocDirFilter myFilter = new DocDirFilter();
      // get all directories
      File myList[] = moduleHome.listFiles(myFilter);
      File subList[];
      JarFileFilter jarFilter = new JarFileFilter();
      
      classpath.clear();
      // listFiles returns null when modules is absent or can't be read; the path then stays empty
      // and every lookup fails.
      if (myList == null) {
         return;
      }
      
      int i = 0;
      
      while (i < myList.length) {
         subList = myList[i].listFiles();
         if (subList != null) {
            for (int j = 0; j < subList.length; j++) {
               // the entry itself and every jar file inside it go on the path
               classpath.add(subList[j]);
               
               // Only names accepted by JarFileFilter are added; an entry that is a plain file
               // lists as null and adds nothing more.
               String[] dirContent = subList[j].list(jarFilter);
               if (dirContent != null) {
                  for (int k = 0; k < dirContent.length; k++) {
                     classpath.add(new File(subList[j], dirContent[k]));
                  }
               }
            }   
         }
         myList[i] = null;
         i++;
      }
      System.gc();
   }
   
   /** 
    *  Finds the specified resource in the class directories and/or jar files.
    *  @param   path  The name of the resource to find.
    *  @return        A <code>URL</code> to the resource, or null if the resource
    *                 cannot be found.
    */
   protected URL findResource(String path) {
      int i = 0, count = 0;
      File test = null;
      JarFile jarFile = null;
      JarEntry jarEntry = null;
      URL res = null;
      
      /*
       * try to find the resource in the HashMap
       * if found return it otherwise scan the filesystem
       * After that enter the result into the HashMap
       */
      res = (URL)findResults.get(path);
      // Misses are cached as the EMPTY_URL instance and compared by identity, so a path not found
      // once is not searched again while it stays in findResults.
      if (res == EMPTY_URL) {
         return null;
      }
      
      if (res != null) {
         return res;
      }
      
      // Path entries are tried in order; the first matching directory file or jar entry wins and
      // is cached.
      for (i = 0, count = classpath.size(); i < count; i++) {
         test = (File)(classpath.get(i));
         
         // A directory hit needs a readable regular file at entry/path. toURL can throw
         // MalformedURLException, an IOException, which is printed before the next entry is tried.
         if ( test.isDirectory() ) {
            
            test = new File(test,path);
            try {
               if ( test.isFile() && test.canRead() ) {
                  res = test.toURL();
                  findResults.put(path,res); 
                  break;
               }
            }
            catch (IOException e) {
               e.printStackTrace();
            }
         }
         else // assume that test is a JarFile
            try {
               // Anything that isn't a directory is opened as a jar; a file that can't be opened
               // as one throws IOException, which is ignored, and the next entry is tried.
               jarFile = new JarFile(test);
               jarEntry = jarFile.getJarEntry(path);
               // check the entry name explicitly instead of relying on the lookup alone
               if (jarEntry != null) {
                  String entryName = jarEntry.getName();
                  // Accepts the entry named exactly path or ending in '/' plus path. For entry
                  // img/a.gif in /m/x.jar the URL is jar:file:/m/x.jar!/img/a.gif.
                  if (entryName.equals(path) || 
                      entryName.endsWith(new StringBuffer().append("/").append(path).toString())) {
                     URL jarURL = test.toURL();
                     String urlString = new StringBuffer().append("jar:")
                     .append(jarURL.toExternalForm())
                     .append("!/")
                     .append(jarEntry.getName())
                     .toString();
                     res = new URL(urlString);
                     findResults.put(path,res);
                     break;
                  } else
                     continue;
               } else
                  continue;
            } catch ( IOException e) {
            } finally {
               if (jarFile != null) {
                  try { jarFile.close(); } catch (IOException e) {}
                  jarFile = null;
               }
            }
      } // for
      
      if (res == null) {
         findResults.put(path,EMPTY_URL);
      }
      return res;
   }
   
   /**
    *  Override <code>ClassLoader</code>'s <code>findClass</code> in order to
    *  load classes in a jar file or a directory
    */
   public Class findClass(String className) {
      // Returns null, rather than throwing, when no path entry holds the class or its bytes can't
      // be defined or instantiated.
      byte[] buffer = loadClassData(className);
      if (buffer == null) {
         return null;
      }
      Class newClass = null;
      try {
         
         newClass = defineClass(className, buffer, 0, buffer.length);
         // A class named like a module is instantiated at once, so it must implement Module and
         // have an accessible no-arg constructor.
         if (className.endsWith("Module")) {
            Module myModule = (Module) newClass.newInstance();
            modList.add(myModule);
         }
         
      } catch (ClassFormatError e) {
         return null;
      } catch (InstantiationException e) {
         return null;
      }  catch ( IllegalAccessException e ) {
         return null;
      }
      return newClass;
   }
   
   
   
   /**
    *  Loads classes (contained within files of the classpath
    *  from either an Jar file, or a directory).
    */
   private byte[] loadClassData(String className) {
      int i = 0 ;
      ClassDetail cd = null;
      // The first path entry that yields a match wins; later entries are not searched.
      while ((i < classpath.size()) && (cd == null))
      {
         cd = examinePath((File)classpath.elementAt(i), className);
         i++;
      }
      
      if (cd == null) {
         return null;
      } else {
         return cd.getBytes();
      }
   }
   
   /**
    *  Traverses the directories and jar files searching for all files
    *  matching the class pattern "*Module.class".
    *  @return an <code>ArrayList</code> of <code>Module</code> representing
    *          the set of classes that are modules.
    */
   public ArrayList findModules() {
      // examinePath returns only the first match, so each path entry contributes at most one
      // module per call.
      for(int i = 0; i < classpath.size(); i++)
      {
         ClassDetail cd = null;
         cd = examinePath((File)classpath.elementAt(i), MOD_PATTERN);
         
         if (cd != null) {
            byte[] modClassData = cd.getBytes();
            try {
               // A class that fails to define, link, cast to Module or instantiate is skipped
               // silently. Defining a name this loader already defined raises LinkageError, so a
               // repeat call adds nothing for it.
               Class modClass = defineClass(cd.getName(), modClassData, 0, modClassData.length);
               Module currentMod = (Module) modClass.newInstance();
               if (modFilter != null) {
                  if (modFilter.matches(currentMod)) {
                     modList.add(currentMod);
                  }
               } else {
                  modList.add(currentMod);
               }
               
            } catch (ClassFormatError e) {} catch (LinkageError e) {
            } catch (ClassCastException e) {
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {}
         }
      }
      System.gc();
      // modList accumulates across calls and includes modules added by findClass; an empty list is
      // reported as null.
      if (modList.size() > 0) {
         return modList;
      } else {
         return null;
      }
   }
   
   /**
    *  Traverse directories and Jar files
    *  matching the className described in parameter 1
    *  The directories to search and all jar files are in the
    *  filepath list
    */
   ClassDetail examinePath(File path, String className) {
      // Anything that is not a directory is treated as a jar file.
      if (path.isDirectory()) {
         return handleDirectory(path, className, "");
      } else {
         return handleJAR(path,className);
      }
   }
   
   /** 
    *  Extracts class bytes from files contained in a directory.
    */
   ClassDetail handleDirectory(File base, String className, String lastPath) {
      // Passing MOD_PATTERN switches to a recursive scan for any file ending in Module.class; any
      // other name is looked up as a dotted class name.
      boolean modSearch = className.compareTo(MOD_PATTERN) == 0;
      
      StringTokenizer st = null;
      int tokenCount = 0;
      File finalDirectory = base;
      String classNameOnly = className;
      String newLastPath = "";
      
      // For a.b.Foo this walks base/a/b and looks for Foo.class; a missing segment ends the
      // search. A name without dots is looked for directly in base.
      if (!modSearch) {
         st = new StringTokenizer(className, ".");
         tokenCount = st.countTokens();
         if (tokenCount > 1) {
            for (int i = 0; i < tokenCount; i++) {
               if (i == (tokenCount - 1)) {
                  classNameOnly = st.nextToken();
                  break;
               } else {
                  finalDirectory = new File(finalDirectory, st.nextToken());
                  if (!finalDirectory.exists() ||
                  !finalDirectory.isDirectory()) {
                     return null;
                  }
               }
            }
         }
      } else {
         // In a module scan lastPath holds the dotted path below the root, so its token count is
         // the current depth: "" is 0, "com.x" is 2.
         st = new StringTokenizer(lastPath, ".");
         tokenCount = st.countTokens();
      }
      
      // further taking of files from either the
      // first given directory
      // or to handle the recursion -> "path"
      File myList[] = finalDirectory.listFiles();
      String classMatch = new String(new StringBuffer().append(classNameOnly)
      .append(".class").toString());
      
      // An unlistable directory is removed from classpath, which only takes effect when it is
      // itself a path entry.
      if (myList == null) {
         classpath.remove(finalDirectory);
         return null;
      }
      
      // traverse the directory list and search
      // for the class, found class file is matched against
      // the className given in parameter list
      
      for (int j = 0; j < myList.length; j++)
      {
         if (myList[j].isDirectory()) {
            // Recursion stops once lastPath has MAX_PACKAGE_LVL segments, so deeper modules are
            // not found. Outside a module scan subdirectories are skipped.
            if (modSearch && tokenCount < MAX_PACKAGE_LVL) {
               // avoiding stack overflow in long package paths
               // it is assumed that no modules are nested deeper
               // then the max-package-level
               if (lastPath.compareTo("") != 0) {
                  newLastPath = new  String(
                  new StringBuffer().append(lastPath).
                  append(".").append(myList[j].getName()).toString());
               } else {
                  newLastPath = myList[j].getName();
               }
               
               ClassDetail retVal = handleDirectory(myList[j], className,newLastPath);
               if (retVal != null) {
                  return retVal;
               }
            } else {
               continue;
            }
         }
         
         // handle the file
         if ((!modSearch && (classMatch.compareTo(myList[j].getName()) == 0)) ||
         (modSearch && myList[j].getName().endsWith(MOD_STRING))) {
            // A single read must return the whole file, else null. The length is cast to int, so
            // the file size must fit in an int.
            try {
               long f_size_long = myList[j].length();
               byte buf[] = new byte[ (int)f_size_long ];
               FileInputStream fis = new FileInputStream(myList[j].getAbsoluteFile());
               int readCount;
               try {
                  readCount = fis.read(buf,0,(int)f_size_long);
               } finally {
                  fis.close();
               }
               if (readCount != (int)f_size_long)
               {
                  return null;
               }
               // create a ClassDetail object to hold the class name and
               // its bytecode taken from the file
               ClassDetail cd = new ClassDetail();
               String className2 = myList[j].getName();
               // this 'hack' is neccessary for module searches
               // className2 is the name of the file without the .class
               // extension but we need to match it against the last path
               // we passed along through the different roots
               className2 = className2.substring(0,className2.lastIndexOf('.'));
               // E.g. lastPath com.x and file FooModule.class give com.x.FooModule. For a plain
               // search the name stays the simple file name.
               if (modSearch && (lastPath.compareTo("") != 0)) {
                  className2 = new String(new StringBuffer().append(lastPath)
                  .append(".").append(className2).toString());
               }
               
               cd.setName(className2);
               cd.setBytes(buf);
               return cd;
            } catch (IOException e) {e.printStackTrace(); return null;}
         }
      }
      return null;
   }
   
   /**
    *  Extracts the bytecode for classes contained within JAR files.
    */
   ClassDetail handleJAR(File path, String className) {
      // Jar entries use slashes: a.b.Foo becomes a/b/Foo.class.
      String newClassName = className.replace('.','/');
      boolean modSearch = className.compareTo(MOD_PATTERN) == 0;
      String classMatch = new String(new StringBuffer().append(newClassName)
      .append(".class").toString());
      
      JarInputStream jis = null;
      FileInputStream fis = null;
      try {
         fis = new FileInputStream(path.getAbsoluteFile());
         jis = new JarInputStream(fis);
      } catch (Exception e) {}
      
      // A file that can't be opened as a jar yields null instead of an exception.
      if (jis == null) {
         if (fis != null) {
            try { fis.close(); } catch (IOException e) {}
         }
         return null;
      }
      
      int bytesRead = 0;
      try {
         for (;;) {
            JarEntry nextJar = jis.getNextJarEntry();
            if (nextJar == null) break;
            
            String jarName = nextJar.getName();
            // Only the first matching entry in stream order is considered.
            if (!modSearch && (jarName.compareTo(classMatch) == 0) ||
            (modSearch && jarName.endsWith(MOD_STRING))) {
               // Uses the size in the entry header when known, else reads to the end of the entry;
               // reads chunks of at most 1024 bytes until that many have arrived or the stream ends.
               int bytesLeft = (int) nextJar.getSize();
               byte[] classBytes;
               if (bytesLeft < 0) {
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  byte[] chunk = new byte[1024];
                  int n;
                  while ((n = jis.read(chunk, 0, chunk.length)) != -1) {
                     bos.write(chunk, 0, n);
                  }
                  classBytes = bos.toByteArray();
                  bytesLeft = 0;
               } else {
                  classBytes = new byte[bytesLeft];
               }
               int offset = 0;
               for (;;) {
                  if (bytesLeft <= 0) break;
                  int bytesToRead = Math.min(bytesLeft, 1024);
                  bytesRead = jis.read(classBytes, offset, bytesToRead);
                  if (bytesRead == -1) {
                     break;
                  } else {
                     offset += bytesRead;
                     bytesLeft -= bytesRead;
                  }
               }
               // A short read returns null at once; later entries are not examined.
               if (bytesLeft == 0) {
                  String classNameAsDots;
                  if (modSearch) {
                     // cut off .class extension
                     String postString = new String(jarName.substring(0,jarName.lastIndexOf('.')));
                     // replace any / by . and we get a valid string without any extension
                     classNameAsDots = postString.replace('/','.');
                  } else {
                     classNameAsDots = className;
                  }
                  ClassDetail cd = new ClassDetail();
                  cd.setName(classNameAsDots);
                  cd.setBytes(classBytes);
                  
                  return cd;
               } else {
                  return null;
               }
            }
         }
      } catch (IOException e) {
      } finally {
         try { jis.close(); } catch (IOException e) {}
      }
      return null;
   }
}
