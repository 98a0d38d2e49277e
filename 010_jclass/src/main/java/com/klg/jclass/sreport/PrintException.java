package com.klg.jclass.sreport;

/**
Thrown Exception when a report fails to print
*/

public class PrintException extends RuntimeException {

    /**
     * This is unchecked, so print paths can throw it without declaring it.
     */
    public PrintException(String s) {
        super(s);
    }

}
