/*
 * Draws heap graph nodes: after the standard text, it paints a small inverted ">" tag at the
 * top-left of the node rectangle for each instance whose creation time is non-zero. prepareDrawing
 * sets the renderer's colours from the graph's colour scheme before each node is drawn, and the
 * tag uses the foreground and background colours set there.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profheap.JPNodeRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class HMNodeRenderer extends JPNodeRenderer {

    /**
     * The standard text is drawn first, so the tag is painted over it. A zero creation time means
     * no tag is drawn.
     */
    public void drawText(Graphics g, GraphLayout.Node node, Rectangle rect) {
        super.drawText(g, node, rect);
        if (node == null)
            return;
        if (rect == null)
            return;

        HMHeapNode headNode = (HMHeapNode) node.getModelNode();
        if (headNode == null)
            return;

        long instanceId = headNode.getInstance();

        long activeFrom = headNode.getData().getInstanceCreationTime(instanceId);
        if (activeFrom != 0) {
            Rectangle clipBounds = g.getClipBounds();
            FontMetrics fontMetrics = g.getFontMetrics();
            Font oldFont = g.getFont();

            // A bold copy of the current font with the same name and size is used for the tag.
            Font f = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
            g.setFont(f);

            int textAscent = g.getFontMetrics().getAscent();
            int textWidth = fontMetrics.stringWidth(">");
            // Widens the tag box for italic fonts by size/3 + 1 pixels; for a 12-point font that
            // is 12/3 + 1 = 5 extra pixels.
            if (f.isItalic())
                textWidth += f.getSize() / 3 + 1;

            int textHeight = fontMetrics.getHeight();

            // Clip everything outside the tag rect.
            g.clipRect(rect.x, rect.y, textWidth, textHeight);

            // Colours are inverted: the box is filled with the foreground colour and the ">" is
            // drawn in the background colour.
            g.setColor(foregroundColor);
            // Now show the tag rect.
            g.fillRect(rect.x, rect.y, textWidth, textHeight);
            // Fill the interior of the tag rect with the current string.
            g.setColor(backgroundColor);
            g.drawString(">", rect.x, rect.y + textAscent);

            g.setClip(clipBounds);
        }

    }

    /**
     * The graph must be a DynamicGraph, as it is cast without a check. The background is replaced
     * only when the model node supplies one; otherwise the renderer keeps its previous background.
     * Both selection colours take the same scheme entry, and the element bounds are set last.
     */
    protected void prepareDrawing(Graph graph, GraphLayout.Node node, BaseNode modelNode) {
        DynamicGraph dynamicGraph = (DynamicGraph) graph ;
        // Prepare the state.

        Color bg = modelNode.getBackgroundColor( graph ) ;

        if (bg != null)
            setBackgroundColor( modelNode.getBackgroundColor( graph )) ;
        setForegroundColor( dynamicGraph.getColor(JPColorScheme.COLOR_FOREGROUND)) ;
        setHighlightColor( dynamicGraph.getColor(JPColorScheme.COLOR_HIGHLIGHT)) ;
        selectionBackgroundColor = dynamicGraph.getColor(JPColorScheme.COLOR_SELECTION) ;
        selectionForegroundColor = dynamicGraph.getColor(JPColorScheme.COLOR_SELECTION) ;

        setElementBounds( graph, node ) ;
    }
}
