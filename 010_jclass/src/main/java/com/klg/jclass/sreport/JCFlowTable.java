package com.klg.jclass.sreport;

import com.klg.jclass.sreport.render.TableMarker;

import java.awt.Point;
import java.util.List;
import java.util.Vector;

/**
* A table that can expand across multiple pages. The table can grow indefinitely
* and will automatically flow into the next frame/page when there is no
* more room in the current frame and output of the current row.
* <br>Slightly different to JCTables, the JCFlowTable does not have cell content,
* only the width and span settings of cells. Once cell attributes have been
* set up instead of assigning cell content to the cell itself you must get the
* cell's frame and use JCFrame based methods to add content.<br>
* Also note that since the table is streamed to the output no reference is held on
* currently complete rows once they have been output.
*/
public class JCFlowTable extends AbstractPageTable {
  /** True when table is currently laying cells out.
  * @exclude */
  protected boolean flowing = false;
  /** A temporary float list whilst laying out.
  * @exclude
  */
  protected Vector savedFloatList = null;
  /** Internal current working row
  * @exclude
  */
  protected int currentWorkingRow = 0;
  /** Is the current working row in the table.
  */
  protected boolean inCurrentRow = false;
  /** Renderable table marker.
  @exclude
  */
  protected TableMarker tableMarker;

  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance and column widths specified as a
  * list of JCUnit.Measure objects.
  */
  public JCFlowTable(JCDocument document, List columns) {
    // Column widths are passed as an array, with a private clone of the default style so later
    // style changes on this table do not reach the shared default.
    super(document, columns.toArray(), null, (JCTableStyle)JCTableStyle.STYLE_DEFAULT.clone());
  }
  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance, column widths specified as a
  * list of JCUnit.Measure objects, and style.
  */
  public JCFlowTable(JCDocument document, List columns, JCTableStyle tblStyle) { super(document, columns, tblStyle); }
  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance and column units/widths.
  */
  public JCFlowTable(JCDocument document, JCUnit.Measure[] columnUnits) { super(document, columnUnits); }
  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance, column units/widths and style.
  */
  public JCFlowTable(JCDocument document, JCUnit.Measure[] columnUnits, JCTableStyle tblStyle) { super(document, columnUnits, tblStyle); }
  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance, column count and the column width/unit to use.
  */
  public JCFlowTable(JCDocument document, int columCount, JCUnit.Measure columnUnit) { super(document, columCount, columnUnit); }
  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance, column count, the column width/unit to use
  * and style.
  */
  public JCFlowTable(JCDocument document, int columCount, JCUnit.Measure columnUnit, JCTableStyle tblStyle) { super(document, columCount, columnUnit, tblStyle); }
  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance and column count.
  */
  public JCFlowTable(JCDocument document, int columnCount) { super(document, columnCount); }
  /** Constructs a default JCFlowTable object with the given
  * <code>JCDocument</code> instance, column count and style.
  */
  public JCFlowTable(JCDocument document, int columCount, JCTableStyle tblStyle) { super(document, columCount, tblStyle); }

  /** Initialise newly (or cloned) table.
  * @exclude */
  protected void initTable(JCDocument doc, AbstractPageTable tbl, JCTableStyle tblStyle) {
    super.initTable(doc, tbl, tblStyle);
    // A flow table keeps no cell content table; content lives in each cell's frame.
    tableData = null;
    // flow overflow mode
    overflowMode = 1;
    // get a table marker only if drawing for output
    if (document.getOutputType() == JCDocument.RTF_PRINTER)
      tableMarker = new TableMarker(this, document.getFlow().getCurrentTextStyle());
    else
      tableMarker = null;
  }

  /** Sets the overflow mode to use when the table is placed into a frame that
  * is too small to contain it. Flow tables only support the flow mode (1).
  */
  public void setOverflowMode(int mode) {
    // Only flow mode (1) is accepted, because rows are output as they complete and cannot be
    // clipped or scaled afterwards.
    if (mode != 1)
      throw new IllegalArgumentException("Unrecognised overflow mode");

    overflowMode = mode;
  }

