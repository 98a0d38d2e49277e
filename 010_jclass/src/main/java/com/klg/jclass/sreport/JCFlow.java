package com.klg.jclass.sreport;

import com.klg.jclass.sreport.render.MacroRender;
import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.StandardMacro;
import com.klg.jclass.sreport.render.TableMarker;
import com.klg.jclass.util.JCListenerList;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A JCFlow manages the flow of text, tables, images, icons and components
 * across the frames of a document's pages. Pages are created from a list of
 * page templates; each template names the frames that content is flowed into
 * and the templates to use for the following page and for a new section.
 * <p>
 * When a frame is full, flowing continues in the next flow frame of the
 * current page, and when the page has no more flow frames, a new page is
 * created from the current page's flow page template.
 * <p>
 * Listeners registered with the flow are notified when pages and frames
 * begin, end and are complete.
 */
public class JCFlow {

  protected JCDocument document;

  // the current page and frame
  protected JCPage     currentPage;
  protected JCFrame    currentFrame;

  protected int        currentPageNumber;
  protected int        currentSectionNumber;
  protected int        startingPageNumber;

  /**
   * The current text style.
   */
  protected JCTextStyle currentTextStyle;
  /**
   * The current draw style.
   */
  protected JCDrawStyle currentDrawStyle;

  // flow frames of the current page and the index of the next one to use
  protected List        flowFrameList;
  /**
   * Index of the next flow frame to start. The current frame is at nextFrameIndex - 1.
   */
  protected int         nextFrameIndex;
  /**
   * Used only by print(JCPageTable), which lends it to the frame while a table is flowed.
   */
  protected Vector      floatList;
  
  /**
   * Counts pages as they are counted, not as they are created. Pages can be deferred and counted
   * later.
   */
  protected int         documentPageCount;
  protected int         sectionPageCount;
  /**
   * Both totals stay -1 until the flow or section ends.
   */
  protected int         documentTotalPages;
  protected int         sectionTotalPages;
  
  protected JCListenerList     flowListeners = null;
  protected int         flowStatus;
  protected boolean     sectionComplete = false;
  
  // number of new pages whose counting has been deferred
  protected int         deferredPageCount = 0;
  
  // set to non-null if currently in a hyperlink
  protected HyperlinkInfo hyperlinkInfo = null;

  // The allowed flow status values
  /**
   * Default flow status while flow is initialized.
   */
  public static final int FLOW_INIT       = 0;
  /**
   * Flow status value while flow is active.
   */
  public static final int FLOW_ACTIVE     = 1;
  /**
   * Flow status value when flow is complete.
   */
  public static final int FLOW_COMPLETE   = 2;

  /**
   * Creates a JCFlow object.  
   * 
   * @param document document to which this flow will write its results
   */
  public JCFlow(JCDocument document) {
    this(document, null, (List) null);
  }

  /**
   * Creates a JCFlow object.  
   * 
   * @param document document to which this flow will write its results
   * @param listener flow listener to handle events during flow handling
   */
  public JCFlow(JCDocument document, JCFlowListener listener) {
    this(document, listener, (List) null);
  }

  /**
   * Creates a JCFlow object.  
   * <p>
   * The given templates replace the templates that are currently associated
   * with the document.
   * 
   * @param document document to which this flow will write its results
   * @param templates list of <code>JCPage</code>s to use as templates for the
   * flow
   */
  public JCFlow(JCDocument document, List templates) {
    this(document, null, templates);
  }

  /**
   * Creates a JCFlow object.  
   * <p>
   * If <code>templates</code> is not null, it replaces the templates that are
   * currently associated with the document. If the document has no templates,
   * a default template is created.
   * 
   * @param document document to which this flow will write its results
   * @param listener flow listener to handle events during flow handling
   * @param templates list of <code>JCPage</code>s to use as templates for the flow
   */
  public JCFlow(JCDocument document, JCFlowListener listener, List templates) {
    super();
    
    floatList = new Vector();
    startingPageNumber = document.getStartingPageNumber();
    // One less than the first number, because startPage names each new page currentPageNumber + 1.
    // A starting number of 1 makes the first page "1".
    currentPageNumber = startingPageNumber - 1;
    currentSectionNumber = 1;   // first section always numbered 1
    documentPageCount = 0;
    documentTotalPages = -1;
    sectionPageCount = 0;
    sectionTotalPages = -1;

    this.document = document;
    flowStatus = JCFlow.FLOW_INIT;
    
    JCPage templ;
    
    // Given templates replace the document's before the check for an empty list.
    if ( templates != null )
      document.setTemplates(templates);

    if ( this.document.getTemplates().size() == 0 )
      createDefaultTemplate(this.document);
      
    templ = this.document.findFirstTemplate();
      
    currentTextStyle = JCTextStyle.stringToStyle("default text");
    currentDrawStyle = JCDrawStyle.stringToStyle("default line");
  
    // Listeners are added before the first page is started, so they receive its first pageBegin
    // and frameBegin.
    if ( listener != null )
      flowListeners = JCListenerList.add(flowListeners, listener);

    // let the document know about the flow
    document.setFlow(this);
    
    /*
     * Set up the stage for a flow:
     * - Create first page
     * - Create first frame
     */
    startPage(templ);

    // Pages keep being created from the flow page template until one has a flow frame. At least
    // one template reachable that way must have a flow frame, or this loop does not end.
    while (!startFrame())
      startPage();

    // The flow becomes active only after its first frame exists.
    flowStatus = JCFlow.FLOW_ACTIVE;

    // open the printer if needed
    if ( this.document.getOutputType() == JCDocument.RTF_PRINTER )
      this.document.checkPrinterOpen(currentPage);
  }

  /**
   * Returns true if the flow has completed.
   */
  public boolean isFlowComplete() {
    return flowStatus == JCFlow.FLOW_COMPLETE;
  }

  /**
   * Tests for the flow state. It returns true if the flow has been initialized
   * and not completed
   */
  public boolean isFlowActive() {
    return flowStatus == JCFlow.FLOW_ACTIVE;
  }

  /**
   * Returns true while the current section is marked as complete.
   */
  public boolean isSectionComplete() {
    return sectionComplete;
  }

  /**
   * Returns the number of pages in the section.
   * This number is only available when
   * the section is complete.  Otherwise, a -1 is returned.
   */
  public int getSectionTotalPages() {
    return sectionTotalPages;
  }

  /**
   * Returns the number of pages in the current section.
   */
  public int getSectionPageNumber() {
    return sectionPageCount;
  }

  /**
   * Returns number of complete pages in the document.
   * This number is only available when
   * the flow is complete.  Otherwise, a -1 is returned.
   */
  public int getDocumentTotalPages() {
    return documentTotalPages;
  }

  /**
   * Returns the current page number.
   */
  public int getCurrentPageNumber() {
    return currentPageNumber;
  }

  /**
   * Sets the current page number and applies it to the current page.
   */
  public void setCurrentPageNumber(int pgNum) {
    // Also applied to the current page, which then recalculates its layout status.
    currentPageNumber = pgNum;
    // note it for rest of page
    if ( currentPage != null ) {
      currentPage.setPageNumber(pgNum);
      currentPage.updateLayoutStatus(this, currentPage);  // let it watch for an update
    }
  }

  /**
   * Returns the current section number.  It is started at 1 for the main section.
   */
  public int getCurrentSectionNumber() {
    return currentSectionNumber;
  }

  /**
   * Set the current section number.
   */
  public void setCurrentSectionNumber(int secNum) {
    currentSectionNumber = secNum;
    // note it for rest of page
    if ( currentPage != null ) {
      currentPage.updateLayoutStatus(this, currentPage);  // let it watch for an update
    }
  }

  /**
   * Current page being flowed.
   */
  public JCPage getCurrentPage() {
    return currentPage;
  }

  /**
   * Current frame being flowed.
   */
  public JCFrame getCurrentFrame() {
    return currentFrame;
  }

  /**
   * Returns the text style used as a default during formatting.
   */
  public JCTextStyle getCurrentTextStyle() {
    return currentTextStyle;
  }

  /**
   * Changes the text style used as a default during formatting.
   */
  public void setCurrentTextStyle(JCTextStyle textStyle) {
    currentTextStyle = textStyle;
  }

  /**
   * Returns the drawn-line style used as a default during formatting.
   */
  public JCDrawStyle getCurrentDrawStyle() {
    return currentDrawStyle;
  }

  /**
   * Changes the drawn-line style used as a default during formatting.
   */
  public void setCurrentDrawStyle(JCDrawStyle drawStyle) {
    currentDrawStyle = drawStyle;
  }

