/*
 * Edits and draws one table cell that holds a file path, pairing a text component with a browse
 * button. While editing, the cell shows a panel holding the supplied text component and button.
 * When only drawn, it shows one of two things: a label with a second browse button if the cell is
 * selected, focused and not being dragged, or a bare label otherwise. The same label objects are
 * reused for every cell, so each render call resets their font, colors, border, text and error.
 * isCellEditable starts editing on any non-mouse event, on a click near the cell's right edge, or
 * on a double click.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.BrowseCallbackIF;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.wizard.table.BasicCellRenderer;
import com.klg.dratafen.wizard.table.BasicTableView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

public class FileCellEditor
    extends AbstractCellEditor
    implements TableCellEditor, TableCellRenderer
{
    private JTextComponent text;
    private JButton browseButton;
    private JPanel editorPanel;
    private JPanel rendererPanel;
    private BasicCellRenderer labelInPanel;
    private BasicCellRenderer simpleLabel;
    /**
     * Placeholder text shown in italics in row 0 while the table is empty; null turns the
     * placeholder off.
     */
    private String voidText = null;
    /**
     * Set only when the callback passed in is a BrowseCallbackAdapter; otherwise it stays null.
     */
    private BrowseCallbackAdapter callback;

    /**
     * Derived from the table font on first use and then reused for later calls.
     */
    private Font italicFont;
    private String error = null;

    public FileCellEditor(BrowseCallbackIF bcif) {
	this(bcif.getTextComponent(), new BrowseButton(bcif), bcif);
    }

    public FileCellEditor(JTextComponent text, 
			  BrowseButton browseButton,
			  BrowseCallbackIF bcif) {
	super();

	if (bcif instanceof BrowseCallbackAdapter) {
	    callback = (BrowseCallbackAdapter)bcif;
	}

	//create cell editor components:
	editorPanel = new EditorPanel();
	// The same text component and button serve every edited cell.
	editorPanel.add("Center", this.text = text);
	editorPanel.add("East", this.browseButton = browseButton);
	editorPanel.setRequestFocusEnabled(true);
	text.setNextFocusableComponent(this.browseButton);

	rendererPanel = new JPanel(new BorderLayout());
	labelInPanel = new BasicCellRenderer();
	rendererPanel.add("Center", labelInPanel);
	// The renderer gets its own browse button, so painting never moves the editor's button into
	// another parent.
	rendererPanel.add("East", new BrowseButton(bcif));
	labelInPanel.setFont(text.getFont());
	labelInPanel.setForeground(text.getForeground());
	rendererPanel.setBackground(UIManager.getColor("BasicTable.selectedCellColor"));

	simpleLabel = new BasicCellRenderer();
	simpleLabel.setFont(text.getFont());
	simpleLabel.setForeground(text.getForeground());
    }


    // 
    // implements TableCellEditor
    //
    public Component getTableCellEditorComponent
	(JTable table, Object value, boolean isSelected, int row, int column)
    {
	text.setText(value == null ? "" : value.toString());
	// Selecting all lets the first keystroke replace the old value.
	text.selectAll();

	// Focus leaving the editor goes back to the table.
	editorPanel.setNextFocusableComponent(table);
	text.setNextFocusableComponent(table);

	return editorPanel;
    }

 
    //
    // implements TableCellRenderer
    //
    public Component getTableCellRendererComponent
	(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
	// The cast is unchecked, so this renderer only works inside a BasicTableView.
	BasicTableView v = (BasicTableView)table;
	boolean useRendererPanel = isSelected && hasFocus && !v.isDraggingRow();
	JComponent renderer = useRendererPanel ? rendererPanel : simpleLabel;
	BasicCellRenderer cellLabel = useRendererPanel ? labelInPanel : simpleLabel;
	cellLabel.setFont(v.getFont());
	// Only the first row of an empty table shows the placeholder, and it replaces whatever value
	// that row holds.
	if ((0 == row) && v.isEmpty() && voidText != null) {
	    italicFont = italicFont == null ? v.getFont().deriveFont(Font.ITALIC, v.getFont().getSize()) : italicFont;
	    value = voidText;
	    cellLabel.setFont(italicFont);
	}

	renderer.setForeground(isSelected ? v.getSelectionForeground() : v.getForeground());

	// Opaque so that the background set below is actually painted.
	cellLabel.setOpaque(true);
	if (isSelected) {
	    cellLabel.setBackground(hasFocus ? UIManager.getColor("BasicTable.selectedCellColor") : table.getSelectionBackground());
	}
	else {
	    cellLabel.setBackground(v.getBackground());
	}
	renderer.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
	cellLabel.setText(value == null ? "" : value.toString());

	error = ((BasicTableView)table).getError(row, column);
	cellLabel.setError(error);

	return renderer;
    }


    public Object getCellEditorValue() {
	return text.getText();
    }

    /**
     * For a mouse click, the point is shifted right by the browse button's width, and a different
     * column there means the click fell within one button width of the cell's right edge. For
     * example, with a 20 pixel button, a click 10 pixels from the edge starts editing at once,
     * while a click further left needs a double click.
     */
    public boolean isCellEditable(EventObject anEvent) {
	try {
	    if (!(anEvent instanceof MouseEvent)) {
		return true;
	    }
	    BasicTableView v = (BasicTableView)anEvent.getSource();
	    MouseEvent me = (MouseEvent)anEvent;
	    Point p = new Point(me.getX(), me.getY());

	    int col = v.columnAtPoint(p);
	    int buttonWidth = browseButton.getSize().width;
	    // Before the button is laid out its size is zero, so its preferred width is used instead.
	    buttonWidth = buttonWidth == 0 ? browseButton.getPreferredSize().width: buttonWidth;
	    p.x += buttonWidth;
	    if (col != v.columnAtPoint(p)) {
		return true;
	    }
	    return ((MouseEvent)anEvent).getClickCount() > 1;

	} catch (Exception e) {
	    // Any failure, such as an event source that is not a BasicTableView, falls back to
	    // allowing the edit.
	    return true;
	}
    }

    public void setEmptyText(String text) {
	voidText = text;
    }

    public BrowseCallbackAdapter getCallback() {
	return callback;
    }


    /**
     * Wraps the editor so that focus goes to the text component and a typed character can start
     * new text.
     */
    private class EditorPanel extends JPanel {
	public EditorPanel() {
	    super(new BorderLayout());
	}

	protected boolean processKeyBinding(KeyStroke ks,
					    KeyEvent e,
					    int condition,
					    boolean pressed) {
	    char character = e.getKeyChar();
	
	    // A letter, digit or other identifier character typed before the text field has focus
	    // replaces the whole text. Returning false leaves the key unconsumed.
	    if (!text.isFocusOwner() && 
		Character.isJavaIdentifierPart(character) &&
		pressed) {
		text.setText(character + "");
	    }
	    return false;
	}

	public void requestFocus() {
	    text.requestFocus();
	}
    }
}
