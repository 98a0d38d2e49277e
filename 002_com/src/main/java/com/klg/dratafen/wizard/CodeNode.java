package com.klg.dratafen.wizard;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.ClassReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/** Tree node for browsing the code in class, jar, war and ear files.
 *  Children are loaded lazily on first access. */
public abstract class CodeNode extends DefaultMutableTreeNode implements CodeIF 
{
  protected Object childValue;
  protected String suffix = "";
  protected boolean loadedChildren = false;
  protected String tooltip = null;
  private String displayString;
  
  public static final String JAR_SUFFIX = ".jar";
  public static final String CLASS_SUFFIX = ".class";
  public static final String WAR_SUFFIX = ".war";
  public static final String EAR_SUFFIX = ".ear";
  public static final String WEB_LIB = "WEB-INF/lib";
  public static final String WEB_CLASSES = "WEB-INF/classes";
  
  public CodeNode(Object userObject, CodeChildIF childValue) 
  {
    super(userObject);
    displayString = makeDisplayString(userObject);
    loadedChildren = false;
    this.childValue = childValue;
    setAllowsChildren(childValue!=null);
  }
  
  /** Super constructor for nodes with children upon expansion 
   *  which is suitable for ZippedCode and ClassChild CodeChildIF obj's. */
  public CodeNode(Object userObject, File f)
  {
    this(userObject, (CodeChildIF)null);
    String name = f.getName();
    if(name.endsWith(CLASS_SUFFIX))
      childValue = new ClassChild(f); //parse methods lazily
    else if(name.endsWith(WAR_SUFFIX)||name.endsWith(JAR_SUFFIX)
            || name.endsWith(EAR_SUFFIX))
      childValue = new ZippedCode(f); //parse zip-entries lazily
    
    setAllowsChildren(true);
  }

  /** Called during zip-entry parsing to build a tree of classes
  /*  from the moduleName representing a class's path in the zip file
  /*  with directory names separated by slashes.
  /*  Ex: "I18N/Imposter$1.class" or "SerialJob.class" */
  protected void add(String moduleName, ZippedCode rootFile)
  {
    String entryPath = moduleName;
    // Entries under WEB-INF/classes or WEB-INF/lib lose that prefix and its slash before being
    // placed, e.g. "WEB-INF/classes/com/a/B.class" becomes "com/a/B.class".
    if (entryPath.startsWith(WEB_CLASSES)) 
    { 
      entryPath = entryPath.substring(WEB_CLASSES.length()+1); 
    }
    else if (entryPath.startsWith(WEB_LIB)) 
    { 
      entryPath = entryPath.substring(WEB_LIB.length()+1); 
    }
    
    if (entryPath.endsWith(JAR_SUFFIX) || entryPath.endsWith(EAR_SUFFIX) 
      || entryPath.endsWith(WAR_SUFFIX)) 
    {
      // The full entry name is kept here because ZippedCode finds its entry by exact name in the
      // parent stream.
      CodeNode n = new ContainerNode(moduleName, new ZippedCode(rootFile,
        moduleName));
      this.add(n);
    } 
    else if (entryPath.endsWith(CLASS_SUFFIX)) 
    {
      // Example: "com/a/B.class" gives packages "com" and "a" and then class "B.class". Entries
      // that are neither classes nor archives, such as directories and resources, are ignored.
      String []pathElts = entryPath.split("/");
      CodeNode parentNode = this;
      // walk the path elements, the last one being the class file name
      for(int i = 0; i<pathElts.length; i++) {
        // get a child node of a class or add a leaf node for next path item
        parentNode = findOrCreateNode(parentNode, pathElts[i], moduleName,
          rootFile);
      }
    }
  }
  
  /** Override to take care of lazy-loading children. */
  public Enumeration children() 
  {
    // Lazy loading runs on the first call only, and never for leaves.
    if(false == loadedChildren && isLeaf()==false)
    {
      // get the children!
      loadChildren();
    }
    return super.children();
  }
  
