/*
 * Looks up report message text by key in a locale-specific LocaleInfo table. Each public
 * constant's value is the key used to fetch that text. All three string overloads fetch a bundle
 * from ServerLocaleBundleBase.getBundle using the shared bundleCache and BUNDLE_PATH, then call
 * getString on it. Because the returned text comes from LocaleInfo rather than from the constant,
 * the two can differ. For example, string(SREPORT_INVALID_OPERATING_SYSTEM) uses the key "Invalid
 * Operating System" and yields "ServerReport not licensed for operating system: ".
 */
package com.klg.jclass.sreport.resources;

import com.klg.jclass.util.ServerLocaleBundleBase;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The non-public methods/variables of this class are used internally by
 * ServerReport to extract strings from the default ServerReport LocaleInfo.
 */
public class LocaleBundle extends ServerLocaleBundleBase {
    /**
     * Fully qualified name of the LocaleInfo class in this package. It identifies both the cache
     * and the bundle passed to getBundle, so it must stay equal to that class's name.
     */
    private static final String BUNDLE_PATH =
            "com.klg.jclass.sreport.resources.LocaleInfo";
    /**
     * Obtained once, when the class initializes, and shared by every overload. BUNDLE_PATH is a
     * compile-time constant, so it already has its value when this initializer runs.
     */
    private static Hashtable bundleCache = ServerLocaleBundleBase.getCache(BUNDLE_PATH);

    /**
     * Package-private variant that takes the language and country as separate strings instead of a
     * Locale, passing both to the getBundle overload that accepts them.
     */
    static String string(String language, String country, String stringName) {
        return ServerLocaleBundleBase.getBundle(bundleCache, language, country, BUNDLE_PATH).getString(stringName);
    }

    /**
     * Returns the string held in the LocaleInfo within ServerReport for the
     * passed in locale.
     *
     * @param stringName name passed in.
     * @param slocale    locale passed in.
     */
    public static String string(String stringName, Locale slocale) {
        // The key is matched exactly against the first column of the LocaleInfo table.
        // ResourceBundle.getString throws MissingResourceException when no row has that key.
        return ServerLocaleBundleBase.getBundle(bundleCache, slocale, BUNDLE_PATH).getString(stringName);
    }

    /**
     * Returns the string held in the LocaleInfo within ServerReport for the
     * default locale.
     *
     * @param stringName name passed in.
     */
    public static String string(String stringName) {
        // The default locale is read on every call, so a later Locale.setDefault affects the next
        // lookup without any reset of the cache reference.
        Locale slocale = Locale.getDefault();
        return ServerLocaleBundleBase.getBundle(bundleCache, slocale, BUNDLE_PATH).getString(stringName);
    }

    /**
     * Each constant below serves as a lookup key, so two constants with the same text would fetch
     * the same row. Keep every value distinct and identical to the key used in LocaleInfo.
     */
    public static final String NOT_VALID_LICENSE = "Invalid License";
    public static final String EXPIRED_TIME_LIMITED = "Expired time limited copy";
    public static final String COMPANY_URL = "http://www.vendor.example";
    public static final String NULL_PARAMETER =
            "Null parameter passed to validation call";
    public static final String HOST_NOT_FOUND =
            "Could not find the host property";
    public static final String NO_LOCALHOST_NAME =
            "Could not get the name of the local host";

