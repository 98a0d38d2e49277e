/*
 * Holds the shared integer codes for the profiler data layer: node types, per-node detail levels,
 * encapsulation detail levels, timing types and recursion flags. ProfilerSnapshot compares session
 * node types against the node-type codes and returns the detail and encapsulation-detail codes to
 * its callers.
 */
package com.klg.dratafen.profiler.datasource;

public class ProfilerConstants {
  public static final int ROOT_NODE_TYPE = 3;
  public static final int THREAD_NODE_TYPE = 2;
  public static final int METHOD_NODE_TYPE = 0;
  public static final int RECURSIVE_NODE_TYPE = 1;
  public static final int GROUPED_NODE_TYPE = 4;

  public static final int LINE_DETAIL = 1;
  public static final int METHOD_DETAIL = 2;
  public static final int ENCAPSULATED_DETAIL = 3;
  public static final int SIMPLE_DETAIL = 5;
  public static final int NATIVE_DETAIL = 4;
  public static final int GROUPED_DETAIL = 6;

  public static final int ENC_DETAIL_FULL = 8;
  public static final int ENC_DETAIL_GROUPED = 4;
  public static final int ENC_DETAIL_NONE = 2;

  public static final int CPU_TIMING = 2;
  public static final int ELAPSED_TIMING = 1;

  /**
   * Unlike the other codes, the recursion flags are boxed Integer constants.
   */
  public static final Integer RECURSIVE_NONE = 0;
  public static final Integer RECURSIVE_NODE = 1;
  public static final Integer RECURSIVE_CONTRIBUTOR = 2;
  public static final Integer RECURSIVE_NODE_AND_CONTRIBUTOR = 3;

}
