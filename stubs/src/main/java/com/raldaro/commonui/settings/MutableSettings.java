// Stand-in for the maker's shared UI library (settings package): only what the console calls.
package com.raldaro.commonui.settings;

/**
 * A store of settings that can be read by key and type.
 */
public interface MutableSettings {

    /**
     * Returns the value stored under <code>key</code>, or null when there is none or it is not
     * of the given type.
     */
    Object get(String key, Class type);
}
