package com.klg.jclass.swing.gauge;

import com.klg.jclass.swing.gauge.resources.LocaleBundle;

import java.awt.Component;
import java.awt.Point;
import java.util.EventObject;

/**
 *
 * JCGaugePickEvent defines a picking event from a JCGauge.
 * 
 */
public class JCGaugePickEvent extends EventObject
{
    protected JCGauge gauge;
    protected Component comp;
    protected double value;
    protected Point point;

    
    /**
     * Constructs an event.
     * @param gauge The JCGauge that was picked on.
     * @param comp The Component that was picked on.
     * @param value The value of the location picked.
     * @param point The Point picked.
     */
    public JCGaugePickEvent( JCGauge gauge, Component comp, double value, Point point )
    {
	// The gauge becomes the EventObject source, which must be non-null.
	super( gauge );
	this.gauge = gauge;
	// The component and point may be null. Both are stored as given.
	this.comp = comp;
	this.value = value;
	// The Point is held by reference and returned as-is by getPoint, so later changes by the
	// caller show through.
	this.point = point;
    }


    /**
     * Returns the gauge for this event.
     */
    public JCGauge getGauge()
    {
	return gauge;
    }

    
    /**
     * Returns the component for this event.
     */
    public Component getComponent()
    {
	return comp;
    }

    
    /**
     * Returns the value for this event.
     */
    public double getValue()
    {
	return value;
    }


    /**
     * Returns the point for this event.
     */
    public Point getPoint()
    {
	return point;
    }


    /**
     * String representation of the object.
     */
    public String toString()
    {
	// The value comes first, then the point, each after its localized label.
	return new String( LocaleBundle.string("value = ") + value + LocaleBundle.string("point = ") + point );
    }


}
