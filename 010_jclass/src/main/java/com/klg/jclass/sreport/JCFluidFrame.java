package com.klg.jclass.sreport;

import com.klg.jclass.sreport.JCUnit.Dimension;
import com.klg.jclass.sreport.JCUnit.Measure;
import com.klg.jclass.sreport.JCUnit.Point;
import com.klg.jclass.sreport.render.Floatable;
import com.klg.jclass.sreport.render.HRuleMarker;
import com.klg.jclass.sreport.render.ImageRender;
import com.klg.jclass.sreport.render.LocationMarker;
import com.klg.jclass.sreport.render.MacroRender;
import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.StandardMacro;
import com.klg.jclass.sreport.render.SymbolRender;
import com.klg.jclass.sreport.render.TableMarker;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
  * <p>The base class for continuous content frames.
  * <p>Content printed into a fluid frame is collected line by line
  * and drawn in order. Positioned drawing, exact location marks and
  * table segments are not supported; such calls are handled according
  * to the document's unsupported operation action.
  */
public class JCFluidFrame extends JCFrame implements Cloneable, Floatable {
	/**
	  * internal field
	  */
	protected boolean pendingLocationClose = false;
	/**
	  * internal field
	  */
	protected LocationMarker pendingLocationMarker = null;

	/**
	  * Constructs an empty flow frame.
	  */
	public JCFluidFrame() {
		super();
	}

	/**
	  * Copy constructor.
	  * @param sourceFrame the flow frame to copy
	  */
	public JCFluidFrame(JCFrame sourceFrame) {
		// do an internal flush, and render the current line
		if (sourceFrame.info.currentLine.size() > 0)
			sourceFrame.doLineBreak(sourceFrame.info.currentTextStyle, false);
		// set up basic fields
		name = sourceFrame.name;
		// The source's line is flushed before any field is read. The copy gets a fresh JCFlowInfo
		// and takes only frameList and renderList from the source, so content still pending in the
		// source's current line would not reach it. The fields below are plain assignments, so any
		// mutable objects among them are shared with the source.
		document = sourceFrame.document;
		location = sourceFrame.location;
		size = sourceFrame.size;
		color = sourceFrame.color;
		background = sourceFrame.background;
		layoutStatus = sourceFrame.layoutStatus;
		border = sourceFrame.border;
		contentsRotation = sourceFrame.contentsRotation;
		columnCount = sourceFrame.columnCount;
		columnSpace = sourceFrame.columnSpace;
		columnWidth = sourceFrame.columnWidth;
		columnHeight = sourceFrame.columnHeight;
		margin = sourceFrame.margin;
		clipMask = sourceFrame.clipMask;
		yExtent = sourceFrame.yExtent;
		hyperlinkInfo = sourceFrame.hyperlinkInfo;
		trackingUnionRect = sourceFrame.trackingUnionRect;
		floatAlignment = sourceFrame.floatAlignment;
		page = sourceFrame.page;
		headerFooterType = sourceFrame.headerFooterType;

		// create a new flow info object and copy the subframes from the source
		info = new JCFlowInfo();
		// Subframes are cloned one by one into a new list. Adding or removing subframes in either
		// frame afterwards does not affect the other.
		frameList = new Vector();
		JCFrame sourceSubframe = null;
		JCFrame targetSubframe = null;
		ListIterator sourceFrames = sourceFrame.frameList.listIterator();
		while (sourceFrames.hasNext()) {
			sourceSubframe = (JCFrame)sourceFrames.next();
			targetSubframe = (JCFrame)sourceSubframe.clone();
			frameList.add(targetSubframe);
		}

		// calc the effective size and margins, if specified
		if (size != null)
			computeEffectiveSize();
		else
			effectiveSize = null;
		// Effective size and margins are recomputed from the copied values. A null size or margin
		// leaves the matching effective value null.
		if (margin != null)
			computeEffectiveMargins();
		else
			effectiveMargin = null;

		// create the RenderList from copies of the source renders
		renderList = new Vector();
		// Each render in the copy is a separate clone, kept in the source's order.
		Iterator renders = sourceFrame.renderList.iterator();
		while (renders.hasNext())
			renderList.add(((Render)renders.next()).clone());
	}

	/**
	  * Constructs an empty flow frame with a document owner.
	  * @param frameDocument the document object that owns this frame
	  */
	public JCFluidFrame(JCDocument frameDocument) {
		super(frameDocument);
	}

	/**
	  * Constructs a flow frame with a name.
	  * @param frameName the name given to the frame object.
	  */
	public JCFluidFrame(String frameName) {
		super(frameName);
	}

	/**
	  * Constructs a flow frame with a name and a document owner.
	  * @param frameName the name given to the frame object.
	  * @param frameDocument the document object that owns this frame
	  */
	public JCFluidFrame(String frameName, JCDocument frameDocument) {
		super(frameName, frameDocument);
	}

	/**
	  * Constructs a flow frame with a name, location and size.
	  * @param frameName the name given to the frame object.
	  * @param location the location (x-y coordinates)
	  * of the frame's origin point
	  * @param size the dimensions (width and height) of the frame
	  */
	public JCFluidFrame(String frameName, Point location, Dimension size) {
		super(frameName, location, size);
	}

	/**
	  * Constructs a flow frame with a name, location and size.
	  * @param frameName the name given to the frame object.
	  * @param frameDocument the document object that owns this frame
	  * @param location the location (x-y coordinates)
	  * of the frame's origin point
	  * @param size the dimensions (width and height) of the frame
	  */
	public JCFluidFrame(String frameName, JCDocument frameDocument, Point location, Dimension size) {
		super(frameName, frameDocument, location, size);
	}

	/**
	  *  Tests whether the frame is a flow frame.
	  * @return true for flow frame
	  */
	protected boolean isTopOfFrame() {
		// Always true for this frame.
		return true;
	}

