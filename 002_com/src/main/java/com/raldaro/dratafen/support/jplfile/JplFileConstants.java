/*
 * Gathers the keys, fixed values and defaults used when reading and writing JPL settings files:
 * version and launch keys, console keys, classpath and path handling, characters for parsing
 * properties files, and option keys for each analysis type. The analysis type is stored under
 * ANALYSIS_TYPE_PROPERTY as "memory", "performance", "coverage" or "threads", and each type has an
 * array naming its option keys. There are no methods. Two values are not fixed literals and are
 * computed when the class is initialized.
 */
package com.raldaro.dratafen.support.jplfile;

import com.klg.dratafen.SystemInterface;

/**
 * Hard-coded properties for the JPL File to use
 *
 */

public class JplFileConstants {

    // Version constants
    public static final String          JPL_VERSION_PROPERTY            = "jpl_version";
    /**
     * The file-format version written under JPL_VERSION_PROPERTY.
     */
    public static final String          JPL_VERSION_VALUE               = "2.0";
    public static final String          DRATAFEN_VERSION_PROPERTY         = "dratafen_version";
    /**
     * Not a compile-time constant; it is obtained from SystemInterface once, when this class is
     * initialized.
     */
    public static final String          DRATAFEN_VERSION_VALUE            = SystemInterface.getFullVersion();

    // Program properties
    public static final String          PROGRAM_TYPE_PROPERTY           = "-jp_is_application";
    /**
     * The program type is stored as the text "true" or "false", not as a boolean.
     */
    public static final String          PROGRAM_TYPE_APPLICATION_VALUE  = "true";
    public static final String          PROGRAM_TYPE_APP_SERVER_VALUE   = "false";

    public static final String          BOGUS_PROGRAM_NAME_PROPERTY     = "-jp_program_name";

    public static final String          PROGRAM_NAME_PROPERTY           = "application";
    public static final String          PROGRAM_ARGS_PROPERTY           = "app_args";
    /**
     * Space, tab and newline, the whitespace set named for argument strings.
     */
    public static final String          ARGS_DELIMITER                  = " \t\n";
    public static final String          VM_LOCATION_PROPERTY            = "-jp_java";
    public static final String          VM_ARGUMENTS_PROPERTY           = "jvm_args";


    public static final String          ANALYSIS_TYPE_PROPERTY          = "-jp_function";
    
    public static final String          TRIGGERS_PROPERTY               = "-jp_trigger";
    /**
     * Triggers use "disable" as their off value and "all" as the default fire count.
     */
    public static final String          DISABLED_VALUE                  = "disable";
    public static final String          DEFAULT_FIRE_NUM_STRING         = "all";

    public static final String          PROF_TRIGGERS_COMMENT           = "prof_triggers_comment";
    public static final String          MD_TRIGGERS_COMMENT             = "memory_triggers_comment";
    public static final String          COV_TRIGGERS_COMMENT            = "cov_triggers_comment";

    public static final String          CONSOLE_SOURCE_DIR_PROPERTY     = "console_source_dir";
    public static final String          CONSOLE_APP_SERVER_PROPERTY     = "console_app_server";
    public static final String          CONSOLE_INTEGRATION_ID_PROPERTY = "console_integration_id";
    public static final String          CONSOLE_J2EE_ELEMENTS_PROPERTY  = "console_j2ee_elements";
    public static final String          CONSOLE_J2SE_ELEMENTS_PROPERTY  = "console_j2se_elements";
    public static final String          CONSOLE_DEPLOY_DIRECTORY_PROPERTY = "console_deploy_directory";
    public static final String          CONSOLE_WORKING_DIRECTORY_PROPERTY = "console_working_directory";
    public static final String          CONSOLE_CONFIGURATION_NAME_PROPERTY  = "console_configuration_name";
    public static final String          CONSOLE_CONNECTION_TYPE_PROPERTY = "console_connection_type";
    /**
     * Both J2EE and J2SE element lists are separated by a semicolon.
     */
    public static final String          J2EE_ELEMENT_DELIMITER          = ";";
    public static final String          J2SE_ELEMENT_DELIMITER          = ";";
    


