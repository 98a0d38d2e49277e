package com.klg.jclass.swing.gauge;

import com.klg.jclass.swing.gauge.resources.LocaleBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.Vector;

/**
 *
 * A base class to derive layout managers from for use with
 * JCGauge components.  Derived classes must implement the
 * abstract method layoutContainer when deriving.
 *
 */
public abstract class GaugeLayout implements LayoutManager2, Serializable
{
    final static long serialVersionUID = -4103888973148853800L;

    /**
     * Parallel lists: constraints[i] always belongs to components[i]. Every add and remove must
     * change both at the same index.
     */
    protected Vector constraints = new Vector();
    protected Vector components = new Vector();


    /**
     * Do not call this method directly.
     */     
    public void addLayoutComponent( Component component, Object constraint )
    {
	// A null constraint is refused. Adding by name alone goes through the overload below with
	// null, so it always throws.
	if( constraint == null )
	    throw new RuntimeException(LocaleBundle.string("Radial or Linear Constraint cannot be null"));
	// There is no duplicate check. A component added twice gets two entries, and
	// removeLayoutComponent drops only the first.
	constraints.addElement( constraint );
	components.addElement( component );
    }

    
    /**
     * Do not call this method directly.
     */     
    abstract public void layoutContainer( Container target );

    
    /**
     * Do not call this method directly.
     */     
    public float getLayoutAlignmentX( Container target ) 
    {
	// Both axes report alignment 1 to enclosing layouts.
	return 1;
    }

    
    /**
     * Do not call this method directly.
     */     
    public float getLayoutAlignmentY( Container target ) 
    {
	return 1;
    }

    
    /**
     * Do not call this method directly.
     */     
    public void invalidateLayout( Container target )
    {
    }


    /**
     * Do not call this method directly.
     */     
    public Dimension maximumLayoutSize( Container target )
    {
	return null;
    }


    /**
     * Do not call this method directly.
     */
    public void addLayoutComponent( String name, Component component )
    {
	addLayoutComponent( component, null );
    }


    /**
     * Do not call this method directly.
     */     
    public void removeLayoutComponent( Component component )
    {
	// A component that was never added is ignored without error.
	int i = components.indexOf( component );
	if( i != -1 )
	{
	    constraints.removeElementAt( i );
	    components.removeElementAt( i );
	}
    }

    
    /**
     * Do not call this method directly.
     */     
    public Dimension preferredLayoutSize( Container target )
    {
	// Preferred and minimum size both echo the container's current size, so an unsized container
	// reports 0 x 0.
	return target.getSize();
    }


    /**
     * Do not call this method directly.
     */     
    public Dimension minimumLayoutSize( Container target )
    {
	return target.getSize();
    }


    /**
     * Returns the qualified name of the class.
     */     
    public String toString()
    {
	return getClass().getName();
    }


}
