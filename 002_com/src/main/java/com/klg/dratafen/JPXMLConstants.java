package com.klg.dratafen;

/**
 * XML constants used for the JPXMLDocument support
 */
public interface JPXMLConstants {
    
    /**
     * Standard XML header that is used to start the document
     */
    public static final String XML_HEADER_STRING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";    
    
    /**
    * Character for open of regular access tag (initial tag)
    */
    public static final char TAG_OPEN_CHAR = '<';

    /**
    * Character for close of regular access tag (final tag)
    */
    public static final char TAG_CLOSE_CHAR = '>';

    /**
    * Character marking an end tag or an empty-element tag
    */
    public static final char TAG_END_CHAR = '/';
        
    /**
     * <b>&ltDOCTYPE</b> tag start
     */
    public static final String DOCTYPE_DECLARATION_STRING = "<!DOCTYPE";

    /**
     * <b>SYSTEM</b> possible declaration string
     */
    public static final String DTD_DECLARATION_PRIVATE = "SYSTEM";
        
    /**
    * Predefined entity for &gt; (greater-than) character
    */
    public static final String ENTITY_GT_STRING = "&gt;";
   
    /**
    * Predefined entity for &lt; (less-than) character
    */
    public static final String ENTITY_LT_STRING = "&lt;";
   
    /**
    * Predefined entity for &amp; (ampersand) character
    */
    public static final String ENTITY_AMP_STRING = "&amp;";
   
    /**
    * Predefined entity for &apos; (apostrophe) character
    */
    public static final String ENTITY_APOS_STRING = "&apos;";
   
    /**
    * Predefined entity for &quot; (double quote) character
    */
    public static final String ENTITY_QUOT_STRING = "&quot;";

    
    /**
    * Predefined entity for &gt; (greater-than) character
    */
    public static final char ENTITY_GT_CHAR = '>';
   
    /**
    * Predefined entity for &lt; (less-than) character
    */
    public static final char ENTITY_LT_CHAR = '<';
   
    /**
    * Predefined entity for &amp; (ampersand) character
    */
    public static final char ENTITY_AMP_CHAR = '&';
   
    /**
    * Predefined entity for &apos; character
    */
    public static final char ENTITY_APOS_CHAR = '\'';
   
    /**
    * Predefined entity for &quot; (double quote) character
    */
    public static final char ENTITY_QUOT_CHAR = '\"';

}
