package com.klg.jclass.sreport.xml;

import com.klg.jclass.sreport.JCUnit;

import org.xml.sax.helpers.DefaultHandler;

public class SRDefaultHandler extends DefaultHandler
{
    // util method to convert string unit values to JCUnit constants
    // returns null for unknown values
    protected JCUnit getUnit(String val)
    {
        // Only these exact lower-case spellings match. Anything else gives null, which the callers
        // of this form store as the unit.
        JCUnit u = null;
        if(val.equals("points"))
            u = JCUnit.POINTS;
        else if(val.equals("cm") || val.equals("centimetres") ||
                val.equals("centimeters") || val.equals("cms"))
            u = JCUnit.CM;
        else if(val.equals("inches"))
            u = JCUnit.INCHES;
        return u;
    }

    protected JCUnit getUnit(String val, JCUnit defVal)
    {
        // An unknown spelling keeps defVal.
        JCUnit u = getUnit(val);
        return (u == null) ? defVal : u;
    }
    
    protected boolean getBool(String val)
    {
        return getBool(val, false);
    }
    
    protected boolean getBool(String val, boolean defVal)
    {
        // Only the three listed case forms are recognised. Null or any other text gives defVal.
        boolean retval = defVal;
        if(val!=null)
            if(val.equals("True") || val.equals("true") || val.equals("TRUE"))
                retval = true;
            else if(val.equals("False") || val.equals("false") || 
                    val.equals("FALSE"))
                retval = false;
        return retval;
    }

    protected int parseType(String type)
    {
        // Unrecognised text gives 1, the same as "none". "plain", "regular" and "single" all give
        // 2.
        int t = 1;

        if(type.equals("none") || type.equals("blank"))
            t = 1;
        else if(type.equals("broken") || type.equals("dashed"))
            t = 3;
        else if(type.equals("double"))
            t = 4;
        else if(type.equals("plain") || type.equals("regular"))
            t = 2;
        else if(type.equals("single"))
            t = 2;

        return t;
    }

    protected int parseHorizontalAlignment(String align)
    {
        // Unrecognised text gives 0, which differs from "none" (1).
        int t = 0;
        if(align.equals("left"))
            t = 2;
        else if(align.equals("right"))
            t = 3;
        else if(align.equals("center"))
            t = 4;
        else if(align.equals("justify"))
            t = 5;
        else if(align.equals("none"))
            t = 1;
        return t;
    }
}