  /** Return the actual row index in the Vector based on row offset */
  protected int getActualRowIndex(int r) {
    // rowCount counts every row ever added, but rowList only holds the last few, so logical row r
    // is mapped onto the retained window. With rowCount 10 and 3 stored rows, row 9 maps to index
    // 2 and row 7 to index 0. Row 6 gives -1, which callers treat as already flushed.
    return rowList.size() - (rowCount - r);
  }

  /** Add a new blank row to the table */
  public void addRow() {
    // Closing the open row first means the new row gets the next index rather than reusing the
    // current one.
    if (inCurrentRow) endRow();
    getRow();
  }

  /** Add a new row to the table and add text to each cell.
  * @param text An array of strings to insert into the table.
  */
  public void addRow(String[] text) {
    if (inCurrentRow) endRow();
    addCells(text);
  }

  /** Add a list of text based cells to the current row. The
  * cells must start from the first column.
  * @param text An array of strings to insert into the table. */
  public void addCells(String[] text) {
    AbstractPageTable.Row r = getRow();
    int count = text.length;
    // Extra strings beyond the column count are ignored.
    if (count > columnCount) count = columnCount;
    for (int i = 0; i < count; i++) {
      // Null or empty strings leave that column's frame unprinted; the column still counts towards
      // the position.
      if (text[i] == null) continue;
      if (text[i].length() == 0) continue;
      AbstractPageTable.Cell cell = r.getCell(i);
      JCFrame frame = cell.getFrame();
      JCTextStyle ts = cell.getStyle();
      if (ts == null)
        ts = JCTextStyle.stringToStyle("default text");
      // An EndOfFrameException only stops printing into that one cell; it is not rethrown, and the
      // remaining columns are still printed.
      try {
        frame.print(ts, text[i]);
      } catch (EndOfFrameException e) {
      }
    }
  }

  /** Add a list of text based cells to the current row starting from
  * the given column.
  * @param fromColumn Column to start adding cells from.
  * @param text An array of strings to insert into the table. */
  public void addCells(int fromColumn, String[] text) {
    AbstractPageTable.Row r = getRow();
    int count = text.length;
    // Clamps so the last column is never passed. With 5 columns, fromColumn 3 and 4 strings, only
    // text[0] and text[1] are printed, into columns 3 and 4.
    if (count > (columnCount - fromColumn)) count = columnCount - fromColumn;
    for (int i = 0; i < count; i++) {
      if (text[i] == null) continue;
      if (text[i].length() == 0) continue;
      // text is indexed from 0 while cells are offset by fromColumn.
      AbstractPageTable.Cell cell = r.getCell(i+fromColumn);
      JCFrame frame = cell.getFrame();
      JCTextStyle ts = cell.getStyle();
      if (ts == null)
        ts = JCTextStyle.stringToStyle("default text");
      try {
        frame.print(ts, text[i]);
      } catch (EndOfFrameException e) {
      }
    }
  }

  /** Add a new row to the table and add text to each cell.
  * @param style The JCTextStyle to use.
  * @param text An array of strings to insert into the table.
  */
  public void addRow(JCTextStyle style, String[] text) {
    if (inCurrentRow) endRow();
    addCells(style, text);
  }

  /** Add a list of text based cells to the current row. The
  * cells must start from the first column.
  * @param style The JCTextStyle to use.
  * @param text An array of strings to insert into the table. */
  public void addCells(JCTextStyle style, String[] text) {
    AbstractPageTable.Row r = getRow();
    int count = text.length;
    if (count > columnCount) count = columnCount;
    for (int i = 0; i < count; i++) {
      // Unlike the other addCells, every string is printed with the given style, and null or empty
      // strings are not skipped.
      JCFrame frame = r.getCell(i).getFrame();
      try {
        frame.print(style, text[i]);
      } catch (EndOfFrameException e) {
      }
    }
  }

