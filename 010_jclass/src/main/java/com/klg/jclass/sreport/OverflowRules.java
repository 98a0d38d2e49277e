package com.klg.jclass.sreport;

/**
 * Overflow handling rules for an item, for the item after it, and for floats. clone() is shallow,
 * so the Measure fields are shared between copies.
 */
public class OverflowRules implements Cloneable
{
	/**
	 * Method values 0 to 6, used by both method and floatMethod.
	 */
	public static final int TRUNCATE = 0;
	public static final int FIT = 1;
	public static final int FIT_MAINTAIN_HORIZONTAL = 2;
	public static final int FIT_MAINTAIN_VERTICAL = 3;
	public static final int FIT_MAINTAIN_ASPECT = 4;
	public static final int DIVIDE_HORIZONTAL = 5;
	public static final int DIVIDE_VERTICAL = 6;

	/**
	 * Placement values reuse 0 to 6, so an int alone does not tell a placement from a method.
	 */
	public static final int AUTOMATIC = 0;
	public static final int NEW_LINE = 1;
	public static final int NEW_COLUMN = 2;
	public static final int NEW_FRAME = 3;
	public static final int NEW_PAGE = 4;
	public static final int NEXT_SECTION = 5;
	public static final int THRESHOLD = 6;

	/**
	 * Selects which rule set the effective-placement and threshold code reads; FLOAT is read only
	 * by isFramePastThreshold.
	 */
	protected static final int OVERFLOW = 0;
	protected static final int AFTER_OVERFLOW = 1;
	protected static final int FLOAT = 2;

	protected int method = NEW_PAGE;
	protected int placement = AUTOMATIC;
	/**
	 * Double.MAX_VALUE means unset; isFramePastThreshold then uses 75 percent.
	 */
	protected double thresholdPercentage = Double.MAX_VALUE;
	/**
	 * While null, the percentage is used instead; when set, the measure takes precedence.
	 */
	protected JCUnit.Measure thresholdMeasure = null;
	protected int thresholdPlacement = AUTOMATIC;
	protected int nextItemPlacement = AUTOMATIC;
	protected double nextItemThresholdPercentage = Double.MAX_VALUE;
	protected JCUnit.Measure nextItemThresholdMeasure = null;
	protected int nextItemThresholdPlacement = AUTOMATIC;
	protected int floatMethod = NEW_PAGE;
	protected double floatThresholdPercentage = Double.MAX_VALUE;
	protected JCUnit.Measure floatThresholdMeasure = null;


	public OverflowRules()
	{
	}

	/**
	 * Constructors store values without the range checks the setters apply.
	 */
	public OverflowRules(int method, int placement, int nextItemPlacement)
	{
		this();
		this.method = method;
		this.placement = placement;
		this.nextItemPlacement = nextItemPlacement;
	}

	public OverflowRules(int method, double thresholdPercentage, int thresholdPlacement,
											double nextItemThresholdPercentage, int nextItemThresholdPlacement)
	{
		// Both placements become THRESHOLD so the given thresholds are actually consulted.
		this(method, THRESHOLD, THRESHOLD);
		this.thresholdPercentage = thresholdPercentage;
		this.thresholdPlacement = thresholdPlacement;
		this.nextItemThresholdPercentage = nextItemThresholdPercentage;
		this.nextItemThresholdPlacement = nextItemThresholdPlacement;
	}

	public OverflowRules(int method, JCUnit.Measure thresholdMeasure, int thresholdPlacement,
											JCUnit.Measure nextItemThresholdMeasure, int nextItemThresholdPlacement)
	{
		// Measures win over percentages in isFramePastThreshold, so any percentages remain unused
		// here.
		this(method, THRESHOLD, THRESHOLD);
		this.thresholdMeasure = thresholdMeasure;
		this.thresholdPlacement = thresholdPlacement;
		this.nextItemThresholdMeasure = nextItemThresholdMeasure;
		this.nextItemThresholdPlacement = nextItemThresholdPlacement;
	}

