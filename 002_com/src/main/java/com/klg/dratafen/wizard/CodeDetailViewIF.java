package com.klg.dratafen.wizard;

/**
 * This interface models an accessory panel for a CodeChooser JFileChooser. It
 * provides a detail view of an element selected in a JFileChooser.
 */

public interface CodeDetailViewIF extends CodeViewIF {

	void setCodeTreeModel(CodeTreeModel model);

	CodeTreeModel getCodeTreeModel();

	/**
	 * True when this view can display the given kind of model.
	 */
	boolean canView(CodeTreeModel model);

	boolean isAcceptable();
}
