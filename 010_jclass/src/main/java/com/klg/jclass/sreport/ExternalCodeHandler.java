package com.klg.jclass.sreport;

/**
 * Provides the interface used by code handlers.  The implementation of
 * <CODE>ExternalCodeHandler</CODE> determines what is produced by its
 * <CODE>handle()</CODE> method.
 */

public interface ExternalCodeHandler 
{
     void handle(JCDocument document, JCFrame frame, JCTextStyle style, 
	      String customString);
}
