package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.heap.HeapClassNameMatcher;
import com.klg.dratafen.heap.HeapTraceMatcher;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import java.math.BigDecimal;

/**
 * Contains the data used in a snapshot diff table.
 */
public abstract class SnapDiffTableModel extends HeapTableModel {
	
	/** label displayed for a huge percentage */
	protected static final String HUGE_PERCENTAGE =  JPResourceManager.getInstance().getLabel("snapDiffHugePercentage");

	/** label displayed for a new percentage */
	protected static final String NEW_PERCENTAGE =  JPResourceManager.getInstance().getLabel("snapDiffNewPercentage");

	/** the baseline snapshot */
	protected JPHeapDumpSnapshot	baseline;

	/** the other snapshot */
	protected JPHeapDumpSnapshot	other;

	/** the heap data associated with other snapshot */
	protected HeapDataSource		otherData;

	/** flag indicating is we should show objects that are equal  */
	protected	boolean showEqual;

	/** filter for the baseline snapshot */
	protected MDSession.Selection			baselineFilter;

	/** filter for the other snapshot */
	protected MDSession.Selection			otherFilter;

	/** the total # of instances that changed */
	protected long				totalInstancesDiff;
	
	/** the total memory that changed */
	protected long				totalMemoryDiff;
	
	/** percentage of difference of current to the baseline */
	protected float				diffPercent;

	/**
	 * Constructor for the SnapDiffTableModel object
	 * 
	 * @param col_names
	 *            the names of the columns
	 * @param defSortCols
	 *            list ot the default column to sort
	 * @param sortDir
	 *            the sort direction
	 * @param baseline
	 *            the heap data of the baseline
	 */
	public SnapDiffTableModel(String[] col_names, int[] defSortCols, int[] sortDir, HeapDataSource baseline) {
		super(col_names, defSortCols, sortDir, baseline);
	}

	/**
	 * release all Snapshot and HeapDataSource references,needed to help with the heavy memory requirements
	 */
	public void releaseReferences() {
		// After this, both snapshot fields are null, so a later setSnapshotsData skips its release
		// step.
		super.releaseReferences();
		otherData = null;
		baselineFilter = null;
		otherFilter = null;
		baseline = null;
		other = null;
	}

	/**
	 * total instances different between baseline and other
	 * 
	 * @return total instances that changed
	 */
	public long getTotalInstancesDiff() {
		return totalInstancesDiff;
	}

	/**
	 * total memory different between baseline and other
	 * 
	 * @return total memory that changed
	 */
	public long getTotalMemoryDiff() {
		return totalMemoryDiff;
	}

	/**
	 * set flag indicating if we should show classes that are equal between the baseline and other snapshot
	 * 
	 * @param flag
	 *            flag indicating if we show equal classes
	 */ 
	public void setShowEqual(boolean flag) {
		showEqual = flag;
	}
	
	/**
	 * get flag indicating if we should show classes that are equal between the baseline and other snapshot
	 * 
	 * @return 	flag indicating if we show equal classes
	 */ 
	public boolean getShowEqual() {
		return showEqual;
	}
	
	/**
	 * method to get an array of the baseline snapshot filters by name
	 * @return array
	 */
	public String[] getByNameFilters()
	{
		// This needs baselineFilter to be set first, by setSnapshotsData or resetModel(Selection,
		// Selection), or it throws a NullPointerException. The cast requires the class matcher to
		// be a HeapClassNameMatcher.
		String [] filters = new String[baselineFilter.getClassMatcher().size()];
		
		for(int loop = 0; loop< filters.length;loop++)
		{
			filters[loop] = ((HeapClassNameMatcher)baselineFilter.getClassMatcher()).getFilterString(loop);
		}
		
		return filters;
	}
	
	/**
	 * get the filters for the allocation data
	 * 
	 * @return array of filters
	 */
	public String[] getByAllocationFilters()
	{
		// The same precondition applies to the trace matcher, which is cast to HeapTraceMatcher.
		String [] filters = new String[baselineFilter.getTraceMatcher().size()];
		
		for(int loop = 0; loop< filters.length;loop++)
		{
			filters[loop] = ((HeapTraceMatcher)baselineFilter.getTraceMatcher()).getFilterString(loop);
		}
		
		return filters;
	}
	
	/**
	 * check if the baseline trace filter uses the entire trace
	 * 
	 * @return true if the entire trace is used
	 */
	public boolean useEntireTrace()
	{
		return baselineFilter.getTraceMatcher().useEntireTrace();
	}

	/**
	 * get the heap data associated with the other snapshot
	 * 
	 * @return other snapshot heap data
	 */
	public HeapDataSource getOtherData() {
		return otherData;
	}

	/**
	 * get difference between totals as a percentage
	 * 
	 * @return difference percentage
	 */
	public float getDiffPercent() {
		return diffPercent;
	}

	/**
	 * Calculate the amount the data changed from the baseline snapshot to
	 * the other snapshot as a percentage.
	 *
	 * @return percentage of the total difference   
	 */
	public String getPercentageChangedValue() {
		// ROUND_UP rounds away from zero at two decimals, so 3.141 shows as "3.15%" and -3.141
		// shows as "-3.15%".
		StringBuffer buf =  new StringBuffer((new BigDecimal(diffPercent)).setScale(2, BigDecimal.ROUND_UP).toString());
		buf.append('%');
		return buf.toString(); 
	}

