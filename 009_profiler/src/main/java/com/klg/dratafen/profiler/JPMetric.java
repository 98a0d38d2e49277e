/*
 * Ranks the method nodes of a call model by one metric type and formats that metric's values as
 * tooltips. reset rebuilds the ranking: sort fills an index array in comparator order and sets the
 * scale maximum from the first entry, and getTopNodes then reads the head of that array. Two
 * static one-slot caches hand back the last metric built for a given model instance and type.
 * isExpensive marks a node whose percentage of the metric maximum is above a fixed threshold.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.profheap.BaseData;
import com.klg.dratafen.profheap.BaseMetric;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;

import java.util.Vector;

public class JPMetric
    extends BaseMetric
{
   /**
    * Used by getTopNodes when the caller asks for zero or fewer nodes.
    */
   protected static final int DEFAULT_TOP_NUM= 20;

    /**
     * Model indexes of method nodes in sorted order; rebuilt by sort and read by getTopNodes, so
     * sort must have run before that call.
     */
    protected int[] indexes;
    protected JPMethodNode.MethodNodeComparator methodComparator;
    /**
     * Each cache holds only the last metric built, and the two are separate, so getMetric and
     * getBaseMetric can return different instances for the same model and type.
     */
    private static JPMetric lastUsed;
    private static BaseMetric lastBaseUsed;

    public JPMetric(JPCallModel model, int type)
    {
        super(model, type);
    }

    public static BaseMetric getBaseMetric(JPCallModel model, int type)
    {
        // The model is compared by identity, so an equal but distinct model still builds a new
        // metric; switching back and forth between two types also replaces the cached metric on
        // every call.
        if (lastBaseUsed != null && lastBaseUsed.model == model &&
            lastBaseUsed.type == type)
        {
            return lastBaseUsed;
        }
        lastBaseUsed= new JPMetric(model, type);
        return lastBaseUsed;
    }

    public static JPMetric getMetric(JPCallModel model, int type)
    {
        if (lastUsed != null && lastUsed.model == model &&
            lastUsed.type == type)
        {
            return lastUsed;
        }
        lastUsed= new JPMetric(model, type);
        return lastUsed;
    }

    public boolean reset()
    {
        {
            boolean is_ok= super.reset();
            // When the base reset fails, the previous ordering and scale are left unchanged.
            if (!is_ok)
            {
                return is_ok;
            }
            this.sort();
            return true;
        }
    }

    protected void sort()
    {
        if (this.model == null)
        {
            return;
        }

        JPCallModel mdl= (JPCallModel)this.model;
        // Sized to the model's node count, so the ranking covers every node the model reports at
        // this moment.
        this.indexes= new int[mdl.nodeCount(false)];
        Vector nodes= this.model.setupSortNodes(this.indexes);
        this.methodComparator= new JPMethodNode.MethodNodeComparator(false, this.type, nodes);
        this.model.sortNodes(this.methodComparator, this.indexes);
        if (this.indexes.length > 0)
        {
            // The value of the first node in sorted order becomes the scale maximum; an empty
            // model leaves the scale as it was.
            this.scale.setMaximum(mdl.getMethodNode(this.indexes[0]).data.getValue(this.type));
        }
    }

    public Vector getTopNodes(int num)
    {
        if (num <= 0)
        {
            num= DEFAULT_TOP_NUM;
        }
        // Worked example: num 0 becomes 20, and with 7 nodes it is cut to 7; num 50 with 100 nodes
        // stays 50.
        num= Math.min(num, this.model.nodeCount(false));
        Vector methods= new Vector(num);
        for (int i= 0; i < num; i++)
        {
            methods.addElement(((JPCallModel)this.model).getMethodNode(this.indexes[i]));
        }
        return methods;
    }

    protected JPMethodNode.MethodNodeComparator getMethodComparator()
    {
        return this.methodComparator;
    }

    public String getDataTip(BaseData data, boolean longString)
    {
        JPMethodData md= (JPMethodData)data;
        String tip= "";
        JPCCTSnapshot snapshot= (JPCCTSnapshot)JPConsole.instance.getCurrentSnapshot(1, true);
        // The first line is the long form of this metric's value, and a calls line follows unless
        // the metric is the call count itself.
        tip= new StringBuffer().append(tip).append(md.getString(this.type, true, longString, snapshot.getCallModel())).append("\n").toString();
        if (this.type != JPEnum.CALLS)
        {
            tip= new StringBuffer().append(tip).append(md.getString(JPEnum.CALLS, true, false, snapshot.getCallModel())).append("\n").toString();
        }
        return tip;
    }

    public String getShortDataTip(BaseData data)
    {
        JPMethodData md= (JPMethodData)data;
        String tip= "";
        JPCallModel jcm= ((JPCCTSnapshot) JPConsole.instance.getCurrentSnapshot(1, true)).getCallModel();
        tip= new StringBuffer().append(tip).append(md.getString(this.type, false, false, jcm)).toString();
        return tip;
    }

    public String getRangeTip(long low, long high)
    {
        // Puts the high value before the low one, then the unit label of the scale type, in the
        // form "<range> high - low unit".
        return new StringBuffer().append(JPResourceManager.getInstance().getLabel("range")).append(" ").append(JPMethodData.formatValue(high, this.scale.getType())).append(" - ").append(JPMethodData.formatValue(low, this.scale.getType())).append(" ").append(JPMethodData.getUnitString(this.scale.getType())).toString();
    }


    public boolean isExpensive(JPCallNode node)
    {
        // Node types 2 and 3 are never expensive.
        if ((node.getNodeType() == ProfilerConstants.THREAD_NODE_TYPE) || (node.getNodeType() == ProfilerConstants.ROOT_NODE_TYPE))
        {
            return false;
        }
        double p= node.data.getPercentage(this.type, this.getMaximum());
        switch (this.type)
        {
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
            // Worked example: a node with p of 0.05 counts as expensive and one with 0.02 does
            // not; types that are not listed are never expensive.
            return (p > 0.03);
        default:
            return false;
        }
    }
 }
