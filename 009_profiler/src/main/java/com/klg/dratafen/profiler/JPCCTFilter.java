/*
 * Builds filters that reshape a calling-context tree held by a JPCallModel, and saves and restores
 * them through JPViewerData categories. Each static factory sets a type code and, in all but one
 * case, a MethodCriterion taken from a call node's method. apply asks the criterion for matching
 * method nodes, collects all their CCT node IDs, and hands them to the model's makeRoot or prune
 * before calling modelChanged. Persistence writes the type as a name from typeName, the enabled
 * flag, and a criterion subcategory holding its class name and body, which CriterionFactory
 * rebuilds by reflection.
 */
package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPViewerData;
import com.klg.dratafen.util.LongArray;

import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Defines a filter which can be applied to a CallGraph to modify
 * the part of the CallGraph which is shown. The primary means to
 * specify a subgraph of a CallGraph to operate on is by specifying
 * a <I>method</I> to use as the matching criterion.
 */
public class JPCCTFilter
{
    /**
     * Keys under which a filter is stored in its JPViewerData category; the constructor that takes
     * a Category reads back exactly what convertToViewerData writes under these keys.
     */
    private static final String FILTER_TYPE      = "FilterType";
    private static final String FILTER_ENABLED   = "FilterEnabled";
    private static final String FILTER_CRITERION = "FilterCriterion";
    private static final String CRITERION_CLASS    = "CriterionClass";
    private static final String CRITERION_BODY     = "CriterionBody";

    /**
     * Keys for the two properties a MethodCriterion writes inside its criterion body category.
     */
    private static final String FULL_METHOD_NAME = "FullMethodName";
    private static final String METHOD_ID        = "MethodID";

    /**
     * Type codes. Only 0 to 2 have entries in typeName, and apply acts only on 1 and 2; the codes
     * from 10 upward are set here by the factory methods and are not used by apply.
     */
    public static final int CCT_NOOP_FILTER 	           = 0;
    public static final int CCT_ISOLATE_FILTER 	           = 1;
    public static final int CCT_PRUNE_FILTER		           = 2;
    public static final int VISIBILITY_SHOW_TOP_NODES_FILTER       = 10;
    public static final int VISIBILITY_HIDE_NODE_FILTER	           = 11;
    public static final int VISIBILITY_HIDE_SUBGRAPH_FILTER        = 12;
    public static final int VISIBILITY_SHOW_TOP_PARENTS_FILTER     = 13;
    public static final int VISIBILITY_SHOW_ALL_PARENTS_FILTER     = 14;
    public static final int VISIBILITY_SHOW_TOP_CHILDREN_FILTER    = 15;
    public static final int VISIBILITY_SHOW_ALL_CHILDREN_FILTER    = 16;
    public static final int VISIBILITY_HIDE_PARENTS_FILTER         = 17;
    public static final int VISIBILITY_HIDE_CHILDREN_FILTER        = 18;
    public static final int VISIBILITY_SHOW_ONLY_SUBGRAPH_FILTER   = 19;
    public static final int VISIBILITY_SHOW_OTHER_BRANCHES_FILTER  = 20;
    public static final int VISIBILITY_SHOW_SUBGRAPH_FILTER        = 21;
    public static final int VISIBILITY_SHOW_ENTIRE_SUBGRAPH_FILTER = 22;
    public static final int VISIBILITY_SHOW_ONLY_FOCUS_PATH_FILTER = 23;
    public static final int VISIBILITY_SHOW_PATH_TO_ROOT_FILTER    = 24;
    public static final int VISIBILITY_FIT_INTO_GRAPH_FILTER       = 25;
    public static final int VISIBILITY_SHOW_TOP_PARENTS_CHILDREN_FILTER = 26;
    
    // Persisted names of the CCT filter types, indexed by type ID
    protected static String[] typeName = new String[]
    {
      "CctFilterNoop",
      "CctFilterIsolate",
      "CctFilterPrune",
    };


