package com.klg.dratafen.profiler;

import com.klg.dratafen.JPUtil;
import com.klg.dratafen.profheap.BaseModel;

import java.util.Enumeration;
import java.util.Vector;

public abstract class JPMethodNodeModel
    extends BaseModel
{
    protected Vector roots= new Vector();
    public JPMethodNodeModel()
    {
    }

    /**
     Declares a node to be a root node.
     @param node the node to be declared a root
     */
    public void addRoot(JPMethodNode node)
    {
        // Adding a node that is already a root should leave the list unchanged, going by the name
        // addUnique.
        JPUtil.addUnique(this.roots, node);
    }

    /**
     Checks whether a node is a root node.
     @param node the node to check
     @return true if the node is a root
     */
    public boolean isRoot(JPMethodNode node)
    {
        // Vector.indexOf compares with equals, so a node equal to a root also counts as a root.
        return (this.roots.indexOf(node) != -1);
    }

    /**
     Removes all the root nodes.
     */
    public void clearRoots()
    {
        this.roots.removeAllElements();
    }

    public JPMethodNode getMethodNode(int index)
    {
        return (JPMethodNode)getNode(index);
    }


    public BaseModel.NodeIterator createNodeIterator(Enumeration target)
    {
        return new NodeIterator(target);
    }

    /**
     Iterates over the included method nodes of an enumeration.
     */
     class NodeIterator extends BaseModel.NodeIterator
    {
        protected Enumeration target;
        protected JPMethodNode node= null;

        protected NodeIterator(Enumeration _target)
        {
            super(JPMethodNodeModel.this);
            this.target= _target;
        }

        /**
         * This advances the enumeration and skips nodes whose is_included is false. nextElement
         * only returns the node found here, so call this exactly once before each nextElement. A
         * second call without nextElement skips an included node.
         */
        public boolean hasMoreElements()
        {
            while (this.target.hasMoreElements())
            {
                this.node= (JPMethodNode)this.target.nextElement();
                if (this.node.is_included)
                {
                    return true;
                }
            }
            // Cleared so that nextElement returns null once the enumeration is exhausted.
            this.node= null;
            return false;
        }

        public Object nextElement()
        {
            return this.node;
        }
    }
}
