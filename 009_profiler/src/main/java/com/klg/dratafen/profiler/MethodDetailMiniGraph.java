/*
 * Draws a call-path diagram for one method: up to five caller boxes in a left column, the method
 * as a red middle box, and up to five callee boxes on the right, each joined to the middle box by
 * a line. setData swaps in the inputs and repaints. paint recomputes the vertical origins from the
 * component height via calcYOrigins, then drawName labels each box.
 */
package com.klg.dratafen.profiler;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Method call path mini graph
 * 
 */
public class MethodDetailMiniGraph extends JComponent {

	private static final Color NODE_COLOUR = java.awt.Color.GRAY;
	private static final Color TEXT_COLOUR = java.awt.Color.WHITE;
	/**
	 * Entries past the first five are neither drawn nor counted in the column height.
	 */
	private static final int MAX_NODE      = 5;
	private static final int ORIGIN_X      = 20;
	private static final int ORIGIN_Y      = 10;
	private static final int NODE_WIDTH	   = 140;
	private static final int NODE_HEIGHT   = 32;
	private static final int NODE_HORIZONTAL_GAP = 10;
	/**
	 * Columns start at x = 20, 270 and 520; with 140-pixel boxes that leaves 110 pixels either
	 * side of the middle box for the joining lines.
	 */
	private static final int CHILD_X_ORIGIN = 520;
	private static final int CURRENT_X_ORIGIN = 270;
	private static final int MAX_NAME_LENGTH = 20;
	/**
	 * Both lists hold JPCallNode entries, which paint casts; setData replaces them by reference.
	 */
	private List parents = new Vector();
	private List children = new Vector();
	private JPCallNode currentMethod = null;
	private int parentOriginY;
	private int childOriginY;
	private int currentMethodOriginY;
	private static Font font = new Font("Dialog", Font.PLAIN, 12);

	/**
	 * Sets data,
	 * @param parents parents call nodes
	 * @param children children call nodes
	 * @param current the current method call node
	 */
	public void setData(List parents, List children, JPCallNode current){
		// drawName dereferences the current node, so a non-null one must be set here before
		// painting.
		this.parents = parents;
		this.children = children;
		this.currentMethod = current;
		repaint();
	}

	/**
	 * Paint methods
	 * @param g 
	 */
	public void paint(Graphics g){
		// Working on a copy keeps colour and clip changes off the caller's Graphics; the copy is
		// disposed before super.paint uses the original.
		Graphics g2d = g.create();
		Rectangle clip = g2d.getClipBounds();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
		calcYOrigins(getBounds());
		int currentX = CURRENT_X_ORIGIN;
		int currentCentreY = currentMethodOriginY + NODE_HEIGHT/2;
		// Child lines meet the middle box's right edge (270 + 140 = 410), while parent lines meet
		// its left edge; both meet it at its vertical centre.
		int childX = CURRENT_X_ORIGIN+NODE_WIDTH;
		int childCentreY = currentCentreY;
		g2d.translate(0, 0);

		/*	draw the parents */
		if (parents.size()>0){
			g2d.setColor(NODE_COLOUR);
			g2d.fillRect(ORIGIN_X, parentOriginY, NODE_WIDTH, NODE_HEIGHT);	
			g2d.drawLine(ORIGIN_X+NODE_WIDTH,parentOriginY+NODE_HEIGHT/2, currentX, currentCentreY);
			drawName(g2d, clip, (JPCallNode)parents.get(0), ORIGIN_X, parentOriginY, NODE_WIDTH, NODE_HEIGHT);		
			int lastY = parentOriginY;
			int nodeCount = parents.size()>MAX_NODE?MAX_NODE:parents.size();
			for(int i=1;i<nodeCount;i++){
				int nodeY = lastY+NODE_HEIGHT+NODE_HORIZONTAL_GAP;
				g2d.setColor(NODE_COLOUR);
				g2d.fillRect(ORIGIN_X, nodeY, NODE_WIDTH, NODE_HEIGHT);
				g2d.drawLine(ORIGIN_X+NODE_WIDTH,nodeY + NODE_HEIGHT/2,currentX,currentCentreY);
				drawName(g2d, clip, (JPCallNode)parents.get(i), ORIGIN_X, nodeY, NODE_WIDTH, NODE_HEIGHT);	
				lastY = nodeY;
			}
		}

		/*	draw the current method */
		g2d.setColor(Color.red);
		g2d.fillRect(CURRENT_X_ORIGIN, currentMethodOriginY, NODE_WIDTH, NODE_HEIGHT);		
		drawName(g2d, clip, currentMethod, CURRENT_X_ORIGIN, currentMethodOriginY, NODE_WIDTH, NODE_HEIGHT);
		
		/*	draw the children	*/
		if (children.size()>0){
			g2d.setColor(NODE_COLOUR);
			g2d.fillRect(CHILD_X_ORIGIN, childOriginY, NODE_WIDTH, NODE_HEIGHT);	
			g2d.drawLine(CHILD_X_ORIGIN,childOriginY+NODE_HEIGHT/2,childX,childCentreY);
			drawName(g2d, clip, (JPCallNode)children.get(0), CHILD_X_ORIGIN, childOriginY, NODE_WIDTH, NODE_HEIGHT);
			int lastY = childOriginY;
			int nodeCount = children.size()>MAX_NODE?MAX_NODE:children.size();
			for(int i=1;i<nodeCount;i++){
				int nodeY = lastY+NODE_HEIGHT+NODE_HORIZONTAL_GAP;
				g2d.setColor(NODE_COLOUR);
				g2d.fillRect(CHILD_X_ORIGIN, nodeY, NODE_WIDTH, NODE_HEIGHT);
				g2d.drawLine(CHILD_X_ORIGIN,nodeY + NODE_HEIGHT/2,childX,childCentreY);
				drawName(g2d, clip, (JPCallNode)children.get(i), CHILD_X_ORIGIN, nodeY, NODE_WIDTH, NODE_HEIGHT);
				lastY = nodeY;
			}
		}
		g2d.dispose();
		super.paint(g);
	}

