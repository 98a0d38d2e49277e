// Stand-in for the maker's shared UI library (settings package): only what the console calls.
package com.raldaro.commonui.settings;

import java.util.EventListener;

/**
 * Told when the values of a {@link MultiMutableSettings} change.
 */
public interface SettingsListener extends EventListener {

    void settingsChanged(SettingsEvent event);
}
