/*
 * Finds routes through a heap snapshot's reference graph to one leaking instance and turns them
 * into heap models for display. From the full graph it builds three route maps: paths to the
 * roots, a boundary map and a common-parent map. The last two may be null, and one of the three is
 * the active map, chosen by the perform methods or by setData. makeNodeRoot picks a root and keeps
 * only the paths from it to the leaking instance, recording node counts as it goes. Cutting or
 * restoring an edge changes both the full graph and the active map.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.heap.HMHeapModel;
import com.klg.dratafen.heap.HMHeapModelFactory;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import java.util.Iterator;

public class LeakDoctor {
    public static final int COMMON_PARENT_ANALYSIS = 1;
    public static final int BOUNDARY_ANALYSIS = 2;
    public static final int NO_ANALYSIS = 0;
    private HeapDataSource data;
    private HeapGraph heapGraph;
    private HeapGraph rootRouteMap;
    private HeapGraph boundaryRouteMap;
    private HeapGraph cpaRouteMap;
    /**
     * Null only while init is running or after choosing a boundary or common-parent analysis whose
     * map is null.
     */
    private HeapGraph activeRouteMap; // Points to one of the above
    private long leakingInstanceId;
    private long rootId;
    private int totalPathNodes;
    private int visiblePathNodes;
    private int analysisType; // What type of analysis we're doing at the moment
    /**
     * Stays 0 until a common-parent map has been found.
     */
    private long commonParentId;
    private boolean pathsBetweenNodes = true;
    private boolean isLinearList;

    private boolean canDoBoundaryAnalysis;
    private boolean canDoCPAAnalysis;

    public LeakDoctor(JPHeapDumpSnapshot snapshot, long leakingInstance) {
        this.data = snapshot.getHeapSnapshot();
        leakingInstanceId = leakingInstance;
        heapGraph = new HeapFullGraph(snapshot);
        init();
    }
    public HeapGraph getActiveRouteMap() {
        return activeRouteMap;
    }
    public HeapGraph getRootRouteMap() {
        return rootRouteMap;
    }
    public int getAnalysisType() {
        return analysisType;
    }
    public boolean canDoBoundaryAnalysis() {
        return canDoBoundaryAnalysis;
    }
    public boolean canDoCPAAnalysis() {
        return canDoCPAAnalysis;
    }
    public String getCommonParent() {
        return data.getInstanceName(commonParentId);
    }
    public HeapDataSource getData() {
        return data;
    }
    /**
     * getCommonParent and getLeakingInstance both read data, so they cannot be used after this.
     */
    public void nullData() {
        data = null;
    }
    public HeapGraph getHeapGraph() {
        return heapGraph;
    }
    public long getLeakingInstanceId() {
        return leakingInstanceId;
    }
    /**
     * Whether a path was found between the chosen root and the leaking instance
     */
    public boolean isPathsBetweenNodes() {
        return pathsBetweenNodes;
    }
    public boolean isLinearList() {
        return isLinearList;
    }
    public long getRootId() {
        return rootId;
    }
    public int getTotalPathNodes() {
        return totalPathNodes;
    }
    public int getVisiblePathNodes() {
        return visiblePathNodes;
    }
    public void cutEdge(HeapGraphEdge e) {
        // Pruning both graphs makes later path maps, whether built from the full graph or the
        // active map, leave out the cut edge.
        heapGraph.pruneEdge(e);
        activeRouteMap.pruneEdge(e);
    }
    public void performRootAnalysis() {
        activeRouteMap = rootRouteMap;
        analysisType = NO_ANALYSIS;
    }
    public void performBoundaryAnalysis() {
        // The map is built lazily; if it is still null, the active map becomes null too, and
        // canDoBoundaryAnalysis shows whether one exists.
        if(boundaryRouteMap==null)
            boundaryRouteMap = heapGraph.getBoundaryMap(leakingInstanceId);
        activeRouteMap = boundaryRouteMap;
        analysisType = BOUNDARY_ANALYSIS;
    }
    public void performCommonParentAnalysis() {
        if(cpaRouteMap==null) {
            cpaRouteMap = heapGraph.getCommonParentMap(leakingInstanceId);
            if(cpaRouteMap!=null)
                commonParentId = ((IHeapCommonParentMap)cpaRouteMap).getReferenceId();
        }
        activeRouteMap = cpaRouteMap;
        analysisType = COMMON_PARENT_ANALYSIS;
    }
    public void init() {
        // The root map is always built, and it is the fallback when neither of the other maps
        // exists.
        rootRouteMap  = heapGraph.getPathToRootMap(leakingInstanceId);
        activeRouteMap     = null;
        boundaryRouteMap = heapGraph.getBoundaryMap(leakingInstanceId);
        // Boundary analysis wins when its map exists, common-parent analysis comes next, and the
        // root map comes last. For example, a null boundary map and a non-null common-parent map
        // make the common-parent map active.
        if(boundaryRouteMap!=null) {
            activeRouteMap = boundaryRouteMap;
            analysisType = BOUNDARY_ANALYSIS;
            canDoBoundaryAnalysis = true;
        }
        cpaRouteMap = heapGraph.getCommonParentMap(leakingInstanceId);
        if(cpaRouteMap!=null) {
            commonParentId = ((IHeapCommonParentMap)cpaRouteMap).getReferenceId();
            canDoCPAAnalysis = true;
            if(activeRouteMap==null) {
                activeRouteMap = cpaRouteMap;
                analysisType = COMMON_PARENT_ANALYSIS;
            }
        } else if(activeRouteMap==null) {
            analysisType = NO_ANALYSIS;
            activeRouteMap = rootRouteMap;
        }
    }
    public HMHeapModel getPathBetweenMap(int depth, boolean useAlgorithms) {
        // Uses the root last set by makeNodeRoot, which is 0 before any call. Passing
        // useAlgorithms as false gives the same visible map that makeNodeRoot builds; neither
        // total nor paths flag is updated here.
        HeapGraph graph = activeRouteMap.getPathBetweenMap(rootId, leakingInstanceId, depth, !useAlgorithms);
        visiblePathNodes = graph.getNodeCount();
        isLinearList = graph.isLinearList();
        return HMHeapModelFactory.makeModelFromNodesAndEdges(heapGraph.getHeapDumpSnapshot(),graph.getRawNodes(), graph.getRawEdges());
    }
    /**
     * 
     * @param nodeIdToMakeRoot The id of the node to make the centre of the map
     * @return A heapModel of the required root
     */
    public HMHeapModel makeNodeRoot(long nodeIdToMakeRoot, int depth) {
        rootId = nodeIdToMakeRoot;
        // The first map has no depth limit and gives the total node count and whether any path
        // exists. The second is cut to depth and is the one shown, so a total of 40 might appear
        // as 12 visible nodes.
        HeapGraph pathBetweenMap = activeRouteMap.getPathBetweenMap(rootId, leakingInstanceId);
        Iterator iter = pathBetweenMap.getStartingNodes();
        pathsBetweenNodes = iter.hasNext();
        totalPathNodes = pathBetweenMap.getNodeCount();

        HeapGraph graph = activeRouteMap.getPathBetweenMap(rootId, leakingInstanceId, depth, true);
        visiblePathNodes = graph.getNodeCount();
        isLinearList = graph.isLinearList();
        return HMHeapModelFactory.makeModelFromNodesAndEdges(heapGraph.getHeapDumpSnapshot(), graph.getRawNodes(), graph.getRawEdges());
    }
    public void setData(HeapGraph rootGraph, HeapGraph boundaryGraph, HeapGraph cpaGraph, int analysisType) {
        rootRouteMap     = rootGraph;
        boundaryRouteMap = boundaryGraph;
        cpaRouteMap      = cpaGraph;
        canDoBoundaryAnalysis = boundaryRouteMap!=null;
        canDoCPAAnalysis = cpaRouteMap!=null;
        if(cpaRouteMap!=null)
            commonParentId = ((IHeapCommonParentMap)cpaRouteMap).getReferenceId();
        // An unknown type falls through to the root map, but the field below still stores the
        // value as passed.
        switch(analysisType) {
            default:
            case LeakDoctor.NO_ANALYSIS:
                activeRouteMap = rootGraph;
                break;
            case LeakDoctor.BOUNDARY_ANALYSIS:
                activeRouteMap = boundaryRouteMap;
                break;
            case LeakDoctor.COMMON_PARENT_ANALYSIS:
                activeRouteMap = cpaRouteMap;
                break;
        }
        this.analysisType = analysisType;
    }
    public void restoreAllEdges() {
        heapGraph.restoreAllPrunedEdges();
        // The active map is restored along with the full graph so the two stay in step.
        activeRouteMap.restoreAllPrunedEdges();
    }
    public void restoreEdge(HeapGraphEdge edge) {
        heapGraph.restorePrunedEdge(edge);
        activeRouteMap.restorePrunedEdge(edge);
    }
    public String getLeakingInstance() {
        return data.getInstanceName(leakingInstanceId);
    }

}
