/*
 * Draws one graph node as a framed text box with a right-pointing triangle on each side that marks
 * parents and children. draw calls prepareDrawing, which picks colours and rebuilds the shared
 * rectangles parentTriBox, childTriBox and textBox from the node's view bounds. In a GraphPanner
 * only a filled box is drawn. Otherwise drawNodeBorder, drawBody and drawDecor run in that order,
 * and each one shrinks or reshapes those same rectangles in place. The rectangles are fields that
 * are rewritten for every node, so inParentArrow and inChildArrow rebuild them before testing a
 * point.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.GraphBorder;
import com.klg.dratafen.graph.GraphNodeRenderer;
import com.klg.dratafen.graph.GraphPanner;
import com.klg.dratafen.graph.GraphUtils;
import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

/**
 * This class draws a single object node (the box displayed for classes and objects).
 */
public class JPNodeRenderer extends GraphNodeRenderer {
	/**
	 * This is the only orientation that fillTriangle handles; any other value draws nothing.
	 */
	public static final int TRIANGLE_RIGHT = 0;
	protected Color highlightColor = Color.white;
	protected Color selectionBackgroundColor = SystemColor.textHighlight;
	protected Color selectionForegroundColor = SystemColor.textHighlightText;
	protected Dimension margin = new Dimension(2, 2);
	protected int shadowThickness = 2, focusThickness = 2;
	/**
	 * View-scale copies of the two thicknesses, recomputed from the graph's x scale on every call
	 * to setElementBounds.
	 */
	protected int viewShadowThickness = 2, viewFocusThickness = 2;
	protected int arrowWidth = 10;
	// Bounds needed to draw the element:
	protected Rectangle parentTriBox = new Rectangle();
	/**
	 * Holds view coordinates for whichever node was laid out last, so its contents are valid only
	 * right after setElementBounds.
	 */
	protected Rectangle childTriBox = new Rectangle();
	protected Rectangle textBox = new Rectangle();
	protected Rectangle focusBox = new Rectangle();
	/**
	 * Filled lazily by getDecorationSize and then kept, so later changes to the margin or
	 * thickness fields do not alter it.
	 */
	protected Dimension decorationSize = null;

	public void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	public Dimension getDecorationSize() {
		if (decorationSize == null) {
			decorationSize = new Dimension();
			// The width is the frame on both sides plus an arrow slot on each side; with the
			// defaults that is 2*(2+2+2)+2*(2+10+1)=38 by 2*(2+2+2)=12.
			decorationSize.setSize(2 * (shadowThickness + margin.width + focusThickness) + 2 * (shadowThickness + arrowWidth + 1),
					2 * (shadowThickness + margin.height + focusThickness));
		}
		return decorationSize;
	}

	public void fillTriangle(Graphics graphics, Rectangle triangleBounds, int orientation) {
		if (triangleBounds == null) return;
		if (orientation == TRIANGLE_RIGHT) fillTriangleToRight(graphics, triangleBounds);
	}

