/*
 * Base class for call-tree nodes, each holding a JPMethod, a fresh JPMethodData, a node id and a
 * depth. MethodNodeComparator sorts nodes by a JPEnum column code. It compares either the nodes
 * themselves or Integer indexes into a vector of nodes, and data columns delegate to
 * JPMethodData's comparator with ties broken by depth. compare orders nodes by node type first and
 * then by node id.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.profheap.BaseNode;

import java.util.Comparator;

public abstract class JPMethodNode extends BaseNode {

  JPMethod method;
  JPMethodData data;
  long nodeId;
  int depth;

  static class MethodNodeComparator implements Comparator {
    private final boolean ascending;
    protected int field;
    protected java.util.Vector list;
    protected boolean indirect;
    protected JPMethodData.MethodDataComparator data_comparator;

    /**
     * A non-null list switches to indirect mode: compare then receives Integer indexes into list,
     * not nodes.
     */
    MethodNodeComparator(boolean ascending_, int field_, java.util.Vector list_) {
      ascending = ascending_;
      field = field_;
      list = list_;
      indirect = list != null;
      data_comparator = new JPMethodData.MethodDataComparator(ascending, field);
    }

    public int compare(Object o1_, Object o2_) {
      int diff = diff(o1_, o2_);
      // Descending order is produced by negating the raw difference from diff.
      return ascending ? diff : -diff;
    }

    public int diff(Object o1_, Object o2_) {
      JPMethodNode o1, o2;
      if (indirect) {
        o1 = (JPMethodNode) (list.elementAt(((Integer) o1_).intValue()));
        o2 = (JPMethodNode) (list.elementAt(((Integer) o2_).intValue()));
      } else {
        o1 = (JPMethodNode) o1_;
        o2 = (JPMethodNode) o2_;
      }

      int i;
      switch (field) {
        case JPEnum.VISIBLE:
          // Orders by visibility.
          if (o1.getVisibility() == o2.getVisibility()) {
            return i = 0;
          }
          // In raw order a visible node ranks after a hidden one: visible against hidden gives 1.
          i = o1.getVisibility() ? 1 : -1;
          return i;

        case JPEnum.PACKAGE:
          // Compares "package.ShortName" strings, so "a.b.Foo" sorts before "a.b.Goo".
          i = (o1.method.getClazz().getPackage() + "." + o1.method.getClazz().getShortName()).compareTo(o2.method.getClazz().getPackage() + "." + o2.method.getClazz().getShortName());
          return i;

        case JPEnum.NAME:
          i = o1.method.getShortName(false).compareTo(o2.method.getShortName(false));
          return i;

        // Data columns; ties are broken by depth.
        case JPEnum.CALLS:
        case JPEnum.HIER_TIME:
        case JPEnum.SELF_TIME:
        case JPEnum.HIER_MEMORY:
        case JPEnum.SELF_MEMORY:
        case JPEnum.AVG_HIER_TIME:
        case JPEnum.AVG_SELF_TIME:
        case JPEnum.AVG_HIER_MEMORY:
        case JPEnum.AVG_SELF_MEMORY:
        case JPEnum.NUM_CATCHES:
        case JPEnum.NUM_EXCEPTION_EXITS:
          i = compareNodeData(o1, o2);
          if (i == 0) {
            // Deeper nodes win a tie: depth 3 against depth 1 gives 1 - 3 = -2, so the deeper node
            // comes first in raw order.
            return i = o2.getDepth() - o1.getDepth();
          }
          return i;

        case JPEnum.SOURCE:
          i = o1.method.getClazz().getSource().compareTo(o2.method.getClazz().getSource());
          return i;
      }

      // An unknown column code treats every pair as equal.
      return 0;
    }

    protected int compareNodeData(JPMethodNode o1_, JPMethodNode o2_) {
      return data_comparator.diff(o1_.data, o2_.data);
    }

    JPMethodData.MethodDataComparator getDataComparator() {
      return data_comparator;
    }
  } // End JPMethodNode.MethodNodeComparator

  /*
    * Compare two call nodes by node id.
    */
  public int compare(Object obj0, Object obj1) {
    final int DIFF_EQUAL = 0;
    final int DIFF_GR = 1;
    final int DIFF_LS = -1;
    long diff = DIFF_EQUAL;

    // Node type decides first, and ids are compared only within one type.
    if (((JPMethodNode) obj0).method.getNodeType() == ((JPMethodNode) obj1).method.getNodeType()) {
      diff = ((JPMethodNode) obj0).nodeId - ((JPMethodNode) obj1).nodeId;
    } else {
      diff = ((JPMethodNode) obj0).method.getNodeType() - ((JPMethodNode) obj1).method.getNodeType();
    }

    // The long difference is reduced to -1, 0 or 1 rather than cast to int: ids 5 and 2^33 give a
    // large negative long, which becomes -1 instead of an overflowed int.
    if (diff > DIFF_EQUAL) {
      return DIFF_GR;
    } else if (diff < DIFF_EQUAL) {
      return DIFF_LS;
    }
    return DIFF_EQUAL;
  }

  public JPMethodNode(long nodeId_, JPMethodNodeModel model_, JPMethod method_) {
    super(model_);
    nodeId = nodeId_;
    method = method_;

    // By default every node is included in the CCT.
    is_included = true;

    data = new JPMethodData();
  }

  /**
   * The first call counts the raw children and parents collections. Later calls use the sizes the
   * iterators report.
   */
  protected void calcSizes(boolean firstTime) {
    if (firstTime) {
      childCount = children.size();
      parentCount = parents.size();
    } else {
      childCount = childIterator().size();
      parentCount = parentIterator().size();
    }
  }

  /**
   * Returns the method's id, not nodeId.
   */
  public long getID() {
    return method.getID();
  }

  protected boolean is_included;

  public boolean isIncludedInCCT() {
    return is_included;
  }

  public void setDepth(int depth_) {
    depth = depth_;
  }

  public int getDepth() {
    return depth;
  }

  public final JPMethod getMethod() {
    return method;
  }

  public final JPMethodData getData() {
    return data;
  }


  /**
   * Returns a string representation of this node.
   */
  public String toString() {
    // Shows the method's short name, called with true, where the comparator calls it with false.
    return method.getShortName(true);
  }
}