    /**
     * Returns the description of the type of the specified filter.
     */
    public static String getTypeName(int t)
    {
        // Any code past the end of the name table, for example VISIBILITY_HIDE_SUBGRAPH_FILTER (12
        // >= 3), is stored under the name at index 0, so it reads back as CCT_NOOP_FILTER.
        if (t >= typeName.length)
        {
            return typeName[0];
        }
        return typeName[t];
    }

    /**
     * Reverse of getTypeName, using an exact, case-sensitive match; an unknown name, or null
     * (equals(null) is false), falls back to CCT_NOOP_FILTER.
     */
    public static int getTypeID(String n)
    {
        for (int i = 0; i < typeName.length; i++)
        {
            if (typeName[i].equals(n))
            {
                return i;
            }
        }

        return CCT_NOOP_FILTER;
    }

    /**
     * The criterion matches the node's method, not the node, so apply makes every calling context
     * of that method a root, not only the one the user picked.
     */
    public static JPCCTFilter createIsolateFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();

        filter.type = CCT_ISOLATE_FILTER;
        filter.criterion = new MethodCriterion(n);

        return filter;
    }

    /**
     * Same matching as the isolate filter, but apply passes the collected IDs to model.prune.
     */
    public static JPCCTFilter createPruneFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();

        filter.type = CCT_PRUNE_FILTER;
        filter.criterion = new MethodCriterion(n);

        return filter;
    }

    /**
     * The only factory here that sets no criterion; because criterion stays null, apply returns at
     * once for this filter, and numNodes just records the requested count.
     */
    public static JPCCTFilter createVisibilityShowTopNodesFilter(int nShow)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_TOP_NODES_FILTER;
        filter.numNodes = nShow;
        return filter;
    }

    /**
     * The factories from here on differ only in the type code they set; each wraps the given
     * node's method in a new MethodCriterion.
     */
    public static JPCCTFilter createVisibilityHideNodeFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_HIDE_NODE_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowTopParentsFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_TOP_PARENTS_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowAllParentsFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_ALL_PARENTS_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowTopChildrenFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_TOP_CHILDREN_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowAllChildrenFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_ALL_CHILDREN_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityHideParentsFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_HIDE_PARENTS_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityHideChildrenFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_HIDE_CHILDREN_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityHideSubgraphFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_HIDE_SUBGRAPH_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowOnlySubgraphFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_ONLY_SUBGRAPH_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowOtherBranchesFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_OTHER_BRANCHES_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowSubgraphFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_SUBGRAPH_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowEntireSubgraphFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_ENTIRE_SUBGRAPH_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowOnlyFocusPathFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_ONLY_FOCUS_PATH_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowPathToRootFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_PATH_TO_ROOT_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityFitIntoGraphFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_FIT_INTO_GRAPH_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    public static JPCCTFilter createVisibilityShowTopParentsChildrenFilter(JPCallNode n)
    {
        JPCCTFilter filter = new JPCCTFilter();
        filter.type = VISIBILITY_SHOW_TOP_PARENTS_CHILDREN_FILTER;
        filter.criterion = new MethodCriterion(n);
        return filter;
    }

    /**
     * type holds one of the codes above, criterion picks the nodes apply works on (null means
     * apply does nothing), and enabled is only reported and compared, never tested by apply.
     */
    protected int                type;
    protected CallNodeCriterion  criterion;
    protected boolean		     enabled;

    /**
     * A default filter is an enabled no-op with no criterion, so apply leaves the model untouched.
     */
    public JPCCTFilter()
    {
        type = CCT_NOOP_FILTER;
        enabled = true;
        criterion = null;
    }

    /**
     * Missing properties fall back to the defaults: no type gives CCT_NOOP_FILTER, no enabled flag
     * gives true, and any enabled text other than "true" (case ignored, via Boolean.valueOf) gives
     * false. A missing or unloadable criterion leaves criterion null.
     */
    public JPCCTFilter(JPViewerData.Category c)
    {
        JPViewerData.Property p = c.getProperty(FILTER_TYPE);
        if (p == null)
        {
            type = CCT_NOOP_FILTER;
        }
        else
        {
            type = getTypeID(p.getValue());
        }
        p = c.getProperty(FILTER_ENABLED);
        if (p == null)
        {
            enabled = true;
        }
        else
        {
            enabled = Boolean.valueOf(p.getValue()).booleanValue();
        }

        JPViewerData.Category sub = c.getCategory(FILTER_CRITERION);
        if (sub == null)
        {
            criterion = null;
        }
        else
        {
            criterion = CriterionFactory.getInstance(sub);
        }
    }

    /**
     * The enabled flag matters only when both are disabled; if one is enabled and the other not,
     * the result still depends on type and criterion alone, so they can compare equal.
     */
    public boolean equalTo(JPCCTFilter f)
    {
        if (f == null)
        {
            return false;
        }

        // if both filters are disabled then they're the same
        if (!enabled && !f.isEnabled())
        {
            return true;
        }

        if (type != f.type)
        {
            return false;
        }

        if (criterion == null)
        {
            return f.getCriterion() == null;
        }

        return criterion.equalTo(f.getCriterion());
    }

    /**
     * The criterion subcategory is written only when there is a criterion, matching the null check
     * when it is read back.
     */
    public void convertToViewerData(JPViewerData.Category c)
    {
        c.createProperty(FILTER_TYPE, getTypeName(type));
        c.createProperty(FILTER_ENABLED, String.valueOf(enabled));
        if (criterion != null)
        {
            JPViewerData.Category cr = c.createCategory(FILTER_CRITERION);
            CriterionFactory.convertToViewerData(criterion, cr);
        }
    }

    /**
     * Determines whether this filter should be applied when calculating
     * a CCT.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Returns the criterion this filter uses to determine the section
     * of the CCT it acts upon.
     */
    public CallNodeCriterion getCriterion()
    {
        return criterion;
    }

    /**
     * Sets the criterion this filter uses to determine the section
     * of the CCT it acts upon.
     */
    public void setCriterion(CallNodeCriterion n)
    {
        criterion = n;
    }


    /**
     * Written only by createVisibilityShowTopNodesFilter; nothing in this class reads it.
     */
    protected int numNodes;



    /**
     * Does not test enabled, so a caller that wants disabled filters skipped has to check
     * isEnabled first.
     */
    public void apply(JPCallModel model)
    {

        if (criterion == null || type == CCT_NOOP_FILTER)
        {
            return;
        }
        // When nothing matches, the switch is skipped but modelChanged is still called below.
        Vector matches = criterion.findMatches(model);
        if (matches != null && !matches.isEmpty())
        {
            // The initial size assumes about five CCT nodes per matched method node.
            LongArray rootIDs = new LongArray(matches.size() * 5);
            for (int i = 0; i < matches.size(); i++)
            {
                // A method node can stand for several CCT nodes, one per calling context, so the
                // IDs of all of them are gathered into one array before the model is changed once.
                rootIDs.addAll(((JPCallNode)matches.elementAt(i)).
                               getCCTNodes());
            }
            switch (type)
            {
                case CCT_ISOLATE_FILTER:
                    model.makeRoot(rootIDs);
                    break;
                case CCT_PRUNE_FILTER:
                    model.prune(rootIDs);
                    break;
                // Visibility type codes that have a criterion leave here, so modelChanged is not
                // called for them.
                default:
              		return;
            }

        }
        // Reached after an isolate or prune, or when the criterion matched no nodes.
        model.modelChanged();
        return;
    }


    /**
     * Criterion used to determine what part of a CCT to apply a
     * filter to.
     */
    public static interface CallNodeCriterion
    {
        /**
         * Produces the set of nodes that meet this criterion
         * @return a vector of nodes that meet the criterion.
         */
        Vector findMatches(JPCallModel model);

        /**
         * Initializes the criterion from the properties specified.
         */
        void init(JPViewerData.Category props);

        /**
         * Creates a serial description of this instance. This is
         * used by the viewer data persistance mechanism to persist
         * filters.
         */
        void convertToViewerData(JPViewerData.Category c);

        /**
         * Determines whether the specified criterion is equivalent
         * to this criterion for filtering purposes; that is, if the
         * criteria would produce the same nodes in a model.
         * <p>
         * Note: Persistance of a filter and an equality comparison
         * can only be validly done when the model is initialized with
         * the same data file as the model for which the criterion was
         * created.
         */
        boolean equalTo(CallNodeCriterion c);
    }



    /**
     * Creates criteria from their stored class name and body properties,
     * and stores them the same way.
     */
    static protected class CriterionFactory
    {
        /**
         * Failures while rebuilding a criterion are logged here at FINE level.
         */
        private final static Logger GENERAL = Logger.getLogger(JPLogger.GENERAL.getName());

        /**
         * Every failure listed below, including a missing class property (NullPointerException),
         * yields null, so the owning filter ends up with no criterion and apply does nothing. The
         * body category is passed to init as returned, possibly null.
         */
        protected static CallNodeCriterion getInstance(JPViewerData.Category c)
        {
            CallNodeCriterion n = null;
            try
            {
                // Passing false delays static initialization until newInstance, where an
                // ExceptionInInitializerError is then caught below.
                Class cl = Class.forName(c.getProperty(CRITERION_CLASS).getValue(), false,
                                         CriterionFactory.class.getClassLoader());
                // only criterion classes may be instantiated from stored data
                if (!CallNodeCriterion.class.isAssignableFrom(cl))
                {
                    throw new ClassCastException(cl.getName());
                }
                // Needs an accessible no-argument constructor; MethodCriterion declares one and
                // EntryPointCriterion has the default one. Without it InstantiationException or
                // IllegalAccessException follows.
                n = (CallNodeCriterion) cl.newInstance();
                n.init(c.getCategory(CRITERION_BODY));
            }
            // a filter couldn't be created, return null
            catch (IllegalAccessException e)
            {
                n = null;
                GENERAL.log(Level.FINE, "getInstance failed", e);
            }
            catch (InstantiationException e)
            {
                n = null;
                GENERAL.log(Level.FINE, "getInstance failed", e);
            }
            catch (ExceptionInInitializerError e)
            {
                n = null;
                GENERAL.log(Level.FINE, "getInstance failed", e);
            }
            catch (SecurityException e)
            {
                n = null;
                GENERAL.log(Level.FINE, "getInstance failed", e);
            }
            catch (NullPointerException e)
            {
                n = null;
                GENERAL.log(Level.FINE, "getInstance failed", e);
            }
            catch (ClassCastException e)
            {
                n = null;
                GENERAL.log(Level.FINE, "getInstance failed", e);
            }
            catch (ClassNotFoundException e)
            {
                n = null;
                GENERAL.log(Level.FINE, "getInstance failed", e);
            }

            return n;
        }

        /**
         * The runtime class name is stored so getInstance can recreate the same criterion class
         * before its body is read by init.
         */
        protected static void convertToViewerData(CallNodeCriterion n,
                                                  JPViewerData.Category c)
        {
            c.createProperty(CRITERION_CLASS,
                             n.getClass().getName());
            n.convertToViewerData(c.createCategory(CRITERION_BODY));
        }
    }



    /**
     * Selects all nodes in the CCT that correspond to a specific
     * method.
     */
    public static class MethodCriterion implements CallNodeCriterion
    {
        /**
         * methodID of -1 means the ID is not known and nodes are matched by full name instead.
         */
        protected long methodID;
        protected String fullMethodName;

        public MethodCriterion()
        {
            fullMethodName = null;
            methodID = -1;
        }

        /**
         * Both values are kept: the ID gives a direct lookup, and the name is what still matches
         * after being read back from stored data, where init may leave the ID at -1.
         */
        public MethodCriterion(JPCallNode n)
        {
            JPMethod m = n.getMethod();
            this.methodID = m.getID();
            this.fullMethodName = m.getFullName();
        }

        /**
         * Once a name match is found its ID is cached, so from then on only nodes with that exact
         * ID match. A null name never matches, because equals(null) is false.
         */
        private boolean matches(JPCallNode n)
        {
            if (this.methodID != -1)
            {
                return (n.getMethod().getID() == methodID);
            }

            if (n.getMethod().getFullName().equals(this.fullMethodName))
            {
                this.methodID = n.getMethod().getID();
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * With a known ID the model returns at most one node through findMethodNode(id, true).
         * Otherwise every node is scanned; since matches caches the ID on the first hit, the rest
         * of the scan compares IDs.
         */
        public Vector findMatches(JPCallModel model)
        {
            Vector v = new Vector();
            if (this.methodID != -1)
            {
                JPCallNode n = model.findMethodNode(this.methodID, true);
                if (n != null)
                {
                    v.add(n);
                }
            }
            else
            {
                Enumeration e = model.getNodes();
                while (e.hasMoreElements())
                {
                    JPCallNode n = (JPCallNode) e.nextElement();
                    if (matches(n))
                    {
                        v.add(n);
                    }
                }
            }
            return v;
        }

        /**
         * If the ID property is absent, methodID keeps its current value, which is -1 after the
         * no-argument constructor that getInstance uses. An unparseable ID also gives -1, forcing
         * a name lookup.
         */
        public void init(JPViewerData.Category c)
        {
            fullMethodName = c.getPropertyValue(FULL_METHOD_NAME);
            try
            {
                if (c.getPropertyValue(METHOD_ID) != null)
                {
                    methodID = Long.parseLong(c.getPropertyValue(METHOD_ID));
                }
            }
            catch (NumberFormatException e)
            {
                methodID = -1;
            }
        }

        /**
         * A null name is stored as an empty string, and the ID is written even when it is -1.
         */
        public void convertToViewerData(JPViewerData.Category c)
        {
            c.createProperty(FULL_METHOD_NAME,
                             fullMethodName == null ? "" : fullMethodName);
            c.createProperty(METHOD_ID, String.valueOf(methodID));
        }

        /**
         * Only full method names are compared and IDs are ignored, so criteria built from the same
         * method name are equal even when their IDs differ.
         */
        public boolean equalTo(CallNodeCriterion c)
        {
            if (c == null) return false;
            if (!(c instanceof MethodCriterion))
            {
                return false;
            }

            MethodCriterion m = (MethodCriterion) c;
            return fullMethodName.equals(m.fullMethodName);
        }

    }

    /**
     * Selects all nodes in the CCT that correspond to a top level entry
     * point onto the Java stack.
     */
    public static class EntryPointCriterion implements CallNodeCriterion
    {
        /**
         * Selects nodes that report themselves as entry points; no method identity is involved.
         */
        private boolean matches(JPCallNode n)
        {
            return n.isEntryPoint();
        }

        /**
         * Always scans every node in the model, since there is no ID to look up.
         */
        public Vector findMatches(JPCallModel model)
        {
            Vector v = new Vector();
            Enumeration e = model.getNodes();

            while (e.hasMoreElements())
            {
                JPCallNode n = (JPCallNode) e.nextElement();
                if (matches(n))
                {
                    v.add(n);
                }
            }

            return v;
        }

        /**
         * Holds no state, so there is nothing to read; the body category it is given stays unused.
         */
        public void init(JPViewerData.Category c)
        {
            ;
        }

        /**
         * Writes nothing, so its stored body category is empty, which init accepts.
         */
        public void convertToViewerData(JPViewerData.Category c)
        {
            ;
        }

        /**
         * Any two EntryPointCriterion instances are equal, since they select the same nodes.
         */
        public boolean equalTo(CallNodeCriterion c)
        {
            if (c == null) return false;
            if (!(c instanceof EntryPointCriterion))
            {
                return false;
            }

            return true;
        }
    }


}
