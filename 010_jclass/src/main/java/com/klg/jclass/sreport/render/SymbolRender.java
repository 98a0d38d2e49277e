/*
 * Stands for a tab, new line or new paragraph as one render that cannot be split. On a Markup
 * target each type sends the matching markup call. On any other target only a tab with a leader
 * fill draws: it builds a run of spaces (drawn underlined) or dots that fits between leaderStart
 * and leaderEnd and centres it there. The leader fields and the style must be set before such a
 * tab is drawn.
 */
package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.FontMetricsBase;
import com.klg.jclass.sreport.JCTab;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.Markup;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

public class SymbolRender extends Render implements Cloneable
{
	/**
	 * Starts at 0 from the default constructor; setType only accepts 1 to 3, but the two-argument
	 * constructor stores any value.
	 */
	protected int symbolType;
	protected JCTextStyle style;
	protected int alignment;
	protected JCUnit.Measure leaderStart;
	protected JCUnit.Measure leaderEnd;
	protected int leaderFill;

	public static final int TAB_SYMBOL = 1;
	public static final int NEWLINE_SYMBOL = 2;
	public static final int NEWPARAGRAPH_SYMBOL = 3;

	public SymbolRender()
	{
		super();
		symbolType = 0;
		style = null;
	}
	
	public SymbolRender(int aType, JCTextStyle aStyle)
	{
		super();
		symbolType = aType;
		style = aStyle;
	}


	public JCTextStyle getStyle()
		{ return style; }

	public void setStyle(JCTextStyle aStyle)
		{ style = aStyle; }
	

	public int getType()
		{ return symbolType; }

	public void setType(int aType)
	{
		// Rejects zero and negative values as well as anything above NEWPARAGRAPH_SYMBOL, so only
		// the three constants get through.
		if(aType <= 0 || aType > NEWPARAGRAPH_SYMBOL)
		{
			throw new IllegalArgumentException("Unrecognised symbol type");
		}
		symbolType = aType;
	}


	public int getAlignment()
		{ return alignment; }
		
	public void setAlignment(int anAlign)
		{ alignment = anAlign; }


	/************************************************************************
	* Returns the start of the leader for the SymbolRender.
	*
	* <P> This is the distance for filling the leader
	*
	* @return the measure used as the leader start
	* @see #setLeaderStart
	*/
	public JCUnit.Measure getLeaderStart()
		{ return leaderStart; }

	public void setLeaderStart(JCUnit.Measure aWidth)
		{ leaderStart = aWidth; }


	public JCUnit.Measure getLeaderEnd()
		{ return leaderEnd; }

	public void setLeaderEnd(JCUnit.Measure aWidth)
		{ leaderEnd = aWidth; }


	public int getLeaderFill()
		{ return leaderFill; }

	public void setLeaderFill(int aFill)
		{ leaderFill = aFill; }


	public boolean isAtomic()
	{
		return true;
	}

	public void draw(Graphics2D g)
	{
		// The Markup check comes first, so a tab sent to markup output never builds leader text,
		// whatever its leaderFill is.
		if(symbolType == TAB_SYMBOL && g instanceof Markup)
		{
			((Markup)g).tab(style);
			return;
		}

		if(symbolType == TAB_SYMBOL && leaderFill != JCTab.TAB_FILL_NONE)
		{
			// The end is cloned so that the subtraction leaves leaderEnd itself unchanged; dist is
			// the gap the leader has to fill.
			JCUnit.Measure distance = (JCUnit.Measure) leaderEnd.clone();
			distance.subtract(leaderStart);
			double dist = distance.getAs(JCUnit.POINTS);
	
			String minimal;
			String ideal;
			String fill;
	
			if(leaderFill == JCTab.TAB_FILL_UNDERLINE)
			{
				minimal = "  ";
				ideal = "   ";
				fill = " ";
			}
			else if(leaderFill == JCTab.TAB_FILL_DOTS)
			{
				minimal = ". .";
				ideal = ". . .";
				fill = " .";
			}
			else
			{
				return;
			}

			FontMetrics fm = g.getFontMetrics(style.getFont());
			Rectangle2D smin = FontMetricsBase.getStringBounds(fm, minimal, g);
			Rectangle2D sid = FontMetricsBase.getStringBounds(fm, ideal, g);
	
			double min = smin.getWidth();
			// id is the width one extra fill unit adds: the ideal pattern's width minus the
			// minimal one's. For example, minimal 6pt and ideal 10pt give id = 4pt.
			double id = sid.getWidth() - min;
	
			if(dist < min)
			{
				return;
			}
			
			// Truncation keeps the leader no wider than the gap. For example, dist 30pt, min 6pt
			// and id 4pt give (30 - 6) / 4 = 6 fill units after the minimal pattern.
			int reps = (int)((dist - min) / id);
	
			StringBuffer buf = new StringBuffer(minimal);
			for(int i = 0; i < reps; i++)
			{
				buf.append(fill);
			}
	
			String str = new String(buf);
			Rectangle2D br = FontMetricsBase.getStringBounds(fm, str, g);
			double s = br.getWidth();
			// Centres the leader in the gap. For example, leaderStart 100pt, dist 30pt and a
			// measured width of 28pt give x = 101pt.
			float x = (float)((float)leaderStart.getAs(JCUnit.POINTS) + (float)(dist - s) / 2.0);
			float y = (float) JCUnit.getAsPoints(origin.units, origin.y);

			AttributedString as = new AttributedString(str);
			int iter_len = str.length();
			// Only the point size is set here as an attribute, while StringRender sets a whole
			// derived font.
			as.addAttribute(TextAttribute.SIZE, new Float(style.getPointSize()), 0, iter_len);
			if(leaderFill == JCTab.TAB_FILL_UNDERLINE)
			{
				as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, iter_len);
			}
			g.setColor(style.getColor());
			g.drawString(as.getIterator(), x, y);
		}
		else if(symbolType == NEWLINE_SYMBOL && g instanceof Markup)
		{
			((Markup)g).newLine();
		}
		else if(symbolType == NEWPARAGRAPH_SYMBOL && g instanceof Markup)
		{
			((Markup)g).newParagraph(style);
		}
	}

	/**
	 * The leader measures are copied, so changing a clone's leader leaves the original as it was;
	 * the style object stays shared.
	 */
	public Object clone()
	{
		SymbolRender o = (SymbolRender)super.clone();
		if(leaderStart != null)
		{
			o.leaderStart = (JCUnit.Measure)leaderStart.clone();
		}
		if(leaderEnd != null)
		{
			o.leaderEnd = (JCUnit.Measure)leaderEnd.clone();
		}
		return o;
	}

	public String toString()
	{
		StringBuffer bfr = new StringBuffer();

		bfr.append("SymbolRender:");
		if(symbolType == TAB_SYMBOL)
		{
			bfr.append(" Tab");
		}
		else if(symbolType == NEWLINE_SYMBOL)
		{
			bfr.append(" New Line");
		}
		else if(symbolType == NEWPARAGRAPH_SYMBOL)
		{
			bfr.append(" New Paragraph");
		}
	
		return bfr.toString();
	}
}
