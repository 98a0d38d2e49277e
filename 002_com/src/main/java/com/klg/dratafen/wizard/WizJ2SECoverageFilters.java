package com.klg.dratafen.wizard;

public class WizJ2SECoverageFilters extends WizJ2SEFilters {
   /**
    * Return our function type
    */
   protected int getAnalysisType() {
      // Must equal the function value that WizSelectConfiguration.getNext routes here.
      return ProbeAction.COVERAGE_MODE;
   }
   /**
    * Get the help context help file
    */
   public String getHelpText() {
      return "cov_filters_j2se_toc.html";
   }
}