	public OverflowRules(int floatMethod)
	{
		this();
		this.floatMethod = floatMethod;
	}

	public OverflowRules(int floatMethod, double thresholdPercentage)
	{
		this();
		this.floatMethod = floatMethod;
		this.floatThresholdPercentage = thresholdPercentage;
	}

	public OverflowRules(int floatMethod, JCUnit.Measure thresholdMeasure)
	{
		this();
		this.floatMethod = floatMethod;
		this.floatThresholdMeasure = thresholdMeasure;
	}

	public OverflowRules(int method, int placement, int nextItemPlacement,
											int floatMethod)
	{
		this(method, placement, nextItemPlacement);
		this.floatMethod = floatMethod;
	}

	/**
	 * Set the method of handling behaviour.
	 * Available settings are:
	 * <ul>
	 * <li>{@link #TRUNCATE}
	 * <li>{@link #FIT}
	 * <li>{@link #FIT_MAINTAIN_ASPECT}
	 * <li>{@link #FIT_MAINTAIN_HORIZONTAL}
	 * <li>{@link #FIT_MAINTAIN_VERTICAL}
	 * <li>{@link #DIVIDE_HORIZONTAL}
	 * <li>{@link #DIVIDE_VERTICAL}
	 * </ul>
	 */
	public void setMethod(int method)
	{
		// Accepts only TRUNCATE, the four FIT values or the two DIVIDE values.
		if (method != TRUNCATE && !isFit(method) && !isDivide(method))
			throw new IllegalArgumentException("Invalid OverflowRules Method");
		this.method = method;
	}

	/**
	 * Get the method of handling behaviour.
	 */
	public int getMethod()
	{
		return method;
	}

	/**
	 * Set the placement of this item, if it overflows. Available
	 * settings are:
	 * <ul>
	 * <li>{@link #AUTOMATIC}
	 * <li>{@link #NEW_COLUMN}
	 * <li>{@link #NEW_FRAME}
	 * <li>{@link #NEW_LINE}
	 * <li>{@link #NEW_PAGE}
	 * <li>{@link #NEXT_SECTION}
	 * <li>{@link #THRESHOLD}
	 * </ul>
	 */
	public void setPlacement(int placement)
	{
		// THRESHOLD is allowed here, unlike for the threshold placements.
		if (!checkPlacement(placement, true))
			throw new IllegalArgumentException("Invalid OverflowRules Placement");
		this.placement = placement;
	}

	/**
	 * Get the placement of this item.
	 */
	public int getPlacement()
	{
		return placement;
	}

	/**
	 * Set the threshold percentage of this item. That is, the percent
	 * of the current frame which is used when the previous item overflows
	 * that still allows this item to be placed on the same page.
	 * @see #setPlacement
	 */
	public void setThresholdPercentage(double percentage)
	{
		// Accepted range is above 0 and up to 100; zero is rejected.
		if (percentage <= 0 || percentage > 100)
			throw new IllegalArgumentException("Invalid OverflowRules Threshold Percentage");
		this.thresholdPercentage = percentage;
	}

	/**
	 * Get the threshold percentage of this item.
	 * @see #setThresholdPercentage
	 */
	public double getThresholdPercentage()
	{
		return thresholdPercentage;
	}

	/**
	 * Set the threshold measure of this item. That is, the measure
	 * of the current frame which is used when the previous item overflows
	 * that still allows this item to be placed on the same page. The
	 * measure is taken from the top of the frame downwards.
	 * @see #setPlacement
	 */
	public void setThresholdMeasure(JCUnit.Measure measure)
	{
		if (measure.isZero() || measure.isNegative())
			throw new IllegalArgumentException("Invalid OverflowRules Threshold Measure");
		this.thresholdMeasure = measure;
	}

	/**
	 * Get the threshold measure of this item.
	 * @see #setThresholdMeasure
	 */
	public JCUnit.Measure getThresholdMeasure()
	{
		return thresholdMeasure;
	}

