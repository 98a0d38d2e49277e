package com.klg.jclass.sreport;

import com.klg.jclass.util.JCListenerList;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * All printers subclass from this class. JCPrinter contains
 * all methods common to printers.
 */

public abstract class JCPrinter {

  /**
   * setOutputStream casts getGraphics() to Graphics2DBase. A subclass must set this field to one
   * before any stream is set.
   */
  protected Graphics2D graphics;

  protected OutputStream os;

  protected boolean collate = true;

  protected boolean reverseOrder = false;

  protected int numCopies = 1;

  /**
   * -1 means output runs to the last page.
   */
  protected int endPage = -1;

  protected int startPage = 0;

  /* Set to the number of pages printed by this driver. */
  protected int pageCount = 0;

  protected JCListenerList printListeners = null;

  // Indicates whether the document has been opened for writing.
  protected boolean isDocOpen = false;

  /**
   * <code>orientation</code> of the drawing; 0 chooses it from the page
   * dimensions.
   */
  protected int orientation = JCPage.ORIENTATION_AUTOMATIC;

  /** Instance variable to refer the compressed state of the document.  **/
  protected boolean compressed = true;

  /** Instance variable to store the bookmark tree object.  **/
  protected TreeModel bookmarkTree = null;

  /** Instance variable to store the bookmark tree visible state.  **/
  protected boolean bookmarkTreeVisible = false;

  /** Instance variable to keep track of the number of images/components
   *  added. **/
  public int imageNumber;

  /**
   * <code>Hashtable</code> used to keep track of <code>Components</code> that
   * have been drawn in a document; this way each <code>Component</code>
   * must only be drawn once, after which it indicates where in the
   * document you can access the image of the drawn <code>Component</code>.
   * Classes that extend this class should implement this for drawing
   * <code>Components</code>.
   */
  protected Hashtable componentDrawCache = new Hashtable();

  protected boolean creationDateIncluded = true;

  public abstract void setup();

  public abstract boolean isImageScalable();

  /**
   * openDocument() is defined in JCPrinter so that many drivers
   * can refer to it without having to explicitly define it themselves.
   * <code>openDocument()</code> fires a JCPrintEvent to let every
   * registered listener know that a new document is opening.
   * @param pageSize java.awt.geom.Rectangle2D indicates the size of the page in inches.
   */
  public void openDocument(Rectangle2D pageSize) {
    // State is updated before listeners run, so a listener sees isDocumentOpen() as true and image
    // numbering restarted at 0.
    isDocOpen = true;
    imageNumber = 0;

    JCPrintEvent event = new JCPrintEvent(this, JCPrintEvent.OPEN_DOCUMENT);
    Enumeration e = JCListenerList.elements(printListeners);
    while (e.hasMoreElements()) {
      ((JCPrintListener)e.nextElement()).openDocument(event);
    }
  }

  /**
   * openDocument() is defined in JCPrinter so that many drivers
   * can refer to it without having to explicitly define it themselves.
   * <code>openDocument()</code> fires a JCPrintEvent to let every
   * registered listener know that a new document is opening.
   * @param pageSize java.awt.geom.Rectangle2D indicates the size of the page in inches.
   */
  public void openDocument(Rectangle2D pageSize, JCDocument document) {
    openDocument(pageSize);
  }

  /**
   * closeDocument() is defined in JCPrinter so that many drivers
   * can refer to it without having to explicitly define it themselves.
   * <code>closeDocument()</code> fires a JCPrintEvent to let every
   * registered listener know that the document is closing.
   * @param pageSize java.awt.geom.Rectangle2D indicates the size of the page in inches.
   */
  public void closeDocument(Rectangle2D pageSize) {
    // Clearing the cache on close keeps component IDs from one document out of the next, because
    // imageNumber restarts at 0 on open.
    isDocOpen = false;

    componentDrawCache.clear();

    JCPrintEvent event = new JCPrintEvent(this, JCPrintEvent.CLOSE_DOCUMENT);
    Enumeration e = JCListenerList.elements(printListeners);
    while (e.hasMoreElements()) {
      ((JCPrintListener)e.nextElement()).closeDocument(event);
    }
  }

  /**
   * beginPage() is defined in JCPrinter so that many drivers
   * can refer to it without having to explicitly define it themselves.
   * <code>beginPage()</code> fires a JCPrintEvent to let every
   * registered listener know that a new page is opening.
   * @param page the page being started; supplies its size and number.
   */
  public void beginPage(JCPage page) {
    // The page supplies both its size and its number, and is passed on so subclasses can use it.
    beginPage(page.getPageSize(), page.getPageNumber(), page);
  }