	/**
	  * Evaluates a macro, and adds its content to the frame.
	  * If the printer does not support the macro, the document's
	  * unsupported operation action decides whether the call is ignored,
	  * throws <code>OperationNotSupportedException</code>, or goes on.
	  * @param macroTextStyle the text style used to render the contents of the macro
	  * @param textMacro the macro to print
	  * @exception EndOfFrameException if the macro exceeds the frame dimensions
	  */
	public void print(JCTextStyle macroTextStyle, TextMacro textMacro) throws EndOfFrameException {
		// The immutable style becomes both the frame's current text style and the macro's
		// evaluation style.
		JCTextStyle evaluationStyle = macroTextStyle.getImmutable();
		info.currentTextStyle = evaluationStyle;

		// For a StandardMacro, the printer graphics is cast to Markup to ask whether this output
		// supports the macro, so it must implement Markup in that case.
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		if (textMacro instanceof StandardMacro) {
			boolean printMacro = ((Markup)g).isStandardMacroSupported((StandardMacro)textMacro);
			// A supported standard macro is always printed. The action is consulted only when
			// support is missing: 2 throws, 0 drops the macro, and any other value prints it
			// anyway.
			if (!printMacro && document != null) {
				switch (document.getUnsupportedOperationAction()) {
					case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.print(JCTextStyle, TextMacro)", "JCFluidFrame.print(JCTextStyle, TextMacro)not supported with built-in macro " + ((StandardMacro)textMacro).getMacroName() + " for this output type.");
					case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
					default: break;
				}
			}
		} else if (document != null) {
			// User-defined macros are never checked for support. The action alone decides, with
			// the same three outcomes as above.
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.print(JCTextStyle, TextMacro)", "JCFluidFrame.print(JCTextStyle, TextMacro) not supported with user-defined macros for this output type.");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}

		}
		MacroRender labelMacro = new MacroRender(g, textMacro, evaluationStyle);
		// The macro is evaluated now with no flow. updateLayoutStatus evaluates it again with the
		// flow unless its status is already 4.
		labelMacro.evaluateMacro(null, page);
		flowPrint(g, labelMacro, false);
	}
	/**
	 * Prints inline text.
	 * The location is ignored in this class of frame.
	 * @param iTextStyle      the text style used to print the line of text
	 * @param iString          the line to be printed
	 * @param iLocation        the location at which the text
	 *                         will be printed, if the current printer does
	 *                         not require it to be wrapped
	 */
	public void print(JCTextStyle iTextStyle, String iString, JCUnit.Point iLocation) {
		// The location is never used. Action 2 throws, 0 drops the text, and any other value
		// prints it as flowing text, dropping any EndOfFrameException.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.print(JCTextStyle, String, JCUnit.Location)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			print(iTextStyle, iString);
		} catch (EndOfFrameException e) {}
	}
	/**
	 * Prints a table in a flow frame.
	 * @param iTable the table to be printed
	 * @exception EndOfFrameException if the table exceeds the frame dimensions
	 */
	public void print(JCPageTable iTable) throws EndOfFrameException {
		// flow frames ignore location
		info.currentLine.add(new TableMarker(iTable, info.currentTextStyle));
	}
	/**
	 * Prints a table in a flow frame.
	 * @param iTable the table to be printed
	 * @param startRow the position from which printing commences
	 * @param startColumn the position from which printing commences
	 * @exception EndOfFrameException if the table exceeds the frame dimensions
	 */
	public void print(JCPageTable iTable, int startRow, int startColumn) throws EndOfFrameException {
		// This overload never prints. Action 2 throws, and every other action returns with no
		// effect.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.print(JCPageTable, int, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// not supported in flow frames
	}
	/**
	 * Prints a segment of a table in a flow frame.
	 * @param iTable the table to be printed
	 * @param startRow the position from which printing commences
	 * @param startColumn the position from which printing commences
	 * @param endRow the row position at which printing ends
	 * @param endColumn the column position at which printing ends
	 * @exception EndOfFrameException if the table exceeds the frame dimensions
	 */
	public void print(JCPageTable iTable, int startRow, int startColumn, int endRow, int endColumn) throws EndOfFrameException {
		// Ranged table segments are never printed here. Only action 2 has an effect, which is to
		// throw.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.print(JCPageTable, int, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// not supported in flow frames
	}
	/**
	 * Prints a segment of a "floating" table (see JCFlowTable for details).
	 * @param iTable the table to be printed
	 * @param startRow the position from which printing commences
	 * @param startColumn the position from which printing commences
	 * @param endRow the row position at which printing ends
	 * @param endColumn the column position at which printing ends
	 * @param showHeaderRowOrColumn show row/column headings ?
	 * @exception EndOfFrameException if the table exceeds the frame dimensions
	 */
	public void print(JCFlowTable iTable, int startRow, int startColumn, int endRow, int endColumn, boolean showHeaderRowOrColumn) throws EndOfFrameException {
		// Floating table segments are never printed here. Only action 2 has an effect, which is to
		// throw.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.print(JCPageTable, int, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// not supported in flow frames
	}
	/**
	 * Aligns the cursor at the next tab stop.
	 * @param iTextStyle the text style used to render the space
	 */
	public void tab(JCTextStyle iTextStyle) {
		// A tab is kept as a SymbolRender of type 1 in the current line. No tab position is
		// computed, and nextTab returns null in this frame.
		SymbolRender tab = new SymbolRender(1, iTextStyle);
		info.currentLine.add(tab);
	}
	/**
	  * Returns the next tab stop after the cursor position.
	  * Not available in a fluid frame.
	  * @param textStyle the current text style
	  * @return always null
	  */
	public JCTab nextTab(JCTextStyle textStyle) {
		// The action decides only whether an exception is thrown; the result is null every time.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.nextTab(JCTextStyle)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return null;
				default: break;
			}
		}
		return null;
	}
	/**
	 * Prints a java.awt.Image, using the default float alignment type.
	 * To specify a different float alignment type for this image, use
	 * the overloaded form.
	 * @param float_image image to embed in float frame
	 */
	public void floatImage(Image float_image) {
		// The action is checked here and again in floatItem. Action 0 drops the image. The -1
		// alignment makes floatItem use its default of 4.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatImage(Image)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, -1, null);
	}
	/**
	 * Prints a java.awt.Image, using the specified float alignment type.
	 * @param float_image image to embed in float frame
	 * @param float_alignment float alignment for embedded image
	 */
	public void floatImage(Image float_image, int float_alignment) {
		// The caller's alignment is passed on unchanged; a negative value still falls back to 4 in
		// floatItem.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatImage(Image, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, float_alignment, null);
	}
	/**
	 * Prints a java.awt.Image, using the default float alignment type.
	 * @param float_image image to embed in float frame
	 * @param float_dimension dimension of image to embed
	 */
	public void floatImage(Image float_image, Dimension float_dimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatImage(Image, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, -1, float_dimension);
	}
	/**
	 * Prints a java.awt.Image, using the specified float alignment type.
	 * @param float_image image to embed in float frame
	 * @param float_alignment float alignment for embedded image
	 * @param float_dimension dimension of image to embed
	 */
	public void floatImage(Image float_image, int float_alignment, Dimension float_dimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatImage(Image, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, float_alignment, float_dimension);
	}
	/**
	 * Prints a java.swing.Icon, using the default float alignment type.
	 * To specify a different float alignment type for this icon, use
	 * the overloaded form.
	 * @param float_image icon to embed in float frame
	 */
	public void floatIcon(Icon float_image) {
		// The same rules apply as for floatImage: the action is checked twice, and -1 selects
		// alignment 4.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatIcon(Icon)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, -1, null);
	}
	/**
	 * Prints a java.swing.Icon, using the specified float alignment type.
	 * @param float_image icon to embed in float frame
	 * @param float_alignment float alignment for embedded icon
	 */
	public void floatIcon(Icon float_image, int float_alignment) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatIcon(Icon, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, float_alignment, null);
	}
	/**
	 * Prints a java.swing.Icon, using the default float alignment type.
	 * @param float_image icon to embed in float frame
	 * @param float_dimension dimension of icon to embed
	 */
	public void floatIcon(Icon float_image, Dimension float_dimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatIcon(Icon, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, -1, float_dimension);
	}
	/**
	 * Prints a java.swing.Icon, using the specified float alignment type.
	 * @param float_image icon to embed in float frame
	 * @param float_alignment float alignment for embedded icon
	 * @param float_dimension dimension of icon to embed
	 */
	public void floatIcon(Icon float_image, int float_alignment, Dimension float_dimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatIcon(Icon, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, float_alignment, float_dimension);
	}
	/**
	 * Prints a java.awt.Component, using the default float alignment type.
	 * To specify a different float alignment type for this component, use
	 * the overloaded form.
	 * @param float_image component to embed in float frame
	 */
	public void floatComponent(Component float_image) {
		// The same rules apply as for floatImage: the action is checked twice, and -1 selects
		// alignment 4.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatComponent(Component)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, -1, null);
	}
	/**
	 * Prints a java.awt.Component, using the specified float alignment type.
	 * @param float_image component to embed in float frame
	 * @param float_alignment float alignment for embedded component
	 */
	public void floatComponent(Component float_image, int float_alignment) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatComponent(Component, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, float_alignment, null);
	}
	/**
	 * Prints a java.awt.Component, using the default float alignment type.
	 * @param float_image component to embed in float frame
	 * @param float_dimension dimension of component to embed
	 */
	public void floatComponent(Component float_image, Dimension float_dimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatComponent(Component, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, -1, float_dimension);
	}
	/**
	 * Prints a java.awt.Component, using the specified float alignment type.
	 * @param float_image component to embed in float frame
	 * @param float_alignment float alignment for embedded component
	 * @param float_dimension dimension of component to embed
	 */
	public void floatComponent(Component float_image, int float_alignment, Dimension float_dimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatComponent(Component, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// print the image immediately. no floating in a fluid frame.
		floatItem(float_image, float_alignment, float_dimension);
	}
	/**
	 * Embeds an Image, Icon or Component directly in the current line,
	 * applying the document's overflow rules if it does not fit.
	 * @param floatObject the object to embed
	 * @param float_alignment float alignment for the embedded object
	 * @param float_dimension dimension of the object to embed, or null
	 */
	protected void floatItem(Object floatObject, int float_alignment, Dimension float_dimension) {
		// Anything other than an Image, Icon or Component is dropped without notice, before the
		// unsupported operation action is consulted.
		if (!(floatObject instanceof Image) && !(floatObject instanceof Icon) && !(floatObject instanceof Component))
			return;
		// The floatImage, floatIcon and floatComponent methods check the action already. Repeating
		// the check here gives direct callers and subclasses the same rule: action 2 throws, and
		// action 0 embeds nothing. Below, a negative float_alignment, as passed by the overloads
		// without one, becomes 4.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.floatItem(Object, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// manually embed the object. that way, errors passed up.
		if (float_alignment < 0)
			float_alignment = 4;

		// Names queued in floatMarkerList become ordinary next-location marks before the item is
		// added, so they land just ahead of it in the line. The queue is then emptied so the marks
		// are not applied a second time.
		for (int j = 0; j < info.floatMarkerList.size(); ++j) {
			LocationMarker marker = (LocationMarker)info.floatMarkerList.get(j);
			markNextLocation(marker.getLocationName());
		}
		info.floatMarkerList.clear();

		// An EndOfFrameException from embedding that is not handled by the overflow rules is
		// dropped. In that case the item is not placed and this method does not throw.
		try {
			// When a dimension is given, the object is placed at that size. Otherwise its natural
			// size is used.
			if (float_dimension != null) {
				if (floatObject instanceof Image)
					embedImage(info.currentTextStyle, (Image)floatObject, float_alignment, float_dimension);
				else if (floatObject instanceof Icon)
					embedIcon(info.currentTextStyle, (Icon)floatObject, float_alignment, float_dimension);
				else if (floatObject instanceof Component)
					embedComponent(info.currentTextStyle, (Component)floatObject, float_alignment, float_dimension);
			} else {
				if (floatObject instanceof Image)
					embedImage(info.currentTextStyle, (Image)floatObject, float_alignment);
				else if (floatObject instanceof Icon)
					embedIcon(info.currentTextStyle, (Icon)floatObject, float_alignment);
				else if (floatObject instanceof Component)
					embedComponent(info.currentTextStyle, (Component)floatObject, float_alignment);
			}
		} catch (ObjectWillNotFitException e) {
			// embed failed. Apply the overflow rules.
			OverflowRules iRules = null;
			// Without a document a default OverflowRules is used. The divide branch needs the
			// document's flow, so it never places anything in that case.
			if (document != null)
				iRules = document.getOverflowRules();
			else
				iRules = new OverflowRules();

			// The order of tests matters: the fit methods are checked before float method 0, and
			// both before the divide methods. embedFittedItem and embedTruncatedItem consult the
			// unsupported operation action again.
			if (iRules.isFloatMethodFit()) {
				embedFittedItem(info.currentTextStyle, floatObject, float_alignment, float_dimension, iRules.getFloatMethod());
			} else if (iRules.getFloatMethod() == OverflowRules.TRUNCATE) {
				// An EndOfFrameException from truncation is dropped, and the item is then not
				// placed.
				try {
					embedTruncatedItem(info.currentTextStyle, floatObject, float_alignment, float_dimension);
				} catch (EndOfFrameException e1) {
				}
			} else if (iRules.isFloatMethodDivide()) {
				// Dividing needs the document's flow. With no document or no flow, the item is
				// dropped. Only float method 5 binds the divided item to the next page.
				if (document != null) {
					JCFlow iFlow = document.getFlow();
					if (iFlow != null) {
						boolean bindToNextPage = (iRules.getFloatMethod() == OverflowRules.DIVIDE_HORIZONTAL);
						iFlow.embedDividedItem(floatObject, info.currentTextStyle.getAlignment(), float_alignment, float_dimension, null, bindToNextPage, iRules);
					}
				}
			}
		} catch (EndOfFrameException efe) {
		}
	}
	/**
	 * internal method - embeds a layout slave in the flow layout
	 */
	protected void addFloat(ImageRender r) {
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedImage(JCTextStyle embedStyle, Image embedImage) throws EndOfFrameException {
		// The natural size is read through an ImageIcon, which loads the image first, and the
		// pixel counts are taken as points. A 144 by 72 pixel image is 144pt by 72pt, and it fits
		// any column at least that wide and tall.
		info.currentTextStyle = embedStyle;
		Icon icon;
		icon = new ImageIcon(embedImage);
		Dimension d = new Dimension(JCUnit.POINTS, icon.getIconWidth(), icon.getIconHeight());
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedImage, d, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		// Only a size strictly larger than the column fails; an equal size fits. The render is
		// built before the test so the exception can carry it together with info.
		if (d.getWidth().greaterThan(columnWidth) || d.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedImage(JCTextStyle embedStyle, Image embedImage, int valign) throws EndOfFrameException {
		info.currentTextStyle = embedStyle;
		Icon icon;
		icon = new ImageIcon(embedImage);
		Dimension d = new Dimension(JCUnit.POINTS, icon.getIconWidth(), icon.getIconHeight());
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedImage, d, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		// Only a positive valign is applied. Zero or a negative value keeps the render's default
		// alignment.
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		if (d.getWidth().greaterThan(columnWidth) || d.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedImage(JCTextStyle embedStyle, Image embedImage, Dimension dimension) throws EndOfFrameException {
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedImage, dimension, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		// When the printer cannot scale images itself, the render is asked to scale the image to
		// the given dimension.
		embed.setScaleImage(!document.getPrinter().isImageScalable());
		// The test uses the requested dimension, not the image's pixel size.
		if (dimension.getWidth().greaterThan(columnWidth) || dimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedImage(JCTextStyle embedStyle, Image embedImage, int valign, Dimension dimension) throws EndOfFrameException {
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedImage, dimension, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		embed.setScaleImage(!document.getPrinter().isImageScalable());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		if (dimension.getWidth().greaterThan(columnWidth) || dimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon) throws EndOfFrameException {
		// Icon sizes are taken in pixels as points, the same as for images.
		info.currentTextStyle = embedStyle;
		Dimension d = new Dimension(JCUnit.POINTS, embedIcon.getIconWidth(), embedIcon.getIconHeight());
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedIcon, d, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (d.getWidth().greaterThan(columnWidth) || d.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon, int valign) throws EndOfFrameException {
		info.currentTextStyle = embedStyle;
		Dimension d = new Dimension(JCUnit.POINTS, embedIcon.getIconWidth(), embedIcon.getIconHeight());
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedIcon, d, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		if (d.getWidth().greaterThan(columnWidth) || d.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon, Dimension dimension) throws EndOfFrameException {
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedIcon, dimension, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		embed.setScaleImage(!document.getPrinter().isImageScalable());
		if (dimension.getWidth().greaterThan(columnWidth) || dimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon, int valign, Dimension dimension) throws EndOfFrameException {
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedIcon, dimension, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		embed.setScaleImage(!document.getPrinter().isImageScalable());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		if (dimension.getWidth().greaterThan(columnWidth) || dimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent) throws EndOfFrameException {
		// checkComponent runs before the current text style is changed. If it throws, the style
		// stays as it was.
		checkComponent(embedComponent);
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		// sizeComponent is given 0 by 0 here, and the size it returns is used for both the render
		// and the fit test.
		Dimension d = sizeComponent(embedComponent, g, 0, 0);
		ImageRender embed = new ImageRender(embedComponent, d, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (d.getWidth().greaterThan(columnWidth) || d.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent, int valign) throws EndOfFrameException {
		checkComponent(embedComponent);
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		Dimension d = sizeComponent(embedComponent, g, 0, 0);
		ImageRender embed = new ImageRender(embedComponent, d, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		if (d.getWidth().greaterThan(columnWidth) || d.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent, Dimension dimension) throws EndOfFrameException {
		checkComponent(embedComponent);
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		// The requested size is converted to points and cast to int for sizeComponent, which
		// truncates: 100.8pt becomes 100. The returned size is ignored. The render and the fit
		// test use the original dimension.
		sizeComponent(embedComponent, g, (int)JCUnit.getAsPoints(dimension.units, dimension.width), (int)JCUnit.getAsPoints(dimension.units, dimension.height));
		ImageRender embed = new ImageRender(embedComponent, dimension, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (dimension.getWidth().greaterThan(columnWidth) || dimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent, int valign, Dimension dimension) throws EndOfFrameException {
		checkComponent(embedComponent);
		info.currentTextStyle = embedStyle;
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		sizeComponent(embedComponent, g, (int)JCUnit.getAsPoints(dimension.units, dimension.width), (int)JCUnit.getAsPoints(dimension.units, dimension.height));
		ImageRender embed = new ImageRender(embedComponent, dimension, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		if (dimension.getWidth().greaterThan(columnWidth) || dimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * @exception EndOfFrameException if object does not fit
	 */
	protected void embedPartialItem(JCTextStyle embedStyle, Object embedItem, int valign, Dimension displayDimension, Point location, Dimension bitmapDimension) throws EndOfFrameException {
		// Objects other than an Image, Icon or Component are ignored before any state changes.
		if (!(embedItem instanceof Image) && !(embedItem instanceof Icon) && !(embedItem instanceof Component))
			return;
		if (embedItem instanceof Component)
			checkComponent((Component)embedItem);

		info.currentTextStyle = embedStyle;
		Dimension d = sizeItem(embedItem, displayDimension);
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		ImageRender embed = new ImageRender(embedItem, d, embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		embed.setScaleImage(!document.getPrinter().isImageScalable());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		// Only the region starting at location with size bitmapDimension is drawn. The fit test
		// below is made against bitmapDimension, not against the display size d.
		embed.setDrawRegion(location, bitmapDimension);
		if (bitmapDimension.getWidth().greaterThan(columnWidth) || bitmapDimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		else
			flowPrint(g, embed, false);
	}
	/**
	 * Not available in a fluid frame.
	 */
	public void embedFittedImage(JCTextStyle embedStyle, Image embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		// The action is checked here and again in embedFittedItem. Action 0 stops at the first
		// check.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedFittedImage(JCTextStyle Image, int, JCUnit.Dimension, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		embedFittedItem(embedStyle, embedObject, float_alignment, embedDimension, fitMethod);
	}
	public void embedFittedIcon(JCTextStyle embedStyle, Icon embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedFittedIcon(JCTextStyle Icon, int, JCUnit.Dimension, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		embedFittedItem(embedStyle, embedObject, float_alignment, embedDimension, fitMethod);
	}
	public void embedFittedComponent(JCTextStyle embedStyle, Component embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedFittedComponent(JCTextStyle Component, int, JCUnit.Dimension, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		embedFittedItem(embedStyle, embedObject, float_alignment, embedDimension, fitMethod);
	}
	protected void embedFittedItem(JCTextStyle embedStyle, Object embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		// Every path into fitting, including floatItem's overflow handling, goes through this
		// check before the inherited fitting runs.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedFittedItem(JCTextStyle Object, int, JCUnit.Dimension, int)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		super.embedFittedItem(embedStyle, embedObject, float_alignment, embedDimension, fitMethod);
	}
	/**
	 * Not available in a fluid frame.
	 */
	public void embedTruncatedImage(JCTextStyle embedStyle, Image embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedTruncatedImage(JCTextStyle Image, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		embedTruncatedItem(embedStyle, embedObject, float_alignment, embedDimension);
	}
	public void embedTruncatedIcon(JCTextStyle embedStyle, Icon embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedTruncatedIcon(JCTextStyle Icon, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		embedTruncatedItem(embedStyle, embedObject, float_alignment, embedDimension);
	}
	public void embedTruncatedComponent(JCTextStyle embedStyle, Component embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedTruncatedComponent(JCTextStyle Component, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		embedTruncatedItem(embedStyle, embedObject, float_alignment, embedDimension);
	}
	protected void embedTruncatedItem(JCTextStyle embedStyle, Object embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		// Every path into truncation, including floatItem's overflow handling, goes through this
		// check before the inherited truncation runs.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.embedTruncatedItem(JCTextStyle Object, int, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		super.embedTruncatedItem(embedStyle, embedObject, float_alignment, embedDimension);
	}
	/**
	 * internal method
	 */
	protected Dimension calcOverflowSize(int lineCount, Dimension embedDimension) {
		// Column width and height are passed in points, so the overflow size is measured against
		// one column rather than the whole frame.
		return calcOverflowSize(lineCount, embedDimension, columnWidth.getAs(JCUnit.POINTS), columnHeight.getAs(JCUnit.POINTS));
	}
	/**
	 * Pastes an image. In a fluid frame the location is ignored and the
	 * image is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pasteImage(Image embedObject, Point location) {
		// The location is never used; the image joins the current line in the current text style.
		// An EndOfFrameException is dropped, and the paste methods apply no overflow rules, unlike
		// floatItem.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pasteImage(Image JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			embedImage(info.currentTextStyle, embedObject);
		} catch (EndOfFrameException eofe) {
			// do nothing
		}
	}
	/**
	 * Pastes an image. In a fluid frame the location is ignored and the
	 * image is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pasteImage(Image embedObject, Dimension dimension, Point location) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pasteImage(Image JCUnit.Dimension, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			embedImage(info.currentTextStyle, embedObject, dimension);
		} catch (EndOfFrameException eofe) {
			// do nothing
		}
	}
	/**
	 * Pastes an Icon. In a fluid frame the location is ignored and the
	 * icon is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pasteIcon(Icon embedObject, Point location) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pasteIcon(Icon JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			embedIcon(info.currentTextStyle, embedObject);
		} catch (EndOfFrameException eofe) {
			// do nothing
		}
	}
	/**
	 * Pastes an Icon. In a fluid frame the location is ignored and the
	 * icon is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pasteIcon(Icon embedObject, Dimension dimension, Point location) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pasteIcon(Icon JCUnit.Dimension, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			embedIcon(info.currentTextStyle, embedObject, dimension);
		} catch (EndOfFrameException eofe) {
			// do nothing
		}
	}
	/**
	 * Pastes a Component. In a fluid frame the location is ignored and the
	 * component is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pasteComponent(Component embedObject, Point location) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pasteComponent(Component JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			embedComponent(info.currentTextStyle, embedObject);
		} catch (EndOfFrameException eofe) {
			// do nothing
		}
	}
	/**
	 * Pastes a Component. In a fluid frame the location is ignored and the
	 * component is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pasteComponent(Component embedObject, Dimension dimension, Point location) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pasteComponent(Component JCUnit.Dimension, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			embedComponent(info.currentTextStyle, embedObject, dimension);
		} catch (EndOfFrameException eofe) {
			// do nothing
		}
	}
	/**
	 * Pastes a region from an image. In a fluid frame the location is ignored
	 * and the region is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pastePartialImage(Image embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		// The action is checked here and again in pastePartialItem.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pastePartialImage(Image JCUnit.Dimension, JCUnit.Point, JCUnit.Point, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		pastePartialItem(embedObject, displayDimension, location, bitmapLocation, bitmapDimension);
	}
	/**
	 * Pastes a region from an Icon. In a fluid frame the location is ignored
	 * and the region is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pastePartialIcon(Icon embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pastePartialIcon(Icon JCUnit.Dimension, JCUnit.Point, JCUnit.Point, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		pastePartialItem(embedObject, displayDimension, location, bitmapLocation, bitmapDimension);
	}
	/**
	 * Pastes a region from a Component. In a fluid frame the location is ignored
	 * and the region is embedded in the current line.
	 * @param location  the origin point from which to paste the bitmap
	 */
	public void pastePartialComponent(Component embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pastePartialComponent(Component JCUnit.Dimension, JCUnit.Point, JCUnit.Point, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		pastePartialItem(embedObject, displayDimension, location, bitmapLocation, bitmapDimension);
	}
	/**
	 * location is not used. bitmapLocation selects the region, and -1 means no vertical alignment
	 * is set.
	 */
	protected void pastePartialItem(Object embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.pastePartialItem(Object JCUnit.Dimension, JCUnit.Point, JCUnit.Point, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		try {
			embedPartialItem(info.currentTextStyle, embedObject, -1, displayDimension, bitmapLocation, bitmapDimension);
		} catch (EndOfFrameException eofe) {
			// do nothing
		}
	}
	/**
	 * Prints a horizontal rule on its own line, using the specified
	 * line style as the rule style.
	 * @param italicTextStyle the text style to use in printing the next line.
	 * @param iStroke use the specified line drawing attributes (e.g. linestyle, etc)
	 * @param lineWidth the width of the rule
	 * @see JCDrawStyle
	 *
	 * @exception EndOfFrameException if more lines will not fit or the frame exceeds the page
	 */
	public void hRule(JCTextStyle italicTextStyle, JCDrawStyle iStroke, Measure lineWidth) throws EndOfFrameException {
		if (document != null) {
			OutputProperties outputProperties = document.getOutputProperties();
			// RTF output at compatibility level 2 gets no rule. Action 0 ignores the call
			// entirely, 2 throws, and any other value only ends a non-empty line, so the following
			// content still starts on a new line.
			if (outputProperties instanceof RTFOutputProperties) {
				if (((RTFOutputProperties)outputProperties).getCompatibilityLevel() == RTFOutputProperties.COMPATIBILITY_WORD_97) {
					switch (document.getUnsupportedOperationAction()) {
						case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.hRule(JCTextStyle, JCDrawStyle, JCUnit.Measure)");
						case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
						default:
							if (info.currentLine.size() != 0)
								newLine(italicTextStyle);
							return;
					}
				}
			}
		}
		// A non-empty line is ended first so the rule sits on a line of its own.
		if (info.currentLine.size() != 0)
			newLine(italicTextStyle);
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		HRuleMarker rule = new HRuleMarker(italicTextStyle, iStroke, lineWidth);
		flowPrint(g, rule, false);
		// The break after the rule makes the next content start below it.
		if (info.currentLine.size() != 0)
			doLineBreak(italicTextStyle, false);
	}
	/**
	 * internal method - performs a line break in a JCFluidFrame object
	 */
	protected void doLineBreak(JCTextStyle textStyle, boolean breakDueToOverflow, boolean hyphenated) {
		// Only a frame listed in its page's flowFrameList draws straight away. A frame with no
		// page, or one not yet on its page, moves the line into renderList so it can be drawn
		// later or carried to the next page. Either way the current line ends up empty. textStyle,
		// breakDueToOverflow and hyphenated do not change the result here.
		JCPage itsPage = page;
		if (itsPage != null && itsPage.flowFrameList.contains(this)) {
			// print all riders in alignment order
			renderLine();
		} else {
			// store for printing later, or for continuation on next page
			Iterator renders = info.currentLine.iterator();
			while (renders.hasNext()) {
				renderList.add((Render)renders.next());
			}
			// The line must be cleared after its renders are moved, or the same renders would be
			// appended again at the next break.
			info.currentLine.clear();
		}
	}
	/**
	 * renderLine: draws the current line and clears it
	 */
	protected void renderLine() {
		// print all riders in alignment order
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		// Drawing goes through draw(Graphics2D, List) so hyperlink and location markup applies to
		// the line. The line is cleared only after it has been drawn.
		draw(g, info.currentLine);
		info.currentLine.clear();
	}
	/**
	 * internal method
	 */
	protected void newColumn(JCTextStyle textStyle, boolean isForced) throws EndOfFrameException {
		// A forced break ends the current line first, so pending content stays in the column it
		// was printed in.
		if (isForced)
			newLine(textStyle);
		Graphics2D g = (Graphics2D)document.getPrinterGraphics();
		// Only Markup output is told about the new column. Other graphics get nothing beyond the
		// forced line break.
		if (g instanceof Markup)
			((Markup)g).newColumn();
	}
	/**
	 * calculates the distance from the frame's edge to the
	 * wrapping point at the start of the next printed line
	 * @return     the location at which to place the cursor
	 *             to start embedding a new line
	 */
	public Measure getFirstLineOffset(JCTextStyle textStyle) {
		// The offset is always zero points, whatever the style.
		return new Measure(JCUnit.POINTS, 0.0); // no first line offset in a fluid frame
	}
	/**
	 * Add local floats that should be added to the rider list
	 * prior to drawing the next line on the page. Not available in a fluid frame.
	 * @param iRiderList
	 */
	public void addFloats(List iRiderList) {
		// Nothing is ever added to iRiderList. Only action 2 has an effect, which is to throw.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.addfloats(List)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// do nothing; no local floats in a fluid frame
	}
	/**
	 * Add local floats that should be added to the rider list
	 * prior to drawing the next line on the page. Not available in a fluid frame.
	 * @param iFlowInfo
	 */
	public void addFloats(JCFlowInfo iFlowInfo) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.addfloats(JCFlowInfo)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// do nothing; no local floats in a fluid frame
	}
	/**
	 * Marks a location in frame space. Not available in a fluid frame.
	 * @param name use to navigate to this location
	 * @param p   location at which name will be placed
	 * @see #markExactPageLocation
	 */
	public void markExactLocation(String name, Point p) {
		// No mark is ever recorded. Only action 2 has an effect, which is to throw.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.markExactLocation(String, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// do nothing; location marks not supported in a fluid frame
	}
	/**
	 * Marks a location in page space. Not available in a fluid frame.
	 * @param name use to navigate to this location
	 * @param p   location at which name will be placed
	 * @see #markExactLocation
	 */
	public void markExactPageLocation(String name, Point p) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.markExactPageLocation(String, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// do nothing; location marks not supported in a fluid frame
	}
	/**
	 * Marks the next location prior to placing any object
	 * that will be used as a float.
	 * @param name use to navigate to this location
	 * @see #markExactLocation
	 * @see #markExactPageLocation
	 */
	public void markNextFloatLocation(String name) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.markNextFloatLocation(String)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// The inherited marking runs only when the action is neither 0 nor 2.
		super.markNextFloatLocation(name);
	}
	/**
	 * Draws a circle on the current page.
	 * @param iPenStyle the pen style to use when drawing the circle
	 * @param iCenter the center of circle, relative to
	 * the top-left corner of the page
	 * @param iRadius the radius of circle in points
	 */
	public void drawCircle(JCDrawStyle iPenStyle, Point iCenter, Measure iRadius) {
		// Positioned drawing never happens in this frame. Here and in the drawing methods below,
		// the action only decides between throwing and returning.
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawCircle(JCDrawStyle, JCUnit.Point, JCUnit.Measure)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// circle drawing not supported in frames
	}
	/**
	 * Fills a circle on the current page
	 * @param iPenStyle the pen style to use when filling the circle
	 * @param iCenter the center of circle, relative to
	 * the top-left corner of the page
	 * @param iRadius the radius of circle in points
	 */
	public void fillCircle(JCDrawStyle iPenStyle, Point iCenter, Measure iRadius) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.fillCircle(JCDrawStyle, JCUnit.Point, JCUnit.Measure)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// circle drawing not supported in fluid frames
	}
	/**
	 * Draws a rectangle on the current page
	 * @param iPenStyle the pen style to use when drawing the rectangle
	 * @param iLocation the top-left corner of the rectangle, relative
	 * to the top-left corner of the page
	 * @param iSize the horizontal and vertical dimensions
	 * of the rectangle
	 *
	 * @see #fillRectangle(JCDrawStyle, Point, JCUnit.Dimension)
	 */
	public void drawRectangle(JCDrawStyle iPenStyle, Point iLocation, Dimension iSize) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// rectangle drawing not supported in frames
	}
	/**
	 * Draws a rectangle on the current page
	 * @param iPenStyle the pen style to use when drawing the rectangle
	 * @param iLocation the top-left corner of the rectangle, relative
	 * to the top-left corner of the page
	 * @param iOtherCorner the bottom right corner of the rectangle
	 *
	 * @see #fillRectangle(JCDrawStyle, Point, JCUnit.Point)
	 */
	public void drawRectangle(JCDrawStyle iPenStyle, Point iLocation, Point iOtherCorner) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// rectangle drawing not supported in frames
	}
	/**
	 * Fills a rectangle on the current page.
	 * @param iPenStyle the pen style to use when filling the rectangle
	 * @param iLocation the top-left corner of the rectangle, relative
	 * to the top-left corner of the page
	 * @param iSize the horizontal and vertical dimensions
	 * of the rectangle
	 *
	 * @see #drawRectangle(JCDrawStyle, Point, JCUnit.Dimension)
	 */
	public void fillRectangle(JCDrawStyle iPenStyle, Point iLocation, Dimension iSize) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.fillRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Dimension)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// rectangle drawing not supported in fluid frames
	}
	/**
	 * Fills a rectangle on the current page.
	 * @param iPenStyle the pen style to use when filling the rectangle
	 * @param iLocation the top-left corner of the rectangle, relative
	 * to the top-left corner of the page
	 * @param iOtherCorner the bottom right corner of the rectangle
	 *
	 * @see #drawRectangle(JCDrawStyle, Point, JCUnit.Point)
	 */
	public void fillRectangle(JCDrawStyle iPenStyle, Point iLocation, Point iOtherCorner) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.fillRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// rectangle drawing not supported in fluid frames
	}
	/**
	 * Draws a line on the current page.
	 * @param iPenStyle style to use when drawing the line
	 * @param iStartPoint the start point of the line.
	 * @param iEndPoint the end point of the line.
	 */
	public void drawLine(JCDrawStyle iPenStyle, Point iStartPoint, Point iEndPoint) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawLine(JCDrawStyle, JCUnit.Point, JCUnit.Point)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// draw line not supported in a frame
	}
	/**
	 * Draws a line on the current page.
	 * @param iPenStyle style to use when drawing the line
	 * @param p a list of {@link Point Points}, defining the line.
	 */
	public void drawLine(JCDrawStyle iPenStyle, java.util.List p) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawLine(JCDrawStyle, List)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// draw line not supported in a frame
	}
	/**
	 * Draws a line on the current page.
	 * @param iPenStyle style to use when drawing the line
	 * @param p an array of {@link Point Points}, defining the line.
	 */
	public void drawLine(JCDrawStyle iPenStyle, Point[] p) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawLine(JCDrawStyle, JCUnit.Point[])");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// draw line not supported in a frame
	}
	/**
	 * Draws a polygon on the current page.
	 * @param iPenStyle the pen style to use when drawing the polygon
	 * @param iVertices a list of {@link Point Point} objects,
	 * which define the polygon.
	 *
	 * @see #fillPolygon(JCDrawStyle, Point[])
	 */
	public void drawPolygon(JCDrawStyle iPenStyle, java.util.List iVertices) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawPolygon(JCDrawStyle, List)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// draw polygon not supported in fluid frames
	}
	/**
	 * Draws a polygon on the current page.
	 * @param iPenStyle the pen style to use when drawing the polygon
	 * @param iVertices an array of {@link Point Point} objects,
	 * which define the polygon.
	 *
	 * @see #fillPolygon(JCDrawStyle, List)
	 */
	public void drawPolygon(JCDrawStyle iPenStyle, Point[] iVertices) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawPolygon(JCDrawStyle, JCUnit.Point[])");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// draw polygon not supported in fluid frames
	}
	/**
	 * Fills a polygon on the current page.
	 * @param iPenStyle the pen style to use when drawing the polygon
	 * @param iVertices a list of {@link Point Point} objects,
	 * which define the polygon.
	 *
	 * @see #drawPolygon(JCDrawStyle, Point[])
	 */
	public void fillPolygon(JCDrawStyle iPenStyle, java.util.List iVertices) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.fillPolygon(JCDrawStyle, List)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// fill polygon not supported in fluid frames
	}
	/**
	 * Fills a polygon on the current page.
	 * @param iPenStyle the pen style to use when drawing the polygon
	 * @param iVertices an array of {@link Point Point} objects,
	 * which define the polygon.
	 *
	 * @see #drawPolygon(JCDrawStyle, List)
	 */
	public void fillPolygon(JCDrawStyle iPenStyle, Point[] iVertices) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.fillPolygon(JCDrawStyle, JCUnit.Point[])");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// fill polygon not supported in fluid frames
	}
	/**
	 * Draws a rounded rectangle on the current page.
	 * The width and height of the arc is determined by the parameter
	 * <CODE>arcSize</CODE> and used to draw the rounded corners of the
	 * rectangle.
	 * @param iPenStyle the pen style to use when drawing the rect
	 * @param iLocation the top-left corner of the rectangle, relative to
	 * the top-left corner of the page
	 * @param iSize the horizontal and vertical dimensions of the rectangle
	 * @param arcSize the diameter of the corner arc
	 *
	 * @see #fillRoundedRectangle(JCDrawStyle, Point, JCUnit.Dimension, JCUnit.Measure)
	 */
	public void drawRoundedRectangle(JCDrawStyle iPenStyle, Point iLocation, Dimension iSize, Measure arcSize) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawRoundedRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Dimension, JCUnit.Measure)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// draw rounded rect not supported in fluid frames
	}
	/**
	 * Draws a rounded rectangle on the current page.
	 * @param iPenStyle the pen style to use when drawing the rect
	 * @param iLocation the top-left corner of the rectangle, relative to
	 * the top-left corner of the page
	 * @param iOtherCorner the bottom right corner of the rectangle
	 * @param arcSize the diameter of the corner arc
	 *
	 * @see #fillRoundedRectangle(JCDrawStyle, Point, JCUnit.Point, JCUnit.Measure)
	 */
	public void drawRoundedRectangle(JCDrawStyle iPenStyle, Point iLocation, Point iOtherCorner, Measure arcSize) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.drawRoundedRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Point, JCUnit.Measure)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// draw rounded rect not supported in fluid frames
	}
	/**
	 * Fills a rounded rectangle on the current page.
	 * @param iPenStyle the pen style to use when drawing the polygon
	 * @param iLocation the top-left corner of the rectangle
	 * @param iSize the horizontal and vertical dimensions of the rectangle
	 * @param arcSize the diameter of the corner arc
	 *
	 * @see #drawRoundedRectangle(JCDrawStyle, Point, JCUnit.Dimension, JCUnit.Measure)
	 *
	 */
	public void fillRoundedRectangle(JCDrawStyle iPenStyle, Point iLocation, Dimension iSize, Measure arcSize) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.fillRoundedRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Dimension, JCUnit.Measure)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// fill rounded rect not supported in fluid frames
	}
	/**
	 * Fills a rounded rectangle on the current page.
	 * @param iPenStyle the pen style to use when drawing the polygon
	 * @param iLocation the top-left corner of the rectangle
	 * @param iOtherCorner the bottom right corner of the rectangle
	 * @param arcSize the diameter of the corner arc
	 *
	 * @see #drawRoundedRectangle(JCDrawStyle, Point, JCUnit.Point, JCUnit.Measure)
	 *
	 */
	public void fillRoundedRectangle(JCDrawStyle iPenStyle, Point iLocation, Point iOtherCorner, Measure arcSize) {
		if (document != null) {
			switch (document.getUnsupportedOperationAction()) {
				case JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION: throw new OperationNotSupportedException("JCFluidFrame.fillRoundedRectangle(JCDrawStyle, JCUnit.Point, JCUnit.Point, JCUnit.Measure)");
				case JCDocument.UNSUPPORTED_OP_DO_NOTHING: return;
				default: break;
			}
		}
		// fill rounded rect not supported in fluid frames
	}
	/**
	 * Update object's Layout Status. Used during flow and layout updates
	 */
	public void updateLayoutStatus(JCFlow iFlow, JCPage relativePage) {
		if (layoutStatus == TextMacro.MACRO_EVALUATED)
			return;
		// Subframes are updated first. Their combined status is the starting value, and the render
		// pass below replaces it only when Render.isLayoutLower(layoutStatus, status) holds.
		layoutStatus = updateLayoutStatusOfFrames(iFlow, relativePage);

		// The RenderList is the working set for document flow
		Render render;
		// Starts at 4. It is replaced by a render's status whenever Render.isLayoutLower(status,
		// newStatus) is true, so an empty renderList leaves the frame at the subframes' status.
		int status = TextMacro.MACRO_EVALUATED;
		int newStatus;

		int prevMacroIndex = -1;
		// This local size hides the frame's size field for the rest of the method.
		int size = renderList.size();
		for (int i = 0; i < size; ++i) {
			render = (Render)renderList.get(i);
			// Macros already at status 4 keep their evaluated content. Any other macro is
			// evaluated again, this time with the flow and the given page, and keeps whatever
			// status that evaluation leaves.
			if (render instanceof MacroRender) {
				MacroRender macroRender = (MacroRender)render;
				// first check whether the macro has been previously evaluated
				if (macroRender.getStatus() == TextMacro.MACRO_EVALUATED) {
					// if it has been evaluated correctly, do nothing
				} else {
					// if it has not been evaluated correctly,
					macroRender.evaluateMacro(iFlow, relativePage);
				}
			} else if (render instanceof SymbolRender) {
				SymbolRender symRender = (SymbolRender)render;
				if (symRender.getType() == SymbolRender.NEWPARAGRAPH_SYMBOL || symRender.getType() == SymbolRender.NEWLINE_SYMBOL) {
					prevMacroIndex = i;
				}
				// Symbol renders need no evaluation and are always marked 4, as are all other
				// non-macro renders below.
				render.setLayoutStatus(TextMacro.MACRO_EVALUATED);
			} else
				render.setLayoutStatus(TextMacro.MACRO_EVALUATED);

			newStatus = render.getLayoutStatus();
			if (Render.isLayoutLower(status, newStatus))
				status = newStatus;
		}
		if (Render.isLayoutLower(layoutStatus, status))
			layoutStatus = status;
	}
	/**
	 * Draws the frame's render list to the given Graphics context.
	 * The method calls <code>Render.draw</code> for each object
	 * in the renderList, in list order.
	 * @param g the Java AWT graphics object to print to
	 */
	public void draw(Graphics2D g) {
		draw(g, renderList);
	}
	/**
	 * Draws the given render list to the given Graphics context.
	 * The method calls <code>Render.draw</code> for each object
	 * in the <code>iList</code>, in list order, tracking hyperlinks and
	 * locations if the printer supports hyperlinks.
	 * @param g the Java AWT graphics object to print to
	 * @param iList the rendering list to print
	 */
	public void draw(Graphics2D g, java.util.List iList) {
		// Draws in list order and does not clear iList. A caller that owns a pending line clears
		// it itself, as renderLine does.
		int size;
		Render render;
		size = iList.size();
		boolean usesMarkup = false;
		// Markup tracking runs only when there is a document whose printer supports hyperlinks.
		// Otherwise renders are drawn plainly and trackingLinkInfo is left as it was.
		if (document != null)
			usesMarkup = document.getPrinter().supportsHyperlinks();
		for (int i = 0; i < size; ++i) {
			render = (Render)iList.get(i);
			// Link and location markup is emitted before the render draws, so a begin tag always
			// comes before the content it covers.
			if (usesMarkup)
				checkForHyperlinks(render, i, g);
			render.draw(g);
			// A location opened by a type 0 marker is closed right after the first render that is
			// not itself a LocationMarker, so the location wraps exactly one item. For the list
			// [marker, A, B] the output is beginLocation, A, endLocation, B. If the list ends
			// right after such a marker, the close stays pending into the next draw call.
			if (usesMarkup && pendingLocationClose && !(render instanceof LocationMarker)) {
				pendingLocationClose = false;
				if (g instanceof Markup)
					((Markup)g).endLocation(pendingLocationMarker);
			}
		}
		// Closes any link still open at the end of the list, so a link never stays open from one
		// draw call into the next.
		if (usesMarkup) {
			endLinkTracking(g);
		}
	}
	/**
	 * internal method
	 */
	protected void checkForHyperlinks(Render render, int listPosition, Graphics2D g) {
		// Location markers never change link tracking; only other renders do. A run of renders
		// carrying the same HyperlinkInfo object becomes one link. For A(L1), B(L1), C(no link),
		// D(L2) the calls are beginHyperlink(L1) at A, endHyperlink(L1) at C and
		// beginHyperlink(L2) at D.
		HyperlinkInfo tempLinkInfo = null;
		boolean createLink = false;
		if (render instanceof LocationMarker) {
			LocationMarker marker = (LocationMarker)render;
			// Type 0 opens a location that draw closes after the next item. Type 1 emits an empty
			// begin and end pair at this point. Types 2 and 3 emit nothing.
			if (marker.getLocationType() == LocationMarker.NEXT_LOCATION) {
				if (g instanceof Markup) {
					((Markup)g).beginLocation(marker);
					pendingLocationClose = true;
					pendingLocationMarker = marker;
				}
			} else if (marker.getLocationType() == LocationMarker.CURRENT_LOCATION) {
				if (g instanceof Markup) {
					((Markup)g).beginLocation(marker);
					((Markup)g).endLocation(marker);
				}
			} else if (marker.getLocationType() == LocationMarker.EXACT_LOCATION) {
				// nothing to do for this location type
			} else if (marker.getLocationType() == LocationMarker.NEXT_FLOAT_LOCATION) {
				// nothing to do for this location type
			}
		} else {
			if (render.getHyperlinkInfo() != null) {
				HyperlinkInfo newHyperlinkInfo = render.getHyperlinkInfo();
				// Links are compared by reference, not by equals. Two distinct HyperlinkInfo
				// objects with equal content therefore produce two adjacent links.
				if (trackingLinkInfo == null) {
					trackingLinkInfo = newHyperlinkInfo;
					createLink = false;
					// begin tracking
					if (g instanceof Markup)
						((Markup)g).beginHyperlink(trackingLinkInfo);
				} else if (newHyperlinkInfo == trackingLinkInfo) {
					// continue tracking
					createLink = false;
				} else {
					// stop curent and start another
					createLink = true;
				}
				// Going straight from one link to another ends the old link and begins the new one
				// in the same step, in the block below.
				if (createLink) {
					tempLinkInfo = trackingLinkInfo;
					trackingLinkInfo = newHyperlinkInfo;
				}
			} else {
				// stop tracking
				tempLinkInfo = trackingLinkInfo;
				trackingLinkInfo = null;
			}
		}
		// close off any previous or interrupted link
		if (tempLinkInfo != null) {
			// With a graphics object that is not Markup, the tracking state still advances but
			// nothing is written.
			if (g instanceof Markup) {
				((Markup)g).endHyperlink(tempLinkInfo);
				if (trackingLinkInfo != null)
					((Markup)g).beginHyperlink(trackingLinkInfo);
			}
		}
	}
	/**
	 * internal method
	 */
	protected void endLinkTracking(Graphics g) {
		// Tracking is reset even when g cannot take markup, so the next draw starts with no open
		// link.
		if (trackingLinkInfo != null) {
			if (g instanceof Markup)
				((Markup)g).endHyperlink(trackingLinkInfo);
		}
		trackingLinkInfo = null;
	}
	/**
	 * internal method - adds the object to the current line.
	 * throws EndofFrameException       thrown if object will not fit into desired location
	 */
	protected void flowPrint(Graphics2D g, Render obj, boolean expandLine) throws EndOfFrameException {
		// The render is appended with no fit check; g and expandLine are not used, so this method
		// never throws. The embed methods check fit before they call it.
		info.currentLine.add(obj);
	}
	/**
	 * pastes the current local float list into the render list, for printing and layout
	 */
	protected void pasteFloats(boolean suspendLocalFloats) {
	}
}