	/**
	 * Set the threshold placement of this item. That is, the placement
	 * to use when the previous item overflows if this item is <b>past</b>
	 * the threshold.
	 * @see #setPlacement
	 */
	public void setThresholdPlacement(int placement)
	{
		// THRESHOLD is rejected, so a threshold placement cannot refer back to another threshold.
		if (!checkPlacement(placement, false))
			throw new IllegalArgumentException("Invalid OverflowRules Threshold Placement");
		this.thresholdPlacement = placement;
	}

	/**
	 * Get the threshold placement of this item.
	 * @see #setThresholdPlacement
	 */
	public int getThresholdPlacement()
	{
		return thresholdPlacement;
	}

	/**
	 * Set the placement of the next item if this item overflows. Available
	 * settings are:
	 * <ul>
	 * <li>{@link #AUTOMATIC}
	 * <li>{@link #NEW_COLUMN}
	 * <li>{@link #NEW_FRAME}
	 * <li>{@link #NEW_LINE}
	 * <li>{@link #NEW_PAGE}
	 * <li>{@link #NEXT_SECTION}
	 * <li>{@link #THRESHOLD}
	 * </ul>
	 */
	public void setNextItemPlacement(int placement)
	{
		if (!checkPlacement(placement, true))
			throw new IllegalArgumentException("Invalid NextItem Placement");
		this.nextItemPlacement = placement;
	}

	/**
	 * Get the next item placement of this item.
	 */
	public int getNextItemPlacement()
	{
		return nextItemPlacement;
	}

	/**
	 * Set the threshold percentage of the next item placement. That
	 * is, the percent of the current frame which is used, when this
	 * item overflows, which will cause the next item to be placed
	 * according to the nextItemThresholdPlacement.
	 * @see #setNextItemPlacement
	 */
	public void setNextItemThresholdPercentage(double percentage)
	{
		if (percentage <= 0 || percentage > 100)
			throw new IllegalArgumentException("Invalid NextItem Threshold Percentage");
		this.nextItemThresholdPercentage = percentage;
	}

	/**
	 * Get the next item threshold percentage of this item.
	 * @see #setNextItemThresholdPercentage
	 */
	public double getNextItemThresholdPercentage()
	{
		return nextItemThresholdPercentage;
	}

	/**
	 * Set the next item threshold measure. That is, the measure
	 * of the current frame which is used when this item overflows
	 * that will cause the next item to be placed
	 * according to nextItemThresholdPlacement. The measure is taken
	 * from the top of the frame downwards.
	 * @see #setNextItemThresholdPlacement
	 */
	public void setNextItemThresholdMeasure(JCUnit.Measure measure)
	{
		if (measure.isZero() || measure.isNegative())
			throw new IllegalArgumentException("Invalid NextItem Threshold Measure");
		this.nextItemThresholdMeasure = measure;
	}

	/**
	 * Get the next item threshold measure.
	 * @see #setNextItemThresholdMeasure
	 */
	public JCUnit.Measure getNextItemThresholdMeasure()
	{
		return nextItemThresholdMeasure;
	}

	/**
	 * Set the placement of the next item when this item overflows
	 * and a threshold is breached.
	 * @see #setPlacement
	 */
	public void setNextItemThresholdPlacement(int placement)
	{
		if (!checkPlacement(placement, false))
			throw new IllegalArgumentException("Invalid NextItem Threshold Placement");
		this.nextItemThresholdPlacement = placement;
	}

	/**
	 * Get the next item threshold placement of this item.
	 * @see #setNextItemThresholdPlacement
	 */
	public int getNextItemThresholdPlacement()
	{
		return nextItemThresholdPlacement;
	}

