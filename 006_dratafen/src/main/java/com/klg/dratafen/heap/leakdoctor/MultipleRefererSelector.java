package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.directedgraph.DGNodeSelector;
import com.klg.dratafen.directedgraph.ReadOnlySelector;

import java.util.Iterator;

/**
 * A selector which selects objects if the base selector matches and
 * they have either no referer or more than one; self references are ignored
 */
public class MultipleRefererSelector extends ReadOnlySelector {
    DGNodeSelector baseSelector;

    public MultipleRefererSelector(DGNodeSelector baseSelector) {
        this.baseSelector = baseSelector;
    }
    /**
     * Selects a node with no referers or with two or more referers other than itself. For example,
     * referers {A} or {A, self} are not selected; {} and {A, B} are.
     */
    public boolean isNodeSelected(DGNode node) {
        if(baseSelector.isNodeSelected(node)) {
            boolean isSelected = false;
            Iterator iter = node.getFromNodes();
            while(iter.hasNext()) {
                if(((HeapGraphNode)iter.next()).getId()!=((HeapGraphNode)node).getId()) {
                    // The second non-self referer settles the result, so the loop stops there.
                    if(!isSelected)
                        isSelected = true;
                    else
                        return true; // It has more than one referer
                }
            }
            return !isSelected;
        }
        return false;
    }
}
