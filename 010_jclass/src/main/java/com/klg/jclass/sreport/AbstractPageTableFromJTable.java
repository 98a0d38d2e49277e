package com.klg.jclass.sreport;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * The AbstractPageTableFromJTable class contains methods used to set up the
 * formatting of the PageTable created from a JTable.  The row and cell hooks
 * do nothing here.
 */
public class AbstractPageTableFromJTable
{
    /** The default column width (in pixels). */
    protected static int defaultColumnWidth = 75;

    /** 
     * The 2D array that matches the Swing horizontal alignments to 
     * those of JCTextStyle 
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
	// The last matching entry wins.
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
     * Gets the JLabel component for default formatting settings (font and 
     * horizontal alignment).
     *
     * @param comp a component used in the formatting of a table or chart cell
     * @return a JLabel object extracted from the passed in component
     */
    protected static JLabel getLabelComponent(Component comp)
    {
	// Depth-first search in child order: the first JLabel found is returned. A null component, or
	// one with no JLabel anywhere inside it, gives null.
	JLabel label = null;

	if (comp instanceof JLabel)
	{
	    label = (JLabel)comp;
	}
	else if (comp instanceof Container)
	{
	    Component[] components = ((Container) comp).getComponents();

	    if (components == null)
	    {
		return(null);
	    }

	    for (int i=0; i < components.length; i++)
	    {
		label = getLabelComponent(components[i]);
		if (label != null)
		{
		    return(label);
		}
	    }
	}

	return(label);
    }


    /**
     * Given a JCTextStyle object, set its font and horizontal alignment based 
     * on the component returned by the renderer.
     * 
     * @param renderer a TableCellRenderer used to render, and thus format, a 
     *                 cell of data in a JTable
     * @param textstyle a JCTextStyle object that should correspond to either the
     *                  header text style or the regular text style
     * @param table the table (for which reporting is requested) used to call the
     *              TableCellRenderer object's getTableCellRendererComponent 
     *              method
     * @param value the object value to call the table renderer's 
     *              getTableCellRendererComponent method
     * @param row the row index used to call the table renderer's 
     *            getTableCellRendererComponent method
     * @param column the column index used to call the table renderer's 
     *               getTableCellRendererComponent method
     *
     * @return a new immutable JCTextStyle object with updated settings, if 
     *         updates are necessary; otherwise, the passed in JCTextStyle 
     *         object; null if the renderer or the text style is null
     */
    protected static JCTextStyle setFontAndAlignment(TableCellRenderer renderer,
						     JCTextStyle textstyle,
						     JTable table,
						     Object value,
						     int row, int column)
    {
	JCTextStyle ts = null;

	if (renderer != null)
	{
            if (textstyle != null)
	    {
		// The renderer is asked for the unselected, unfocused look of the cell, so selection or
		// focus highlighting never affects the report.
		Component comp = 
		    renderer.getTableCellRendererComponent(table, value, 	
							   false, false, row, 
							   column);
		if (comp != null)
		{
		    JLabel label = getLabelComponent(comp);

		    // When no JLabel is found, the existing alignment is kept.
		    int horalign = textstyle.getAlignment();
		    if (label != null)
		    {
			horalign = convertSwingToTextStyleAlignment(label.
						         getHorizontalAlignment());
		    }
		    // Only the font and the alignment are taken from the renderer; the color is not. Fonts
		    // are compared by reference.
		    if (comp.getFont() != textstyle.getFont() 
			|| textstyle.getAlignment() != horalign)
		    {
			ts = (JCTextStyle)textstyle.clone();
			if (comp.getFont() != ts.getFont())
			{
			    ts.setFont(comp.getFont());
			}
			if (ts.getAlignment() != horalign)
			{
			    ts.setAlignment(horalign);
			}
			ts = ts.getImmutable();
		    }
		    else
		    {
			ts = textstyle;
		    }
		}
		else
		{
		    // If the renderer returns no component, the style is left unchanged.
		    ts = textstyle;
		}
	    }
	}
	return(ts);
    }


    /** 
     * Does nothing. 
     *
     * @param table a table object from which data is retrieved in preparation
     *              for creating the table report
     */
    protected static void beforeRow(AbstractPageTable table) 
    {
    }

    
    /** 
     * Does nothing. 
     *
     * @param table a table object from which data is retrieved in preparation
     *              for creating the table report
     * @param row the row index of the cell
     * @param column the column index of the cell
     * @return null 
     */
    protected static JCFrame getCellFrame(AbstractPageTable table, 
					  int row, int column)
    {
	// No cell is given its own frame.
	return(null);
    }


    /** 
     * Does nothing. 
     *
     * @param table a table object from which data is retrieved in preparation
     *              for creating the table report
     */
    protected static void afterRow(AbstractPageTable table) 
    {
    }


    /** 
     * Does nothing. 
     *
     * @param table a table object from which data is retrieved in preparation
     *              for creating the table report
     */
    protected static void afterAllRows(AbstractPageTable table) 
    {
    }

}