	/**
	 * Set the method of handling float behaviour.
	 * Available settings are:
	 * <ul>
	 * <li>{@link #TRUNCATE}
	 * <li>{@link #FIT}
	 * <li>{@link #FIT_MAINTAIN_ASPECT}
	 * <li>{@link #FIT_MAINTAIN_HORIZONTAL}
	 * <li>{@link #FIT_MAINTAIN_VERTICAL}
	 * <li>{@link #DIVIDE_HORIZONTAL}
	 * <li>{@link #DIVIDE_VERTICAL}
	 * </ul>
	 */
	public void setFloatMethod(int method)
	{
		if (method != TRUNCATE && !isFit(method) && !isDivide(method))
			throw new IllegalArgumentException("Invalid OverflowRules Float Method");
		this.floatMethod = method;
	}

	/**
	 * Get the method of handling float behaviour.
	 */
	public int getFloatMethod()
	{
		return floatMethod;
	}

	/**
	 * Set the threshold percentage of this float item. That is, the percent
	 * of the current frame which is used when the previous item overflows
	 * that still allows this item to be placed on the same page.
	 * @see #setPlacement
	 */
	public void setFloatThresholdPercentage(double percentage)
	{
		if (percentage <= 0 || percentage > 100)
			throw new IllegalArgumentException("Invalid OverflowRules Float Threshold Percentage");
		this.floatThresholdPercentage = percentage;
	}

	/**
	 * Get the threshold percentage of this float item.
	 * @see #setThresholdPercentage
	 */
	public double getFloatThresholdPercentage()
	{
		return floatThresholdPercentage;
	}

	/**
	 * Set the threshold measure of this item. That is, the measure
	 * of the current frame which is used when the previous item overflows
	 * that still allows this item to be placed on the same page.
	 * @see #setPlacement
	 */
	public void setFloatThresholdMeasure(JCUnit.Measure measure)
	{
		if (measure.isZero() || measure.isNegative())
			throw new IllegalArgumentException("Invalid OverflowRules Float Threshold Measure");
		this.floatThresholdMeasure = measure;
	}

	/**
	 * Get the threshold measure of this float item.
	 * @see #setThresholdMeasure
	 */
	public JCUnit.Measure getFloatThresholdMeasure()
	{
		return floatThresholdMeasure;
	}

	protected boolean isMethodFit()
	{
		return isFit(method);
	}

	protected boolean isFloatMethodFit()
	{
		return isFit(floatMethod);
	}

	protected boolean isFit(int meth)
	{
		if (meth == FIT || meth == FIT_MAINTAIN_ASPECT
				|| meth == FIT_MAINTAIN_HORIZONTAL
				|| meth == FIT_MAINTAIN_VERTICAL)
			return true;
		return false;
	}

	protected boolean isMethodDivide()
	{
		return isDivide(method);
	}

	protected boolean isFloatMethodDivide()
	{
		return isDivide(floatMethod);
	}

	protected boolean isDivide(int meth)
	{
		if (meth == DIVIDE_HORIZONTAL || meth == DIVIDE_VERTICAL)
			return true;
		return false;
	}

	/**
	 * The nextItem flag only decides whether THRESHOLD is accepted; setPlacement also passes true.
	 */
	protected boolean checkPlacement(int placement, boolean nextItem)
	{
		if (placement == AUTOMATIC || placement == NEW_LINE ||
				placement == NEW_COLUMN ||
				placement == NEW_PAGE || placement == NEW_FRAME ||
				placement == NEXT_SECTION ||
				(nextItem && placement == THRESHOLD)
			)
			return true;
		return false;
	}

	public int getEffectivePlacement(JCFrame f)
	{
		return getEffectivePlacement(f, OVERFLOW);
	}

	public int getEffectiveNextItemPlacement(JCFrame f)
	{
		return getEffectivePlacement(f, AFTER_OVERFLOW);
	}

