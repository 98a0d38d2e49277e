package com.klg.dratafen.components;

import java.awt.Color;

/**
 * Describes a line number, a Color and some text for
 * a stripe.
 */
public class StripeItem
{
	/**
	 * A fixed value. The line number is compared with the selected line and scaled against
	 * getNumberOfLines() when painted.
	 */
	private int mLineNumber;
	private Color mColour;
	private String mTipText;

	/**
	 * Constructor.
	 */
	public StripeItem(int pLineNumber, Color pColour, String pTipText)
	{
		mLineNumber = pLineNumber;
		mColour = pColour;
		mTipText = pTipText;
	}

	/**
	 * @return int The line number on which a stripe is drawn.
	 */	
	public int getLineNumber()
	{
		return mLineNumber;
	}

	/**
	 * @return Color The color of the stripe on the given line.
	 */	
	public Color getColor()
	{
		return mColour;
	}

	/**
	 * @return String The stripe's tooltip text.
	 */
	public String getToolTipText()
	{
		return mTipText;
	}
}
