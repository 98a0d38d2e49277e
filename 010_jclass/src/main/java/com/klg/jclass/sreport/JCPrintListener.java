/*
 * Callback interface that a printer invokes when a document opens or closes and when a page begins
 * or ends.
 */
package com.klg.jclass.sreport;

/**
 * Interface through which <code>JCPrintEvents</code> are dispatched.
 */
public interface JCPrintListener {

  public void openDocument(JCPrintEvent event);

  public void closeDocument(JCPrintEvent event);

  public void beginPage(JCPrintEvent event);

  public void endPage(JCPrintEvent event);
}
