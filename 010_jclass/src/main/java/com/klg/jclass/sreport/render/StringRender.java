package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.FontBase;
import com.klg.jclass.sreport.FontMetricsBase;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.JCUnit.Dimension;
import com.klg.jclass.sreport.JCUnit.Measure;
import com.klg.jclass.sreport.JCUnit.Point;
import com.klg.jclass.sreport.Markup;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.List;
import java.util.Vector;

/**
 * A block of text which uses a single font style. 
 */
public class StringRender extends TextRender implements Splitable, Cloneable
{
	/**
	 * fullText is the source string and textStart/textEnd are the offsets of text within it, so
	 * after the constructors and setText, text equals fullText.substring(textStart, textEnd);
	 * unsplit relies on these offsets to rejoin pieces.
	 */
	protected String fullText;
	protected int textStart;
	protected int textEnd;
	protected int macroFlags;
	protected JCUnit.Measure leadingSpace;
	protected JCUnit.Measure trailingSpace;
	protected int splitIndex;
	protected JCUnit.Measure splitDistance;

	/** Default constructor for a StringRender */
	public StringRender()
	{
		super();
		
		style = null;
		text = null;
		fullText = null;
		// -1 marks a render that has no text range yet.
		textStart = -1;
		textEnd = -1;
		
		marker = false;
		origin = new JCUnit.Point(JCUnit.POINTS);
		textLocation = new JCUnit.Point(JCUnit.POINTS);
		bounds = new JCUnit.Dimension(JCUnit.POINTS);
	}

	/**
	* Constructs a StringRender using the given graphics context, String, and style.
	* @param gc a Graphics2D
	* @param aString the String
	* @param aStyle The style to use to display the string
	*/
	public StringRender(Graphics2D gc, String aString, JCTextStyle aStyle)
	{
		super();

		style = aStyle;
		text = aString;
		fullText = aString;
		textStart = 0;
		textEnd = text.length();

		setSavedGC(gc);
		if (!marker)
		{
			calcBounds(text, gc, aStyle);
			origin = new JCUnit.Point(JCUnit.POINTS);
			textLocation = new JCUnit.Point(JCUnit.POINTS);
		}
	}
	
	public StringRender(Graphics2D gc, String aString, int aStart, int anEnd, JCTextStyle aStyle)
	{
		super();

		style = aStyle;
		// aStart and anEnd must satisfy 0 <= aStart <= anEnd <= aString.length(), or substring
		// throws.
		text = aString.substring(aStart, anEnd);
		fullText = aString;
		textStart = aStart;
		textEnd = anEnd;

		setSavedGC(gc);
		if (!marker)
		{
			calcBounds(text, gc, aStyle);
			origin = new JCUnit.Point(JCUnit.POINTS);
			textLocation = new JCUnit.Point(JCUnit.POINTS);
		}
	}

	public String getText()
	{
		return text;
	}

	public void setText(Graphics2D gc, String returnText)
	{
		text = returnText;
		fullText = returnText;
		textStart = 0;
		textEnd = text.length();
		
		setSavedGC(gc);
		if (!marker)
			calcBounds(text, gc, style);
	}

	public void setText(Graphics2D gc, String aString, int aStart, int anEnd)
	{
		fullText = aString;
		text = aString.substring(aStart, anEnd);
		textStart = aStart;
		textEnd = anEnd;
		
		setSavedGC(gc);
		if (!marker)
			calcBounds(text, gc, style);
	}
	
	public String getFullText()
	{
		return fullText;
	}

	public void setFullText(String returnText)
	{
		fullText = returnText;
		// Only the first occurrence of text relocates the offsets; if text is absent the old
		// offsets are kept.
		int si = fullText.indexOf(text);
		if(si != -1)
		{
			textStart = si;
			textEnd = si + text.length();
		}
	}
	
	public int getStartIndex()
	{
		return textStart;
	}
	
	public int getEndIndex()
	{
		return textEnd;
	}
	
	/** Return the style object for the text */
	public JCTextStyle getStyle()
	{
		return style;
	}

	/** Sets the style for the text and recalculates the bounds */
	public void setStyle(Graphics2D gc, JCTextStyle aStyle)
	{
		style = checkHyperlinkStyle(hyperlinkInfo, aStyle);
		setSavedGC(gc);
		if (!marker)
			calcBounds(text, gc, aStyle);
	}

	/** Returns the macro flags */
	public int getMacroFlags()
	{
		return macroFlags;
	}

	protected JCUnit.Measure getLeadingSpace()
	{
		return leadingSpace;
	}

