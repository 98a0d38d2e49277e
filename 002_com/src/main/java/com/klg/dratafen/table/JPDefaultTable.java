/*
 * Builds a Swing table base class that adds popup menus, saved sort and selection state, and
 * export of the table's contents as HTML, plain text, CSV and PDF. The constructor sets up the
 * columns, the popup menus and a JPDefaultTableState, and readIni later applies either the saved
 * state or a default sort, once per table. Each export picks the same columns: those with a
 * non-zero width whose model column ID is not 0. Each export writes the rows of the frozen rows
 * table, when there is one, before the rows of this table. HTML, text and PDF can stop after a set
 * number of rows when the export or print options ask for it. Subclasses change the output through
 * protected hooks such as the renderers, the preambles, the cell color and the row writers that
 * take a model.
 */
package com.klg.dratafen.table;

import com.klg.jclass.sreport.AbstractPageTable;
import com.klg.jclass.sreport.EndOfFrameException;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFlowTable;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.util.swing.DefaultRowSortTableModel;
import com.klg.jclass.util.swing.JCRowSortModel;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.report.CSVReportWriter;
import com.klg.dratafen.report.HTMLReportWriter;
import com.klg.dratafen.report.PDFReportWriter;
import com.klg.dratafen.report.PrintReportGenerator;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.report.TextReportWriter;
import com.raldaro.commonui.panel.ContainerPanel;
import com.raldaro.commonui.table.BaseTable;
import com.raldaro.commonui.table.CommonTableColumn;
import com.raldaro.commonui.table.CommonTableState;
import com.raldaro.commonui.table.TableSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Subclasses customise the table through the protected hooks setHeaderRenderer, setCellRenderer,
 * setCellEditor, getCellForegroundColor and the preamble methods, and through the writeHTMLRow and
 * writeTextRow overloads that take a model.
 */
