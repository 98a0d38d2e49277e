/*
 * Carries a table's layout to Markup.startTable: column count and widths, border styles,
 * background, alignment and header flag. Arrays and styles default to null and the column count to
 * zero.
 */
package com.klg.jclass.sreport;

import java.awt.Color;

public class MarkupTableInfo {

	public int numColumns = 0;

	public double[] columnWidths = null;

	public double[] columnBorderWidths = null;

	public int alignment = 1;

	public Color background = null;

	public JCDrawStyle rowBorder = null;

	public JCDrawStyle columnBorder = null;

	public JCDrawStyle headerBorder = null;

	public JCDrawStyle topBorder = null;

	public JCDrawStyle bottomBorder = null;

	public JCDrawStyle leftBorder = null;

	public JCDrawStyle rightBorder = null;

	public boolean hasHeader = false;
}
