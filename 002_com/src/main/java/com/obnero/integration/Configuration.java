package com.obnero.integration;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class Configuration is used to get and set the title of 
 * a configuration and get and set the {@link HashMap} which
 * stores all <setup_parameter tag, value> pairs.
 */
@SuppressWarnings("serial")
public class Configuration implements Serializable {

    /**
     * The name of the module with which this configuration is associated
     */
    private String        module;

    /**
     * The name assigned to this configuration
     */
    private String        name;

    /**
     * The setup values stored in a Configuration object
     */
    private HashMap setupValues;

    /**
     * Constructs a Configuration object from the assigned arguments
     * @param pModule the name of the module with which this configuration is associated
     * @param pTitle the configuration title
     * @param configValues the configuration setup values
     */
    public Configuration (String pModule, String pTitle, HashMap configValues)
    {
        // No serialVersionUID is declared. Changing this class's fields therefore changes the
        // computed one, and configurations saved earlier can no longer be read.
        this.module      = pModule;
        this.name        = pTitle;
        // The map is stored and returned by reference, not copied. Its values are serialized with
        // the configuration, so they must be serializable.
        this.setupValues = configValues;
    }

    /**
     * Getter method for configuration title
     * @return the configuration title
     */
    public String getName()
    {
        return name;
    }

    /**
     * Setter method for configuration title
     * @param name the configuration title
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Getter method for module name with which this configuration is associated
     * @return the name of the module with which this configuration is associated
     */
    public String getAssociatedModule()
    {
        return module;
    }

    /**
     * Returns the configuration setup values
     * @return the configuration setup values
     */
    public HashMap getSetupValues()
    {
        return setupValues;
    }

    /**
     * Returns the title of this configuration.  Required for this class to function
     * as a valid candidate to display on a JList.
     * @return the title of this configuration
     */
    @Override
	public String toString ()
    {
        // This is the JList display text; a null name yields null.
        return getName();
    }
}
