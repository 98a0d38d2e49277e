package com.klg.jclass.swing.gauge;

import com.klg.jclass.swing.gauge.resources.LocaleBundle;

import java.io.Serializable;

/**
 *
 * A RadialConstraint is the placement and size of a component inside 
 * a JCRadialLayout.
 *
 */
public class RadialConstraint extends GaugeConstraint implements Serializable
{
    final static long serialVersionUID = 5980736469887807300L;

    /**
     * The angle is stored exactly as given, with no wrapping or range check. For example, 370
     * stays 370.
     */
    protected double angle;


    /**
     * Creates a RadialConstraint for a JCRadialLayout.  It gives the
     * angle and extent of the placement and size.
     * @param gauge the gauge to constrain to.
     * @param extent Inner or outer most size
     * @param angle Angle along the gauge
     */
    public RadialConstraint( JCGauge gauge, double extent, double angle  )
    {
	super( gauge, extent );
	this.angle  = angle;
    }


    /**
     * Returns the angle.
     */
    public double getAngle()
    {
	return angle;
    }


    /**
     * Sets the angle.
     */
    public void setAngle( double ang )
    {
	// No normalization here either. Any double is accepted.
	angle = ang;
    }
    

    /**
     * String representation of the object.
     */
    public String toString()
    {
	// The angle label carries its own leading space, and the extent label is shown as is.
	return new String( LocaleBundle.string("RadialConstraint: extent = ") + extent + LocaleBundle.string(" angle = ") + angle );
    }


}
