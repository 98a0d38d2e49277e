/*
 * List resource bundle of display strings keyed by code: two-letter lowercase language codes,
 * uppercase country codes and a few other codes, followed by the labels used by the property
 * editors in the beans package. ListResourceBundle calls getContents to read the pairs, and a
 * lookup returns the second element of the pair whose first element equals the key.
 */
package com.klg.jclass.swing.beans.resources;

import java.util.ListResourceBundle;

public class LocaleInfo extends ListResourceBundle {
        
    /**
     * Each row holds a key and then its value. Keys are case sensitive, so "nl" and "NL" are
     * separate entries. The editor keys at the end must equal the strings those editors look up.
     */
    protected Object[][] strings =
    {
	{ "ar", "Armenian" },
	{ "be", "" },
	{ "bg", "" },
	{ "ca", "" },
	{ "cs", "" },
	{ "da", "" },
	{ "de", "German" },
	{ "el", "" },
	{ "en", "English" },
	{ "es", "Spanish" },
	{ "et", "" },
	{ "fi", "" },
	{ "fr", "French" },
	{ "hr", "" },
	{ "hu", "" },
	{ "is", "" },
	{ "it", "" },
	{ "iw", "" },
	{ "ja", "" },
	{ "ko", "" },
	{ "lt", "" },
	{ "lv", "" },
	{ "mk", "" },
	{ "nl", "Nederlands" },
	{ "no", "" },
	{ "pl", "" },
	{ "pt", "" },
	{ "ro", "" },
	{ "ru", "" },
	{ "sh", "" },
	{ "sk", "" },
	{ "sl", "" },
	{ "sq", "" },
	{ "sr", "" },
	{ "sv", "" },
	{ "th", "" },
	{ "tr", "" },
	{ "uk", "" },
	{ "zh", "" },
	{ "AR", "" },
	{ "AT", "" },
	{ "AU", "" },
	{ "BE", "" },
	{ "BO", "" },
	{ "BR", "" },
	{ "CA", "Canada" },
	{ "CH", "" },
	{ "CL", "" },
	{ "CO", "" },
	{ "CR", "" },
	{ "DE", "Germany" },
	{ "DO", "" },
	{ "EC", "" },
	{ "ES", "Spain" },
	{ "FI", "" },
	{ "FR", "" },
	{ "GB", "" },
	{ "GT", "" },
	{ "HN", "" },
	{ "IE", "" },
	{ "IT", "" },
	{ "LU", "Luxenburg" },
	{ "MX", "Mexico" },
	{ "NI", "Nicaraga" },
	{ "NL", "Nederlands" },
	{ "NO", "" },
	{ "NZ", "" },
	{ "PA", "" },
	{ "PE", "" },
	{ "PR", "" },
	{ "PT", "" },
	{ "PY", "" },
	{ "SV", "" },
	{ "TW", "" },
	{ "UY", "" },
	{ "US", "United States of America" },
	{ "VE", "" },
	{ "ZA", "" },
	{ "EURO", "Euro" },
	{ "NY", "" },
	
	{ "Default", "Default" },
	{ "Wireframe", "WireFrame" },
	{ "DateTime", "DateTime" },
	{ "Date", "Date" },
	{ "Show", "Show" },
	{ "Hide", "Hide" },
	{ "Use Plaf", "Use Plaf" },
	{ "Never Switch", "Never Switch" },
	{ "Switch to Table on Sort", "Switch to Table on Sort" },
	{ "Switch on Icon Only", "Switch on Icon Only" },
	{ "Don't show Switch Button", "Don't show Switch Button" },
	{ "Tree", "Tree" },
	{ "Table", "Table" },
    };
    
    
    /**
     * Returns the field's array itself, not a copy.
     */
    protected Object[][] getContents()
    {
	return strings;
    }


}
