package com.klg.dratafen;

import com.klg.dratafen.messages.ClassInfoMsg;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class contains information about a particular class. It contains a
 * unique ID for the class. It also contains the class
 * name (both fully qualified and short versions), the source file for the
 * class (if any), total memory usage for all instances of the class, and
 * a vector of the class's methods. For arrays, it also contains information
 * about the net memory consumed by the array.
 *
 */

public class JPClass implements Serializable
{
  String name;
  String source_file;
  /**
   * Index of the last '.' in name, or -1 for the default package. For "java.util.Map" it is 9,
   * giving package "java.util" and short name "Map".
   */
  int package_pos;
  long id;
  long memory                     = 0;
  long totalMemory                = 0;
  long array_memory               = 0;
  long num_instances              = 0;
  Vector methods;
  int num_methods                 = 0;
  /**
   * Unlike memory and num_instances, these accumulate across a series of samples.
   */
  long cumulativeCount;             // cumulative total ever created in a series of samples
  long cumulativeMemory;            // cumulative total memory ever used for instances of this class in a series of samples

  public JPClass(ClassInfoMsg msg)
  {
      id = msg.id;
      // The root class gets an empty name. Other names have JVM slashes turned into dots, e.g.
      // "java/util/Map" becomes "java.util.Map".
      name = (id != ProgramRunInfo.ROOTCLASS_ID.longValue()) ? msg.name.replace('/','.') : "";
      // "[]" becomes "[ ]", e.g. "Foo[]" becomes "Foo[ ]". package_pos is computed after both
      // rewrites.
      name = name.replace("[]", "[ ]");
      package_pos = name.lastIndexOf('.');
      source_file = msg.source;
      memory = msg.size;
      methods = new Vector();
  }

  /**
   * Creates a JPClass object and assigns it fields based on the info given.
   * @param theName a <code>String</code> class name
   * @param theID a <code>long</code> unique class ID
   * @param num_methods an <code>int</code> for the initial capacity of the method list
   * @param memory_used a <code>long</code> for the amount of memory used by the class
   * @param source_fname a <code>String</code> for the source file for the class
   */
  
  public JPClass(String theName, long theID, int num_methods, long memory_used, String source_fname)
  {
      id = theID;
      name = (id != ProgramRunInfo.ROOTCLASS_ID.longValue()) ? theName.replace('/','.') : "";
      name = name.replace("[]", "[ ]");
      package_pos = name.lastIndexOf('.');
      source_file = source_fname;
      memory = memory_used;
      methods = new Vector(num_methods);
  }

  /**
   * Same as the constructor above, but memory stays 0.
   */
  public JPClass(String theName, long theID, int num_methods, String source_fname)
  {
      id = theID;
      name = (id != ProgramRunInfo.ROOTCLASS_ID.longValue()) ? theName.replace('/','.') : "";
      name = name.replace("[]", "[ ]");
      package_pos = name.lastIndexOf('.');
      source_file = source_fname;
      methods = new Vector(num_methods);
  }

  /**
   * Create a new class using a given name and no source.
   * @param theName a <code>String</code> class name
   * @param unused_param an <code>int</code> used as the class ID
   * @param num_methods a <code>int</code> for the initial capacity of the method list
   */

  public JPClass(String theName, int unused_param, int num_methods)
  {
      // This constructor does no root-class check and no "[]" rewrite, and the int parameter
      // becomes the id.
      name = theName.replace('/','.');
      package_pos = name.lastIndexOf('.');
      id = unused_param;
      source_file = "";
      methods = new Vector(num_methods);
  }

  /**
   * Get the class's unique ID
   * @return a <code>long</code> type unique ID
   */

  public final long getID(){return id;};

  /**
   * Get the class's package. If no package exists (i.e. class is part of default
   * package), returns "". Otherwise, returns the package name.
   * @return a <code>String</code> for the package name (without the actual class on the end)
   */

  public final String getPackage()
  {
    if (package_pos != -1)
      return name.substring(0, package_pos);
    else
      return "";
  }

  /**
   * Returns true if the class has source information.
   * @return a <code>boolean</code> if this is true
   */

  public final boolean hasSource(){return (source_file != null && source_file.length() > 0);}

