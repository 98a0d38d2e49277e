/*
 * Named color schemes, each an array of fifteen colors indexed by the COLOR_ constants. On first
 * lookup, getColorScheme or colorSchemeIterator builds a static table holding a default scheme
 * plus one scheme per name listed in the ColorSchemes resource. Each named scheme starts from the
 * default colors and overrides any color that has a resource entry, keyed by the scheme name plus
 * that color's suffix, holding "r,g,b". Callers then read colors from a scheme by type index.
 */
package com.klg.dratafen;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;

public class JPColorScheme {

    public static final int COLOR_GRAPH_BACKGROUND = 0;
    public static final int COLOR_DIMCOLOR = 1;
    public static final int COLOR_MAX_BACKGROUND = 2;
    public static final int COLOR_MIN_BACKGROUND = 3;
    public static final int COLOR_FOREGROUND = 4;
    public static final int COLOR_BORDER = 5;
    public static final int COLOR_SELECTION = 6;
    public static final int COLOR_HIGHLIGHT = 7;
    public static final int COLOR_ACCESSORY_BACKGROUND = 8;
    public static final int COLOR_ACCESSORY_FOREGROUND = 9;
    public static final int COLOR_NAVIGATOR_EXPANDED = 10;
    public static final int COLOR_NAVIGATOR_PARTIALLY_EXPANDED = 11;
    public static final int COLOR_NAVIGATOR_COLLAPSED = 12;
    public static final int COLOR_NAVIGATOR_FOREGROUND = 13;
    public static final int COLOR_BACKEDGE = 14;
    public static final int COLOR_MAX = 15;
    

    // Color parts of this string are added to the resource key for the color types of each color
    public static String [] colorNames= new String[COLOR_MAX];
    static {
	// Each suffix is appended to a scheme name to form that color's resource key; for a scheme
	// named Dark the border key is DarkBorder.
	colorNames[JPColorScheme.COLOR_GRAPH_BACKGROUND]  = "GraphBackground";
	colorNames[JPColorScheme.COLOR_DIMCOLOR] = "DimColor";
	colorNames[JPColorScheme.COLOR_MAX_BACKGROUND] = "MaxBackground";
	colorNames[JPColorScheme.COLOR_MIN_BACKGROUND] = "MinBackground";
	colorNames[JPColorScheme.COLOR_FOREGROUND] = "Foreground";
	colorNames[JPColorScheme.COLOR_BORDER] = "Border";
	colorNames[JPColorScheme.COLOR_SELECTION] = "Selection";
	colorNames[JPColorScheme.COLOR_HIGHLIGHT] = "Highlight";
	colorNames[JPColorScheme.COLOR_ACCESSORY_BACKGROUND] = "AccessoryBackground";
	colorNames[JPColorScheme.COLOR_ACCESSORY_FOREGROUND] = "AccessoryForeground";
	colorNames[JPColorScheme.COLOR_NAVIGATOR_EXPANDED] = "NavigatorExpanded";
	colorNames[JPColorScheme.COLOR_NAVIGATOR_PARTIALLY_EXPANDED] = "NavigatorPartiallyExpanded";
	colorNames[JPColorScheme.COLOR_NAVIGATOR_COLLAPSED] = "NavigatorCollapsed";
	colorNames[JPColorScheme.COLOR_NAVIGATOR_FOREGROUND] = "NavigatorForeground";
	colorNames[JPColorScheme.COLOR_BACKEDGE] = "BackEdge";
    }
    

    // Character that separates R, G, B in a 3 val scheme
    private static final char RGB_SEP = ',';

    // Name of a resource key that contains the combination of all color sets
    private static final String COLOR_SCHEME = "ColorSchemes";

    /**
     * Scheme table keyed by name, and the default scheme; both stay null until loadAllColorSchemes
     * runs on the first lookup.
     */
    static Hashtable colorSchemes;
    static JPColorScheme defaultScheme;

    protected String name;
    /**
     * Indexed by the COLOR_ constants; COLOR_MAX is the array length, not a color.
     */
    protected Color [] allColors = new Color[COLOR_MAX];

