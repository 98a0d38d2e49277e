package com.klg.dratafen;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Maps long values to one of numColors colors. The colors are interpolated between start and end
 * colors shared by every instance, and each instance computes its own value ranges.
 */
public class JPColorScale {
    
    public static final int DESCENDING = 0;
    public static final int ASCENDING = 1;

    public static final Gradation GEOMETRIC = new Gradation("Geometric", 0);
    public static final Gradation LINEAR = new Gradation("Linear", 1);
    
    protected static final Color DEFAULT_START_COLOR = Color.gray;
    protected static final Color DEFAULT_END_COLOR = Color.red;
    
    protected static final int MAX_NBR_COLORS = 10;
    protected static final int MIN_NBR_COLORS = 5;
    /**
     * Static state is shared by all scales, so setColorScale and setGradation change every
     * instance at once.
     */
    protected static Vector scaleListeners = new Vector();
    protected static Color startColor = DEFAULT_START_COLOR;
    protected static Color endColor = DEFAULT_END_COLOR;
    protected static Gradation gradation = GEOMETRIC;
    
    protected Color[] colors;		// Array of colors
    private Color myStartColor = null;
    private Color myEndColor = null;
    protected double redIncr;
    protected double greenIncr;
    protected double blueIncr;

    private double minValueRanges [];	// Hold minimum values for each range
    private long minValue = 0L;         // Minimum value of the range plotted
    private long maxValue = 0L;         // Maximum value of the range plotted
    private boolean low_special;
    private long rangeValue;            // The range between the max and min values
    private int type;                   // The type of color scale we are rendering
    private int order;                  // The order of color scale we are rendering
    private Gradation myGradation = null;
  
    public JPColorScale() {
	this(0, 10, 0, 0, 0);
    } // JPColorScale constructor
    
    public JPColorScale(int type) {
	this(type, 10, 0, 0, 0);
    } // JPColorScale constructor
    
    private JPColorScale(int type, int numColors, long min, long max, int order) {
	// These checks run only when assertions are enabled. Both public constructors pass 10
	// colors, bounds 0..0 and DESCENDING; the one without a type passes type 0.
	assert  (numColors <= MAX_NBR_COLORS) && (numColors >= MIN_NBR_COLORS)  : "numcolors must be between "+MIN_NBR_COLORS+" and "+MAX_NBR_COLORS+" "+numColors+" is right out";
	assert min >= 0 : "Min must be greater or equal to 0";
	assert max >= min : "Max must be greater or equal to min";
	assert order == ASCENDING || order == DESCENDING : "Invalid order: " + order;	

	this.type = type;

	// Type 3 gets dedicated ranges for the lowest values
	if(type == 3) {
	    // With low_special set, calcRanges keeps three single-value ranges at the bottom of the
	    // scale.
	    low_special = true;
	}

	colors = new Color[ numColors];
	minValueRanges = new double [ numColors];

	// Both setters return early when the value equals the current 0, so the ranges stay all zero
	// until a nonzero maximum is set.
	setMinimum(min);
	setMaximum(max);
	setOrder(order);

	calculateColorBars();
    }
  
    public int getType() { return type; }
    
    public void setOrder(int order) {
	if((order != ASCENDING) && (order != DESCENDING)) {
	    order = DESCENDING;
	}
	
	this.order = order;
    }
    
    public int getOrder() { return order; }
    
    public void setMaximum(long max) {
	// An unchanged max skips recalculation. Gradation changes are picked up by hackCalcRanges
	// instead.
	if(max == maxValue) return;
	
	maxValue = max;
	calcRanges();
    }
    
    public long getMaximum() { return maxValue; }
    
    private void setMinimum(long min) {
	if(min == minValue) return;

	minValue = min;
	calcRanges();
    }
    /**
     * This is the lowest range bound, not minValue. With low_special set it is minValue + 1.
     */
    public long getMinimum() { return (long) minValueRanges[0]; }