	/**
	 * Resolution order: a non-THRESHOLD placement is resolved directly; with no frame, or with the
	 * frame past its threshold, the threshold placement is used; otherwise NEW_LINE. An unknown
	 * type leaves AUTOMATIC, which resolves to NEW_PAGE.
	 */
	protected int getEffectivePlacement(JCFrame f, int type)
	{
		int p = AUTOMATIC;
		int tp = AUTOMATIC;

		if (type == OVERFLOW)
		{
			p = placement;
			tp = thresholdPlacement;
		}
		else if (type == AFTER_OVERFLOW)
		{
			p = nextItemPlacement;
			tp = nextItemThresholdPlacement;
		}

		if (p != THRESHOLD)
			return getEffectivePlacement(p, type);
		// Without a frame the fill level cannot be measured, so the threshold placement applies.
		if (f == null)
			return getEffectivePlacement(tp, type);

		if (isFramePastThreshold(f, type))
			return getEffectivePlacement(tp, type);

		// Below the threshold the item stays in the current frame on a new line.
		return NEW_LINE;
	}

	/**
	 * Compares how far the insertion point lies below the top margin against the threshold, in
	 * points.
	 */
	protected boolean isFramePastThreshold(JCFrame f, int type)
	{
		double per = Double.MAX_VALUE;
		JCUnit.Measure m = null;
		if (type == OVERFLOW)
		{
			per = thresholdPercentage;
			m = thresholdMeasure;
		}
		else if (type == AFTER_OVERFLOW)
		{
			per = nextItemThresholdPercentage;
			m = nextItemThresholdMeasure;
		}
		else if (type == FLOAT)
		{
			per = floatThresholdPercentage;
			m = floatThresholdMeasure;
		}

		// Example: height 800, margins 50 and 50, insertion Y 400 gives used 350 of 700, which is
		// 50 percent, below the default 75.
		JCUnit.Measure mH = f.getSize().getHeight();
		JCUnit.Margins ins = f.getEffectiveMargins();
		mH.subtract(ins.getTop());
		mH.subtract(ins.getBottom());
		JCUnit.Measure mY = f.getInsertionPoint().getY();
		mY.subtract(ins.getTop());
		double used = mY.getAs(JCUnit.POINTS);
		double avail = mH.getAs(JCUnit.POINTS);

		if (m != null)
		{
			double mDbl = m.getAs(JCUnit.POINTS);
			// Reaching the measure exactly already counts as past.
			if (used >= mDbl)
				return true;
			else
				return false;
		}
		else
		{
			// Unset or negative percentages fall back to 75. With zero available height, used > 0
			// gives Infinity, which counts as past, and used 0 gives NaN, which does not.
			if (per == Double.MAX_VALUE || per < 0)
				per = 75.0;
			used = (used / avail) * 100.0;
			if (used >= per)
				return true;
			else
				return false;
		}
	}

	/**
	 * AUTOMATIC resolves by method: TRUNCATE or any FIT gives NEW_COLUMN; DIVIDE and other values
	 * give NEW_PAGE. Both branches behave the same, and other types always get NEW_PAGE.
	 */
	protected int getEffectivePlacement(int p, int type)
	{
		if (p != AUTOMATIC)
			return p;

		if (type == OVERFLOW)
		{
			switch (method)
			{
				case TRUNCATE:
				case FIT:
				case FIT_MAINTAIN_HORIZONTAL:
				case FIT_MAINTAIN_VERTICAL:
				case FIT_MAINTAIN_ASPECT:
					return NEW_COLUMN;
				default:
					return NEW_PAGE;
			}
		}
		else if (type == AFTER_OVERFLOW)
		{
			switch (method)
			{
				case TRUNCATE:
				case FIT:
				case FIT_MAINTAIN_HORIZONTAL:
				case FIT_MAINTAIN_VERTICAL:
				case FIT_MAINTAIN_ASPECT:
					return NEW_COLUMN;
				default:
					return NEW_PAGE;
			}
		}
	
		return NEW_PAGE;
	}

	/**
	 * Returns a shallow copy. Because the class implements Cloneable, super.clone() does not
	 * throw, so the result is not null.
	 */
	public Object clone()
	{
		OverflowRules or = null;
		try
		{
			or = (OverflowRules)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return or;
	}
}
