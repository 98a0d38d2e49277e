package com.klg.jclass.swing.gauge;

import java.io.Serializable;

/**
 * The base of the constraints that place a component inside a JCGauge: the gauge and the extent
 * (the inner or outer most size) of the placement.
 */
public abstract class GaugeConstraint implements Serializable
{
    protected JCGauge gauge;
    protected double extent;

    public GaugeConstraint( JCGauge gauge, double extent )
    {
	this.gauge = gauge;
	this.extent = extent;
    }
}
