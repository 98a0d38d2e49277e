/*
 * Reads the attributes of a draw-style element into a new JCDrawStyle, which is built with the
 * style scope taken from the load properties; any other element is ignored. The unit is settled
 * first and then applied to every length attribute (line width, spacing and dash length), so the
 * order of attributes in the XML does not matter.
 */
package com.klg.jclass.sreport.xml;

import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.XMLLoadProperties;
import com.klg.jclass.util.JCTypeConverter;
import com.klg.jclass.util.swing.JCSwingTypeConverter;

import java.awt.geom.GeneralPath;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DrawStyleHandler extends SRDefaultHandler 
{
    /**
     * Stays null when the handler is built without properties or with null properties, and is
     * passed to the style this handler creates.
     */
    protected Object scope = null;

    public DrawStyleHandler()
    {
    }
    
    public DrawStyleHandler(XMLLoadProperties props)
    {
        if(props!=null)
            scope = props.getStyleScope();
    }

    public void startElement(String namespaceURI, String localName, 
                             String qName, Attributes atts)
        throws SAXException
    {
        if(qName.equals("draw-style"))
        {
            String name = atts.getValue("name");
            JCDrawStyle style = new JCDrawStyle(name, scope);
            // Lengths default to points, and an unknown unit spelling also keeps points because
            // the two-argument getUnit falls back to its default.
            JCUnit unit = JCUnit.POINTS;
            int index = atts.getIndex("unit");
            if(index>-1)
                unit = getUnit(atts.getValue(index), unit);
            
            index = atts.getIndex("color");
            if(index>-1)
                style.setForegroundColor(JCSwingTypeConverter.toColor(atts.getValue(index)));

            index = atts.getIndex("fill-rule");
            if(index>-1)
            {
                String fillRule = atts.getValue(index);
                // Only these two exact spellings change the fill rule; any other value leaves the
                // style's own setting as it was.
                if(fillRule.equals("even-odd"))
                    style.setFillRule(GeneralPath.WIND_EVEN_ODD);
                else if(fillRule.equals("non-zero-winding"))
                    style.setFillRule(GeneralPath.WIND_NON_ZERO);
            }
            
            index = atts.getIndex("line-type");
            if(index>-1)
                style.setLineType(parseType(atts.getValue(index)));
            
            index = atts.getIndex("line-width");
            if(index>-1)
            {
                // 1.0 is passed as the default for this conversion; with unit "cm" and line-width
                // "0.2", the width becomes a 0.2 cm Measure.
                double width = JCTypeConverter.toDouble(atts.getValue(index), 1.0);
                style.setLineWidth(new JCUnit.Measure(unit, width));
            }

            index = atts.getIndex("line-spacing");
            if(index>-1)
            {
                double spacing = JCTypeConverter.toDouble(atts.getValue(index), 1.0);
                style.setLineSpacing(new JCUnit.Measure(unit, spacing));
            }

            index = atts.getIndex("dash-length");
            if(index>-1)
            {
                double dashLength = JCTypeConverter.toDouble(atts.getValue(index), 1.0);
                style.setDashLength(new JCUnit.Measure(unit, dashLength));
            }
        }
    }
}
