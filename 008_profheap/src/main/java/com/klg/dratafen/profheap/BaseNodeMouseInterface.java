package com.klg.dratafen.profheap;

import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.event.MouseEvent;

/**
 * Interface that defines methods for mouse events for nodes.
 */
public interface BaseNodeMouseInterface
{
	/**
	 * Called when the mouse is pressed on a node
	 */
	public void mousePressed (Graph graph, GraphLayout.Node node,
		MouseEvent event);

	/**
	 * Called when the mouse is double clicked on a node
	 */
	public void mouseDoubleClicked (Graph graph, GraphLayout.Node node,
		MouseEvent event);
}