	protected JCUnit.Measure getTrailingSpace()
	{
		return trailingSpace;
	}

	/**
	* StringRender is not atomic. It can be split.
	*/
	public boolean isAtomic()
	{
		return false;
	}

	/**
	 * Width of the text without its trailing whitespace; all-whitespace text measures as the empty
	 * string.
	 */
	public Measure getTrimWidth(Graphics2D gc)
	{
		setSavedGC(gc);
		FontMetrics fm = getFontMetrics(gc, style);
		int i = text.length();
		while (i > 0 && Character.isWhitespace(text.charAt(i - 1)))
			i--;
		Rectangle2D bg = FontMetricsBase.getStringBounds(fm, text.substring(0, i), gc);
		return new Measure(JCUnit.POINTS, bg.getWidth());
	}
	
	public Render splitBefore(Graphics2D gc, Measure aWidth)
	{
		double aPoints = aWidth.getAs(JCUnit.POINTS);
		double bPoints = bounds.getWidth().getAs(JCUnit.POINTS);
		// The first guess assumes evenly wide characters, e.g. 50pt of a 200pt, 40-character text
		// gives index 10.
		int proposed = (int) ((aPoints / bPoints) * text.length());
	
		BreakIterator bi = BreakIterator.getLineInstance();
		bi.setText(text);
	
		// Initial guess should already be fairly close, but pessimistic
		int idx = proposed;
		int newIdx;
	
		setSavedGC(gc);
		FontMetrics fm = getFontMetrics(gc, style);
		Rectangle2D bg = FontMetricsBase.getStringBounds(fm, text.substring(0, idx), gc);
	
		// Roll back until we are small enough (if we have to)
		if(bg.getWidth() <= aPoints)
		{
			// Move back until we hit the beginning of a word
			while(idx > 0 && !Character.isWhitespace(text.charAt(idx - 1)))
			{
				idx--;
			}
			
			newIdx = idx;
			
			// Move forward as much as we can
			while(bg.getWidth() < aPoints)
			{
				newIdx = idx;
	
				idx = bi.following(newIdx);
				if (idx == BreakIterator.DONE)
					break;
				int i = idx;
				while (i > 0 && Character.isWhitespace(text.charAt(i - 1)))
					i--;
	
				bg = FontMetricsBase.getStringBounds(fm, text.substring(0, i), gc);
			}
			
			idx = newIdx;
		}
		else
		{
			// The prefix is too wide, so step back one line break at a time, dropping whitespace
			// before each, until it fits.
			while (bg.getWidth() > aPoints)
			{
				// Move back to the preceding line break, skipping whitespace
				idx = bi.preceding(idx);
				while(idx > 0 && Character.isWhitespace(text.charAt(idx - 1)))
				{
					idx--;
				}
	
				bg = FontMetricsBase.getStringBounds(fm, text.substring(0, idx), gc);
			}
		}
	
		// These are remembered so that splitAfter with the same width reuses this split instead of
		// recomputing it.
		splitIndex = idx;
		splitDistance = aWidth;
	
		// Trailing whitespace is left out of the first piece.
		int i = idx;
		while (i > 0 && Character.isWhitespace(text.charAt(i - 1)))
			i--;
		// The new piece's offsets are relative to this render's text, not to fullText.
		StringRender r = new StringRender(gc, text, 0, i, style);
		r.setHyperlinkInfo(getHyperlinkInfo());
	
		/*
		** When everything before the split point is whitespace the new
		** render has no text. Give it a tiny non-zero width so that it
		** still counts as a progression.
		*/
		if(i == 0 && idx != 0)
		{
			Dimension dim = r.getSize();
			JCUnit.Measure m = new JCUnit.Measure(JCUnit.POINTS, 0.01);
			dim.setWidth(m);
			r.setSize(dim);
			
		}
	
		return r;
	}
	
	public Render splitAfter(Graphics2D gc, Measure aWidth)
	{
		if(!aWidth.equals(splitDistance))
		{
			splitBefore(gc, aWidth);
		}
	
		// This render becomes the remainder after the split point, with bounds measured again for
		// the shorter text.
		fullText = text;
		textEnd = text.length();
	
		// Leading whitespace at the split point is dropped so the remainder does not start with a
		// space.
		while(splitIndex < textEnd && Character.isWhitespace(text.charAt(splitIndex)))
		{
			splitIndex++;
		}
	
		textStart = splitIndex;
		text = text.substring(splitIndex);
		
		FontMetrics fm = getFontMetrics(gc, style);
		Rectangle2D bg = FontMetricsBase.getStringBounds(fm, text, gc);
		bounds = new Dimension(JCUnit.POINTS, bg.getWidth(), bg.getHeight());
	
		return this;
	}
	