  public void beginPage(Rectangle2D pageSize, int pageNum) {
      beginPage(pageSize, pageNum, null);
  }

  public void beginPage(Rectangle2D pageSize, int pageNum, JCPage page) {
    JCPrintEvent event = new JCPrintEvent(this, JCPrintEvent.BEGIN_PAGE, pageNum);
    Enumeration e = JCListenerList.elements(printListeners);
    while (e.hasMoreElements()) {
      ((JCPrintListener)e.nextElement()).beginPage(event);
    }
  }

  /**
   * endPage() is defined in JCPrinter so that many drivers
   * can refer to it without having to explicitly define it themselves.
   * <code>endPage()</code> fires a JCPrintEvent to let every
   * registered listener know that a page is closing.
   * @param pageSize java.awt.geom.Rectangle2D indicates the size of the page in inches.
   */
  public void endPage(Rectangle2D pageSize) {
    // END_PAGE events carry no page number, so getPageNumber() returns -1 for them.
    JCPrintEvent event = new JCPrintEvent(this, JCPrintEvent.END_PAGE);
    Enumeration e = JCListenerList.elements(printListeners);
    while (e.hasMoreElements()) {
      ((JCPrintListener)e.nextElement()).endPage(event);
    }
  }

  /**
   * Returns whether the document has been opened or closed.
   * @return boolean true if the document is currently open.
   */
  public boolean isDocumentOpen() {
    return isDocOpen;
  }

  /**
   * Sets the compressed instance variable to indicate whether the
   * document is to be compressed or not. Specifying <code>true</code>
   * indicates that compression should be done on the document; specifying
   * <code>false</code> indicates that compression should not be done.
   * The default is <code>true</code>.
   * @param compressed set to <code>true</code> to indicate compression can be done,
   * <code>false</code> to indicate no compression.
   * @see #isCompressed
   */
  public void setCompressed(boolean compressed) {
    this.compressed = compressed;
  }

  /**
   * Gets the current state of the compressed flag.
   * @return boolean <code>true</code> if compression is enabled,
   * <code>false</code> if triggering compression for the document
   * has been turned off.
   * @see #setCompressed
   */
  public boolean isCompressed() {
    return compressed;
  }

  /**
   * Sets the <code>collate</code> flag of the <code>JCPrinter</code>
   * object. If set to <code>false</code> the output is not collated
   * (i.e. each page is duplicated as many times as there are copies
   * specified), otherwise output is collated (i.e. the entire document
   * is reprinted as many times  as there are copies specified).
   * The default is <code>true</code>.
   * @param collate specifies whether output should be collated.
   * @see #getCollate
   */
  public void setCollate(boolean collate) {
    this.collate = collate;
  }

  /**
   * Gets the <code>collate</code> flag of the <code>JCPrinter</code> object.
   * Defaults to true. See {@link #setCollate(boolean) setCollate}
   * for an explanation of this concept.
   * @return a boolean indicating the value of the collate param into the document.
   * @see #setCollate
   */
  public boolean getCollate() {
    return collate;
  }

  /**
   * Sets the number of copies of each page to print. The default is 1.
   * Specifying less than one throws an error.
   * @param copies int specifying the number of copies to print.
   * @see #getNumCopies
   */
  public void setNumCopies(int copies) {
    // Zero and negative counts are rejected, and the previous count is kept.
    if (copies < 1) {
        throw new IllegalArgumentException("Number of Copies must be >= 1.");
    }
    numCopies = copies;
  }

  /**
   * Gets the number of copies of each page to print.
   * Defaults to 1. See {@link #setNumCopies(int) setNumCopies}
   * for an explanation of this concept.
   * @return an int indicating the number of copies to send to the printer.
   * @see #setNumCopies
   */
  public int getNumCopies() {
    return numCopies;
  }

  /**
   * Sets the ending page in the document at which output should stop.
   * endPage must be set to -1 to end at the end of the document.
   * endPage must be -1 or greater than or equal than startPage.
   * The default is -1.
   * @param page int indicating the page on which to stop printing.
   * @see #getOutputPageEnd
   */
  public void setOutputPageEnd(int page) {
    // No range check is made here, not even against startPage.
    endPage = page; 
  }

