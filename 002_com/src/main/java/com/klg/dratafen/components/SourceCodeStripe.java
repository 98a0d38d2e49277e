package com.klg.dratafen.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JPanel;

/*
 * A vertical stripe indicating the location of certain lines
 * in the source code.
 */
public abstract class SourceCodeStripe extends JPanel
{
	/**
	 * The value of mSelectedLine when no line is highlighted.
	 */
	public static final int NO_LINE = -1;

	private static final int STRIPE_HEIGHT = 3;
	private static final int STRIPE_INSET = 2;

	private Map mStripeMap;
	private int mSelectedLine = NO_LINE;

	/**
	 * Constructor.
	 */
	public SourceCodeStripe()
	{
		this(10);
	}

	/** 
	 * Constructor.
	 * 
	 * @param pWidth The width of the stripe.
	 */
	public SourceCodeStripe(int pWidth)
	{
		mStripeMap = new HashMap();
		// Fixes the preferred width. A zero height leaves the height to the layout.
		add(Box.createRigidArea(new Dimension(pWidth, 0)));
		
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent pEvent)
			{
				StripeItem item = getStripeItemAtPosition(pEvent.getY());
				if (item != null)
				{
					selectLine(item.getLineNumber());
				}
				super.mouseClicked(pEvent);
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent pEvent)
			{
				StripeItem item = getStripeItemAtPosition(pEvent.getY());
				if (item == null)
				{
					setToolTipText(null);
					setCursor(Cursor.getDefaultCursor());
				}
				else
				{
					setToolTipText(item.getToolTipText());
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				super.mouseMoved(pEvent);
			}
		});
	}

	/**
	 * Defines the line that will appear highlighted.
	 * 
	 * @param pSelectedLine int
	 */
	public void setSelectedLine(int pSelectedLine)
	{
		mSelectedLine = pSelectedLine;
	}

	/**
	 * Picks out the StripeItem in the vicinity of the
	 * specified y coordinate.
	 *
	 * @param pY
	 * @return StripeItem
	 */
	private StripeItem getStripeItemAtPosition(int pY)
	{
		StripeItem item = null;
		
		// Map keys are stripe top edges, so the search covers the pointer's y and up to
		// STRIPE_HEIGHT pixels above. For example, a stripe keyed at 50 is found from y 50 to 53.
		for (int i = 0; i <= STRIPE_HEIGHT; ++i)
		{
			item = (StripeItem)mStripeMap.get(pY - i);
			if (item != null)
			{
				break;
			}
		}
		return item;
	}

	/** 
	 * @see javax.swing.JComponent#paintComponent(Graphics)
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// Draw the stripes.
		Insets insets = getInsets();
		int width = getWidth();
		int height = getHeight();
		int w = width - insets.left - insets.right - 2 * STRIPE_INSET;
		// h is the largest y to paint, not a height. paintStripes receives it as pEndY.
		int h = height - insets.bottom - STRIPE_INSET - STRIPE_HEIGHT;
		int x = insets.left + STRIPE_INSET;
		int y = insets.top + STRIPE_INSET;
		
		paintStripes(g, w, y, h, x);
	}

	/**
	 * @return List a list of StripeItem objects. Each one
	 * describes a line on which a stripe is to be drawn.
	 */
	protected abstract List getStripeList();
	
	/**
	 * @return int the number of lines in the source text area.
	 */
	protected abstract int getNumberOfLines();

	/**
	 * Selects the given line in the source text area.
	 *
	 * @param pLine
	 */
	protected abstract void selectLine(int pLine);

	/*
	 * Paints the stripes.
	 *
	 * @param pG The Graphics object used to do the painting.
	 * @param pWidth The width of the stripe panel.
	 * @param pY The y-coordinate to start painting the stripes at.
	 * @param pEndY The maximum y coordinate to paint.
	 * @param pX The left-hand x-coordinate to paint.
	 */
	private void paintStripes(Graphics pG, int pWidth, int pY, int pEndY, int pX)
	{
		if (getNumberOfLines() == 0)
		{
			mStripeMap.clear();
			return;
		}
		
		// The hit-test map is rebuilt on every paint. Clicks and tooltips therefore reflect the
		// last paint.
		mStripeMap.clear();
		int selectedY = -1;
		
		List list = getStripeList();
		
		// Ensure that the stripe doesn't fall off the bottom.
		pEndY = Math.max(pEndY - STRIPE_HEIGHT, pY);

		// Mapping table between source lines and panel lines.
		float scale = (float)(pEndY - pY) / (float)getNumberOfLines();

		Iterator iter = list.iterator();
		while (iter.hasNext())
		{
			StripeItem item = (StripeItem)iter.next();
			int line = item.getLineNumber();

			// Line numbers start at 1, and the stripe sits at the line's midpoint. For example,
			// with pY 2, pEndY 202 and 100 lines, the scale is 2.0 and line 10 lands at round(9.5
			// * 2 + 2) = 21.
			int y = Math.round((float)(line - 0.5) * scale + pY);

			// This is recorded before clamping, so the highlight uses the unclamped position.
			if (line == mSelectedLine)
			{
				selectedY = y;
			}

			// Ensure that any stripes we do paint are visible.
			if (y < 0 || y > pEndY)
			{
				// Out-of-range stripes are pinned to the bottom and not dropped.
				y = pEndY;
			}

			pG.setColor(item.getColor());
			pG.fillRect(pX, y, pWidth, STRIPE_HEIGHT);

			// Items landing on the same y share one key, and the last one wins for clicks and
			// tooltips.
			mStripeMap.put(y, item);
		}

		if (selectedY != -1)
		{
			highlightStripe(pG, pX, selectedY, pWidth);
		}
	}

	/*
	 * Decorates the selected stripe with "brackets".
	 *
	 * @param pG The Graphics object used to do the painting.
	 * @param pX The left-hand x-coordinate to paint.
	 * @param pY The y-coordinate to start painting the stripes at.
	 * @param pWidth The width of the stripe panel.
	 */
	private void highlightStripe(Graphics pG, int pX, int pY, int pWidth)
	{
		pG.setColor(Color.white);
		// Each bracket is 7 pixels tall: 2 above, the 3-pixel stripe, and 2 below.
		pG.fillRect(pX - 2, pY - 2, 2, 7);
		pG.fillRect(pX + pWidth, pY - 2, 2, 7);
		pG.fillRect(pX, pY - 2, pWidth, 2);
		pG.fillRect(pX, pY + STRIPE_HEIGHT, pWidth, 2);
	}
}