  /** Returns the child of parentNode named pathElt, creating it if needed. */
  public CodeNode findOrCreateNode(CodeNode parentNode, String pathElt,
                                   String moduleName, ZippedCode rootFile)
  {
    CodeNode newNode = null;
    // This reads the raw children vector, which stays null until a first child is added, so the
    // lookup triggers no lazy load on the parent.
    Vector v = parentNode.children;
    int i = 0, n = v==null ? 0 : v.size();
    for(; i<n; i++)
    {
      CodeNode node = (CodeNode)parentNode.children.elementAt(i);
      Object childObject = node.getUserObject();
      // Children are matched on the raw path element, including any ".class" ending.
      if(childObject.equals(pathElt))
      {
        newNode = node; 
        break;
      }
    }
    if(newNode==null)
    { // class nodes get children only if the model allows methods
      if(pathElt.endsWith(".class"))
      {
        // This node must already be attached under a CodeRootNode; the cast in getCodeRoot fails
        // otherwise.
        CodeTreeModel.CodeRootNode crn = parentNode.getCodeRoot();
        CodeTreeModel ctm = crn.getCodeTreeModel();
        boolean isExpandableClass = ctm.getAllowMethods();
        // The class reads its bytes through a ZippedCode that locates this entry inside rootFile.
        newNode = new ClassNode(pathElt, new ClassChild(
          new ZippedCode(rootFile, moduleName)));
        newNode.setAllowsChildren(isExpandableClass);
      }
      else
      {
        newNode = new PackageNode(pathElt);
      }
      parentNode.add(newNode);
    }

    return newNode;
  }

  public TreeNode getChildAt(int childIndex)
  {
    // There is no leaf check here; loadChildren returns early when children are not allowed.
    if(false == loadedChildren)
      loadChildren();
    return super.getChildAt(childIndex);
  }

  public int getChildCount()
  {
    if (isLeaf()==true) return 0;
    if(false == loadedChildren)
      loadChildren();
    return super.getChildCount();
  }
  
  public CodeTreeModel.CodeRootNode getCodeRoot() 
  {
    return (CodeTreeModel.CodeRootNode)getRoot(); 
  }
  
  /** String to use as the display name for this node. 
   *  If the name is of the form x/y/z, the last component, z,
   *   is returned for display.
   */
  public String getDisplayString() { return displayString; }

  /** By default, returns the qualified name of the node followed
  ///   by its suffix. Override for more options. */
  public String getSpec() 
  {
    return getSpecHelper() + suffix; 
  }
  
  /** By default, returns the name of the node trimmed of any prefixing
  /*    path. Override for more options.
  /*  This computes recursively the fully qualified name of this node. */
  protected String getSpecHelper() 
  {
    String specName = this.displayString;
    
    CodeNode parent = (CodeNode)this.getParent();
    String lowerName = (this.displayString).toLowerCase();
    // A "web-inf" or "classes" segment, in any case, ends the name: it and all its ancestors are
    // left out. A null from the parent means this node starts the name, e.g. root, com, a gives
    // "com.a".
    if(lowerName.equals("web-inf") || lowerName.equals("classes")) { specName = null; }
    else if(parent!=null)
    {
      String parentSpec = parent.getSpecHelper();
      if (parentSpec!=null) { specName = parentSpec + "." + specName; }
    }
    return specName;
  }
  
  public String getToolTip()
  {
    return tooltip;
  }
  
  /** Override to disable the showing of the +/- in trees. */
  public final boolean isLeaf()
	{
		// Leaf state follows allowsChildren only, so the +/- shows before any children are loaded.
		return !getAllowsChildren();
	}
  
  protected void loadChildren()
  {
    // loads the children once, on first access
    if (!this.getAllowsChildren()) return;
    // The flag is set before loading because DefaultMutableTreeNode.add calls getChildCount, which
    // would otherwise start loading again. A failed load is not retried.
    loadedChildren = true;
    loadChildren(this, childValue);
  }

  public void loadChildren(CodeNode parentNode, Object childValue) 
  {
    if (!this.getAllowsChildren()) return;
    ((CodeChildIF)childValue).addChildren(parentNode);
  }
  
  /** Makes the display string for this node.  
   *  If name is of the form x/y/z, the display string is always z. */
  protected String makeDisplayString(Object userObj)
  { 
    String s = userObj.toString(); 
    // Example: "WEB-INF/lib/x.jar" displays as "x.jar".
    int i = s.lastIndexOf('/');
    if(i==-1) return s;
    return s.substring(i+1);
  }
  
  public void setToolTip(String tip) { tooltip = tip; }