  /**
   * Gets the last page of the document at which output should stop.
   * Defaults to -1.
   * See {@link #setOutputPageEnd(int) setOutputPageEnd} for an explanation of this concept.
   * @return an int indicating the last page of the document printed out.
   * @see #setOutputPageEnd
   */
  public int getOutputPageEnd() {
    return endPage; 
  }
    
  /**
   * Sets the starting page in the document at which output should start.
   * For example, output could start at page 500.
   * The default is 0.
   * @param page int indicating the page on which to start printing.
   * @see #getOutputPageStart
   */
  public void setOutputPageStart(int page) {
    // 0 is accepted; only negative pages are rejected.
    if (page < 0) {
        throw new IllegalArgumentException("Start page must be > 0.");
    }
    startPage = page; 
  }

  /**
   * Gets the first page of the document at which output should start.
   * Defaults to 0.
   * See {@link #setOutputPageStart(int) setOutputPageStart} for an explanation of this concept.
   * @return an int indicating the first page of the document printed out.
   * @see #setOutputPageStart
   */
  public int getOutputPageStart() {
    return startPage; 
  }

  /**
   * Sets the OutputStream on which to deliver content.
   * Default is <code>null</code>.
   * @param stream java.io.OutputStream object.
   * @see #getOutputStream
   */
  public void setOutputStream(OutputStream stream) {
    // null is rejected before anything changes. A valid stream is also handed to the graphics
    // object, which must be a Graphics2DBase.
    if (stream == null) {
        throw new IllegalArgumentException("Output Stream cannot be <null>.");
    }
    os = stream;
    ((Graphics2DBase)getGraphics()).setOutputStream(os);
  }

  /**
   * Gets the outputstream on which content is delivered.
   * Defaults to <code>null</code>.
   * See {@link #setOutputStream(OutputStream) setOutputStream}
   * for an explanation of this concept.
   * @return a java.io.OutputStream object into which data is sent.
   * @see #setOutputStream
   */
  public OutputStream getOutputStream() {
    return os;
  }

  /**
   * Sets the ReverseOrder flag. If set to TRUE, it prints
   * output in reverse order; otherwise, or by default, it
   * prints in ascending page order. 
   * @param reverse boolean <code>true</code> to indicate printing output in reverse order.
   * @see #getReverseOrder
   */
  public void setReverseOrder(boolean reverse) {
    reverseOrder = reverse; 
  }

 
  /**
   * Gets The ReverseOrder flag. If set to TRUE, it prints
   * output in reverse order; otherwise, or by default, it
   * prints in ascending page order. Defaults to
   * <code>false</code>. See {@link #setReverseOrder setReverseOrder}
   * for an explanation of this concept.
   * @return boolean indicating whether or not reverse order is specified.
   * @see #setReverseOrder
   */
  public boolean getReverseOrder() {
    return reverseOrder; 
  }

  /**
   * Returns a list of font families available for this printer.
   * A returned null value signals that the default system list can be used.
   * @return List A list of font families available for this printer.
   */
  public List getFontFamilies() {
    // null tells callers to use the default system font list.
    return null;
  }

  /**
   * Method to set the bookmark TreeModel to be used by the printer.
   * @param treeModel The bookmark TreeModel.
   * @see #getBookmarkTree
   */
  public void setBookmarkTree(TreeModel treeModel) {
    bookmarkTree = treeModel;
  }

  /**
   * Method to get the bookmark TreeModel to be used by the printer.
   * @return The bookmark TreeModel.
   * @see #setBookmarkTree
   */
  public TreeModel getBookmarkTree() {
    return bookmarkTree;
  }

  /**
   * Sets a boolean to control whether to show the bookmark panel
   * on document open in the document.
   * @param visible A flag to indicate the visibility of the bookmark panel.
   * @see #isBookmarkTreeVisible
   */
  public void setBookmarkTreeVisible(boolean visible) {
    bookmarkTreeVisible = visible;
  }

  /**
   * Indicates whether the bookmark tree is visible.
   * @return A flag indicating the visibility of the bookmark panel.
   * @see #setBookmarkTreeVisible
   */
  public boolean isBookmarkTreeVisible() {
    return bookmarkTreeVisible;
  }

  /**
   * Controls whether the printer supports PDF-type hyperlinks.
   * @see #addHyperlink
   */
  public boolean supportsHyperlinks() {
    return false;
  }

