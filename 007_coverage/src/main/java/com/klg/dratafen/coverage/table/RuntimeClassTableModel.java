/*
 * Builds a class-level coverage table from runtime messages. Each class message becomes a
 * ClassNode row. Each method message becomes a MethodNode attached as a child of its already
 * registered class, and hit-data messages update both. The nodes are inner classes, so they read
 * this model's column IDs and its signature and catch-block settings when they produce cell
 * values. addClass must run before addMethod for the same class, and addMethod before hit data for
 * that method, because each step looks up the map entry the previous one made.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.JPMethodNode;
import com.klg.dratafen.messages.CovClassInfoMsg;
import com.klg.dratafen.messages.CovHitDataMsg;
import com.klg.dratafen.messages.CovMethodInfoMsg;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;

public class RuntimeClassTableModel extends CoverageTableModel implements CoverageConstants {
  private static final String METHOD_HIT = JPResourceManager.getInstance().getLabel("Yes");
  private static final String METHOD_NOT_HIT = JPResourceManager.getInstance().getLabel("No");

  private boolean showMethodSigs;
  private boolean filterCatchBlocks;

  private Hashtable classNodes; // CovClassInfoMsg.classId ==> ClassNode
  private Hashtable methodNodes; // CovMethodInfoMsg.methodId ==> MethodNode

  public RuntimeClassTableModel() {
    super(new String[] {"PackageColumn", "PlainClassColumn", "PCHitMethodsColumn"},
          new int[] {JPEnum.PACKAGE, JPEnum.NAME, CoverageConstants.PC_HIT_METHODS},
          new int[] {SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.RIGHT});
    // The row comparator is built with key column 1, which in this model is the class name column.
    rowComparator = new MethodNodeComparator(1, this);
    classNodes = new Hashtable();
    methodNodes = new Hashtable();
  }

  /**
   * Empties both lookup maps as well as the rows, so hit data that arrives afterwards for old IDs
   * is skipped until its classes and methods are registered again.
   */
  public void clear() {
    classNodes.clear();
    methodNodes.clear();
    clearDataList();
    fireTableDataChanged();
  }

  /**
   * Fires no table event; the new setting shows up the next time a MethodNode's name is read in
   * viewer mode.
   */
  public void setShowMethodSigs(boolean b) {
    showMethodSigs = b;
  }

  public boolean getShowMethodSigs() {
    return showMethodSigs;
  }

  /**
   * Fires no table event; getValueFromID reads the flag each time it builds a line-percentage
   * cell.
   */
  public void setFilterCatchBlocks(boolean b) {
    this.filterCatchBlocks = b;
  }

  public boolean getFilterCatchBlocks() {
    return filterCatchBlocks;
  }

  /**
   * Each row is a BrowserNode, which maps the column index to a column ID itself.
   */
  public Object getValueAt(int row, int col) {
    return ((BrowserNode)getDataObjectAt(row)).getValueAt(col);
  }

  /**
   * Registers the class under its ID so later method messages can find it, and adds its node to
   * the row list with zero methods hit.
   */
  public void addClass(CovClassInfoMsg msg) {
    JPClass jpc = new JPClass(msg.className,
                              msg.classId,
                              msg.numMethods,
                              msg.sourceFile);
    ClassNode classNode = new ClassNode(jpc, msg.numMethods);
    classNodes.put(msg.classId, classNode);
    addItemToDataList(classNode, true);
  }

  /**
   * Returns false and records nothing when the class ID is unknown. Method nodes are linked into
   * their class node's children but are not rows of this model; method tables reach them through
   * the class node.
   */
  public boolean addMethod(CovMethodInfoMsg msg) {
    ClassNode classNode = (ClassNode)classNodes.get(msg.classId);
    if (classNode != null) {
      JPMethod jpm = new JPMethod((JPClass)classNode.getUserData(), msg.methodId, msg.methodName, msg.methodSig);
      MethodNode methodNode = new MethodNode(classNode, jpm, msg);
      methodNodes.put(msg.methodId, methodNode);
      return true;
    }
    return false;
  }

  /**
   * Each entry is matched to its MethodNode by ID and then to its ClassNode through the method's
   * JPClass ID, and entries with unknown IDs are skipped. The table event fires once per message,
   * and only if at least one entry was applied.
   */
  public void updateHitData(CovHitDataMsg msg) {
    boolean updated = false;
    for (int i=0; i < msg.methodData.length; i++) {
      CovHitDataMsg.MethodHitData hitData = msg.methodData[i];
      MethodNode methodNode = (MethodNode)methodNodes.get(hitData.id);
      if (methodNode != null) {
        long classId = ((JPMethod)methodNode.getUserData()).getClazz().getID();
        ClassNode classNode = (ClassNode)classNodes.get(classId);
        if (classNode != null) {
          methodNode.update(classNode, hitData.numHitLines,
                            hitData.numHitCatchLines);
          updated = true;
        }
      }
    }
    if (updated)
      fireTableDataChanged();  // causes repaint on all client components
  }

  /**
   * Method node class
   */
  public class MethodNode extends BrowserNode {

    /**
     * Total lines come from the message's executable line count, and filtered totals come from its
     * catch count.
     */
    MethodNode(ClassNode classNode, JPMethod jpMethod, CovMethodInfoMsg msg) {
      super(jpMethod.getPlainName(true));
      userData = jpMethod;
      total_lines = msg.numExecutableLines;
      filteredTotalLines = msg.numCatch;
      hasLineData = msg.hasLineData();

      // -1 marks missing line data: getValueFromID shows it as "-", and the method table's filter
      // and sort treat it apart.
      if (!hasLineData)
        total_lines = -1;

      // Attaches itself both as a child and through the parent link; the class's hit count is not
      // touched until update.
      classNode.add(this);
      parent = classNode;
    }

    /**
     * Equality follows the displayed name, which depends on viewer mode and the signature setting.
     */
    public boolean equals(Object inObj) {
      return toString().equals(inObj.toString());
    }

    /**
     * Returns the item for the buffer
     * For filter, depends on the view
     *
     * @return A String representation of this node for the table
     */
    public String toString() {
      if (userData == null) {
        return "";
      }
      JPMethod jpm = (JPMethod)userData;
      // the viewer honours the method signature setting
      if (JPApplication.isViewer()) {
        return jpm.getPlainName(showMethodSigs);
      } else
        return jpm.getPlainName(true);
    }

    /**
     * classNode.update runs before wasHit is set so the class can tell whether this is the
     * method's first hit. Example: a class of 4 methods gets hit data for method A twice; the
     * first call raises hit_methods from 0 to 1, and the second leaves it at 1 while A's line
     * counts are replaced, not summed.
     */
    public void update(ClassNode classNode, long hitlines, long filteredHits) {
      classNode.update(this, hitlines, filteredHits);
      hit_lines = (int)hitlines;
      filteredHitLines = (int)filteredHits;
      wasHit = true;
    }

    /**
     * Returns the unique buffer label
     *
     * @return A Label for the buffer
     */
    public String getLabel() {
      if (userData == null) {
        return "";
      }
      JPMethod method = (JPMethod)userData;
      // The "Method" prefix keeps these labels distinct from class labels, which use "Class".
      return "Method"+method.getID();
    }
  }

  /**
   * Class node class
   */
  public class ClassNode extends BrowserNode {

    /**
     * Class nodes carry method counts only, so their line fields keep their defaults.
     */
    ClassNode(JPClass jpClass, int numMethods) {
      super(jpClass.getShortName());
      total_methods = numMethods;
      hit_methods = 0;
      userData = jpClass;
    }

    /**
     * Returns a String for the Table
     *
     * @return a String for the Table
     */
    public String toString() {
      if (userData == null) {
        return "";
      }
      JPClass jpc = (JPClass)userData;
      return jpc.getShortName();
    }

    /**
     * Returns the unique buffer label
     *
     * @return A Label for the buffer
     */
    public String getLabel() {
      if (userData == null) {
        return "";
      }
      return "Class" + ((JPClass)userData).getID();
    }

    /**
     * Counts a method as hit the first time it reports hit data
     */
    public void update(BrowserNode methodNode, long hit_lines, long filteredHits) {
      MethodNode _methodNode = (MethodNode) methodNode;
      // The class counts as hit as soon as any of its methods reports data.
      wasHit = true;
      if (!_methodNode.wasHit)
        hit_methods++;
    }

  }

  /**
   * Browser Node Class
   */
  public class BrowserNode implements Comparator {

    // User Object
    Object userData;

    // Parent
    Object parent;
    // Children
    Vector children = new Vector();

    // Status
    boolean wasHit;
    boolean hasLineData;
    int hitClasses;
    int totalClasses;
    int hit_methods;
    int total_methods;
    int hit_lines;
    int total_lines;
    int filteredHitLines;
    int filteredTotalLines;

    public boolean justCalls = true;

    /**
     * Resets the browser status
     *
     */
    public void clear() {
      // Only hit-side counters reset; total_methods, total_lines and filteredTotalLines keep their
      // values.
      wasHit = false;
      hitClasses = 0;
      hit_methods = 0;
      hit_lines = 0;
      filteredHitLines = 0;
    }

    public int getFilteredHitLines() {
      return filteredHitLines;
    }

    public int getFilteredTotalLines() {
      return filteredTotalLines;
    }

    public int getHitLines() {
      return hit_lines;
    }

    public int getTotalLines() {
      return total_lines;
    }

    public Object getUserData() {
      return userData;
    }

    public boolean isHit() {
      return wasHit;
    }

    public Vector getChildren() {
      return children;
    }

    /**
     * Determines uniqueness using Object userData
     */
    public boolean equals(Object obj) {
      return compare(this, obj) == 0;
    }

    /**
     * Nodes with the same userData are equal, others are ordered by their
     * string form
     */
    public final int compare(Object obj1, Object obj2) {
      BrowserNode node1 = ((BrowserNode) obj1);
      BrowserNode node2 = ((BrowserNode) obj2);
      // Enforce Class Equality constraints
      if (node1 instanceof ClassNode) {
        if (!(node2 instanceof ClassNode)) {
          throw new ClassCastException("Classnode needs Classnode");
        }
      } else if (node1 instanceof MethodNode) {
        if (!(node2 instanceof MethodNode)) {
          throw new ClassCastException("Methodnode needs Methodnode");
        }
      }
      // Compares userData by identity, so two nodes wrapping separate but equal objects fall
      // through to the name comparison.
      if (node1.userData == node2.userData) {
        return 0;
      }
      return node1.toString().compareTo(node2.toString());
    }

    public BrowserNode() {
      this(null);
    }

    public BrowserNode(Object obj) {
      userData = obj;
    }

    public String getLabel() {
      return "DefaultLabel";
    }

    public void add(Object node) {
      children.addElement(node);
    }

    public void update(Object node) {
    }

    public String toString() {
      return userData == null ? "" : userData.toString();
    }

    /**
     * Expects userData to be a JPClass, as it is on class nodes.
     */
    public String getPackage() {
      return userData == null ? "" : ((JPClass)userData).getPackage();
    }

    /**
     * Maps the view column index to its ID through the enclosing model's columnIDs array.
     */
    private Object getValueAt(int col) {
      final int colID = columnIDs[col];
      return getValueFromID(colID);
    }

    public Object getValueFromID(final int colID) {
      switch (colID) {
        case JPEnum.NAME:
          return toString();
        case JPEnum.PACKAGE:
          return getPackage();
        case CoverageConstants.PC_HIT_METHODS:
          return JPConsole.cov.formatPercentageAsDecimal(hit_methods, total_methods, false);
        case CoverageConstants.PC_HIT_LINES:
          // Checked before catch filtering, so a method without line data always shows "-".
          if (total_lines < 0) {
            return "-";
          }
          // Example: with filtering on, 8 hit lines of which 2 are in catch blocks, and 10 total
          // lines of which 3 are catch lines, are formatted as 6 of 7.
          int _hit_lines;
          int _total_lines;
          if (filterCatchBlocks) { // are we filtering out catch blocks?
            _hit_lines = hit_lines - filteredHitLines; // subtract the filtered lines out
            _total_lines = total_lines - filteredTotalLines;
          } else {
            _hit_lines = hit_lines;
            _total_lines = total_lines;
          }
          return JPConsole.cov.formatPercentageAsDecimal(_hit_lines, _total_lines, true);
        case CoverageConstants.METHOD_WAS_HIT:
          return wasHit ? METHOD_HIT : METHOD_NOT_HIT;
        default:
          assert false : "unexpected column: "+colID;
      }
      // Reached only for unknown column IDs; with assertions disabled, the cell gets null.
      return null;
    }

  }

}
