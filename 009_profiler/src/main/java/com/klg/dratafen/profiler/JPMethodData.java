/*
 * Holds the counters measured for one method: times, memory, calls, catches and exception exits.
 * It also turns those counters into averages, fractions of a total and display strings. addValues
 * accumulates counts from a ProfilerDataSource, and getValue, getString and getPercentage pick a
 * counter by a JPEnum metric code. The nested MethodDataComparator sorts instances, either
 * directly or through indexes into a list, by one of those metrics.
 */
package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.profheap.BaseData;
import com.klg.dratafen.profiler.datasource.ProfilerDataSource;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.logging.Logger;

public class JPMethodData implements BaseData, Cloneable, Serializable {

	private static final Logger	MSG_LOG				= Logger.getLogger( JPLogger.MESSAGES.getName() );

	public long					self_time			= 0;
	public long					hier_time			= 0;
	public long					self_memory			= 0;
	public long					hier_memory			= 0;
	public long					num_calls			= 0;
	/**
	 * No code here ever sets the recursive counters, but equals and hashCode still compare them.
	 */
	public long					recursive_time		= 0;
	public long					recursive_calls		= 0;
	public long					num_catches			= 0;
	public long					num_exception_exits	= 0;

	public JPMethodData(){

	}

	/**
	 * The catch, exception-exit and recursive counters stay at zero with this constructor.
	 */
	public JPMethodData(long self, long hier, long memself, long memhier, long numcalls){
		self_time = self;
		MSG_LOG.finer( "\tselftime " + self_time );
		hier_time = hier;
		MSG_LOG.finer( "\thiertime " + hier_time );

		// object data
		self_memory = memself;
		hier_memory = memhier;
		MSG_LOG.finer( "\tobjAlloc self memory " + self_memory );
		MSG_LOG.finer( "\tobjAlloc hier memory " + hier_memory );

		num_calls = numcalls;
	}

	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer( 50 );
		buf.append( "calls=" );
		buf.append( num_calls );
		buf.append( " self_time=" );
		buf.append( self_time );
		buf.append( " h_time=" );
		buf.append( hier_time );
		buf.append( " s_mem=" );
		buf.append( self_memory );
		buf.append( " h_mem=" );
		buf.append( hier_memory );
		return buf.toString();
	}

	/**
	 * Adds to the current counts rather than replacing them, so calling it for several method ids
	 * sums their data. Cumulative time and memory are read only when hprof is true. Memory is read
	 * only when the data source reports object data.
	 */
	public void addValues(long method_id, boolean hprof, ProfilerDataSource ds){
		self_time += ds.getSelfTime( method_id );
		num_calls += ds.getNumCalls( method_id );
		num_catches += ds.getNumCatches( method_id );
		num_exception_exits += ds.getNumExceptionExits( method_id );

		if (hprof)
			hier_time += ds.getCumulTime( method_id );

		// check if we have object info
		if (ds.hasObjectData()) {
			self_memory += ds.getSelfObjs( method_id );
			if (hprof)
				hier_memory += ds.getCumulObjs( method_id );
		}
	}
 
	@Override
	public boolean equals(Object o) {
		// Anything that is not a JPMethodData, including null, is not equal. Every counter must
		// match, including the recursive ones.
		if (!(o instanceof JPMethodData))
			return false;
		JPMethodData other = (JPMethodData)o;
		return other.num_calls == num_calls && other.self_time == self_time
		    && other.hier_time == hier_time
		    && other.self_memory == self_memory
		    && other.hier_memory == hier_memory
		    && other.num_catches == num_catches
		    && other.num_exception_exits == num_exception_exits
		    && other.recursive_calls == recursive_calls
		    && other.recursive_time == recursive_time;
	}

	/**
	 * Hashes the same nine fields that equals compares, so equal instances get equal hashes.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode( new long[] { num_calls, self_time, hier_time, self_memory, hier_memory,
		    num_catches, num_exception_exits, recursive_calls, recursive_time } );
	}

	/**
	 * Object.clone copies every field, and all fields are primitive longs, so the copy shares no
	 * state with this object. Because the class implements Cloneable, the catch branch is not
	 * expected to run.
	 */
	public Object clone(){
		JPMethodData mdata = null;
		try {
			mdata = (JPMethodData) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		return mdata;
	}

	/**
	 * An unknown metric code returns 0, and there is no case for the recursive counters.
	 */
	public long getValue(int type){

		long metricv = 0;

		switch (type) {
		case JPEnum.HIER_TIME: {
			metricv = hier_time;
			break;
		}
		case JPEnum.SELF_TIME: {
			metricv = self_time;
			break;
		}
		case JPEnum.AVG_HIER_TIME: {
			metricv = getAvgHierTime();
			break;
		}
		case JPEnum.AVG_SELF_TIME: {
			metricv = getAvgSelfTime();
			break;
		}
		case JPEnum.CALLS: {
			metricv = num_calls;
			break;
		}
		case JPEnum.SELF_MEMORY: {
			metricv = self_memory;
			break;
		}
		case JPEnum.HIER_MEMORY: {
			metricv = hier_memory;
			break;
		}
		case JPEnum.AVG_HIER_MEMORY: {
			metricv = getAvgHierMemory();
			break;
		}
		case JPEnum.AVG_SELF_MEMORY: {
			metricv = getAvgSelfMemory();
			break;
		}
		case JPEnum.NUM_CATCHES: {
			metricv = num_catches;
			break;
		}
		case JPEnum.NUM_EXCEPTION_EXITS: {
			metricv = num_exception_exits;
		}
		}

		return metricv;
	}
	
	/**
	 * Time metrics use a format chosen at runtime, while memory metrics and counts each use their
	 * own formatter. Any other code yields an empty string.
	 */
	public static String formatValue(long value, int type) {
		
		String fmt_val = "";
			
        switch (type) {
        case JPEnum.SELF_TIME:
        case JPEnum.HIER_TIME:
        case JPEnum.AVG_SELF_TIME:
        case JPEnum.AVG_HIER_TIME: {
        	// Let runtime decide which formatter
        	if(!JPApplication.isViewer()) {
        		// When the shared MetricFormat.metricFormat is still null, a MetricFormat is
        		// constructed before the next line reads the field.
        		if(MetricFormat.metricFormat == null)
        			new MetricFormat();
        		fmt_val = MetricFormat.metricFormat.formatTime(value);
        	}
        	else 
        		fmt_val = JPConsole.prof.formatTime(value);
            break;
        }
        case JPEnum.SELF_MEMORY:
        case JPEnum.HIER_MEMORY:
        case JPEnum.AVG_SELF_MEMORY:
        case JPEnum.AVG_HIER_MEMORY: {
        	fmt_val = JPConsole.prof.formatObjectCounts(value);
        	break;
        }
        case JPEnum.CALLS:
        case JPEnum.NUM_CATCHES:
        case JPEnum.NUM_EXCEPTION_EXITS: {
        	fmt_val = PerformanceAnalysis.formatCalls(value);
        }
        }

		return fmt_val;
	}

	/**
	 * Divides as double and truncates toward zero, so 10 bytes over 4 calls gives 2. With zero
	 * calls, 0/0.0 is NaN and casts to 0, while a positive total over 0.0 is Infinity and casts to
	 * Long.MAX_VALUE.
	 */
	public final long getAvgSelfMemory(){
		return (long) (self_memory / (double) num_calls);
	}

	public final long getAvgHierMemory(){
		return (long) (hier_memory / (double) num_calls);
	}

	public final long getAvgSelfTime(){
		return (long) (self_time / (double) num_calls);
	}

	public final long getAvgHierTime(){
		return (long) (hier_time / (double) num_calls);
	}

	/**
	 * Builds an optional localized label, then the formatted value, then an optional percentage of
	 * all_value. The percentage is left out when all_value is not positive, and never added for
	 * calls, catches or exception exits. An unknown metric returns an empty string.
	 */
	public String getString(int type, boolean incl_label, boolean incl_percent, long all_value){

		String metric_string = "";

		switch (type) {
		case JPEnum.SELF_TIME: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTmethodTime" ) + " ");
			metric_string += formatValue( self_time, type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( self_time, all_value );
			break;
		}
		case JPEnum.HIER_TIME: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTcumulativeTime" ) + " ");
			metric_string += formatValue( hier_time, type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( hier_time, all_value );
			break;
		}
		case JPEnum.AVG_SELF_TIME: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTaverageMethodTime" ) + " ");
			metric_string += formatValue( getAvgSelfTime(), type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( getAvgSelfTime(), all_value );
			break;
		}
		case JPEnum.AVG_HIER_TIME: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTaverageCumulativeTime" ) + " ");
			metric_string += formatValue( getAvgHierTime(), type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( getAvgHierTime(), all_value );
			break;
		}
		case JPEnum.CALLS: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTnumCalls" ) + " ");
			metric_string += formatValue( num_calls, type );
			break;
		}
		case JPEnum.SELF_MEMORY: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTmethodObjects" ) + " ");
			metric_string += formatValue( self_memory, type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( self_memory, all_value );
			break;
		}
		case JPEnum.HIER_MEMORY: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTcumulativeObjects" ) + " ");
			metric_string += formatValue( hier_memory, type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( hier_memory, all_value );
			break;
		}
		case JPEnum.AVG_HIER_MEMORY: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTaverageCumulativeObjects" ) + " ");
			metric_string += formatValue( getAvgHierMemory(), type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( getAvgHierMemory(), all_value );
			break;
		}
		case JPEnum.AVG_SELF_MEMORY: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTaverageMethodObjects" ) + " ");
			metric_string += formatValue( getAvgSelfMemory(), type );
			if (incl_percent && all_value > 0)
				metric_string += formatPercent( getAvgSelfMemory(), all_value );
			break;
		}
		case JPEnum.NUM_CATCHES: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTnumCatches" ) + " ");
			metric_string += formatValue( num_catches, type );
			break;
		}
		case JPEnum.NUM_EXCEPTION_EXITS: {
			if (incl_label)
				metric_string += (JPResourceManager.getInstance().getLabel( "MDTTnumExceptionExits" ) + " ");
			metric_string += formatValue( num_exception_exits, type );
		}
		}

		return metric_string;
	}

	/**
	 * Picks the denominator only when a percentage is wanted: total time for time metrics, total
	 * memory for memory metrics. Other metrics keep 0, which makes the other getString skip the
	 * percentage.
	 */
	public String getString(int metric, boolean incl_label, boolean incl_percent, JPCallModel model){
		long value = 0;
		if (incl_percent) {
			switch (metric) {
			case JPEnum.SELF_TIME:
			case JPEnum.HIER_TIME:
			case JPEnum.AVG_SELF_TIME:
			case JPEnum.AVG_HIER_TIME: {
				value = model.getTotalTime();
				break;
			}
			case JPEnum.SELF_MEMORY:
			case JPEnum.HIER_MEMORY:
			case JPEnum.AVG_SELF_MEMORY:
			case JPEnum.AVG_HIER_MEMORY: {
				value = model.getTotalMemory();
				break;
			}
			}
		}
		return getString( metric, incl_label, incl_percent, value );
	}

	/**
	 * Catches, exception exits and unknown metrics get an empty unit.
	 */
	static String getUnitString(int metric){
		String unit_str = "";
		switch (metric) {
		case JPEnum.SELF_TIME:
		case JPEnum.HIER_TIME:
		case JPEnum.AVG_SELF_TIME:
		case JPEnum.AVG_HIER_TIME: {
			unit_str = JPConsole.instance.getOptions().getProfilerDisplayDataOptions().getTimeUnitShortLabel();
			break;
		}
		case JPEnum.CALLS: {
			unit_str = JPResourceManager.getInstance().getLabel( "callUnit" );
			break;
		}
		case JPEnum.SELF_MEMORY:
		case JPEnum.HIER_MEMORY:
		case JPEnum.AVG_SELF_MEMORY:
		case JPEnum.AVG_HIER_MEMORY: {
			unit_str = JPResourceManager.getInstance().getLabel( "memUnit" );
			break;
		}
		}
		return unit_str;
	}

	/**
	 * Returns a fraction, not a value times 100. For example, self_time 25 with allval 200 gives
	 * 0.125. Catches, exception exits and unknown codes give 0.
	 */
	protected double getPercentage(int metric, long allval){
		double r = 0;

		switch (metric) {
		case JPEnum.SELF_TIME:
			r = calcPercent( self_time, allval );
			break;
		case JPEnum.HIER_TIME:
			r = calcPercent( hier_time, allval );
			break;
		case JPEnum.AVG_SELF_TIME:
			r = calcPercent( getAvgSelfTime(), allval );
			break;
		case JPEnum.AVG_HIER_TIME:
			r = calcPercent( getAvgHierTime(), allval );
			break;
		case JPEnum.CALLS:
			r = calcPercent( num_calls, allval );
			break;
		case JPEnum.SELF_MEMORY:
			r = calcPercent( self_memory, allval );
			break;
		case JPEnum.HIER_MEMORY:
			r = calcPercent( hier_memory, allval );
			break;
		case JPEnum.AVG_HIER_MEMORY:
			r = calcPercent( getAvgHierMemory(), allval );
			break;
		case JPEnum.AVG_SELF_MEMORY:
			r = calcPercent( getAvgSelfMemory(), allval );
			break;
		}

		return r;
	}	

	/**
	 * A non-positive max returns 0 instead of dividing by zero or by a negative total.
	 */
	protected static double calcPercent(double value, double max){
		if (max <= 0)
			return 0;
		return value / max;
	}

	/**
	 * Does not check maxval, so callers must pass a positive total, as getString does. The percent
	 * text is wrapped in " (…)" and padded by JPUtil.pad to width 9.
	 */
	public static String formatPercent(double value, double maxval){
		String percent = "";
		percent = JPApplication.getPercentFormat().format( value / maxval );
		percent = JPUtil.pad( " (" + percent + ")", 9 );
		return percent;
	}

	/**
	 * Raw Comparator over JPMethodData. It compares the elements themselves or, after
	 * setIndirectSort, Integer positions in a Vector of JPMethodData.
	 */
	public static class MethodDataComparator implements Comparator {

		boolean			ascending;
		int				field;
		Vector			list;
		boolean			indirect;

		public MethodDataComparator(boolean ascending, int field){
			this.ascending = ascending;
			this.field = field;
			this.list = null;
			this.indirect = false;
		}

		/**
		 * Changes the sort metric for later compare calls without creating a new comparator.
		 */
		public void setField(int metric){
			field = metric;
		}

		/**
		 * A null list leaves the current mode unchanged. Once indirect sorting is on, no method
		 * here turns it off.
		 */
		public void setIndirectSort(Vector list){
			if (list != null) {
				indirect = true;
				this.list = list;
			}
		}

		/**
		 * Descending order negates the result of diff, so nulls, which diff puts first, end up
		 * last.
		 */
		public int compare(Object element1, Object element2){

			JPMethodData om1, om2;

			// indirect sort: elements are indexes into list
			if (indirect) {
				om1 = (JPMethodData) list.elementAt( (Integer) element1 );
				om2 = (JPMethodData) list.elementAt( (Integer) element2 );
			}
			else {
				om1 = (JPMethodData) element1;
				om2 = (JPMethodData) element2;
			}

			int ret = diff( om1, om2 );
			return ascending ? ret : -ret;

		}

		/**
		 * A null sorts before any non-null, and two nulls are equal. An unknown field makes every
		 * pair equal, which keeps a stable sort's existing order.
		 */
		public int diff(JPMethodData om1, JPMethodData om2){

			if (om1 == null || om2 == null) {
				if (om2 != null) {
					return -1;
				}
				else if (om1 != null) {
					return 1;
				}
				return 0;
			}

			switch (field) {

			case JPEnum.HIER_TIME:
				return JPUtil.compare( om1.hier_time, om2.hier_time );
			case JPEnum.SELF_TIME:
				return JPUtil.compare( om1.self_time, om2.self_time );
			case JPEnum.AVG_HIER_TIME:
				return JPUtil.compare( om1.getAvgHierTime(), om2.getAvgHierTime() );
			case JPEnum.AVG_SELF_TIME:
				return JPUtil.compare( om1.getAvgSelfTime(), om2.getAvgSelfTime() );
			case JPEnum.CALLS:
				return JPUtil.compare( om1.num_calls, om2.num_calls );
			case JPEnum.SELF_MEMORY:
				return JPUtil.compare( om1.self_memory, om2.self_memory );
			case JPEnum.HIER_MEMORY:
				return JPUtil.compare( om1.hier_memory, om2.hier_memory );
			case JPEnum.AVG_HIER_MEMORY:
				return JPUtil.compare( om1.getAvgHierMemory(), om2.getAvgHierMemory() );
			case JPEnum.AVG_SELF_MEMORY:
				return JPUtil.compare( om1.getAvgSelfMemory(), om2.getAvgSelfMemory() );
			case JPEnum.NUM_CATCHES:
				return JPUtil.compare( om1.num_catches, om2.num_catches );
			case JPEnum.NUM_EXCEPTION_EXITS:
				return JPUtil.compare( om1.num_exception_exits, om2.num_exception_exits );
			}

			return 0;
		}

	}

}
