package com.klg.jclass.swing.gauge;

import com.klg.jclass.swing.gauge.resources.LocaleBundle;

import java.io.Serializable;

/**
 *
 * A LinearConstraint is the placement and size of a component inside 
 * a JCLinearLayout.
 *
 */
public class LinearConstraint extends GaugeConstraint implements Serializable 
{
    final static long serialVersionUID = -6188065325759569415L;
    
    /**
     * Position is always kept as a double. The int accessors convert on the way in and out.
     */
    protected double position;


    /**
     * Creates a constraint for a JCLinearLayout.  It gives the extent
     * of the placement and size.
     * @param gauge The gauge to constrain to.
     * @param extent Inner or outer most size
     * @param position Distance along the gauge
     */
    public LinearConstraint( JCGauge gauge, double extent, int position )
    {
	super( gauge, extent );
	// Widening an int to a double is exact.
	this.position = (double)position;
    }


    /**
     * Creates a constraint for a JCLinearLayout.  It gives the extent
     * of the placement and size.
     * @param gauge The gauge to constrain to.
     * @param extent Inner or outer most size
     * @param position Distance along the gauge
     */
    public LinearConstraint( JCGauge gauge, double extent, double position )
    {
	super( gauge, extent );
	this.position = position;
    }


    /**
     * Returns the position.
     */
    public int getPosition()
    {
	// The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2. The stored double is not
	// changed.
	return (int)position;
    }


    /**
     * Sets the position.
     */
    public void setPosition( int pos )
    {
	// This replaces any fraction. Setting 3 after 3.75 leaves 3.0.
	position = (double)pos;
    }
    

    /**
     * Returns the position.
     */
    public double getPositionAsDouble()
    {
	return position;
    }


    /**
     * Sets the position.
     */
    public void setPositionAsDouble( double pos )
    {
	position = pos;
    }
    

    /**
     * String representation of the object.
     */
    public String toString()
    {
	// Extent comes from GaugeConstraint.
	return new String( LocaleBundle.string("LinearConstraint: extent = ") + extent + LocaleBundle.string("position = ") + position );
    }


}