    /**
     * myGradation starts null, so the first lookup always recalculates. After that, a global
     * gradation change is applied lazily here.
     */
    private void hackCalcRanges() {
	// Check the current gradation against the one the ranges were
	// calculated with, and recalculate if they differ
	if(myGradation == null || !myGradation.equals(gradation)) {
	    myGradation = gradation;
	    calcRanges();
	}
    }
    
    private void calcRanges() {
	
	rangeValue = maxValue - minValue;

	// A zero range leaves the previous bounds in place. With the initial all-zero bounds, every
	// value of 0 or more maps to the top index.
	if(rangeValue==0) {
	    return;
	}
	
	double incr;
	// The geometric layout is used only when the range is wider than the number of colors.
	// Otherwise the bands are even.
	if(rangeValue > colors.length && gradation.equals(GEOMETRIC)) {
	    int bias = 0;
	    double start = minValue;
	    double range = rangeValue;
	    
	    if(low_special) {
		// The three lowest ranges each hold a single value
		minValueRanges[0] = minValue + 1;
		minValueRanges[1] = minValue + 2;
		minValueRanges[2] = minValue + 3;

		// Example: 10 colors, min 0, max 100. Since 97 >= 14, start is 5 and range is 96, and the
		// remaining seven bounds are 5, 18.7, 32.4, and so on.
		if((range-3) < (2*(minValueRanges.length-3))) {
		    start = minValue+4;
		    range -= 3;
		} else {
		    start = minValue+5;
		    range -= 4;
		}

		bias = 3;
	    }
	    
	    int len = minValueRanges.length - bias;
	    // Halving len times would make the lowest band narrower than 1, so the range is split
	    // evenly instead. Example: len 10, range 1000 < 1024, incr 100.
	    if(range < Math.pow(2D, len)) {
		incr = range/len;
		
		for (int i = 0; i < len; i++) {
		    minValueRanges[i+bias] = start + incr*i;
		}
	    } else {
		// Each band is half as wide as the one above it. Example: min 0, range 2048, 10 colors
		// gives bounds 1024, 512, ..., 4 from the top down, and 0 at index 0.
		for(int i = minValueRanges.length-1; i > bias; i--) {
		    range /= 2D;
		    minValueRanges[i] = start + range;
		}
		minValueRanges[bias] = start;
	    }
	} else {
	    // Example: min 0, max 100, 10 colors gives incr 10 and bounds 0, 10, ..., 90.
	    incr = ((double)(rangeValue))/colors.length;
	    for(int i = 0; i< colors.length; i++) {
		minValueRanges[i] = (incr * i) + minValue;
	    }
	}
    }
    
    public int getNumColors() { return colors.length; }
  
    /*
     * Use this method to set the colors for the color scale. Any color scales in existence will be 
     * changed and all views will repaint themselves to display the changes
     */
    public static void setColorScale(Color startCol, Color endCol) {
	// If a null is passed in, set it to the default
	if ( startCol == null ) startCol = DEFAULT_START_COLOR;
	if ( endCol == null ) endCol = DEFAULT_END_COLOR;
    
	startColor = startCol;
	endColor = endCol;
    
	postScaleChanged();
    }


    /**
     * Anything other than the two known gradations falls back to GEOMETRIC.
     */
    public static void setGradation(Gradation gradeIn) {
	assert gradeIn != null : "null gradation";
	if(!gradeIn.equals(GEOMETRIC) && !gradeIn.equals(LINEAR)) {
	    gradeIn = GEOMETRIC;
	}
	gradation = gradeIn;
	postScaleChanged();
    }

    public Color getColorByValue(long val) {
	updateColorBars();
	
	int index = getColorIndex(val);
	return colors[index];
    }
    
    public Color getColorByIndex(long index) {
	updateColorBars();
	return colors[(int)index];
    }
  
  /*
   * Returns the color index based on the value passed in and the range
   * currently accounted for; a value below the range maps to the lowest
   * value index.
   */
    public int getColorIndex(long value) {
	hackCalcRanges();

	int i;
	int index = 0;
	double val = value;
	
	for ( i = (minValueRanges.length - 1 ); i > 0; i-- ) {
	    if ( val >= minValueRanges[i] ) {
		index = i;
		break;
	    }
	}

	return convertValueToColorIndex(index);
    } 
  
