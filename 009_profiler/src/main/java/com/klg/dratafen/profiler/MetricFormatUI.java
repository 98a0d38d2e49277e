/*
 * Keeps the inherited formatTime in step with the profiler display options by registering as their
 * settings listener and re-reading time precision and unit on every change.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.profiler.options.ProfilerDisplayDataOptions;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

/**
 * A wrapper class for MetricFormat that keeps time_digits & time_unit correct
 *
 */
public class MetricFormatUI extends MetricFormat  implements SettingsListener{

	protected  ProfilerDisplayDataOptions dataOptions = JPConsole.instance.getOptions().getProfilerDisplayDataOptions();

	public MetricFormatUI(){
		dataOptions.addSettingsListener(this);
		// The superclass constructor already set both values from the ini file; these lines
		// overwrite them with the options' values.
		setTimeDigits(dataOptions.getTimePrecision());
		time_unit = dataOptions.getTimeUnit();
	}
		
	/**
	 * Called when something changes
	 */
	public void settingsChanged(SettingsEvent e){
		setTimeDigits(dataOptions.getTimePrecision());
		time_unit = dataOptions.getTimeUnit();
	}
}
