package com.klg.jclass.sreport;

import com.klg.jclass.table.CellBorderModel;
import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.JCCellBorder;

import javax.swing.SwingConstants;

/**
 * The AbstractPageTableFromJCTable class contains methods used to set up the
 * formatting of the PageTable created from a JCTable or JCDataCtl.
 */
public class AbstractPageTableFromJCTable
{
    /** The default column width (in pixels). */
    protected static int defaultColumnWidth = 75;

    /** 
     * The 2D array that matches the Swing horizontal alignments to those
     * of JCTextStyle 
     */
    protected static int[][] alignment_map = 
    {
        {SwingConstants.CENTER, JCTextStyle.ALIGNMENT_CENTER},

        {SwingConstants.LEFT, JCTextStyle.ALIGNMENT_LEFT},

        {SwingConstants.RIGHT, JCTextStyle.ALIGNMENT_RIGHT},

        {SwingConstants.LEADING, JCTextStyle.ALIGNMENT_NONE},

        {SwingConstants.TRAILING, JCTextStyle.ALIGNMENT_NONE}
    };


    /**
     * Convert Swing horizontal alignment to JCTextStyle template.
     *
     * @param swing_alignment an int representing a Swing horizontal alignment
     * @return one of the JCTextStyle hor. alignment constants
     */
    protected static int convertSwingToTextStyleAlignment(int swing_alignment)
    {
	// The loop does not break, so if a Swing value were listed twice the last entry would win.
	int alignment = JCTextStyle.ALIGNMENT_LEFT;

	for (int i=0; i < alignment_map.length; i++) 
	{
	    if (alignment_map[i][0] == swing_alignment)
	    {
		alignment = alignment_map[i][1];
	    }
	}

	return(alignment);
    }


    /**
     * Given a JCTextStyle object, set its font, horizontal alignment, and
     * color settings based on the cell style's corresponding settings.
     * 
     * @param cellstyle  a CellStyleModel containing the relevant
     *                  settings 
     * @param textstyle a JCTextStyle object that should correspond to either the
     *                  header text style or the regular text style
     * @return a new immutable JCTextStyle object with updated settings, if
     *         updates are necessary; otherwise, the passed in JCTextStyle
     *         object; null if either argument is null
     */
    protected static JCTextStyle setTextStyle(CellStyleModel cellstyle, 
					      JCTextStyle textstyle)
    {
	JCTextStyle ts = null;

	if (cellstyle != null)
	{
	    if (textstyle != null)
	    {
		int horalign = 
		    convertSwingToTextStyleAlignment(cellstyle.
						     getHorizontalAlignment());
		// Font and color are compared by reference, so an equal but distinct Font or Color object
		// still produces a new style. When nothing differs, the caller's object is returned as is
		// and can be shared.
		if (cellstyle.getFont() != textstyle.getFont() || 
		    horalign != textstyle.getAlignment() ||
		    cellstyle.getForeground() != textstyle.getColor())
		{
		    // The style is cloned before any setter runs, so the passed-in style is never changed.
		    // The result is frozen by getImmutable.
		    ts = (JCTextStyle)textstyle.clone();
		    if (cellstyle.getFont() != ts.getFont())
		    {
			ts.setFont(cellstyle.getFont());
		    }
		    if (horalign != ts.getAlignment())
		    {
			ts.setAlignment(horalign);
		    }
		    if (cellstyle.getForeground() != ts.getColor())
		    {
			ts.setColor(cellstyle.getForeground());
		    }
		    ts = ts.getImmutable();
		}
		else
		{
		    ts = textstyle;
		}
	    }
	}
	
	return(ts);
    }


    /** 
     * Given a JCDrawStyle object, set its line width and type based 
     * on the cell style's border.
     *
     * @param cellstyle a CellStyleModel object 
     * @param drawstyle the JCDrawStyle object to be modified
     * @return a new immutable JCDrawStyle object with new properties set, if
     *         modification is necessary; otherwise, the JCDrawStyle object
     *         passed in; null if either argument is null
     */
    protected static JCDrawStyle setDrawStyle(CellStyleModel cellstyle, 
					      JCDrawStyle drawstyle)
    {
	JCDrawStyle ds = null;
	
	if (cellstyle != null && drawstyle != null)
	{
	    // A cell has a border unless its JCCellBorder type is 0.
	
	    boolean hasborder = true;

	    CellBorderModel cb = cellstyle.getCellBorder();

	    // A border model that is not a JCCellBorder is treated as having a border.
	    if (cb instanceof JCCellBorder)
	    {
		hasborder = 
                    ((JCCellBorder)cb).getBorderType() != 0;
	    }
	
	    // A style is rebuilt only when its line type is wrong. The width is not checked, so a
	    // style that already has the right type keeps whatever width it had.
	    if (hasborder && drawstyle.getLineType() != JCDrawStyle.LINE_TYPE_PLAIN)
	    {
		ds = (JCDrawStyle)drawstyle.clone();
		ds.setLineType(JCDrawStyle.LINE_TYPE_PLAIN);
		ds.setLineWidth(new JCUnit.Measure(JCUnit.POINTS, 1.0));
		ds = ds.getImmutable();
	    }
	    else if (!hasborder && drawstyle.getLineType() != JCDrawStyle.LINE_TYPE_NONE)
	    {
		ds = (JCDrawStyle)drawstyle.clone();
		ds.setLineType(JCDrawStyle.LINE_TYPE_NONE);
		ds.setLineWidth(new JCUnit.Measure(JCUnit.POINTS, 0.0));
		ds = ds.getImmutable();
	    }
	    else
	    {
		ds = drawstyle;
	    }
	}

	return(ds);
    }

}
