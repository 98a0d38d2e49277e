/*
 * Holds a box's lower-left and upper-right x and y, each starting at -1.
 */
package com.klg.jclass.sreport.adobe.postscript;

public class BoundBox {
    public int llx = -1,
               lly = -1,
               urx = -1,
               ury = -1;
}
