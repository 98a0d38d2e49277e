/*
 * Carries one cell's settings to Markup.startCell through public fields set directly: background,
 * spanning, per-side borders and margins, and alignment. By default there is no background, span
 * or border, and margins are zero.
 */
package com.klg.jclass.sreport;

import java.awt.Color;

public class MarkupTableCellInfo {

	public Color background = null;

	public boolean spanned = false;

	public int spanOriginRow = 0;

	public int spanOriginColumn = 0;

	public int spanRows = 0;

	public int spanColumns = 0;

	public JCDrawStyle topBorder = null;

	public JCDrawStyle bottomBorder = null;

	public JCDrawStyle leftBorder = null;

	public JCDrawStyle rightBorder = null;

	public double topMargin = 0.0;

	public double bottomMargin = 0.0;

	public double leftMargin = 0.0;

	public double rightMargin = 0.0;

	public boolean textStyleWritten = false;

	public int alignment = 1;
}
