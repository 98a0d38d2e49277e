package com.klg.jclass.util;

import java.util.StringTokenizer;

/**
 * Converts strings from property files and XML attributes to values, with a fallback for
 * missing or malformed text.
 */
public class JCTypeConverter {

	/**
	 * Returns the number in the string, or the default when it is null or not a number.
	 */
	public static double toDouble(String s, double def) {
		if (s == null)
			return def;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Returns the integer in the string, or the default when it is null or not an integer.
	 */
	public static int toInt(String s, int def) {
		if (s == null)
			return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Returns true for "true" and false for "false", ignoring case and surrounding blanks; the
	 * default for anything else.
	 */
	public static boolean toBoolean(String s, boolean def) {
		if (s == null)
			return def;
		s = s.trim();
		if (s.equalsIgnoreCase("true"))
			return true;
		if (s.equalsIgnoreCase("false"))
			return false;
		return def;
	}

	/**
	 * Returns the integers of a delimited list such as "1,2,3", or null when the string is null
	 * or any item is not an integer.
	 */
	public static int[] toIntList(String s, char delimiter) {
		if (s == null)
			return null;
		StringTokenizer st = new StringTokenizer(s, String.valueOf(delimiter));
		int[] values = new int[st.countTokens()];
		try {
			for (int i = 0; i < values.length; i++)
				values[i] = Integer.parseInt(st.nextToken().trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return values;
	}
}
