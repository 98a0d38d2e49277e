/*
 * Builds a Configuration from a properties stream. The module name and configuration name are
 * taken out, and the remaining key-value pairs become the configuration's entries.
 */
package com.klg.dratafen.integration;

import com.obnero.integration.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class ConfigPropertiesLoader {
    public final static String MODULE_NAME_PROPERTY = "module.name";
    public final static String CONFIGURATION_NAME_PROPERTY = "config.name";
    
    static Configuration load(InputStream in) throws IOException {
        final Properties props = new Properties();
        props.load(in);
        
        // remove returns the value and also keeps the key out of the entries map; a missing key
        // yields null.
        final String moduleName = (String) props.remove(MODULE_NAME_PROPERTY);
        final String configName = (String) props.remove(CONFIGURATION_NAME_PROPERTY);
        
        final HashMap abbrevEntries = new HashMap();
        abbrevEntries.putAll(props);
        return new Configuration(moduleName, configName, abbrevEntries);
    }
}
