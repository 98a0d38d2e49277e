package com.obnero.integration;

/**
 * Handles integration exceptions
 */
public class IntegrationException extends Exception
{
    /**
     * Constructor
     */
    public IntegrationException ()
    {
        super();
    }

    /**
     * Constructor
     * @param message the exception message
     */
    public IntegrationException (String message)
    {
        // The checked exception declared by Module's create, activate and deactivate methods.
        super(message);
    }
}
