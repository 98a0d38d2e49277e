package com.klg.dratafen.table;

/**
 * Each key also names a resource: the model looks up each column's header text with
 * getString(key).
 */
public interface CommonColumnConstants
{
	// keys used to associate the column headers with the resource for that string
	public final static String LINE_COLUMN_KEY = "LineColumn"; // NOT LOCALIZABLE
	public final static String SOURCE_COLUMN_KEY = "SourceColumn"; // NOT LOCALIZABLE
	public final static String SETTING_COLUMN_KEY = "SettingColumn"; // NOT LOCALIZABLE
	public final static String SETTING_VALUE_COLUMN_KEY = "SettingValueColumn"; // NOT LOCALIZABLE
}