    public static final String          CLASSPATH_PROPERTY              = "classpath";
    /**
     * The two spellings of the JVM classpath option, "-classpath" and "-cp".
     */
    public static final String          CLASSPATH_ARGUMENT              = "-classpath";
    public static final String          ALTERNATE_CLASSPATH_ARGUMENT    = "-cp";
    /**
     * Read from the JVM's system properties when the class is initialized, so it is ':' on
     * Unix-like systems and ';' on Windows, unlike the fixed ';' element delimiters above.
     */
    public static final String          PATH_DELIMITER                  = System.getProperty("path.separator");
    public static final String          MESSAGING_PROPERTY              = "-jp_messages";
    public static final String          MESSAGING_DEFAULT_VALUE         = "default";
    
    public static final String          PROGRAM_WORKING_DIR_PROPERTY    = "-jp_working_dir";

    // Standard booleans
    public static final String          TRUE                            = "true";
    /**
     * The defaults below are these strings, not boolean values.
     */
    public static final String          FALSE                           = "false";

    // List properties that are split
    public static final String[]        LIST_KEYS = {
            VM_ARGUMENTS_PROPERTY,
            PROGRAM_ARGS_PROPERTY
    };

    // Properties file parsing characters
    public static final String          SPECIAL_SAVE_CHARS     = " \t\r\n\f#!";
    public static final String          WHITE_SPACE_CHARS      = " \t\r\n\f";
    /**
     * The lenient set also counts whitespace as a separator between key and value, while the
     * strict set has only '=' and ':'.
     */
    public static final String          KEY_VALUE_SEPARATORS   = "=: \t\r\n\f";
    public static final String          STRICT_KEY_VALUE_SEPARATORS = "=:";

    public static final String          DISCARD_PREFIX         = "dratafen.";


    /**
     * A fully qualified base name, so the bundle's files sit in this same package under the base
     * name jplfile.
     */
    public static final String          RESOURCE_BUNDLE_NAME   = "com.raldaro.dratafen.support.jplfile.jplfile";

    // Memory Debugger specific values
    public static final String          MD_ANALYSIS_TYPE_VALUE                  = "memory";
    /**
     * A second memory type value, alongside MD_ANALYSIS_TYPE_VALUE.
     */
    public static final String          MD_DEPRECATED_ANALYSIS_TYPE_VALUE       = "heapdump";
    public static final String          MD_GM_ACTIVE_PROPERTY            = "-jp_garbage_monitor";
    public static final String          MD_GM_ACTIVE_DEFAULT_VALUE       = "none";
    /**
     * An int, unlike the string defaults around it.
     */
    public static final int             MD_GM_DEFAULT_NUM_HOTSPOTS          = 10;
    public static final String          MD_CONSOLE_NUM_HOTSPOTS                 = "console_num_hotspots";
    public static final String          MD_LOG_ASSERTS_PROPERTY           = "-jp_log_asserts";
    public static final String          MD_THRESHOLD_PROPERTY            = "-jp_count_threshold";

    /**
     * Three keys; the trailing comma is legal in a Java array initializer and adds no element.
     */
    public static final String          MD_ANALYSIS_PROPERTIES[]           = {
            MD_THRESHOLD_PROPERTY,
            MD_LOG_ASSERTS_PROPERTY,
            MD_GM_ACTIVE_PROPERTY,
    };

    // Profiling specific values
    public static final String          PROF_ANALYSIS_TYPE_VALUE         = "performance";
    /**
     * Uses the same "-jp_use_case" key and the same values as the coverage constants, so one entry
     * serves both analysis types.
     */
    public static final String          PROF_USE_CASE_CONTROL_PROPERTY          = "-jp_use_case";
    public static final String          PROF_END_TO_END_VALUE            = "end_to_end";
    public static final String          PROF_START_USE_CASE_ENTRY_VALUE         = "start_entry";
    public static final String          PROF_FINISH_USE_CASE_EXIT_VALUE         = "finish_exit";
    public static final String          PROF_NONE_VALUE                         = "none";
    /**
     * The default is end_to_end.
     */
    public static final String          PROF_USE_CASE_CONTROL_DEFAULT_VALUE     = PROF_END_TO_END_VALUE;
    public static final String          PROF_TRACK_OBJECTS_PROPERTY             = "-jp_track_objects";
    public static final String          PROF_TRACK_OBJECTS_DEFAULT_VALUE        = FALSE;
    
    public static final String          PROF_DETECT_DEADLOCKS_PROPERTY          = "-jp_detect_deadlocks";
    public static final String          PROF_DETECT_DEADLOCKS_DEFAULT_VALUE     = FALSE;
    