	//incoming triangleBounds points to right
	void fillTriangleToRight(Graphics graphics, Rectangle triangleBounds) {
		int nBands, remainingWidth;
		if (triangleBounds == null) return;
		if (triangleBounds.width <= 0) return;
		if (triangleBounds.height <= 0) return;
		int xVertex[] = new int[3];
		int yVertex[] = new int[3];
		int y = 0, x = 0;
		//move the triangle fill pattern forward so triangles of height 3 and 5
		//can flat face the right
		xVertex[0] = triangleBounds.x + triangleBounds.width - 1;
		// The tip sits on the middle row: for height 5 it is 2 rows below the top.
		yVertex[0] = triangleBounds.y + GraphUtils.divide(triangleBounds.height - 1, 2.0);
		xVertex[1] = xVertex[2] = triangleBounds.x;
		yVertex[1] = triangleBounds.y;
		yVertex[2] = triangleBounds.y + triangleBounds.height - 1;
		// Heights 5 and 3 get one more band than height/2 would give, so the tip ends flat; other
		// heights get one band per two rows.
		if ((triangleBounds.height == 5) && (triangleBounds.width > 2)) {
			nBands = 3;
		} else if ((triangleBounds.height == 3) && (triangleBounds.width > 1)) {
			nBands = 2;
		} else {
			nBands = triangleBounds.height / 2;
		}
		int widthBand0Band1;
		// Width 3 with two bands and width 5 with three bands both become one full column plus
		// 2-column bands; a 5x5 box gives a 5-pixel column, then two 2-column bands of 3 and 1
		// pixels.
		if ((nBands == 2) && (triangleBounds.width == 3)) {
			widthBand0Band1 = 2;
			remainingWidth = 1;
			nBands--;
		} else if ((nBands == 3) && (triangleBounds.width == 5)) {
			widthBand0Band1 = 2;
			remainingWidth = 1;
			nBands--;
		} else {
			// The width is shared evenly among the bands, and the remainder forms a leading
			// full-height strip. When the split is exact, the first band becomes that strip: 10x10
			// gives 2 full columns and then 4 bands. Height 1 gives no bands, so every column is
			// full height.
			widthBand0Band1 = (nBands > 0) ? triangleBounds.width / nBands : 0;
			remainingWidth = (nBands > 0) ? triangleBounds.width % nBands : triangleBounds.width;
			if (remainingWidth == 0) {
				remainingWidth = widthBand0Band1;
				nBands--;
			}
		}
		x = xVertex[1];
		y = yVertex[1];
		int bandBYStart = yVertex[2];
		//fill remaining triangle
		for (int i = 0; i < remainingWidth; i++) {
			graphics.drawLine(x, y, x, bandBYStart);
			x++;
		}
		//fill bands
		for (int i = 0; i < nBands; i++) {
			// Each band trims one row from the top and one from the bottom, narrowing toward the
			// tip.
			y++;
			bandBYStart--;
			for (int j = 0; j < widthBand0Band1; j++) {
				graphics.drawLine(x, y, x, bandBYStart);
				x++;
			}
		}
	}

	public static int getArrowHeight(int arrowWidth) {
		// Even widths lose one pixel so the height is odd and the tip has a single centre row: 10
		// gives 9, 7 stays 7, and zero or less gives 0.
		if (arrowWidth > 0) return arrowWidth - ((arrowWidth % 2 == 0) ? 1 : 0);
		else return 0;
	}

	public static void getArrowNotch(Rectangle arrow, Rectangle arrowFilling) {
		if (arrow == null) return;
		if (arrowFilling == null) return;
		// Keeps the left half of the filling box at full height; drawDecor passes one rectangle
		// for both arguments, so that box is halved in place.
		arrow.setLocation(arrowFilling.x, arrowFilling.y);
		arrow.setSize(GraphUtils.divide(arrowFilling.width, 2.0), arrowFilling.height);
	}

	public static void getArrowFilling(Rectangle arrowFilling, Rectangle arrow, int arrowType) {
		if (arrowFilling == null) return;
		if (arrow == null) return;
		if (arrowType == TRIANGLE_RIGHT) {
			// When both arguments are the same rectangle, as in drawDecor, that rectangle simply
			// ends up holding the inner box.
			arrowFilling.setBounds(arrow);
			// The inset depends on parity: width 10 moves by (1,1) to 7x7, and width 9 moves by
			// (1,2) to 5x5.
			if (arrow.width % 2 == 0) {
				arrow.translate(1, 1);
				arrow.setSize(arrow.width - 3, getArrowHeight(arrow.width - 3));
			} else {
				arrow.translate(1, 2);
				arrow.setSize(arrow.width - 4, getArrowHeight(arrow.width - 4));
			}
		}
	}

	public boolean hasParents(BaseNode node) {
		return node.parentCount() > 0;
	}

	public boolean hasChildren(BaseNode node) {
		return node.childCount() > 0;
	}

	public boolean inParentArrow(Graph graph, GraphLayout.Node node, MouseEvent me) {
		setElementBounds(graph, node);
		return parentTriBox.contains(me.getX(), me.getY());
	}

	public boolean inChildArrow(Graph graph, GraphLayout.Node node, MouseEvent me) {
		setElementBounds(graph, node);
		return childTriBox.contains(me.getX(), me.getY());
	}

