/*
 * Draws one caller-to-callee edge of the profiler call graph. Its data is isolated from the caller
 * node for that callee. Its background colour and tooltip come from one static metric shared by
 * all edges, so setColorMetric must run before painting or tooltips. A press re-centres on a
 * chosen end, moves the focus path to this edge and repaints. A double click without modifiers
 * brings a hidden end into view.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseGraph;
import com.klg.dratafen.profheap.BaseGraphEdge;
import com.klg.dratafen.profheap.BaseMetric;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class JPCallGraphEdge extends BaseGraphEdge {

    /**
     * Shared by every edge instance; replacing it changes the colour and tooltip of all edges.
     */
    private static BaseMetric colorMetric;

    protected JPMethodData data;

    public JPCallGraphEdge (JPCallNode from, JPCallNode to) {
        super(from, to);
        // Holds only the data of calls from the caller to this callee.
        this.data = from.isolateDataTo(to);
        onFocusPath = false;
    }

    protected static void setColorMetric (BaseMetric metric) {
        colorMetric = metric;
    }

    // returns text to display in a tooltip
    public String getTooltipText() {
        // The result reads "caller --> callee", then the metric's data tip on the next line, with
        // percentages as the display options say.
        String text = "" +
            ((JPCallNode) from).method.getName(JPMethod.PLAIN) + " --> " +
            ((JPCallNode) to).method.getName(JPMethod.PLAIN) + "\n";
        

        text += colorMetric.getDataTip (data,
            DrataFen.app.getOptions().getDisplayDataOptions().getShowPercentages());

        return JPUtil.getHtmlTooltip(text);
    }

    
    public boolean mousePressed(Graph g, GraphLayout.Edge e, MouseEvent evt) {
        JPCallGraphModel model = (JPCallGraphModel)((BaseGraph) g).getGraphModel();
        // Alt wins over Ctrl: Alt centres the caller, Ctrl the callee.
        if (evt.isAltDown()) {
            g.makeNodeCenter(e.getFrom(), false);
        } else if (evt.isControlDown()) {
            g.makeNodeCenter(e.getTo(), false);
        }

        // Clearing first leaves only this edge's focus path marked.
        model.clearFocusPath (); // clear out old focus path
        model.setFocusPath (this);
        // needed to initiate repaint
        g.doRepaint ();
        return true;
    }
    
    public boolean mouseDoubleClicked(Graph g, GraphLayout.Edge e, MouseEvent evt) {
        if (!evt.isAltDown() && !evt.isControlDown ()) {
            // The callee is checked first; the caller is centred only if the callee is already
            // fully visible.
            if (!g.isNodeFullyVisible(e.getTo())) {
                g.makeNodeCenter(e.getTo(), true);
            } else if (!g.isNodeFullyVisible(e.getFrom())) {
                g.makeNodeCenter(e.getFrom(), true);
            }
        }
        return true;
    }

    protected Color getBackgroundColor () {
        return colorMetric.getScaleColor (data);
    }
}