	private void calcYOrigins(Rectangle bounds){
		int numParents  = parents.size();
		int numChildren = children.size();
		int parentHeight = 0;
		int childHeight  = 0;
		// The height of the parent boxes.
		if (numParents>0){
			// Height is n boxes plus n - 1 gaps: 3 parents give 3 * 42 - 10 = 116, so in a
			// 200-pixel component the first box sits at (200 - 116) / 2 = 42.
			parentHeight = Math.min(numParents, MAX_NODE)*(NODE_HEIGHT+NODE_HORIZONTAL_GAP)-NODE_HORIZONTAL_GAP;
		}
		if (numChildren>0){
			childHeight = Math.min(numChildren, MAX_NODE)*(NODE_HEIGHT+NODE_HORIZONTAL_GAP)-NODE_HORIZONTAL_GAP;
		}
		parentOriginY = (bounds.height-parentHeight)/2;
		// A column taller than the component, e.g. 200 pixels in 150, would start at -25, so it is
		// pinned to 10; the middle box is not pinned.
		if (parentOriginY<ORIGIN_Y){
			parentOriginY = ORIGIN_Y;
		}
		childOriginY = (bounds.height-childHeight)/2;
		if (childOriginY<ORIGIN_Y){
			childOriginY = ORIGIN_Y;
		}
		currentMethodOriginY = (bounds.height-NODE_HEIGHT)/2;
	}
	
	private void drawName(Graphics g, Rectangle clip, JPCallNode node, int x, int y, int w, int h){
		g.setColor(TEXT_COLOUR);
		g.setFont(font);
		// Clipping keeps long labels inside the box; restoring the passed clip at the end stops
		// this rectangle from cutting off later boxes' text.
		g.clipRect(x, y, w, h);
		String clazzName = node.getClazzLabel();
		String methodName = node.getMethod().getName();
		if (node.getMethod().isGrouped()){
			// don't display the class label for grouped methods.
			clazzName = "";
		}
		// A name over 20 characters is cut to 17 and given "...", giving exactly 20.
		if (clazzName.length()>MAX_NAME_LENGTH){
			StringBuffer sb = new StringBuffer(clazzName);
			sb.setLength(MAX_NAME_LENGTH-3);
			sb.append("...");
			clazzName = sb.toString();
		}
		if (methodName.length()>MAX_NAME_LENGTH){
			StringBuffer sb = new StringBuffer(methodName);
			sb.setLength(MAX_NAME_LENGTH-3);
			sb.append("...");
			methodName = sb.toString();
		}
		FontMetrics fm = g.getFontMetrics();
		int clazzNameWidth = fm.stringWidth(clazzName);
		int methodNameWidth = fm.stringWidth(methodName);
		int nameWidth = 0;
		int XX = x+2;
		// Only if both lines fit is the wider one centred, e.g. 100 pixels in a 140-pixel box
		// starts at x + 20; otherwise text starts at x + 2.
		if ((clazzNameWidth<w) && (methodNameWidth<w)){
			if (clazzNameWidth>methodNameWidth){
				nameWidth = clazzNameWidth;
			} else {
				nameWidth = methodNameWidth;
			}
			XX = x+(w-nameWidth)/2;
		}
		
		// Two lines, with the method name half a box (16 pixels) below the class name; grouped
		// methods or an empty class name get the method name alone near the centre.
		if ((!node.getMethod().isGrouped()) && (clazzNameWidth!=0)){
			int ascent =fm.getAscent();
			int YY = y + ascent;
			g.drawString(clazzName,XX,YY);
			YY = YY + (h/2);
			g.drawString(methodName,XX,YY);
		} else {
			int yOffset = 5;
			int ascent =fm.getHeight();
			int YY = y + (h/2) + (ascent/2);
			g.drawString(methodName,XX,YY-yOffset);
		}
		g.setClip(clip);
	}
}
