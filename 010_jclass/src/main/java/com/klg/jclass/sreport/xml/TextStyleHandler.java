/*
 * Builds a JCTextStyle from a text-style element, then attaches a JCTab for each tab-stop element
 * that comes before that element's end tag. startElement sends each recognized element to
 * createText or addTabs, and these share the style being built in the style field. endElement
 * releases that style, so a tab-stop outside an open text-style is reported on System.err and
 * dropped. Attributes that are missing or have unrecognized values leave the new style's own
 * setting unchanged.
 */
package com.klg.jclass.sreport.xml;

import com.klg.jclass.sreport.JCTab;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.XMLLoadProperties;
import com.klg.jclass.util.JCTypeConverter;
import com.klg.jclass.util.swing.JCSwingTypeConverter;

import java.awt.Color;
import java.awt.Font;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Event handler that will create a JCTextStyle, complete with JCTab's from the XML report file.
 */
public class TextStyleHandler extends SRDefaultHandler {
    /**
     * Holds the style currently being built. createText sets it, addTabs adds to it and endElement
     * clears it, so null means no text-style element is open.
     */
    protected JCTextStyle style = null;
    /**
     * When true at the text-style end tag, the finished style is made immutable before it is
     * released. It is reset to false after every style.
     */
    protected boolean styleImmutable = false;
    /**
     * Given with the name to each new JCTextStyle. It stays null when the handler is built without
     * properties.
     */
    protected Object scope = null;

    /**
     * Creates a TextStyleHandler with no style parsing properties.
     */
    public TextStyleHandler(){}

    /**
     * Creates a TextStyleHandler with the given style parsing properties
     */
    public TextStyleHandler(XMLLoadProperties props) {
	// A null props leaves scope null, the same as the no-argument constructor.
	if(props != null) 
	    scope = props.getStyleScope();
    }

    /**
     * Called when a new XML node item is encountered in the parse tree.
     * @param uri  the namespace uri
     * @param localName the name of the node when no namespaces are used
     * @param qName the node name when namespaces are being used
     * @param attributes the attributes of the node
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	// Elements are matched on qName only, and uri and localName are not consulted.
	if (qName.equals("text-style")) {
	    createText(attributes);
	} else if (qName.equals("tab-stop")) {
	    addTabs(attributes);
	}
    }

    /**
     * Creates a JCTextStyle with the given <code>attributes</code>
     */
    protected void createText(Attributes attributes) {
	String value = attributes.getValue("name");
	// Each text-style start replaces whatever style the field still held.
	style = new JCTextStyle(value, scope);

	// The unit is read first because the three indent attributes below are all measured in it.
	// With no unit attribute they are in inches, which is also passed to getUnit as the fallback.
	JCUnit unit = JCUnit.INCHES;
	int idx = attributes.getIndex("unit");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    unit = getUnit(value0, unit);
	}

