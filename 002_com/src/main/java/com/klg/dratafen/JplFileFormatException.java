package com.klg.dratafen;

/**
 * This class represents "unexpected" content in a JPL file. 
 */
public class JplFileFormatException extends java.lang.Exception {


    /**
     * A string representation of the exception
     */
    private String message_;


    /**
     * Create an instance of JplFileFormatException for about the argument
     * lineNumber and line
     *
     * @param  line   the content of the line containing the JPL format
     *                exception
     * @param  lineNumber   the line number in the JPL file
     */
    public JplFileFormatException(String line, int lineNumber) {
        String lineNo = String.valueOf(lineNumber);

        // Example for the first-line check: 'com.klg.dratafen.JplFileFormatException:  error on line
        // 0:  "<?xml ...".' Only toString returns this text. No message goes to the superclass, so
        // getMessage() returns null.
        message_ = new StringBuffer().
                append("com.klg.dratafen.JplFileFormatException: "
                        + " error on line ")
                .append(lineNo)
                .append(": ")
                .append(" \"")
                .append(line)
                .append("\".")
                .toString();
    }


    /**
     * Gets the JPL file format exception message
     *
     * @return the JPL file format exception message 
     */
    public String toString() {
        return message_;
    }
}
