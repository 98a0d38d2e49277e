/*
 * Defines named int codes for profiling data categories such as time, memory, allocation, heap
 * snapshot and call-tree columns, as plain static constants with no state or methods. Codes 0 to
 * 22 are set literally, 23 to 46 are chained one after another, the detail-level block starts at
 * 50 and the fixed-children block at 70, so every constant here has its own value.
 */
package com.klg.dratafen;

/**
 * Class to define all the enum constants.
 */
public class JPEnum {

    // general constants
    public static final int VISIBLE = 0;
    public static final int NAME = 1;
    public static final int PACKAGE = 2;
    public static final int CALLS = 3;

    // time constants
    public static final int HIER_TIME = 4;
    public static final int SELF_TIME = 5;
    /**
     * The averages take 10 and 11, after the location codes 8 and 9, so values are not ordered by
     * group.
     */
    public static final int AVG_HIER_TIME = 10;
    public static final int AVG_SELF_TIME = 11;

    // memory constants
    public static final int HIER_MEMORY = 6;
    public static final int SELF_MEMORY = 7;
    /**
     * 21 and 22 are the last literal codes; CLASS below resolves to 23, right after them.
     */
    public static final int AVG_HIER_MEMORY = 21;
    public static final int AVG_SELF_MEMORY = 22;

    
    // location constants
    public static final int SOURCE = 8;
    public static final int LINE = 9;
    
    // profiling constants
    public static final int ENABLED = 12;
    public static final int TIME = 13;
    public static final int VISIBILITY = 14;
    public static final int MEASUREMENT = 15;
    
    // memory constants
    public static final int INSTANCE = 16;
    public static final int INSTANCE_COUNT = 17;
    public static final int COUNT_DELTA = 18;
    public static final int INSTANCE_MEMORY = 19;
    public static final int MEMORY_DELTA = 20;

    // allocation constants
    public static final int CLASS = JPEnum.CALLS + 20;
    /**
     * Each code from here to INSTANCE_SIZE is its predecessor plus one, so inserting a constant in
     * the chain shifts every later value; INSTANCE_SIZE ends at 46.
     */
    public static final int METHOD = JPEnum.CLASS + 1;
    public static final int LOCATION = JPEnum.METHOD + 1;
    public static final int ACTION = JPEnum.LOCATION + 1;

    // heapsnap constants
    public static final int SNAPSHOT = JPEnum.ACTION + 1;
    public static final int HEAPDUMP = JPEnum.SNAPSHOT + 1;

    // object trace constants
    public static final int MAX_COUNT = JPEnum.HEAPDUMP + 1;
    public static final int MAX_MEMORY = JPEnum.MAX_COUNT + 1;
    public static final int CUMULATIVE_COUNT = JPEnum.MAX_MEMORY + 1;
    public static final int CUMULATIVE_MEMORY = JPEnum.CUMULATIVE_COUNT + 1;
    public static final int ALLOCATED_AT = JPEnum.CUMULATIVE_MEMORY + 1;
    public static final int NBR_REFERENCES = JPEnum.ALLOCATED_AT + 1;

    public static final int EVENT = JPEnum.NBR_REFERENCES + 1;

    // heapsnap
    public static final int FIELD = JPEnum.EVENT + 1;
    public static final int CREATION_TIME = JPEnum.FIELD + 1;
    public static final int SIZE = JPEnum.CREATION_TIME + 1;
    public static final int DOMINATED_SIZE = JPEnum.SIZE + 1;
    public static final int NBR_REFERRERS = JPEnum.DOMINATED_SIZE + 1;

    public static final int NBR_PRE_POST = JPEnum.NBR_REFERRERS + 1;
    public static final int COUNT_DEAD = JPEnum.NBR_PRE_POST + 1;
    public static final int COUNT_ALIVE = JPEnum.COUNT_DEAD + 1;
    public static final int FILTER_ACTION = JPEnum.COUNT_ALIVE + 1;
    public static final int NBR_STATIC_REFERENCES = JPEnum.FILTER_ACTION + 1;
    public static final int INSTANCE_SIZE = JPEnum.NBR_STATIC_REFERENCES + 1;

    // detail level classification
    public static final int DETAIL_LEVEL = 50;
    /**
     * DISPLAY_DETAIL_LEVEL through NUM_EXCEPTION_EXITS take 51 to 56 as fixed offsets from
     * DETAIL_LEVEL, so changing DETAIL_LEVEL moves them all.
     */
    public static final int DISPLAY_DETAIL_LEVEL = DETAIL_LEVEL + 1;
    public static final int NODE_TAG = DETAIL_LEVEL + 2;

    public static final int SETTING = DETAIL_LEVEL + 3;
    public static final int SETTING_VALUE = DETAIL_LEVEL + 4;

    public static final int NUM_CATCHES = DETAIL_LEVEL + 5;
    public static final int NUM_EXCEPTION_EXITS = DETAIL_LEVEL + 6;

    // fixed children constants
    public static final int EXPANDABLE  = DETAIL_LEVEL + 20;
    public static final int PARENT_NAME = EXPANDABLE + 1;
    public static final int CHILD_NAME  = PARENT_NAME + 1;
    public static final int PARENT_TIME = CHILD_NAME  + 1;
    public static final int CHILD_TIME  = PARENT_TIME + 1;
    public static final int CUMUL_PER_CHILD  = CHILD_TIME  + 1;
    public static final int CHILD_CALLS  = CUMUL_PER_CHILD  + 1;
    public static final int RECURSIVE_INFO  = CHILD_CALLS  + 1;

}
