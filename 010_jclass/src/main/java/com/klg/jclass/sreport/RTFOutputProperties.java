package com.klg.jclass.sreport;

/**
* Set specific properties for the RTF output of JClass Report.<br>
*/
public class RTFOutputProperties extends OutputProperties {

    /**
     * Value to set to always use rules and definitions that ensure compatibility with Word 2002 and later<br>
     
     @see #setCompatibilityLevel
    */
    public static final int COMPATIBILITY_WORD_2002 = 0;
    /**
     * Value to set to always use rules and definitions that ensure compatibility with Word 2000 and later<br>
     
     @see #setCompatibilityLevel
    */    
    public static final int COMPATIBILITY_WORD_2000 = 1;
    /**
     * Value to set to always use rules and definitions that ensure compatibility with Word 97 and later<br>
     
     @see #setCompatibilityLevel
    */    
    public static final int COMPATIBILITY_WORD_97 = 2;

    /**
     * The default is COMPATIBILITY_WORD_2002. When the setter accepts a level, it stores it
     * exactly as given, and getCompatibilityLevel returns that value unchanged.
     */
    protected int compatibilityLevel = COMPATIBILITY_WORD_2002;

    
    /**
    * Set pre-defined compatibility level for the RTF output.
    * Default is <code>COMPATIBILITY_WORD_2002</code>
    * 
    * @param compatibilityLevel One of the compatability levels: <code>COMPATIBILITY_WORD_2002</code>, <code>COMPATIBILITY_WORD_2000</code> or <code>COMPATIBILITY_WORD_97</code>.
    * @throws IllegalArgumentException if the given compatibility level isn't one of
    * <code>COMPATIBILITY_WORD_2002</code>, <code>COMPATIBILITY_WORD_2000</code> or <code>COMPATIBILITY_WORD_97</code>.
    */
    public void setCompatibilityLevel(int compatibilityLevel) {
        if (compatibilityLevel != COMPATIBILITY_WORD_2002 &&
                 compatibilityLevel != COMPATIBILITY_WORD_2000 &&
                 compatibilityLevel != COMPATIBILITY_WORD_97) {
            throw new IllegalArgumentException("Invalid Compatibility Level.");
        }

        this.compatibilityLevel = compatibilityLevel;
    }

    public int getCompatibilityLevel() {
        return compatibilityLevel;
    }
 
}
