/*
 * Builds tree models for jar, class, war and ear files, picking the model type from the suffix of
 * the file's canonical path, and can cache each model per File behind a soft reference so memory
 * pressure may reclaim it. The two-argument createCodeTreeModel looks in the cache, builds on a
 * miss through the one-argument overload, then stores the result. A shared factory comes from
 * getInstance.
 */
package com.klg.dratafen.wizard;

import com.klg.commonconsole.logging.JPLogger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Caches the code discovered as jars or wars or classes. */
public class CodeTreeModelFactory
{
	/**
	 * Maps each File to a SoftReference holding its model; entries are only replaced, never
	 * removed.
	 */
	private Map cache = 
		new HashMap(10);
  
	private static CodeTreeModelFactory instance;
	
	public CodeTreeModel createCodeTreeModel(File file, boolean cache)
	{
    CodeTreeModel mctm = get(file, cache);
    if (mctm!=null) return mctm;
    // A failed build returns null, and that null is stored too; get treats it as a miss, so the
    // next call tries again.
    mctm = createCodeTreeModel(file);
    put(file, mctm, cache);
    return mctm;
  }
  
  public CodeTreeModel createCodeTreeModel(File file)
	{
    CodeTreeModel mctm = null;
    try 
    {
      // Ear files reuse the war model; a null file, a directory or any other suffix leaves mctm
      // null. The suffix test is case-sensitive, so "A.JAR" matches nothing.
      if (isFileType(file, CodeNode.JAR_SUFFIX)) 
        mctm = createJarCodeTreeModel(file, true);
      else if (isFileType(file, CodeNode.CLASS_SUFFIX)) 
        mctm = createClassCodeTreeModel(file, true);
      else if (isFileType(file, CodeNode.WAR_SUFFIX)) 
        mctm = createWarCodeTreeModel(file, true);
      else if (isFileType(file, CodeNode.EAR_SUFFIX)) 
        mctm = createWarCodeTreeModel(file, true);
    } 
    catch (IOException e) 
    { 
      // An IOException from the canonical path or from building the model is only logged at FINE,
      // and the caller gets null.
      Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.FINE,
          "can't create code viewer from file: "+file.getPath(), e); 
    }
    return mctm;
  }
  
  /** Called by tree model factory to create models for jars. */
  protected CodeTreeModel createJarCodeTreeModel(File file, boolean allowMethods) 
    throws IOException
  {
    return new CodeTreeModel.JarTreeModel(file, allowMethods);
  }
  
  /** Called by tree model factory to create models for wars. */
  protected CodeTreeModel createWarCodeTreeModel(File file, boolean allowMethods) 
    throws IOException
  {
    return new CodeTreeModel.WarTreeModel(file, allowMethods);
  }
  
  /** Called by tree model factory to create models for classes. */
  protected CodeTreeModel createClassCodeTreeModel(File file, boolean allowMethods) 
    throws IOException
  {
    return new CodeTreeModel.ClassTreeModel(file, allowMethods);
  }

  /** Returns true if the file is a file and ends with the given suffix. */
  protected final boolean isFileType(File file, String suffix) throws IOException
  { return file!=null && file.isFile() && file.getCanonicalPath().endsWith(suffix); }
  
	private final CodeTreeModel get(File f, boolean use)
	{
    if(use)
    {
      SoftReference sr = 
        (SoftReference)cache.get(f);
      // A reference the collector has cleared counts as a miss.
      return (sr==null || sr.get()==null) ? null :
        (CodeTreeModel)sr.get();
    }
    return null;
  }
  
	public static final CodeTreeModelFactory getInstance()
	{
    // Created on the first call and reused on every later call.
    if(instance==null)
      instance = new CodeTreeModelFactory();
    return instance;
  }
  
  private final void put(File f, CodeTreeModel m, boolean use)
	{
    if(use)
    {
      SoftReference sr = new SoftReference(m);
      cache.put(f, sr);
    }
  }
}
