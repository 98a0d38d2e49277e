package com.klg.jclass.sreport;

import java.awt.Color;

/**
 * This class is designed to hold all the necessary information about
 * an alternation of colors in rows or columns.
 */

public class JCAlternate {


/**
 *  This static instance holds class information about rows
 */

   public static final JCAlternate ROW    = new JCAlternate(Color.lightGray, Color.gray, true);

/**
 *  This static instance holds class information about columns
 */

   public static final JCAlternate COLUMN = new JCAlternate(Color.lightGray, Color.gray, false);


   public Color c1, c2;
   /**
    * True alternates by rows, false by columns; ROW and COLUMN are shared and their fields are
    * public, so changing them affects every user.
    */
   public boolean rowOriented;

   public JCAlternate(Color c1, Color c2, boolean rowOriented) {
      this.c1 = c1;
      this.c2 = c2;
      this.rowOriented = rowOriented;
   }
}
