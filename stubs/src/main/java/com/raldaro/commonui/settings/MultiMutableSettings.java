// Stand-in for the maker's shared UI library (settings package): only what the console calls.
package com.raldaro.commonui.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A category of key/value settings. Every put that changes a value fires one
 * {@link SettingsEvent} to the registered listeners.
 */
public class MultiMutableSettings implements MutableSettings {

    private final Map mValues = new HashMap();
    private final List mListeners = new ArrayList();

    /**
     * @param category the category name (kept by the subclasses).
     * @param defaults key, value, key, value, ... (may be null).
     */
    public MultiMutableSettings(String category, Object[] defaults) {
        if (defaults != null) {
            for (int i = 0; i + 1 < defaults.length; i += 2) {
                mValues.put(defaults[i], defaults[i + 1]);
            }
        }
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public Object get(String key, Class type) {
        Object value = mValues.get(key);
        return type.isInstance(value) ? value : null;
    }

    public void put(String key, Object value) {
        put(new Object[] {key, value});
    }

    /**
     * Stores key, value, key, value, ... and fires one event if any value changed.
     */
    public void put(Object[] keysAndValues) {
        boolean changed = false;
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object old = mValues.put(keysAndValues[i], keysAndValues[i + 1]);
            if (old == null ? keysAndValues[i + 1] != null : !old.equals(keysAndValues[i + 1])) {
                changed = true;
            }
        }
        if (changed) {
            fireSettingsChanged();
        }
    }

    public void addSettingsListener(SettingsListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSettingsListener(SettingsListener listener) {
        mListeners.remove(listener);
    }

    private void fireSettingsChanged() {
        SettingsEvent event = new SettingsEvent(this);
        Object[] listeners = mListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((SettingsListener) listeners[i]).settingsChanged(event);
        }
    }
}
