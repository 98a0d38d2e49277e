/*
 * Supplies the English message text for LocaleBundle as a ListResourceBundle. Each row pairs a
 * LocaleBundle constant, used as the key, with the text actually shown. Calls to
 * LocaleBundle.string resolve a key through this table. For instance, the IMAGE_NOT_FOUND key
 * "Image Not Found" returns "Warning: the following image was not found: ", whose trailing space
 * leaves room for a file name.
 */
package com.klg.jclass.sreport.resources;

import java.io.Serializable;
import java.util.ListResourceBundle;

/**
 * Its name has no locale suffix, so under the standard ResourceBundle naming scheme it is the base
 * table, used when no closer locale-specific class exists.
 */
public class LocaleInfo extends ListResourceBundle implements Serializable {

    /**
     * Two-column rows of key and text, where every key must be a String for ResourceBundle lookup.
     * Row order has no effect on lookup. Several values differ from their keys, so callers see
     * these texts and not the constant values. For example, SREPORT_INVALID_OEM_LICENSE returns
     * "OEM License could not be verified". Some texts contain an embedded newline, as in
     * COMPONENT_SHOWING_WARNING, so they print over two lines. A constant added to LocaleBundle
     * needs a matching row here, or getString throws MissingResourceException for it.
     */
    final static Object[][] strings = {

            /**
             * License related strings
             */
            {LocaleBundle.NOT_VALID_LICENSE, "Invalid License"},
            {LocaleBundle.EXPIRED_TIME_LIMITED, "Expired time limited copy"},
            {LocaleBundle.COMPANY_URL, "http://www.vendor.example"},
            {LocaleBundle.NULL_PARAMETER,
                    "Null parameter passed to validation call"},
            {LocaleBundle.HOST_NOT_FOUND, "Could not find the host property"},
            {LocaleBundle.NO_LOCALHOST_NAME,
                    "Could not get the name of the local host"},

            /**
             * ServerReport license related strings...
             */
            {LocaleBundle.SREPORT_IO_EXCEPTION,
                    "Unable to handle ServerReport license file"},
            {LocaleBundle.SREPORT_NO_LICENSES_IN_FILE,
                    "Could not find any licenses in license file"},
            {LocaleBundle.SREPORT_INVALID_LICENSE_FILE,
                    "License file does not exist on CLASSPATH"},
            {LocaleBundle.SREPORT_INVALID_LOCAL_HOST,
                    "ServerReport not licensed for local host: "},
            {LocaleBundle.SREPORT_INVALID_LICENSE_VERSION,
                    "License version is not valid for ServerReport "},
            {LocaleBundle.SREPORT_INVALID_LICENSE,
                    "License must have serial number, product," +
                            " & valid signature"},
            {LocaleBundle.SREPORT_INVALID_PRODUCT,
                    "Invalid product - license is not for ServerReport"},
            {LocaleBundle.SREPORT_INVALID_TYPE,
                    "License has invalid or missing type field"},
            {LocaleBundle.SREPORT_INVALID_OEM_LICENSE,
                    "OEM License could not be verified"},
            {LocaleBundle.SREPORT_NEED_NON_OEM_LICENSE,
                    "Application will not run with OEM license"},
            {LocaleBundle.SREPORT_INVALID_OPERATING_SYSTEM,
                    "ServerReport not licensed for operating system: "},
            {LocaleBundle.SREPORT_INVALID_ARCHITECTURE,
                    "ServerReport not licensed for architecture: "},
            {LocaleBundle.SREPORT_SERIAL_NUMBER_INFO,
                    "The serial number is: "},
            {LocaleBundle.CPUS, " CPUs"},
            {LocaleBundle.WITH, " with "},

            /*
             * Warnings for ServerReport
             */
            {LocaleBundle.IMAGE_NOT_FOUND,
                    "Warning: the following image was not found: "},
            {LocaleBundle.FILE_NOT_FOUND,
                    "Warning: the following file was not found: "},
            {LocaleBundle.SERVERCHART_NOT_FOUND,
                    "Warning: JClass ServerChart cannot be found " +
                            "on the classpath."},
            {LocaleBundle.SERVERCHART_INCONSISTENT,
                    "Warning: The version of JClass ServerChart on the " +
                            "classpath is inconsistent with that expected " +
                            "by this version of JClass ServerReport."},
            {LocaleBundle.SERVERCHART_PROBLEM,
                    "Warning: A problem has been encountered using " +
                            "JClass ServerChart."},
            {LocaleBundle.COMPONENT_SHOWING_WARNING,
                    "Warning: a component that is showing on the screen " +
                            "will not use \ncorrect PDF font metrics in a "
                            + "ServerReport document."},
            {LocaleBundle.COMPONENT_HAS_CHILDREN_WARNING,
                    "Warning: a component that contains child components may " +
                            "not draw \nin a ServerReport document due to " +
                            "Swing drawing restrictions."},
            {LocaleBundle.FLOWTABLE_IN_TABLE,
                    "JCFlowTable can only be written to the flow, " +
                            "inside tables and frames is not supported"},

            /**
             * Font loading error messages
             */
            {LocaleBundle.ERROR_LOADING_STOCK_ADOBE,
                    "Warning: Error loading stock Adobe fonts"},
            {LocaleBundle.ERROR_LOADING_AFM,
                    "Warning: Error loading afm file "},
            {LocaleBundle.ERROR_LOADING_TTF,
                    "Warning: Error loading ttf file "},
            {LocaleBundle.ERROR_LOADING_MAP,
                    "Warning: Error loading font name map file "},
            {LocaleBundle.EXCEPTION_FOLLOWS,
                    " -- caught exception follows"},
            {LocaleBundle.EXCEPTION_COLON,
                    "Exception:"},
            {LocaleBundle.NO_UNICODE_CMAP,
                    "Warning: Font xxx does not have Unicode CMap"},
            {LocaleBundle.INVALID_TTF,
                    "Warning: Invalid TrueType data"},

            /**
             * Units of Measurement
             */
            {LocaleBundle.UNIT_INCH, "Inches"},
            {LocaleBundle.UNIT_CMS, "Centimeters"},
            {LocaleBundle.UNIT_POINT, "Points"},

            /**
             * Paper orientation constants
             */
            {LocaleBundle.ORIENTATION_AUTOMATIC, "Automatic"},
            {LocaleBundle.ORIENTATION_PORTRAIT, "Portrait"},
            {LocaleBundle.ORIENTATION_LANDSCAPE, "Landscape"},

            /*
             * General "types of things" constants
             */
            {LocaleBundle.PLAIN, "Plain"},
            {LocaleBundle.LINE_TYPE_DASHED, "Dashed"},
            {LocaleBundle.LINE_TYPE_DOUBLE, "Double"},
            {LocaleBundle.LINE_TYPE_BLANK, "Blank"},

            // General
            {LocaleBundle.NONE, "None"},
            {LocaleBundle.BOLD, "Bold"},
            {LocaleBundle.ITALIC, "Italic"},
            {LocaleBundle.BOLD_ITALIC, "Bold-Italic"},

            {LocaleBundle.SINGLE, "Single"},
            // Justification and Alignment
            {LocaleBundle.LEFT, "Left"},
            {LocaleBundle.RIGHT, "Right"},
            {LocaleBundle.CENTER, "Center"},
            {LocaleBundle.JUSTIFY, "Justify"},
            {LocaleBundle.SUBSCRIPT, "Subscript"},
            {LocaleBundle.SUPERSCRIPT, "Superscript"},
            {LocaleBundle.DECIMAL, "Decimal"},
            {LocaleBundle.DOTS, "Dots"},
            {LocaleBundle.UNDERLINE, "Underline"},

            // Fill Rules
            {LocaleBundle.EVEN_ODD, "Even/Odd"},
            {LocaleBundle.NON_ZERO_WINDING, "Non-zero Winding"},

            /**
             * Rotation constants
             */
            {LocaleBundle.DEGREES_0, "0 Degrees"},
            {LocaleBundle.DEGREES_90, "90 Degrees"},
            {LocaleBundle.DEGREES_180, "180 Degrees"},
            {LocaleBundle.DEGREES_270, "270 Degrees"}
    };

    /**
     * Returns the static array itself rather than a copy. ListResourceBundle reads it to build the
     * key-to-text map used by getString, so every instance of this class shares the same rows.
     */
    public Object[][] getContents() {
        return strings;
    }
}