  /** Gets the cell at the given column of the current working row. */
  public AbstractPageTable.Cell getCell(int column) {
    return getCell(currentWorkingRow, column);
  }
  /** Gets the cell at the given row and column. */
  protected AbstractPageTable.Cell getCell(int r, int column) {
    // Only the column is checked here; a row outside the stored window is rejected by getRow.
    if (r < 0 || column < 0 || column >= columnCount)
      throw new IllegalArgumentException("cell position out of range");

    // getRow() also applies the alternating row background colors
    AbstractPageTable.Row row = getRow(r);
    AbstractPageTable.Cell cell = row.getCell(column);
    // A column covered by a span is redirected to the span's origin column in the same row. The
    // recursion ends because the origin cell's own x equals its column.
    if (cell.isSpanned()) {
      Point pt = cell.getSpanOrigin();
      if (pt.x != column)
        cell = getCell(r, pt.x);
    }
    return cell;
  }

  /** Returns the frame used by the cell at the given column in the current row.
  * @param column 0-based column index of the required cell.
  */
  public JCFrame getCellFrame(int column) {
    return getCell(column).getFrame();
  }

  /** Adds a string to a cell.
  * The cell's text style is used, or the default text style if it has none.
  * You should use <code>getCellFrame</code> or <code>JCFrame</code> based methods
  * if you want something other than a string printed.
  * @param column 0-based column index of the cell to receive the text.
  * @param text The string to print to the cell.
  */
  public void printToCell(int column, String text) {
    AbstractPageTable.Cell cell = getCell(column);
    JCFrame frame = cell.getFrame();
    JCTextStyle ts = cell.getStyle();
    if (ts == null)
      ts = JCTextStyle.stringToStyle("default text");
    try {
      frame.print(ts, text);
    } catch (EndOfFrameException e) {
    }
  }

  /** Adds a styled string to a cell.
  * @param column 0-based column index of the cell to receive the text.
  * @param style Text style to use to print to cell.
  * @param text The string to print to the cell.
  */
  public void printToCell(int column, JCTextStyle style, String text) {
    // getCell resolves spans, so text printed to a covered column goes into the span origin's
    // frame.
    JCFrame frame = getCell(column).getFrame();
    try {
      frame.print(style, text);
    } catch (EndOfFrameException e) {
    }
  }

  /** Get the current row in the table */
  public AbstractPageTable.Row getRow() {
    return getRow(currentWorkingRow);
  }

  /** Get the row at the given index. */
  protected AbstractPageTable.Row getRow(int r) {
    AbstractPageTable.Row row = null;
    // Asking for the current working row when it is not yet open creates and appends it. This is
    // the only place rows are created, so every add or print call starts a row lazily.
    if (r == currentWorkingRow && !inCurrentRow) {
      row = new AbstractPageTable.Row(currentWorkingRow);
      rowCount++;
      rowList.add(row);
      inCurrentRow = true;
    }
    else {
      int ri = getActualRowIndex(r);
      if (ri < 0 || ri >= rowList.size())
        throw new IllegalArgumentException("row " + r + " out of range");
      row = (AbstractPageTable.Row)rowList.get(ri);
    }
    if (row != null) {
      // Stripes use the absolute row index, so the alternation stays consistent across frames even
      // though older rows have been dropped from rowList.
      if (tableStyle.getAlternate() != null && tableStyle.getAlternate().rowOriented) {
        if ((r % 2) == 0) {
            row.setBackgroundColor(tableStyle.getAlternate().c1);
        }
        else {
            row.setBackgroundColor(tableStyle.getAlternate().c2);
        }
      }
    }
    return row;
  }

  /** Complete a table row. <br>
  * This method will be called automatically when a new row is added
  * while the current one is still open. Call it to flush rows instead of
  * waiting for the next one if the table is not going to be closed but the
  * current row will not be wanted again.
  */
  public void endRow() {
    if (!inCurrentRow) return;

    // Row 0 is never output here. Each call prints the previous row rather than the one being
    // closed, because the row after it must exist for border decisions. The closed row is printed
    // later by the next endRow or by endTable.
    if (currentWorkingRow != 0 && rowList.size() > 1) {
      JCFlow flow = document.getFlow();
      preFlowTable(flow);
      if (document.getOutputType() == JCDocument.RTF_PRINTER) {
        Markup m = (Markup)document.getPrinterGraphics();
        tableMarker.outputRow(m, this, getRow(currentWorkingRow-1),
          ((currentWorkingRow - 2) > 0 ? getRow(currentWorkingRow-2) : null),
          getRow(currentWorkingRow), false, (currentWorkingRow - 1));
      }
      else {
        flow.print(this, (currentWorkingRow - 1), 0, (currentWorkingRow - 1), (getColumnCount() - 1));
      }
      // Clearing isComplete forces completeLayout to recompute heights for the row about to be
      // flowed.
      isComplete = false;
      // At most three rows are kept: enough to look up the previous, current and next row around
      // the one being output.
      if (rowList.size() > 3) {
        rowList.remove(0);  // remove oldest row
      }
      // The index always advances, even when nothing was printed, so the next getRow call opens a
      // fresh row.
      currentWorkingRow++;
      inCurrentRow = false;
    }
    else {
      currentWorkingRow++;
      inCurrentRow = false;
    }
  }

