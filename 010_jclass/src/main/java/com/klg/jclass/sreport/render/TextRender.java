/*
 * Shared base for text renders: it holds the text, its style, its location and the last graphics
 * context. It measures the bounds in points from font metrics, scaling the font down for subscript
 * and superscript. Changing the hyperlink info swaps in a link style and remeasures, except when
 * the saved context is a Markup, which setSavedGC records in the marker flag.
 */
package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.FontBase;
import com.klg.jclass.sreport.FontMetricsBase;
import com.klg.jclass.sreport.HyperlinkInfo;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.Markup;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** TextRender is a common render class for all the text renders
  */

public abstract class TextRender extends Render {
    protected JCUnit.Point textLocation;
    protected JCTextStyle style;
    protected String text;
	protected Graphics2D saved_gc;
    /**
     * When true, calcBounds returns without measuring.
     */
    protected boolean marker;
	
	public JCUnit.Point getTextLocation(){
		return textLocation;
	}
	public void setTextLocation(JCUnit.Point value) {
		// Stores a clone, so later changes to the caller's point do not move this text.
		textLocation = (JCUnit.Point)value.clone();
	}
    
    public void setHyperlinkInfo (HyperlinkInfo info) {
    	// Compares by reference, so passing the same info object again changes nothing.
    	if (info != this.hyperlinkInfo) {
    		style = checkHyperlinkStyle(info, style);
    		// if the hyperlink has changed we need to recompute the size of the
    		// render because the style might have changed.
    		this.hyperlinkInfo = info;

    		if (!marker) {
				calcBounds(text, saved_gc, style);
    		}
    	}
    }

    protected JCTextStyle checkHyperlinkStyle (HyperlinkInfo info, JCTextStyle style) {
    	if (style != null && info != null) {

			// The auto style is a blue, single-underlined copy named with a "-Hyperlink" suffix.
			// Otherwise the link's own style is used if it has one, and failing that the style
			// stays as it was.
			if (info.isAutoStyle()) {
				String oldStyleName = style.getName();
				JCTextStyle s = (JCTextStyle) style.clone();
				s.setColor(Color.blue);
				//2 is single underlining
				s.setUnderlining(2);
				s.setName(oldStyleName + "-Hyperlink");
				return s.getImmutable();
			}else {
				if (info.getLinkStyle() != null) {
					return info.getLinkStyle();
				}
			}
		}
		return style;
    }

	protected void setSavedGC(Graphics2D gc){
		this.saved_gc = gc;
        
        if (gc == null || !(gc instanceof Markup)) {
            marker = false;
        }else {
            marker = true;
        }
	}

	public void calcBounds(String text, Graphics2D gc, JCTextStyle ts){
        // Any missing input, or a Markup context, leaves the existing bounds unchanged.
        if (text == null || gc == null || ts == null || marker) {
            return;
        }
		FontMetrics fm = getFontMetrics(gc, ts);
		Rectangle2D r = FontMetricsBase.getStringBounds(fm, text, gc);

		this.bounds = new JCUnit.Dimension(JCUnit.POINTS,
										   r.getWidth(),
										   r.getHeight());
	}
	protected FontMetrics getFontMetrics(Graphics2D gc, JCTextStyle ts){
		Font f = ts.getFont();

		//subscript and superscript use a scaled font
		if (ts.getBaselineOffset() == JCTextStyle.OFFSET_SUBSCRIPT ||
		   ts.getBaselineOffset() == JCTextStyle.OFFSET_SUPERSCRIPT)
        {
			// For example, a 12 pt font with a subscript ratio of 0.5 is measured as 6 pt.
			f = FontBase.deriveFont(f, (float) (FontBase.getSize2D(f) * ts.getSubscriptRatio()));
		}

		return gc.getFontMetrics(f);
	}
}
