/*
 * Holds the mutable state used while flowing content into a column: the items of the line being
 * built, pending floats and their markers, column edges, the insertion point, line metrics, tab
 * progress and the active hyperlink. All fields are public, so layout code reads and updates them
 * directly rather than through accessors. Both constructors set up the same starting state, except
 * that the second adopts lists supplied by the caller. clone copies field references only, so a
 * copy shares its lists, measures and point with the original.
 */
package com.klg.jclass.sreport;

import com.klg.jclass.sreport.render.SymbolRender;

import java.util.List;
import java.util.Vector;

public class JCFlowInfo implements Cloneable {

    public Vector floatList, currentLine;
    public JCTextStyle currentTextStyle;

    public JCUnit.Measure leftOfColumn;
    public JCUnit.Measure rightOfColumn;
    public JCUnit.Measure topOfFirstLine;
    public JCUnit.Measure lineBegin;
    public JCUnit.Measure lineEnd;
    public JCUnit.Point insertion;
    public int currentColumn;
    public boolean firstLine;
    public JCUnit.Measure ascender;
    public JCUnit.Measure descender;
    public JCUnit.Measure leading;
    public JCUnit.Measure height;
    public JCUnit.Measure lineSpacing;

    public JCUnit.Measure embedAscent;
    public JCUnit.Measure embedDescent;

    public JCTab currentTab;
    public int tabIndex; // index into currentLine
    public SymbolRender tabSymbol; //symbol to draw for tab
    public boolean tabUsed; // flag to indicate if a tab is being used

    public HyperlinkInfo hyperlinkInfo;
    public Vector floatMarkerList;
    public boolean suspendFloats;

    public JCFlowInfo() {
        currentLine = new Vector();
        floatList = new Vector();
        floatMarkerList = new Vector();
        currentTextStyle = null;

        leftOfColumn = new JCUnit.Measure();
        rightOfColumn = new JCUnit.Measure();
        topOfFirstLine = new JCUnit.Measure();

        // Line bounds start at -1.0 in internal units, unlike the other measures, which use the
        // Measure default.
        lineBegin = new JCUnit.Measure(JCUnit.INTERNAL, -1.0);
        lineEnd = new JCUnit.Measure(JCUnit.INTERNAL, -1.0);

        insertion = new JCUnit.Point();

        currentColumn = 0;
        firstLine = true;

        ascender = new JCUnit.Measure();
        descender = new JCUnit.Measure();
        leading = new JCUnit.Measure();
        height = new JCUnit.Measure();
        lineSpacing = new JCUnit.Measure();

        embedAscent = new JCUnit.Measure();
        embedDescent = new JCUnit.Measure();

        currentTab = null;
        // -1 is not a valid position in currentLine, so no tab position is recorded at the start.
        tabIndex = -1;
        tabUsed = false;
        hyperlinkInfo = null;
        suspendFloats = false;

    }

    /**
     * The given Vectors are stored, not copied, so items added during flow land in the caller's
     * lists.
     */
    public JCFlowInfo(Vector textList, Vector floatList) {
        currentLine = textList;
        this.floatList = floatList;
        floatMarkerList = new Vector();
        currentTextStyle = null;

        leftOfColumn = new JCUnit.Measure();
        topOfFirstLine = new JCUnit.Measure();

        rightOfColumn = new JCUnit.Measure();

        lineBegin = new JCUnit.Measure(JCUnit.INTERNAL, -1.0);
        lineEnd = new JCUnit.Measure(JCUnit.INTERNAL, -1.0);

        insertion = new JCUnit.Point();

        currentColumn = 0;
        firstLine = true;

        ascender = new JCUnit.Measure();
        descender = new JCUnit.Measure();
        leading = new JCUnit.Measure();
        height = new JCUnit.Measure();
        lineSpacing = new JCUnit.Measure();

        embedAscent = new JCUnit.Measure();
        embedDescent = new JCUnit.Measure();

        currentTab = null;
        tabIndex = -1;
        tabUsed = false;
        hyperlinkInfo = null;
        suspendFloats = false;
    }

    /**
     * Returns the live Vector, so changes made through the List alter this object's state.
     */
    public List getFloatList() { return floatList; }

    public List getCurrent() { return currentLine; }

    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();

        } catch(CloneNotSupportedException e) {
            // Reached only if cloning is unsupported, which implementing Cloneable rules out here;
            // the method would then return null.
            e.printStackTrace();
        }
        return clone;
    }
}