  /**
   * Returns the list of page templates used by this flow. This is the list of pages
   * from the document.
   */
  public List getTemplates() {
    return document.getTemplates();
  }

  /**
   * Prints the specified string.  Continues text to
   * position following current text.
   */
  public void print(String string) {
    try {
      // On overflow the pending line travels in the exception's flow info and is set into the next
      // frame. print is not called again.
      currentFrame.print(currentTextStyle, string);
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Prints the specified macro into the text, for example to embed page numbers.
   * If the output does not support the macro, the document's unsupported
   * operation action decides whether it is ignored, raises an exception or is
   * printed as its evaluated text.
   *
   * @param macro macro instance used
   */
  public void print(TextMacro macro) {
    // Output type 0 evaluates the macro right away. Output type 1 evaluates it through the render
    // below.
    if ( document.getOutputType() == JCDocument.PDF_PRINTER )
      macro.evaluate(this, currentPage);
    
    Graphics2D g = (Graphics2D) document.getPrinterGraphics();
    // save the macro to evaluate later on the page 
    MacroRender macroRender = new MacroRender(g, macro, currentTextStyle);
    
    if ( document.getOutputType() == JCDocument.RTF_PRINTER ) {
      macroRender.evaluateMacro(this, currentPage);
      
      // check if the built-in macro is supported by the output.
      if ( macro instanceof StandardMacro) {
        StandardMacro stdMacro = (StandardMacro) macro;
        if ( !((Markup) g).isStandardMacroSupported(stdMacro) 
            && document != null ) {
          // Action 0 skips printing once the macro has been evaluated, and action 2 throws. Any
          // other action falls through and prints the evaluated text.
          switch ( document.getUnsupportedOperationAction() ) {
            case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
              return; // Note that macro was evaluated
            case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
              throw new OperationNotSupportedException("JCFlow.print(TextMacro)","JCFlow.print(TextMacro) not supported with built-in macro " +
                  ((StandardMacro) macro).getMacroName() +
              " for this output type.");
          }
        }
      } else { // it is a user defined macro
        if ( document != null ) {
          switch ( document.getUnsupportedOperationAction() ) {
            case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
              return; // Note that macro was evaluated
            case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
              throw new OperationNotSupportedException("JCFlow.print(TextMacro)","JCFlow.print(TextMacro) not supported with user-defined macros for this output type.");
          }
        }
      }
    }
    try {
      currentFrame.print(currentTextStyle, macroRender);
    } catch (EndOfFrameException fe) {
      // The macro is printed into the frame that overflowed. It is then evaluated again against
      // the page that is now current.
      nextFlowFrame(fe.getFlowInfo());
      // evaluate again for the new frame
      macroRender.evaluateMacro(this, currentPage);
    }
  }

  /**
   * Prints the specified page table.  Text on the current line is broken first.
   * Depending on the output type, the table is either queued in the current
   * flow or flowed into the frames at once, overflowing into following frames
   * as needed.
   */
  public void print(JCPageTable pt) {
    JCFlowInfo fi = currentFrame.getFlowInfo();
    // A pending partial line is broken first, so the table never starts inside a line of text.
    if (fi.currentLine.size() != 0)
      currentFrame.doLineBreak(fi.currentTextStyle, false);

    TableMarker tableMarker = new TableMarker(pt, currentTextStyle);
    
    // Output type 1 only queues the marker. Output type 0 also flows all rows and columns at once.
    // Any other output type does neither.
    if ( document.getOutputType() == JCDocument.RTF_PRINTER ) {
      currentFrame.getFlowInfo().getCurrent().add(tableMarker);
    } else if ( document.getOutputType() == JCDocument.PDF_PRINTER ){
      currentFrame.getRenderList().add(tableMarker);
      
      int numRows    = pt.getRowCount();
      int numCols    = pt.getColumnCount();
      int startRow   = 0, startCol = 0;
      // use the flow's float list while the table is printed
      Vector floatList = fi.floatList;
      // The flow's own float list is swapped in while the table is flowed.
      fi.floatList = this.floatList;
    
      print (pt, startRow, startCol, numRows, numCols);

      // Printing may have moved to a later frame. The saved list is put back into whichever frame
      // is current now, not the frame it came from.
      currentFrame.getFlowInfo().floatList = floatList;
    }
  }

  /**
   * Used internally to print the specified range of a page table.
   */
  protected void print(JCPageTable pt, int startRow, int startCol, int endRow, int endCol) {
    if ( document != null && document.getOutputType() == JCDocument.RTF_PRINTER) {
      switch ( document.getUnsupportedOperationAction() ) {
        case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
          return;
        case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
          throw new OperationNotSupportedException("JCFlow.print(JCPageTable, int, int, int, int)");
        default:
          return;
      }
    }
    print(pt, startRow, startCol, endRow, endCol, false);
  }
  
  /**
   * Used internally to print the specified range of a page table, following
   * it into the next frames when it overflows.
   * 
   * @param pt the table being printed (starting at the given row and column) 
   * @param detailsPrinted true if printing continues a table that already overflowed
   */
  protected void print(JCPageTable pt, int startRow, int startCol, int endRow, int endCol, boolean detailsPrinted) {
    boolean finished = false;
    
    if ( document != null && document.getOutputType() == JCDocument.RTF_PRINTER) {
      switch ( document.getUnsupportedOperationAction() ) {
        case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
          return;
        case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
          throw new OperationNotSupportedException("JCFlow.print(JCPageTable, int, int, int, int, boolean)");
        default:
          return;
      }
    }

    // endRow and endCol are exclusive here, and the frame below is given inclusive bounds.
    // Example: a 5-by-3 table is sent as rows 0 to 4 and columns 0 to 2.
    while (!finished && (startRow < endRow || endRow == 0) && startCol < endCol) {
      try {
        // start a later column block of the table in a new column
        if (pt.getOverflowMode() == AbstractPageTable.OVERFLOW_WRAP_COLUMNS_NEXT && !detailsPrinted && startCol > 0 && startRow == 0) {
          newColumn();
        }
        currentFrame.print(pt, startRow, startCol, endRow - 1, endCol - 1);

        finished = true;
      } catch (EndOfFrameException fe) {
        JCPageTable block = (JCPageTable) fe.getTable();

        nextFlowFrame(fe.getFlowInfo());

        // we have advanced so must always repeat.
        detailsPrinted = true;
        if (pt == block) {
          startRow = fe.getTableStartRow();
          startCol = fe.getTableStartColumn();

          // if only columns overflowed, then ensure outer columns are not overrun.
          int tableEndCol = fe.getTableEndColumn();
          // Handles an overflow of columns only. The remaining rows are finished for the columns
          // that fitted, and then printing restarts at row 0 with the next block of columns.
          // Example: 8 columns with 0 to 3 fitting gives tableEndCol 3, and the loop resumes at
          // column 4.
          if (startRow < endRow && tableEndCol != -1 && tableEndCol < endCol) {
            // finish off the row part and then reset
            print(pt, startRow, startCol, endRow, tableEndCol + 1, detailsPrinted);
            detailsPrinted = false;
            startRow = 0;
            startCol = tableEndCol + 1;
          } 
        } else {
          // another table overflowed: stop printing this one
          startRow = endRow;
          // Setting startCol to endCol ends the loop even when endRow is 0.
          startCol = endCol;
        }
      }
    }
  }
  
  /**
   * Prints a <code>JCFlowTable</code> or part of a <code>JCFlowTable</code>. If the rows
   * don't fit on the remainder of the current frame,
   *  the <code>JCFlowTable</code> overflows into the next frame.
   * 
   * @param table <code>JCFlowTable</code> that is flowed onto the current page
   * @param startRow first row to print
   * @param startCol first column to print
   * @param endRow last row to print
   * @param endCol last column to print
   */
  protected void print(JCFlowTable table, int startRow, int startCol, int endRow, int endCol) {
    // The first frame of a table gets detailsPrinted only when printing starts at row 0.
    print(table, startRow, startCol, endRow, endCol, (startRow == 0));
  }

  /**
   * Prints a <code>JCFlowTable</code> or part of a <code>JCFlowTable</code>. If the rows
   * don't fit on the remainder of the current frame,
   *  the <code>JCFlowTable</code> overflows into the next frame.
   * 
   * @param table <code>JCFlowTable</code> that is flowed onto the current page
   * @param startRow first row to print
   * @param startCol first column to print
   * @param endRow last row to print
   * @param endCol last column to print
   * @param detailsPrinted flag passed on to the frame when printing the table
   */
  protected void print(JCFlowTable table, int startRow, int startCol, int endRow, int endCol, boolean detailsPrinted) {
    boolean finished = false;
    
    if ( document != null && document.getOutputType() == JCDocument.RTF_PRINTER) {
      switch ( document.getUnsupportedOperationAction() ) {
        case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
          return;
        case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
          throw new OperationNotSupportedException("JCFlow.print(JCFlowTable, int, int, int, int, boolean)");
        default:
          return;
      }
    }

    // Here the bounds are inclusive, and endRow -1 means no last row. The loop then goes on from
    // whatever row the frame reports.
    while (!finished && (startRow <= endRow || endRow == -1)) {
      try {
        currentFrame.print(table, startRow, startCol, endRow, endCol, detailsPrinted);
        finished = true;
      } catch (EndOfFrameException fe) {
        JCFlowTable block = (JCFlowTable) fe.getTable();

        nextFlowFrame(fe.getFlowInfo());

        if (table == block) {
          startRow = fe.getTableStartRow();

          // print the rest of the table in the new frame
          if (startRow <= endRow) {
            print(table, startRow, startCol, endRow, endCol, true);
            // The recursive call printed everything through endRow, so this makes the loop end.
            startRow = endRow + 1;  // the rest has been printed
          }
        } else {
          // another table overflowed: stop printing this one
          endRow = 0;
          // endRow was set to 0 just above, so startRow 1 ends the loop.
          startRow = endRow + 1;
        }
      }
    }
  }

  /**
   * Puts a tab into the text.  Continues text to position following current text.
   */
  public void tab() {
    currentFrame.tab(currentTextStyle);
  }

  /**
   * Floats the specified image in the current frame.
   */
  public void floatImage(Image image) {
    currentFrame.floatImage(image);
  }

  /**
   * Floats the specified image in the current frame with the given alignment.
   * 
   * @param image image to draw into the frame.
   * @param alignment horizontal alignment within the frame
   */
  public void floatImage(Image image, int alignment) {
    currentFrame.floatImage(image, alignment);
  }

  /**
   * Floats the specified image in the current frame at the specified size.
   */
  public void floatImage(Image image, JCUnit.Dimension size) {
    currentFrame.floatImage(image, size);
  }

  /**
   * Floats the specified image in the current frame at the specified size
   * with the given alignment.
   * 
   * @param image image to draw into the frame.
   * @param alignment horizontal alignment within the frame
   * @param size size of the image
   */
  public void floatImage(Image image, int alignment, JCUnit.Dimension size) {
    currentFrame.floatImage(image, alignment, size);
  }

  /**
   * Floats the specified icon in the current frame.
   */
  public void floatIcon(Icon icon) {
    currentFrame.floatIcon(icon);
  }

  /**
   * Floats the specified icon in the current frame with the given alignment.
   * 
   * @param icon icon to draw into the frame.
   * @param alignment horizontal alignment within the frame
   */
  public void floatIcon(Icon icon, int alignment) {
    currentFrame.floatIcon(icon, alignment);
  }

  /**
   * Floats the specified icon in the current frame at the specified size.
   */
  public void floatIcon(Icon icon, JCUnit.Dimension size) {
    currentFrame.floatIcon(icon, size);
  }

  /**
   * Floats the specified icon in the current frame at the specified size
   * with the given alignment.
   * 
   * @param icon icon to draw into the frame.
   * @param alignment horizontal alignment within the frame
   * @param size size of the icon
   */
  public void floatIcon(Icon icon, int alignment, JCUnit.Dimension size) {
    currentFrame.floatIcon(icon, alignment, size);
  }

  /**
   * Floats the specified component in the current frame.
   */
  public void floatComponent(Component comp) {
    currentFrame.floatComponent(comp);
  }

  /**
   * Floats the specified component in the current frame with the given alignment.
   * 
   * @param comp component to draw into the frame.
   * @param alignment horizontal alignment within the frame
   */
  public void floatComponent(Component comp, int alignment) {
    currentFrame.floatComponent(comp, alignment);
  }

  /**
   * Floats the specified component in the current frame at the specified size.
   */
  public void floatComponent(Component comp, JCUnit.Dimension size) {
    currentFrame.floatComponent(comp, size);
  }

  /**
   * Floats the specified component in the current frame at the specified size
   * with the given alignment.
   * 
   * @param comp component to draw into the frame.
   * @param alignment horizontal alignment within the frame
   * @param size size of the component
   */
  public void floatComponent(Component comp, int alignment, JCUnit.Dimension size) {
    currentFrame.floatComponent(comp, alignment, size);
  }

  /**
   * Embeds the specified image into the text.
   */
  public void embedImage(Image image) {
    try {
      currentFrame.embedImage(currentTextStyle, image);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if image will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        // Advances the real flow to the frame found above and then retries there. If that frame is
        // never reached, nothing is embedded.
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedImage(image);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(image, -1, null);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified image into the text with the given alignment.
   * 
   * @param image image to draw into the frame.
   * @param alignment alignment of the image
   */
  public void embedImage(Image image, int alignment) {
    try {
      currentFrame.embedImage(currentTextStyle, image, alignment);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if image will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedImage(image, alignment);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(image, alignment, null);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified image into the text at the specified size.
   */
  public void embedImage(Image image, JCUnit.Dimension size) {
    try {
      currentFrame.embedImage(currentTextStyle, image, size);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if image will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());
        if (pageFrame != null)
          embedImage(image, size);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(image, -1, size);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified image into the text at the specified size with the
   * given alignment.
   * 
   * @param image image to draw into the frame.
   * @param alignment alignment of the image
   * @param size size of the image
   */
  public void embedImage(Image image, int alignment, JCUnit.Dimension size) {
    try {
      currentFrame.embedImage(currentTextStyle, image, alignment, size);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if image will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedImage(image, alignment, size);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(image, alignment, size);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified icon into the text.
   */
  public void embedIcon(Icon icon) {
    try {
      currentFrame.embedIcon(currentTextStyle, icon);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if icon will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedIcon(icon);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(icon, -1, null);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified icon into the text with the given alignment.
   */
  public void embedIcon(Icon icon, int alignment) {
    try {
      currentFrame.embedIcon(currentTextStyle, icon, alignment);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if icon will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedIcon(icon, alignment);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(icon, alignment, null);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified icon into the text at the specified size.
   */
  public void embedIcon(Icon icon, JCUnit.Dimension size) {
    try {
      currentFrame.embedIcon(currentTextStyle, icon, size);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if icon will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedIcon(icon, size);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(icon, -1, size);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified icon into the text at the specified size with the
   * given alignment.
   * 
   * @param icon icon to draw into the frame.
   * @param alignment alignment of the icon
   * @param size size of the icon
   */
  public void embedIcon(Icon icon, int alignment, JCUnit.Dimension size) {
    try {
      currentFrame.embedIcon(currentTextStyle, icon, alignment, size);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if icon will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedIcon(icon, alignment, size);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(icon, alignment, size);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified component into the text.
   */
  public void embedComponent(Component comp) {
    try {
      currentFrame.embedComponent(currentTextStyle, comp);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if component will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedComponent(comp);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(comp, -1, null);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified component into the text with the given alignment.
   * 
   * @param comp component to draw into the frame.
   * @param alignment alignment of the component
   */
  public void embedComponent(Component comp, int alignment) {
    try {
      currentFrame.embedComponent(currentTextStyle, comp, alignment);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if component will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedComponent(comp, alignment);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(comp, alignment, null);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified component into the text at the specified size.
   */
  public void embedComponent(Component comp, JCUnit.Dimension size) {
    try {
      currentFrame.embedComponent(currentTextStyle, comp, size);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if component will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedComponent(comp, size);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(comp, -1, size);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Embeds the specified component into the text at the specified size with
   * the given alignment.
   * 
   * @param comp component to draw into the frame.
   * @param alignment alignment of the component
   * @param size size of the component
   */
  public void embedComponent(Component comp, int alignment, JCUnit.Dimension size) {
    try {
      currentFrame.embedComponent(currentTextStyle, comp, alignment, size);
    } catch (ObjectWillNotFitException fe) {
      /*
       * Object is too big for the frame. Try to find
       * a bigger frame to see if component will fit there.
       */
      JCFrame pageFrame = peekAhead(true, fe.getOffendingItem(), null, null);

      if (pageFrame != null) {
        pageFrame = peekAhead(false, null, pageFrame, fe.getFlowInfo());

        if (pageFrame != null)
          embedComponent(comp, alignment, size);
      } else {
        // no frame is large enough: apply the overflow rules
        handleOverflowedItem(comp, alignment, size);
      }
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Looks ahead through the following flow frames. When measuring, returns the first
   * frame in which the render fits. Otherwise, advances the flow frame by frame until
   * the given frame is reached.
   * 
   * @param measuring true to look for a frame the render fits into
   * @param render the render to fit when measuring
   * @param frame the frame to advance to when not measuring
   * @param info flow info used when advancing
   * @return the frame found, or null if there is none
   */
  protected JCFrame peekAhead(boolean measuring, Render render, JCFrame frame, JCFlowInfo info) {
    /*
     * Walk the remaining flow frames, and those of the following
     * templates, on local copies so that the flow position
     * itself is not changed by the search.
     */
    JCFrame pageFrame = null;
    // Works on copies of the frame index and list. Measuring therefore leaves the flow where it
    // is. It starts with the next flow frame, because the current one has already failed.
    int frameIndex = nextFrameIndex;
    Vector seenFrames = new Vector();
    List frames = flowFrameList;
    JCPage flowPageTemplate = currentPage.getFlowPageTemplate();
    boolean thereAreFrames = true;

    while (thereAreFrames) {
      if (frames == null || frameIndex >= frames.size()) {
        // no frames left continue to next template in flow list
        if (flowPageTemplate != null) {
          frames = flowPageTemplate.getFlowFrameList();
          frameIndex = 0;
          flowPageTemplate = flowPageTemplate.getFlowPageTemplate();
          if ( frames == null || frameIndex >= frames.size() )
            continue;
        } else {
          thereAreFrames = false;
          continue;
        }
      }

      // stop once the templates start repeating frames
      pageFrame = (JCFrame) frames.get(frameIndex);
      // Templates that flow into themselves, such as the default template, would otherwise be
      // walked forever. The search stops at the first frame seen twice.
      if (seenFrames.contains(pageFrame)) {
        thereAreFrames = false;
        continue;
      }
      seenFrames.add(pageFrame);

      // When not measuring, the flow itself moves one frame per visited frame until the target
      // frame is current. Pages are created on the way.
      if (!measuring) {
        nextFlowFrame(info);

        if (pageFrame == frame)
          return pageFrame;

      } else {
        /*
         * Compare the render's size with the column width and
         * the usable height of the frame.
         */
        JCUnit.Dimension oSize = render.getSize();

        JCUnit.Measure width = oSize.getWidth();
        JCUnit.Measure height = oSize.getHeight();
        JCUnit.Dimension pageFrameSize = pageFrame.getEffectiveSize();

        JCUnit.Measure available = pageFrame.getColumnWidth();
        JCUnit.Measure pageFrameHeight = pageFrameSize.getHeight();
        JCUnit.Margins pageFrameMargins = pageFrame.getEffectiveMargins();

        JCUnit.Measure firstLineOffset = pageFrame.getFirstLineOffset(currentTextStyle);

        // Usable height is the frame height less the top and bottom margins and the first-line
        // offset. Example: a 9-inch frame with half-inch margins and a quarter-inch offset leaves
        // 7.75 inches.
        pageFrameHeight.subtract(pageFrameMargins.getTop());
        pageFrameHeight.subtract(pageFrameMargins.getBottom());
        pageFrameHeight.subtract(firstLineOffset);

        // Both dimensions must fit. A render exactly as large as the space counts as fitting.
        if (!height.greaterThan(pageFrameHeight)) {
          if (!width.greaterThan(available))
            return pageFrame;
        }
      }
      frameIndex++;
    }
    return null;
  }

  /**
   * Places an item that does not fit into any frame, following the document's
   * overflow rules for its placement, the method used to fit it and the
   * placement of the next item.
   * 
   * @param item the object whose placement has overflowed
   * @param alignment alignment of the item
   * @param size desired size of item: may be null.
   */
  protected void handleOverflowedItem(Object item, int alignment, JCUnit.Dimension size) {
    OverflowRules overflowRules = document.getOverflowRules();

    // Placement is applied before the item and next-item placement after it, so the item always
    // starts and ends where the rules say.
    handleOverflowedItemPlacement(overflowRules.getEffectivePlacement(currentFrame));

    int policy = overflowRules.getMethod();

    // Methods 1 to 4 are passed through to the frame unchanged. Methods 5 and 6 divide the item
    // horizontally or vertically. For any other method nothing is embedded, but both placements
    // still apply.
    switch (policy) {
    case OverflowRules.TRUNCATE:
      try {
        currentFrame.embedTruncatedItem(currentTextStyle, item, alignment, size);
        currentFrame.newLine(currentTextStyle);
      } catch (EndOfFrameException e) {
      }
      break;
    case OverflowRules.FIT:
    case OverflowRules.FIT_MAINTAIN_HORIZONTAL:
    case OverflowRules.FIT_MAINTAIN_VERTICAL:
    case OverflowRules.FIT_MAINTAIN_ASPECT:
      currentFrame.embedFittedItem(currentTextStyle, item, alignment, size, policy);
      currentFrame.newLine(currentTextStyle);
      break;
    case OverflowRules.DIVIDE_HORIZONTAL:
      embedDividedItem(item, -1, alignment, size, null, true, overflowRules);
      break;
    case OverflowRules.DIVIDE_VERTICAL:
      embedDividedItem(item, -1, alignment, size, null, false, overflowRules);
      break;
    }

    handleOverflowedItemPlacement(overflowRules.getEffectiveNextItemPlacement(currentFrame));
  }

  /**
   * Moves the insertion point as required by the given placement: to the next line,
   * column, frame, page or section. Unknown values start a new page.
   * 
   * @param placement placement value from the overflow rules
   */
  protected void handleOverflowedItemPlacement(int placement) {
    switch (placement) {
    case OverflowRules.NEW_LINE:
      // A new line is started only when the insertion point is off the left of the column, and a
      // new column only when no height is left.
      if (!currentFrame.getInsertionPoint().getX().equals(currentFrame.getFlowInfo().leftOfColumn))
        newLine();
      if (currentFrame.getRemainingHeight() <= 0)
        newColumn();
      break;
    case OverflowRules.NEW_COLUMN:
      // if already at top of column, then stop, otherwise, do a new column.
      if (!currentFrame.isTopOfFrame())
        newColumn();
      break;
    case OverflowRules.NEW_FRAME:
      // new frame unless already at the top of the frame's first column
      if (currentFrame.getInfo().currentColumn != 0 || !currentFrame.isTopOfFrame())
        newFrame();
      break;
    // nextFrameIndex is 1 only while the page's first flow frame is current, because startFrame
    // increments it after taking a frame.
    case OverflowRules.NEW_PAGE:
      // new page unless already at the top of the page's first flow frame
      if (nextFrameIndex != 1 || currentFrame.getInfo().currentColumn != 0 || !currentFrame.isTopOfFrame()) {
        newPage();
      }
      break;
    case OverflowRules.NEXT_SECTION:
      newSection();
      break;
    default:
      newPage();
      break;
    }
  }

  /**
   * Embeds the specified image divided into pieces that are placed in
   * successive columns.
   * 
   * @param image image to place
   * @param alignment horizontal alignment of the first piece; negative for the text style's alignment
   * @param verticalAlignment vertical alignment of the pieces; negative for the default
   * @param size size of the whole image; may be null
   * @param pieceSize size of each piece; if null, the pieces fill the remaining space
   * @param horizontal true if the pieces are laid out side by side
   * @param overflowRules overflow rules to use; if null, the document's rules are used
   */
  public void embedDividedImage(Image image, int alignment, int verticalAlignment, JCUnit.Dimension size, JCUnit.Dimension pieceSize, boolean horizontal,
      OverflowRules overflowRules) {
    embedDividedItem(image, alignment, verticalAlignment, size, pieceSize, horizontal, overflowRules);
  }

  /**
   * Embeds the specified icon divided into pieces that are placed in
   * successive columns.
   * 
   * @param icon icon to place
   * @param alignment horizontal alignment of the first piece; negative for the text style's alignment
   * @param verticalAlignment vertical alignment of the pieces; negative for the default
   * @param size size of the whole icon; may be null
   * @param pieceSize size of each piece; if null, the pieces fill the remaining space
   * @param horizontal true if the pieces are laid out side by side
   * @param overflowRules overflow rules to use; if null, the document's rules are used
   */
  public void embedDividedIcon(Icon icon, int alignment, int verticalAlignment, JCUnit.Dimension size, JCUnit.Dimension pieceSize, boolean horizontal,
      OverflowRules overflowRules) {
    embedDividedItem(icon, alignment, verticalAlignment, size, pieceSize, horizontal, overflowRules);
  }

  /**
   * Embeds the specified component divided into pieces that are placed in
   * successive columns.
   * 
   * @param component component to place
   * @param alignment horizontal alignment of the first piece; negative for the text style's alignment
   * @param verticalAlignment vertical alignment of the pieces; negative for the default
   * @param size size of the whole component; may be null
   * @param pieceSize size of each piece; if null, the pieces fill the remaining space
   * @param horizontal true if the pieces are laid out side by side
   * @param overflowRules overflow rules to use; if null, the document's rules are used
   */
  public void embedDividedComponent(Component component, int alignment, int verticalAlignment, JCUnit.Dimension size, JCUnit.Dimension pieceSize, boolean horizontal,
      OverflowRules overflowRules) {
    embedDividedItem(component, alignment, verticalAlignment, size, pieceSize, horizontal, overflowRules);
  }

  /**
   * Places an image, icon or component divided into pieces. Pieces are placed
   * along a row (or down a column when not horizontal), moving to a new column
   * whenever the remaining space is used up; then the next row of pieces starts.
   * Other objects are ignored.
   * 
   * @param item object to place
   * @param alignment horizontal alignment of the first piece; negative for the text style's alignment
   * @param verticalAlignment vertical alignment of the pieces; negative for the default
   * @param size size of the whole object; may be null
   * @param pieceSize size of each piece; if null, the pieces fill the remaining space
   * @param horizontal true if the pieces are laid out side by side
   * @param overflowRules overflow rules to use; if null, the document's rules are used
   */
  protected void embedDividedItem(Object item, int alignment, int verticalAlignment, JCUnit.Dimension size, JCUnit.Dimension pieceSize, boolean horizontal,
      OverflowRules overflowRules) {
    // Only images, icons and components can be divided. Anything else returns before any space is
    // used.
    if (!(item instanceof Image) && !(item instanceof Icon) && !(item instanceof Component))
      return;

    if (overflowRules == null) // use defaults if null
      overflowRules = document.getOverflowRules();

    // resize it to default if no size is specified
    JCUnit.Dimension imageSize = currentFrame.sizeItem(item, size);

    // prepare for drawing and measuring in back-end.
    if (item instanceof Component)
      document.getPrinter().addComponentToDrawCache((Component) item);

    // Negative values select the defaults: the text style's alignment, and vertical alignment 3.
    if (alignment < 0)
      alignment = currentTextStyle.getAlignment();
    if (verticalAlignment < 0)
      verticalAlignment = JCDrawStyle.CENTER_ON_BASELINE;

    JCUnit.Point pnt = currentFrame.getInsertionPoint();
    double startX = pnt.getX().getAs(JCUnit.POINTS);
    double startY = pnt.getY().getAs(JCUnit.POINTS);
    // offset of the current piece within the whole object
    double windowXOffset = 0;
    double windowYOffset = 0;

    double totalXUnsorted = imageSize.getWidth().getAs(JCUnit.POINTS);
    double totalYUnsorted = imageSize.getHeight().getAs(JCUnit.POINTS);

    // length still to be placed along a row of pieces and across the rows
    double slotRemaining, boxRemaining;
    // slotRemaining runs along the row of pieces, and boxRemaining runs across the rows.
    // Horizontal division swaps which of width and height each one tracks.
    if (horizontal) {
      slotRemaining = totalXUnsorted;
      boxRemaining = totalYUnsorted;
    } else {
      slotRemaining = totalYUnsorted;
      boxRemaining = totalXUnsorted;
    }

    double flowXPosition = startX;
    double flowYPosition = startY;

    // With a piece size, every piece and row has that fixed size. Without one, pieces take
    // whatever space remains in the column.
    boolean wrapping = pieceSize != null;
    // the size of a row of pieces across the direction of the row
    double boxWidth;
    if (wrapping) {
      if (horizontal) {
        boxWidth = pieceSize.getHeight().getAs(JCUnit.POINTS);
      } else {
        boxWidth = pieceSize.getWidth().getAs(JCUnit.POINTS);
      }
    } else {
      if (horizontal)
        boxWidth = currentFrame.getRemainingHeight(flowYPosition);
      else
        boxWidth = currentFrame.getRemainingWidth(flowXPosition);
    }

    boolean firstPart = true;
    while (true) {
      JCUnit.Dimension placeSize = null;

      // place the pieces of one row
      while (true) {
        double remainingWidth = currentFrame.getRemainingWidth(flowXPosition);
        double boxSlotSize;

        if (wrapping) {
          if (horizontal) {
            boxSlotSize = pieceSize.getWidth().getAs(JCUnit.POINTS);
          } else {
            boxSlotSize = pieceSize.getHeight().getAs(JCUnit.POINTS);
          }
        } else if (horizontal) {
          boxSlotSize = remainingWidth;
        } else {
          boxSlotSize = currentFrame.getRemainingHeight(flowYPosition);
        }

        if (horizontal) {
          // Each piece is the smaller of the slot and what is left of the row, so the last piece
          // is cut short. Example: with horizontal division, 500 points wide and 200-point
          // columns, the pieces are 200, 200 and 100 points wide, at window offsets 0, 200 and
          // 400.
          placeSize = new JCUnit.Dimension(JCUnit.POINTS, Math.min(boxSlotSize, slotRemaining), Math.min(boxWidth, boxRemaining));
        } else {
          placeSize = new JCUnit.Dimension(JCUnit.POINTS, Math.min(boxWidth, boxRemaining), Math.min(boxSlotSize, slotRemaining));
        }

        double newXPosition = flowXPosition;
        double newYPosition = flowYPosition;

        // the first piece follows the alignment
        if (firstPart) {
          // Case 3 shifts the first piece by the whole spare width and cases 4 and 5 by half of
          // it. Example: 300 points remaining and a 200-point piece moves it 100 or 50 points.
          // Nothing moves when the piece fills the width.
          switch (alignment) {
          case JCTextStyle.ALIGNMENT_RIGHT: {
            double lastXSize = placeSize.getWidth().getAs(JCUnit.POINTS);
            if (remainingWidth > lastXSize)
              newXPosition = newXPosition + remainingWidth - lastXSize;
            break;
          }
          case JCTextStyle.ALIGNMENT_CENTER:
          case JCTextStyle.ALIGNMENT_JUSTIFY: {
            double lastXSize = placeSize.getWidth().getAs(JCUnit.POINTS);
            if (remainingWidth > lastXSize)
              newXPosition = newXPosition + (remainingWidth - lastXSize) / 2.0;
            break;
          }
          default:
            break;
          }
        }

        // Output type 0 pastes at an absolute position. Output type 1 embeds at the insertion
        // point, so newXPosition and newYPosition are not used there.
        if (document.getOutputType() == JCDocument.PDF_PRINTER) {
          currentFrame.pastePartialItem(item, imageSize, new JCUnit.Point(JCUnit.POINTS, newXPosition, newYPosition), new JCUnit.Point(JCUnit.POINTS,
              windowXOffset, windowYOffset), placeSize);
        } else if (document.getOutputType() == JCDocument.RTF_PRINTER) {
          try {
            currentFrame.embedPartialItem(currentTextStyle, item, verticalAlignment, imageSize, new JCUnit.Point(JCUnit.POINTS, windowXOffset,
                windowYOffset), placeSize);
          } catch (EndOfFrameException frameE) {
            // the rest of the object is placed in the following columns
          }
        }
        // The full slot is subtracted even when the last piece was smaller, so slotRemaining may
        // go negative. It ends the row either way.
        slotRemaining -= boxSlotSize;
        if (slotRemaining <= 0)
          break;

        newColumn();

        if (horizontal) {
          flowXPosition = currentFrame.getFlowInfo().leftOfColumn.getAs(JCUnit.POINTS);
          windowXOffset += boxSlotSize;
          firstPart = false;
        } else {
          flowYPosition = currentFrame.getEffectiveMargins().getTop().getAs(JCUnit.POINTS);
          windowYOffset += boxSlotSize;
        }
      }

      // The same rule applies across rows. Example: 300 points high with 250 points of remaining
      // height gives a first row of 250 points, and a second row with a window offset of 250
      // covers the last 50.
      boxRemaining -= boxWidth;
      if (boxRemaining <= 0) {
        // move the insertion point below the last piece
        if (placeSize != null) {
          JCUnit.Measure heightAfterSplice = currentFrame.getFirstLineOffset(currentFrame.getFlowInfo().currentTextStyle);
          // Leaves the insertion point after the last piece and one first-line offset below it, so
          // the following text starts clear of the item.
          currentFrame.setInsertionPoint(new JCUnit.Point(JCUnit.POINTS, flowXPosition + placeSize.getWidth().getAs(JCUnit.POINTS), flowYPosition
              + placeSize.getHeight().getAs(JCUnit.POINTS) + heightAfterSplice.getAs(JCUnit.POINTS)));
        }
        return;
      }

      // start the next row of pieces in a new column
      newColumn();
      if (horizontal) {
        slotRemaining = totalXUnsorted;
        flowXPosition = startX;
        flowYPosition = currentFrame.getEffectiveMargins().getTop().getAs(JCUnit.POINTS);
        windowYOffset += boxWidth;
        windowXOffset = 0;
      } else {
        slotRemaining = totalYUnsorted;
        flowYPosition = startY;
        flowXPosition = currentFrame.getFlowInfo().leftOfColumn.getAs(JCUnit.POINTS);
        windowXOffset += boxWidth;
        windowYOffset = 0;
      }
      if (wrapping) {
        if (horizontal) {
          boxWidth = pieceSize.getHeight().getAs(JCUnit.POINTS);
        } else {
          boxWidth = pieceSize.getWidth().getAs(JCUnit.POINTS);
        }
      } else {
        if (horizontal)
          boxWidth = currentFrame.getRemainingHeight(flowYPosition);
        else
          boxWidth = currentFrame.getRemainingWidth(flowXPosition);
      }
      // With horizontal division, the first piece of every row is aligned. With vertical division,
      // only the first column of pieces was aligned; the inner loop never clears firstPart for it.
      firstPart = horizontal;
    }
  }

  /**
   * Draws a horizontal rule in the current draw style, moving to the next frame
   * if it does not fit.
   * 
   * @param relativeEndY value passed to the frame for the rule
   */
  public void hRule(double relativeEndY) {
    boolean finished = false;

    while (!finished) {
      try {
        currentFrame.hRule(currentTextStyle, currentDrawStyle, relativeEndY);
        finished = true;
      } catch (EndOfFrameException fe) {
        nextFlowFrame(fe.getFlowInfo());
      }
    }
  }

  /**
   * Draws a horizontal rule in the current draw style, moving to the next frame
   * if it does not fit.
   * 
   * @param relativeEndY value passed to the frame for the rule
   */
  public void hRule(JCUnit.Measure relativeEndY) {
    boolean finished = false;

    while (!finished) {
      try {
        currentFrame.hRule(currentTextStyle, currentDrawStyle, relativeEndY);
        finished = true;
      } catch (EndOfFrameException fe) {
        nextFlowFrame(fe.getFlowInfo());
      }
    }
  }

  /** 
   * Breaks the current line of text, continues on the following line 
   */
  public void newLine() {
    currentFrame.newLine(currentTextStyle);
  }

  /**
   * Starts a new paragraph.
   */
  public void newParagraph() {
    currentFrame.newParagraph(currentTextStyle);
  }

  /**
   * Moves to the next column, or to the next frame when the current frame
   * has no more columns.
   */
  public void newColumn() {
    try {
      currentFrame.newColumn(currentTextStyle);
    } catch (EndOfFrameException fe) {
      nextFlowFrame(fe.getFlowInfo());
    }
  }

  /**
   * Skips to the next flow frame. For some output types a new page is started instead.
   */
  public void newFrame() {
    if (document.getOutputType() == JCDocument.PDF_PRINTER) {

      /*
       * Breaks current text, skips the remaining
       * columns and moves to the next available frame.
       */
      currentFrame.doLineBreak(currentTextStyle, true);
      int cIndex = currentFrame.getCurrentColumn();
      int cCount = currentFrame.getColumnCount();

      // Runs cCount - cIndex - 1 times, which reaches the last column without leaving it. Example:
      // at column 0 of 3 that is two new columns. Advancing past the frame is left to the next
      // step.
      for (int i = 1; i < cCount - cIndex; i++)
        newColumn();

      advanceFrame(currentFrame.getFlowInfo());
    } else if (document.getOutputType() == JCDocument.RTF_PRINTER) {
      // Output type 1 has no frame of its own to skip to, so a new page is started instead.
      newPage();
    }
  }

  /**
   * Skips to the next page, created from the current page's flow page template.
   */
  public void newPage() {
    // The frame and its floats are finished before the page is left, so nothing pending is lost.
    // The new page comes from the current page's flow page template.
    if (document.getOutputType() == JCDocument.PDF_PRINTER) {
      endSection();
      newFlowedPage(currentPage.getFlowPageTemplate());
    } else if (document.getOutputType() == JCDocument.RTF_PRINTER) {
      // For output type 1 the flow's page object does not change. A pending line is broken and the
      // markup starts the page.
      JCFlowInfo info = currentFrame.getFlowInfo();
      if (info.currentLine.size() > 0)
        currentFrame.doLineBreak(info.currentTextStyle, false);
            
      ((Markup)document.getPrinterGraphics()).newPage();
    }
  }

  /**
   * Ends the current section and starts a new one on a page created from the
   * current page's flow section template.
   */
  public void newSection() {
    if (document.getOutputType() == JCDocument.PDF_PRINTER) {
      endSection();
      
      currentSectionNumber++;
      // The total must be set before the new page is created, so that the pages updated below see
      // the finished count. It is reset to -1 further down, so pages of the new section read it as
      // unknown.
      sectionTotalPages = sectionPageCount;
      sectionPageCount = 0;
      newFlowedPage(currentPage.getFlowSectionTemplate());

      sectionComplete = true;

      // Update the pages of the previous section now that its total page count is known
      List pages = document.getPages();
      // Recomputes only the pages of the section just ended. The new section's first page, the
      // last page counted, is left out. Example: with 10 pages counted and a section total of 3,
      // indices 6 to 8 are updated.
      for (int i = documentPageCount - sectionTotalPages - 1; i < documentPageCount-1; i++) {
        JCPage page = (JCPage) pages.get(i);
        page.updateLayoutStatus(this, page);
      }

      // These are restored only after the update loop, so isSectionComplete() and
      // getSectionTotalPages() report the finished section only while the old pages are
      // recalculated.
      sectionTotalPages = -1;
      sectionComplete = false;
    } else if (document.getOutputType() == JCDocument.RTF_PRINTER) {
      newLine(); // flush the current line

      // The line is flushed first so the frame ends with all its text.
      endFrame();

      ((Markup)document.getPrinterGraphics()).newSection();
      newFlowedPage(currentPage.getFlowSectionTemplate());
      sectionComplete = true;
    }
  }

  /**
   * Ends the flow.
   */
  public void endFlow() {
    newLine();

    if (document.getOutputType() == JCDocument.PDF_PRINTER) {
      // finish the remaining columns of the frame
      int cIndex = currentFrame.getCurrentColumn();
      int cCount = currentFrame.getColumnCount();

      for (int i = 1; i < cCount - cIndex; i++)
        newColumn();
    }

    // keep advancing until all floats are placed
    JCFlowInfo flowInfo = currentFrame.getFlowInfo();
    // Floats still waiting are placed in following frames, and pages are added as needed, until
    // none remain.
    while (flowInfo.getFloatList().size() > 0) {
      advanceFrame(flowInfo);

      currentFrame.pasteFloats(true);
      for (int i = 1; i < currentFrame.getColumnCount(); i++)
        newColumn();
      
      flowInfo = currentFrame.getFlowInfo();
    }

    endFrame(); // end the frame into last page
    // No page follows, so no template is passed.
    endPage(null);

    // Totals are set before the final update, so every page sees complete counts.
    sectionTotalPages = sectionPageCount;
    sectionComplete = true;
 
    flowStatus = FLOW_COMPLETE;

    // This is the number of the last page, not a count. Example: 10 pages starting at number 5
    // gives 14.
    documentTotalPages = documentPageCount + startingPageNumber - 1;

    // Update all the pages now that the totals are known
    for ( Iterator t = document.getPages().iterator(); t.hasNext(); ) {
      JCPage p = (JCPage) t.next();
      p.updateLayoutStatus(this, p);
    }
  }

  /**
   * Indicates the start of a hyperlink.  This is
   * like calling beginHyperlink(reference, external, true);
   * 
   * @param reference hyperlink reference
   * @param external whether the link is external
   */
  public void beginHyperlink(String reference, boolean external) {
    beginHyperlink(reference, external, true);
  }

  /**
   * Indicates the start of a hyperlink. Adds hyperlink to the frame being flowed.
   * 
   * @param reference hyperlink reference
   * @param external whether the link is external
   * @param highlight whether the link text should be highlighted
   */
  public void beginHyperlink(String reference, boolean external, boolean highlight) {
    hyperlinkInfo = new HyperlinkInfo(reference, external, highlight, null);

    // The hyperlink is kept in the flow so that startFrame can carry it into frames started later.
    if ( currentFrame != null )  // could be called while flow is being initialized
      currentFrame.getFlowInfo().hyperlinkInfo = hyperlinkInfo;
  }

  /**
   * Indicates the start of a hyperlink. Adds hyperlink to the frame being flowed.
   * altStyle specifies the style to be used for the link text.
   * 
   * @param reference hyperlink reference
   * @param external whether the link is external
   * @param altStyle style to use for text
   */
  public void beginHyperlink(String reference, boolean external, JCTextStyle altStyle) {
    hyperlinkInfo = new HyperlinkInfo(reference, external, false, altStyle);

    if ( currentFrame != null )  // could be called while flow is being initialized
      currentFrame.getFlowInfo().hyperlinkInfo = hyperlinkInfo;
  }

  /**
   * Indicates the end of a hyperlink
   */
  public void endHyperlink() {
    hyperlinkInfo = null;

    if ( currentFrame != null )  // could be called while flow is being initialized
      currentFrame.getFlowInfo().hyperlinkInfo = null;
  }

  /**
   * Marks the current location in the current frame under the given name.
   *
   * @param refName name to associate with the location
   */
  public void markCurrentLocation (String refName) {
    if ( currentFrame != null )  // could be called while flow is being initialized
      currentFrame.markCurrentLocation(refName);
  }

  /**
   * Marks the location of the next content flowed under the given name.
   *
   * @param refName name to associate with the location
   */
  public void markNextLocation (String refName) {
    if ( currentFrame != null )  // could be called while flow is being initialized
      currentFrame.markNextLocation(refName);
  }

  /**
   * Marks the location of the next float under the given name.
   *
   * @param refName name to associate with the location
   */
  public void markNextFloatLocation (String refName) {
    // Unlike the exact-location marks, actions other than 0 and 2 fall through and still mark the
    // location.
    if ( document != null && document.getOutputType() == JCDocument.RTF_PRINTER ) {
      switch ( document.getUnsupportedOperationAction() ) {
        case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
          return;
        case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
          throw new OperationNotSupportedException("JCFlow.markNextFloat(String)");
      }
    }
    
    // could be called while flow is being initialized.
    if ( currentFrame != null )  
      currentFrame.markNextFloatLocation(refName);
  }

  /**
   * Marks the given location in the current frame under the given name.
   *
   * @param reference reference name
   * @param point location to mark
   */
  public void markExactFrameLocation (String reference, JCUnit.Point point) {
    // For output type 1, every action either returns or throws, so nothing is marked.
    if ( document != null && document.getOutputType() == JCDocument.RTF_PRINTER ) {
      switch ( document.getUnsupportedOperationAction() ) {
        case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
          return;
        case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
          throw new OperationNotSupportedException("JCFlow.markExactFrameLocation(String, JCUnit.Point)");
        default:
          return;
      }
    }
    
    JCFrame theFrame = getCurrentFrame();
    if ( theFrame != null ) {
      theFrame.markExactLocation(reference, point);
    }
  }

  /**
   * Marks the given location on the current page under the given name.
   *
   * @param reference reference name
   * @param point location to mark
   */
  public void markExactPageLocation (String reference, JCUnit.Point point) {
    if ( document != null && document.getOutputType() == JCDocument.RTF_PRINTER ) {
      switch ( document.getUnsupportedOperationAction() ) {
        case JCDocument.UNSUPPORTED_OP_DO_NOTHING: 
          return;
        case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: 
          throw new OperationNotSupportedException("JCFlow.markExactPageLocation(String, JCUnit.Point)");
        default:
          return;
      }
    }
    
    JCPage thePage = getCurrentPage();
    if ( thePage != null ) { 
      thePage.markExactLocation(reference, point); 
    }
  }

  /**
   * Adds the given listener.
   */
  public void addFlowListener(JCFlowListener listener) {
    flowListeners = JCListenerList.add(flowListeners, listener);
  }

  /**
   * Removes the given listener.
   */
  public void removeFlowListener(JCFlowListener listener) {
    flowListeners = JCListenerList.remove(flowListeners, listener);
  }
  
  /**
   * Finishes the current frame: skips its remaining columns, places the
   * remaining floats and ends the frame.
   */
  private void endSection() {
    newLine();
  
    /*
     * Do as many new columns as necessary to finish the
     * frame, then finish it.
     */
    int cIndex = currentFrame.getCurrentColumn();
    int cCount = currentFrame.getColumnCount();
    int i;

    // Same column count as in newFrame. The last column is left for endFrame.
    for (i = 1; i < cCount - cIndex; i++)
      newColumn();

    // keep advancing until all floats are placed
    JCFlowInfo flowInfo = currentFrame.getFlowInfo();
    while (flowInfo.getFloatList().size() > 0) {
      advanceFrame(flowInfo);

      currentFrame.pasteFloats(true);
      for (i = 1; i < currentFrame.getColumnCount(); i++)
        newColumn();
      
      flowInfo = currentFrame.getFlowInfo();
    }

    endFrame();
  }

  /**
   * Starts a new page from the given template and its first flow frame.
   */
  private void newFlowedPage(JCPage template) {
    startPage (template);

    while (!startFrame())
      startPage();
  }

  /**
   * Advances to the next flow frame and carries the current line over into it.
   *
   * @param info flow info of the frame that overflowed
   */
  private void nextFlowFrame(JCFlowInfo info) {
    boolean finished = false;

    // If the carried line does not fit the new frame either, the flow moves on again, using the
    // flow info from that failure.
    while (!finished) {
      advanceFrame(info);

      // With no flow info or no pending line, one advance is enough.
      if (info == null || info.currentLine == null) {
        finished = true;
      } else {
        try {
          currentFrame.setCurrentLine(info.currentLine);
          finished = true;
        } catch (EndOfFrameException fe) {
          info = fe.getFlowInfo();
        }
      }
    }
  }

  /**
   * Ends the current frame and starts the next flow frame, starting new pages
   * until one is found.
   *
   * @param info flow info of the frame being left
   */
  private void advanceFrame(JCFlowInfo info) {
    endFrame();

    // Pages are created until a page with a flow frame is found. The frame that was left is always
    // ended first.
    while (!startFrame(info))
      startPage();
  }

  /**
   * Returns the next flow frame of the current page, or null if there is none.
   */
  private JCFrame nextFrame() {
    // The index never passes the list size, because incrementFrame runs only after a frame was
    // found.
    if (nextFrameIndex == flowFrameList.size())
      return null;

    return (JCFrame) flowFrameList.get(nextFrameIndex);
  }

  /**
   * Moves the index to the next flow frame of the current page.
   */
  private void incrementFrame() {
    nextFrameIndex++;
  }

  /**
   * Starts the next flow frame of the current page, continuing from the given flow info.
   *
   * @param info flow info of the previous frame
   * @return true if the frame was found.
   */
  private boolean startFrame(JCFlowInfo info) {
    currentFrame = nextFrame();

    if (currentFrame == null)
      return false;

    incrementFrame();

    // flowable content start with the ambient text style
    currentFrame.getFlowInfo().currentTextStyle = currentTextStyle;

    // Suspended floats and the first-line state carry over from the frame being left, so content
    // split across frames continues as it was.
    currentFrame.getFlowInfo().suspendFloats = info.suspendFloats;

    currentFrame.initialiseInfo(info.firstLine);
    // A hyperlink that is still open continues into each new frame.
    if ( hyperlinkInfo != null )
      currentFrame.getFlowInfo().hyperlinkInfo = hyperlinkInfo;

    JCFlowEvent fe = new JCFlowEvent(this, JCFlowEvent.FRAME_BEGIN, currentFrame);
    for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
      ((JCFlowListener) e.nextElement()).frameBegin(fe);

    // Floats that did not fit the previous frame are carried over only for output type 0.
    if (document.getOutputType() == JCDocument.PDF_PRINTER) {
      // carry the floats of the previous frame over
      currentFrame.addFloats(info);
    }

    return true;
  }

  /**
   * Starts the next flow frame of the current page.
   *
   * @return true if the frame was found.
   */
  private boolean startFrame() {
    currentFrame = nextFrame();

    if (currentFrame == null)
      return false;

    incrementFrame();

    // flowable content start with the ambient text style
    currentFrame.getFlowInfo().currentTextStyle = currentTextStyle;

    currentFrame.initialiseInfo();
    if ( hyperlinkInfo != null )
      currentFrame.getFlowInfo().hyperlinkInfo = hyperlinkInfo;

    JCFlowEvent fe = new JCFlowEvent(this, JCFlowEvent.FRAME_BEGIN, currentFrame);
    for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
      ((JCFlowListener) e.nextElement()).frameBegin(fe);

    return true;
  }

  /**
   * Ends the current frame, notifying the listeners and completing the frame.
   */
  private void endFrame() {
    // The event names the frame that follows on this page, or null when there is none. It must be
    // built before the next startFrame moves the index.
    JCFlowEvent fe = new JCFlowEvent(this, JCFlowEvent.FRAME_END, currentFrame, nextFrame());

    for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
      ((JCFlowListener) e.nextElement()).frameEnd(fe);

    // Listeners see the frame before it is completed.
    currentFrame.complete();
  }
  
  /**
   * Notify listeners that the frame has been completed.
   * @param f the frame which is completed
   */
  protected void fireFrameCompleted(JCFrame f) {
    JCFlowEvent fe = new JCFlowEvent(this, JCFlowEvent.FRAME_COMPLETE, f);

    for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
      ((JCFlowListener) e.nextElement()).frameComplete(fe);
  }

  /**
   * Ends the current page and starts a new one from the given template.
   *
   * @param template template for the new page
   */
  private void startPage(JCPage template) {
    /*
     * Close current page, create a new page and send
     * the begin event to all listeners.
     */
    endPage(template);
    // The page is named for the next number. The counters themselves change only through
    // updatePageNumbers.
    currentPage = new JCPage(Integer.toString(currentPageNumber +1), document, template);
    document.addPage(currentPage, true, true);
    currentPage.updateLayoutStatus(this, currentPage);  // let it watch for an update

    flowFrameList = currentPage.getFlowFrameList();
    // The index restarts at 0 so that the new page's first flow frame is used next.
    nextFrameIndex = 0;

    JCFlowEvent pe = new JCFlowEvent(this, JCFlowEvent.PAGE_BEGIN, currentPage);
    for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
      ((JCFlowListener) e.nextElement()).pageBegin(pe);

    // Read again after pageBegin, so any flow frames listeners changed on the new page are the
    // ones used.
    flowFrameList = currentPage.getFlowFrameList();
  }

  /**
   * Ends the current page and starts a new one from its flow page template.
   */
  private void startPage() {
    /*
     * Close current page, create a new page and send
     * the begin event to all listeners.
     */
    JCPage template = currentPage.getFlowPageTemplate();
    // The old page must be ended before currentPage is replaced. Its end event names the template
    // of the page that follows.
    endPage(template);
    currentPage = new JCPage(Integer.toString(currentPageNumber +1), document, template);
    document.addPage(currentPage, true, true);
    currentPage.updateLayoutStatus(this, currentPage);  // let it watch for an update

    flowFrameList = currentPage.getFlowFrameList();
    nextFrameIndex = 0;

    JCFlowEvent pe = new JCFlowEvent(this, JCFlowEvent.PAGE_BEGIN, currentPage);
    for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
      ((JCFlowListener) e.nextElement()).pageBegin(pe);

    flowFrameList = currentPage.getFlowFrameList();
  }
  
  /**
   * Adds the given page and any deferred pages to the page counts. The given
   * page, if any, gets the new document page count, counted from the starting
   * page number, as its page number.
   * 
   * @param page page being counted, or null to count only the deferred pages
   */
  protected void updatePageNumbers(JCPage page) {
    int newPageCount = 0;

    if (page != null)
      newPageCount++;

    // add any previously deferred pages
    newPageCount += deferredPageCount;
    deferredPageCount = 0;

    // Deferred pages and the given page are added to all three counters together, so they stay in
    // step. Example: 7 counted, 2 deferred and a page given makes every counter grow by 3, and the
    // page is numbered 10.
    currentPageNumber += newPageCount;
    sectionPageCount += newPageCount;
    documentPageCount += newPageCount;

    if (page != null)
      page.setPageNumber(documentPageCount + startingPageNumber - 1);
  }
  
  /**
   * Defers counting a new page until the page counts are next updated.
   * The given page, if any, is numbered as if it had been counted.
   * 
   * @param page page whose counting is deferred
   */
  protected void deferCountingNewPage(JCPage page) {
    // The page is numbered ahead of the counters. With 7 counted from page 1, this is the second
    // deferred page and gets number 9. The next updatePageNumbers adds it to the counts.
    deferredPageCount++;

    if (page != null)
      page.setPageNumber(documentPageCount + deferredPageCount + startingPageNumber - 1);
  }

  /**
   * End an existing page.
   *
   * @param template template of the page that follows
   */
  private void endPage(JCPage template) {
    if (currentPage == null)
      return;

    // Every frame of the page is completed, not only the flow frames.
    for (int i = 0; i < currentPage.getFrameList().size(); i++) {
      JCFrame frame = (JCFrame) currentPage.getFrameList().get(i);
      frame.complete();
    }
    
    JCFlowEvent fe = new JCFlowEvent(this, JCFlowEvent.PAGE_END, currentPage, template);
    for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
      ((JCFlowListener) e.nextElement()).pageEnd(fe);

    // output the page as soon as its layout is complete
    currentPage.calcLayoutStatus();
    // The macros of the completed frames (headers, footers) are evaluated while this page is the
    // flow's current page, so each page shows its own number.
    currentPage.updateLayoutStatus(this, currentPage);
    // Only a page whose layout status is 4 after calcLayoutStatus is reported through pageComplete
    // and handed to checkOutputPage here.
    if ( currentPage.getLayoutStatus() == TextMacro.MACRO_EVALUATED ) {
      JCFlowEvent pe = new JCFlowEvent(this, JCFlowEvent.PAGE_COMPLETE, currentPage);
      for (Enumeration e = JCListenerList.elements(flowListeners); e.hasMoreElements();)
        ((JCFlowListener) e.nextElement()).pageComplete(pe);

      document.checkOutputPage(currentPage);
    }
    // A page is never left ended while its deferred pages are still uncounted.
    if ( deferredPageCount > 0 )
      updatePageNumbers(null);  // process the deferred pages
  }

  /**
   * Creates a default template: a letter-size page with header, footer and
   * body frames, where the body is the flow frame.
   * 
   * @param doc document to which the template is added
   */
  private void createDefaultTemplate(JCDocument doc) {
    /*
     * Create a new page with size 8.5"x11" with
     * default header and footer across page.
     */
    JCPage page = new JCPage("default", doc);
  
    page.setPageType(1);
    
    doc.getTemplates().add(page);
  
    page.setSize(new JCUnit.Dimension(JCUnit.INCHES, 8.5, 11.0));
    // The page is its own flow and section template, so it repeats for every page and every
    // section.
    page.setFlowPageTemplate(page);
    page.setFlowSectionTemplate(page);
    List frames = page.getFrameList();
    JCFrame headerFrame = new JCFrame("header", doc);
    headerFrame.setLocation(new JCUnit.Point(JCUnit.INCHES, 0.5, 0.5));
    headerFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, 7.5, 0.25));
    frames.add(headerFrame);
    JCFrame footerFrame = new JCFrame("footer", doc);
    footerFrame.setLocation(new JCUnit.Point(JCUnit.INCHES, 0.5, 10.25));
    footerFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, 7.5, 0.25));
    frames.add(footerFrame);
    // Header at 0.5 to 0.75 inches, body at 1.0 to 10.0 and footer at 10.25 to 10.5. Each is 7.5
    // inches wide, leaving half an inch each side on an 8.5-inch page.
    JCFrame bodyFrame = new JCFrame("body", doc);
    bodyFrame.setLocation(new JCUnit.Point(JCUnit.INCHES, 0.5, 1.0));
    bodyFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, 7.5, 9.0));
    frames.add(bodyFrame);
    // Only the body is a flow frame. The header and footer are in the frame list only, so text
    // never flows into them.
    page.getFlowFrameList().add(bodyFrame);
  }

}