	public Render forceSplit(Graphics2D gc, Measure aWidth)
	{
		double aPoints = aWidth.getAs(JCUnit.POINTS);
		double bPoints = bounds.getWidth().getAs(JCUnit.POINTS);
		// Breaks between characters rather than at word boundaries, for text that has no break
		// point narrow enough.
		int proposed = (int) ((aPoints / bPoints) * text.length());
		int idx = proposed;
	
		setSavedGC(gc);
		FontMetrics fm = getFontMetrics(gc, style);
		Rectangle2D bg = FontMetricsBase.getStringBounds(fm, text.substring(0, idx), gc);
	
		// Roll back until we are small enough (if we have to)
		if(bg.getWidth() <= aPoints)
		{
			// Move forwards as far as we can
			while(idx < text.length() && bg.getWidth() <= aPoints)
			{
				idx++;
				bg = FontMetricsBase.getStringBounds(fm, text.substring(0, idx), gc);
			}
			
			// The loop stops one character past the last prefix that fitted, so step back one.
			idx--;
		}
		else
		{
			while (idx > 0 && bg.getWidth() > aPoints)
			{
				idx--;
				bg = FontMetricsBase.getStringBounds(fm, text.substring(0, idx), gc);
			}
		}
	
		// Always take at least one character
		if(idx == 0)
		{
			// Without this, a first character wider than aWidth would give an empty piece.
			idx++;
		}
	
		splitIndex = idx;
		splitDistance = aWidth;
	
		StringRender r = new StringRender(gc, text, 0, idx, style);
		r.setHyperlinkInfo(getHyperlinkInfo());
		
		return r;
	}
	
	public void unsplit(Graphics2D gc, Render aRender)
	{
		// aRender must be a StringRender over the same fullText, starting at or after this textEnd
		// with only whitespace between; otherwise IllegalArgumentException.
		StringRender sr = (StringRender) aRender;
		int nsi = sr.getStartIndex();
	
		if(nsi < textEnd)
		{
			throw new IllegalArgumentException("Strings do not adjoin");
		}
	
		for(int i = textEnd; i < nsi; i++)
		{
			char c = fullText.charAt(i);
			if(!Character.isWhitespace(c))
			{
				throw new IllegalArgumentException("Strings do not adjoin");
			}
		}
	
		// The merged text runs from this start to the other's end and keeps the whitespace gap.
		text = fullText.substring(textStart, sr.getEndIndex());
		textEnd = sr.getEndIndex();
		
		FontMetrics fm = getFontMetrics(gc, style);
		Rectangle2D bg = FontMetricsBase.getStringBounds(fm, text, gc);
		bounds = new Dimension(JCUnit.POINTS, bg.getWidth(), bg.getHeight());
	}
	
	public void trimTrailingWhitespace()
	{
		// textEnd is lowered once for each trailing whitespace character.
		int i = text.length() - 1;
		while (i >= 0 && Character.isWhitespace(text.charAt(i)))
		{
			textEnd--;
			i--;
		}
	
		// All whitespace: the text becomes empty.
		if(i < 0)
		{
			textEnd = textStart;
			text = fullText.substring(textStart, textEnd);
	
			if(!marker)
			{
				bounds.setWidth(new Measure(JCUnit.POINTS, 0.05));	// need to set to > 0
			}
		}
		else if(i < text.length() - 1)
		{
			text = fullText.substring(textStart, textEnd);
	
			if(!marker)
			{
				// Uses the graphics context kept by an earlier setSavedGC call.
				FontMetrics fm = getFontMetrics(saved_gc, style);
				Rectangle2D bg = FontMetricsBase.getStringBounds(fm, text, saved_gc);
				bounds = new Dimension(JCUnit.POINTS, bg.getWidth(), bg.getHeight());
			}
		}
	}

