package com.klg.dratafen.wizard;

public class WizJ2SEPerformanceFilters extends WizJ2SEFilters {
   /**
    * Return our function type
    */
   protected int getAnalysisType() {
      // Must equal the function value that WizSelectConfiguration.getNext routes here.
      return ProbeAction.PERFORMANCE_MODE;
   }

   /**
    * Get the help context help file
    */
   public String getHelpText() {
      return "detail_j2se_toc.html";
   }
}
