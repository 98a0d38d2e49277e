/*
 * Walks an id array and yields a HeapGraphNode for each non-zero id that the graph includes. The
 * constructor and next() both advance past rejected ids, so hasNext is a plain bounds check.
 */
package com.klg.dratafen.heap.leakdoctor;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class HeapNodeIterator implements Iterator {
  private HeapGraph graph;
  private int index;
  private long[] ids;

public HeapNodeIterator(HeapGraph graph, long[] ids) {
  this.graph = graph;
  this.ids = ids;
  index = 0;
  while (index < ids.length && (ids[index] == 0 || !graph.isNodeIncluded(ids[index]))) {
    index++;
  }
}
public boolean hasNext() {
  return index < ids.length;
}
public Object next() {
  if (!hasNext()) throw new NoSuchElementException();

  Object o = new HeapGraphNode(graph, ids[index]);

  index++;
  while (index < ids.length && (ids[index] == 0 || !graph.isNodeIncluded(ids[index]))) {
    index++;
  }
  return o;
}
public void remove() {
  throw new UnsupportedOperationException();
}
}
