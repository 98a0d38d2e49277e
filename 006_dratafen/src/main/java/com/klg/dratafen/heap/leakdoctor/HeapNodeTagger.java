/*
 * Assigns a byte tag to each object id in a Trove long-to-int map. The same map answers selection
 * (tag non-zero) and listing by tag. Ids never tagged read as 0, so they count as unselected.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.directedgraph.DGNodeSelector;
import com.klg.dratafen.directedgraph.DGNodeTagger;

import gnu.trove.TLongArrayList;
import gnu.trove.TLongIntHashMap;
import gnu.trove.TLongIntIterator;

import java.util.Iterator;

public class HeapNodeTagger implements DGNodeTagger, DGNodeSelector, Cloneable {
  protected HeapGraph graph;
  protected TLongIntHashMap tags;

public HeapNodeTagger(HeapGraph graph) {
  this.graph = graph;
  tags = new TLongIntHashMap();
}
public byte getTag(DGNode n) {
  HeapGraphNode temp = (HeapGraphNode)n;
  return (byte)tags.get(temp.getId());
}
public void setTag(DGNode n, byte tag) {
  HeapGraphNode temp = (HeapGraphNode)n;
  tags.put(temp.getId(), tag);
}
public void setTag(Iterator iter, byte tag) {
  while (iter.hasNext()) {
    HeapGraphNode temp = (HeapGraphNode)iter.next();
    tags.put(temp.getId(), tag);
  }
}
public void setTag(TLongArrayList ids, byte tag) {
  for (int i = 0, size = ids.size(); i < size; i++) {
    tags.put(ids.get(i), tag);
  }
}
private Iterator getNodesByTag(byte tag) {
  long[] id = getRawNodesByTag(tag);
  return new HeapNodeIterator(graph, id);
}
public boolean isNodeSelected(DGNode n) {
  return getTag(n) != 0;
}
public void selectNode(DGNode n) {
  setTag(n, (byte)1);
}
/**
 * Tagging with 0 keeps the id in the map. That id still appears in getRawNodesByTag(0), but it no
 * longer counts as selected.
 */
public void deselectNode(Iterator iter) {
  setTag(iter, (byte)0);
}
public Iterator getSelectedNodes() {
  return getNodesByTag((byte)1);
}
/**
 * First fills an array sized to the whole map, then copies the cnt matching ids into an
 * exact-length result. Order follows the map's iteration order.
 */
public long[] getRawNodesByTag(byte tag) {
  long[] id = new long[tags.size()];
  int cnt = 0;
  for (TLongIntIterator iter = tags.iterator(); iter.hasNext(); ) {
    iter.advance();
    if (iter.value() == tag) {
      id[cnt++] = iter.key();
    }
  }

  long[] realId = new long[cnt];
  for (int i = 0; i < cnt; i++) {
    realId[i] = id[i];
  }
  id = null;

  return realId;
}
public boolean isIdSelected(long id) {
  return tags.get(id) != 0;
}
/**
 * The tag map is copied while the graph is shared, so tagging the clone leaves this tagger
 * unchanged.
 */
public Object clone() {
  HeapNodeTagger tagger = new HeapNodeTagger(graph);
  tagger.tags = (TLongIntHashMap)this.tags.clone();
  return tagger;
}
public int getNodeCountByTag(byte tag) {
  return getRawNodesByTag(tag).length;
}
}