	/**
	 * get the # of rows in the table
	 * 
	 * @return the # of rows  
	 */
	public int getRowCount() {
		return getDataList().size();
	}

	/**
	 * get value to display for row/column combinations
	 * 
	 * @param row
	 *            row to display
	 * @param col
	 *            column to display
	 * @return the String to display
	 */
	public abstract Object getValueAt(int row, int col);

	////////// reset methods //////////

	/**
	 * clear the data for this model
	 */
	public abstract void resetModel();

	/**
	 * get the internal id of the item at the row index if possible
	 * 
	 * @param row 
	 *            the row index
	 * @return    id of the item at the row index
	 */
	public abstract long getId(int row);
	
	/**
	 * set the snapshot data to compare to this data
	 * 
	 * @param baseline
	 *            the snapshot to compare
	 * @param comparison
	 *            other snapshot
	 * @param state
	 *            current state
	 * @exception MDSnapshotSessionException
	 */
	public abstract void setSnapshotsData(JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot comparison, int state)
			throws MDSnapshotSessionException;

	/**
	 * reprocess data for changes in state
	 * 
	 * @param state
	 *            the new state
	 * @exception MDSnapshotSessionException  thrown if trouble getting data for other snapshot
	 */
	public abstract void setDataRetrievalState(int state)
			throws MDSnapshotSessionException;

	/**
	 * set the snapshot data to compare to this data
	 * 
	 * @param baseline
	 *            the snapshot to compare
	 * @param comparison
	 *            other snapshot
	 * @param dataSet
	 *            data set passed to the filters
	 * @param state
	 *            state passed to the filters
	 * @exception MDSnapshotSessionException
	 */
	public void setSnapshotsData(JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot comparison, int dataSet, int state)
			throws MDSnapshotSessionException {
		
		// check we should keep the current snapshot
		Snapshot currentHeapSnapshot = JPConsole.heap.getCurrentSnapshot();
		JPHeapDumpSnapshot oldBaseline = this.baseline;
		JPHeapDumpSnapshot oldOther = this.other;
		
		// see if we need to close the baseline snapshot
		if(this.baseline != null)
		{
			// The old baseline is released only if it is neither of the new snapshots. Its diff
			// count drops, but it is closed only when it is not the snapshot the heap view
			// currently shows.
			if ((this.baseline != baseline) && (this.baseline != comparison)) {
				// decrement the usage count
				this.baseline.decrementDiffCount();

				// see if we really want to close the snapshot
				if (this.baseline != currentHeapSnapshot) {
					this.baseline.snapDiffClose();
				}
			}
		}

		// see if we need to close the other
		if(this.other != null)
		{
			// The same rule applies to the old comparison snapshot, checked against both new
			// snapshots.
			if ((this.other != comparison) && (this.other != baseline)) {
				// close snapshot
				this.other.decrementDiffCount();
	
				// see if we really want to close the snapshot
				if (this.other != currentHeapSnapshot) {
					this.other.snapDiffClose();
				}
			}
		}

		// remember snapshot data
		this.data = baseline.getHeapSnapshot();
		// The release checks above compare the old pair with the new arguments, so they must run
		// before these fields are overwritten.
		this.baseline = baseline;

		otherData = comparison.getHeapSnapshot();
		other = comparison;
		
		// adjust reference counts for these snapshots
		if ((baseline != oldBaseline) && (baseline != oldOther)) {
			this.baseline.incrementDiffCount();
		}
		// Only a snapshot this model did not already hold has its diff count raised for this call.
		if ((comparison != oldBaseline) && (comparison != oldOther)) {
			other.incrementDiffCount();
		}
		
		// remember the filters
		baselineFilter = this.data.getUberFilter(dataSet, state, HeapConstants.ALL_CLASS_MATCHER, HeapConstants.ALL_INDIRECT_TRACE_MATCHER);
		// Both filters take the same data set and state. The baseline filter reads
		// this.data, so the new baseline must already be stored. resetModel below builds the rows
		// from these filters, with showEqual reset to false.
		otherFilter = otherData.getUberFilter(dataSet, state, HeapConstants.ALL_CLASS_MATCHER, HeapConstants.ALL_INDIRECT_TRACE_MATCHER);
		
		// default to not showing equal data
		showEqual = false;
		
		// fill in table with different data
		resetModel();
	}

	/**
	 * set new filters for both snapshots and reload the model
	 * 
	 * @param baseFilters
	 *            filters to apply to the baseline snapshot
	 * @param otherFilters
	 *            filters to apply to the other snapshot
	 */
	public void resetModel(MDSession.Selection baseFilters, MDSession.Selection otherFilters)
	{
		// Only the filters change here. The snapshots, their diff counts and showEqual keep their
		// current values.
		baselineFilter = baseFilters;
		otherFilter = otherFilters;
		
		resetModel();
	}

	/**
	 * set the data to use for the other Snapshot 
	 * 
	 * @param otherData
	 *            data for the other Snapshot
	 */
	public void setOtherData(HeapDataSource otherData) {
		// Only the heap data changes. The other snapshot and otherFilter are left as they are.
		this.otherData = otherData;
	}

}
