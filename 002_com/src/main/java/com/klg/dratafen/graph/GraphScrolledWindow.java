package com.klg.dratafen.graph;

import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Lays out a Graph viewport and two scrollbars by hand in doLayout; setLayout is disabled, so no
 * layout manager ever takes part.
 */
public class GraphScrolledWindow extends JComponent implements KeyListener, AdjustmentListener,
		MouseWheelListener {

	/**
	 * The size of the scrollbars
	 */
	public final static int SB_SIZE = 16;

	public final static int DISPLAY_AS_NEEDED = 0;

	public final static int DISPLAY_ALWAYS = 1;

	public final static int DISPLAY_NONE = 2;

	public final static int DISPLAY_VERTICAL_ONLY = 3;

	public final static int DISPLAY_HORIZONTAL_ONLY = 4;

	/**
	 * The scrollbars we used.
	 */
	private JScrollBar vert_sb = new JScrollBar(JScrollBar.VERTICAL);

	private JScrollBar horiz_sb = new JScrollBar(JScrollBar.HORIZONTAL);

	/**
	 * How do we want to display the scrollbars
	 */
	int sb_display = DISPLAY_AS_NEEDED;

	/**
	 * The offset for the scrollbars.
	 * 
	 */
	int sb_offset = 0;

	/**
	 * The component (normally a Graph) that is embedded in the ScrolledWindow.
	 */
	protected Graph viewport;

	/**
	 * True when the viewport can be smart scrolled.
	 */
	protected boolean smartscroll = true;

	/**
	 * A vector containing GraphWindowLayoutListeners
	 * 
	 */
	protected Vector graphWindowLayoutListener = new Vector();

	public GraphScrolledWindow() {
		this(null);
	}

	public GraphScrolledWindow(String Name) {
		if (Name != null) {
			setName(Name);
		}
		setLayout(null); // by default
		// At 8 bits per pixel or less, smart scrolling is off and every scroll repaints the whole
		// drawing area instead of copying pixels.
		if (Toolkit.getDefaultToolkit().getColorModel().getPixelSize() <= 8) {
			smartscroll = false;
		}

		addInternal(vert_sb);
		vert_sb.addAdjustmentListener(this);
		addInternal(horiz_sb);
		horiz_sb.addAdjustmentListener(this);

		addMouseWheelListener(this);

	}

	/**
	 * Method to get the width of the viewport, it is protected so it can be used by
	 * sub-classes.
	 * 
	 */
	protected int getViewportWidth() {
		return viewport.getPreferredSize().width;
	}

	/**
	 * Method to get the height of the viewport, it is protected so it can be used by
	 * sub-classes.
	 * 
	 */
	protected int getViewportHeight() {
		return viewport.getPreferredSize().height;
	}

	/**
	 * Adds an internal component, unless it is already a child of this window.
	 * 
	 * @param c
	 */
	protected void addInternal(JComponent c) {
		if (c.getParent() != this) {
			// The parent check keeps a component from being added twice when addNotify runs more
			// than once.
			super.addImpl(c, null, -1);
		}
	}

	/**
	 * Overriden, the viewport is added when the GraphScrolledWindow becomes
	 * displayable.
	 * 
	 */
	public void addNotify() {
		// The viewport must be set before this window becomes displayable; a null viewport throws
		// here.
		addInternal(viewport);
		super.addNotify();
	}

	public JScrollBar getVertScrollbar() {
		return vert_sb;
	}

	public JScrollBar getHorizScrollbar() {
		return horiz_sb;
	}

	protected void setHorizScrollbarValues(int origin, int extent, int min, int max) {
		// The extent is capped to the range, so for min 0, max 300 and extent 500 the extent
		// becomes 300. The block increment equals the visible extent, so a page step moves one
		// screenful.
		extent = Math.min(max - min, extent);
		horiz_sb.setValues(origin, extent, min, max);
		horiz_sb.setBlockIncrement(extent);
		horiz_sb.setUnitIncrement(10);
	}

	protected void setVertScrollbarValues(int origin, int extent, int min, int max) {
		extent = Math.min(max - min, extent);
		vert_sb.setValues(origin, extent, min, max);
		vert_sb.setBlockIncrement(extent);
		vert_sb.setUnitIncrement(10);
	}

	protected void reshapeViewport(int x, int y, int width, int height) {
		viewport.setBounds(x, y, width, height);
	}

	//
	// this does most of the work laying out the scrolled window
	//
	public void doLayout() {

		boolean sb_vert = false;
		boolean sb_horiz = false;
		int horiz_width = 0;
		int vert_height = 0;
		int horiz_origin, vert_origin;

		// The viewport's preferred size is the full scrollable content size.
		int vp_width = getViewportWidth();
		int vp_height = getViewportHeight();

		GraphLayout gl = viewport.getGraphLayout();

		int avail_width, avail_height;
		synchronized (this) {
			avail_width = getSize().width - getInsets().left - getInsets().right;
			avail_height = getSize().height - getInsets().top - getInsets().bottom;

			int vt_height = avail_height;
			int hz_width = avail_width;

			// set the defaults, in case both bars are not needed
			if (sb_display == DISPLAY_NONE) {
				sb_horiz = false;
				sb_vert = false;
			} else if (sb_display == DISPLAY_ALWAYS) {
				sb_horiz = true;
				sb_vert = true;
			} else if (vt_height >= vp_height && hz_width >= vp_width && sb_display == DISPLAY_AS_NEEDED) {
				sb_horiz = false;
				sb_vert = false;
			} else {
				sb_vert = sb_display != DISPLAY_HORIZONTAL_ONLY;
				sb_horiz = sb_display != DISPLAY_VERTICAL_ONLY;

				// just calculate, which bar we might be needing!
				int needHoriz = vp_width > hz_width || sb_display == DISPLAY_HORIZONTAL_ONLY ? 1 : 0;

				if (needHoriz != 0) {
					vt_height -= (SB_SIZE + sb_offset);
				}
				// Under DISPLAY_VERTICAL_ONLY the vertical bar stays even when the content fits.
				if (vp_height <= vt_height && sb_display != DISPLAY_VERTICAL_ONLY) {
					sb_vert = false;
				} else {
					hz_width -= (SB_SIZE + sb_offset);
				}

				// now do the real check, if we have them
				if (vp_width <= hz_width && sb_display != GraphScrolledWindow.DISPLAY_HORIZONTAL_ONLY) {
					sb_horiz = false;
				}
			}

			// Each shown bar takes SB_SIZE + sb_offset from the viewport. A bar spans the full
			// side only when the other bar is hidden. With both bars on 400x300, the viewport is
			// 384x284.
			int vh = sb_horiz ? avail_height - (SB_SIZE + sb_offset) : avail_height;
			int hw = sb_vert ? avail_width - (SB_SIZE + sb_offset) : avail_width;

			if (sb_horiz) {
				horiz_width = !sb_vert ? avail_width : hw;
			}
			if (sb_vert) {
				vert_height = !sb_horiz ? avail_height : vh;
			}

			avail_height = vh;
			avail_width = hw;
		}

		int horiz_min, horiz_max, horiz_valsize;
		int vert_min, vert_max, vert_valsize;

		int bw, bh;
		bw = getInsets().left;
		bh = getInsets().top;

		int x, y, dx, dy;
		int old_dx, old_dy;

		synchronized (this) { // special treatment, if the GraphLayout has a
			// preferred viewed location
			old_dy = dy = vert_sb.getValue();
			if (gl.hasPreferredLoc()) {

				// The target device row is the fixed device y, or else the middle. It is clamped
				// between the top and bottom margins only when they leave room.
				y = gl.hasFixDeviceLoc() ? gl.getFixDeviceY() : avail_height / 2;

				// system margins (top and bottom)
				int ysystop = viewport.toViewHeight(gl.getPreferredMargin(GraphLayout.MARGIN_NORTH));
				int ysysbot = viewport.toViewHeight(gl.getPreferredMargin(GraphLayout.MARGIN_SOUTH));

				// when we can actually scroll
				if (ysystop < avail_height - ysysbot) {
					if (y < ysystop) {
						y = ysystop;
					}
					if (y > avail_height - ysysbot) {
						y = avail_height - ysysbot;
					}
				}
				// The offset puts the preferred world y at the target row, clamped to [0,
				// vp_height - avail_height]. For example, world 500, row 150, content 1000 and
				// view 284 give dy 350. If the content fits, the result is 0.
				dy = Math.max(0, Math.min(viewport.toViewHeight(gl.getPreferredWorldY()) - y, vp_height
						- avail_height));
			} else {

				// Re-clamp the current value after a resize. A value of 700 with content 1000 and
				// view 400 becomes 600.
				dy = Math.max(0, Math.min(dy, vp_height - avail_height));

			}
			// Scroll only on a change, to avoid a needless copy and repaint.
			if (dy != old_dy) {
				scrollVertical(null, dy);
			}

			vert_origin = dy; // save it for the graphWindowLayoutListener

			// Calculate the scrollbar values from the given values
			vert_min = 0;
			// The scrollbar range excludes the viewport's insets.
			vert_max = vp_height - (viewport.getInsets().top + viewport.getInsets().bottom);
			vert_valsize = avail_height - (viewport.getInsets().top + viewport.getInsets().bottom);
		}

		// set the scrollbar values
		setVertScrollbarValues(dy, vert_valsize, vert_min, vert_max);

		synchronized (this) { // special treatment, if the GraphLayout has a
			// preferred viewed location
			old_dx = dx = horiz_sb.getValue();
			if (gl.hasPreferredLoc()) {

				x = gl.hasFixDeviceLoc() ? gl.getFixDeviceX() : avail_width / 2;

				// system margins (left and right)
				int xsysleft = viewport.toViewWidth(gl.getPreferredMargin(GraphLayout.MARGIN_WEST));
				int xsysright = viewport.toViewWidth(gl.getPreferredMargin(GraphLayout.MARGIN_EAST));

				// when we can actually scroll
				if (xsysleft < avail_width - xsysright) {
					if (x < xsysleft) {
						x = xsysleft;
					}
					if (x > avail_width - xsysright) {
						x = avail_width - xsysright;
					}
				}
				dx = Math.max(0, Math.min(viewport.toViewWidth(gl.getPreferredWorldX()) - x, vp_width
						- avail_width));
			} else {
				dx = Math.max(0, Math.min(dx, vp_width - avail_width));
			}
			if (dx != old_dx) {
				scrollHorizontal(null, dx);
			}

			horiz_origin = dx; // save it for the graphWindowLayoutListener

			// Calculate the scrollbar values from the given values
			horiz_min = 0;
			horiz_max = vp_width - (viewport.getInsets().left + viewport.getInsets().right);
			horiz_valsize = avail_width - (viewport.getInsets().left + viewport.getInsets().right);
		}

		// The preferred location is used once; later layouts keep the current scroll position.
		gl.clearPreferredLoc();

		// now set the scrollbar values
		setHorizScrollbarValues(dx, horiz_valsize, horiz_min, horiz_max);

		reshapeViewport(bw, bh, avail_width, avail_height);

		Point pt = viewport.getLocation();
		Dimension ps = viewport.getSize();

		if (sb_vert) {
			// Bars sit right of and below the viewport, separated by sb_offset.
			vert_sb.setBounds(pt.x + ps.width + sb_offset, pt.y, SB_SIZE, vert_height);
		}
		vert_sb.setVisible(sb_vert);

		if (sb_horiz) {
			horiz_sb.setBounds(pt.x, pt.y + ps.height + sb_offset, horiz_width, SB_SIZE);
		}
		horiz_sb.setVisible(sb_horiz);

		// notify the graphWindowLayoutListeners now
		java.awt.Rectangle worldArea = new java.awt.Rectangle(0, 0, vp_width, vp_height);
		java.awt.Rectangle visibleArea = new java.awt.Rectangle(horiz_origin, vert_origin, avail_width,
				avail_height);

		// Listeners get the content rectangle and the visible rectangle in view coordinates; null
		// entries are skipped.
		for (int i = 0; i < graphWindowLayoutListener.size(); i++) {
			GraphWindowLayoutListener wll = ((GraphWindowLayoutListener) graphWindowLayoutListener.elementAt(i));
			if (wll != null) {
				wll.graphWindowLayoutChanged(worldArea, visibleArea);
			}
		}
	}

	/**
	 * Scratch rectangle shared by all scroll methods. It is valid only right after getDrawingArea
	 * fills it.
	 */
	Rectangle rect = new Rectangle();

	public interface GraphWindowLayoutListener {
		public void graphWindowLayoutChanged(java.awt.Rectangle worldArea, java.awt.Rectangle visibleArea);
	}

	/**
	 * Do the actual scroll work when the horizontal changes!
	 * 
	 */
	protected void scrollHorizontal(GraphScrollableInterface scrollIf, AdjustmentEvent ae, int n_horiz_origin) {
		// The delta must be read before the new origin is set. scrollIf must be a Graph because of
		// the cast. With width 400 and delta +30, 370 pixels are copied 30 to the left and the
		// right 30 are repainted.
		int delta = n_horiz_origin - scrollIf.getHorizOrigin();
		int moved = Math.abs(delta);

		Graph compo = ((Graph) scrollIf);

		scrollIf.setHorizOrigin(n_horiz_origin);

		// get the area
		scrollIf.getDrawingArea(rect);

		// If the move is at least a full width, nothing can be reused.
		if (moved >= rect.width) {
			// repaint everything
			compo.doRepaint();
		} else {
			int copyWidth = rect.width - moved;

			if (smartscroll) {
				compo.doCopyArea(rect.x + Math.max(delta, 0), rect.y, copyWidth, rect.height, -delta, 0);
				// repaint the rest now
				compo.doRepaint(rect.x + (delta > 0 ? copyWidth : 0), rect.y, moved, rect.height);
			} else {
				compo.doRepaint(rect.x, rect.y, rect.width, rect.height);
			}
		}
	}

	/**
	 * Do the actual scroll work when the vertical changes!
	 * 
	 */
	protected void scrollVertical(GraphScrollableInterface scrollIf, AdjustmentEvent ae, int n_vert_origin) {
		// This mirrors scrollHorizontal on the y axis. With height 300 and delta -20, rows shift
		// down 20 and the top 20 are repainted.
		int delta = n_vert_origin - scrollIf.getVertOrigin();
		int moved = Math.abs(delta);

		Graph compo = (Graph) scrollIf;

		scrollIf.setVertOrigin(n_vert_origin);

		// get the area
		scrollIf.getDrawingArea(rect);
		if (moved >= rect.height) {
			// repaint everything
			compo.doRepaint();
		} else {
			int copyHeight = rect.height - moved;

			if (smartscroll) {
				compo.doCopyArea(rect.x, rect.y + Math.max(delta, 0), rect.width, copyHeight, 0, -delta);
				// repaint the rest now
				compo.doRepaint(rect.x, rect.y + (delta > 0 ? copyHeight : 0), rect.width, moved);
			} else {
				compo.doRepaint(rect.x, rect.y, rect.width, rect.height);
			}
		}
	}

	/**
	 * Do the actual scroll work of both values!
	 * 
	 */
	protected void setScrollPosition(GraphScrollableInterface scrollIf, int horiz_origin, int vert_origin) {
		int deltax = horiz_origin - scrollIf.getHorizOrigin();
		int movedx = Math.abs(deltax);
		int deltay = vert_origin - scrollIf.getVertOrigin();
		int movedy = Math.abs(deltay);

		// nothing to do
		if (deltax == 0 && deltay == 0) {
			return;
		}

		scrollIf.setHorizOrigin(horiz_origin);
		scrollIf.setVertOrigin(vert_origin);

		scrollIf.getDrawingArea(rect);

		Graph compo = (Graph) scrollIf;

		if (!smartscroll || movedx >= rect.width || movedy > rect.height) { // repaint everything
			compo.doRepaint();
		} else {
			int copyWidth = rect.width - movedx;
			int copyHeight = rect.height - movedy;

			// Both axes shift in one copy. The two doRepaint calls below cover the exposed
			// L-shaped border.
			compo.doCopyArea(rect.x + Math.max(deltax, 0), rect.y + Math.max(deltay, 0), copyWidth,
					copyHeight, -deltax, -deltay);
			// repaint the rest now
			compo.doRepaint((deltax >= 0 && deltay >= 0) ? rect.x + copyWidth : rect.x, rect.y,
					deltay < 0 ? rect.width : movedx, deltay < 0 ? movedy : copyHeight);

			compo.doRepaint((deltax >= 0 && deltay < 0) ? rect.x + copyWidth : rect.x,
					deltay < 0 ? rect.y + movedy : rect.y + copyHeight, deltay < 0 ? movedx : rect.width,
					deltay < 0 ? copyHeight : movedy);
		}
	}

	/**
	 * This method performs the vertical scroll action triggered by an
	 * AdjustmentEvent. The update strategy is determined by the smartscroll flag.
	 * 
	 */
	protected void scrollVertical(AdjustmentEvent ae, int n_vert_origin) {
		scrollVertical(viewport, ae, n_vert_origin);
	}

	/**
	 * This method performs the horizontal scroll action triggered by an
	 * AdjustmentEvent. The update strategy is determined by the smartscroll flag.
	 * 
	 */
	protected void scrollHorizontal(AdjustmentEvent ae, int n_horiz_origin) {
		scrollHorizontal(viewport, ae, n_horiz_origin);
	}

	/**
	 * This method scrolls the scrolledWindow vertically to the given value.
	 * 
	 */
	public void scrollVertical(int value) {
		// setValue clamps to the scrollbar range, so the clamped value is read back. If it
		// changed, the scrollbar's adjustment event has already scrolled, and this call sees a
		// zero delta.
		vert_sb.setValue(value);

		scrollVertical(null, // no event
				vert_sb.getValue());
	}

	/**
	 * This method scrolls the scrolledWindow horizontally to the given value.
	 * 
	 */
	public void scrollHorizontal(int value) {
		horiz_sb.setValue(value);

		scrollHorizontal(null, // no event
				horiz_sb.getValue());
	}

	/**
	 * This method scrolls the scrolledWindow to the given horizontal and vertical
	 * position.
	 * 
	 */
	public void setScrollPosition(int horiz, int vert) {
		horiz_sb.setValue(horiz);
		vert_sb.setValue(vert);

		setScrollPosition(viewport, horiz_sb.getValue(), vert_sb.getValue());
	}

	// KeyListener interface
	public void keyPressed(KeyEvent ke) {
		// Page keys move by the block increment, which is the visible extent. Arrows move by the
		// unit increment. End relies on the scrollbar clamping its maximum to maximum minus
		// extent.
		switch (ke.getKeyCode()) {
		case KeyEvent.VK_PAGE_UP:
			scrollVertical(vert_sb.getValue() - vert_sb.getBlockIncrement());
			break;
		case KeyEvent.VK_PAGE_DOWN:
			scrollVertical(vert_sb.getValue() + vert_sb.getBlockIncrement());
			break;
		case KeyEvent.VK_END:
			scrollVertical(vert_sb.getMaximum());
			break;
		case KeyEvent.VK_HOME:
			scrollVertical(0);
			break;
		case KeyEvent.VK_LEFT:
			scrollHorizontal(horiz_sb.getValue() - horiz_sb.getUnitIncrement());
			break;
		case KeyEvent.VK_RIGHT:
			scrollHorizontal(horiz_sb.getValue() + horiz_sb.getUnitIncrement());
			break;
		}
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	// AdjustmentListener interface
	public void adjustmentValueChanged(AdjustmentEvent ae) {
		if (ae.getSource() == vert_sb) { // vertical scrollbar
			scrollVertical(ae, vert_sb.getValue());
		} else if (ae.getSource() == horiz_sb) { // horizontal scrollbar
			scrollHorizontal(ae, horiz_sb.getValue());
		}
	}

	/**
	 * This method is overriden to disable changing the layout!
	 * 
	 */
	public final void setLayout(LayoutManager lm) {
		// dont do anything
	}

	/**
	 * Method to add a new GraphWindowLayoutListener to this GraphScrolledWindow
	 * 
	 */
	public void addGraphWindowLayoutListener(GraphWindowLayoutListener wl) {
		// Duplicates are allowed and are notified once per entry; remove drops only the first
		// match.
		graphWindowLayoutListener.addElement(wl);
	}

	/**
	 * Method to remove an already added GraphWindowLayoutListener
	 * 
	 */
	public void removeGraphWindowLayoutListener(GraphWindowLayoutListener wl) {
		graphWindowLayoutListener.remove(wl);
	}

	/**
	 * Overriden MouseWheelListener method, used for the mouse wheel
	 * 
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Only unit scrolling is handled, at 10 pixels per unit. For example, rotation -1 with
		// amount 3 scrolls up 30.
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			int neg = e.getWheelRotation() < 0 ? -1 : 1;

			scrollVertical(vert_sb.getValue() + 10 * neg * e.getScrollAmount());
		}
	}
}
