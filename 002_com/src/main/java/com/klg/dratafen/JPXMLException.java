package com.klg.dratafen;

/**
 * Internal utility class to support SAX exceptions
 */
public class JPXMLException extends Exception {
   /**
    * Carries only a message. Wrapped parser errors pass through as their message text alone.
    */
   public JPXMLException(String msg) {
       super(msg);
   }
}