    /*
     * We only want to update the colors if that have changed
     */
    public void updateColorBars() {
	// This is a reference comparison, so a new Color object triggers a rebuild even if it is equal
	// to the old one.
	if ((myStartColor != startColor ) ||
	    (myEndColor != endColor)) {
	    calculateColorBars();
	}
    }
  
    public void calculateColorBars() {
	myStartColor = startColor;
	myEndColor = endColor;

	// Calculate the color change for each RGB component
	redIncr   = (double)( endColor.getRed() - startColor.getRed()) / (colors.length - 1);
	greenIncr = (double)( endColor.getGreen() - startColor.getGreen()) / (colors.length - 1);
	blueIncr  = (double)( endColor.getBlue() -startColor.getBlue()) / (colors.length - 1);
    
	for ( int i = 0; i < colors.length; i++ ) {
	    colors[i] = new Color((int)(i * redIncr + startColor.getRed())
				  , (int)(i * greenIncr + startColor.getGreen())
				  , (int)(i * blueIncr +  startColor.getBlue()));
	    

	 }
    }
    
    public int convertColorToValueIndex(int pos) {
	int index;
	if (order == ASCENDING) {
	    // ASCENDING reverses the index. The mapping is its own inverse, so both conversion methods
	    // agree.
	    index = colors.length - 1 - pos;
	} else {
	    index = pos;
	}
	
	return index;
    }
    
    public int convertValueToColorIndex(int pos) {
	int index;
	if (order == ASCENDING) {
	    index =colors.length - 1 - pos;
	} else {
	    index = pos;
	}
	
	return index;
    }
    
    /*
     * Returns the minimum value of the range at the given position.
     */
    public double getValue( int pos ) {
	hackCalcRanges();	

	return minValueRanges[pos];
    } 
  
    public static void addScaleListener(JPColorScaleListener l) {
	if(l != null) {
	    JPUtil.addUnique(scaleListeners, l);
	}
    }
    
    public static void removeScaleListener(JPColorScaleListener l) {
	if(l != null) {
	    scaleListeners.removeElement(l);
	}
    }
    
    protected static Vector cloneScaleListeners() {
	// Returns a snapshot so listeners can add or remove themselves during notification.
	synchronized(scaleListeners) {
	    return (Vector)scaleListeners.clone();
	}
    }
    
    /**
     * Listeners are called on the caller's thread.
     */
    public static void postScaleChanged() {
	Enumeration listeners = cloneScaleListeners().elements();
	while(listeners.hasMoreElements()) {
	    JPColorScaleListener l = (JPColorScaleListener)listeners.nextElement();
	    l.colorScaleChanged();
	}
    }
    
    /**
     * Fixed set of gradations compared by value_. Each constructor registers itself in list_ at
     * index value_, so values must be 0 or 1.
     */
    public static class Gradation {

	static Gradation [] list_ = new Gradation[2];

	private String name_;
	private int value_;

	private Gradation(String nameIn, int valueIn) {
	    name_ = nameIn;
	    value_ = valueIn;
	    list_[value_] = this;
	}

	public String getName() { return name_; }

	public boolean equals(Object ref) {
	    if(ref instanceof Gradation && value_ == ((Gradation)ref).value_) {
		return true;
	    } else {
		return false;
	    }
	}

	/**
	 * Names must match exactly. A null or unknown name returns list_[0], which is GEOMETRIC.
	 */
	public static Gradation getGradation(String nameIn) {
	    if(nameIn == null) {
		return list_[0];
	    }

	    for(int i = 0; i < list_.length; i++) {
		if(nameIn.compareTo(list_[i].name_) == 0) {
		    return list_[i];
		}
	    }

	    // Default to geometric
	    return list_[0];
	}

	public static String [] getNameList() {
	    String [] names = new String[list_.length];

	    for(int i = 0; i < list_.length; i++) {
		names[i] = list_[i].name_;
	    }
	    
	    return names;
	}

    }
  
} // JPColorScale