  public void setSpec(String spec)
  {
    // Only the user object changes; displayString keeps the value made in the constructor.
    setUserObject(spec);
  }
  
  /**
   * A jar, ear or war file, either on disk or nested in another zipped file.
   * Its children are added lazily from its zip entries. A nested file is
   * reached by reading the parent's stream up to the entry with this name;
   * a class entry found this way is handed to ClassReader as its stream. */
  final static class ZippedCode implements ClassReader.ClassInputStreamIF, CodeChildIF
  {
    private Object parent = null;
    private String name;
    
    public ZippedCode(File rootFile) 
    {
      this.parent = rootFile;
      this.name = null;
    }
    
    public ZippedCode(ZippedCode parent, String fqn)
    {
      this.name = fqn;
      this.parent = parent;
    }
    
    /**
     * Entries are added in stream order. An IOException is logged at FINE and stops the scan, and
     * children added so far stay.
     */
    public void addChildren(CodeNode node)
    {
      ZipInputStream is = null;
      try 
      { 
        is = getInputStream();
        ZipEntry e = is.getNextEntry();
        
        while (e!=null)	
        {
          node.add(e.getName(), this);
          e = is.getNextEntry();
        }	
      } 
      catch (IOException e) 
      { 
        Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.FINE,
          "can't add entry nodes",e); 
      } 
      finally
      {
        try { if(is!=null) is.close(); } catch(IOException e) {};
      }
    }

    public ZipInputStream getInputStream() throws IOException
    {
      // A nested archive reopens the outer file and scans each enclosing level from its start
      // every time a stream is requested.
      boolean isRoot = parent instanceof File;
      ZipInputStream val;
      if (isRoot)
        val = new ZipInputStream(new FileInputStream((File)parent));
      else
      {
        ZipInputStream base = ((ZippedCode)parent).getInputStream();
        val = null;
        try
        {
        ZipEntry e = base.getNextEntry();

        // The scan stops at the first entry with this exact name. If no entry matches, or the
        // match has no known suffix, null is returned.
        while (e!=null && val==null)	
        {
          String n = e.getName();
          if(n.equals(name))
          {
            if(n.endsWith(JAR_SUFFIX) || n.endsWith(WAR_SUFFIX)
              || n.endsWith(EAR_SUFFIX)) 
              val = new ZipInputStream(base);
            else if(n.endsWith(CLASS_SUFFIX))
              val = base;
          }
          // stay on the matching entry so its data can be read
          if (val==null)
            e = base.getNextEntry();
        }	
        }
        finally
        {
          // the parent stream lives on only inside val
          if (val==null)
            base.close();
        }
      }
      
      return val;
    }
    
