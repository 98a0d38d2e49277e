// Stand-in for the maker's shared UI library (settings package): only what the console calls.
package com.raldaro.commonui.settings;

import java.util.EventObject;

/**
 * Sent to {@link SettingsListener}s when settings have changed; the source is the settings.
 */
public class SettingsEvent extends EventObject {

    public SettingsEvent(Object source) {
        super(source);
    }
}
