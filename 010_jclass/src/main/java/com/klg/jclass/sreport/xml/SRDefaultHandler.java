/*
 * Holds the string-to-constant conversions shared by the report XML handlers, which extend this
 * SAX DefaultHandler to turn attribute text into units, booleans, line types and alignments. Every
 * lookup compares exact strings, so case and spelling matter.
 */
package com.klg.jclass.sreport.xml;

import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCTextStyle;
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
        // cm has four accepted spellings, while points and inches have one each.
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
        // Missing or unrecognised text gives false.
        return getBool(val, false);
    }
    
    protected boolean getBool(String val, boolean defVal)
    {
        // null, or any text other than the listed true and false spellings, returns defVal; for
        // example, "yes" with defVal true gives true.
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
        // Unrecognised text falls back to no line, the same as "none" or "blank"; "single" means
        // the same as plain.
        int t = JCDrawStyle.LINE_TYPE_NONE;

        if(type.equals("none") || type.equals("blank"))
            t = JCDrawStyle.LINE_TYPE_NONE;
        else if(type.equals("broken") || type.equals("dashed"))
            t = JCDrawStyle.LINE_TYPE_BROKEN;
        else if(type.equals("double"))
            t = JCDrawStyle.LINE_TYPE_DOUBLE;
        else if(type.equals("plain") || type.equals("regular"))
            t = JCDrawStyle.LINE_TYPE_PLAIN;
        else if(type.equals("single"))
            t = JCDrawStyle.LINE_TYPE_PLAIN;

        return t;
    }

    protected int parseHorizontalAlignment(String align)
    {
        // Unrecognised text gives 0, which differs from "none".
        int t = 0;
        if(align.equals("left"))
            t = JCTextStyle.ALIGNMENT_LEFT;
        else if(align.equals("right"))
            t = JCTextStyle.ALIGNMENT_RIGHT;
        else if(align.equals("center"))
            t = JCTextStyle.ALIGNMENT_CENTER;
        else if(align.equals("justify"))
            t = JCTextStyle.ALIGNMENT_JUSTIFY;
        else if(align.equals("none"))
            t = JCTextStyle.ALIGNMENT_NONE;
        return t;
    }
}