  /** Returns the source file name for this class if available. Returns "" if no source available. */
  public final String getSource()
  {
    // Unlike hasSource, this treats an empty name as a valid value.
    return (source_file != null) ? source_file : "";
  }
  
  /** Returns the source name of this class, with the package name as a prefix.  For
   * class <TT>a.b.c.MyClass</TT> returns <TT>a/b/c/MyClass.java</TT>.  If there is
   * no source file, returns "". If there is no package, returns
   * <TT>MyClass.java</TT>. */
  public final String getSourceNameWithPackage()
  {
    if (source_file == null || source_file.length() == 0)
      return "";
    String packageName = getPackage();
    if (packageName != null && packageName.length() > 0) {
      return packageName.replace('.', '/') + '/' + source_file;
    }
    else
      return source_file;
  }

  public final long getMemory(){return memory;};
  public final void setMemory(long mem){memory = mem;};
  public final void setArrayMemory(long mem){array_memory = mem;};
  /**
   * A nonzero array figure takes precedence over totalMemory.
   */
  public final long getTotalMemory(){return array_memory != 0 ? array_memory : totalMemory;};
  public void setTotalMemory(long m) {totalMemory = m;}
  public final Vector getMethods(){return methods;};
  /**
   * Counted separately from methods.size(). addMethod keeps both in step, but setNumMethods can
   * make them differ.
   */
  public final int getNumMethods(){return num_methods;};
  public final void setNumMethods(int numMeths){num_methods = numMeths;};
  public final long getNumInstances(){return num_instances;};
  public final void setNumInstances(long num){num_instances = num;};
  public final long getCumulativeCount() {return cumulativeCount;}
  public final void setCumulativeCount(long count) {cumulativeCount = count;}
  public final long getCumulativeMemory() {return cumulativeMemory;}
  public final void setCumulativeMemory(long mem) {cumulativeMemory = mem;}
  public final String getName(){return name;}
  public final String getShortName(){
    if (package_pos != -1)
      return name.substring(package_pos+1);
    else
      return name;
  };

  /** Utility method for turning JVM-type class names (with slashes) into Java language names (with dots). */
  public static final String shortenName(String theString)
  {
        return theString.replace('/','.');
  }

  /** Adds a method for this class. */
  public final void addMethod(JPMethod method)
  {
      methods.add(method);
      num_methods++;
  }

  /** Utility method.  Given a line number in this class, find the innermost method
      containing that line number. */
  public final JPMethod findMethodByLine(int lineNum) {
      JPMethod innermost = null;
      Vector meths = getMethods();
      if (meths != null) {
          for (int i = 0; i < meths.size(); i++) {
              JPMethod meth = (JPMethod) meths.get(i);
              // Among methods containing the line, a later match replaces the current pick if its
              // class differs and has '$' in its name, or if it is in the same class and starts
              // later. Ties keep the first match. Returns null when no method contains the line.
              if (meth.containsLine(lineNum)) {
                  // It has the line.
                  if (innermost == null) {
                      // No methods with line yet, so by definition this is innermost
                      innermost = meth;
                  } else if (!innermost.getClazz().equals(meth.getClazz()) && (meth.getClazz().getName().indexOf("$") != -1)) {
                      // The current method's class is different, and appears to be an innermost class.
                      innermost = meth;
                  } else if (innermost.getClazz().equals(meth.getClazz()) && innermost.getStartLine() < meth.getStartLine()) {
                      // The current method has a start line that is "more innermost" than the previous.
                      innermost = meth;
                  }
              }
          }
      }
      return innermost;
  }

  /**
   * Returns the given array if it already holds newSize entries, otherwise a
   * larger copy of it.
   */
  public static final JPClass[] copy(JPClass[] classes, int newSize)
  {
    // The same array is returned when it is already large enough.
    if (classes != null && newSize <= classes.length)
      return classes;
    JPClass[] newArray = new JPClass[newSize];
    JPClass[] oldArray = classes;
    if (oldArray != null)
      System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
    return newArray;
  }
  
  public boolean equals(Object o) {
      if (! (o instanceof JPClass)) return false;
      // Equality depends on the id only; name, source and methods are ignored.
      return id == ((JPClass)o).id;
  }
  public int hashCode() { return (int)(id ^ (id >>> 32)); }
  public String toString() { return name + ", id=" + id + " methods=" + methods.size(); }
}
