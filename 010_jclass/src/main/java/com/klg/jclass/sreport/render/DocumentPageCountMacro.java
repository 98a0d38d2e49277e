package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPage;

/**
 * The number of pages in the document.
 */
public class DocumentPageCountMacro
    implements StandardMacro {
    protected String text;
    protected int status;

    /**
     * Known only once the flow is complete.
     * @return 4 if the value is known, otherwise 2.
     */
    public int evaluate(JCFlow curFlow, JCPage curPage) {
        if (curFlow != null && curFlow.getDocumentTotalPages() >= 0) {
            text = Integer.toString(curFlow.getDocumentTotalPages());
            status = 4;
        } else {
            text = null;
            status = 2;
        }
        return status;
    }

    /**
     * Returns the text of the last evaluation, or "-1" while the value is unknown.
     */
    public String getText() {
        if (text == null) {
            return "-1";
        } else {
            return text;
        }
    }

    public int getStatus() { return status; }
    public String getMacroName() { return "DocumentPageCount"; }

}
