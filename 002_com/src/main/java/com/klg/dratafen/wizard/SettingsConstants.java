package com.klg.dratafen.wizard;

/**
 * Keys for wizard context variables and ini entries.
 */
public interface SettingsConstants
{
    /** Name of context property that stores a RunSettings object. */
    String RUN_SETTINGS   = "settings";

    String INTEGRATED = "integrated";

    String WIZARD_SECTION = "Wizard";
    /**
     * SettingsWizard writes "true" here when the wizard is cancelled.
     */
    String WIZARD_DISABLED = "WizardDisabled";

    /** Name of ctx prop that holds the license type. */
    String LICENSE_TYPE     = "license";
    /** Value associated with LICENSE_TYPE for a viewer license. */
    String VIEWER_LICENSE   = "viewer";

    /**
     * The value is the settings file path as a String.
     */
    String JPL_FILE = "jplfile";

    /**
     * The value is compared with Boolean.TRUE in SettingsWizard.stop.
     */
    String GOTOMAIN = "gotomain";

    /** For javaSE wizard */
    String APPLICATION_MAIN_CLASS = "MainClass";
	String APPLICATION_WORKING_DIR = "WorkingDirectory";
    String APPLICATION_CLASSPATH = "Classpath";
    String APPLICATION_ARGUMENTS = "Arguments";
    String JVM_NAME = "JVMName";
    String JVM_ARGUMENTS = "JVMArguments";
    String APP_J2SE_ELEMENTS  = "j2seElements";
    /** for j2ee wizard */
    String APPSERVER_NAME = "appServerName";
    String APPSERVER_INTEGRATION_ID = "integration_id";
    String APPSERVER_INTEGRATION = "integration";
    String APPSERVER_J2EE_ELEMENTS = "j2eeElements";

    /**
     * The value is a Boolean.
     */
    String NEW_CONFIGURATION = "newConfiguration";

    String CONFIGURATION_NAME = "configurationName";
    
    String SELECTED_CONFIGURATION = "selectedConfiguration";
}
