package com.klg.jclass.sreport;

import com.klg.jclass.sreport.render.LocationMarker;
import com.klg.jclass.sreport.render.StandardMacro;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * The generic interface that is used each time a different format of report is
 * produced. Involves all the generic functions applicable to all types of
 * generated reports and thus provides the translation from the JClass Report
 * produced to the required, for example, html, rtf code.<br>The implementation
 * details should be well understood by any developer producing a different
 * format extension to this product.
 * 
 */
public interface Markup {

	/**
	 * Table, row and cell start calls take their layout from the matching info classes. Each has
	 * an end call that takes no arguments.
	 */
	public void startTable(MarkupTableInfo info);

	public void startRow(MarkupTableRowInfo info);

	public void startCell(MarkupTableCellInfo info);

	public void endCell();

	public void endRow();

	public void endTable();

	public void newLine();

	public void newParagraph(JCTextStyle style);

	public void newPage();

	public void newSection();

	public void newColumn();

	public void tab(JCTextStyle style);

	public void print(JCTextStyle style, String text);

	public void beginHyperlink(HyperlinkInfo info);

	public void endHyperlink(HyperlinkInfo info);

	/**
	 * endLocation takes a LocationMarker too, like beginLocation.
	 */
	public void beginLocation(LocationMarker location);

	public void endLocation(LocationMarker info);

	public boolean isStandardMacroSupported(StandardMacro macro);

	public void outputStandardMacro(JCTextStyle style, StandardMacro macro);

	/**
	 * Two overloads take the rule length as a double or as an int.
	 */
	public void hRule(double length, JCTextStyle textStyle,
			JCDrawStyle drawStyle);

	public void hRule(int length, JCTextStyle textStyle, JCDrawStyle drawStyle);

	/**
	 * The source and destination corners follow the rectangle form of Graphics.drawImage, with x1
	 * and y1 added at the end.
	 */
	public boolean outputImage(Image source, int srcX1, int srcY1, int srcX2,
			int srcY2, int dstX1, int dstY1, int dstX2, int dstY2, Color bgcolor,
			ImageObserver observer, int x1, int y1);
}
