/*
 * Holds the profiler run options (use-case control, object tracking, deadlock detection, timing
 * type, encapsulated-method display mode, filters and triggers) and converts them to and from JPL
 * properties. getJplValues reads a JplFile and changes only the options it finds. Absent text
 * options keep their current values, and so do unrecognised ones, except the encapsulated mode.
 * The two boolean options fall back to false. setJplValues writes every option into a Hashtable,
 * turning filters into strings through ProfilerJplFile and triggers into strings through toString.
 * The copy constructor gives the new instance copies of the filter and trigger vectors that still
 * share their elements.
 */
package com.klg.dratafen;

import com.klg.dratafen.profiler.ProfilerJplFile;

import java.util.Hashtable;
import java.util.Vector;

public class ProfilerRunSettings
{
	// use case types
	static final public int END_TO_END = 0;
	static final public int START_USE_CASE_ENTRY = 1;
	static final public int FINISH_USE_CASE_EXIT = 2;
	static final public int NONE = 3;

	// timing types
	static final public int TIMING_ELAPSED = 0;
	static final public int TIMING_CPU = 1;
	
	// encapsulated modifiers
	static final public int SHOW_ENCAPSULATED_NONE = 0;
	static final public int SHOW_ENCAPSULATED_GROUPED = 1;
	static final public int SHOW_ENCAPSULATED_FULL = 2;

	/**
	 * Holds one of the use case constants; the setters store any int without a range check.
	 */
	private int useCaseControl_;
	private boolean trackObjects_;
	private boolean detectDeadlocks_;
	private int timing_;
	private int show_encapsulated_;
	
	/**
	 * Filter entries are turned into strings by ProfilerJplFile.getFilterStringStatic on save;
	 * trigger entries must be JPTrigger objects because setJplValues casts each one.
	 */
	private Vector filters_;
	private Vector triggers_;

	/**
	 * Defaults are an end-to-end use case, elapsed timing, grouped encapsulated display, no object
	 * tracking or deadlock detection, and empty filter and trigger lists.
	 */
	ProfilerRunSettings()
	{
		this.useCaseControl_ = END_TO_END;
		this.trackObjects_ = false;
		this.detectDeadlocks_ = false;
		this.timing_ = TIMING_ELAPSED;
		this.show_encapsulated_ = SHOW_ENCAPSULATED_GROUPED;
		this.filters_ = new Vector(3);
		this.triggers_ = new Vector();
	}

	ProfilerRunSettings(ProfilerRunSettings inst_settings)
	{
		this.useCaseControl_ = inst_settings.getUseCaseControl();
		this.trackObjects_ = inst_settings.getTrackObjects();
		this.detectDeadlocks_ = inst_settings.getDetectDeadlocks();
		this.timing_ = inst_settings.getTiming();
		this.show_encapsulated_ = inst_settings.getShowEncapsulated();
		// Vector.clone copies the list but not its elements, so adding or removing entries in one
		// instance leaves the other unchanged while both share the same filter and trigger
		// objects.
		this.filters_ = (Vector) inst_settings.getFilters().clone();
		this.triggers_ = (Vector) inst_settings.getTriggers().clone();
	}

			
	public int getUseCaseControl()
	{
		return useCaseControl_;
	}

	public void setUseCaseControl(int useCaseControl)
	{
		this.useCaseControl_ = useCaseControl;
	}

	public boolean getTrackObjects()
	{
		return trackObjects_;
	}

	public void setTrackObjects(boolean trackObjects)
	{
		trackObjects_ = trackObjects;
	}
	
	public boolean getDetectDeadlocks()
	{
		return detectDeadlocks_;
	}

	public void setDetectDeadlocks(boolean detectDeadlocks)
	{
		detectDeadlocks_ = detectDeadlocks;
	}

	public int getShowEncapsulated()
	{
		return this.show_encapsulated_;
	}
	
	public void setShowEncapsulated(int show_encapsulated)
	{
		this.show_encapsulated_ = show_encapsulated;
	}

	public int getTiming()
	{
		return timing_;
	}

	public void setTiming(int timing)
	{
		timing_ = timing;
	}

	/**
	 * Returns the live vector, not a copy, so changes made through it alter these settings;
	 * setFilters likewise keeps the caller's vector itself.
	 */
	public Vector getFilters()
	{
		return filters_;
	}
	public void setFilters(Vector filters)
	{
		filters_ = filters;
	}

	public Vector getTriggers()
	{
		return triggers_;
	}
	public void setTriggers(Vector triggers)
	{
		triggers_ = triggers;
	}