    private static void loadAllColorSchemes() {

	colorSchemes = new Hashtable();

	// Add the default color scheme
	defaultScheme = new JPColorScheme();
	// Stored under defaultColorScheme, so a listed scheme with that name would replace it in the
	// table while defaultScheme keeps the built-in one.
	colorSchemes.put(defaultScheme.name, defaultScheme);

	// For all other resource color set adds in the ColorSchemeString
	String colorSchemeString = JPResourceManager.getInstance().getString(JPColorScheme.COLOR_SCHEME);
	if(colorSchemeString != null) {
	    String colorSchemeName;
	    int oldPos,pos = 0;
	    do {
		oldPos = pos;
		// Splits the list on commas; for "Dark, Light" the first pass finds the comma at 4 and
		// takes "Dark", and the next pass finds none and takes the trimmed rest, "Light".
		pos = colorSchemeString.indexOf(RGB_SEP,pos);
		if (pos > 0) {
		    colorSchemeName= colorSchemeString.substring(oldPos,pos).trim();
		} else {
		    colorSchemeName= colorSchemeString.substring(oldPos).trim();
		}
		    		    
		// Turns a failed search (-1) into 0, which ends the loop after the last name, and
		// otherwise steps past the comma.
		pos++;

		JPColorScheme cs = new JPColorScheme(colorSchemeName);
		colorSchemes.put(colorSchemeName, cs);

	    } while (pos>0);
	}
    }
    

    public static JPColorScheme getColorScheme(String name) {
	if(colorSchemes == null) {
	    loadAllColorSchemes();
	}
	// Null or unknown names fall back to the default scheme rather than returning null.
	if(name != null && colorSchemes.containsKey(name)) {
	    return (JPColorScheme)colorSchemes.get(name);
	}
	return defaultScheme;
    }

    public static Iterator colorSchemeIterator() {
	if(colorSchemes == null) {
	    loadAllColorSchemes();
	}
	return colorSchemes.values().iterator();
    }

    // Sets the default colors
    public JPColorScheme() {

	name = "defaultColorScheme";

	allColors[COLOR_GRAPH_BACKGROUND] = new Color(192, 192, 192);
	allColors[COLOR_DIMCOLOR] = new Color(184,184,184);
	allColors[COLOR_MAX_BACKGROUND] = new Color(255, 64, 64);
	allColors[COLOR_MIN_BACKGROUND] = new Color(128,128,128);
	allColors[COLOR_FOREGROUND] = new Color(255,255,255);
	allColors[COLOR_BORDER] = new Color(220, 220, 220);
	allColors[COLOR_SELECTION] = new Color(255, 255, 0);
	allColors[COLOR_HIGHLIGHT] = new Color(255, 255, 255);
	allColors[COLOR_ACCESSORY_BACKGROUND] = new Color(192, 192, 192);
	allColors[COLOR_ACCESSORY_FOREGROUND] = new Color(0, 0, 0);
	allColors[COLOR_NAVIGATOR_EXPANDED] = new Color(196,255,196);
	allColors[COLOR_NAVIGATOR_PARTIALLY_EXPANDED] = new Color(128,196,128);
	allColors[COLOR_NAVIGATOR_COLLAPSED] = new Color(64,128,64);
	allColors[COLOR_NAVIGATOR_FOREGROUND] = new Color(255,255,255);
	allColors[COLOR_BACKEDGE] = new Color(64,196,64);

    }
  
    /**
     * Only reached from loadAllColorSchemes, once for each name in the ColorSchemes list.
     */
    private JPColorScheme(String setName) {
	// Put the default values into the color set
	this();
	
	// They may be replaced by any individual color
	this.name = setName;
	for (int i = 0; i < colorNames.length; i++) {
	    // Colors without a resource entry keep the default value set by this().
	    String resourceKey = setName + colorNames[i];
	    Color col = getResourceColor(resourceKey);
	    if (col != null) {
		allColors[i] = col;
	    }
	}
    }
    
    public Color getColor(int color_type) {
	// Out-of-range type indexes return null, so the result can be null.
	if(color_type >= 0 && color_type < allColors.length) {
	    return allColors[color_type];
	}
	return null;
    }
    
    public String getName() { return name; }	

    private Color getResourceColor(String key) {

	Color color=null;
	// A missing key gives null, which leaves the caller's existing color in place.
	String colorString = JPResourceManager.getInstance().getResourceString(key, null);
	if(colorString == null) {
	    // No color set by this name
	    return null;
	}
	
	int [] rgb = new int [3];
	int oldPos,pos = 0;

	// Expects "r,g,b", so "255,128,0" yields (255,128,0); a component that fails to parse,
	// including one with surrounding spaces, becomes 0.
	for (int i = 0; i < 3; i++) {
	    if (pos<0) {
		rgb[i] = 0;
	    } else {
		oldPos = pos;
		pos = colorString.indexOf(RGB_SEP,pos);
		try {
		    if (pos > 0) {
			rgb[i]= Integer.parseInt(colorString.substring(oldPos,pos)); 
		    } else {
			rgb[i]=Integer.parseInt(colorString.substring(oldPos));
		    }
		} catch(NumberFormatException ex) {
		    rgb[i] = 0;
		}
		pos++;
	    }
	}

	// Values outside 0..255 make the Color constructor throw IllegalArgumentException.
	color = new Color(rgb[0],rgb[1],rgb[2]);
	return color;
    }
}
