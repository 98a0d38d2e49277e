/*
 * Presents a string as a GlyphVector with one glyph per character, taking its font from the stored
 * FontMetrics and handing back the stored FontRenderContext. Glyph codes come from the subclass's
 * getGlyphCode applied to each character, and char indices come from getGlyphCharIndex. Nearly
 * every geometry, outline, metrics and position query here returns null or zero, or does nothing,
 * so a subclass must override whichever of them its callers rely on.
 */
package com.klg.jclass.sreport;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphJustificationInfo;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class GlyphVectorBase extends GlyphVector {
   protected FontRenderContext fontRenderContext;
   protected String            string;
   protected FontMetrics       metrics;

   /**
    * No argument is checked: getFont and getNumGlyphs dereference metrics and string, so a null
    * fails only when those methods are called.
    */
   public GlyphVectorBase(FontMetrics fontMetrics, FontRenderContext frc, String str) {
      metrics = fontMetrics;
      fontRenderContext = frc;
      string = str;
   }

   public Font getFont() {
      return metrics.getFont();
   }

   public FontRenderContext getFontRenderContext() {
      return fontRenderContext;
   }

   public void performDefaultLayout() {}

   public int getNumGlyphs() {
      return string.length();
   }

   /**
    * Fills at most min(numEntries, codeReturn.length) entries, and allocates an array of
    * numEntries when none is given. For example, begin 1 and count 2 over "abc" pass 'b' and 'c'
    * as char values to getGlyphCode. A non-positive count returns codeReturn unchanged, possibly
    * null, and a begin plus count past the string length makes charAt throw.
    */
   public int[] getGlyphCodes(int beginGlyphIndex, int numEntries, int[] codeReturn) {
      if (numEntries <= 0) {
         return codeReturn;
      }
      if (codeReturn == null) {
         codeReturn = new int[numEntries];
      }
      for (int i = 0; i < Math.min(numEntries, codeReturn.length); i++) {
         codeReturn[i] = this.getGlyphCode(string.charAt(beginGlyphIndex + i));
      }
      return codeReturn;
   }

   public Rectangle2D getVisualBounds() {
      return null;
   }

   public Shape getOutline() {
      return null;
   }

   public Shape getOutline(float x, float y) {
      return null;
   }

   public Shape getGlyphOutline(int glyphIndex) {
      return null;
   }

   public Point2D getGlyphPosition(int glyphIndex) {
      return null;
   }

   public void setGlyphPosition(int glyphIndex, Point2D newPos) {}

   public AffineTransform getGlyphTransform(int glyphIndex) {
      return null;
   }

   public void setGlyphTransform(int glyphIndex, AffineTransform newTX) {}

   public float[] getGlyphPositions(int beginGlyphIndex, int numEntries, float[] positionReturn) {
      return null;
   }

   public int getLayoutFlags() {
      return 0;
   }

   public Shape getGlyphOutline(int glyphIndex, float x, float y) {
      return null;
   }

   public Rectangle getPixelBounds(FontRenderContext renderFRC, float x, float y) {
      return null;
   }

   /**
    * Reports zero for every glyph, so getGlyphCharIndices fills its array with zeros unless a
    * subclass overrides this method.
    */
   public int getGlyphCharIndex(int glyphIndex) {
      return 0;
   }

   public int[] getGlyphCharIndices(int beginGlyphIndex, int numEntries, int[] codeReturn) {
      if (numEntries <= 0) {
         return codeReturn;
      }
      if (codeReturn == null) {
         codeReturn = new int[numEntries];
      }
      for (int i = 0; i < Math.min(numEntries, codeReturn.length); i++) {
         codeReturn[i] = this.getGlyphCharIndex(beginGlyphIndex + i);
      }
      return codeReturn;
   }

   public Shape getGlyphLogicalBounds(int glyphIndex) {
      return null;
   }

   public Shape getGlyphVisualBounds(int glyphIndex) {
      return null;
   }

   public GlyphMetrics getGlyphMetrics(int glyphIndex) {
      return null;
   }

   public GlyphJustificationInfo getGlyphJustificationInfo(int glyphIndex) {
      return null;
   }

   public boolean equals(GlyphVector set) {
      return false;
   }

   public Rectangle getGlyphPixelBounds(int glyphIndex, FontRenderContext renderFRC, float x, float y) {
      return null;
   }
}