	public void setElementBounds(Graph graph, GraphLayout.Node node) {
		Rectangle modelBounds = node.getBounds();
		graph.toViewRect(bounds, modelBounds);
		int arrowH = graph.toViewWidth(arrowWidth);
		Dimension arrowSize = new Dimension(arrowH, getArrowHeight(arrowH));
		viewShadowThickness = GraphUtils.multiply(shadowThickness, graph.getScale().x);
		viewFocusThickness = GraphUtils.multiply(focusThickness, graph.getScale().x);
		// The parent arrow sits one pixel in from the left edge and is centred vertically; view
		// bounds 0,0,100,30 with a 10-pixel view arrow give a 10x9 box at (1,10).
		parentTriBox.setBounds(bounds.x + 1, bounds.y + (bounds.height - arrowSize.height) / 2, arrowSize.width, arrowSize.height);
		// Mirrors the parent arrow one pixel in from the right edge, which in the same example
		// gives (89,10).
		childTriBox.setBounds(bounds.x + bounds.width - arrowSize.width - 1, parentTriBox.y, parentTriBox.width, parentTriBox.height);
		// The text area lies between the arrows, inset by the focus and shadow thicknesses; at
		// scale 1 the example gives (14,2) sized 72x26.
		textBox.setBounds(bounds.x + parentTriBox.width + viewFocusThickness + viewShadowThickness, bounds.y + viewFocusThickness,
				bounds.width - 2 * parentTriBox.width - 2 * viewShadowThickness - 2 * viewFocusThickness, bounds.height - 2
						* viewFocusThickness);
	}

	protected void prepareDrawing(Graph graph, GraphLayout.Node node, BaseNode bnode) {
		DynamicGraph bgraph = (DynamicGraph) graph;
		setBackgroundColor(bnode.getBackgroundColor(graph));
		setForegroundColor(bgraph.getColor(JPColorScheme.COLOR_FOREGROUND));
		setHighlightColor(bgraph.getColor(JPColorScheme.COLOR_HIGHLIGHT));
		selectionBackgroundColor = bgraph.getColor(JPColorScheme.COLOR_SELECTION);
		selectionForegroundColor = bgraph.getColor(JPColorScheme.COLOR_SELECTION);
		// Runs after the colours are set and before any drawing step, since every step reads the
		// boxes computed here.
		setElementBounds(graph, node);
	}