  /** End and output the table. <b>Important</b>: Note that once ended the table will be empty.
  * Subsequent calls to add rows once the table is ended will operate on the
  * new empty table.
  * @see #addRow
  */
  public void endTable() {
    JCFlow flow = document.getFlow();
    preFlowTable(flow);
    int start, end;
    // If endRow has never printed anything (working row 0 or 1), output starts at row 0. Otherwise
    // rows up to currentWorkingRow - 2 are already printed, so output resumes at currentWorkingRow
    // - 1.
    if (currentWorkingRow <= 1) {
      start = 0;
      end = rowCount - 1;
    }
    else {
      start = currentWorkingRow - 1;
      end = rowCount - 1;
    }
    if (document.getOutputType() == JCDocument.RTF_PRINTER) {
      Markup m = (Markup)document.getPrinterGraphics();
      // Only the last row of the range is flagged as the final row, so the marker can close the
      // table after it.
      for (int r = start; r <= end; r++) {
        tableMarker.outputRow(m, this, getRow(r), ((r - 1) > 0 ? getRow(r-1) : null),
                    ((r + 1) < rowCount ? getRow(r + 1) : null), (r == end), r);
      }
    }
    else {
      flow.print(this, start, 0, end, (getColumnCount() - 1));
    }
    // Clear out table
    while (rowList.size() > 0)
      rowList.remove(0);
    rowCount = 0;
    currentWorkingRow = 0;
    inCurrentRow = false;
    // postFlowTable must run after the last print so the frame's float list is restored.
    postFlowTable(flow);
  }

  /** Prepare table for flowing. A user printing a JCFlowTable directly with
  * <code>JCFlow.print</code> needs to ensure the appropriate calls to
  * <code>preFlowTable</code> and <code>postFlowTable</code> are made around
  * the <code>JCFlow.print</code> call.
  * @exclude */
  protected void preFlowTable(JCFlow flow) {
    // The flowing flag makes this run once per table, though endRow calls it for every flushed
    // row.
    if (!flowing) {
      JCFrame frame = flow.getCurrentFrame();
      JCFlowInfo info = frame.getFlowInfo();
      flowing = true;
      /* End any already flowed text */
      if (info.currentLine.size() != 0)
        frame.doLineBreak(info.currentTextStyle, false);
      /* Save info floating list. */
      savedFloatList = info.floatList;
      info.floatList = new Vector();
      if (document.getOutputType() == JCDocument.RTF_PRINTER) {
        Markup m = (Markup)document.getPrinterGraphics();
        if (tableMarker == null)
          tableMarker = new TableMarker(this, document.getFlow().getCurrentTextStyle());
        tableMarker.outputTableStart(m);
        // Headers are written once, at table start, in markup output.
        if (hasHeaders())
          tableMarker.outputRows(m, getHeaders());
      }
    }
  }

  /** Complete table flowing. A user printing a <code>JCFlowTable</code>
  * directly with <code>JCFlow.print</code> needs to ensure the
  * appropriate calls to <code>preFlowTable</code> and <code>postFlowTable</code>
  * are made around the <code>JCFlow.print</code> call.
  * @exclude */
  protected void postFlowTable(JCFlow flow) {
    if (flowing) {
      if (document.getOutputType() == JCDocument.RTF_PRINTER) {
        Markup m = (Markup)document.getPrinterGraphics();
        tableMarker.outputTableEnd(m);
      }
      /* Restore info floating list. */
      JCFrame frame = flow.getCurrentFrame();
      JCFlowInfo info = frame.getFlowInfo();
      info = document.getFlow().getCurrentFrame().getFlowInfo();
      // Only restores the list if preFlowTable ran, since the flowing flag guards both.
      info.floatList = savedFloatList;
      flowing = false;
      // The marker is dropped after the table ends, and it is created again when the table next
      // starts flowing.
      tableMarker = null;
    }
  }

