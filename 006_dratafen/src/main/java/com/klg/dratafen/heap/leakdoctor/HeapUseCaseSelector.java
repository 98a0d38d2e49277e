package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.directedgraph.ReadOnlySelector;

/**
 * An DGNodeSelector that selects nodes not instantiated during a use case.
 */

public class HeapUseCaseSelector extends ReadOnlySelector {
/**
 * Selects instances whose creation time is 0 or below.
 */
public boolean isNodeSelected(DGNode node) {
  HeapGraphNode hgn = (HeapGraphNode)node;

  return !hgn.isCreatedWithinUseCase();
}
}
