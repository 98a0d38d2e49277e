package com.klg.jclass.sreport.xml;

import com.klg.jclass.sreport.JCAlternate;
import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.XMLLoadProperties;
import com.klg.jclass.util.swing.JCSwingTypeConverter;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Event handler that will create a JCTableStyle, complete with JCAlternate, from the XML report file.
 */
public class TableStyleHandler extends SRDefaultHandler {
    /**
     * Style being built between a table-style start and end tag. It is null outside one, so
     * alternate elements there are rejected.
     */
    protected JCTableStyle style = null;
    /**
     * Scope list passed to every style-name lookup below. Built once in the constructor.
     */
    protected List styleScopeList = null;
    protected XMLLoadProperties styleParseProperties = new XMLLoadProperties();
    protected Object scope = null;

    /**
     * Creates a TableStyleHandler with the default style parsing properties
     */
    public TableStyleHandler() {
	this(null);
    }

    /**
     * Creates a TableStyleHandler with the given style parsing properties
     */
    public TableStyleHandler(XMLLoadProperties props) {
	// With null props the default XMLLoadProperties is kept and the scope stays null.
	if(props != null) {
	    styleParseProperties = props;
	    scope = props.getStyleScope();
	}
	styleScopeList = new Vector();

        // Reads styleParseProperties rather than props, so this also works when props was null.
        if (styleParseProperties.getStyleScope() != null) 	
	    styleScopeList.add(styleParseProperties.getStyleScope());

        if (styleParseProperties.getDocumentStyleLookupScope() != null)
            styleScopeList.add(styleParseProperties.getDocumentStyleLookupScope());

        // A null entry always goes last, after the style scope and the document lookup scope. The
        // list is therefore never empty.
        styleScopeList.add(null);
    }

    /**
     * Called when a new XML node item is encountered in the parse tree.
     * @param uri  the namespace uri
     * @param localName the name of the node when no namespaces are used
     * @param qName the node name when namespaces are being used
     * @param attributes the attributes of the node
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
	throws SAXException
    {
	// Only qName is compared; uri and localName are ignored.
	if (qName.equals("table-style")) {
	    createTableStyle(attributes);
	} else if (qName.equals("alternate")) {
	    addAlternate(attributes);
	}
    }

    /**
     * Creates a JCTableStyle with the given <code>attributes</code>
     */
    protected void createTableStyle(Attributes attributes) {
	String value = attributes.getValue("name");
	// Starts from a clone of STYLE_DEFAULT, so any attribute left out of the element keeps the
	// default value.
	style = (JCTableStyle)JCTableStyle.STYLE_DEFAULT.clone();
	style.setNameAndScope(value, scope);

	// Each attribute is applied only when getIndex finds it; absent attributes leave the default
	// untouched.
	if (attributes.getIndex("top-border") > -1)
	    style.setTopBorder(JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border"), styleScopeList));

	if (attributes.getIndex("top-border-enabled") > -1)
	    style.setTopBorderEnabled(getBool(attributes.getValue("top-border-enabled")));

	if (attributes.getIndex("bottom-border") > -1)
	    style.setBottomBorder(JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("bottom-border"), styleScopeList));

	if (attributes.getIndex("bottom-border-enabled") > -1)
	    style.setBottomBorderEnabled(getBool(attributes.getValue("bottom-border-enabled")));

	if (attributes.getIndex("left-border") > -1)
	    style.setLeftBorder(JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("left-border"), styleScopeList));

	if (attributes.getIndex("left-border-enabled") > -1)
	    style.setLeftBorderEnabled(getBool(attributes.getValue("left-border-enabled")));

	if (attributes.getIndex("right-border") > -1)
	    style.setRightBorder(JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("right-border"), styleScopeList));

	if (attributes.getIndex("right-border-enabled") > -1)
	    style.setRightBorderEnabled(getBool(attributes.getValue("right-border-enabled")));

	if (attributes.getIndex("header-border") > -1)
	    style.setHeaderBorder(JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("header-border"), styleScopeList));

	if (attributes.getIndex("header-border-enabled") > -1)
	    style.setHeaderBorderEnabled(getBool(attributes.getValue("header-border-enabled")));

	if (attributes.getIndex("row-border") > -1)
	    style.setRowBorder(JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("row-border"), styleScopeList));

	if (attributes.getIndex("column-border") > -1)
	    style.setColumnBorder(JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("column-border"), styleScopeList));

	if (attributes.getIndex("show-first-row-top-border") > -1)
	    style.setShowFirstRowTopBorder(getBool(attributes.getValue("show-first-row-top-border")));

	if (attributes.getIndex("header-style-name") > -1) {
	    String headerStyleName = attributes.getValue("header-style-name");
	    // A header-style-name equal to this style's own name is skipped, so the style is never
	    // looked up as its own header.
	    if (!headerStyleName.equals(style.getName())) {
		style.setHeaderStyle(JCTableStyle.stringToStyleFromScopeList(headerStyleName, styleScopeList));
	    }
	}

	if (attributes.getIndex("background") > -1) {
	    String value0 = attributes.getValue("background");
	    style.setBackground(JCSwingTypeConverter.toColor(value0));
	}

	// A text style is always set: the resolved one, or NORMAL when the name is absent or the
	// lookup returns null.
	if (attributes.getIndex("text-style-name") > -1) {
	    JCTextStyle s = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("text-style-name"), styleScopeList);
	    if (s != null) {
		style.setTextStyle(s);
	    } else {
		style.setTextStyle(JCTextStyle.NORMAL);
	    }
	} else {
	    style.setTextStyle(JCTextStyle.NORMAL);
	}
    }

    /**
     * Called when the &lt;alternate /&gt; tag is encountered in the parse tree
     */
    protected void addAlternate(Attributes attributes) {
	// An alternate element outside a table-style is reported and dropped.
	if (style == null) {
	    System.err.println("No style for tabs to be added to");
	    return;
	}
	String value0 = attributes.getValue("color1");
	Color c1 = JCSwingTypeConverter.toColor(value0);
	value0 = attributes.getValue("color2");
	Color c2 = JCSwingTypeConverter.toColor(value0);
	boolean rowori = getBool(attributes.getValue("row-oriented"));
	// Each alternate element builds a fresh JCAlternate from color1, color2 and row-oriented.
	JCAlternate alt = new JCAlternate(c1, c2, rowori);
	style.setAlternate(alt);
    }

    /**
     * Called when the ending tag of an XML node is encountered in the parse tree.
     * @param uri  the namespace uri
     * @param localName the name of the node when no namespaces are used
     * @param qName the node name when namespaces are being used
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
	if (qName.equals("table-style")) {
	    // Later alternate elements are rejected until the next table-style starts.
	    style = null;
	}
    }
}