  /** Span a single row of cells across a number of columns.
  * @param column Left most cell to span.
  * @param cellSpan Number of cells (columns) to span.
  */
  public void spanCells(int column, int cellSpan) {
    AbstractPageTable.Row spanOrigin = AbstractPageTable.UNINITIALISED_ROW;

    if (column < 0 || column >= columnCount)
      throw new IllegalArgumentException("Cell position out of range");
    // The span must fit inside the row: column 3 with span 3 in a 5-column table is rejected.
    if (cellSpan < 1 || (column + cellSpan) > columnCount)
      throw new IllegalArgumentException("Invalid span range");
    if (cellSpan == 1)
      return;

    boolean spansAdded = false;
    // A row that was not open yet is created by the getRow call below and holds no spans, so the
    // overlap check is skipped.
    if (!inCurrentRow)
      spansAdded = true;
    AbstractPageTable.Row currentRow = getRow();
    int currentRowIndex = currentWorkingRow;
    /* Check span range overlaps no other span ranges */
    if (spansAdded == false) {
      List cellList = currentRow.getCellList();
      int cellCount = cellList.size();
      for (int i = 0; i < cellSpan; i++) {
        // Cells not yet created cannot be spanned, so the scan stops at the end of the stored cell
        // list.
        if ((column+i) < cellCount) {
          AbstractPageTable.Cell cell = (AbstractPageTable.Cell)cellList.get(column+i);
          if (cell != AbstractPageTable.UNINITIALISED_CELL) {
            if (cell.isSpanned())
              throw new IllegalArgumentException("Span range conflicts");
          }
        }
        else {
          break;
        }
      }
    }
    /* All clear - update cells to mark spanning */
    for (int i = 0; i < cellSpan; i++) {
      AbstractPageTable.Cell curCell = currentRow.getCell(column+i);
      // Every covered cell, including the origin, records the origin so getCell can redirect to
      // it.
      curCell.setSpanOrigin(currentRowIndex, column);
    }
    AbstractPageTable.Cell spanCell = getCell(currentRowIndex, column);
    spanCell.setSpanSize(1, cellSpan);
    // The spanned width is the first column's width plus, for each further column, one border
    // width and that column's width. For widths 1in and 2in with a 0.1in border, a span of 2 gives
    // 3.1in. The border added each time is always that of the first column.
    JCUnit.Measure m = (JCUnit.Measure)(getColumn(column).getWidth()).clone();
    for (int i = 1; i < cellSpan; i++) {
      m.add(getColumn(column).getBorderWidth());
      m.add(getColumn(column+i).getWidth());
    }
    spanCell.setWidth(m);
  }

  /** Compute table layout to allow row height calculation.
  * @param ignoreOverflow When true, the header layout is completed as well.
  */
  protected void completeLayout(boolean ignoreOverflow, int start, int end) {
    // isComplete is cleared by endRow, so heights are only recomputed once per output step.
    if (!isComplete) {
      /* Complete header layout first */
      if (ignoreOverflow && hasHeaders()) {
        header.completeLayout();
        // A header that lays out to no rows is dropped, so hasHeaders reports none afterwards.
        if (header.getRowCount() == 0)
          header = null;
      }
      computeRowHeights(start, end);
      isComplete = true;
    }
  }

  /** Calculate the row height of the rows supplied */
  private void computeRowHeights(int start, int end) {
    for (int r = start; r < (end + 1); r++) {
      AbstractPageTable.Row row = getRow(r);
      row.basicHeight();
    }
  }

