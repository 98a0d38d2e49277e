package com.klg.dratafen.graph;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JScrollBar;

/**
 * This class is just a small sub-class of the GraphScrolledWindow. It makes sure
 * that the <code>JScrollBar.UnitIncrement</code> is kept up to date.
 * 
 * 
 */
public class GraphWindow extends GraphScrolledWindow {

	Graph graph;

	private ComponentListener componentResizedListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			updateHorizontalScrollBarIncrement();
			updateVerticalScrollBarIncrement();
		}
	};

	/**
	 * Creates a GraphWindow with the given name showing the given Graph component.
	 * 
	 */
	public GraphWindow(String Name, Graph jgComp) {
		// super() leaves the name unset; it is set next.
		super();
		addComponentListener(componentResizedListener);
		setName(Name);
		// The viewport is set here so it exists before addNotify adds it.
		setGraph(jgComp);
	}

	/**
	 * This method sets the viewported Graph component
	 * 
	 */
	public void setGraph(Graph jgComp) {
		graph = jgComp;
		jgComp.setDoubleBufferedViewport(true); // jgComp now is responsible to implement
		// double buffered
		jgComp.setGraphWindow(this);
		viewport = jgComp;
		validate();
	}

	/**
	 * This method returns the viewported Graph component
	 * 
	 */
	public Graph getGraph() {
		return graph;
	}

	/**
	 * The superclass resets the unit increment to 10, so the size-based increment is reapplied
	 * afterwards.
	 */
	protected void setHorizScrollbarValues(int origin, int extent, int min, int max) {
		super.setHorizScrollbarValues(origin, extent, min, max);
		updateHorizontalScrollBarIncrement();
	}

	protected void setVertScrollbarValues(int origin, int extent, int min, int max) {
		super.setVertScrollbarValues(origin, extent, min, max);
		updateVerticalScrollBarIncrement();
	}

	/**
	 * sets an appropriate scroll increment for the horizontal scroll bar depending on
	 * the windows dimension
	 * 
	 */
	protected void updateHorizontalScrollBarIncrement() {
		JScrollBar h = getHorizScrollbar();
		if (h.isVisible()) {
			// One twentieth of the window size, with a minimum of 10; a width of 600 gives 30.
			// Hidden bars are left unchanged.
			h.setUnitIncrement(Math.max(10, this.getSize().width / 20));
		}
	}

	/**
	 * sets an appropriate scroll increment for the vertical scroll bar depending on
	 * the windows dimension
	 * 
	 */
	protected void updateVerticalScrollBarIncrement() {
		JScrollBar v = getVertScrollbar();
		if (v.isVisible()) {
			v.setUnitIncrement(Math.max(10, this.getSize().height / 20));
		}
	}
}
