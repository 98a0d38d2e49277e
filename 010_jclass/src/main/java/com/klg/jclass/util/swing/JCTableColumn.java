package com.klg.jclass.util.swing;

import javax.swing.table.TableColumn;

/**
 * A table column that remembers how its header label (and, by convention, its cells) are
 * aligned. The alignment is a SwingConstants value; -1 means not set.
 */
public class JCTableColumn extends TableColumn {

	protected int headerLabelHorizontalAlignment = -1;

	public JCTableColumn() {
		super();
	}

	public JCTableColumn(int modelIndex) {
		super(modelIndex);
	}

	public int getHeaderLabelHorizontalAlignment() {
		return headerLabelHorizontalAlignment;
	}

	public void setHeaderLabelHorizontalAlignment(int alignment) {
		headerLabelHorizontalAlignment = alignment;
	}
}
