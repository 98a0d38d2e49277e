package com.klg.dratafen;

import com.klg.dratafen.util.ZipEntryFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.zip.ZipEntry;

public class DrataFenClassFilter implements FileFilter, ZipEntryFilter {
  protected static final String CLASSFILE_SUFFIX = ".class";
  protected static final char CLASSNAME_SEPARATOR = '.';
  protected static final char ENTRYNAME_SEPARATOR = '/';
  protected static final char FILENAME_SEPARATOR = System.getProperty("file.separator").charAt(0);
                            /* ^-- as File.separatorChar is not a constant! */

  private String basePath = ""; /* ex: com.raldaro.
                                   Used for a consistency check as prefix of the file that is tested
                                   for acceptance or rejection. */
  private DrataFenFilterList filter;

  public DrataFenClassFilter(DrataFenFilterList filter) {
    this.filter = filter;
  }

  public DrataFenClassFilter(String pathToBaseDir, DrataFenFilterList filter) {
    // This filter will only work for classes having a base path of: "xx.yy.zz"
    basePath = pathToBaseDir.replace(FILENAME_SEPARATOR, CLASSNAME_SEPARATOR);
    basePath = basePath.replace(ENTRYNAME_SEPARATOR, CLASSNAME_SEPARATOR);
    this.filter = filter;
  }

  public boolean accept(File file) {
    // accept(File) matches basePath against the whole absolute path, so a base path used with
    // files must be absolute as well.
    String className = file.getAbsolutePath();  // regardless of where the last '/' is, replace the separator with .
    className = className.replace(FILENAME_SEPARATOR, CLASSNAME_SEPARATOR);
    return accept(className);
  }

  /* ZipEntryFilter method */
  public boolean accept(ZipEntry entry) {
    String className = entry.getName();
    className = className.replace(ENTRYNAME_SEPARATOR, CLASSNAME_SEPARATOR);
    return accept(className);
  }

  /**
   * Accepts or rejects the name of a class file by comparing with the filter list category class filter pairs
   *
   * @param name The name of the class file that is tested for acceptance or rejection.
   * @return Whether the class name matched a pattern in the filter category class filter list
   */
  public boolean accept(String name) {
    boolean retVal = false;

    // not below the base path
    if (!name.startsWith(basePath)) {
      return retVal;
    }
    // this is not a class file
    if (name.endsWith(CLASSFILE_SUFFIX) == false) {
      return retVal;
    }
    // The name begins with the basepath and ends with '.class':

    // remove the basePath and suffix ['.class']: aaa.bbb.ddd.ccc (= basePath) eee.fff.ggg.hhh.class
    name = name.substring(basePath.length(), name.length() - CLASSFILE_SUFFIX.length());
    // now remove any unwanted preceding '.' from the classname: '.eee.fff.hhh' becomes 'eee.fff.hhh'
    int charCount = 0;
    // The length bound stops the loop on a name that is empty or made only of separators.
    while (charCount < name.length() && name.charAt(charCount) == CLASSNAME_SEPARATOR) {
      charCount++;
    }
    if (charCount > 0) {
      name = name.substring(charCount);
    }

    // Ok, we're set, now we filter:
    retVal = filter.acceptClass(name);
    return retVal;
  }
}