public abstract class JPDefaultTable extends BaseTable
    implements HTMLReportWriter, TextReportWriter, CSVReportWriter, PDFReportWriter
{
  /**
   * Four spaces written after every text-export column except the last view column, in the title,
   * underline and data lines.
   */
  public static final String TEXT_COLUMN_GAP = "    ";

  public static Color selectionBackColor = new Color(228, 232, 230);
  /**
   * Static, so every constructor overwrites it with the selection background of the table being
   * built; it holds the value from the most recently constructed table.
   */
  public static Color selectionDefaultBackColor;

  /**
   * Indexed by the model column number passed to createSortableTableColumn and created on first
   * use with one slot per model column; initColumns reads it and needs every slot filled.
   */
  protected JPDefaultTableColumn[] mTableColumnList;

  protected String tableName;
  protected JPDefaultTablePopupMenu popupMenu;
  protected JPDefaultTablePopupMenu headerPopupMenu;
  protected JPDefaultTableModel tableModel;
  protected boolean firstTimeThrough;
  /**
   * Model index, not view index, of the column last sorted on; -1 means no sort, and several
   * methods skip their work in that case.
   */
  protected int currentSortColumn;
  protected int currentSortOrder;
  /**
   * The selected row's data object rather than its row number, so the selection can be found again
   * after the rows are re-sorted or reloaded.
   */
  protected Object selectedItem;
  protected boolean[] defaultColumnVisibility;
  protected boolean sortable;
  /**
   * -99 until setDefaultSortValues is called, and readIni applies a default sort only when both
   * this and defaultSortOrder differ from -99.
   */
  protected int defaultSortColumn;
  protected int defaultSortOrder;
  /**
   * Counts the rows written by the current HTML report so that row classes alternate between even
   * and odd across frozen and normal rows.
   */
  protected int reportRowNumber;

  public JPDefaultTable(JPDefaultTableModel tableModel, String tableName, boolean sortable,
                        JPIniFile iniFile)
  {
    super(tableModel);

    this.tableName = tableName;

    this.tableModel = tableModel;

    this.sortable = sortable;

    // initColumns reads mTableColumnList, so the columns must already exist at this point.
    initColumns(tableModel, sortable);

    createPopupMenu();

    this.addMouseListener(new TablePopupMouseAdapter());

    headerPopupMenu = new JPDefaultTablePopupMenu(this);

    // add key binding for the context menu key
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "popup");
    getActionMap().put("popup", new WindowsKeyAction());

    setAllowDoRowSelectionChangeAction(true);

    firstTimeThrough = true;
    currentSortColumn = -1;

    // The state starts out marked empty; readIni checks this flag after getState, and the empty
    // branch applies the default sort and the autofit.
    mTableStateSupport = new JPDefaultTableState(this, tableName, false, iniFile);
    mTableStateSupport.setEmptyState(true);

    selectionDefaultBackColor = this.getSelectionBackground();
    // Sentinel values that mean no default sort has been set.
    defaultSortColumn = -99;
    defaultSortOrder = -99;
  }

  @Override
  protected MouseAdapter createTableHeaderMouseListener() {
    return new JPBaseTableHeaderMouseListener();
  }

  public void setFrozenRows(TableModel model, boolean frozenRowsAtTop,
      JScrollPane normalTableScrollPane, ContainerPanel tableContainer)
  {
      // The popup menu is detached while the frozen rows table is set up
      JPDefaultTablePopupMenu tmpTablePopupMenu = popupMenu;
      // The popup menu field is held aside while JPFrozenRowsBaseTable is built and set up, and
      // the finally block puts it back even if the setup throws.
      try{
          popupMenu = null;
          mFrozenRowsAtTop = frozenRowsAtTop;
          mNormalTableScrollPane = normalTableScrollPane;
          mTableContainer = tableContainer;
          this.mFrozenRowsTable = new JPFrozenRowsBaseTable(model,this);
          this.mFrozenRowsTable.setupTables();
      }finally{
          popupMenu = tmpTablePopupMenu;
      }
  }

  public JPopupMenu getTablePopupMenu() {
    return popupMenu;
  }

  public void setDefaultSortValues(int defaultSortColumn,
      int defaultSortOrder)
  {
    this.defaultSortOrder = defaultSortOrder;
    // The argument is a column ID, which the model converts to a column number; the order is
    // stored as given, and readIni later treats 0 as forward and any other value as reverse.
    this.defaultSortColumn = getTableModel().getColumnNumFromID(defaultSortColumn);
  }

  public void setTableName(String tableName)
  {
    this.tableName = tableName;

    ((JPDefaultTableState) mTableStateSupport).setStateName(tableName);
  }

  /**
   * @return Table Model
   */
  public JPDefaultTableModel getTableModel()
  {
    return tableModel;
  }

  /**
   * Sort on a column
   *
   * @param columnIndex
   * @param shift
   */
  public void sort(int columnIndex, boolean shift)
  {
    // Calls on a table built as not sortable, or with no column under the click, do nothing.
    if (!sortable || columnIndex == -1)
    {
      return;
    }

    // The model index is recorded before sorting, so sort() and selectItem still find the column
    // after the user moves columns.
    currentSortColumn = getColumnModel().getColumn(columnIndex).getModelIndex();
    // super.sort may change the model's sort order, so the order is read back from the model only
    // after it returns.
    super.sort(columnIndex, shift);

    if ((getModel() instanceof JCRowSortModel))
    {
      currentSortOrder = ((JCRowSortModel)
          getModel()).getSortOrder();
    }
  }

  public void restoreSortOrder()
  {
    // Returns the rows to model order, then sets the model's order to the opposite of the order
    // saved by the last sort. This happens only when a column had been sorted and the model is a
    // JCRowSortModel.
    unsort();

    if (currentSortColumn != -1)
    {
      if ((getModel() instanceof JCRowSortModel))
      {
        JCRowSortModel samModel = (JCRowSortModel) getModel();

        samModel.setSortOrder(currentSortOrder == DefaultRowSortTableModel.FORWARD ? DefaultRowSortTableModel.REVERSE : DefaultRowSortTableModel.FORWARD);
      }
    }
  }

  public void saveSelectionState()
  {
    int tableRow = getSelectedRow();
    if (tableRow < 0)
    {
      selectedItem = null;
      return;
    }

    // The selected view row is mapped back to a model row, because the data object is fetched from
    // the unsorted model.
    int modelRow = TableSupport.getUnsortedRow(this, tableRow);

    selectedItem = tableModel.getDataObjectAt(modelRow);
  }

  public void restoreSelectionState()
  {
    // selectItem returns false when the saved object is not found in the model, for example after
    // the data was reloaded without it.
    if (selectItem(selectedItem, true))
    {
      return;
    }

    // Select first row, but only if the table is not empty.
    if (tableModel.getRowCount() > 0)
    {
      selectRow(0);
    }
  }

  public void sort()
  {
    if (currentSortColumn != -1)
    {
      // The saved model column is converted to its current view index, because sort(int, boolean)
      // expects a view column.
      sort(getColumnViewIndex(currentSortColumn), false);
    }
  }

  public boolean selectItem(Object item, boolean show)
  {
    // The model returns -1 when the object is not present, and nothing is then selected.
    int modelRow = tableModel.getRow(item);

    if (modelRow == -1)
    {
      return false;
    }

    int viewRow = modelRow;
    // The model row is mapped to a view row only when a sort is active; otherwise the two are the
    // same.
    if (currentSortColumn != -1)
    {
      viewRow = TableSupport.getSortedRow(this, modelRow);
    }

    selectRow(viewRow);

    if (show)
    {
      // The row is scrolled into view only when the caller asks for it.
      scrollRowToView(viewRow);
    }

    return true;
  }

  public void readIni()
  {
    readIni(true);
  }

  public void readIni(boolean recalculate)
  {
    readIni(recalculate, true);
  }

  public void readIni(boolean recalculate, boolean set4Headers)
  {
    // firstTimeThrough makes this run only once per table; later calls return at once, even with
    // different flags.
    if (!firstTimeThrough)
    {
      return;
    }

    firstTimeThrough = false;

    // Loads the saved state first, so that the empty-state check below reflects what was read.
    mTableStateSupport.getState();

    setDefaultColumnVisibility(((JPDefaultTableState) mTableStateSupport).
        getSetDefaultColumnVisibility());

    if (mTableStateSupport.isEmptyState())
    {
      // A default applies only after setDefaultSortValues has replaced both -99 sentinels.
      if (defaultSortColumn != -99 && defaultSortOrder != -99)
      {
        // Not sorted but we have a default set.
        // Use it.

        JCRowSortModel samModel = (JCRowSortModel) getModel();
        // The sort model is reset before the default order is set: the sorted flag is cleared and
        // any sort column is removed. The unsort then starts the default sort from model order.
        samModel.setDataSorted(false);
        if (samModel.getSortColumn() != -1)
        {
          samModel.setSortColumn(-1);
        }

        // A default order of 0 maps to FORWARD, and any other value maps to REVERSE.
        samModel.setSortOrder(defaultSortOrder == 0 ? DefaultRowSortTableModel.FORWARD : DefaultRowSortTableModel.REVERSE);

        unsort();

        // defaultSortColumn is a model column, so it is converted to a view index for sort, which
        // stores it back as a model index.
        sort(convertColumnIndexToView(defaultSortColumn), false);

        ((JPDefaultTableState) mTableStateSupport).setSortValues(defaultSortColumn,
            defaultSortOrder);

        currentSortColumn = defaultSortColumn;
      }

      // Column autofit runs only for a table with no saved state, and only when recalculate is
      // set.
      if (recalculate)
      {
        doExtendedAutoFit(set4Headers, false);
      }
    }
    else
    {
      // With saved state, only the sort column is restored here; the state support handles
      // everything else.
      currentSortColumn = ((CommonTableState) mTableStateSupport).getSortColumn();
    }
  }

  public void writeIni()
  {
    try
    {
      // An ArrayIndexOutOfBoundsException thrown while saving is discarded, so callers see no
      // error from it.
      mTableStateSupport.setState(null);
    }
    catch (ArrayIndexOutOfBoundsException e)
    {}
  }

  protected void setDefaultColumnVisibility(boolean showCheckASR)
  {
    // Marks every model column visible; the array has one entry per model column at the time of
    // the call.
    defaultColumnVisibility = new boolean[tableModel.getColumnCount()];
    for (int i = 0; i < defaultColumnVisibility.length; i++)
    {
      defaultColumnVisibility[i] = true;
    }
  }

  protected boolean[] getDefaultColumnVisibility()
  {
    // Built on first request when readIni has not already built it.
    if (defaultColumnVisibility == null)
    {
      setDefaultColumnVisibility(((JPDefaultTableState)
                                  mTableStateSupport).getSetDefaultColumnVisibility());
    }

    return defaultColumnVisibility;
  }

  protected void initColumns(JPDefaultTableModel model, boolean sortable)
  {
    JPDefaultTableColumn column;
    int columnAlignment;

    int columnCount = model.getColumnCount();

    for (int colNum = 0; colNum < columnCount; colNum++)
    {
      // Each slot was filled by createSortableTableColumn; the column ID and alignment come from
      // the model for the same column number.
      column = mTableColumnList[colNum];
      column.setColumnID(tableModel.getColumnID(colNum));

      columnAlignment = tableModel.getColumnAlignment(colNum);

      column.setHeaderLabelHorizontalAlignment(columnAlignment);
      // updateColumnNames casts every header renderer to PlainMultiLineHeaderRenderer, so an
      // override of setHeaderRenderer must keep that type.
      setHeaderRenderer(column, sortable);
      column.setSupportAutoFit(true);

      setCellRenderer(column);
      setCellEditor(column);
    }
  }

  protected void setHeaderRenderer(JPDefaultTableColumn column, boolean sortable)
  {
    column.setHeaderRenderer(new PlainMultiLineHeaderRenderer(sortable));
  }

  protected void setCellRenderer(JPDefaultTableColumn column)
  {
    column.setCellRenderer(new JPDefaultCellRenderer());
  }

  protected void setCellEditor(JPDefaultTableColumn column)
  {

  }

  public TableColumn createSortableTableColumn(int num)
  {

    if (mTableColumnList == null)
    {
      // The array is created once, sized to the model's column count at that time, and each call
      // fills the slot for its column number.
      mTableColumnList = new JPDefaultTableColumn[getModel().getColumnCount()];
    }

    JPDefaultTableColumn column = new JPDefaultTableColumn(num, this);
    mTableColumnList[num] = column;
    return column;
  }

  public void selectRow(int rowNum)
  {
    // Ignores -1 and any row at or past the model's row count, so callers can pass a failed lookup
    // without checking it.
    if (rowNum != -1 && rowNum < tableModel.getRowCount())
    {
      setRowSelectionInterval(rowNum, rowNum);
    }
  }

  public void showViewColumn(int columnIndex)
  {
    if (columnIndex != -1)
    {
      // The argument goes through the table support's getColumnViewIndex before showColumn, which
      // works on view positions.
      showColumn(getTableSupport().getColumnViewIndex(columnIndex));
    }
  }

  public void hideViewColumn(int columnIndex)
  {
    if (columnIndex != -1)
    {
      hideColumn(getTableSupport().getColumnViewIndex(columnIndex));
    }
  }

  public void showColumn(int columnIndex)
  {
    ((CommonTableColumn) this.getColumnModel().getColumn(columnIndex)).setVisible(true);
  }

  public void hideColumn(int columnIndex)
  {
    ((CommonTableColumn) this.getColumnModel().getColumn(columnIndex)).setVisible(false);
  }

  public void updateColumnNames()
  {
    TableColumnModel tcm = getColumnModel();
    CommonTableColumn column;

    for (int i = 0; i < tableModel.getColumnCount(); i++)
    {
      // The loop runs over model columns, and each one is mapped to its view column so the right
      // header gets the name and tooltip.
      column = (CommonTableColumn) tcm.getColumn(convertColumnIndexToView(i));

      column.setHeaderValue(tableModel.getColumnName(i));

      ((PlainMultiLineHeaderRenderer)
       column.getHeaderRenderer()).setColumnTooltipText(
           JPResourceManager.getInstance().getTooltip(tableModel.getColumnKey(i)));
    }

    // The header is resized and repainted once, after all labels are updated, since new names can
    // change its height.
    getBaseTableHeader().resizeAndRepaint();
  }

  public String getDisplayName()
  {
    // tableName serves as a resource key, so the shown name follows the current resource strings.
    return JPResourceManager.getInstance().getString(tableName);
  }

  public int getHtmlTextRowsToInclude()
  {
    // Used by both the HTML and the text report; only the value FIRST_VALUE limits how many rows
    // are written.
    return DrataFen.app.getOptions().getTableExportOptions().getHtmlTextRowsToExport();
  }

  public int getPDFRowsToInclude(Options options)
  {
    return options.getPrintContentOptions().getRowsToPrint();
  }

  public void writeHTMLReport(BufferedWriter writer) throws IOException
  {
    // Reset so each report's row striping starts with an even row.
    reportRowNumber = 0;

    StringBuffer buffer = new StringBuffer();

    buffer.append("<h4>");
    buffer.append(getDisplayName());
    buffer.append("</h4>");
    JPUtil.writeLine(writer, buffer.toString());

    String preamble = getHTMLExportPreamble();
    if (preamble != null)
    {
      JPUtil.writeLine(writer, preamble);
    }

    JPUtil.writeLine(writer, "<p><table class=\"dratafen\"><tr>");

    String[] columnTitles = tableModel.getColumnNames();

    TableExportOptions options = DrataFen.app.getOptions().getTableExportOptions();
    // Only FIRST_VALUE limits the row count. Any other value exports every row.
    boolean reportLimited = getHtmlTextRowsToInclude() == TableExportOptions.FIRST_VALUE;

    // The row limit counts frozen rows and normal rows together. For example, 3 frozen rows, 20
    // normal rows and a limit of 10 give 10 rows: all 3 frozen rows and then the first 7 normal
    // rows.
    int totalRows = getRowCount();
    BaseTable frozenTable = getFrozenRowsTable();

    if (frozenTable != null)
    {
      totalRows += frozenTable.getModel().getRowCount();
    }

    if (reportLimited)
    {
      totalRows = Math.min(options.getHtmlTextRowsToExportCount(), totalRows);
    }

    TableColumnModel columnModel = getColumnModel();
    int width, modelIndex;
    Vector columnList = new Vector();

    // Hidden columns and columns with ID 0 are not exported
    for (int i = 0; i < tableModel.getColumnCount(); i++)
    {
      // i walks the view columns up to the model column count, and each title comes from that
      // column's model index.
      width = columnModel.getColumn(i).getWidth();
      modelIndex = columnModel.getColumn(i).getModelIndex();

      if (width != 0 && tableModel.getColumnID(modelIndex) != 0)
      {
        // The view index is kept, because the rows are read with getValueAt on view columns.
        columnList.add(new Integer(i));
        buffer.setLength(0);
        buffer.append("<th class=\"borders\">");
        buffer.append(columnTitles[modelIndex]);
        buffer.append("</th>");
        JPUtil.writeLine(writer, buffer.toString());
      }
    }

    if (frozenTable != null)
    {
      // The frozen rows use up the limit first, and only what remains goes to this table's rows.
      int frozenRowCount = Math.min(frozenTable.getModel().getRowCount(), totalRows);
      for (int i = 0; i < frozenRowCount; i++)
      {
        writeHTMLRow(writer, columnList, frozenTable, i, columnModel);
      }

      totalRows -= frozenRowCount;
    }

    for (int i = 0; i < totalRows; i++)
    {
      writeHTMLRow(writer, columnList, this, i, columnModel);
    }

    JPUtil.writeLine(writer, "</table>");
  }

  private void writeHTMLRow(BufferedWriter writer, Vector columnList, BaseTable table, int i, TableColumnModel columnModel)
  {
    writeHTMLRow(writer, columnList, table, i, columnModel, tableModel);
  }

  protected void writeHTMLRow(BufferedWriter writer, Vector columnList, BaseTable table, int i, TableColumnModel columnModel, JPDefaultTableModel tableModel)
  {
    Color color;

    StringBuffer sb = new StringBuffer("<tr class=\"");

    // reportRowNumber is shared by frozen and normal rows, so the striping continues across the
    // boundary.
    if (0 == (reportRowNumber % 2))
    {
      sb.append("even\">");
    }
    else
    {
      sb.append("odd\">");
    }

    JPUtil.writeLine(writer, sb.toString());
    reportRowNumber++;

    for (int j = 0; j < columnList.size(); j++)
    {
      int columnIndex = ( (Integer) columnList.get(j)).intValue();

      Object val = table.getValueAt(i, columnIndex);
      // Null and empty strings become a non-breaking space, so the cell still draws its borders.
      if (val == null || ((val instanceof String) && ( (String) val).length() == 0))
      {
        JPUtil.writeLine(writer, "<td>&nbsp;</td>");
        continue;
      }

      String str = val.toString();

      sb.setLength(0);
      sb.ensureCapacity(str.length() + 20);
      sb.append("<td");
      // The align attribute comes from the model alignment of the cell's column; alignments other
      // than left, center and right add no attribute.
      getHorizontalAlignmentString(sb, tableModel.getColumnAlignment(columnModel.
          getColumn(columnIndex).getModelIndex()));
      sb.append(">");

      color = getCellForegroundColor(i, columnIndex);

      // Black counts as the default, so only other colors are wrapped in a font tag, which is
      // closed after the text.
      boolean nonDefaultColor = !color.equals(Color.BLACK);
      if (nonDefaultColor)
      {
        appendColor(sb, color);
      }

      // The text is written with < and > escaped; other characters pass through unchanged.
      replaceSpaces(sb, str);

      if (nonDefaultColor)
      {
        sb.append("</font>");
      }

      JPUtil.writeLine(writer, sb.toString());
    }
  }

  public boolean isExportableToHTML()
  {
    return true;
  }

  public String getHTMLExportPreamble()
  {
    return null;
  }

  public boolean isExportableToText()
  {
    return true;
  }

  public String getTextExportPreamble()
  {
    return null;
  }

  public boolean isExportableToCSV()
  {
    return true;
  }

  public boolean isPDFable()
  {
    return true;
  }

  public void writePDFPreamble(JCDocument d, JCFlow flow, Options options)
  {

  }

  public void writePDFReport(JCDocument d, JCFlow flow, Options options)
  {
    // The table name is printed underlined, followed by the subclass preamble and then a blank
    // line before the table.
    flow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE);
    flow.newLine();
    flow.print(getDisplayName());
    flow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
    flow.newLine();
    flow.newLine();

    writePDFPreamble(d, flow, options);

    flow.newLine();

    TableColumnModel columnModel = getColumnModel();
    int modelIndex;
    Vector columnList = new Vector();

    for (int i = 0; i < tableModel.getColumnCount(); i++)
    {
      modelIndex = columnModel.getColumn(i).getModelIndex();

      // Uses the same column rule as the other exports: a positive width and a model column ID
      // other than 0.
      if ( (columnModel.getColumn(i).getWidth() > 0) &&
          (tableModel.getColumnID(modelIndex) != 0))
      {
        columnList.add(new Integer(i));
      }
    }

    // With no columns left, nothing but the title and the preamble is printed.
    if (columnList.size() == 0)
    {
      // Nothing to print.
      return;
    }

    int[] columnIndexes = new int[columnList.size()];
    for (int i = 0; i < columnList.size(); i++)
    {
      columnIndexes[i] = ( (Integer) columnList.elementAt(i)).intValue();
    }

    // Printable width of 9.4 inches shared equally by the columns
    double width = 9.4 / columnIndexes.length;

    // add fill color to the header
    JCTableStyle tableStyle = (JCTableStyle) JCTableStyle.STYLE_DEFAULT.clone();

    tableStyle.getHeaderStyle().setBackground(Color.lightGray);

    JCFlowTable table = new JCFlowTable(d, columnIndexes.length,
                                        new JCUnit.Measure(
                                            JCUnit.INCHES, width),
                                        tableStyle);
    table.setAlignment(JCTextStyle.ALIGNMENT_LEFT);

    PrintContentOptions contentOptions = options.getPrintContentOptions();
    // Only FIRST_VALUE limits the printed rows; any other option value prints all of them.
    boolean reportLimited = getPDFRowsToInclude(options) == PrintContentOptions.FIRST_VALUE;

    int totalRows = tableModel.getRowCount();

    // The empty check looks only at the main model's row count, before the frozen rows are added.
    if (totalRows == 0)
    {
      flow.print(JPResourceManager.getInstance().getString("emptyTable"));
      flow.newLine();
      flow.newLine();
      return;
    }

    BaseTable frozenTable = getFrozenRowsTable();

    if (frozenTable != null)
    {
      totalRows += frozenTable.getModel().getRowCount();
    }

    if (reportLimited)
    {
      // The limit covers frozen and normal rows together, and the frozen rows are printed first,
      // as in the HTML report.
      totalRows = Math.min(contentOptions.getRowsToPrintCount(), totalRows);
    }

    JCPageTable headerTable = table.createHeaders();
    headerTable.getRow(0).setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_CENTER);
    table.setTopBorder(JCDrawStyle.LINE_DOUBLE);
    table.setHeaderBorder(JCDrawStyle.LINE_DOUBLE);
    String[] columnTitles = tableModel.getColumnNames();

    try
    {
      for (int i = 0; i < columnIndexes.length; i++)
      {
        JCFrame frame = headerTable.getCellFrame(0, i);
        modelIndex = columnModel.getColumn(columnIndexes[i]).getModelIndex();
        // A left-aligned model column prints its title and cells in LEFT_STYLE; every other
        // alignment uses RIGHT_STYLE.
        if (tableModel.getColumnAlignment(modelIndex) == SwingConstants.LEFT)
        {
          frame.print(PrintReportGenerator.LEFT_STYLE, columnTitles[modelIndex]);
          table.getColumn(i).setDefaultStyle(PrintReportGenerator.LEFT_STYLE);
        }
        else
        {
          frame.print(PrintReportGenerator.RIGHT_STYLE, columnTitles[modelIndex]);
          table.getColumn(i).setDefaultStyle(PrintReportGenerator.RIGHT_STYLE);
        }
      }

      if (frozenTable != null)
      {
        int frozenRows = Math.min(frozenTable.getModel().getRowCount(), totalRows);
        for (int i = 0; i < frozenRows; i++)
        {
          printRow(table, columnIndexes, frozenTable, i);
        }

        totalRows -= frozenRows;
      }

      for (int i = 0; i < totalRows; i++)
      {
        printRow(table, columnIndexes, this, i);
      }

      table.endTable();
    }
    catch (EndOfFrameException eofe)
    {
      String title = JPResourceManager.getInstance().getTitle("printError");
      JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), eofe.getLocalizedMessage(),
                                    title, JOptionPane.ERROR_MESSAGE);
    }
  }

  private void printRow(JCFlowTable table, int[] columnIndexes,
      BaseTable sourceTable, int i)
  {
    // Each row opens a new table row. Null cells leave their cell empty, and a JComboBox value
    // prints its selected item.
    table.addRow();

    for (int j = 0; j < columnIndexes.length; j++)
    {
      Object val = sourceTable.getValueAt(i, columnIndexes[j]);
      if (val != null)
      {
        if (val instanceof JComboBox)
        {
          table.printToCell(j, ( ( (JComboBox) val).getSelectedItem()).
                            toString());
        }
        else
        {
          table.printToCell(j, val.toString());
        }
      }
    }

    table.endRow();
  }

  public void writeTextReport(BufferedWriter writer) throws IOException
  {
    JPUtil.writeLine(writer, getDisplayName());

    // The underline under the title is one dash for each character of the display name.
    for (int i = 0, t = getDisplayName().length(); i < t; i++)
    {
      writer.write("-");
    }

    writer.newLine();
    writer.newLine();

    String preamble = getTextExportPreamble();
    if (preamble != null)
    {
      JPUtil.writeLine(writer, preamble);
      writer.newLine();
    }

    String[] columnTitles = tableModel.getColumnNames();

    int columnCount = tableModel.getColumnCount();
    int[] columnWidths = new int[columnCount];
    int[] maxField = new int[columnCount];
    String value;

    TableExportOptions options = DrataFen.app.getOptions().getTableExportOptions();
    // Shares the HTML row option, so text and HTML exports stop after the same number of rows.
    boolean reportLimited = getHtmlTextRowsToInclude() == TableExportOptions.FIRST_VALUE;

    int totalRows = tableModel.getRowCount();
    BaseTable frozenTable = getFrozenRowsTable();

    if (frozenTable != null)
    {
      totalRows += frozenTable.getModel().getRowCount();
    }

    if (reportLimited)
    {
      totalRows = Math.min(options.getHtmlTextRowsToExportCount(), totalRows);
    }

    TableColumnModel columnModel = getColumnModel();
    int modelIndex, j;
    Vector columnList = new Vector();

    for (int i = 0; i < columnCount; i++)
    {
      modelIndex = columnModel.getColumn(i).getModelIndex();

      if ( (columnModel.getColumn(i).getWidth() > 0) &&
          (tableModel.getColumnID(modelIndex) != 0))
      {
        columnList.add(new Integer(i));
        // maxField holds the longest value in each exported column, and columnWidths starts at the
        // title length. Both are indexed by view position.
        maxField[i] = 0;
        columnWidths[i] = columnTitles[modelIndex].length();

        int rowLength = totalRows;

        if (frozenTable != null)
        {
          // Frozen rows are measured first, and the normal rows measured are reduced by however
          // many frozen rows fit within the limit.
          int frozenRows = Math.min(frozenTable.getModel().getRowCount(), totalRows);
          for (j = 0; j < frozenRows; j++)
          {
            Object val = frozenTable.getValueAt(j, i);
            int nextLength;
            if (val == null)
            {
              // A null value counts as 2 characters, the length of the "--" that writeTextRow
              // prints for it.
              nextLength = 2;
            }
            else
            {
              nextLength = val.toString().length();
            }

            if (nextLength > maxField[i])
            {
              maxField[i] = nextLength;
            }
          }

          rowLength -= frozenRows;
        }

        for (j = 0; j < rowLength; j++)
        {
          Object val = this.getValueAt(j, i);
          int nextLength;
          if (val == null)
          {
            nextLength = 2;
          }
          else
          {
            nextLength = val.toString().length();
          }

          if (nextLength > maxField[i])
          {
            maxField[i] = nextLength;
          }
        }
      }
    }

    // Each column is as wide as the larger of its title and its longest value.
    for (int i = 0; i < maxField.length; i++)
    {
      if (columnWidths[i] < maxField[i])
      {
        columnWidths[i] = maxField[i];
      }
    }

    for (int i = 0; i < columnCount; i++)
    {
      modelIndex = columnModel.getColumn(i).getModelIndex();

      if (!(columnModel.getColumn(i).getWidth() > 0 &&
            tableModel.getColumnID(modelIndex) != 0))
      {
        continue;
      }

      value = columnTitles[modelIndex];
      value = value.replace('\n', ' ');

      // The title is centered. For example, a width of 10 and a title of 4 characters give 3
      // leading spaces and 10 - (4 + 3) = 3 trailing spaces, followed by the column gap.
      j = ( (columnWidths[i] - columnTitles[modelIndex].length()) / 2);

      for (int k = 0; k < j; k++)
      {
        writer.write(" ");
      }

      writer.write(value);

      // The last view column gets no trailing padding and no gap.
      if (i != columnWidths.length - 1)
      {
        j = columnWidths[i] - (columnTitles[modelIndex].length() + j);
        for (int k = 0; k < j; k++) {
          writer.write(" ");
        }

        writer.write(TEXT_COLUMN_GAP);
      }
    }

    writer.newLine();

    for (int i = 0; i < columnCount; i++)
    {
      modelIndex = columnModel.getColumn(i).getModelIndex();

      if (!(columnModel.getColumn(i).getWidth() != 0 &&
            tableModel.getColumnID(modelIndex) != 0))
      {
        continue;
      }

      j = (columnWidths[i] - columnTitles[modelIndex].length()) / 2;

      for (int k = 0; k < j; k++)
      {
        writer.write(" ");
      }

      // The underline matches the title's length and sits under the title, padded the same way.
      for (int k = 0; k < columnTitles[modelIndex].length(); k++)
      {
        writer.write("-");
      }

      if (i != columnWidths.length - 1)
      {
        j = columnWidths[i] - (columnTitles[modelIndex].length() + j);
        for (int k = 0; k < j; k++) {
          writer.write(" ");
        }

        writer.write(TEXT_COLUMN_GAP);
      }
    }

    writer.newLine();

    if (frozenTable != null)
    {
      // The row limit was already applied to totalRows, so the frozen rows are written first and
      // the normal rows fill whatever remains.
      int frozenRows = Math.min(frozenTable.getModel().getRowCount(), totalRows);

      for (int row = 0; row < frozenRows; row++)
      {
        writeTextRow(frozenTable, columnList, row, columnModel, maxField, columnWidths, columnTitles, writer, columnCount);
      }

      totalRows -= frozenRows;
    }

    for (int row = 0; row < totalRows; row++)
    {
      writeTextRow(this, columnList, row, columnModel, maxField, columnWidths, columnTitles, writer, columnCount);
    }

    writer.newLine();
  }

  private void writeTextRow(BaseTable table,
      Vector columnList, int row, TableColumnModel columnModel,
      int[] maxField, int[] columnWidths, String[] columnTitles,
      BufferedWriter writer, int columnCount) throws IOException
  {
    writeTextRow(table, columnList, row, columnModel, maxField, columnWidths, columnTitles, writer, columnCount, tableModel);
  }

  protected void writeTextRow(BaseTable table,
      Vector columnList, int row, TableColumnModel columnModel,
      int[] maxField, int[] columnWidths, String[] columnTitles,
      BufferedWriter writer, int columnCount, JPDefaultTableModel tableModel) throws IOException
  {
    String value;

    for (int j = 0; j < columnList.size(); j++)
    {
      int columnIndex = ( (Integer) columnList.get(j)).intValue();
      Object val = table.getValueAt(row, columnIndex);

      if (val == null)
      {
        // Null cells print as "--", which matches the width of 2 counted for them when measuring.
        value = "--";
      }
      else
      {
        value = val.toString();
      }

      int spaces = 0;
      int modelIndex = columnModel.getColumn(columnIndex).getModelIndex();
      // Left-aligned columns start at the column edge. Every other alignment is padded on the left
      // so that values end at the same point.
      if (tableModel.getColumnAlignment(modelIndex) != SwingConstants.LEFT)
      {
        if (maxField[columnIndex] < columnTitles[modelIndex].length())
        {
          // When the title is wider than the longest value, the block of values is centered under
          // the title and then right-aligned inside that block. For example, a width of 8, a
          // longest value of 4 and the value "12" give (8 - 4) / 2 + (4 - 2) = 4 spaces.
          spaces = (columnWidths[columnIndex] - maxField[columnIndex]) / 2 +
          (maxField[columnIndex] - value.length());
        }
        else
        {
          spaces = maxField[columnIndex] - value.length();
        }
      }

      for (int k = 0; k < spaces; k++)
      {
        writer.write(" ");
      }

      writer.write(value);

      if (columnIndex != columnCount - 1)
      {
        // Pads the rest of the column width before the gap, so the next column starts at a fixed
        // position.
        spaces = columnWidths[columnIndex] - (value.length() + spaces);
        for (int k = 0; k < spaces;
             k++)
        {
          writer.write(" ");
        }

        writer.write(TEXT_COLUMN_GAP);
      }
    }

    writer.newLine();
  }

  public void writeCSVReport(BufferedWriter writer) throws IOException
  {
    TableExportOptions options = DrataFen.app.getOptions().getTableExportOptions();

    char delimiterChar = options.getCSVFileDelimiterChar();

    TableColumnModel columnModel = getColumnModel();
    int columnIndex;
    Vector columnList = new Vector();
    String[] columnTitles = tableModel.getColumnNames();

    // The heading row skips zero-width columns and columns with ID 0, the same as the data rows.
    if (options.getCSVExportColumnHeadings())
    {
      for (int i = 0; i < tableModel.getColumnCount(); i++)
      {
        // A delimiter follows every heading, including the last, and the same holds for every data
        // cell below.
        if (columnModel.getColumn(i).getWidth() <= 0
            || tableModel.getColumnID(columnModel.getColumn(i).getModelIndex()) == 0)
        {
          continue;
        }

        String value = columnTitles[columnModel.getColumn(i).getModelIndex()];
        value = value.replace('\n', ' ');

        writer.write(value);
        writer.write(delimiterChar);
      }

      writer.newLine();
    }

    boolean[] addToColumn = new boolean[tableModel.getColumnCount()];
    int modelIndex;

    for (int i = 0; i < getColumnCount(); i++)
    {
      modelIndex = columnModel.getColumn(i).getModelIndex();

      if ( (columnModel.getColumn(i).getWidth() > 0) &&
          (tableModel.getColumnID(modelIndex) != 0))
      {
        columnList.add(new Integer(i));
      }

      // Numeric clean-up applies to columns that are not left-aligned and whose column ID is not
      // 2. The flag is indexed by view position.
      if (tableModel.getColumnAlignment(modelIndex) != SwingConstants.LEFT
          && tableModel.getColumnID(modelIndex) != 2)
      {
        addToColumn[i] = true;
      }
      else
      {
        addToColumn[i] = false;
      }
    }

    BaseTable frozenTable = getFrozenRowsTable();

    if (frozenTable != null)
    {
      // CSV export has no row limit: all frozen rows and then all normal rows are written.
      int totalRows = frozenTable.getModel().getRowCount();
      for (int i = 0; i < totalRows; i++)
      {
        for (int j = 0; j < columnList.size(); j++)
        {
          columnIndex = ( (Integer) columnList.get(j)).intValue();
          Object val = frozenTable.getValueAt(i, columnIndex);
          if (val == null)
          {
            // A null cell is written as a single space, so the delimiters stay in place.
            writer.write(" ");
          }
          else
          {
            writeCells(val.toString(), addToColumn[columnIndex], writer);
          }

          writer.write(delimiterChar);
        }

        writer.newLine();
      }
    }

    int totalRows = tableModel.getRowCount();
    for (int i = 0; i < totalRows; i++)
    {
      for (int j = 0; j < columnList.size(); j++)
      {
        columnIndex = ( (Integer) columnList.get(j)).intValue();
        Object val = getValueAt(i, columnIndex);
        if (val == null)
        {
          writer.write(" ");
        }
        else
        {
          writeCells(val.toString(), addToColumn[columnIndex], writer);
        }

        writer.write(delimiterChar);
      }

      writer.newLine();
    }

    writer.newLine();
  }

  protected void writeCells(String value, boolean addToColumn, BufferedWriter writer) throws IOException
  {
    String newValue;
    String percentageIndicator = "";
    String newPercent = "";

    // The two marker strings are the padded forms from JPUtil.pad of the resource labels, so a
    // cell matches them only if it holds exactly that padded text.
    percentageIndicator = JPUtil.pad(" (" +
                                     JPResourceManager.getInstance().getLabel("snapDiffHugePercentage") + ")", 9);
    newPercent = JPUtil.pad("  (" +
                            JPResourceManager.getInstance().getLabel("snapDiffNewPercentage") + ")", 9);

    int index = value.indexOf('%');
    if (index != -1)
    {
      // The value is cut at the last '(' before the first '%'. For example, "1,234 (5%)" becomes
      // "1,234". With no '(' before it, or one at position 0, the whole value is kept, trimmed.
      index = value.lastIndexOf('(', index);
      if (index <= 0)
      {
        newValue = value.trim();
      }
      else
      {
        newValue = value.substring(0, index).trim();
      }
    }
    else if (value.contains(percentageIndicator))
    {
      newValue = value.substring(0, value.indexOf(percentageIndicator)).trim();
    }
    else if (value.contains(newPercent))
    {
      newValue = value.substring(0, value.indexOf(newPercent)).trim();
    }
    else
    {
      newValue = value.trim();
    }

    // Remove commas if numeric
    if (addToColumn)
    {
      if ( -1 != (newValue.indexOf(',')))
      {
        // Writing the pieces split on ',' one after another drops the commas. For example, "1,234"
        // is written as 1234.
        String array[] = newValue.split(",");
        for (int i = 0; i < array.length; i++)
        {
          writer.write(array[i]);
        }

      }
      else
      {
        writer.write(newValue);
      }
    }
    else
    {
      writer.write(newValue);
    }
  }

  /**
   * Appends an align attribute for left, center or right; any other alignment adds nothing.
   */
  public static void getHorizontalAlignmentString(StringBuffer str, int alignment)
  {
    switch (alignment)
    {
      case SwingConstants.LEFT:
      {
        str.append(" align=left");
        break;
      }

      case SwingConstants.CENTER:
      {
        str.append(" align=center");
        break;
      }

      case SwingConstants.RIGHT:
      {
        str.append(" align=right");
        break;
      }

      default:
    }
  }

  // Replace: < with &lt; > with &gt;
  public static void replaceSpaces(StringBuffer toBuf, String fromStr)
  {
    char c;
    for (int i = 0, len = fromStr.length(); i < len; i++)
    {
      c = fromStr.charAt(i);
      // Only < and > are replaced, so & and quotes are written unchanged.
      if (c == '<')
      {
        toBuf.append("&lt;");
      }
      else if (c == '>')
      {
        toBuf.append("&gt;");
      }
      else
      {
        toBuf.append(c);
      }
    }
  }

  private String colorCode(int i)
  {
    String hs;

    hs = Integer.toHexString(i);
    // Hex digits are padded to two characters. For example, Color(255, 8, 0) becomes "ff0800".
    if (hs.length() == 1)
    {
      hs = new StringBuffer().append("0").append(hs).toString();
    }
    return hs;
  }

  private void appendColor(StringBuffer sb, Color color)
  {
    sb.append("<font color=");
    sb.append(colorCode(color.getRed()));
    sb.append(colorCode(color.getGreen()));
    sb.append(colorCode(color.getBlue()));
    sb.append(">");
  }

  /**
   * The default is black, which writeHTMLRow treats as needing no font tag; subclasses can return
   * other colors per cell.
   */
  protected Color getCellForegroundColor(int i, int columnIndex)
  {
    return Color.BLACK;
  }



  protected String getSortOrderReportValue()
  {
    StringBuffer sb = new StringBuffer();
    // Reports the sorted column's name. A FORWARD order on a DefaultRowSortTableModel shows the
    // ascending label, and any other order shows the descending label.
    if(currentSortColumn != -1) {
      sb.append(tableModel.getColumnName(currentSortColumn));

      if(this.getModel() instanceof DefaultRowSortTableModel) {
        sb.append(" (");
        // A FORWARD sort order reports as ascending, and any other value as descending.
        sb.append(JPResourceManager.getInstance().getLabel(((DefaultRowSortTableModel)this.getModel()).getSortOrder() ==
           DefaultRowSortTableModel.FORWARD ?
           "ReportSortOrderAscending" : "ReportSortOrderDescending"));
        sb.append(')');
      }
    }
    else {
      // With no sort column, the report shows the localized "not specified" label.
      sb.append(JPResourceManager.getInstance().getLabel("ReportNotSpecified"));
    }

    return sb.toString();
  }

  public int getLongestLabelLength(Vector data)
  {
    // Every element is cast to String, and an empty vector gives 0.
    int longest = 0;
    for (int i = 0; i < data.size(); i++)
    {
      if ( ( (String) data.get(i)).length() > longest)
      {
        longest = ( (String) data.get(i)).length();
      }
    }

    return longest;
  }

  public String getLabelAndSpaces(String name, int longestLabelLength)
  {
    StringBuffer fullLabel = new StringBuffer(name);
    // The name is padded by TableExportReportGenerator.addBlanks to the longest label length, so
    // labels line up in report text.
    TableExportReportGenerator.addBlanks(fullLabel, longestLabelLength);
    return fullLabel.toString();
  }

  /***************************************************************************
   * Creates the popup menu for this table
   **************************************************************************/
  public void createPopupMenu()
  {
    popupMenu = new JPDefaultTablePopupMenu(this);
  }

  public void releasePopupMenu()
  {
    //remove any remaining popups
    MenuElement[] elements = popupMenu.getSubElements();
    JMenuItem menuItem;

    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i] instanceof JMenu)
      {
        MenuElement[] menuElements = ((JMenu)elements[i]).getSubElements();
        for (int j = 0; j < menuElements.length; j++)
        {
          if (menuElements[j] instanceof JPopupMenu)
          {
            MenuElement[] popupElements = ((JPopupMenu)menuElements[j]).getSubElements();
            for (int k = 0; k < popupElements.length; k++)
            {
              if (popupElements[k] instanceof JMenuItem)
              {
                menuItem = (JMenuItem)popupElements[k];

                JPApplication.getActionManager().removeComponent(menuItem);
              }
            }
          }
        }

      }
      else if (elements[i] instanceof JMenuItem)
      {
        menuItem = (JMenuItem)elements[i];

        JPApplication.getActionManager().removeComponent(menuItem);
      }
    }

    // Clears the menu's reference to this table and drops the field; createPopupMenu or
    // setPopupMenu is needed before any popup can show again.
    popupMenu.mTable = null;
    popupMenu = null;
  }

  public void setPopupMenu(JPDefaultTablePopupMenu menu)
  {
    this.popupMenu = menu;
  }

  /**
   * A listener that shows this table's popup menu, for components around the table such as its
   * scroll pane.
   */
  public MouseListener getTablePopupMouseListener()
  {
    // Each call returns a new listener, so adding it to several components does not share any
    // state.
    return new TablePopupMouseAdapter();
  }

  public class TablePopupMouseAdapter extends MouseAdapter
  {
    /**
     * Both press and release are checked, because platforms differ on which of the two events
     * reports the popup trigger.
     */
    public void mousePressed(MouseEvent e)
    {
      checkPopupTrigger(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      checkPopupTrigger(e);
    }

    protected void checkPopupTrigger(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        // The menu is given the click position before it is shown, so it knows which row and
        // column the action applies to.
        popupMenu.setRowColumn(e.getX(), e.getY());
        popupMenu.show( (Component) e.getSource(), e.getX(), e.getY());
      }
    }
  }

  public class JPBaseTableHeaderMouseListener extends BaseTable.BaseTableHeaderMouseListener
  {
    public JPBaseTableHeaderMouseListener()
    {
      super(JPDefaultTable.this);
    }

    /**
     * The isPopupTriggered flag belongs to BaseTableHeaderMouseListener; this method sets it but
     * never clears it, so once it is true every later header event shows the header menu.
     */
    protected void doHeaderMouseEvent(MouseEvent e)
    {
      // Show the header menu once a popup trigger has been seen
      if (!isPopupTriggered)
      {
        isPopupTriggered = e.isPopupTrigger();
      }

      if (isPopupTriggered)
      {
        headerPopupMenu.setRowColumn(e.getX(), e.getY());
        headerPopupMenu.show( (Component) e.getSource(), e.getX(), e.getY());
      }
    }
  }

  public class WindowsKeyAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      // Shows the menu at the mouse when the pointer is over the table.
      Point point = getMousePosition();
      if (point != null)
      {
        popupMenu.setRowColumn(point.x, point.y);
        popupMenu.show( (Component) e.getSource(), point.x, point.y);
      }
      else
      {
        // put the pop up menu in a sensible spot
        int selectedRow = getSelectedRow();
        // Otherwise the menu's y position is the top of the selected row, taken from its cell
        // rectangle.
        Rectangle r = getCellRect(selectedRow, 0, true);
        // Without a mouse position the menu goes a quarter of the way across the visible area. For
        // example, x 0 and width 800 give 200, at the top of the selected row.
        Rectangle visible = getVisibleRect();
        int x = visible.x + visible.width / 4;
        popupMenu.show( (Component) e.getSource(), x , r.y);
      }
    }
  }
}
