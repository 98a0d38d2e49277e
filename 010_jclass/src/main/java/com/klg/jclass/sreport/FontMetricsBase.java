package com.klg.jclass.sreport;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

// NOTE: this class makes the creation of local instances of FontMetrics
// possible.  You should use the static method getStringBounds() in
// preference to calling getStringBounds directly on an instance of this class
public class FontMetricsBase extends FontMetrics {
   public FontMetricsBase(Font font) {
      super(font);
   }

   /**
    * Delegates to the metrics object passed in, so that object's own getStringBounds override is
    * the one that runs.
    */
   public static Rectangle2D getStringBounds(FontMetrics metrics, String str, Graphics context) {
      return metrics.getStringBounds(str, context);
   }
}
