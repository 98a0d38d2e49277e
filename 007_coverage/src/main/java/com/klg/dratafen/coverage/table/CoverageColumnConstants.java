package com.klg.dratafen.coverage.table;

/**
 * Keys that identify table columns for rendering and lookup. A key's string value is the
 * identifier itself, so changing it changes which column it refers to.
 */
public interface CoverageColumnConstants {
	// source table column keys (used for rendering and ID)
	public static final String METHOD_COLUMN_KEY = "MethodColumn";
	public static final String METHOD_CALLS_COLUMN_KEY = "CallsColumn";
	public static final String PC_MISSED_LINES_COLUMN_KEY = "PCMissedLinesColumn";
	public static final String MISSED_LINES_COLUMN_KEY = "MissedLinesColumn";
	public static final String TOTAL_LINES_COLUMN_KEY = "TotalLinesColumn";
	public static final String PC_MISSED_CONDITIONS_COLUMN_KEY = "PCMissedConditionsColumn";
	public static final String MISSED_CONDITIONS_COLUMN_KEY = "MissedConditionsColumn";
	public static final String TOTAL_CONDITIONS_COLUMN_KEY = "TotalConditionsColumn";
	// class table column keys (used for rendering and ID)
	public static final String CLASS_COLUMN_KEY = "ClassColumn";
	public static final String PACKAGE_COLUMN_KEY = "PackageColumn";
	public static final String PC_HIT_LINES_COLUMN_KEY = "PCHitLinesColumn";
	public static final String HIT_LINES_COLUMN_KEY = "HitLinesColumn";
	public static final String HIT_CONDITIONS_COLUMN_KEY = "HitConditionsColumn";
	public static final String PC_HIT_CONDITIONS_COLUMN_KEY = "PCHitConditionsColumn";
	// condition table column keys (used for rendering and ID)
	public static final String CONDITION_COLUMN_KEY = "ConditionColumn";
	public static final String CASE_COLUMN_KEY = "CaseColumn";
	// table table column keys (used for rendering and ID)
	public static final String SRC_METHOD_CALLS_COLUMN_KEY = "SRCCallsColumn";
	public static final String SRC_HIT_CONDITIONS_COLUMN_KEY = "SRCHitConditionsColumn";
	public static final String SRC_MISSED_CONDITIONS_COLUMN_KEY = "SRCMissedConditionsColumn";
	// package table column keys (used for rendering and ID)
	public static final String PC_HIT_METHODS_COLUMN_KEY = "PCHitMethodsColumn";
	public static final String METHOD_HIT_COLUMN_KEY = "MethodHitColumn";
	// jar table column keys (used for rendering and ID)
	public static final String PLAIN_CLASS_COLUMN_KEY = "PlainClassColumn";
	// hit/miss column keys (used for rendering and ID)
	public static final String HIT_COLUMN_KEY = "HitColumn";
	/**
	 * Hit and missed keys are shared by tables that switch between hit and missed metrics.
	 */
	public static final String MISSED_COLUMN_KEY = "MissedColumn";
}
