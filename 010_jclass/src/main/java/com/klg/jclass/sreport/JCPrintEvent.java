package com.klg.jclass.sreport;

import java.util.EventObject;

/**
 * An <code>EventObject</code> that gets fired at the beginning or end of a page
 * or document via the <code>JCPrintListener</code> interface.
 */
public class JCPrintEvent
    extends EventObject
{

  public static final int BEGIN_PAGE = 1;
  public static final int END_PAGE = 2;
  public static final int OPEN_DOCUMENT = 3;
  public static final int CLOSE_DOCUMENT = 4;

  protected int pageNumber = -1;
  protected int eventId;

  /**
   * The page number defaults to -1. JCPrinter builds END_PAGE and the document events this way.
   */
  public JCPrintEvent(JCPrinter printer, int event_id) {
    this(printer, event_id, -1); 
  }

  /**
   * JCPrintEvent constructor.
   * @param printer the printer firing the event
   * @param event_id one of the event id constants
   * @param pageNumber the page number, or -1
   */
  public JCPrintEvent(JCPrinter printer, int event_id, int pageNumber) {
    super(printer);
    // Only the four constants are accepted; any other id throws IllegalArgumentException.
    switch (event_id) {
      case BEGIN_PAGE:
      case END_PAGE:
      case OPEN_DOCUMENT:
      case CLOSE_DOCUMENT:
        eventId = event_id;
        this.pageNumber = pageNumber; 
        break;
          
      default:
        throw new IllegalArgumentException("invalid value for event_id");
    }
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public int getEventId() {
    return eventId;
  }
}
