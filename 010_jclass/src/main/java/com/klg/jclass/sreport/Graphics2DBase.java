package com.klg.jclass.sreport;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  Graphics2D base class.
 *  If you would like to use Java2D while outputting a report, you would
 *  create a subclass of this class.
 *  <P>
 * <B>To enable drawing via Java2D:</B>
 * <OL>
 *    <LI>create a subclass of this class
 *    <LI>call the superclass constructor
 *      <DL>
 *        <DD><code>super(os)</code> : where <CODE>os</CODE> is an
 *                                     OutputStream for all drawn
 *                                     output</LI>
 *        </DL>
 *    <LI>implement all the unimplemented methods in the superclass</LI>
 *    <LI>implement the <CODE>drawComponentFromDrawCache()</CODE> method to
 *        draw the component provided</LI>
 * </OL>
 */

public abstract class Graphics2DBase extends com.klg.jclass.util.graphics.Graphics2DBase
{
   /**
    * Stays null when the single-argument constructor is used, so getPrinter can return null.
    */
   JCPrinter		jcprinter = null;

   /** Constructor for Graphics2DBase
    *
    *  @param os The OutputStream to which the object should direct its output.
    */
   public Graphics2DBase(OutputStream os)
   {
      super(os);
   }
 
   /**
    * Same as the stream-only constructor, but also keeps the printer for getPrinter.
    */
   public Graphics2DBase(OutputStream os, JCPrinter p)
   {
      super(os);
      jcprinter = p;
   }

   public JCPrinter getPrinter() {
      return jcprinter;
   }

   /**
    * This method is called to draw the given component.  It should be implemented
    * by the user.
    */
   public abstract void drawComponentFromDrawCache(Component c);

   /* 
    * Writes the given string to the output, rethrowing I/O failures
    * as PrintException.
    */
   protected void output(String strVal) {
      try {
         super.output(strVal);
      }
      catch (IOException e) {
         // Only e.toString() is passed on, so the IOException object and its stack trace are not
         // attached.
         throw new PrintException(e.toString());
      }
   }

   /* 
    * Hook that can be overridden to restore the Graphics2D context.
    */
   public void updateContext() {
      // Subclasses overriding this should still call super.updateContext() so the base class
      // handling runs.
      super.updateContext();
   }
}
