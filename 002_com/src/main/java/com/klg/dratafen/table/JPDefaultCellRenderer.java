/*
 * Renders table cells as a text label inside a panel, striping unselected rows in two colors and
 * reporting how wide a cell's formatted text is. getTableCellRendererComponent runs each value
 * through getFormattedValue before showing it, and getFormattedValueWidth uses the same method, so
 * a subclass that overrides it changes both the shown text and the measured width.
 */
package com.klg.dratafen.table;

import com.klg.jclass.util.swing.JCElasticLayout;
import com.klg.jclass.util.swing.JCTableColumn;
import com.raldaro.commonui.table.TableCellAutoFitSupport;
import com.raldaro.commonui.table.TableCellFormatValueSupport;
import com.raldaro.commonui.table.TableSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class JPDefaultCellRenderer extends JPanel implements TableCellRenderer, TableCellFormatValueSupport, TableCellAutoFitSupport
{
	public static final Color TABLE_ROW_BRIGHT_COLOR = Color.WHITE; // default color
	public static final Color TABLE_ROW_DARK_COLOR = new Color(244, 244, 254); // slight blue tint
	protected JLabel mValue;
	/**
	 * Cleared on the first render call, so the label's alignment comes only from whichever column
	 * is rendered first by this instance.
	 */
	protected boolean firstTime = true;

	public JPDefaultCellRenderer() 
	{
		super();
		
		setOpaque(true);
	
		JCElasticLayout el = new JCElasticLayout(JCElasticLayout.HORIZONTAL); 
		el.setAlignment(SwingConstants.CENTER);
		this.setLayout(el);

		//add elastic value panel
		mValue = new JLabel();
		mValue.setOpaque(false);
		
		Border b = new EmptyBorder(2, 0, 0, 0);
		mValue.setBorder(b);
		
		//make sure font is not bold
		Font f = mValue.getFont();
		f = f.deriveFont(Font.PLAIN);
		mValue.setFont(f);

		add(mValue, JCElasticLayout.HORIZONTALLY_ELASTIC_CONSTRAINT);
		
		setBorder(TableSupport.sCellBorder);
		
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		if (table == null)
		{
			return this;
		}
		
		if (firstTime)
		{
			firstTime = false;
			TableColumn column = table.getColumnModel().getColumn(col);
			if (column != null && column instanceof JCTableColumn)
			{
				int align = ((JCTableColumn)column).getHeaderLabelHorizontalAlignment();
				// A negative header alignment leaves the label's current alignment unchanged.
				if (align >= 0) {
					mValue.setHorizontalAlignment(align);
				}
			}
		}
		
		if (isSelected)
		{
			mValue.setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			mValue.setForeground(table.getForeground());
			// Odd view rows (1, 3, 5, ...) get the tinted color and even rows white, so the
			// stripes follow display order rather than model order.
			if ((row % 2) == 1)
			{
				setBackground(TABLE_ROW_DARK_COLOR);
			}
			else
			{
				setBackground(TABLE_ROW_BRIGHT_COLOR);
			}
		}
		
		// A null formatted value shows as an empty label rather than the text "null".
		Object formatted = getFormattedValue(value);

		if (formatted != null)
		{
			mValue.setText(formatted.toString());
		}
		else
		{
			mValue.setText("");
		}

		return this; 	
	}

	public Object getFormattedValue(Object value)
	{
		// Nulls stay null, and every other value becomes its toString text.
		return (Object) (value == null ? null : value.toString());
	}	

	public Object getRoundedValue(Object value)
	{
		return value;
	}	

	/** returns width of format value, returns 0 if above does nothing
	  * only need to implement this if you need to intercept formatted output of cell
	 */	
	public int getFormattedValueWidth(JTable table, Object value)
	{
		// The width stays 0 when the formatted value is null or no font metrics are available.
		int width = 0;
		Object formatted = getFormattedValue(value);
		if (formatted != null)
		{
			FontMetrics fm = table.getFontMetrics(table.getFont());
			if (fm != null)
			{
				// The cast relies on getFormattedValue returning a String, and 10 pixels are added
				// as padding; for example, text 50 pixels wide reports 60.
				width = fm.stringWidth((String)formatted) + 10;
			}
		}
		
		return width;
	}
}
