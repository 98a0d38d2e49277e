package com.obnero.integration;

/**
 * Class which is used to filter out specific modules that a program
 * doesn't want to display.
 */
public interface ModuleFilter {
    /**
     * Returns whether the specified module matches a set of criteria
     * implicit in the implementing class
     * @param m the Module to test
     * @return tru if the Module matches the criteria or false otherwise
     */
    public boolean matches(Module m);
}