    public static final String          PROF_TIMING_PROPERTY             = "-jp_measurement";
    public static final String          PROF_TIMING_ELAPSED_VALUE        = "elapsed";
    public static final String          PROF_TIMING_CPU_VALUE            = "cpu";
    public static final String          PROF_TIMING_DEFAULT_VALUE               = PROF_TIMING_ELAPSED_VALUE;
    public static final String          PROF_SHOW_ENCAPSULATED_PROPERTY         = "-jp_collect_encapsulated";
    public static final String          PROF_SHOW_ENCAPSULATED_NONE             = "none";
    public static final String          PROF_SHOW_ENCAPSULATED_GROUPED          = "grouped";
    public static final String          PROF_SHOW_ENCAPSULATED_FULL             = "full";
    public static final String          PROF_SHOW_ENCAPSULATED_DEFAULT_VALUE    = PROF_SHOW_ENCAPSULATED_GROUPED;
    /**
     * Uses the same "-jp_collect_data" key as COV_FILTER_PROPERTY.
     */
    public static final String          PROF_FILTER_PROPERTY                    = "-jp_collect_data";
    public static final String          PROF_FILTERS_COMMENT                    = "prof_filters_comment";

    /**
     * The five profiling option keys, in this order.
     */
    public static final String          PROF_ANALYSIS_PROPERTIES[]              = {
            PROF_TRACK_OBJECTS_PROPERTY,
            PROF_DETECT_DEADLOCKS_PROPERTY,
            PROF_TIMING_PROPERTY,
            PROF_USE_CASE_CONTROL_PROPERTY,
            PROF_SHOW_ENCAPSULATED_PROPERTY,
    };

    // Coverage specific values
    public static final String          COV_ANALYSIS_TYPE_VALUE         = "coverage";
    public static final String          COV_USE_CASE_CONTROL_PROPERTY          = "-jp_use_case";
    public static final String          COV_END_TO_END_VALUE            = "end_to_end";
    public static final String          COV_START_USE_CASE_ENTRY_VALUE         = "start_entry";
    public static final String          COV_FINISH_USE_CASE_EXIT_VALUE         = "finish_exit";
    public static final String          COV_NONE_VALUE                         = "none";
    public static final String          COV_USE_CASE_CONTROL_DEFAULT_VALUE     = COV_END_TO_END_VALUE;

    /**
     * COV_SNAPSHOT_ON_EXIT_PROPERTY and COV_RECORD_FROM_START_PROPERTY are not among the keys in
     * COV_ANALYSIS_PROPERTIES.
     */
    public static final String          COV_SNAPSHOT_ON_EXIT_PROPERTY           = "-jp_final_snapshot";
    public static final String          COV_RECORD_FROM_START_PROPERTY          = "-jp_record_from_start";
    public static final String          COV_IGNORE_ABSTRACT_PROPERTY            = "-jp_ignore_abstract";
    /**
     * A boolean, unlike the string defaults used by the other analysis types.
     */
    public static final boolean         COV_IGNORE_ABSTRACT_DEFAULT_VALUE       = true;
    public static final String          COV_GRANULARITY_PROPERTY         = "-jp_granularity";
    public static final String          COV_GRANULARITY_METHOD_VALUE            = "method";
    public static final String          COV_GRANULARITY_LINE_VALUE              = "line";
    public static final String          COV_GRANULARITY_CONDITION_VALUE         = "condition";
    /**
     * The default granularity is line; method and condition are the other two values.
     */
    public static final String          COV_GRANULARITY_DEFAULT_VALUE           = COV_GRANULARITY_LINE_VALUE;
    public static final String          COV_FILTER_PROPERTY                     = "-jp_collect_data";
    public static final String          COV_FILTERS_COMMENT                     = "cov_filters_comment";

    public static final String          COV_ANALYSIS_PROPERTIES[]               = {
            COV_IGNORE_ABSTRACT_PROPERTY,
            COV_GRANULARITY_PROPERTY,
            COV_USE_CASE_CONTROL_PROPERTY,
    };

    // Threads specific values
    public static final String          THREADS_ANALYSIS_TYPE_VALUE                  = "threads";

    /**
     * An empty array, so the threads type has no option keys and any loop over it does nothing.
     */
    public static final String          THREADS_ANALYSIS_PROPERTIES[]           = {  };

}
