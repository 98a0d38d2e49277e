package com.klg.jclass.sreport;

import java.awt.FontMetrics;
import java.awt.font.LineMetrics;

/**
* A LineMetricsBase object encapsulates information about what the rendering
* of a particular string will look like when using a particular Font.
*
*/
public class LineMetricsBase extends LineMetrics{

	/**
	 * Every metric except the baseline and underline values is read from this object.
	 */
	protected FontMetrics fontMetrics;

	protected String string;

	/**
	*

	 Constructor.

	*
	* @param fontMetrics
	*
	* @param string

	*/
	public LineMetricsBase(FontMetrics fontMetrics, String string) {
		this.fontMetrics = fontMetrics;
		this.string = string;
	}

	/**
	* Returns the number of characters in the string.
	*/
	public int getNumChars() {
		// Throws NullPointerException if the constructor was given a null string.
		return string.length();
	}
	
	/**
	* Returns the ascent of the text. The ascent is the distance from the
	* baseline to the ascender line. The ascent usually represents the
	* height of the capital letters of the text. Some characters can extend
	* above the ascender line.
	*/
	public float getAscent() {
		// FontMetrics reports ints, so ascent, descent, leading and height are whole numbers
		// widened to float.
		return fontMetrics.getAscent();
	}
	
	/**
	* Returns the descent of the text. The descent is the distance from the
	* baseline to the descender line. The descent usually represents the
	* distance to the bottom of lower case letters like 'p'. Some characters
	* can extend below the descender line.
	*/
	public float getDescent() {
		return fontMetrics.getDescent();
	}
	
	/**
	* Returns the leading of the text. The leading is the recommended
	* distance from the bottom of the descender line to the top of the
	* ascender line of a subsequent line of text.
	*/
	public float getLeading() {
		return fontMetrics.getLeading();
	}
	
	/**
	* Returns the height of the text. The height is equal to the sum of
	* the ascent, the descent and the leading.
	*/
	public float getHeight() {
		return fontMetrics.getHeight();
	}
	
	/**
	* Returns the baseline index of the text.
	*/
	public int getBaselineIndex() {
		// Always 0, the index of the single entry in getBaselineOffsets.
		return 0;
	}
	
	/**
	* Returns the baseline offsets, relative to the baseline of the text.
	* This implementation always returns a single offset.
	*/
	public float[] getBaselineOffsets() {
		// Returns a new one-element array on each call, so callers may modify it.
		return new float[] {0.0f};
	}
	
	/**
	* Returns the position of strikethrough text relative to the baseline.
	*/
	public float getStrikethroughOffset() {
		// A negative offset lies above the baseline: an ascent of 12 gives -6.
		return -getAscent()/2.0f;
	}
	
	/**
	* Returns the width of the strikethrough stroke.
	*/
	public float getStrikethroughThickness() {
		// Scales with point size: a 12-point font gives 1.0, and a 24-point font gives 2.0.
		return (fontMetrics.getFont().getSize()/12.0f);
	}
	
	/**
	* Returns the position of underline text relative to the baseline.
	*/
	public float getUnderlineOffset() {
		// Fixed at zero, as is the underline thickness below.
		return 0.0f;
	}
	
	/**
	* Returns the width of the underline stroke.
	*/
	public float getUnderlineThickness() {
		return 0.0f;
	}
	
}