  /**
   * Controls whether to create a clickable box in the document
   * attached to a <code>HyperlinkInfo</code> object.
   * This clickable box is surrounded by the <code>Rectangle2D</code>
   * passed in.
   *
   * @see #supportsHyperlinks
   */
  public void addHyperlink(Rectangle2D.Double linkRect,
			HyperlinkInfo hyperlinkInfo) {}

  /**
   * Controls whether to add the <code>Point</code> location to
   * which to navigate if a <code>HyperlinkInfo</code> object specifies
   * this as part of its navigation.
   *
   * @see #supportsHyperlinks
   */
  public void addHyperlinkLocation(Point2D.Double location, 
			String name) {}

  /**
   * Adds a <code>Component</code> to the <code>Hashtable</code> of
   * <code>Component</code>s that have been drawn once by this printer instance.
   * @param component java.awt.Component to cache the drawing of.
   * @see #removeComponentFromDrawCache
   * @see #getComponentIDFromDrawCache
   * @see #beginDrawCachedComponent
   * @see #endDrawCachedComponent
   */
 public void addComponentToDrawCache(Component component) {
     // -1 marks a component as added but not yet drawn. Re-adding a drawn component resets its ID
     // to -1.
     componentDrawCache.put(component, new Integer(-1));
 }

  /**
   * Marks a <code>Component</code> as not being in the <code>Hashtable</code> of
   * drawn <code>Component</code>s for this printer instance.
   * @param component java.awt.Component to remove the cached drawing reference of.
   * @see #addComponentToDrawCache
   * @see #getComponentIDFromDrawCache
   * @see #beginDrawCachedComponent
   * @see #endDrawCachedComponent
   */
 public void removeComponentFromDrawCache(Component component) {
     componentDrawCache.remove(component);
 }

  /**
   * Get the ID number for the <code>Component</code> in the
   * <code>Hashtable</code> of drawn <code>Component</code>s.
   * @param component java.awt.Component to look up.
   * @return int with an ID, -1 if added but not yet drawn, or
   * -2147483647 if the component is not in the cache
   * @see #addComponentToDrawCache
   * @see #removeComponentFromDrawCache
   * @see #beginDrawCachedComponent
   * @see #endDrawCachedComponent
   */
 public int getComponentIDFromDrawCache(Component component) {
     Integer id = (Integer)componentDrawCache.get(component);
     if (id == null) {
         // This value is returned only for absent components, so it cannot be confused with -1 or
         // with any drawn ID of 0 or more.
         return -2147483647;
     } else {
         return id.intValue();
     }
 }

  /**
   * Default behavior for caching the reference to the <code>Component</code> passed in
   * and number for this instance of the printer.
   * @param component java.awt.Component to cache the drawing of.
   * @see #getComponentIDFromDrawCache
   * @see #addComponentToDrawCache
   * @see #removeComponentFromDrawCache
   * @see #endDrawCachedComponent
   */
 public int beginDrawCachedComponent(Component component) {
     // The next image number becomes the component's ID.
     int id = imageNumber++;
     // IDs come from the post-increment, so the first component drawn after openDocument gets 0
     // and the next gets 1. Drawing the same component again overwrites its ID.
     componentDrawCache.put(component, new Integer(id));
     return id;
 }

  /**
   * Default behavior for ending the caching of a <code>Component</code>; does
   * nothing. 
   * @see #addComponentToDrawCache
   * @see #removeComponentFromDrawCache
   * @see #getComponentIDFromDrawCache
   * @see #beginDrawCachedComponent
   */
 public void endDrawCachedComponent(Component component) { }

  /**
   * Gets a Graphics2D that can be used to draw on this object.
   * @see com.klg.jclass.sreport.Graphics2DBase
   * @return a Graphics object for printing.
   */
  public Graphics getGraphics() {
    // This may be null until a subclass assigns the field.
    return graphics;
  }

  /**
   * Sets the orientation of the drawing desired for the printer. 
   * @param o int specifying the orientation of the drawing. Options are
   *          <code>PORTRAIT</code>, <code>LANDSCAPE</code>, and <code>AUTO</code>.
   */
  protected void setOrientation(int o) {
    // The value is stored without validation; isLandscape treats anything other than 0 or 2 as
    // portrait.
    orientation = o;
  }

