package com.klg.dratafen.wizard;

import java.io.File;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** Top-level module for a tree that tries to read a module like a
 *  jar, war or ear. Sets up the root of the tree properly. */
public class CodeTreeModel extends DefaultTreeModel
{  
  protected boolean allowMethods;
  
  public CodeTreeModel(File file, boolean allowMethods) throws IOException
  {
    // The placeholder root exists because the real root needs this model and allowMethods, which
    // can only be set after super runs.
    super(new DefaultMutableTreeNode());

    this.allowMethods = allowMethods;
    setRoot(createRoot(file, this));
  }
  
  public boolean getAllowMethods() { return allowMethods; }

  /**
   * Overrides run from the base constructor, before a subclass's own fields are set.
   */
  public CodeRootNode createRoot(File file, CodeTreeModel m) 
  { return new CodeRootNode(file, m); }

  /** Root node for this module tree.
   *  It subclasses from CodeNode so it is pretty much
   *  immediately "ready to parse the file or stream";
   *  it also overrides getSpecHelper since its name is not 
   *  significant and shouldn't be used when calculating node values 
   *  for child nodes */
  static class CodeRootNode extends CodeNode
  {
    /**
     * The label never appears in specs, because getSpecHelper returns null.
     */
    private static final String ROOT_LABEL = "$$$root$$$";
    private CodeTreeModel model;
    
    public CodeRootNode(File f, CodeTreeModel m) 
    {
      super(ROOT_LABEL, f); 
      this.model = m;
    }
    
    public CodeTreeModel getCodeTreeModel() { return this.model; }
    public String getSpecHelper() { return null; }
  }

  /**
   * Like the other subclasses, it adds no behaviour; the factory also uses it for .ear files.
   */
  static class WarTreeModel extends CodeTreeModel
  {
    public WarTreeModel(File file, boolean allowMethods) throws IOException
    {
      super(file, allowMethods);
    }
  }
  
  static class JarTreeModel extends CodeTreeModel
  {
    public JarTreeModel(File file, boolean allowMethods) throws IOException
    {
      super(file, allowMethods);
    }
  }
  
  static class ClassTreeModel extends CodeTreeModel
  {
    public ClassTreeModel(File file, boolean allowMethods) throws IOException
    {
      super(file, allowMethods);
    }
  }



}