  /** @exclude */
  protected JCUnit.Measure getRowRangeHeight(int startRow, int endRow, boolean top, boolean bottom)
  {
    // endRow must be below rowCount; rows outside the stored window fail later in getRow.
    if ((startRow < 0) || endRow >= rowCount)
      throw new IllegalArgumentException("Invalid row range");
    JCUnit.Measure m = null;

    /* Include spacings around/between rows */
    AbstractPageTable.Row row = getRow(startRow);
    /* Get relevant top border of row if applicable */
    if (startRow == 0 || top)
      m = row.getTopBorderWidth(true);
    else
      m = new JCUnit.Measure();
    // Each row except the last adds its height, extra height and the border below it. The last row
    // adds either its bottom border or its normal border, after the loop.
    for (int i = startRow + 1; i <= endRow;i++) {
      m.add(row.getHeight());
      m.add(row.getExtraHeight());
      m.add(row.getBorderWidth());
      row = getRow(i);
    }
    m.add(row.getHeight());
    m.add(row.getExtraHeight());
    // Get relevant bottom border of row if applicable
    if (bottom)
      m.add(row.getBottomBorderWidth(true));
    else
      m.add(row.getBorderWidth(false));
    return m;
  }

  /** Calculates row range that will fit in given vertical space
  */
  protected int getRowSet(int startRow, int endRow, boolean isTopOfSection, boolean isBottomOfSection, JCUnit.Measure rowSpace, JCUnit.Measure rowH) {
    // Grows the range one row at a time while it still fits in rowSpace, then steps back one if
    // the last step overshot. With rowSpace 10 and rows 4 high (borders ignored), heights 4, 8 and
    // 12 are tried. The result is startRow + 1 with rowH set to 8.
    JCUnit.Measure cur = getRowRangeHeight(startRow, startRow, isTopOfSection, true);
    JCUnit.Measure lastH = new JCUnit.Measure();
    int i = startRow;
    int lastRow = endRow;
    // Clamps so the range never goes past the last row added.
    if (lastRow >= rowCount) {
      lastRow = rowCount - 1;
    }
    while (rowSpace.greaterThan(cur) && i < lastRow) {
      lastH = cur;
      i++;
      cur = getRowRangeHeight(startRow, i, isTopOfSection, true);
    }
    // The first row is kept even if it alone does not fit, so the result is never below startRow.
    if (rowSpace.lessThan(cur) && i > startRow) {
      i--;
    }
    else {
      lastH = getRowRangeHeight(startRow, endRow, isTopOfSection, endRow == rowCount - 1);
    }
    rowH.assign(lastH);
    return i;
  }

  protected AbstractPageTable.Cell getCellRaw(int r, int column) {
    /* Returns null for rows that are beyond range of currently stored rows */
    if (r < 0 || (r >= rowCount))
      return null;
    return super.getCellRaw(getActualRowIndex(r), column);
  }