  /**
   * Gets the orientation of the drawing desired for the printer. Defaults
   * to <code>AUTO</code>. See {@link #setOrientation(int) setOrientation}
   * for an explanation of this concept.
   * @return an int indicating the desired orientation of the document.
   * @see #setOrientation
   */
  protected int getOrientation() {
    return orientation;
  }
    
  /**
   * Tells the printer whether to print in landscape or not.
   * With orientation 0 the page is landscape when it is wider than tall;
   * with orientation 2 it is always landscape.
   * @return <code>true</code> to indicate drawing will be in landscape mode,
   * <code>false</code> to indicate portrait mode.
   */
  protected boolean isLandscape(double width, double height) {
    boolean landscape;
    if (orientation == JCPage.ORIENTATION_AUTOMATIC) {
      // Signs are ignored. An 11 x 8.5 page is landscape, while a square page is portrait because
      // the test is strictly greater.
      landscape = Math.abs(width) > Math.abs(height) ? true : false;
    } else if (orientation == JCPage.ORIENTATION_LANDSCAPE) {
      landscape = true;
    } else {
      landscape = false;
    }
    return landscape;
  }

  /**
   * Sets whether the document's creation time should be included in the
   * document or not.
   * @param includeCreationDate <code>true</code> indicates the document's
   * creation time should be included, <code>false</code> indicates it
   * should not be included.
   * @see #isCreationDateIncluded
   */
  public void setCreationDateIncluded(boolean includeCreationDate) {
    creationDateIncluded = includeCreationDate;
  }

  /**
   * Gets the creationDate flag.  The creationDate will be included
   * in the pdf file if this flag is true.  The default is true.
   *
   * @return A flag indicating whether the creationDate will be included
   * with the pdf file.
   *
   * @see #setCreationDateIncluded
   */
  public boolean isCreationDateIncluded() {
    return creationDateIncluded;
  }

  /**
   * Output the string followed by a newline.
   *
   * @param s The string to output.
   */
  protected void output(String s) { 
    try {
        try {
            // Text is written as US-ASCII, so characters outside ASCII become '?'. The platform
            // default charset is used only if US-ASCII is unsupported.
            os.write(s.getBytes("US-ASCII"));
        }
        catch (UnsupportedEncodingException e) {
            os.write(s.getBytes());
        }
    // Lines end with a single '\n' and no carriage return.
    os.write('\n');
    } catch (IOException e) {
        // IOExceptions are rethrown as unchecked PrintException, carrying only the original
        // exception's text.
        throw new PrintException(e.toString());
    }
  }

  /**
   * Output the byte array.
   *
   * @param b The byte array to output.
   */
  protected void output(byte[] b) { 
    try {
      os.write(b);
    } catch (IOException e) {
        throw new PrintException(e.toString());
    }
  }
  protected void output(byte[] b, int off, int len) { 
    try {
      os.write(b, off, len);
    } catch (IOException e) {
        throw new PrintException(e.toString());
    }
  }

  /**
   * Output the byte.
   *
   * @param b The byte to write.
   */
  protected void output(byte b) { 
    try {
      os.write(b);
    } catch (IOException e) {
        throw new PrintException(e.toString());
    }
  }
  /**
   * Sets the listener for <code>printEvent</code>s.
   * @param printListener <code>com.klg.jclass.sreport.JCPrintListener</code> to register.
   * @see #removePrintListener
   */
  public void addPrintListener(JCPrintListener printListener) {
    // JCListenerList returns the updated list, so the field must be reassigned on every add and
    // remove.
    printListeners = JCListenerList.add(printListeners, printListener);
  }

  /**
   * Removes the listener for <code>printEvent</code>s.
   * @param printListener <code>com.klg.jclass.sreport.JCPrintListener</code> to remove.
   * @see #addPrintListener
   */
  public void removePrintListener(JCPrintListener printListener) {
    printListeners = JCListenerList.remove(printListeners, printListener);
  }

  /**
   * Sets the JCSecurity object associated with this printer.
   * @param securityParams A JCSecurity object matching the security
   * type of the printer subclass.
   * @see #getSecurityParameters
   */
  public abstract void setSecurityParameters(JCSecurity securityParams);

  /**
   * Get the JCSecurity object for this printer.  If one is not already
   * set, this method will return the default JCSecurity object for that
   * printer type.
   * @return A JCSecurity object matching the security type of the printer
   * type.
   * @see #setSecurityParameters
   */
  public abstract JCSecurity getSecurityParameters();

}
