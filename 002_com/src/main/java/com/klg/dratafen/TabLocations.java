/*
 * Integer location values for the tabbed views, one per view, returned from a view's
 * getTabLocation; for example, MessageListPanel returns MESSAGE_LIST_LOCATION, 920.
 */
package com.klg.dratafen;

/**
 * This file contains the location values for all tabs.
 * This makes it more organized than hard-coded numbers in
 * each Tab instantiation Objection.
 */
public class TabLocations
{
    /**
     * The values are grouped by hundreds, roughly 20–160, 410–430, 720–760 and 900–920, with gaps
     * such as 125 to 128 left between neighbours.
     */
    public static final int RUNTIME_HEAP_SUMMARY_VIEW_LOCATION = 20;
    public static final int INSTANCES_VIEW_LOCATION = 120;
    public static final int LOCATIONS_VIEW_LOCATION = 125;
	 public static final int GARBAGE_MONITOR_VIEW_LOCATION = 128;
     public static final int MERGED_ALLOCATION_POINTS_VIEW_LOCATION = 130;
     public static final int LOCATIONS_DRILL_DOWN_VIEW_LOCATION = 131;
    public static final int INSTANCES_SUMMARY_VIEW_LOCATION = 135;
    public static final int INSTANCE_DETAIL_VIEW_LOCATION = 140;
    public static final int REFERENCE_GRAPH_VIEW_LOCATION = 150;
    public static final int LEAK_DOCTOR_VIEW_LOCATION = 160;

    public static final int COVERAGE_RUNTIME_BROWSER_LOCATION = 410;
    public static final int COVERAGE_BROWSER_LOCATION = 420;
    public static final int COVERAGE_SOURCE_VIEW_LOCATION = 430;

    public static final int RUNTIME_CHART_VIEW_LOCATION = 720;
    public static final int DEADLOCK_VIEW_LOCATION = 730;
    public static final int CALL_GRAPH_VIEW_LOCATION = 740;
    public static final int METHOD_LIST_LOCATION = 750;
    public static final int METHOD_DETAIL_VIEW_LOCATION = 760;

    public static final int COMMON_SOURCE_VIEW_LOCATION = 900;
    public static final int SNAP_DIFF_VIEW_LOCATION = 910;

    /**
     * 911 sits directly after SNAP_DIFF_VIEW_LOCATION, 910, with no gap between them.
     */
    public static final int GARBAGE_SNAP_DIFF_VIEW_LOCATION = 911;

	/**
	 * This is the largest value here, above every other location.
	 */
	public static final int MESSAGE_LIST_LOCATION = 920;
}
