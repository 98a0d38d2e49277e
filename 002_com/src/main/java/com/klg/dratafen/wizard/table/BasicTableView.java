/*
 * Presents a BasicTableModel as an editable grid with spreadsheet-style editing. After each edit
 * or deletion, and when the model is set, ensureCapacity pads the table to a minimum row count and
 * adds a trailing void row. The Delete, Insert and Ctrl+C/X/V keys map through the ActionMap to
 * row and clipboard operations that move tab- and newline-separated text. Every model change is
 * queued as a dirty rectangle by tableChanged, and paint first runs validate() on those cells to
 * refresh the per-cell error table. A nesting counter set through setPaintEnabled suspends
 * painting during multi-step clipboard edits.
 */
package com.klg.dratafen.wizard.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class BasicTableView extends JTable implements ClipboardOwner {

  /**
   * Bound to the Insert key; it adds a row at the selected row and reselects that row, so the new
   * row ends up selected. With no selection, getSelectedRow is -1 and nothing happens.
   */
  class InsertRowAction extends AbstractAction {
    public void actionPerformed(ActionEvent ae) {
      int row = getSelectedRow();
      if (row < 0 || row >= getRowCount())
        return;
      insertRow(row);
      setRowSelectionInterval(row, row);
    }
  }

  class DeleteRowAction extends AbstractAction {
    public void actionPerformed(ActionEvent ae) {
      int row = getSelectedRow();
      if (row < 0 || row >= getRowCount())
        return;
      deleteRow(row);
      // Deletion may shrink the table, so the selection is clamped; e.g. deleting row 14 and
      // leaving 14 rows selects row 13.
      int pos = Math.min(getRowCount() - 1, row);
      setRowSelectionInterval(pos, pos);
    }
  }

  // Set from initializeLocalVars() during the JTable constructor, so it has no initializer
  private TableRowHeader rowHeader;
  /**
   * Nesting depth of setPaintEnabled(false) calls; paint does nothing unless this is zero.
   */
  int paintEnabled = 0;
  /**
   * Sparse error table: the outer list is indexed by row and each inner list by column, with null
   * where no error is recorded. Like dirtyCells, it is first assigned by setModel inside the
   * JTable constructor, so an initializer here would run afterwards and reset it.
   */
  private ArrayList errors;
  /**
   * One static renderer shared by every view; each render call resets its colors, border and text.
   */
  protected static final TableCellRenderer voidRenderer = new VoidRenderer();
  /**
   * Rectangles (x = column, y = row) of cells awaiting validation; validate() drains it.
   */
  protected ArrayList dirtyCells;

  /**
   * Keys linking the InputMap entries to the ActionMap entries registered in the constructor.
   */
  public static final String DELETE_ROW = "deleteRow";
  public static final String INSERT_ROW = "insertRow";
  public static final String COPY_ROW = "copyRow";
  public static final String PASTE_ROW = "pasteRow";
  public static final String CUT_ROW = "cutRow";

  public BasicTableView(BasicTableModel btm) {
    super(btm);
    // Makes JTable commit the edit in progress when focus leaves the table.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    // e.g. a 12-point font gives 24-pixel rows.
    setRowHeight(getFont().getSize() * 2);
    setGridColor(Color.lightGray);
    setSurrendersFocusOnKeystroke(true);

    // Registered in the ancestor-of-focused map so Delete and Insert still fire while a cell
    // editor owns the focus.
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
        .put(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_DELETE, 0, false), DELETE_ROW);
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
        .put(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_INSERT, 0, false), INSERT_ROW);
    getActionMap().put(DELETE_ROW, new DeleteRowAction());
    getActionMap().put(INSERT_ROW, new InsertRowAction());
    // Use the ActionMap and InputMap for copy, cut and paste
    getInputMap().put(
        KeyStroke.getKeyStroke(
            KeyEvent.VK_C, KeyEvent.CTRL_MASK), COPY_ROW);
    getActionMap().put(COPY_ROW, new CopyCommand());
    getInputMap().put(
        KeyStroke.getKeyStroke(
            KeyEvent.VK_V, KeyEvent.CTRL_MASK), PASTE_ROW);
    getActionMap().put(PASTE_ROW, new PasteCommand());
    getInputMap().put(
        KeyStroke.getKeyStroke(
            KeyEvent.VK_X, KeyEvent.CTRL_MASK), CUT_ROW);
    getActionMap().put(CUT_ROW, new CutCommand());
    // Goes through the overridable factory; a subclass that returns null keeps JTable's default
    // header.
    JTableHeader header = createTableHeader(getColumnModel());
    if (header != null)
      setTableHeader(header);
  }

  protected JTableHeader createTableHeader(TableColumnModel cm) {
    return new TooltipHeader(cm);
  }

  public BasicTableView() {
    this(new BasicTableModel());
  }

  /**
   * Goes through pasteValueAt, so a cell outside the table is ignored.
   */
  public void clearCell(int row, int column) {
    pasteValueAt("", row, column);
  }

  /**
   * When placed as the view of a scroll pane's viewport, installs the row header as that pane's
   * row header view.
   */
  protected void configureEnclosingScrollPane() {

    super.configureEnclosingScrollPane();
    Container p = getParent();
    if (p instanceof JViewport) {
      Container gp = p.getParent();
      if (gp instanceof JScrollPane) {
        JScrollPane scrollPane = (JScrollPane) gp;
        // Make certain we are the viewPort's view and not, for
        // example, the rowHeaderView of the scrollPane -
        // an implementor of fixed columns might do this.
        JViewport viewport = scrollPane.getViewport();
        if (viewport == null || viewport.getView() != this) {
          return;
        }
        scrollPane.setRowHeaderView(getTableRowHeader());
      }
    }
  }

  private void copyToClipboard(String s) {
    Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
    // Passes this view as owner; lostOwnership does nothing.
    sysClip.setContents(new StringSelection(s), this);
  }

  public final void copy() {
    copyToClipboard(getCopyString(false));
  }

  protected TableRowHeader createDefaultTableRowHeader() {
    return new TableRowHeader();
  }

  /**
   * The first selected cell is captured before getCopyString clears or deletes the selection.
   * Afterwards a single cell is reselected, clamped into range, e.g. a remembered row -1 becomes 0
   * and row 19 in a 15-row table becomes 14.
   */
  public final void cut() {
    int row = getFirstSelectedRow();
    int col = getFirstSelectedColumn();
    copyToClipboard(getCopyString(true));
    if (getRowCount() > 0 && getColumnCount() > 0) {
      row = Math.min(getRowCount() - 1, Math.max(0, row));
      col = Math.min(getColumnCount() - 1, Math.max(0, col));
      setRowSelectionInterval(row, row);
      setColumnSelectionInterval(col, col);
    }
  }

  public void deleteRows(int rows[]) {
    ((BasicTableModel) getModel()).deleteRows(rows);
    ensureCapacity();
  }

  public void deleteRow(int r) {
    ((BasicTableModel) getModel()).deleteRow(r);
    ensureCapacity();
  }

  /**
   * First appends rows at the end until the minimum count is reached (e.g. 3 rows with a minimum
   * of 10 gives 7 inserts). It then appends one more row if the last row is not void, so a void
   * row is kept at the bottom.
   */
  public void ensureCapacity() {
    while (getRowCount() < getMinRowCount()) {
      insertRow(getRowCount());
    }
    int lastRow = getModel().getRowCount() - 1;
    if (!isVoidRow(lastRow))
      insertRow(lastRow + 1);
  }

  /**
   * Selected and focused cells take the look-and-feel color "BasicTable.selectedCellColor", other
   * selected cells the selection background, and unselected cells the table background.
   */
  public Color getBackground(boolean selected, boolean focused) {
    return selected ?
      (focused ?
        UIManager.getColor("BasicTable.selectedCellColor") :
        getSelectionBackground()) :
        getBackground();
  }

  public Color getForeground(int row, boolean selected) {
    return selected ? getSelectionForeground() : getForeground();
  }

  /**
   * Void rows bypass the per-class renderers for every column.
   */
  public TableCellRenderer getCellRenderer(int row, int column) {
    return ((BasicTableModel) getModel()).isVoidRow(row) ?
      voidRenderer :
        super.getCellRenderer(row, column);
  }

  /**
   * Hook for TooltipHeader, called with the model column index; by default no tooltip.
   */
  protected String getColumnTooltip(int col) {
    return null;
  }

  /**
   * Builds the selected block row by row, with tabs between columns and newlines between rows and
   * no trailing separator; e.g. rows {2,3} by columns {0,1} holding a,b,c,d give "a\tb\nc\td".
   * With includingVoid (cut), cell or column selection clears each copied cell, while pure row
   * selection deletes the whole rows afterwards.
   */
  private final String getCopyString(boolean includingVoid) {
    int[] cols = getSelectedColumns(true);
    int[] rows = getSelectedRows();
    if (cols.length == 0 || rows.length == 0)
      return "";
    boolean deleting = (!getRowSelectionAllowed() ||
    getCellSelectionEnabled()) && includingVoid;
    // Suspends painting while cells are cleared or rows deleted; the matching true call below
    // repaints once at the end.
    setPaintEnabled(false);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < cols.length; j++) {
        sb.append(getValueAt(rows[i], cols[j]).toString());
        if (j < cols.length - 1)
          sb.append('\t');
        if (deleting)
          clearCell(rows[i], cols[j]);
      }
      if (i < rows.length - 1)
        sb.append('\n');
    }
    if (!deleting && includingVoid)
      deleteRows(rows);
    setPaintEnabled(true);
    return sb.toString();
  }

  protected Iterator getDirtyArea() {
    return dirtyCells.iterator();
  }

  protected Iterator getClonedDirtyArea() {
    return ((ArrayList) dirtyCells.clone()).iterator();
  }

  public String getError(int row, int column) {
    if (row >= errors.size())
      return null;
    ArrayList rowErrors = (ArrayList) errors.get(row);
    if (rowErrors == null || column >= rowErrors.size())
      return null;
    return (String) rowErrors.get(column);
  }

  public final int getFirstSelectedColumn() {
    int[] cols = getSelectedColumns(false);
    return cols.length == 0 ? -1 : cols[0];
  }

  protected int getMinRowCount() {
    return 10;
  }

  public final int getFirstSelectedRow() {
    int[] rows = getSelectedRows();
    return rows.length == 0 ? -1 : rows[0];
  }

  /**
   * With makeAll in pure row-selection mode, every view column counts as selected, so copy and
   * paste cover whole rows.
   */
  public final int[] getSelectedColumns(boolean makeAll) {
    if (makeAll && getRowSelectionAllowed() && !getCellSelectionEnabled()) {
      int[] cols = new int[getColumnCount()];
      for (int i = 0; i < getColumnCount(); i++) {
        cols[i] = i;
      }
      return cols;
    }
    return super.getSelectedColumns();
  }

  public TableRowHeader getTableRowHeader() {
    return rowHeader;
  }

  /**
   * JTable's constructor calls this before this class's field initializers run, which is why the
   * row header is created here.
   */
  protected void initializeLocalVars() {
    super.initializeLocalVars();
    setTableRowHeader(createDefaultTableRowHeader());
  }

  public boolean isDraggingRow() {

    if (rowHeader == null || rowHeader.getDraggedRow() == TableRowHeader.NO_ROW) {
      return false;
    }
    return true;
  }

  public final boolean isEmpty() {
    return ((BasicTableModel) getModel()).isEmpty();
  }

  public final boolean isVoidRow(int r) {
    return ((BasicTableModel) getModel()).isVoidRow(r);
  }

  /**
   * Called on every void-row render; subclasses may set other text or decoration.
   */
  protected void initVoidRenderer(VoidRenderer vr) {
    vr.setText(" ");
  }

  public void insertRow(int r) {
    ((BasicTableModel) getModel()).insertRow(r);
  }

  private final boolean isPaintEnabled() {
    return paintEnabled == 0;
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {

  }

  /**
   * validate() runs before drawing so the error state covers every change queued since the last
   * paint; the row header is repainted with the table.
   */
  public void paint(Graphics g) {

    if (isPaintEnabled()) {
      validate();
      super.paint(g);
      if (rowHeader != null) {
        rowHeader.repaint();
      }
    }
  }

  /**
   * Pastes the clipboard text into new rows rather than overwriting. A blank row is inserted at
   * the first selected row and filled, and each line break inserts another row. It returns
   * silently when there is no selection, no string content, or the content cannot be read.
   */
  public final void paste() {
    int[] cols = getSelectedColumns(true);
    int[] rows = getSelectedRows();
    if (cols.length == 0 || rows.length == 0)
      return;
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable clipboardContent = clipboard.getContents(this);
    String s = null;
    if (clipboardContent != null) {
      try {
        if ((s = (String) clipboardContent.getTransferData(DataFlavor.stringFlavor)) == null)
          return;
      } catch (UnsupportedFlavorException exc) {
        return;
      } catch (IOException exc) {
        return;
      }
    }
    if (s == null)
      return;
    setPaintEnabled(false);
    insertRow(rows[0]);
    Rectangle r = pasteString(s, rows, cols);
    // Selects the pasted block; e.g. "a\tb\nc" pasted at row 4 over columns {0,1} gives r =
    // (0,4,2,2), rows 4-5 and columns 0-1.
    setRowSelectionInterval(r.y, r.y + r.height - 1);
    setColumnSelectionInterval(r.x, r.x + r.width - 1);
    setPaintEnabled(true);
  }

  /**
   * The tokenizer returns the delimiters as tokens. A tab moves to the next selected column, and a
   * line break moves down and inserts a row. Text between two adjacent tabs yields no token, so
   * that cell keeps its value. Trace "a\tb\r\nc": a goes to (row, col0), b to col1, \r inserts the
   * next row, the \n that follows is skipped, and c goes to col0 of that row, giving width 2 and
   * height 2.
   */
  public Rectangle pasteString(String s, int[] rows, int[] cols) {
    int colIndex = 0;
    int row = rows[0];
    int col = convertColumnIndexToModel(cols[colIndex]);
    StringTokenizer tokenizer = new StringTokenizer(s, "\t\n\r", true);
    Rectangle r = new Rectangle(col, row, 1, 1);
    String prev = null;
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      // A \n right after \r is one line break, so CRLF text does not insert two rows.
      boolean crlf = token.equals("\n") && "\r".equals(prev);
      prev = token;
      if (crlf)
        continue;
      if (token.equals("\t")) {
        colIndex++;
        // Past the selected columns the column becomes getColumnCount(), which pasteValueAt
        // rejects, so extra fields are dropped.
        col = colIndex < cols.length ? convertColumnIndexToModel(cols[colIndex]) : getColumnCount();
        // Width counts the columns reached, capped at the selection width.
        r.width = Math.max(Math.min(colIndex + 1, cols.length), r.width);
      } else if (token.equals("\n") || token.equals("\r")) {
        row++;
        insertRow(row);
        colIndex = 0;
        col = convertColumnIndexToModel(cols[0]);
        r.height++;
      } else {
        pasteValueAt(token, row, col);
      }
    }
    return r;
  }

  /**
   * Only upper bounds are checked; setValueAt then runs ensureCapacity.
   */
  public void pasteValueAt(String s, int row, int col) {
    if (row < getRowCount() && col < getColumnCount())
      setValueAt(s, row, col);
  }

  public final void setError(int row, int col, String error) {
    setErrorHelper(row, col, error);
  }

  /**
   * A null error only clears an existing entry and never grows the lists. A message grows both
   * lists with nulls up to the cell; e.g. setError(2,3,"x") on an empty table gives [null, null,
   * [null, null, null, "x"]].
   */
  private final void setErrorHelper(int row, int col, String error) {
    if (error == null) {
      if (row >= errors.size())
        return;
      ArrayList rowErrors = (ArrayList) errors.get(row);
      if (rowErrors == null || col >= rowErrors.size())
        return;
      rowErrors.set(col, null);
    } else {
      while (errors.size() <= row)
        errors.add(null);
      ArrayList rowErrors = (ArrayList) errors.get(row);
      if (rowErrors == null)
        errors.set(row, rowErrors = new ArrayList(getColumnCount()));
      while (rowErrors.size() <= col)
        rowErrors.add(null);
      rowErrors.set(col, error);
    }
  }

  /**
   * Calls must pair: each false increments the counter and each true decrements it. The repaint
   * fires only when the outermost pair closes.
   */
  public final void setPaintEnabled(boolean on) {
    paintEnabled += (on ? -1 : 1);
    if (paintEnabled == 0) {
      repaint();
    }
  }

  /**
   * Runs during JTable's constructor as well. It resets errors and the dirty queue, marks every
   * cell dirty, and pads the new model's rows. A null model keeps the old lists.
   */
  public void setModel(TableModel model) {
    super.setModel(model);
    if (model != null) {
      dirtyCells = new ArrayList();
      errors = new ArrayList();
      dirtyCells.add(new Rectangle(0, 0, getColumnCount(), getRowCount()));
      ensureCapacity();
    }
  }

  /**
   * Detaches the old header from this table, attaches the new one, and reports the change under
   * the "tableHeader" property; passing the current header does nothing.
   */
  public void setTableRowHeader(TableRowHeader rowheader) {

    if (rowHeader != rowheader) {
      TableRowHeader old = rowHeader;
      if (rowHeader != null) {
        old.setTable(null);
      }
      rowHeader = rowheader;
      if (rowHeader != null) {
        rowHeader.setTable(this);
      }
      firePropertyChange("tableHeader", old, rowheader);
    }
  }

  /**
   * If this edit makes the last row non-void, ensureCapacity appends a fresh void row.
   */
  public void setValueAt(Object o, int row, int col) {
    super.setValueAt(o, row, col);
    ensureCapacity();
  }

  /**
   * Inserts, deletes and whole-table changes shift row numbers, so the row header repaints. Every
   * change is queued as dirty, e.g. an update of row 3, column 2 adds (2, 3, 1, 1).
   */
  public void tableChanged(TableModelEvent tme) {

    super.tableChanged(tme);
    TableRowHeader rHeader = getTableRowHeader();
    if (rHeader != null) {
      boolean repaintHeader = false;
      // A null event or HEADER_ROW means the whole table changed.
      if (tme == null || tme.getFirstRow() == TableModelEvent.HEADER_ROW) {
        repaintHeader = true;
      } else {
        switch (tme.getType()) {
          case TableModelEvent.DELETE:
          case TableModelEvent.INSERT:
            repaintHeader = true;
            break;
          default:
            break;
        }
      }
      if (repaintHeader) {
        rHeader.repaint();
      }
    }
    // super.setModel fires this before setModel has created dirtyCells, so the first event is
    // dropped here.
    if (tme == null || dirtyCells == null)
      return;
    Rectangle cell = new Rectangle();
    int colnum = tme.getColumn();
    cell.x = colnum == TableModelEvent.ALL_COLUMNS ? 0 : colnum;
    cell.width = colnum == TableModelEvent.ALL_COLUMNS ? getColumnCount() : 1;
    if (tme.getFirstRow() == TableModelEvent.HEADER_ROW) {
      cell.y = 0;
      cell.height = getRowCount();
    } else {
      cell.y = tme.getFirstRow();
      // Integer.MAX_VALUE means "to the end", e.g. first row 5 of 20 gives height 15; otherwise
      // rows 3..6 give 4.
      cell.height = tme.getLastRow() == Integer.MAX_VALUE ?
        getRowCount() - cell.y : tme.getLastRow() - cell.y + 1;
    }
    dirtyCells.add(cell);
  }

  /**
   * Counterpart of configureEnclosingScrollPane; removes the row header only when this table is
   * the viewport's view.
   */
  protected void unconfigureEnclosingScrollPane() {
    super.unconfigureEnclosingScrollPane();
    Container p = getParent();
    if (p instanceof JViewport) {
      Container gp = p.getParent();
      if (gp instanceof JScrollPane) {
        JScrollPane scrollPane = (JScrollPane) gp;
        // Make certain we are the viewPort's view and not, for
        // example, the rowHeaderView of the scrollPane -
        // an implementor of fixed columns might do this.
        JViewport viewport = scrollPane.getViewport();
        if (viewport == null || viewport.getView() != this) {
          return;
        }
        scrollPane.setRowHeaderView(null);
      }
    }
  }

  /**
   * Registered before super.updateUI so these instances replace JTable's defaults for String and
   * Object columns; each call creates new ones.
   */
  public void updateUI() {
    BasicCellEditor editor = new BasicCellEditor();
    BasicCellRenderer renderer = new BasicCellRenderer();
    defaultEditorsByColumnClass.put(String.class, editor);
    defaultRenderersByColumnClass.put(String.class, renderer);
    defaultEditorsByColumnClass.put(Object.class, editor);
    defaultRenderersByColumnClass.put(Object.class, renderer);
    super.updateUI();
  }

  // //////////////////
  // / Validation
  // //////////////////
  public String validate(Object val, int row, int column) {
    // Per-cell validator returning an error message or null; validate() stores its result through
    // setError, so null clears the cell's error.
    return null;
  }

  /**
   * Revalidates every cell covered by the queued rectangles, clipped to the current size. For
   * example, (0,0,5,30) on a 20-row table stops at row 19. The queue is then emptied.
   */
  public void validate() {
    Iterator i = getDirtyArea();
    while (i.hasNext()) {
      Rectangle area = (Rectangle) i.next();
      for (int row = area.y; row < area.y + area.height &&
          row < getRowCount(); row++) {
        for (int col = area.x; col < area.x + area.width &&
            col < getColumnCount(); col++) {
          setError(row, col, validate(getValueAt(row, col), row, col));
        }
      }
    }
    dirtyCells.clear();
  }

  /**
   * Opaque so the background set per render is actually filled.
   */
  public static class VoidRenderer extends JLabel implements TableCellRenderer {

    public VoidRenderer() {
      super("");
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable theTable,
          Object value, boolean isSelected, boolean cellHasFocus, int row,
          int column) {
      setForeground(((BasicTableView) theTable).getForeground(row, isSelected));
      setBackground(((BasicTableView) theTable).getBackground(isSelected,
          cellHasFocus));
      setBorder(cellHasFocus ? UIManager
          .getBorder("Table.focusCellHighlightBorder") : null);
      ((BasicTableView) theTable).initVoidRenderer(this);
      return this;
    }
  }

  // ////////////////////////////////
  // / Cut, Copy and Paste Commands
  // ////////////////////////////////
  static class CopyCommand extends AbstractAction {
    /**
     * The action name matches its ActionMap key.
     */
    public CopyCommand() {
      super("copyRow");
    }

    /**
     * Key bindings deliver the bound component, this table, as the event source.
     */
    public void actionPerformed(ActionEvent ae) {
      ((BasicTableView) ae.getSource()).copy();
    }
  }

  static class CutCommand extends AbstractAction {
    public CutCommand() {
      super("cutRow");
    }

    public void actionPerformed(ActionEvent ae) {
      ((BasicTableView) ae.getSource()).cut();
    }
  }

  static class PasteCommand extends AbstractAction {
    public PasteCommand() {
      super("pasteRow");
    }

    public void actionPerformed(ActionEvent ae) {
      ((BasicTableView) ae.getSource()).paste();
    }
  }

  protected class TooltipHeader extends JTableHeader {

    public TooltipHeader(TableColumnModel model) {
      super(model);
    }

    public String getToolTipText(MouseEvent e) {
      Point p = e.getPoint();
      int index = columnAtPoint(p);
      // Converts to the model index so tooltips follow columns after reordering; outside any
      // column, columnAtPoint gives -1, which the conversion passes through.
      int modelIndex = getTable().convertColumnIndexToModel(index);
      return getColumnTooltip(modelIndex);
    }
  }

}
