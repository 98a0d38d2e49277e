/*
 * Reference-graph window built on BaseGraph that can hide back edges while drawing, can be cloned
 * over the same layout, model and browser, and offers an action that copies the selected node's
 * name to the system clipboard. The toggle action finds the graph as a child of the top window,
 * flips its showBackEdges flag and updates its own extra label to match. CopyNameAction tracks
 * selection through the SelectedNodeListener callback and is enabled only while a node is
 * selected.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseBrowser;
import com.klg.dratafen.profheap.BaseGraph;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class HMReferenceGraph extends BaseGraph {

    /**
     * Back edges are shown by default; flipped only by showBackEdgesToggle.
     */
    protected boolean showBackEdges = true ;

    public HMReferenceGraph( String title,
                             GraphLayout showToPinsLayout,
                             HMReferenceGraphModel graphModel,
                             BaseBrowser browser) {
        super(title, showToPinsLayout, graphModel, browser);
        createPopupMenu();
    }

    /**
     * When hiding is on, edges that isBackedge reports are skipped entirely; all others are drawn
     * as usual.
     */
    protected void drawEdge(Graphics g, GraphLayout.Edge edge) {
        if (!showBackEdges && isBackedge(edge))
            return ;

        super.drawEdge(g, edge) ;
    }

    /**
     * The copy shares the layout, model and browser and copies only the font; showBackEdges starts
     * again at true in the new graph.
     */
    public Object clone() throws CloneNotSupportedException {
        HMReferenceGraph newGraph = new HMReferenceGraph(getName(), getGraphLayout(), (HMReferenceGraphModel) getGraphModel(), browser);
        newGraph.setFont(getFont());
        return newGraph;
    }

    /**
     * Flips the flag and repaints so drawEdge applies the new setting at once.
     */
    protected void showBackEdgesToggle() {
        showBackEdges = !showBackEdges ;
        doRepaint() ;
    }

    protected static class ShowBackEdgesToggleAction extends JPAction {
        /**
         * The label is set from whatever HMReferenceGraph is in the top window at creation; with
         * none found, the "off" label is used.
         */
        ShowBackEdgesToggleAction(String label) {
            super(label, true);
            configExtraLabel( getGraph() ) ;
        }
        public HMReferenceGraph getGraph() {
            return (HMReferenceGraph) JPUtil.getTopWindowChild(HMReferenceGraph.class);
        }
        /**
         * When no graph is found nothing is toggled, but the label is still reset to the "off"
         * form.
         */
        public void actionPerformed(ActionEvent e) {
            HMReferenceGraph window = getGraph();

            if (window != null)
                window.showBackEdgesToggle() ;
            configExtraLabel( window ) ;
        }

        /**
         * While back edges are hidden the label comes from rgShowBackEdgesOn; in every other case,
         * including a null graph, from rgShowBackEdgesOff.
         */
        private void configExtraLabel(HMReferenceGraph graph) {
            if (graph != null && !graph.showBackEdges)
                setExtraLabel(0, JPResourceManager.getInstance().getLabel("rgShowBackEdgesOn"));
            else
                setExtraLabel(0, JPResourceManager.getInstance().getLabel("rgShowBackEdgesOff"));
        }
    } // ShowBackEdgesToggleAction

    public String getDisplayName() {
        return JPResourceManager.getInstance().getLabel("referenceGraph");
    }

    /*********************************************************************************
     * CopyNameAction - copies the name of the actions node to the system clipboard.
     *********************************************************************************/
    public static class CopyNameAction extends BaseGraphModel.GraphAction implements BaseModel.SelectedNodeListener {

        /**
         * The last node reported by selectedNodeChanged; null clears it and disables the action.
         */
        private BaseNode actionNode ;

        public CopyNameAction( String name) {
            super(name) ;
        }

        public void actionPerformed(ActionEvent e) {


            if (actionNode != null) {
                // get the system clipboard
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard systemClipboard = toolkit.getSystemClipboard();

                // The selected node must be an HMHeapNode, as it is cast without a check.
                String name = ((HMHeapNode) actionNode).getCopyName() ;
                // Nothing is copied when there is no clipboard or the node gives a null name.
                if (systemClipboard != null && name != null) {
                    StringSelection contents = new StringSelection(name);
                    // No clipboard owner is passed, so no callback follows when other content
                    // replaces the copied text.
                    systemClipboard.setContents(contents, null);
                }
            }
        }

        public void selectedNodeChanged(BaseNode node) {
            actionNode = node ;
            setEnabled( actionNode != null ) ;
        }
    }


}
