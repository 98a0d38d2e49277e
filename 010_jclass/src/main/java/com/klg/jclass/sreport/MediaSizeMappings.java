/*
 * Maps the javax.print media size names to their string forms and back, and reads the default page
 * type from java.awt.PageAttributes. Two public static arrays list the same names in the same
 * order, so index i in one refers to the same name as index i in the other. Lookups by string scan
 * the name array and compare each entry's toString. Validation keeps only those names for which
 * MediaSize.getMediaSizeForName returns a size.
 */
package com.klg.jclass.sreport;

import java.awt.PageAttributes;
import java.util.Vector;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public class MediaSizeMappings 
{
	/**
	 * The order of this array must match mediaSizeNameStrings entry for entry, because
	 * getValidatedMediaSizeNames reads both arrays with the same index. The array is public and
	 * mutable, so changing one array without the other misaligns them.
	 */
	public static MediaSizeName[] mediaSizeNames = {
		MediaSizeName.A,
		MediaSizeName.B,
		MediaSizeName.C,
		MediaSizeName.D,
		MediaSizeName.E,
		MediaSizeName.EXECUTIVE,
		MediaSizeName.FOLIO,
		MediaSizeName.INVOICE,
		MediaSizeName.ISO_A0,
		MediaSizeName.ISO_A1,
		MediaSizeName.ISO_A10,
		MediaSizeName.ISO_A2,
		MediaSizeName.ISO_A3,
		MediaSizeName.ISO_A4,
		MediaSizeName.ISO_A5,
		MediaSizeName.ISO_A6,
		MediaSizeName.ISO_A7,
		MediaSizeName.ISO_A8,
		MediaSizeName.ISO_A9,
		MediaSizeName.ISO_B0,
		MediaSizeName.ISO_B1,
		MediaSizeName.ISO_B10,
		MediaSizeName.ISO_B2,
		MediaSizeName.ISO_B3,
		MediaSizeName.ISO_B4,
		MediaSizeName.ISO_B5,
		MediaSizeName.ISO_B6,
		MediaSizeName.ISO_B7,
		MediaSizeName.ISO_B8,
		MediaSizeName.ISO_B9,
		MediaSizeName.ISO_C0,
		MediaSizeName.ISO_C1,
		MediaSizeName.ISO_C2,
		MediaSizeName.ISO_C3,
		MediaSizeName.ISO_C4,
		MediaSizeName.ISO_C5,
		MediaSizeName.ISO_C6,
		MediaSizeName.ISO_DESIGNATED_LONG,
		MediaSizeName.ITALY_ENVELOPE,
		MediaSizeName.JAPANESE_DOUBLE_POSTCARD,
		MediaSizeName.JAPANESE_POSTCARD,
		MediaSizeName.JIS_B0,
		MediaSizeName.JIS_B1,
		MediaSizeName.JIS_B10,
		MediaSizeName.JIS_B2,
		MediaSizeName.JIS_B3,
		MediaSizeName.JIS_B4,
		MediaSizeName.JIS_B5,
		MediaSizeName.JIS_B6,
		MediaSizeName.JIS_B7,
		MediaSizeName.JIS_B8,
		MediaSizeName.JIS_B9,
		MediaSizeName.LEDGER,
		MediaSizeName.MONARCH_ENVELOPE,
		MediaSizeName.NA_10X13_ENVELOPE,
		MediaSizeName.NA_10X14_ENVELOPE,
		MediaSizeName.NA_10X15_ENVELOPE,
		MediaSizeName.NA_5X7,
		MediaSizeName.NA_6X9_ENVELOPE,
		MediaSizeName.NA_7X9_ENVELOPE,
		MediaSizeName.NA_8X10,
		MediaSizeName.NA_9X11_ENVELOPE,
		MediaSizeName.NA_9X12_ENVELOPE,
		MediaSizeName.NA_LEGAL,
		MediaSizeName.NA_LETTER,
		MediaSizeName.NA_NUMBER_10_ENVELOPE,
		MediaSizeName.NA_NUMBER_11_ENVELOPE,
		MediaSizeName.NA_NUMBER_12_ENVELOPE,
		MediaSizeName.NA_NUMBER_14_ENVELOPE,
		MediaSizeName.NA_NUMBER_9_ENVELOPE,
		MediaSizeName.PERSONAL_ENVELOPE,
		MediaSizeName.QUARTO,
		MediaSizeName.TABLOID
	};

	/**
	 * Each string is computed once when the class initialises, and the entries follow the same
	 * order as mediaSizeNames.
	 */
	public static String[] mediaSizeNameStrings = {
		MediaSizeName.A.toString(),
		MediaSizeName.B.toString(),
		MediaSizeName.C.toString(),
		MediaSizeName.D.toString(),
		MediaSizeName.E.toString(),
		MediaSizeName.EXECUTIVE.toString(),
		MediaSizeName.FOLIO.toString(),
		MediaSizeName.INVOICE.toString(),
		MediaSizeName.ISO_A0.toString(),
		MediaSizeName.ISO_A1.toString(),
		MediaSizeName.ISO_A10.toString(),
		MediaSizeName.ISO_A2.toString(),
		MediaSizeName.ISO_A3.toString(),
		MediaSizeName.ISO_A4.toString(),
		MediaSizeName.ISO_A5.toString(),
		MediaSizeName.ISO_A6.toString(),
		MediaSizeName.ISO_A7.toString(),
		MediaSizeName.ISO_A8.toString(),
		MediaSizeName.ISO_A9.toString(),
		MediaSizeName.ISO_B0.toString(),
		MediaSizeName.ISO_B1.toString(),
		MediaSizeName.ISO_B10.toString(),
		MediaSizeName.ISO_B2.toString(),
		MediaSizeName.ISO_B3.toString(),
		MediaSizeName.ISO_B4.toString(),
		MediaSizeName.ISO_B5.toString(),
		MediaSizeName.ISO_B6.toString(),
		MediaSizeName.ISO_B7.toString(),
		MediaSizeName.ISO_B8.toString(),
		MediaSizeName.ISO_B9.toString(),
		MediaSizeName.ISO_C0.toString(),
		MediaSizeName.ISO_C1.toString(),
		MediaSizeName.ISO_C2.toString(),
		MediaSizeName.ISO_C3.toString(),
		MediaSizeName.ISO_C4.toString(),
		MediaSizeName.ISO_C5.toString(),
		MediaSizeName.ISO_C6.toString(),
		MediaSizeName.ISO_DESIGNATED_LONG.toString(),
		MediaSizeName.ITALY_ENVELOPE.toString(),
		MediaSizeName.JAPANESE_DOUBLE_POSTCARD.toString(),
		MediaSizeName.JAPANESE_POSTCARD.toString(),
		MediaSizeName.JIS_B0.toString(),
		MediaSizeName.JIS_B1.toString(),
		MediaSizeName.JIS_B10.toString(),
		MediaSizeName.JIS_B2.toString(),
		MediaSizeName.JIS_B3.toString(),
		MediaSizeName.JIS_B4.toString(),
		MediaSizeName.JIS_B5.toString(),
		MediaSizeName.JIS_B6.toString(),
		MediaSizeName.JIS_B7.toString(),
		MediaSizeName.JIS_B8.toString(),
		MediaSizeName.JIS_B9.toString(),
		MediaSizeName.LEDGER.toString(),
		MediaSizeName.MONARCH_ENVELOPE.toString(),
		MediaSizeName.NA_10X13_ENVELOPE.toString(),
		MediaSizeName.NA_10X14_ENVELOPE.toString(),
		MediaSizeName.NA_10X15_ENVELOPE.toString(),
		MediaSizeName.NA_5X7.toString(),
		MediaSizeName.NA_6X9_ENVELOPE.toString(),
		MediaSizeName.NA_7X9_ENVELOPE.toString(),
		MediaSizeName.NA_8X10.toString(),
		MediaSizeName.NA_9X11_ENVELOPE.toString(),
		MediaSizeName.NA_9X12_ENVELOPE.toString(),
		MediaSizeName.NA_LEGAL.toString(),
		MediaSizeName.NA_LETTER.toString(),
		MediaSizeName.NA_NUMBER_10_ENVELOPE.toString(),
		MediaSizeName.NA_NUMBER_11_ENVELOPE.toString(),
		MediaSizeName.NA_NUMBER_12_ENVELOPE.toString(),
		MediaSizeName.NA_NUMBER_14_ENVELOPE.toString(),
		MediaSizeName.NA_NUMBER_9_ENVELOPE.toString(),
		MediaSizeName.PERSONAL_ENVELOPE.toString(),
		MediaSizeName.QUARTO.toString(),
		MediaSizeName.TABLOID.toString()
	};

	/**
	 * Builds a new PageAttributes on every call and returns the toString of its default media.
	 */
	public static String getDefaultPageType() {
		return new PageAttributes().getMedia().toString();
	}

	/**
	 * Returns the MediaSize of the first listed name whose toString equals sizeName exactly, so
	 * "iso-a4" finds ISO_A4. The result is null when no name matches, including when sizeName is
	 * null, because equals(null) is false. It can also be null when the library has no size for a
	 * matched name.
	 */
	public static MediaSize getMediaSizeFromName(String sizeName) {
		for (int i = 0; i < mediaSizeNames.length; i++) {
			MediaSizeName name = mediaSizeNames[i];
			// The comparison is exact and case-sensitive, so "ISO-A4" does not match "iso-a4".
			if (name.toString().equals(sizeName)) {
				return MediaSize.getMediaSizeForName(name);
			}
		}
		return null;
	}

	/**
	 * Returns a new raw Vector of strings, in array order, for the names the library can turn into
	 * a MediaSize. Names that have no size are left out.
	 */
	public static Vector getValidatedMediaSizeNames() {
		Vector vector = new Vector();
		for (int i = 0; i < mediaSizeNames.length; i++) {
			if (MediaSize.getMediaSizeForName(mediaSizeNames[i]) != null) {
				// The string is taken from the parallel array at the same index instead of calling
				// toString again.
				vector.add(mediaSizeNameStrings[i]);
			}
		}
		return vector;
	}
}