    public static final String SREPORT_IO_EXCEPTION =
            "Unable to handle ServerReport license file";
    public static final String SREPORT_INVALID_LICENSE_FILE =
            "License file does not exist on CLASSPATH";
    public static final String SREPORT_NO_LICENSES_IN_FILE =
            "Could not find any licenses in license file";
    /**
     * Ends with a colon and a space so that text appended after it, such as a host name, reads as
     * label and value; LocaleInfo keeps the same ending.
     */
    public static final String SREPORT_INVALID_LOCAL_HOST =
            "ServerReport not licensed for local host: ";
    public static final String SREPORT_INVALID_LICENSE_VERSION =
            "License version is not valid for ServerReport";
    public static final String SREPORT_INVALID_LICENSE =
            "License must have serial number, product, & valid signature";
    public static final String SREPORT_INVALID_TYPE =
            "License has invalid or missing type field";
    public static final String SREPORT_INVALID_PRODUCT =
            "Invalid product - license is not for ServerReport";
    public static final String SREPORT_INVALID_OEM_LICENSE =
            "Invalid OEM license";
    public static final String SREPORT_NEED_NON_OEM_LICENSE =
            "Application will not run with OEM license";
    public static final String SREPORT_INVALID_OPERATING_SYSTEM =
            "Invalid Operating System";
    public static final String SREPORT_INVALID_ARCHITECTURE =
            "Invalid Architecture";
    public static final String SREPORT_SERIAL_NUMBER_INFO =
            "The serial number is: ";
    /**
     * The leading spaces in CPUS and WITH let these fragments be concatenated directly after a
     * number or a name.
     */
    public static final String CPUS = " CPUs";
    public static final String WITH = " with ";
    public static final String IMAGE_NOT_FOUND =
            "Image Not Found";
    public static final String FILE_NOT_FOUND =
            "File Not Found";
    public static final String SERVERCHART_NOT_FOUND =
            "ServerChart Not Found";
    public static final String SERVERCHART_INCONSISTENT =
            "ServerChart Inconsistent";
    public static final String SERVERCHART_PROBLEM =
            "ServerChart Problem";
    public static final String COMPONENT_SHOWING_WARNING =
            "Component Showing Warning";

    public static final String COMPONENT_HAS_CHILDREN_WARNING =
            "Component Has Children Warning";
    public static final String FLOWTABLE_IN_TABLE =
            "JCFlowTable can only be printed to"
                    + "the flow, inside tables and frames is not supported.";
    /**
     * Warning messages
     */
    public static final String ERROR_LOADING_STOCK_ADOBE =
            "Warning: Error loading stock Adobe fonts";
    public static final String ERROR_LOADING_AFM =
            "Warning: Error loading afm file ";
    public static final String ERROR_LOADING_TTF =
            "Warning: Error loading ttf file ";
    public static final String ERROR_LOADING_MAP =
            "Warning: Error loading font name map file ";
    public static final String EXCEPTION_FOLLOWS =
            "-- caught exception follows";
    public static final String EXCEPTION_COLON =
            "Exception:";
    /**
     * The same three letters appear inside the LocaleInfo text for NO_UNICODE_CMAP, "Warning: Font
     * xxx does not have Unicode CMap", so this value can locate that spot in the message.
     */
    public static final String FILE_NAME_HOLDER =
            "xxx";
    /**
     * TTF warnings
     */
    public static final String NO_UNICODE_CMAP =
            "No Unicode CMap";
    public static final String INVALID_TTF =
            "Invalid TTF";

    /**
     * Units of Measurement
     */
    public static final String UNIT_INCH = "Inches";
    public static final String UNIT_CMS = "Centimeters";
    public static final String UNIT_POINT = "Points";

    /**
     * Page Orientation constants
     */
    public static final String ORIENTATION_AUTOMATIC = "Automatic";
    public static final String ORIENTATION_PORTRAIT = "Portrait";
    public static final String ORIENTATION_LANDSCAPE = "Landscape";

    /**
     * General "types of things" constants
     */
    public static final String PLAIN = "Plain";
    public static final String LINE_TYPE_DASHED = "Dashed";
    public static final String LINE_TYPE_DOUBLE = "Double";
    public static final String LINE_TYPE_BLANK = "Blank";

    public static final String NONE = "None";
    public static final String BOLD = "Bold";
    public static final String ITALIC = "Italic";
    public static final String BOLD_ITALIC = "Bold-Italic";

    public static final String SINGLE = "Single";
    public static final String LEFT = "Left";
    public static final String RIGHT = "Right";
    public static final String CENTER = "Center";
    public static final String JUSTIFY = "Justify";

    public static final String SUBSCRIPT = "Subscript";
    public static final String SUPERSCRIPT = "Superscript";
    public static final String DECIMAL = "Decimal";
    public static final String DOTS = "Dots";
    public static final String UNDERLINE = "Underline";

    /**
     * Used as a key only; the displayed text comes from LocaleInfo, which renders this one as
     * "Even/Odd".
     */
    public static final String EVEN_ODD = "Even Odd";
    public static final String NON_ZERO_WINDING = "Non-zero Winding";

    public static final String DEGREES_0 = "0 Degrees";
    public static final String DEGREES_90 = "90 Degrees";
    public static final String DEGREES_180 = "180 Degrees";
    public static final String DEGREES_270 = "270 Degrees";

}