	protected void drawInPanner(Graph graph, Graphics graphics, GraphLayout.Node node, BaseNode bnode, BaseGraphModel graphmodel) {
		boolean isSelected = graphmodel.isNodeSelected(bnode);
		// The margin is converted to view pixels by the current scale and then forced to at least
		// 1, so the highlight frame stays visible when zoomed out.
		Dimension incr = new Dimension(GraphUtils.multiply(margin.width, graph.getScale().x),
				GraphUtils.multiply(margin.height, graph.getScale().y));
		// A node highlighted in the parent graph gets its outer fill in the highlight colour; the
		// inner fill below covers all of it except a margin-wide frame.
		boolean b3D = ((GraphPanner) graph).isParentGraphHighlightNode(node);
		Color bground = (isSelected) ? selectionBackgroundColor : backgroundColor;
		graphics.setColor((b3D) ? highlightColor : bground);
		graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		if (incr.width <= 0) incr.width = 1;
		if (incr.height <= 0) incr.height = 1;
		bounds.grow(-incr.width, -incr.height);
		graphics.setColor(bground);
		graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	protected void drawNodeBorder(Graph graph, Graphics graphics, GraphLayout.Node node, BaseNode bnode, BaseGraphModel graphmodel) {
		boolean isSelected = graphmodel.isNodeSelected(bnode);
		boolean b3D = graph.isNodeHighlighted(node);
		// The focus ring hugs textBox from outside by the focus thickness, so it must be placed
		// before textBox shrinks below.
		focusBox.setBounds(textBox);
		focusBox.grow(viewFocusThickness, viewFocusThickness);
		graphics.setColor(backgroundColor);
		graphics.fillRect(textBox.x, textBox.y, textBox.width, textBox.height);
		drawBorder(graphics, bnode.getBorderType(), viewShadowThickness, textBox, isSelected ? selectionBackgroundColor : graph
				.getBackground(), Color.black);
		if (graphmodel.isFocusNode(bnode)) {
			drawBorder(graphics, GraphBorder.PLAIN, 1, focusBox, selectionBackgroundColor, selectionBackgroundColor);
		}
		// Removes the border from textBox so that the fill below and drawBody stay inside it.
		textBox.grow(-viewShadowThickness, -viewShadowThickness);
		// Selected or highlighted nodes are flooded with the highlight or selection colour;
		// drawBody then repaints all but a margin-wide band, leaving that band as the visible
		// marker.
		if (isSelected || b3D) {
			graphics.setColor((b3D) ? highlightColor : selectionBackgroundColor);
			graphics.fillRect(textBox.x, textBox.y, textBox.width, textBox.height);
		}
	}

	protected void drawBody(Graph graph, Graphics graphics, GraphLayout.Node node, BaseNode bnode, BaseGraphModel graphmodel) {
		boolean isSelected = graphmodel.isNodeSelected(bnode);
		boolean b3D = graph.isNodeHighlighted(node);
		Color bground = backgroundColor;
		Color fground = foregroundColor;
		// Uses the unscaled margin, unlike the panner path; drawText gets the box with this inset.
		textBox.grow(-margin.width, -margin.height);
		if (isSelected || b3D) {
			graphics.setColor(bground);
			graphics.fillRect(textBox.x, textBox.y, textBox.width, textBox.height); //fill node content background
		}
		graphics.setColor(fground);
		setRenderFont(graphics, graph);
		drawText(graphics, node, textBox);
	}

	protected void drawDecor(Graph graph, Graphics graphics, GraphLayout.Node node, BaseNode bnode, BaseGraphModel graphmodel) {
		if (hasParents(bnode)) {
			//draw the parent arrow
			graphics.setColor(backgroundColor);
			// The whole triangle is painted in the node background first, so any state other than
			// the two below shows a plain triangle.
			fillTriangle(graphics, parentTriBox, TRIANGLE_RIGHT);
			// State 101 paints a smaller inner triangle in the foreground colour, and state 102
			// paints the left half in the graph background, which gives a notch.
			int parentState = graphmodel.getNodeParentState(bnode, node);
			switch (parentState) {
				case 101: {
					//retrieve the bounds of the arrow filling
					getArrowFilling(parentTriBox, parentTriBox, TRIANGLE_RIGHT);
					// parentTriBox now holds the inner box until the next setElementBounds.
					graphics.setColor(getForegroundColor());
					fillTriangle(graphics, parentTriBox, TRIANGLE_RIGHT);
					break;
				}
				case 102: {
					BaseGraph bgraph = (BaseGraph) graph;
					// When printing, the notch uses the print background instead of the on-screen
					// one.
					if (graph.isPrinting()) graphics.setColor(Graph.PRINT_BACKGROUND_COLOUR);
					else graphics.setColor(bgraph.getBackground());
					getArrowNotch(parentTriBox, parentTriBox);
					fillTriangle(graphics, parentTriBox, TRIANGLE_RIGHT);
					break;
				}
			}
		}
		if (hasChildren(bnode)) {
			//draw the children arrow
			graphics.setColor(backgroundColor);
			fillTriangle(graphics, childTriBox, TRIANGLE_RIGHT);
			int childState = graphmodel.getNodeChildState(bnode, node);
			switch (childState) {
				case 101: {
					//retrieve the bounds of the arrow filling
					getArrowFilling(childTriBox, childTriBox, TRIANGLE_RIGHT);
					graphics.setColor(getForegroundColor());
					fillTriangle(graphics, childTriBox, TRIANGLE_RIGHT);
					break;
				}
				case 102: {
					BaseGraph bgraph = (BaseGraph) graph;
					if (graph.isPrinting()) graphics.setColor(Graph.PRINT_BACKGROUND_COLOUR);
					else graphics.setColor(bgraph.getBackground());
					getArrowNotch(childTriBox, childTriBox);
					fillTriangle(graphics, childTriBox, TRIANGLE_RIGHT);
					break;
				}
			}
		}
	}

	/**
	 * Returns early on a null graph or node; otherwise the graph must be a DynamicGraph with a
	 * BaseGraphModel, and the node's model a BaseNode.
	 */
	public void draw(Graph graph, Graphics graphics, Object layoutNode) {
		if (graph == null) return;
		if (layoutNode == null) return;
		GraphLayout.Node node = (GraphLayout.Node) layoutNode;
		BaseNode bnode = (BaseNode) node.getModelNode();
		BaseGraphModel graphmodel = (BaseGraphModel) ((DynamicGraph) graph).getGraphModel();
		prepareDrawing(graph, node, bnode);
		if (graph instanceof GraphPanner) {
			drawInPanner(graph, graphics, node, bnode, graphmodel);
			return;
		}
		// The order matters: drawNodeBorder shrinks textBox for drawBody, and drawBody shrinks it
		// again for the text.
		drawNodeBorder(graph, graphics, node, bnode, graphmodel);
		drawBody(graph, graphics, node, bnode, graphmodel);
		drawDecor(graph, graphics, node, bnode, graphmodel);
	}
}
