/*
 * Holds the endpoints and focus state of one graph edge, and draws it with a single renderer
 * shared by every edge. When the graph asks the renderer to draw, it casts the graph to
 * DynamicGraph and the layout edge back to this model edge. It then reads the edge's focus flags
 * to pick colours from the graph's palette, and paints an optional highlight under the base line.
 * Subclasses supply the tooltip text and the base colour.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.GraphEdgeRenderer;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.GraphPanner;
import com.klg.dratafen.graph.GraphRendererInterface;
import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public abstract class BaseGraphEdge implements GraphModel.EdgeInterface,
	Comparable
{
	/**
	 * Every edge returns this same renderer, so its highlight and background colours are reset on
	 * each draw call from that edge's own state.
	 */
	private static Renderer edgeRenderer = new Renderer ();
	
	public static class Renderer extends GraphEdgeRenderer
	{
		public void draw (Graph g, Graphics gr, Object edge)
		{
			if (g == null)
				return;
			if (edge == null)
				return;
			// Panner graphs draw no edges at all.
			if (g instanceof GraphPanner)
				return;
			
			DynamicGraph dg = (DynamicGraph)g;
			GraphLayout.Edge e = (GraphLayout.Edge)edge;
			BaseGraphEdge ge = (BaseGraphEdge)e.getModelEdge();
			
			// At proxy scale only edges on the focus path are painted, and all others are skipped.
			if (g.isProxyScale() == true && ge.isOnFocusPath() ==false)
				return;
			
			//	setting the highlight color

			if (ge.isFocusEdge())
			{
				// The focus edge, back edges and other edges each take a different palette entry
				// as highlight colour.
				this.setHighlightColor(dg.getColor (6));
			}
			else
			{
				if (g.isBackedge(e))
				{
					// mark the backedges
					setHighlightColor(dg.getColor (14));
				}
				else
				{
					this.setHighlightColor (dg.getColor (7));
				}
			}

			if (ge.isOnFocusPath() || ge.isFocusEdge())
			{
				// recall the original background color
				this.setBackgroundColor (ge.getBackgroundColor ());
			}
			else	//	compute the proxy background color
			{
				this.setBackgroundColor (dg.getColor (1));
			}
			
			GraphLayout.EdgeRoute route = this.getDeviceEdgeRoute (g, e.getEdgeRoute ());
			
			// is this edge the focus edge or highlighted ?
			// if yes => draw the highlight first
			if (ge.isFocusEdge() || g.isEdgeHighlighted(e))
			{
				// The highlight is painted first so that the base line drawn afterwards sits on
				// top of it.
				gr.setColor (this.highlightColor);
				this.drawLineHighlight(gr, route.xpoints, route.ypoints, g.isUseThickLines());
			}
			
			//	back to the original background color - this IS important
			gr.setColor (this.backgroundColor);
			this.drawLine (gr, route.xpoints, route.ypoints, g.isUseThickLines());
		}
	}
	
	protected GraphModel.NodeInterface from;
	protected GraphModel.NodeInterface to;

	// whether this edge is on the current focus path
	protected boolean onFocusPath = true;
	
	protected boolean isFocus = false;
	
	public BaseGraphEdge (GraphModel.NodeInterface f, GraphModel.NodeInterface t)
	{
		from = f;
		to = t;
	}

	public GraphLayout.NodeInterface getTo()
	{
		return this.to;
	}

	public GraphLayout.NodeInterface getFrom()
	{
		return this.from;
	}

	public GraphRendererInterface getRenderer()
	{
		return edgeRenderer;
	}

	public boolean isOnFocusPath ()
	{
		return this.onFocusPath;
	}

	public void setOnFocusPath (boolean onFocusPath)
	{
		this.onFocusPath = onFocusPath;
	}

	public boolean isFocusEdge ()
	{
		return this.isFocus;
	}

	public void setFocusEdge (boolean isFocus)
	{
		this.isFocus = isFocus;
	}
	
	// 2 for the focus edge, 1 for an edge on the focus path, 0 otherwise
	public int getPriority ()
	{
		if (this.isFocus)
			return 2;
		else if (this.onFocusPath)
			return 1;
		else
			return 0;
	}

	public abstract String getTooltipText ();

	protected abstract Color getBackgroundColor ();

	public int compareTo (Object other)
	{
		// Orders by hash-code difference, so the order follows hashCode and not the endpoints or
		// priority.
		return this.hashCode() - other.hashCode ();
	}
	
	public boolean mousePressed (Graph graph, GraphLayout.Edge edge,
			MouseEvent event)
	{
		// Default mouse handlers do nothing and return false; subclasses may override them.
		return false;
	}

	public boolean mouseDoubleClicked (Graph graph, GraphLayout.Edge edge,
			MouseEvent event)
	{
		return false;
	}
}
