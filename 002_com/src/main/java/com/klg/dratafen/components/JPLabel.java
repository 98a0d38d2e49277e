/*
 * Label that keeps ordinary single-line text in JLabel but draws multi-line text and JPString
 * values itself. The label field is non-null only in that custom case. When it is set, paint and
 * getPreferredSize delegate to JPUtil, passing a position from 0 to 8 read row by row over a 3x3
 * grid (0 top-left, 4 center, 8 bottom-right), derived from alignment.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPString;
import com.klg.dratafen.JPUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Simple Label that can be multiline
 *
 */
public class JPLabel extends JLabel {
   /**
    * TOPLEFT, TOPCENTER and TOPRIGHT share the values of SwingConstants LEFT, CENTER and RIGHT,
    * and MIDDLE aliases MIDDLECENTER. So setAlignment(LEFT), for example, behaves as TOPLEFT.
    */
   public static final int TOPLEFT = 2;
   public static final int TOPCENTER = 0;
   public static final int TOPRIGHT = 4;
   public static final int MIDDLELEFT = 13;
   public static final int MIDDLECENTER = 14;
   public static final int MIDDLE = 14;
   public static final int MIDDLERIGHT = 15;
   public static final int BOTTOMLEFT = 16;
   public static final int BOTTOMCENTER = 17;
   public static final int BOTTOMRIGHT = 18;
   /**
    * Label text: String or JPString
    */
   Object label;
   
   int alignment = MIDDLECENTER;
	/**
	 * Constructor
	 */
	public JPLabel() {
	}
	/**
	 * Constructor
	 */
	public JPLabel(String s) {
      setLabel(s);
	}
	public JPLabel(Object s) {
	   setLabel(s);
	}
	/**
	 * Constructor, using label and horizontal alignment.
	 */
	public JPLabel(String s, int i) {
		this(s);
		setAlignment(i);
	}
	/**
	 * Sets the text of this label.  This replaces the text passed into
	 * the constructor.
	 */
	public void setLabel(Object l) {
		// A null argument is ignored. Multi-line strings are stored raw and skip the resource
		// lookup, while single-line strings go through setText, which translates them and clears
		// the label field.
		if (l == null) return;
		if (l instanceof Icon) setIcon((Icon)l);
      else if (l instanceof JPString) label = l;
		else {
			String s = l.toString();
			if (s.indexOf("\n") != -1) label = l;
			else setText(s);
		}
	}
	/**
	 * Paints the label, drawing multi-line text itself.
	 */
   public void paint(Graphics g) {
      if (label == null) super.paint(g);
      else {
         // The default of 4 draws unlisted alignment values centered. The inherited TOP (1) and
         // BOTTOM (3) map to top-center and bottom-center.
         int pos = 4;
         g.setColor(getForeground());
         switch (alignment) {
            case TOPRIGHT: pos = 2; break;
            case TOPCENTER: pos = 1; break;
            case TOP: pos = 1; break;
            case TOPLEFT: pos = 0; break;
            case BOTTOM: pos = 7; break;
            case MIDDLERIGHT: pos = 5; break;
            case MIDDLECENTER: pos = 4; break;
            case MIDDLELEFT: pos = 3; break;
            case BOTTOMRIGHT: pos = 8; break;
            case BOTTOMCENTER: pos = 7; break;
            case BOTTOMLEFT: pos = 6; break;
         }
      // This branch replaces JComponent.paint entirely, so no border or children are painted. The
      // text area is the full size from the origin, with no insets subtracted.
      JPUtil.draw(this, g, label, pos, new Rectangle(getSize()));
      }
   }
   public void setFont(Font f) {
      super.setFont(f);
      repaint();
   }
   public Dimension getPreferredSize() {
      // Until the label is displayable, or for single-line text, sizing falls back to JLabel.
      if (isDisplayable() && label != null) {
      return new Dimension(
            JPUtil.getWidth(label, this, getFont()),
            JPUtil.getHeight(label, this, getFont()));
      }else{
         return super.getPreferredSize();
      }
   }
   public void setText(String s) {
      s = JPResourceManager.getInstance().getLabel(s);
      super.setText(s);
      // The translated string decides the path. A single-line result clears label, which also
      // discards any JPString set earlier.
      if (s.indexOf("\n") != -1) label = s;
      else label = null;
   }
	/**
	 * Enables BevelBorder around this label.
	 */
	public void setShadowThickness() {
		setBorder(new BevelBorder(BevelBorder.LOWERED));
	}
	/**
	 * Sets Insets around this label.
	 */
	public void setInsets(Insets i) {
		setBorder(i != null ? new EmptyBorder(i) : null);
	}
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}
	public void setPreferredSize(int w, int h) {
		super.setPreferredSize(new Dimension(w,h));
	}
   /**
    * Bottom-row values leave the horizontal text position unchanged. TOP (1) matches neither
    * switch and is only stored, which paint then treats as top-center.
    */
   public void setAlignment(int i) {
      alignment = i;
      switch (i) {
         case MIDDLELEFT:
            case TOPLEFT:
               setHorizontalTextPosition(LEFT);
               break;
         case MIDDLERIGHT:
            case TOPRIGHT:
               setHorizontalTextPosition(RIGHT);
               break;
            case MIDDLECENTER:
               case TOPCENTER:
                  setHorizontalTextPosition(CENTER);
                  break;
      }
      switch (i) {
         case MIDDLELEFT:
            case MIDDLECENTER:
               case MIDDLERIGHT:
                  setVerticalTextPosition(CENTER);
                  break;
         case TOPLEFT:
            case TOPCENTER:
               case TOPRIGHT:
                  setVerticalTextPosition(TOP);
                  break;
            case BOTTOMLEFT:
               case BOTTOMCENTER:
                  case BOTTOMRIGHT:
                     setVerticalTextPosition(BOTTOM);
                     
      }
   }
}
