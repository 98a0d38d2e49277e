package com.klg.jclass.sreport;

import com.klg.jclass.sreport.resources.LocaleBundle;

import java.awt.Font;

/**
 * This class maintains the mappings between the enumeration values and
 * their i18n or XML counterparts.
 */
public class ServerReportEnumMappings {

    /**
     * Allowable unit of measurement.
     *
     * @see JCUnit
     */
    public static final JCUnit unit_values[] = { 
	JCUnit.INCHES,
	JCUnit.POINTS,
	JCUnit.CM
    };

    /**
     * XML strings for the allowable unit of measurement.
     *
     * @see JCUnit
     */
    public static final String[] unit_xml_strings = {
	"inches",
	"points",
	"centimeters"
    };

    /**
     * I18N strings for the allowable unit of measurement.
     *
     * @see JCUnit
     */
    public static final String[] unit_i18n_strings = {
	LocaleBundle.string("Inches"),
	LocaleBundle.string("Points"),
	LocaleBundle.string("Centimeters")
    };

    /**
     * Allowable page orientation.
     */
    public static final int[] orientation_values = {
	JCPage.ORIENTATION_AUTOMATIC,
	JCPage.ORIENTATION_PORTRAIT,
	JCPage.ORIENTATION_LANDSCAPE
    };

    /**
     * XML strings for the allowable page orientation.
     */
    public static final String[] orientation_xml_strings = {
	"automatic",
	"portrait",
	"landscape"
    };

    /**
     * I18N strings for the allowable page orientation.
     */

    public static final String[] orientation_i18n_strings = {
	LocaleBundle.string("Automatic"),
	LocaleBundle.string("Portrait"),
	LocaleBundle.string("Landscape")
    };

    /**
     * Allowable line type.
     */
    public static final int[] line_type_values = {
	JCDrawStyle.LINE_TYPE_PLAIN,
	JCDrawStyle.LINE_TYPE_BROKEN,
	JCDrawStyle.LINE_TYPE_DOUBLE,
	JCDrawStyle.LINE_TYPE_NONE
    };

    /**
     * XML strings for the allowable line type.
     */
    public static final String[] line_type_xml_strings = {
	"plain",
	"dashed",
	"double",
	"blank"
    };

    /**
     * I18N strings for the allowable line type.
     */
    public static final String[] line_type_i18n_strings = {
	LocaleBundle.string("Plain"),
	LocaleBundle.string("Dashed"),
	LocaleBundle.string("Double"),
	LocaleBundle.string("Blank")
    };

    /**
     * Allowable font style.
     */
    public static final int[] font_style_values = {
	Font.PLAIN,
	Font.BOLD,
	Font.ITALIC,
	Font.BOLD | Font.ITALIC
    };

    /**
     * XML strings for the allowable font style.
     */
    public static final String[] font_style_xml_strings = {
	"plain",
	"bold",
	"italic",
	"bold-italic"
    };

    /**
     * I18N strings for the allowable font style.
     */
    public static final String[] font_style_i18n_strings = {
	LocaleBundle.string("Plain"),
	LocaleBundle.string("Bold"),
	LocaleBundle.string("Italic"),
	LocaleBundle.string("Bold-Italic")
    };

    /**
     * Allowable underline style.
     */
    public static final int[] underline_values = {
	JCTextStyle.LINEMODE_NONE,
	JCTextStyle.LINEMODE_UNDERLINE
    };

    /**
     * XML strings for the allowable underline style.
     */
    public static final String[] underline_xml_strings = {
	"none",
	"single"
    };

    /**
     * I18N strings for the allowable underline style.
     */
    public static final String[] underline_i18n_strings = {
	LocaleBundle.string("None"),
	LocaleBundle.string("Single")
    };

    /**
     * Allowable alignments.
     */
    public static final int[] alignment_values = {
	JCTextStyle.ALIGNMENT_LEFT,
	JCTextStyle.ALIGNMENT_RIGHT,
	JCTextStyle.ALIGNMENT_CENTER,
	JCTextStyle.ALIGNMENT_JUSTIFY,
	JCTextStyle.ALIGNMENT_NONE
    };