	// read the run settings from the JPL file
	public void getJplValues(JplFile jpl)
	{
		// set the use case controller
		String usectrl = jpl.getProperty("-jp_use_case");
		// An absent property keeps the current value, and an unrecognised one is ignored; for
		// example "End_To_End" matches nothing because the comparison after trimming is
		// case-sensitive.
		if(usectrl != null)
		{
			usectrl = usectrl.trim();
			if(usectrl.equals("end_to_end"))
				this.setUseCaseControl(ProfilerRunSettings.END_TO_END);
			else if(usectrl.equals("start_entry"))
				this.setUseCaseControl(ProfilerRunSettings.START_USE_CASE_ENTRY);
			else if(usectrl.equals("finish_exit"))
				this.setUseCaseControl(ProfilerRunSettings.FINISH_USE_CASE_EXIT);
			else if(usectrl.equals("none"))
				this.setUseCaseControl(ProfilerRunSettings.NONE);
		}

		// set track objects
		this.setTrackObjects(jpl.getBooleanProperty("-jp_track_objects", false));

		// detect deadlocks
		this.setDetectDeadlocks(jpl.getBooleanProperty("-jp_detect_deadlocks", false));

		// Set the measurement type
		String measurement = jpl.getProperty("-jp_measurement");
		if (measurement != null)
		{
			measurement = measurement.trim();
			if( measurement.equals("cpu") )
				this.setTiming(ProfilerRunSettings.TIMING_CPU);
			else
				if (measurement.equals("elapsed"))
					this.setTiming(ProfilerRunSettings.TIMING_ELAPSED);
		}
		
		// Set the visible modifiers
		String visible_modifiers = jpl.getProperty("-jp_collect_encapsulated");
		if (visible_modifiers != null)
		{
			visible_modifiers = visible_modifiers.trim();
			// Unlike the other text options, any present but unrecognised value, an empty one
			// included, selects SHOW_ENCAPSULATED_NONE.
			if( visible_modifiers.equals("full"))
				this.setShowEncapsulated(ProfilerRunSettings.SHOW_ENCAPSULATED_FULL);
			else if (visible_modifiers.equals("grouped"))
				this.setShowEncapsulated(ProfilerRunSettings.SHOW_ENCAPSULATED_GROUPED);
			else 
				this.setShowEncapsulated(ProfilerRunSettings.SHOW_ENCAPSULATED_NONE);
		}
		
		// Set the filters
		Vector filters = jpl.getListProperty(jpl.getFilterProperty());
		// A missing list keeps the current vector rather than clearing it.
		if (filters != null)
			this.setFilters(filters);
		
		// set triggers
		Vector triggers = jpl.getListProperty("-jp_trigger");
		if (triggers != null)
			this.setTriggers(triggers);
	}

	// write the run settings into the given table of JPL properties
	public void setJplValues(Hashtable ht)
	{
		// Save the default function specifier.
		ht.put("-jp_function", "performance");

		// set the use case controller
		switch (this.getUseCaseControl())
		{
			// A value outside these four constants matches no case, so -jp_use_case is then left
			// out of the table.
			case ProfilerRunSettings.END_TO_END:
				ht.put("-jp_use_case", "end_to_end");
				break;

			case ProfilerRunSettings.START_USE_CASE_ENTRY:
				ht.put("-jp_use_case", "start_entry");
				break;

			case ProfilerRunSettings.FINISH_USE_CASE_EXIT:
				ht.put("-jp_use_case", "finish_exit");
				break;

			case ProfilerRunSettings.NONE:
				ht.put("-jp_use_case", "none");
				break;
		}

		// set track objects
		ht.put("-jp_track_objects", (this.getTrackObjects() == true)
				? "true"
				: "false");

		// detect deadlocks
		ht.put("-jp_detect_deadlocks", (this.getDetectDeadlocks() == true) ? "true"
				: "false");

		// Set the measurement type; anything other than elapsed is saved as cpu
		if (this.getTiming() == ProfilerRunSettings.TIMING_ELAPSED)
			ht.put("-jp_measurement", "elapsed");
		else
			ht.put("-jp_measurement", "cpu");

		// Set the visible modifiers
		int show_type = this.getShowEncapsulated();
		
		// Values other than FULL and GROUPED are saved as none, which getJplValues reads back as
		// SHOW_ENCAPSULATED_NONE.
		if( show_type == ProfilerRunSettings.SHOW_ENCAPSULATED_FULL)
			ht.put("-jp_collect_encapsulated", "full");
		else if (show_type == ProfilerRunSettings.SHOW_ENCAPSULATED_GROUPED)
			ht.put("-jp_collect_encapsulated", "grouped");
		else
			ht.put("-jp_collect_encapsulated", "none");
			
		// Set the filters
		Vector filters = this.getFilters();

		// convert the filters to strings
		Vector temp = new Vector(filters.size());
		// Each filter is converted by its index, so the saved strings keep the vector's order.
		for (int i = 0; i < filters.size(); ++i)
			temp.add(ProfilerJplFile.getFilterStringStatic(filters, i));

		// The filter list is always written under this key, even when it is empty.
		ht.put("-jp_collect_data", temp);

		// set the 'trigger' parameters
		Vector triggers = this.getTriggers();
		Vector temp_trigger = new Vector(triggers.size());
		// Each trigger's toString gives its saved form; an element that is not a JPTrigger throws
		// ClassCastException here.
		for (int i = 0; i < triggers.size(); ++i)
			temp_trigger.add(((JPTrigger) triggers.get(i)).toString());

		ht.put("-jp_trigger", temp_trigger);

	}
}
