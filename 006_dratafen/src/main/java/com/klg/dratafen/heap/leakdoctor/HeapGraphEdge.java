/*
 * Describes one reference edge between two heap objects. The referring fields are looked up
 * lazily, only when the edge is turned into text.
 */
package com.klg.dratafen.heap.leakdoctor;

public class HeapGraphEdge {
  private HeapGraph graph;
  private long from;
  private long to;
  private int[] indices;
  private boolean more;

public HeapGraphEdge(HeapGraph graph, long from, long to) {
  this.graph = graph;
  this.from = from;
  this.to = to;
}
/**
 * Leaves indices null for roots that are not static roots. Otherwise it records up to three
 * positions in from's reference list that point at to. If a fourth match appears, it sets more and
 * stops scanning.
 */
private void findFieldIndex() {
  if (graph.getData().isRoot(from) && !graph.getData().isStaticRoot(from)) return;
  indices = new int[3];
  more = false;
  for (int i = 0; i < indices.length; i++) indices[i] = -1;
  int cnt = 0;

  long[] id = graph.getData().getInstanceReferences(from);
  for (int i = 0; i < id.length; i++) {
    if (id[i] == to) {
      if (cnt < indices.length) {
        indices[cnt++] = i;
      } else {
        more = true;
        return;
      }
    }
  }
}
/**
 * Example: two matching fields x and y give "Name (x,y) --> Target", and more appends ",...". With
 * no match, all indices stay -1 and the text is "Name () --> Target".
 */
public String toString() {
  if (indices == null) findFieldIndex();
  String ret = ""+graph.getData().getInstanceName(from);

  if (indices != null) {
    if (graph.getData().containsFieldInfo()) {
      StringBuffer buf = new StringBuffer(ret);
      buf.append(" (");
      if (indices[0] != -1) buf.append(graph.getData().getInstanceFieldName(from, indices[0]));
      if (indices[1] != -1) buf.append(',').append(graph.getData().getInstanceFieldName(from, indices[1]));
      if (indices[2] != -1) buf.append(',').append(graph.getData().getInstanceFieldName(from, indices[2]));
      if (more) buf.append(',').append("...");
      buf.append(')');
      ret = buf.toString();
    } else {
      ret+= " (<unknown>)";
    }
  }
  ret += " --> "+graph.getData().getInstanceName(to);

  return ret;
}
public long getFromId() {
  return from;
}
public long getToId() {
  return to;
}
}
