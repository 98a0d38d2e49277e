/*
 * Declares shared integer identifiers: 101 to 123 under the partial coverage table heading and 124
 * to 126 under the source view heading. All 26 values are distinct, so each one works as an
 * unambiguous key in an int comparison or switch. Implementing classes reach them without
 * qualification.
 */
package com.klg.dratafen.coverage;

/**
 * A new constant needs a value outside 101–126 so that existing comparisons stay unambiguous.
 */
public interface CoverageConstants{

   /**** partial Coverage Table ****/
   public static final int    CALLS                 = 101;
   public static final int    TOTAL_LINES           = 102;
   public static final int    HIT_LINES             = 103;
   public static final int    PC_HIT_LINES          = 104;
   public static final int    MISSED_LINES          = 105;
   public static final int    PC_MISSED_LINES       = 106;
   public static final int    TOTAL_METHODS         = 107;
   public static final int    HIT_METHODS           = 108;
   public static final int    PC_HIT_METHODS        = 109;
   public static final int    MISSED_METHODS        = 110;
   public static final int    PC_MISSED_METHODS     = 111;
   public static final int    MISSED_CLASSES        = 112;
   public static final int    TOTAL_CLASSES         = 113;
   public static final int    MISSED_CONDITIONS     = 114;
   public static final int    TOTAL_CONDITIONS      = 115;
   public static final int    HIT_CONDITIONS        = 116;
   public static final int    PC_HIT_CONDITIONS     = 117;
   public static final int    PC_MISSED_CONDITIONS  = 118;
   public static final int    PC_MISSED_CLASSES     = 119;
   public static final int    PC_METHODS_LINE_DATA  = 120;
   public static final int    PC_METHODS_CONDITION_DATA  = 121;
   public static final int    PC_HIT_CLASSES        = 122;
   public static final int    HIT_CLASSES           = 123;

   /*** Coverage Source View ***/
   public static final int    CONDITION_OUTCOME   = 124;
   public static final int    CASE                = 125;
   public static final int    METHOD_WAS_HIT      = 126;
}
