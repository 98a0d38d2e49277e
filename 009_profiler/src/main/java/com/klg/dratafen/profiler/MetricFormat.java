package com.klg.dratafen.profiler;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.profiler.options.ProfilerDisplayDataOptions;

import java.text.DecimalFormat;

/**
 * Utility class for profiling metric formating.
 * 
 */
public class MetricFormat {

	/**
	 * Self instance
	 */
	public static MetricFormat metricFormat;

	/**
	 * time format
	 */
	protected DecimalFormat number_format;

	/**
	 * Time lengt value to scale values. 
	 */
	protected int time_unit;
	
	/**
	 * Time digits number. 
	 */
	protected int time_digits = 0;

	/**
	 * Builds a MetricFormat
	 */
	public MetricFormat() {
		// Each new instance replaces the shared metricFormat reference.
		metricFormat = this;
		number_format = (DecimalFormat)DecimalFormat.getInstance();
		number_format.setMinimumIntegerDigits(1);
		setTimeDigits(JPIniFileManager.getInstance().getIniInt(
				ProfilerDisplayDataOptions.CATEGORY, ProfilerDisplayDataOptions.TIME_PRECISION_KEY,time_digits));
		// Raw times are divided by this. With the default 1000000 and 0 digits, 3000000 formats as
		// "3".
		time_unit     = JPIniFileManager.getInstance().getIniInt(ProfilerDisplayDataOptions.CATEGORY, ProfilerDisplayDataOptions.TIME_UNIT_KEY, ProfilerDisplayDataOptions.MILLI_VALUE);
	}
	
	/**
	 * Sets time digit
	 * @param digits digit number
	 */
	public void setTimeDigits(int digits) {
		// Equal minimum and maximum give a fixed digit count, so 2 shows 1.5 as "1.50".
		number_format.setMaximumFractionDigits(digits);
		number_format.setMinimumFractionDigits(digits);
	}

	/**
	 * Formats content with my properties.
	 * @param time time to format
	 * @return String representation of the time
	 */	
	public String formatTime(long time){
		return number_format.format((1.0 * time) / time_unit);
	}
}
