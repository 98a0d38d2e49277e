/*
 * Stands for the call tree's root as a node of root type. Its tooltip shows the execution log as
 * HTML, and its default action runs the "executionLog" action. isolate builds a detached copy of
 * the root linked to copies of its direct children. Both iterators wrap the node's own sets and
 * let the call model's iterator choose which of them to return.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPExecutionLog;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;

import java.util.TreeSet;

/**
 * Pseudonode for root.
 */
class JPRootCallNode
    extends JPCallNode
{

    public JPRootCallNode(long key, JPCallModel model, JPMethod method)
    {
        super(key, model, method);
        this.node_type= ProfilerConstants.ROOT_NODE_TYPE;
    }

    public String getTooltipText()
    {
        return JPUtil.getHtmlTooltip(JPExecutionLog.getLogText());
    }

    public void envokeDefaultAction()
    {
        DrataFen.getActionManager().invokeAction("executionLog");
    }

    public JPCallNode isolate()
    {
        // The copy gets new parent and child sets with zero counts, so the links added below stay
        // out of the live graph.
        JPCallNode dummy= (JPCallNode)this.clone();
        dummy.parents= new TreeSet(this);
        dummy.parentCount= 0;
        dummy.children= new TreeSet(this);
        dummy.childCount= 0;
        BaseModel.NodeIterator iter= childIterator();
        while (iter.hasMoreElements())
        {
            JPCallNode child= (JPCallNode)iter.nextElement();
            // Only the direct children are copied, each with new empty sets, so grandchildren are
            // not part of the result.
            child= (JPCallNode)child.clone();
            child.parents= new TreeSet();
            child.parentCount= 0;
            child.children= new TreeSet();
            child.childCount= 0;

            child.addParent(dummy);
            dummy.addChild(child);
        }
        // Runs after all children are linked, so the sizes include every copied child.
        dummy.calcSizes();
        return dummy;
    }

    public BaseModel.NodeIterator parentIterator()
    {
        // Wraps the parents' iterator as an Enumeration for the model's node iterator.
        return ((JPCallModel)this.model).createNodeIterator(new BaseNode.SunIsSillyEnumeration(this.parents.iterator()), false, false);
    }

    public BaseModel.NodeIterator childIterator()
    {
        return ((JPCallModel)this.model).createNodeIterator(new BaseNode.SunIsSillyEnumeration(this.children.iterator()), true, false);
    }
}