	double dvalue = 0.5;
	idx = attributes.getIndex("indent-left");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    // 0.5 is the default handed to the converter. For example, unit="cm" with indent-left="2"
	    // sets a left indent of 2 cm.
	    dvalue = JCTypeConverter.toDouble(value0, 0.5);
	    style.setLeftIndent(new JCUnit.Measure(unit, dvalue));
	}

	idx = attributes.getIndex("indent-right");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    dvalue = JCTypeConverter.toDouble(value0, 0.5);
	    style.setRightIndent(new JCUnit.Measure(unit, dvalue));
	}

	idx = attributes.getIndex("indent-paragraph");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    dvalue = JCTypeConverter.toDouble(value0, 0.5);
	    style.setParagraphIndent(new JCUnit.Measure(unit, dvalue));
	}

	idx = attributes.getIndex("color");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    Color c = JCSwingTypeConverter.toColor(value0);
	    style.setColor(c);
	}

	idx = attributes.getIndex("font-family");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    style.setFontFamily(value0);
	}

	idx = attributes.getIndex("font-style");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    // Only these four exact lowercase names are matched. "bold-italic" combines the flags,
	    // BOLD (1) | ITALIC (2) = 3.
	    if (value0.equals("plain"))
		style.setFontStyle(Font.PLAIN);
	    else if (value0.equals("bold"))
		style.setFontStyle(Font.BOLD);
	    else if (value0.equals("italic"))
		style.setFontStyle(Font.ITALIC);
	    else if (value0.equals("bold-italic"))
		style.setFontStyle(Font.BOLD | Font.ITALIC);
	}

	idx = attributes.getIndex("point-size");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    // The converter default here is 10.0 points.
	    dvalue = JCTypeConverter.toDouble(value0, 10.0);
	    style.setPointSize(dvalue);
	}

	idx = attributes.getIndex("underline");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    // Only "none" and "single" are recognized.
	    if (value0.equals("none"))
		style.setUnderlining(JCTextStyle.LINEMODE_NONE);
	    else if (value0.equals("single"))
		style.setUnderlining(JCTextStyle.LINEMODE_UNDERLINE);
	}

	idx = attributes.getIndex("align");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    // Any value other than the five listed leaves the alignment unchanged.
	    if (value0.equals("left"))
		style.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
	    else if (value0.equals("right"))
		style.setAlignment(JCTextStyle.ALIGNMENT_RIGHT);
	    else if (value0.equals("center"))
		style.setAlignment(JCTextStyle.ALIGNMENT_CENTER);
	    else if (value0.equals("justify"))
		style.setAlignment(JCTextStyle.ALIGNMENT_JUSTIFY);
	    else if (value0.equals("none"))
		style.setAlignment(JCTextStyle.ALIGNMENT_NONE);
	}

	idx = attributes.getIndex("subscript-ratio");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    dvalue = JCTypeConverter.toDouble(value0, 10.0);
	    style.setSubscriptRatio(dvalue);
	}

	idx = attributes.getIndex("baseline-offset");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    // Any value other than none, subscript or superscript is ignored.
	    if (value0.equals("none"))
		style.setBaselineOffset(JCTextStyle.OFFSET_NONE);
	    else if (value0.equals("subscript"))
		style.setBaselineOffset(JCTextStyle.OFFSET_SUBSCRIPT);
	    else if (value0.equals("superscript"))
		style.setBaselineOffset(JCTextStyle.OFFSET_SUPERSCRIPT);
	}

	idx = attributes.getIndex("line-spacing");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    // Line and paragraph spacing both use 1.0 as the converter default.
	    dvalue = JCTypeConverter.toDouble(value0, 1.0);
	    style.setLineSpacing(dvalue);
	}

	idx = attributes.getIndex("paragraph-spacing");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    dvalue = JCTypeConverter.toDouble(value0, 1.0);
	    style.setParagraphSpacing(dvalue);
	}
    }

    /**
     * Creates a JCTab for every &lt;tab-stop /&gt; element.
     */
    protected void addTabs(Attributes attributes) {
	// A tab-stop with no open text-style is reported and skipped.
	if (style == null) {
	    System.err.println("No style for tabs to be added to");
	    return;
	}
	JCTab tab = new JCTab();
	// Tab stops parse their own unit, which is independent of the unit on text-style: "points",
	// one of four centimetre spellings, or otherwise inches. For example, unit="cms" with
	// position="3" gives a stop at 3 cm.
	JCUnit unit = JCUnit.INCHES;
	int idx = attributes.getIndex("unit");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    if (value0.equals("points"))
		unit = JCUnit.POINTS;
	    else if (value0.equals("cm") || value0.equals("centimetres") || value0.equals("centimeters") || value0.equals("cms"))
		unit = JCUnit.CM;
	}

	// align and fill are read only when a position is present.
	idx = attributes.getIndex("position");
	if (idx > -1) {
	    String value0 = attributes.getValue(idx);
	    double dvalue = JCTypeConverter.toDouble(value0, 0.5);
	    tab.setPosition(new JCUnit.Measure(unit, dvalue));

	    idx = attributes.getIndex("align");
	    if (idx > -1) {
		value0 = attributes.getValue(idx);
		if (value0.equals("left"))
		    tab.setTabAlignment(JCTab.TAB_ALIGNMENT_LEFT);
		else if (value0.equals("right"))
		    tab.setTabAlignment(JCTab.TAB_ALIGNMENT_RIGHT);
		else if (value0.equals("center"))
		    tab.setTabAlignment(JCTab.TAB_ALIGNMENT_CENTER);
		else if (value0.equals("decimal"))
		    tab.setTabAlignment(JCTab.TAB_ALIGNMENT_DECIMAL);
	    }

	    idx = attributes.getIndex("fill");
	    if (idx > -1) {
		value0 = attributes.getValue(idx);
		if (value0.equals("none"))
		    tab.setTabFill(JCTab.TAB_FILL_NONE);
		else if (value0.equals("dots"))
		    tab.setTabFill(JCTab.TAB_FILL_DOTS);
		else if (value0.equals("underline"))
		    tab.setTabFill(JCTab.TAB_FILL_UNDERLINE);
	    }
	} else {
	    // Without a position, no tab is added to the style.
	    System.err.println("Position is required for a tab-stop");
	    return;
	}
	// Tabs are added in document order.
	style.addTab(tab);
	tab = null;
    }

    /**
     * Called when the ending tag of an XML node is encountered in the parse tree.
     * @param uri  the namespace uri
     * @param localName the name of the node when no namespaces are used
     * @param qName the node name when namespaces are being used
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
	// End tags of tab-stop elements need no action. Only the end of text-style finishes the style.
	if (qName.equals("text-style")) {
	    if (styleImmutable)
		style.makeImmutable();
	    // After this, addTabs rejects tab-stops until the next text-style start.
	    style = null;
	    styleImmutable = false;
	}
    }
}