    /**
     * XML strings for the allowable alignment.
     */
    public static final String[] alignment_xml_strings = {
	"left",
	"right",
	"center",
	"justify",
	"none"
    };

    /**
     * I18N strings for the allowable alignment.
     */
    public static final String[] alignment_i18n_strings = {
	LocaleBundle.string("Left"),
	LocaleBundle.string("Right"),
	LocaleBundle.string("Center"),
	LocaleBundle.string("Justify"),
	LocaleBundle.string("None")
    };

    /**
     * Allowable offsets.
     */
    public static final int[] offset_values = {
        JCTextStyle.OFFSET_NONE,
        JCTextStyle.OFFSET_SUBSCRIPT,
        JCTextStyle.OFFSET_SUPERSCRIPT
    };

    /**
     * XML strings for the allowable offset.
     */
    public static final String[] offset_xml_strings = {
        "none",
        "subscript",
        "superscript"
    };

    /**
     * I18N strings for the allowable offset.
     */
    public static final String[] offset_i18n_strings = {
        LocaleBundle.string("None"),
        LocaleBundle.string("Subscript"),
        LocaleBundle.string("Superscript")
    };

    /**
     * Allowable tab alignments.
     */
    public static final int[] tab_alignment_values = {
	JCTab.TAB_ALIGNMENT_LEFT,
	JCTab.TAB_ALIGNMENT_RIGHT,
	JCTab.TAB_ALIGNMENT_CENTER,
	JCTab.TAB_ALIGNMENT_DECIMAL
    };

    /**
     * XML strings for the allowable tab alignment.
     */
    public static final String[] tab_alignment_xml_strings = {
	"left",
	"right",
	"center",
	"decimal"
    };

    /**
     * I18N strings for the allowable tab alignment.
     */
    public static final String[] tab_alignment_i18n_strings = {
	LocaleBundle.string("Left"),
	LocaleBundle.string("Right"),
	LocaleBundle.string("Center"),
	LocaleBundle.string("Decimal")
    };

    /**
     * Allowable tab fill.
     */
    public static final int[] tab_fill_values = {
	JCTab.TAB_FILL_NONE,
	JCTab.TAB_FILL_DOTS,
	JCTab.TAB_FILL_UNDERLINE
    };

    /**
     * XML strings for the allowable tab fill.
     */
    public static final String[] tab_fill_xml_strings = {
	"none",
	"dots",
	"underline"
    };

    /**
     * I18N strings for the allowable tab fill.
     */
    public static final String[] tab_fill_i18n_strings = {
	LocaleBundle.string("None"),
	LocaleBundle.string("Dots"),
	LocaleBundle.string("Underline")
    };

    /**
     * Allowable shape fill rule.
     */
    public static final int[] fill_rule_values = {
	JCDrawStyle.FILL_RULE_EVEN_ODD,
	JCDrawStyle.FILL_RULE_NON_ZERO_WINDING
    };

    /**
     * XML strings for the allowable shape fill rule.
     */
    public static final String[] fill_rule_xml_strings = {
	"even-odd",
	"non-zero-winding"
    };

    /**
     * I18N strings for the allowable shape fill rule.
     */
    public static final String[] fill_rule_i18n_strings = {
	LocaleBundle.string("Even Odd"),
	LocaleBundle.string("Non-zero Winding")
    };

    /**
     * I18N strings for the allowable image rotation angles.
     */
    public static final String[] degrees_i18n_strings = {
        LocaleBundle.string("0 Degrees"),
        LocaleBundle.string("90 Degrees"),
        LocaleBundle.string("180 Degrees"),
        LocaleBundle.string("270 Degrees"),
    };

    /**
     * String values for the allowable image rotation angles.
     */
    public static final String[] degrees_values = {
        "0",
        "90",
        "180",
        "270"
    };

}
