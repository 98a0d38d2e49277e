/*
 * Turns the value a data item holds for one metric type into a colour or colour index on a scale
 * built from that type. It also produces tooltip text for the value range a colour index covers.
 * The scale is created before the model is attached, and attaching a new non-null model calls
 * reset. Subclasses supply the data tips and the range formatting.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.JPColorScale;

import java.awt.Color;

/** Maps the values of a metric onto a color scale
    used to color the data sets.
 */
public abstract class BaseMetric
{
	protected  JPColorScale scale;

	public BaseModel model;

	public int type;
	
	public BaseMetric(BaseModel m, int type)
	{
		this.type = type;
		// createScale is an overridable call made from the constructor, so an override runs before
		// the subclass's own fields are set.
		this.scale = this.createScale (type);
		this.setModel (m);
	}

	public void setModel (BaseModel m)
	{
		// Passing the current model again does nothing, and a null model is stored without a
		// reset.
		if (m == this.model)
			return ;

		this.model = m;

		if (m != null)
		{
			this.reset ();
		}
	}

	protected JPColorScale createScale (int type)
	{
		return new JPColorScale(type);
	}

	public Color getScaleColor (BaseData data)
	{
		return scale.getColorByValue (data.getValue(this.type));
	}

	public int getScaleIndex (BaseData data)
	{
		return scale.getColorIndex (data.getValue (this.type));
	}

	protected JPColorScale getColorScale()
	{
		return scale;
	}

	public Color getBackground(BaseData data)
	{
		return this.getScaleColor(data);
	}

	public abstract String getDataTip (BaseData metricData,
		boolean giveTimes);

	public abstract String getShortDataTip(BaseData bmd);

	// the range of values covered by the given color index
	public String getIndexTip (int value)
	{
		long first, last;

		if (scale == null)
			return "";

		// An index at or below zero starts at the scale minimum, and the last index ends at the
		// scale maximum. Any other index spans from its boundary to one less than the next. For
		// example, boundaries of 10 and 20 give the range 10..19.
		value = this.scale.convertColorToValueIndex(value);
		if (value <= 0)
			first = this.getMinimum ();
		else
			first = (long)scale.getValue (value);

		if (value < scale.getNumColors() - 1)
		{
			last = (long)scale.getValue (value + 1) - 1;
			// Equal neighbouring boundaries, such as 5 and 5, would give 5..4, so the end is
			// raised to 5.
			if (last < first)
				last = first;
		}
		else
			last = this.getMaximum ();

		// With order 1 the two bounds are passed to getRangeTip in swapped order.
		if (scale.getOrder() == 1)
			return getRangeTip (last, first);
		else
			return getRangeTip (first, last);
	}

	protected long getMaximum ()
	{
		return scale.getMaximum();
	}

	protected long getMinimum ()
	{
		return scale.getMinimum();
	}

	public int getNumColors ()
	{
		return scale.getNumColors();
	}

	protected abstract String getRangeTip(long min, long max);
	
	protected boolean reset ()
	{
		boolean update = true;
		
		if (this.model == null)
		{
			update = false;
		}
		
		return update;
	}

	protected static Color convertStringToColor (String colorString)
	{
		// Components missing from the string stay 0, so "255,128" gives (255,128,0). More than
		// three parts or a non-number throws an exception.
		int[] color = new int[3];

		for (int i = 0; i < 3; i++)
			color[i] = 0;

		String[] ssa = colorString.split(",");

		for (int i = 0; i < ssa.length; i++)
		{
			color[i] = Integer.parseInt (ssa[i]);
		}

		return new Color (color[0], color[1], color[2]);
	}

}
