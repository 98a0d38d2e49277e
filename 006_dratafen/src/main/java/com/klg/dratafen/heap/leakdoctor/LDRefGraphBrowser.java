/*
 * Shows a reference graph of heap objects inside the leak doctor view. It reuses the heap
 * reference graph browser but adds a pre/post color metric, drops the split view, uses its own
 * toolbar and adds a cut-edge action. The constructor hooks the graph up to help, the graph model
 * listener, the mouse listener and tooltips, and releaseReferences undoes those hooks before the
 * superclass releases its own. setModel swaps in a new heap model and keeps the color metric's
 * settings. The nested graph and model types turn off node selection, focus, highlighting and
 * double-click handling.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.Progress;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.heap.BaseDataIDWrapper;
import com.klg.dratafen.heap.HMHeapModel;
import com.klg.dratafen.heap.HMMetric;
import com.klg.dratafen.heap.HMReferenceGraph;
import com.klg.dratafen.heap.HMReferenceGraphBrowser;
import com.klg.dratafen.heap.HMReferenceGraphModel;
import com.klg.dratafen.heap.HeapColorScaleComponent;
import com.klg.dratafen.heap.HeapPrePostMetric;
import com.klg.dratafen.profheap.BaseBrowser;
import com.klg.dratafen.profheap.BaseData;
import com.klg.dratafen.profheap.BaseGraphEdge;
import com.klg.dratafen.profheap.BaseGraphModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class LDRefGraphBrowser extends HMReferenceGraphBrowser implements LeakHelper {
    private static final String LEAKDOC_BROWSER_NAME = "LD_ReferenceGraphBrowser";
    private static final String LEAKDOC_GRAPH_NAME = "LD_ReferenceGraph";
    private LeakDoctorView leakDoctor = null;

    public LDRefGraphBrowser(LeakDoctorView leakDoctor, HMHeapModel model) {
        // The superclass gets a metric under the fixed browser name; after setName has given the
        // browser that same name, a second metric built from getName() replaces it.
        super(model, new PrePostMetric(model, LEAKDOC_BROWSER_NAME),
              "PrePostColours",
              LEAKDOC_GRAPH_NAME);
        this.leakDoctor = leakDoctor;
        setName(LEAKDOC_BROWSER_NAME);
        setColorMetric(new PrePostMetric(model, getName()));

        // replace the splitter by its top component
        JComponent treeRef = (JComponent) viewSplitter.getTopComponent();
        treeRef.setBorder(BorderFactory.createEtchedBorder());
        // The splitter's top component is moved into the splitter's parent in its place, so the
        // lower pane of the splitter is no longer shown.
        JComponent containerRef = (JComponent)viewSplitter.getParent();
        containerRef.remove(viewSplitter);
        containerRef.add(treeRef);

        // Help is registered for the graph component, and releaseReferences removes it again.
        leakDoctor.setupHelp(graph, this);
        graph.setName(LEAKDOC_GRAPH_NAME);
        // listen for changes on the graph model
        graphModel.addGraphListener(this);
        graph.addGraphMouseListener(this);
        // Registering with the shared tooltip manager lets the graph and the color scale show
        // their tooltips, including PrePostMetric's data tips.
        ToolTipManager.sharedInstance().registerComponent(graph);
        if(heapColorScaleComponent!=null)
            ToolTipManager.sharedInstance().registerComponent(heapColorScaleComponent);
    }

    /**
     * Returns the color scale with the trimmed popup menu defined below.
     */
    protected HeapColorScaleComponent createColorScaleComponent(HMReferenceGraphBrowser refTree,
                                                                HMMetric metric) {
        return new ColorComponent(refTree, metric);
    }

    protected HMReferenceGraphModel createGraphModel(GraphLayout layout) {
        return new LDReferenceGraphModel(layout);
    }
    protected HMReferenceGraph createGraph(String graphName, GraphLayout layout, HMReferenceGraphModel model) {
        return new LDReferenceGraph(graphName, layout, model, this);
    }

    /**
     * Both arguments are ignored, so the toolbar always comes from the fixed browser name.
     */
    protected JPToolBar createToolBar(String toolbarResId, String name) {
        return JPToolBar.createToolBar(LEAKDOC_BROWSER_NAME);
    }

    protected void setModelRelayout(HMHeapModel model) {
        setModel(model);
        graphModel.relayoutGraph();
    }

    /**
     * removeHelp needs leakDoctor, so it runs before the field is cleared.
     */
    public void releaseReferences()  {
        leakDoctor.removeHelp(graph);
        leakDoctor = null;
        graphModel.removeGraphListener(this);
        graph.removeGraphMouseListener(this);
        super.releaseReferences();
    }

    public void writeIni() {
        super.writeIni();
        ((PrePostMetric) getColorMetric()).writeIni(LEAKDOC_BROWSER_NAME);
    }

    /**
     * The same help page is returned for every component and event.
     */
    public String getHelp(Component component, EventObject event) {
        return "on_focus_reference_graph.html";
    }

    protected void createActions() {
        // Add in our local actions
        super.createActions();
        // CutEdgeAction goes in with the edge actions, so it receives the current edge through
        // actionEdgeChanged.
        actionStateManager.addEdgeAction(new CutEdgeAction());
    }

    protected void removeActions() {
        super.removeActions();
        // Removed by name, the same name the action registers under.
        JPApplication.getActionManager().removeAction(CutEdgeAction.ACTION_NAME);
    }
    /**
     * Set the model
     */
    public void setModel(HMHeapModel model) {
        // Construct a metric for the new model
        PrePostMetric newMetric = new PrePostMetric(model, LEAKDOC_BROWSER_NAME);
        // and copy the settings of the old one
        if(getColorMetric() instanceof PrePostMetric) {
            // The name and both colors carry over, so the user's color choices survive a model
            // change; if the current metric is some other type, the new one keeps its defaults.
            PrePostMetric oldMetric = (PrePostMetric) getColorMetric();
            newMetric.setName(oldMetric.getName());
            newMetric.inUseCaseColor = oldMetric.inUseCaseColor;
            newMetric.outsideUseCaseColor = oldMetric.outsideUseCaseColor;
        }
        super.setModel(model, newMetric);
        Progress.finishProgress();
    }
    public void initState() {
    }

    static class ColorComponent extends HeapColorScaleComponent {
        public ColorComponent(HMReferenceGraphBrowser refTree, HMMetric metric) {
            super(refTree, metric);
        }

        protected void createPopupMenu() {
            super.createPopupMenu();
            // drop the package assignment item and the last two entries
            menu.remove(assignPackagePopupItem);
            menu.remove(menu.getComponentCount()-1);
            menu.remove(menu.getComponentCount()-1);
        }
    }
    static class PrePostMetric extends HeapPrePostMetric {
        public PrePostMetric(HMHeapModel heapData, String name) {
            super(heapData, name);
        }
        /**
         * The data item's first value is taken as an instance id and mapped to its class id. For
         * example, an instance whose class id is 0 keeps the fixed text; any other id gives the
         * full class name.
         */
        public String getDataTip(BaseData data, boolean selection) {
            long id = ((BaseDataIDWrapper)data).getValue(0);
            String tip = "HMMetric tip";
            id = this.data.getInstanceClassId(id);
            if (id != 0)
                tip = this.data.getFullClassName(id);
            return tip;
        }
    }

    static class LDReferenceGraphModel extends HMReferenceGraphModel {

        public LDReferenceGraphModel(GraphLayout layout) {
            super(layout);
        }
        /**
         * Reports no node as selected and no node as the focus node.
         */
        public boolean isNodeSelected(GraphModel.NodeInterface node) {
            return false;
        }
        public boolean isFocusNode(GraphModel.NodeInterface node) {
            return false;
        }
    }

    static class LDReferenceGraph extends HMReferenceGraph {
        public LDReferenceGraph(String name, 
                                GraphLayout layout, HMReferenceGraphModel model, 
                                BaseBrowser browser) {
            super(name, layout, model, browser);
        }
        protected void doubleClickNode(GraphLayout.Node node, MouseEvent e) {
            // double clicking a node does nothing
        }
        /**
         * No node is ever reported as highlighted.
         */
        public boolean isNodeHighlighted(GraphLayout.Node node) {
            return false;
        }
    }
    /**
     * Starts out enabled. After that it is enabled only while actionEdgeChanged has supplied a
     * non-null edge, and that edge is the one passed on to the view for cutting.
     */
    public class CutEdgeAction extends JPAction implements BaseGraphModel.ActionEdgeListener {
        public static final String ACTION_NAME = "rgCutEdge";

        BaseGraphEdge currentEdge;
        public CutEdgeAction() {
            super(ACTION_NAME);
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent evt) {
            leakDoctor.cutEdge(currentEdge);
        }
        public void actionEdgeChanged(BaseGraphEdge edge) {
            setEnabled(edge != null);
            this.currentEdge = edge;
        }
    }
}
