package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPage;

public class PageNumberMacro
    implements StandardMacro {
    protected String text;
    protected int status;
    
    /**
     * Calculate the new text value from the Flow and Page.
     * The flow's current page number is used if a flow is given;
     * otherwise the page's number is used for pages of type 2.
     * @return 4 if a page number was found, otherwise 2.
     */
    public int evaluate(JCFlow curFlow, JCPage curPage) {
        // A flow takes precedence over a page; a page alone gives a number only for page type 2.
        if (curPage == null && curFlow == null) {
            text = null;
            status = MACRO_NOT_YET_EVALUATED;
        } else if (curFlow != null) {
            text = Integer.toString(curFlow.getCurrentPageNumber());
            status = MACRO_EVALUATED;
        } else if (curPage.getPageType() == JCPage.PAGE_TYPE_DOCUMENT) {
            text = Integer.toString(curPage.getPageNumber());
            status = MACRO_EVALUATED;
        } else {
            text = null;    // unknown! Need a flow
            status = MACRO_NOT_YET_EVALUATED;
        }
        return status;
    }

    /**
     * Returns the text of the last evaluation, or "-1" if there is none.
     */
    public String getText() {
        // "-1" stands in for a missing number, so check the status to tell a failed evaluation
        // apart.
        if (text == null) {
            return "-1";
        } else {
            return text;
        }
    }
    
    public int getStatus() { return status; }
    public String getMacroName() { return "PageNumber"; }

}