	/**
	 * Scans backwards, so the words come out last word first; whitespace is not included in any
	 * word.
	 */
	public List splitIntoWords()
	{
		Vector v = new Vector();
	
		boolean inText = false;
		int endOfText = 0;
		int i;
		int len = text.length();
	
		FontMetrics fm = getFontMetrics(saved_gc, style);
		Rectangle2D bg;
		
		// Work out the bounds of each render
	
		for(i = len - 1; i >= 0; i--)
		{
			char c = text.charAt(i);
	
			if(Character.isWhitespace(c))
			{
				if(inText)
				{
					// When we find a whitespace character, and we are traversing
					// a word, then we know where the word will end
	
					// The word starts at the origin plus the width of the preceding text
					bg = FontMetricsBase.getStringBounds(fm, text.substring(0, i + 1), saved_gc);
					Measure curX = origin.getX();
					curX.add(new Measure(JCUnit.POINTS, bg.getWidth()));
	
					Point pt = (Point)origin.clone();
					pt.setX(curX);
					
					Point clbl = (Point)textLocation.clone();
					clbl.setX(curX);
	
					StringRender r = new StringRender(saved_gc, text, i + 1, endOfText, style);
					r.setHyperlinkInfo(getHyperlinkInfo());
					r.setLocation(pt);
					r.setTextLocation(clbl);
					v.add(r);
	
					inText = false;
				}
			}
			else if(!inText)
			{
				// The end of the word is the start of whitespace
				// (+1 as we are looking forwards)
				endOfText = i + 1;
	
				inText = true;
			}
		}
	
		// If we reach a word without any whitespace, then calculate what the final
		// string and width will be
		if(inText)
		{
			Point pt = (Point)origin.clone();
			Point clbl = (Point)textLocation.clone();
	
			StringRender r = new StringRender(saved_gc, text, 0, endOfText, style);
			r.setHyperlinkInfo(getHyperlinkInfo());
			r.setLocation(pt);
			r.setTextLocation(clbl);
			v.add(r);
		}
	
		return v;
	}

	public boolean hasDecimal()
	{
		return text.indexOf(".") != -1;
	}

	/**
	 * Midpoint of the first '.': the average of the width before it and the width through it, e.g.
	 * 20pt and 23pt give 21.5pt; -1 when there is no dot.
	 */
	public Measure getDecimalPosition()
	{
		int dp = text.indexOf(".");
		if(dp == -1)
		{
			return new Measure(JCUnit.POINTS, -1.0);
		}

		FontMetrics fm = getFontMetrics(saved_gc, style);
		Rectangle2D bg = FontMetricsBase.getStringBounds(fm, text.substring(0, dp), saved_gc);
		Measure m = new Measure(JCUnit.POINTS, bg.getWidth());

		bg = FontMetricsBase.getStringBounds(fm, text.substring(0, dp + 1), saved_gc);
		m.add(new Measure(JCUnit.POINTS, bg.getWidth()));
		m.divide(2.0);

		return m;
	}
	
	public void draw(Graphics2D g)
	{
		if(text == null || text.length() == 0)
			return;

		// Markup targets receive the style and text rather than drawn glyphs, and the origin is
		// not used.
		if(g instanceof Markup)
		{
			((Markup)g).print(style, text);
			return;
		}
		
		// Graphics2D.drawString places y on the text baseline.
		float x = (float) JCUnit.getAsPoints(origin.units, origin.x);
		float y = (float) JCUnit.getAsPoints(origin.units, origin.y);

		AttributedString as = new AttributedString(text);
		int iter_len = text.length();
		Font f = style.getFont();
		int bo = style.getBaselineOffset();
		float ss = (float)style.getPointSize();

		// Subscript and superscript text is drawn smaller
		if ((bo == JCTextStyle.OFFSET_SUBSCRIPT) || (bo == JCTextStyle.OFFSET_SUPERSCRIPT))
			ss *= (float)style.getSubscriptRatio();
		// With a subscript ratio of 0.5, 12pt text is drawn at 6pt.
		Font df = FontBase.deriveFont(f, ss);

		as.addAttribute(TextAttribute.FONT, df, 0, iter_len);
	
		// Underline is drawn only when getUnderlining() returns 2.
		if(style.getUnderlining() == JCTextStyle.LINEMODE_UNDERLINE)
		{
			as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, iter_len);
		}

		g.setColor(style.getColor());
		g.drawString(as.getIterator(), x, y);
	}
	
	/**
	* Makes a clone of the StringRender
	*/
	public Object clone()
	{
		StringRender o = (StringRender) super.clone();
		o.text = (text == null) ? null : new String(text);
		o.fullText = (fullText == null) ? null : new String(fullText);
		// textLocation is deep-copied here; a null textLocation stays null.
		if(textLocation != null)
			o.textLocation = (JCUnit.Point)textLocation.clone();
		return o;
	}
	
	/**
	* Returns a descriptive String for the render.
	*/
	public String toString()
	{
		StringBuffer bfr = new StringBuffer();

		bfr.append("StringRender: ");
		bfr.append(text);
	
		return bfr.toString();
	}
}
