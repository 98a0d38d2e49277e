/*
 * Carries one row's settings to Markup.startRow; the background defaults to white, there are no
 * borders by default, and the margins start at zero.
 */
package com.klg.jclass.sreport;

import java.awt.Color;

public class MarkupTableRowInfo {

	public Color background = Color.white;

	public JCDrawStyle topBorder = null;

	public JCDrawStyle bottomBorder = null;

	public boolean lastRow = false;

	public boolean isHeader = false;

	public double topMargin = 0.0;

	public double bottomMargin = 0.0;

	public double leftMargin = 0.0;

	public double rightMargin = 0.0;
}
