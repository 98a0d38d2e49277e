/*
 * Provides a base for deep copies. Each object keeps its copy in shadow, and every object copied
 * successfully is recorded in a static buffer, so asking again for the same object returns the
 * same copy until invalidateAllShadow clears them all. deepClone creates the copy with
 * createNewInstance and fills it with deepCloneInternal, which subclasses override. The static
 * helpers copy every element of a Vector, or every value (and optionally every key) of a
 * Hashtable, through the same mechanism.
 */
package com.klg.dratafen.graph.layout;

import com.klg.commonconsole.logging.JPLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeepCloneableObject implements DeepCloneable
{
    /**
     * Shared by all instances; lists the originals whose shadow must be reset by
     * invalidateAllShadow.
     */
    static Vector clonedBuffer = new Vector(5000);
    DeepCloneableObject shadow = null;

    public DeepCloneable deepClone() throws DeepCloneException 
    {
	//
	// This method can be called multiple times on the original
	// instance, so check shadow reference is non-null, if it is
	// already cloned.
	//
	if ( shadow == null ) {
	    try {
		// shadow is set before deepCloneInternal runs, so a cyclic reference back to this object
		// during the fill gets this same copy instead of recursing again.
		shadow = createNewInstance();

		deepCloneInternal(shadow);
	    } catch (DeepCloneException exp) {
		Logger.getLogger(JPLogger.GENERAL.getName() ).log(Level.WARNING, "Failed to make the clone",exp);
		invalidateAllShadow();
		invalidateShadow();
		throw new DeepCloneException();
	    }
	    
	    clonedBuffer.add(this);
	}
    
	return shadow;
    }
    
    protected void deepCloneInternal(DeepCloneableObject shadow) throws DeepCloneException
    {
    }
    
    public DeepCloneableObject createNewInstance()
    // Override this in subclass to create instance of sub-class
    {
	return new DeepCloneableObject();
    }
    public void invalidateShadow() 
    { shadow = null; }

    
    public static void invalidateAllShadow() 
    {
	for (int i = 0; i<clonedBuffer.size(); i++ ) {
	    ((DeepCloneableObject)clonedBuffer.elementAt(i)).invalidateShadow();
	}
	
	clonedBuffer.removeAllElements();
    }

    public static Vector deepClone(final Vector in) throws DeepCloneException
    {
	final Vector out = new Vector(in.size());

	for (int i = 0; i< in.size(); i++ ) 
	{
	    out.add(((DeepCloneable)in.elementAt(i)).deepClone());
	}

	return out;
    }


    public static Hashtable deepClone(final Hashtable in, final boolean deepClone_key) throws DeepCloneException
    {
	final Hashtable out = new Hashtable(in.size());

	for ( Iterator i = in.entrySet().iterator(); i.hasNext(); ) {
	    final Map.Entry t = (Map.Entry)i.next();
	    
	    if ( deepClone_key )
	    {
		out.put(((DeepCloneable)t.getKey()).deepClone(), ((DeepCloneable)t.getValue()).deepClone());
	    } else {
		out.put(t.getKey(), ((DeepCloneable)t.getValue()).deepClone());
	    }
	}
	
	return out;
    }

};