    public final InputStream getClassInputStream() throws IOException
    { return (InputStream)this.getInputStream(); }
  }

  /** This is a class's children--example: methods and unknowns. */
  final class ClassChild implements CodeChildIF, ClassReader.ClassInputStreamIF
  {
    private ClassReader.ClassInputStreamIF is;
    private ClassReader reader;
    private java.io.File cf;
    
    public ClassChild (File cf) { this.cf = cf; }
    
    // the idea here is to be able to lazily parse zip entries and to have
    // the parent pointer so we can deep-open zip files.
    public ClassChild(ZippedCode zc) { this.is = zc; }
    
    public ClassChild(ClassReader.ClassInputStreamIF is) { this.is = is; }

    public void addChildren(CodeNode parentNode)
    {
      // A class file on disk is shown as one ClassNode, whose own ClassChild reads through this
      // one's file stream.
      if (cf!=null)
      	parentNode.add(new ClassNode(cf.getName(), new ClassChild(this)));
      else 
      {
        ClassReader cr = getClassReader();
        cr.parse();
        if(!cr.isClassFormatValid())
        {
        } 
        ClassReader.MethodInfo[] methods = cr.getMethods();
        
        if (methods==null) return;
        
        // sort the methods by name
        Arrays.sort(methods, new Comparator() 
            {
              public int compare(Object o1, Object o2) { // must be ClassReader.MethodInfo types
                if(o1==null) return -1;
                if(o2==null) return 1;
                return ((ClassReader.MethodInfo)o1).getName().compareTo(((ClassReader.MethodInfo)o2).getName()); 
              }
            }
            );
            
            HashMap map = new HashMap();
            
            for(int i = 0; i<methods.length; i++) 
            {
              if (methods[i]==null) continue;
              String methodName = methods[i].getName();
              // Overloads share one node. Its tooltip changes from the first overload's
              // description to this note.
              if (map.get(methodName) != null)
              {
                // overloaded methods share one node
                CodeNode dup = (CodeNode)map.get(methodName);
                dup.setToolTip("Multiple methods of this name exist.");
              }
              else
              {
                MethodNode n = new MethodNode(methodName);
                n.setToolTip(methods[i].getDescription());
                map.put(methodName, n);
                parentNode.add(n);
              }
            }
      }
    }
    
    public final InputStream getClassInputStream() throws IOException
    {
      return new FileInputStream(cf);
    }

    public final ClassReader getClassReader()
    {
      ClassReader cr = null;
      // One reader is created per ClassChild and reused, including by ClassNode.getSpec.
      if (this.reader!=null) { cr = this.reader; } 
      else
      { 
        cr = new ClassReader(is);
        this.reader = cr;
      }
      return cr;
    }
  }

  // adds the children of a node when it is first expanded
  interface CodeChildIF 
  {
    public void addChildren(CodeNode code);
  }
  
  /** Sticks itself in tree at place of an encountered 
   *  jar, war, or ear file entry name . */
  final static class ContainerNode extends CodeNode
  {
    public ContainerNode(String val, CodeNode.ZippedCode code) { super(val,code); }
    
    /** Used to display this node, if selected. */
    public String getSpec()
    {
      // Children's specs are joined with commas, e.g. "com.a.B" and ".C" give "com.a.B,.C". This
      // loads the children if needed.
      StringBuffer result = new StringBuffer();
      for (int i=0; i<getChildCount(); i++)
      {
        CodeNode child = (CodeNode)getChildAt(i);
        result.append(child.getSpec());
        if (i<getChildCount()-1) result.append(',');
      }
      return result.toString();	
    }

    // children compute their names without this node's name
    public String getSpecHelper() { return null; }
  }

  /** A Java package */
  public static class PackageNode extends CodeNode 
  {
    public PackageNode(String name) 
    { 
      super(name, (CodeChildIF)null); 
      // Package children are added by the archive scan, not lazily, so the node starts out marked
      // loaded.
      loadedChildren = true;
      this.setAllowsChildren(true);
    }
  }

  /** A Java method */
  public static class MethodNode extends CodeNode 
  {
    public MethodNode(String name) 
    { 
      super(name, (CodeChildIF)null); 
    }
    
    // returns the fully qualified method spec
    public String getSpec() 
    {
      // Example: class spec "com.a.B" and method "run" give "com.a.B.run".
      return ((CodeNode)this.getParent()).getSpec() + "." + getDisplayString();
    }
  }

  /** A Java class */
  public static class ClassNode extends CodeNode 
  {
    private String spec = null;
    
    public ClassNode(String name, CodeChildIF rootFile) 
    { 
      super(name, rootFile); 
    }
    
    // returns the fully qualified CNAME for this class
    public String getSpec() 
    {
      if(spec==null)
      { // only parse the file/stream to get the spec once
        CodeNode.ClassChild cc = (CodeNode.ClassChild)this.childValue;
        ClassReader reader = cc.getClassReader();
        reader.parse();
        spec = reader.getClassName();
        // Example: class name "Foo" becomes ".Foo".
        if (spec.indexOf('.')==-1) spec = '.' + spec;
      }
      // ensure that an unnamed package always starts with a "."
      return spec;
    }
    
    /** Overridden to handle the case that a classname might
    ///    be a file name rather than a name.  If the name
    ///    ends with .class, that portion is stripped.
    */
    protected String makeDisplayString(Object objname)
    {
      // This runs from the CodeNode constructor before ClassNode's fields are set, so it must not
      // use instance state.
      String s = objname.toString();
      
      // we expect a string like Foo.class
      if (objname instanceof File) s = ((File)objname).getName();
      
      // Example: "Imposter$1.class" displays as "Imposter$1".
      int i = s.lastIndexOf(CLASS_SUFFIX);
      
      if(i!=-1)
      {
        s = s.substring(0, i);
      }
      else
      {
      	s = super.makeDisplayString(objname);
      }
      
      return s;
    }
  }
}
