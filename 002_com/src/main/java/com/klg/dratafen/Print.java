package com.klg.dratafen;

/** <p>
 * A utility class for printing to the standard out.
 * The printed messages and their severity levels are listed below.
 * </p>
 * <ul>
 * <li><p><b>msg</b> - No mesage severity. Message is simply printed.</p></li>
 * <li><p><b>warning</b> - A warning message, printed with a warning prefix.</p></li>
 * <li><p><b>err</b> - An Error message, printed with an error prefix until
 * the error threshold is reached.</p></li>
 * </ul>
 *
 */
public class Print {

    /**
     * Counts every err call, including ones that are no longer printed. It is static, so all
     * callers share one limit.
     */
    private static int numErrors = 0;

    /**
     * The threshold of errors to be reported
     */
    public static final int ErrorThreshold = 20;

    /**
     * Prints the first 20 errors, then a single notice on the 21st, then nothing more.
     */
    public static void err(String msg) {

        if (numErrors < ErrorThreshold) {
            System.out.println("DrataFen Error: " + msg);
        } else if (numErrors == ErrorThreshold) {
            System.out.println(
                    "DrataFen Error: Threshold of " + ErrorThreshold
                    + " exceeded. No more errors will be printed");
        }
        numErrors++;
    }

    public static void warning(String msg) {
        System.out.println("DrataFen Warning: " + msg);
    }

    public static void msg(String msg) {
        System.out.println(msg);
    }
}
