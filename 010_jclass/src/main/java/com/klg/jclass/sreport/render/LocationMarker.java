package com.klg.jclass.sreport.render;

import java.awt.Graphics2D;

/** 
 * A LocationMarker is a special render that marks a location
 * for use as a jump target.
 * It is not drawn in the output.
 */
public class LocationMarker
    extends Render implements Cloneable, FlowMarker {
    /** 
     * This location marker denotes the next location.
     */
    public static final int NEXT_LOCATION = 0;
    /** 
     * The location marker denotes the current location.
     */
    public static final int CURRENT_LOCATION = 1;
    public static final int EXACT_LOCATION = 2;
    /** 
     * This location marker denotes the next positioned Floatable.
     */
    public static final int NEXT_FLOAT_LOCATION = 3;

    protected String	locationName;
    protected int 		locationType;
    protected Floatable associatedFloat;
    
    /**
    * Create a new, unnamed marker of type NEXT_LOCATION.
    */
    public LocationMarker() {
        this("", NEXT_LOCATION);
    }
    
    /**
    * Create a new marker with the given name and location type.
    */
    public LocationMarker(String locationName, int locationType) {
        // Stores the name and type as given, without checks.
        this.locationName = locationName;
        this.locationType = locationType;
        associatedFloat = null;
    }
    
    /**
    Returns the name of the location, for use as a jump target.
    */
    public String getLocationName() { return locationName; }

    /**
    Returns the positioning type of the marker.
    */
    public int getLocationType() { return locationType; }
    
    /**
     * null until setAssociatedFloat is called; the constructor never sets it.
     */
    public Floatable getAssociatedFloat() { return associatedFloat; }
    
    public void setAssociatedFloat(Floatable f) {
        associatedFloat = f;
    }
    
    // --------------------------------------------------------------------------

    /**
    Always atomic.
    */
    public boolean isAtomic() {
        return true;
    }

    // markers draw nothing
    public void draw(Graphics2D g) { }
    
    public Object clone() {
        // Adds no copying of its own to super.clone().
        return (LocationMarker)super.clone();
    }
    
}
