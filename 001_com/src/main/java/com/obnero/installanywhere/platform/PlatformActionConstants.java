/*
 * Names the two action types that AbstractPlatformAction.uninstall dispatches on, and the argument
 * keys each one reads from a PlatformActionItem.
 */
package com.obnero.installanywhere.platform;

public interface PlatformActionConstants {

   public static final String PLATFORM_ACTION_DELETE_DIRECTORY = "delete.directory";
   public static final String PLATFORM_ACTION_DELETE_FILE = "delete.files";
   
   public static final String ARGUMENT_DELETE_DIRECTORY_PATH = "directory.path";
   public static final String ARGUMENT_DELETE_DIRECTORY_TYPE = "directory.type";
   public static final String ARGUMENT_DELETE_FILE_LOCATION = "file.location";
   public static final String ARGUMENT_DELETE_FILE_EXTENSION = "file.extensions";
   public static final String ARGUMENT_DELETE_FILE_TYPE = "file.type";
   
   /**
    * An argument value may contain ${name}; expandArgumentValue replaces it with that system
    * property, or with an empty string if the property is unset.
    */
   public static final String ARGUMENT_PROPERTY_START = "${";
   public static final String ARGUMENT_PROPERTY_END = "}";
   
}
