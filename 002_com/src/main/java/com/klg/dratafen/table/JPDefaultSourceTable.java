/*
 * Shows source lines as a table and exports them to a PDF flow and to HTML rows. Cell text color
 * comes from each row's SourceData when it carries one, and that color is used both on screen and
 * in the PDF export. Sorting runs only when the model has a row comparator. The PDF writer makes
 * every visible column 0.75 wide except the source column (ID 8), which takes whatever remains of
 * a 9.4 total width. The number of rows printed follows the application's print-content options.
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
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.report.PrintReportGenerator;
import com.raldaro.commonui.table.BaseTable;
import com.raldaro.commonui.table.TableSupport;

import java.awt.Color;
import java.io.BufferedWriter;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JPDefaultSourceTable extends JPDefaultTable
{
	/**
	 * Default table name, passed to the superclass by the first two constructors.
	 */
	private static final String SOURCE_TABLE_NAME = "SourceTable"; // NOT LOCALIZABLE
	/**
	 * Set through setSourceName and returned as the display name, which is also printed as the PDF
	 * title.
	 */
	private String sourceFileName;

	public JPDefaultSourceTable(JPDefaultTableModel tableModel, JPIniFile jpIniFile)
	{
		super(tableModel, SOURCE_TABLE_NAME, false, jpIniFile);
		//Selection is a must, so it must be all the time turned on
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}	

	public JPDefaultSourceTable(JPDefaultTableModel tableModel, boolean selected, JPIniFile jpIniFile)
	{
		super(tableModel, SOURCE_TABLE_NAME, selected, jpIniFile);
		//Selection is a must, so it must be all the time turned on
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}	


	public JPDefaultSourceTable(JPDefaultTableModel tableModel, String tableName, JPIniFile jpIniFile)
	{
		// Chaining first applies the multiple-interval selection mode and then replaces the
		// default name with the given one.
		this(tableModel, jpIniFile);
		this.setTableName(tableName);
	}

	// create cell renderer as JPNoStripingDefaultCellRenderer so it doesn't do striping for source tables
	// alternate row coloring on a top to bottom basis, doesn't apply
	protected void setCellRenderer(JPDefaultTableColumn tableColumn)
	{
		// Every column gets a renderer that does not stripe rows.
		tableColumn.setCellRenderer(new JPNoStripingDefaultCellRenderer());
	}
	
	protected Color getCellForegroundColor(int row, int col)
	{
		// The view row is mapped back to the model row before the data object is looked up, so the
		// right color is found even after sorting.
		int unsortedRow = TableSupport.getUnsortedRow(this, row);
		Object element = getTableModel().getDataObjectAt(unsortedRow);

		if (element instanceof JPDefaultSourceTableModel.SourceData)
		{	
			JPDefaultSourceTableModel.SourceData sd = (JPDefaultSourceTableModel.SourceData)element;
			
			if (sd.getForeColor() != null)
			{
				return sd.getForeColor();
			}
		}

		// Rows without SourceData, or whose SourceData has no color, use the inherited color.
		return super.getCellForegroundColor(row, col);
	}

	public void setSourceName(String fileName)
	{
		sourceFileName = fileName;
	}

	public String getDisplayName()
	{
		return sourceFileName;
	}

	/** overriden sort methods to avoid sorting 
	*/
	public void sort(int column)
	{
		// With no row comparator on the model this does nothing, so the rows keep their insertion
		// order.
		if (tableModel.getRowComparator() != null)
		{
			super.sort(column);
		}
	}

	public void sort(int column, boolean ascending)
	{
		if (tableModel.getRowComparator() != null)
		{
			super.sort(column, ascending);
		}
	}



	/**
	 * CSV export is turned off for this table.
	 */
	public boolean isExportableToCSV()
	{
		return false;
	}
	
	
	/**
	 * Writes an underlined title and the preamble, then a bordered table of the visible columns,
	 * with a header row and up to rowCount data rows.
	 */
	public void writePDFReport(JCDocument pdfDoc, JCFlow pdfFlow, Options opt) {
		// Title
		pdfFlow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE);
		pdfFlow.newLine();
		pdfFlow.print(getDisplayName());
		pdfFlow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
		pdfFlow.newLine();
		pdfFlow.newLine();

		writePDFPreamble(pdfDoc, pdfFlow, opt);
		pdfFlow.newLine();

		TableColumnModel columnModel = this.getColumnModel();
		//get array and size of visible columns
		Vector visibleColumns = new Vector();
		// A column whose width is 0 counts as hidden and is left out of the PDF.
		for (int i = 0; i < tableModel.getColumnCount(); i++)
		{
			TableColumn col = columnModel.getColumn(i);
			if (col.getWidth() > 0)
			{
				visibleColumns.add(Integer.valueOf(i));
			}
		}
		// With every column hidden, only the title and preamble are written.
		if (visibleColumns.size() == 0)
		{
			//there are no visible columns - so don't print it all I guess
			return;
		}

		int columnArray[] = new int[visibleColumns.size()];
		for (int i = 0; i < visibleColumns.size(); i++)
		{
			columnArray[i] = ((Integer)visibleColumns.elementAt(i)).intValue();
		}

		String columnNames[]= tableModel.getColumnNames();
		JCUnit.Measure columnWidths[] = new JCUnit.Measure[columnArray.length];
		double sum = 0;
		JCUnit.Measure size = new JCUnit.Measure(.75);
		// Stays -1 when no visible column has ID 8; in that case no width is stretched to fill the
		// page.
		int srcColumn = -1;				//expand the source column to fit it all on the page
		for (int i = 0; i < columnArray.length; i++)
		{
			TableColumn tc = columnModel.getColumn(columnArray[i]);
			int modelColumn = tc.getModelIndex();
			//setup columnFor each table so that newtable below will create a table with the proper column format
			if (tableModel.getColumnID(modelColumn) == 8)
			{
				srcColumn = i;
			}
			else
			{
				columnWidths[i] = size;
				// Example: a visible line column and a source column give a sum of 0.75, so the
				// source column is set to 9.4 - 0.75 = 8.65.
				sum += .75;
			}
		}
		if (srcColumn != -1)
		{
			columnWidths[srcColumn] = new JCUnit.Measure(9.4 - sum);
		}

		JCTableStyle style;
		// Tables with more than two model columns use the default style, and all others use
		// STYLE_0.
		if (tableModel.getColumnCount() > 2)
		{
			style = (JCTableStyle)JCTableStyle.STYLE_DEFAULT.clone();
		}
		else
		{
			style = (JCTableStyle)JCTableStyle.STYLE_0.clone();
		}
		style.getHeaderStyle().setBackground(Color.lightGray);
		
		//now create the table with these columnwidth formats	
		JCFlowTable newtable = new JCFlowTable(pdfDoc, columnWidths, style);

		newtable.setAlignment(JCTextStyle.ALIGNMENT_LEFT);

		//get content options for rows
		PrintContentOptions printContentOptions = DrataFen.app.getOptions().getPrintContentOptions();
		// Under any option other than FIRST_VALUE, every row in the filtered list is printed.
		int rowsToPrint = printContentOptions.getRowsToPrint();
		int rowCount = tableModel.getRowCount();
		// When the option is FIRST_VALUE, only the first getRowsToPrintCount rows are printed,
		// capped at the row count.
		if (rowsToPrint == PrintContentOptions.FIRST_VALUE)
		{
			rowCount = Math.min(printContentOptions.getRowsToPrintCount(), tableModel.getRowCount());
		}

		//used to create PDF headers - you can set repeating header rows etc.
		JCPageTable pageTable = newtable.createHeaders();
		// Header row 0 is centered, while each data column below gets left or right alignment from
		// its model alignment.
		pageTable.getRow(0).setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_CENTER);
		newtable.setTopBorder(JCDrawStyle.LINE_DOUBLE);
		newtable.setHeaderBorder(JCDrawStyle.LINE_DOUBLE);
		
		try
		{
			for (int i = 0; i < columnArray.length; i++)
			{
				// Header cell i matches the i-th visible column, and its text and style follow
				// that column's model alignment.
				JCFrame fr = pageTable.getCellFrame(0, i);
				TableColumn tc = columnModel.getColumn(columnArray[i]);
				int modelColumn = tc.getModelIndex();
				if (tableModel.getColumnAlignment(modelColumn) == SwingConstants.LEFT)
				{
					newtable.getColumn(i).setDefaultStyle(PrintReportGenerator.LEFT_STYLE);
					fr.print(PrintReportGenerator.LEFT_STYLE, columnNames[modelColumn]);
				}
				else
				{
					newtable.getColumn(i).setDefaultStyle(PrintReportGenerator.RIGHT_STYLE);
					fr.print(PrintReportGenerator.RIGHT_STYLE, columnNames[modelColumn]);
				}
			}

			JCTextStyle textstyle = new JCTextStyle();
			// Rows are read through the table in view order, so the PDF keeps the current sort,
			// and with FIRST_VALUE only the first rowCount rows on screen are printed.
			for (int i = 0; i < rowCount; i++)
			{
				newtable.addRow();
				for (int j = 0; j < columnArray.length; j++)
				{
					Object value = getValueAt(i, columnArray[j]);
					if (value != null)
					{
						// One text style object is reused and recolored for each cell, taking that
						// row's source color when it has one.
						textstyle.setColor(this.getCellForegroundColor(i, j));
						newtable.printToCell(j, textstyle, value.toString());
					}
				}
				newtable.endRow();
			}
			newtable.endTable();
		}
		catch (EndOfFrameException ex)
		{
			// If the content overflows a frame, the table stops at that point and an error dialog
			// is shown over the main frame.
			JPResourceManager rManager = JPResourceManager.getInstance();
			String title = rManager.getTitle("printError");
			JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getLocalizedMessage(), title, JOptionPane.ERROR_MESSAGE);
		}	
	}
	
	/**
	 * Writes one HTML table row, one cell per column index in colIndex, with each cell's alignment
	 * taken from its model column.
	 */
	protected void writeHTMLRow(BufferedWriter out, Vector colIndex, BaseTable table, int row, TableColumnModel columnModel, JPDefaultTableModel tableModel)
	{
			
		JPUtil.writeLine(out, "<tr>"); // NOT LOCALIZABLE
	
		//print one row
		for (int j = 0; j < colIndex.size(); j++)
		{
			int col = ((Integer)colIndex.get(j)).intValue();
			Object cell = table.getValueAt(row, col);
			// Null and empty-string cells are written as a non-breaking space so the cell still
			// shows up in the HTML.
			if (cell != null && !(cell instanceof String && ((String)cell).length() == 0)) 
			{
				String value = cell.toString();
				
				StringBuffer buf = new StringBuffer(value.length() + 20);
				buf.append("<td"); // NOT LOCALIZABLE
				TableColumn tc = columnModel.getColumn(col);
				int modelColumn = tc.getModelIndex();
				getHorizontalAlignmentString(buf, tableModel.getColumnAlignment(modelColumn));
				buf.append(">"); // NOT LOCALIZABLE
					
				replaceSpaces(buf, value);
				JPUtil.writeLine(out, buf.toString());
			}
			else
			{
				JPUtil.writeLine(out, "<td>&nbsp;</td>");
			}
		}
	}

	public void createPopupMenu()
	{
		this.popupMenu = new JPDefaultSourceTable.SourceTablePopupMenu(this);
	}

	public static class SourceTablePopupMenu extends JPDefaultTablePopupMenu
	{
		public SourceTablePopupMenu(JPDefaultSourceTable sourceTable)
		{
			super(sourceTable);
		}

		public void addTableSpecificPopupItems()
		{
			// A separator is added only when the menu already has items, so it never starts with a
			// separator.
			if(this.getComponentCount() > 0)
			{
				this.addSeparator();
			}

			JPResourceManager rManager = JPResourceManager.getInstance();

			// The popup resource holds a comma-separated list of item keys, and each key becomes
			// one menu item.
			if (rManager.getPopup("SourceSwitchTo") != null) // NOT LOCALIZABLE
			{
				addItems(rManager.getPopup("SourceSwitchTo").split(",")); // NOT LOCALIZABLE
			}			
			
			// menu labels that are different from some tables
			addMenu("NoCSVSaveTable"); // NOT LOCALIZABLE
		}
	}
	
}
