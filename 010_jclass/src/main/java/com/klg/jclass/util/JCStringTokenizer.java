package com.klg.jclass.util;

/**
 * Splits a string at a delimiter chosen for each token. A delimiter preceded by the escape
 * character is kept as text (without the escape); escape character 0 turns escaping off.
 */
public class JCStringTokenizer {

	protected String string;
	protected int position;
	protected char escapeChar = '\\';

	public JCStringTokenizer(String string) {
		this.string = string;
		this.position = 0;
	}

	public void setEscapeChar(char c) {
		escapeChar = c;
	}

	/**
	 * Tells whether any text is left.
	 */
	public boolean hasMoreTokens() {
		return position < string.length();
	}

	/**
	 * Returns the text up to the next delimiter, or to the end, and moves past that delimiter.
	 * Two delimiters in a row give an empty token; at the end null is returned.
	 */
	public String nextToken(char delimiter) {
		if (position >= string.length())
			return null;
		StringBuffer token = new StringBuffer();
		while (position < string.length()) {
			char c = string.charAt(position++);
			if (escapeChar != 0 && c == escapeChar && position < string.length()
					&& string.charAt(position) == delimiter) {
				token.append(delimiter);
				position++;
			} else if (c == delimiter) {
				break;
			} else {
				token.append(c);
			}
		}
		return token.toString();
	}
}
