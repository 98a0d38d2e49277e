/*
 * Defines the contract for text placeholders whose text is worked out during layout: a macro is
 * evaluated against a flow and a page, then its text and status are read back. Each shared
 * constant is a single instance created once when the interface is initialized, so every user of
 * that constant works with the same object.
 */
package com.klg.jclass.sreport;

/**
 * Interface for text macros.
 */
public interface TextMacro 
{
     /**
      * The status values are distinct powers of two (1, 2, 4), so each one occupies its own bit.
      */
     public static final int MACRO_INITIALIZED=1, 
							 MACRO_NOT_YET_EVALUATED=2, 
							 MACRO_EVALUATED=4;
    
    
    /**
     * The document macro's 
     */
    public static final TextMacro PAGE_NUMBER = new com.klg.jclass.sreport.render.PageNumberMacro();
    
    /**
     * The document macro's 
     */
    public static final TextMacro ROMAN_NUMBER = new com.klg.jclass.sreport.render.RomanPageMacro();

    /**
     * The document macro's 
     */
    public static final TextMacro SECTION_NUMBER = new com.klg.jclass.sreport.render.SectionNumberMacro();

    /**
     * The document macro's 
     */
    public static final TextMacro SECTION_PAGE_NUMBER = new com.klg.jclass.sreport.render.SectionPageNumberMacro();

    /**
     * The document macro's 
     */
    public static final TextMacro SECTION_PAGE_TOTAL = new com.klg.jclass.sreport.render.SectionPageCountMacro();

    /**
     * The document macro's 
     */
    public static final TextMacro PAGE_TOTAL = new com.klg.jclass.sreport.render.DocumentPageCountMacro(); 

    public abstract int evaluate(JCFlow flow, JCPage page);
    
    public abstract String getText();
    
    public abstract int getStatus();

   
}
