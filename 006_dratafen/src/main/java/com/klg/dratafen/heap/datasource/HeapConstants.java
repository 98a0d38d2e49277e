/*
 * Shared integer and string constants for the heap code. They cover view state codes, data-type
 * and selection-mode codes, heap record and root kinds, property identifiers, shared class and
 * trace matchers, and localized labels. Numbers repeat across groups: USE_CASE and METHOD_DATA are
 * both 1, and STATIC_ROOT and PROPERTY_THRESHOLD_ASSERT_CLASS are both 32. A value is therefore
 * meaningful only together with the parameter or field it is passed to. The String labels are
 * looked up from JPResourceManager once, when the class is initialized.
 */
package com.klg.dratafen.heap.datasource;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.heap.HeapClassNameMatcher;
import com.klg.dratafen.heap.HeapTraceMatcher;

public class HeapConstants {

  public static final int NULL = 0;
  public static final int FRAME_NULL = -1;

  /**
   * One state group; UberFilterDialog compares its desiredState against USE_CASE to decide whether
   * the allocation section is shown and saved.
   */
  public static final int ALL = 100;
  public static final int USE_CASE = 1;
  public static final int ALL_WITH_ROOTS = 110;
  
  public static final int METHOD_DATA = 1;
  public static final int CUMULATIVE_DATA = 2;
  
  /**
   * These codes are not consecutive, so compare against the named constants rather than testing a
   * numeric range.
   */
  public static final int SET_BY_NAME = 1;
  public static final int SET_BY_ALLOCATING_CLASS = 2;
  public static final int SET_BY_ALLOCATING_PACKAGE = 5;
  public static final int SET_BY_ALLOCATING_METHOD = 6;
  public static final int SET_GARBAGE_MONITOR = 4;

  /**
   * Each matcher is a single shared instance created at class initialization; the direct and
   * indirect trace matchers differ only in the final boolean argument passed to HeapTraceMatcher.
   */
  public static final MDSession.ClassMatcher ALL_CLASS_MATCHER = new HeapClassNameMatcher("*.*", "*");
  public static final MDSession.TraceMatcher ALL_DIRECT_TRACE_MATCHER = new HeapTraceMatcher("*.*", "*", false);
  public static final MDSession.TraceMatcher ALL_INDIRECT_TRACE_MATCHER = new HeapTraceMatcher("*.*", "*", true);

  /**
   * UNKNOWN_ROOT is 255, well outside the 1 to 7 range of the other root kinds listed here.
   */
  public static final int UNKNOWN_ROOT = 0xff;
  public static final int JNI_GLOBAL_ROOT = 1;
  public static final int JNI_LOCAL_ROOT = 2;
  public static final int JAVA_FRAME_ROOT = 3;
  public static final int NATIVE_STACK_ROOT = 4;
  public static final int STICKY_CLASS_ROOT = 5;
  public static final int THREAD_BLOCK_ROOT = 6;
  public static final int MONITOR_USED_ROOT = 7;

  public static final int STATIC_ROOT = 32;

  public static final int INSTANCE_RECORD = 33;
  public static final int OBJ_ARRAY_RECORD = 34;
  public static final int PRIM_ARRAY_RECORD = 35;

  /**
   * Property identifiers are neither contiguous nor in declaration order: PROPERTY_LOCATION_NAME
   * is 40 although it is declared before the threshold identifiers 31 to 34.
   */
  public static final int PROPERTY_CLASS_PACKAGE = 2;
  public static final int PROPERTY_CLASS_NAME = 3;
  public static final int PROPERTY_CLASS_LIVE_INSTANCE_COUNT = 4;
  public static final int PROPERTY_CLASS_LIVE_MEMORY = 5;
  public static final int PROPERTY_CUMULATIVE_COUNT = 6;
  public static final int PROPERTY_CUMULATIVE_MEMORY = 7;
  public static final int PROPERTY_INSTANCE_PACKAGE = 11;
  public static final int PROPERTY_INSTANCE_NAME = 12;
  public static final int PROPERTY_INSTANCE_MEMORY = 13;
  public static final int PROPERTY_INSTANCE_ALLOCATED_AT = 14;
  public static final int PROPERTY_INSTANCE_CREATION_TIME = 15;
  public static final int PROPERTY_INSTANCE_NBR_REFERRERS = 16;
  public static final int PROPERTY_INSTANCE_NBR_REFERENCES = 17;
  public static final int PROPERTY_FRAME_PACKAGE = 18;
  public static final int PROPERTY_FRAME_SOURCE = 20;
  public static final int PROPERTY_FRAME_METHOD_NAME = 28;
  public static final int PROPERTY_DEAD_INSTANCE_COUNT = 29;
  public static final int PROPERTY_DEAD_MEMORY = 30;
  public static final int PROPERTY_LOCATION_NAME = 40;
  public static final int PROPERTY_THRESHOLD_ASSERT_TIME = 31;
  public static final int PROPERTY_THRESHOLD_ASSERT_CLASS = 32;
  public static final int PROPERTY_THRESHOLD_ASSERT_ACTUAL_COUNT = 33;
  public static final int PROPERTY_THRESHOLD_ASSERT_COUNT = 34;

  /**
   * Resolved through JPResourceManager when the class loads; IN_USE_CASE_INSTANCE is the only
   * fixed string here and is not localized.
   */
  public static final String USE_CASE_INSTANCES = JPResourceManager.getInstance().getString("useCaseOn");
  public static final String ALL_INSTANCES = JPResourceManager.getInstance().getString("useCaseOff");
  public static final String IN_USE_CASE_INSTANCE = ">";
  public static final String METHOD_DATA_STRING = JPResourceManager.getInstance().getString("MethodData");
  public static final String CUMULATIVE_DATA_STRING = JPResourceManager.getInstance().getString("CumulativeData");
  public static final String LOADING_DATA_TITLE = JPResourceManager.getInstance().getString("loadingDataTitle");
  public static final String LOADING_DATA_MSG = JPResourceManager.getInstance().getString("loadingDataMsg");
  public static final String PERFORMING_ANALYSIS_MSG = JPResourceManager.getInstance().getString("performingAnalysisMsg");
  public static final String PERFORMING_ANALYSIS_TITLE = JPResourceManager.getInstance().getString("performingAnalysisTitle");

}
