/*
 * Adapts one entry of a MutableSettings object into an Editable: the name, description and view go
 * to AbstractEditable, and getValue looks the value up by key and type in the settings on every
 * call, so no copy is kept here.
 */
package com.klg.dratafen.options;

import com.raldaro.commonui.editor.AbstractEditable;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.ValueView;
import com.raldaro.commonui.settings.MutableSettings;

public class EditableOption extends AbstractEditable implements Editable
{
    public EditableOption(String name,
                          String description,
                          ValueView view,
                          MutableSettings settings,
                          String settingsKey,
                          Class settingsType)
    {
        super(name, description, view);

        // test
        assert (settings != null);
        // These checks run only when the JVM enables assertions.
        assert (settingsKey != null);
        assert (settingsType != null);

        // set
        mSettings = settings;
        mSettingsKey = settingsKey;
        mSettingsType = settingsType;
    }

    public Object getValue()
    {
        // The lookup passes the expected type, for example Boolean.class for check box options or
        // Integer.class for the exit prompt.
        return (mSettings.get(mSettingsKey, mSettingsType));
    }

    private MutableSettings mSettings;
    private String mSettingsKey;
    private Class mSettingsType;
}