  protected void drawTableBorders(JCFrame frame, TableRegion tR, JCUnit.Measure tHPos, JCUnit.Measure tVPos) {
    JCUnit.Measure hPos, vPos;
    JCUnit.Measure dHPos, dVPos;
    JCUnit.Measure cellH;
    JCUnit.Measure[] hBorderPos = new JCUnit.Measure[columnCount];
    int borderMode = getBorderMode();
    boolean addRect = false;
    boolean inner = false;

    // full border mode
    if (borderMode == 2)
      inner = true;
    /* Headers compensation vars */
    int rowPos = tR.startRow;
    int region_rows = (tR.endRow - tR.startRow) + 1;
    // When the region does not start at row 0, the row above is included so its drawn height sits
    // at index 0 of dHBordersForwardPos. All lookups use y - rowPos.
    if (tR.startRow > 0) {
      rowPos = tR.startRow - 1;
      region_rows = region_rows + 1;
    }
    JCUnit.Measure[] dHBordersForwardPos = new JCUnit.Measure[region_rows];
    dHPos = (JCUnit.Measure)tHPos.clone();
    hPos = (JCUnit.Measure)tHPos.clone();
    dVPos = (JCUnit.Measure)tVPos.clone();
    vPos = (JCUnit.Measure)tVPos.clone();

    for (int y = tR.startRow; y <= tR.endRow; y++) {
      cellH = getRow(y).getDrawnHeight(tR.hasTopRow && y==tR.startRow, tR.hasBottomRow && y==tR.endRow);
      dHBordersForwardPos[(y - rowPos)] = cellH;
    }
    if (rowPos < tR.startRow) {
      AbstractPageTable.Row row = getRow(rowPos);
      cellH = row.getDrawnHeight(tR.hasTopRow && row.isTopOfSection, tR.hasBottomRow && rowPos==tR.endRow);
      dHBordersForwardPos[0] = cellH;
    }

    int origRowPos = tR.startRow - 1;
    if (origRowPos < 0)
      origRowPos = 0;
    int endRowOff = tR.endRow - 1;
    if (tR.hasBottomRow)
      endRowOff = tR.endRow;

    for (int x = tR.startColumn; x <= tR.endColumn; x++) {
      hBorderPos[x] = getColumn(x).getDrawnWidth((x == tR.startColumn), (x == tR.endColumn));
    }

    int fyin = tR.startRow;
    int firx = tR.startColumn;
    int fxin = tR.endRow - 1;
    int firy = tR.endColumn - 1;
    if (!inner) {
      fyin = tR.startRow;
      fxin = tR.endRow - 1;
      firx = tR.startColumn;
      firy = tR.endColumn;
      if (tR.startColumn > 0) {
        firx = tR.startColumn - 1;
        // A zero width is placed before the first drawn column so the first position add in the
        // loops below does not shift it.
        hBorderPos[firx] = new JCUnit.Measure();
      }
      if ((tR.endColumn + 1) == columnCount)
        firy = tR.endColumn - 1;
      if (tR.startRow > 0 && tR.hasTopRow && !hasHeaders()) {
        /* Draw only vertical borders using row - 1 */
        fyin = tR.startRow - 1;
        // With no headers, the row above contributes no height, so its borders are drawn at the
        // region's top edge.
        dHBordersForwardPos[0] = new JCUnit.Measure();
      }
      if (tR.hasBottomRow) {
      }
      fxin = tR.endRow - 1;
    }
    // Dominance 1 draws column borders before row borders; otherwise only row borders are drawn
    // here and the column borders follow below.
    if (dominance == 1) {
        int st = 0;
        if (tR.hasTopRow)
          st = fyin;
        else
          st = fyin - 1;
        for (int x = firx; x <= firy; x++) {
          dHPos.add(hBorderPos[x]);
          drawColumnBorder(frame, x,
                      new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                      dHPos, tVPos, dHBordersForwardPos, rowPos);
        }
        for (int y = st; y <= (fxin - 1); y++) {
          if (y >= fyin)
            dVPos.add(dHBordersForwardPos[y - rowPos]);
          drawRowBorder(frame, y,
                      new TableRegion(st, (fxin - 1), tR.startColumn, tR.endColumn, tR.hasTopRow, addRect),
                      tHPos, dVPos, hBorderPos);
        }
    }
    else {
        int st = 0;
        if (tR.hasTopRow)
          st = fyin;
        else
          st = fyin - 1;
        for (int y = st; y <= (fxin - 1); y++) {
          if (y >= fyin)
            dVPos.add(dHBordersForwardPos[y - rowPos]);
          drawRowBorder(frame, y,
                      new TableRegion(st, (fxin - 1), tR.startColumn, tR.endColumn, tR.hasTopRow, addRect),
                      tHPos, dVPos, hBorderPos);
        }
    }
    dVPos.assign(tVPos);
    // Border intersections are checked at each accumulated row and column position inside the
    // region.
    for (int y = fyin; y <= fxin; y++) {
      dHPos.assign(tHPos);
      dVPos.add(dHBordersForwardPos[y - rowPos]);
      for (int x = firx; x <= firy; x++) {
        dHPos.add(hBorderPos[x]);
            checkBorderIntersection(frame, y, x, dHPos, dVPos,
                                  new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow));
      }
    }
    if (fxin < tR.endRow) {
      dVPos.add(dHBordersForwardPos[tR.endRow-rowPos]);
    }
    if (firy < tR.endColumn) {
      dHPos.add(hBorderPos[tR.endColumn]);
    }
    if (dominance != 1) {
      if (!hasHeaders() && tR.hasTopRow)
        drawRowBorder(frame, tR.startRow - 1,
                      new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                      tHPos, tVPos, hBorderPos);
      if (!tR.hasTopRow || tR.endRow != tR.startRow) {
        // The last row's height is taken off temporarily so the border above it is drawn at the
        // right position, then added back.
        dVPos.subtract(dHBordersForwardPos[tR.endRow - rowPos]);
        drawRowBorder(frame, tR.endRow-1,
                      new TableRegion(origRowPos, endRowOff, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                      tHPos, dVPos, hBorderPos);
        dVPos.add(dHBordersForwardPos[tR.endRow - rowPos]);
      }
      if (tR.hasBottomRow)
        drawRowBorder(frame, tR.endRow,
                      new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                      tHPos, dVPos, hBorderPos);

      /* Table row set info */
      vPos.assign(tVPos);
      dHPos.assign(tHPos);
      int startRindex = tR.startRow;
      int endRindex = tR.endRow;

      if (tR.hasTopRow)
        startRindex = tR.startRow;
      else {
        startRindex = tR.startRow - 1;
        // A region that continues from a previous frame starts one row earlier, so the vertical
        // position is moved up by that row's height.
        vPos.subtract(dHBordersForwardPos[startRindex - rowPos]);
      }
      if (tR.hasBottomRow)
        endRindex = tR.endRow;
      else
        endRindex = tR.endRow - 1;
      AbstractPageTable.Row r = getRow(startRindex);
      boolean isTop = r.isTopOfSection;
      for (int x = firx; x <= firy; x++) {
        dHPos.add(hBorderPos[x]);
        if (startRindex <= endRindex)
          drawColumnBorder(frame, x,
                        new TableRegion(startRindex, endRindex, tR.startColumn, tR.endColumn, isTop, tR.hasBottomRow),
                        dHPos, vPos, dHBordersForwardPos, rowPos);
      }
      if (firy < tR.endColumn)
        dHPos.add(hBorderPos[tR.endColumn]);

      if (startRindex <= endRindex) {
        if (tR.startColumn != 0 && inner == false) {
        }
        else
          drawColumnBorder(frame, (tR.startColumn - 1),
                      new TableRegion(startRindex, endRindex, tR.startColumn, tR.endColumn, isTop, tR.hasBottomRow),
                      tHPos, vPos, dHBordersForwardPos, rowPos);
        if ((tR.endColumn + 1) != columnCount && inner == false) {
        }
        else
          drawColumnBorder(frame, tR.endColumn,
                      new TableRegion(startRindex, endRindex, tR.startColumn, tR.endColumn, isTop, tR.hasBottomRow),
                      dHPos, vPos, dHBordersForwardPos, rowPos);
      }
    }
    else {
      if (tR.startColumn != 0 && inner == false) {
      }
      else
        drawColumnBorder(frame, (tR.startColumn - 1),
                    new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                    tHPos, tVPos, dHBordersForwardPos, rowPos);
      if ((tR.endColumn + 1) != columnCount && inner == false) {
      }
      else
        drawColumnBorder(frame, tR.endColumn,
                    new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                    dHPos, tVPos, dHBordersForwardPos, rowPos);
      if (!hasHeaders() && tR.hasTopRow)
        drawRowBorder(frame, tR.startRow - 1,
                    new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                    tHPos, tVPos, hBorderPos);
      if (!tR.hasTopRow || tR.endRow != tR.startRow) {
        dVPos.subtract(dHBordersForwardPos[tR.endRow - rowPos]);
        drawRowBorder(frame, tR.endRow - 1,
                      new TableRegion(origRowPos, endRowOff, tR.startColumn, tR.endColumn, tR.hasTopRow, addRect),
                      tHPos, dVPos, hBorderPos);
        dVPos.add(dHBordersForwardPos[tR.endRow - rowPos]);
      }
      if (tR.hasBottomRow || (tR.endRow + 1 == rowCount))
        drawRowBorder(frame, tR.endRow,
                      new TableRegion(tR.startRow, tR.endRow, tR.startColumn, tR.endColumn, tR.hasTopRow, tR.hasBottomRow),
                      tHPos, dVPos, hBorderPos);
    }
  }

}
