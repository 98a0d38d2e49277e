package com.klg.dratafen.table;

import com.klg.jclass.util.swing.JCRowSortModel;
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPIniFileManager;
import com.raldaro.commonui.table.CommonTableState;
import com.raldaro.commonui.table.CommonTableSupport;
import com.raldaro.commonui.table.TableStateSupport;

/**
 * Saves and restores column order, widths, visibility, bar chart visibility and sort under
 * mStateName. Order and visibility go through the manager's default file; widths and sort go
 * through iniFile.
 */
public class JPDefaultTableState extends CommonTableState implements TableStateSupport {

	/**
	* The name of the state element for the column order in the table.
	*/
	public static final String COLUMN_ORDER_ELEMENT  = "columnOrder";

	/**
	* The name of the state element for the column widths in the table.
	*/
	public static final String COLUMN_WIDTH_ELEMENT

	 = "columnWidths";
	/**
	* The name of the state element for the visible/hidden state of the columns.
	*/
	public static final String COLUMN_VISIBLE_ELEMENT = "visibleColumns";
	
	/**
	 * The name of the state element for the visible/hidden state of the column bar charts
	 */
	public static final String COLUMN_BARCHART_VISIBLE_ELEMENT = "visibleBarChartInColumns";
	
	/**
	* The name of the state element for the sorted column.
	*/
	public static final String SORT_COLUMN_ELEMENT = "sort";

	/**
	* The name of the sort order attribute to for the sort column.
	*/
	public static final String SORT_ORDER_ATTR  = "order";

	private JPIniFile iniFile;

	// variable used to determine the visible columns
	// default unless there is an override in the ini file
	// if default, this variable has to be true,
	// if ini file override, the variable has to be false
	private boolean setDefaultColumnVisibility;

  	public JPDefaultTableState( CommonTableSupport support, String stateName, boolean emptyState, JPIniFile file ) {
		super( support, stateName, emptyState );
		iniFile = file;
	}

	public void setStateName( String name ) {
		mStateName = name;
	}

	public void setSortValues( int column, int order ) {
		mSortColumn = column;
		mSortOrder = order;
	}

	/**
	 * The state argument is not used. Everything comes from the fields after setState(false).
	 */
	public void setState( Object state ) {
		setState( false );
		JPIniFileManager manager = JPIniFileManager.getInstance();
		manager.setIniValue( mStateName, COLUMN_ORDER_ELEMENT, mColumnOrder );
		manager.setIniValue( iniFile, mStateName, COLUMN_WIDTH_ELEMENT, mColumnWidth );

		// Booleans are stored as an int list, e.g. {true, false, true} becomes 1,0,1.
		int[] visible = new int[mColumnVisible.length];
		for( int i=0; i < visible.length; i++ ) visible[i] = mColumnVisible[i] ? 1 : 0;
		manager.setIniValue( mStateName, COLUMN_VISIBLE_ELEMENT, visible );
		
		// The bar chart list is written only when the table has bar chart columns.
		if( mTableSupport.hasAnyBarChartColumns() ) {
			int[] barChartVisisble = new int[mColumnBarChartVisible.length];
			for( int i = 0; i < barChartVisisble.length; i++ ) barChartVisisble[i] = mColumnBarChartVisible[i] ? 1: 0;
			manager.setIniValue( mStateName, COLUMN_BARCHART_VISIBLE_ELEMENT, barChartVisisble);
		}

		manager.setIniValue( iniFile, mStateName, SORT_COLUMN_ELEMENT, mSortColumn );
		manager.setIniValue( iniFile, mStateName, SORT_ORDER_ATTR, mSortOrder );
	}

	public Object getState() {
		JPIniFileManager manager = JPIniFileManager.getInstance();
		int[] order = manager.getIniIntList(mStateName, COLUMN_ORDER_ELEMENT, null);
		if( order != null ) mColumnOrder = order;
		int[] widths = manager.getIniIntList( iniFile, mStateName, COLUMN_WIDTH_ELEMENT , null);
		if( widths != null ) mColumnWidth = widths;
		int[] visible = manager.getIniIntList(mStateName, COLUMN_VISIBLE_ELEMENT , null);
		// A stored list is applied only when its length equals the current column count. Otherwise
		// the current flags stay.
		if( visible != null && visible.length == mColumnVisible.length ) {
			for( int i=0; i < mColumnVisible.length; i++ ) mColumnVisible[i] = visible[i] != 0;
		}
		
		if( mTableSupport.hasAnyBarChartColumns() ) {
			int[] barChartVisible = manager.getIniIntList( mStateName, COLUMN_BARCHART_VISIBLE_ELEMENT, null );
			if( barChartVisible != null && barChartVisible.length == mColumnBarChartVisible.length ) {
				for( int i=0; i<mColumnBarChartVisible.length; i++ ) mColumnBarChartVisible[i] = barChartVisible[i] != 0;
			}
		}

		// -99 marks a missing entry, so a stored value of -99 also leaves the current sort
		// unchanged.
		int sortColumn = manager.getIniInt( iniFile, mStateName, SORT_COLUMN_ELEMENT, -99);
		if( sortColumn != -99 ) mSortColumn = sortColumn;

		int sortOrder = manager.getIniInt( iniFile, mStateName, SORT_ORDER_ATTR, -99);
		if( sortOrder != -99 ) mSortOrder = sortOrder;

		// Only stored widths clear the empty state.
		if( widths != null ) setEmptyState( false );

		// if the visibility values are not saved in the .ini file,
		// the default column visibility applies
		setDefaultColumnVisibility = ( visible == null );

		// An ArrayIndexOutOfBoundsException from restoreState is discarded, and the sort step
		// below still runs.
		try {
			restoreState();
		} catch( ArrayIndexOutOfBoundsException e ) {}

		// if rowCount == 0, set the sort without using the dataModel
		if( mSortColumn != -1 && ((JPDefaultTable) mTableSupport).getTableModel().getRowCount() == 0 )
			((JCRowSortModel) mTable.getModel()).setSortColumn(mTable.convertColumnIndexToView( mSortColumn));
		// Always returns null; the restored values live in the fields.
		return null;
	}
	
	public boolean getSetDefaultColumnVisibility() {
		return setDefaultColumnVisibility;
	}
}
