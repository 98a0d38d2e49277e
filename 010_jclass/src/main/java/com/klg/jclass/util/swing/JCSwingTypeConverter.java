package com.klg.jclass.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

/**
 * Converts colors and fonts to and from the strings kept in property files, INI files and XML
 * attributes.
 * <p>
 * A color is a name of a java.awt.Color constant ("red", "lightGray", case ignored), a hex value
 * ("#RRGGBB" or "0xRRGGBB") or three decimal components ("r,g,b" or "r-g-b").
 * A font is "name-style-size", style being plain, bold, italic or bolditalic, as read by
 * {@link Font#decode}.
 */
public class JCSwingTypeConverter {

	/**
	 * Returns the color, or null when the string is null or not a color.
	 */
	public static Color toColor(String s) {
		return toColor(s, null);
	}

	/**
	 * Returns the color, or the default when the string is null or not a color.
	 */
	public static Color toColor(String s, Color def) {
		if (s == null)
			return def;
		s = s.trim();
		try {
			if (s.startsWith("#"))
				return new Color(Integer.parseInt(s.substring(1), 16));
			if (s.startsWith("0x") || s.startsWith("0X"))
				return new Color(Integer.parseInt(s.substring(2), 16));
			if (s.length() > 0 && Character.isDigit(s.charAt(0))) {
				StringTokenizer st = new StringTokenizer(s, ",-");
				if (st.countTokens() != 3)
					return def;
				int r = Integer.parseInt(st.nextToken().trim());
				int g = Integer.parseInt(st.nextToken().trim());
				int b = Integer.parseInt(st.nextToken().trim());
				return new Color(r, g, b);
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException for bad digits, IllegalArgumentException for out of range
			return def;
		}
		Field[] fields = Color.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Color.class
					&& f.getName().equalsIgnoreCase(s)) {
				try {
					return (Color) f.get(null);
				} catch (IllegalAccessException e) {
					return def;
				}
			}
		}
		return def;
	}

	/**
	 * Returns the color as "r-g-b", which {@link #toColor(String)} reads back; null for null.
	 */
	public static String fromColor(Color c) {
		if (c == null)
			return null;
		return c.getRed() + "-" + c.getGreen() + "-" + c.getBlue();
	}

	/**
	 * Returns the font, or null when the string is null.
	 */
	public static Font toFont(String s) {
		return toFont(s, null);
	}

	/**
	 * Returns the font, or the default when the string is null or blank.
	 */
	public static Font toFont(String s, Font def) {
		if (s == null || s.trim().length() == 0)
			return def;
		return Font.decode(s.trim());
	}

	/**
	 * Returns the font as "name-style-size", which {@link #toFont(String)} reads back; null for
	 * null.
	 */
	public static String fromFont(Font f) {
		if (f == null)
			return null;
		String style;
		if (f.isBold() && f.isItalic())
			style = "bolditalic";
		else if (f.isBold())
			style = "bold";
		else if (f.isItalic())
			style = "italic";
		else
			style = "plain";
		return f.getName() + "-" + style + "-" + f.getSize();
	}
}
