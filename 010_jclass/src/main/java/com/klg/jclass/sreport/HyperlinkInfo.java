/*
 * Holds a hyperlink's destination, whether it is external, whether automatic styling applies, and
 * an optional text style, exposed through getters only.
 */
package com.klg.jclass.sreport;

/**
 * Wrapper class that holds all the information about a hyperlink.
 */

public class HyperlinkInfo {
      
   protected String   destination;
   protected boolean  external;
   protected boolean  autoStyle;
   protected JCTextStyle linkStyle;
   
   /**
    * Defaults to an empty destination that is external and auto-styled, with a null link style.
    */
   public HyperlinkInfo() {
      this ("", true, true, null);
   }	

   public HyperlinkInfo(String destination, boolean external, boolean autoStyle, JCTextStyle linkStyle) {
      this.destination = destination;
      this.external    = external;
      this.autoStyle   = autoStyle;
      this.linkStyle   = linkStyle;
   }

   public String getDestination() {
      return destination;
   }
   
   public boolean isExternal() {
      return external;
   }

   public boolean isAutoStyle() {
      return autoStyle;
   }

   public JCTextStyle getLinkStyle() {
      return linkStyle;
   }
}
