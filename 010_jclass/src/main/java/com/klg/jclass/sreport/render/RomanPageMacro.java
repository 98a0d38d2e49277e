package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPage;

/**
 * The page number in lower-case roman numerals, such as "xiv".
 */
public class RomanPageMacro
    implements StandardMacro {
    protected String text;
    protected int status;

    /**
     * Takes the number from the flow if one is given, otherwise from a document page (type 2).
     * @return 4 if the value is known, otherwise 2.
     */
    public int evaluate(JCFlow curFlow, JCPage curPage) {
        int number;
        if (curFlow != null) {
            number = curFlow.getCurrentPageNumber();
        } else if (curPage != null && curPage.getPageType() == JCPage.PAGE_TYPE_DOCUMENT) {
            number = curPage.getPageNumber();
        } else {
            number = 0;
        }
        // Roman numerals exist only for positive numbers.
        if (number > 0) {
            text = toRoman(number);
            status = MACRO_EVALUATED;
        } else {
            text = null;
            status = MACRO_NOT_YET_EVALUATED;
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
    public String getMacroName() { return "RomanPageNumber"; }

    /**
     * Writes a positive number in lower-case roman numerals: 4 gives "iv", 1999 "mcmxcix".
     */
    protected static String toRoman(int number) {
        final int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        final String[] digits = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            while (number >= values[i]) {
                sb.append(digits[i]);
                number -= values[i];
            }
        }
        return sb.toString();
    }

}
