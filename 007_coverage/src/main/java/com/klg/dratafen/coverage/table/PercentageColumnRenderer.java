/*
 * Renders a numeric cell as right-aligned text followed by an optional horizontal bar, filled in
 * proportion to the value out of 100. The panel lays out glue, the value label, a 2-pixel gap and
 * a BarPanel from left to right. getTableCellRendererComponent parses the cell value into mValue,
 * which BarPanel later reads when painting. The display option decides whether the bar is present
 * and is checked for each non-null cell. While the bar shows, the label has a fixed width and the
 * bar takes the rest of the cell.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.coverage.Browser;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.options.CombinedColourOptions;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPTreeTable;
import com.raldaro.commonui.table.TableCellAutoFitSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

public class PercentageColumnRenderer 
	extends JPanel
	implements TableCellRenderer, TableCellAutoFitSupport
{
	/**
	 * Extra width reserved for the bar when reporting the cell's auto-fit width.
	 */
	private static final int MIN_BAR_WIDTH = 20;
	
	/**
	 * Starts true because the constructor adds the bar; setBarChartVisible relies on this to keep
	 * the flag and the panel's children in step.
	 */
	protected boolean mShowingBar = true;
	protected JLabel mValueRenderer;
	private Component mRigidArea;
	protected BarPanel mBar;
    /**
     * Parsed cell value; null means no bar is painted.
     */
    private Float mValue;
	/**
	 * When true, the bar always uses the hit colour, whichever hit-or-missed mode the options
	 * choose.
	 */
	private boolean alwaysUseHitColour;
	
	public PercentageColumnRenderer() {
		this(false);
	}
	
	
	public PercentageColumnRenderer(boolean alwaysUseHitColour) {
		super();
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		mValueRenderer = new JTableValueLabel();
		this.add(Box.createHorizontalGlue());
	    Font font = mValueRenderer.getFont();
	    mValueRenderer.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
	    mValueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		this.add(mValueRenderer);
		mRigidArea = Box.createRigidArea(new Dimension(2, 0));
		this.add(mRigidArea);
		mBar = new BarPanel();
		this.add(mBar);
		this.alwaysUseHitColour = alwaysUseHitColour;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int rc, int column) {
		if (isSelected) {
            this.setForeground(table.getSelectionForeground());
            this.setBackground(table.getSelectionBackground());
        }
        else {
            this.setForeground(table.getForeground());
            // In tree tables, class rows take the dark colour and all other rows the bright one;
            // plain tables alternate, with odd rows dark.
            if (table instanceof JPTreeTable) {
            	TreePath path = ((JPTreeTable) table).getPathForRow(rc);
            	if (path.getLastPathComponent() instanceof Browser.ClassNode)
                {
				    setBackground(JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR);
                }
				else
				{
				    this.setBackground(JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR);
				}
            }
            else {
	            if (rc % 2 == 1)
	            {
				    this.setBackground(JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR);
                }
				else
				{
				    this.setBackground(JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR);
				}
            }
        }
        // The bar's outline is drawn in its foreground colour, so this sets light gray for every
        // cell, selected or not.
        mBar.setForeground(Color.LIGHT_GRAY);
		// A null value shows an empty cell with the row colours and no bar.
		if (value == null)
        {
		    mValue = null;
		    mValueRenderer.setText("");
		    return this;
        }
        try {
        	// Parsing uses the default locale's number format. Text that does not start with a
        	// number leaves mValue null, so only the text shows.
        	mValue = Float.valueOf(NumberFormat.getNumberInstance().parse(value.toString().trim()).floatValue());
        } catch (NumberFormatException nfe) {
        	mValue = null;
        } catch (ParseException pe) {
        	mValue = null;
		}
		
        // The original text is shown unchanged; only the bar uses the parsed number.
        mValueRenderer.setText(value.toString());
        setBarChartVisible();
		return this;
	}
	
	protected void setBarChartVisible() {
		CombinedOptions opts;
		opts = JPConsole.instance.getOptions();
		boolean show = opts.getCoverageDisplayDataOptions().getShowPercentageBarCharts();
		// The bar is added or removed only when the option differs from the current state, so
		// repeated calls never add it twice.
		if (show == mShowingBar) {
			// nothing to change
			return;
		}
		mShowingBar = show;
		if (show) {
			this.add(mBar);
		} else {
			this.remove(mBar);
		}
	}

	public int getFormattedValueWidth(JTable table, Object value) {
		// The label's preferred width is fixed while the bar shows, and MIN_BAR_WIDTH is added for
		// the bar.
		int w = mValueRenderer.getPreferredSize().width;
		if (mShowingBar) {
			w += MIN_BAR_WIDTH;
		}
		return w;
	}

	
	private class BarPanel extends JPanel
	{
	    /** Initializes a new instance of this class. */
	    public BarPanel()
	    {
	        super();
	    }

	    public Dimension getPreferredSize()
	    {
	    	Dimension dValueSize = mValueRenderer.getPreferredSize();
	    	// Takes whatever width the parent cell has left after the label, at the label's
	    	// height.
	    	return new Dimension(this.getParent().getSize().width - dValueSize.width,
	    			dValueSize.height);
	    }

	    protected void paintComponent(Graphics g)
	    {
	        int box_x = 0;
	        FontMetrics fm = mValueRenderer.getFontMetrics(mValueRenderer.getFont());
	        int fm_ascent = fm.getAscent();
	        // Centres a box as tall as the font ascent vertically within the panel.
	        int vert_padding = (this.getBounds().height - fm_ascent) / 2;
	        int box_y = this.getBounds().y + 1 + vert_padding;

	        Dimension boxsize = this.getPreferredSize();
	        int box_width  = boxsize.width - 3;
	        int box_height = fm_ascent;

	        if (mValue != null)
	        {
	            // The bar fills value/100 of the box width. For example, 50 with a 103-pixel
	            // preferred width gives box_width 100 and a 50-pixel fill; the rest of the box is
	            // outlined, not filled.
	            int bar_width  = (int)(mValue.doubleValue() / 100.0 * box_width);
	            
	            CombinedOptions opts = DrataFen.app.getOptions();
	    		boolean showingHitLines = opts.getCoverageDisplayDataOptions().getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE;
	    		CombinedColourOptions colourOpts = opts.getCombinedColourOptions();
	            if (showingHitLines || alwaysUseHitColour) {
	            	g.setColor(colourOpts.getHitLinesColor());
	            } else {
	            	g.setColor(colourOpts.getMissedLinesColor());
	            }
	            g.fillRect(box_x, box_y, bar_width, box_height);
	            g.setColor(this.getForeground());
	            g.drawRect(box_x + bar_width, box_y, 
	                       box_width - bar_width - 2, 
	                       box_height - 1);
	        } 
	    }
	}

	private class JTableValueLabel extends DefaultTableCellRenderer
	{
		/** Initializes a new instance of this class. */
		public JTableValueLabel()
		{
			super();
		}

		public Dimension getPreferredSize()
		{
			Dimension outdim = super.getPreferredSize();
			// While the bar shows, the label is as wide as "  100.0" whatever its text, so values
			// line up and the bar starts at the same place in every row.
			if (mShowingBar) {
				// fix width to fit "  100.0"
				outdim.setSize(this.getFontMetrics(this.getFont()).stringWidth("  100.0"), outdim.getHeight());
			}
			return outdim;
		}
	}
}
