/*
 * Holds three display flags, for method signatures, percentages and package names, in the settings
 * map and moves them between that map and the ini file under DisplayDataCategory. loadSettings
 * reads each key with its own default and storeSettings writes back the current getter values;
 * both ignore the base argument.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.raldaro.commonui.editor.Editable;

import java.awt.Component;

public class DisplayDataOptions extends BasicMutableSettings
{
    public static final String CATEGORY = "DisplayDataCategory";
    protected static final String DESCRIPTION = "DisplayDataDescription";
    protected static final String HELP_KEY = "DisplayData";
    public static final String SHOW_METHOD_SIGNATURES_KEY =
            "ShowMethodSignatures";
    public static final String SHOW_PERCENTAGES_KEY = "ShowPercentages";
    public static final String SHOW_PACKAGE_NAMES_KEY = "ShowPackageNames";

    /**
     * Because this array is static it is shared by every instance, and getEditableCount reads its
     * length, so it has to be assigned before that call.
     */
    protected static String[] KEYS;
    protected Editable mEditables[];

    public DisplayDataOptions(String category,
                              String description,
                              Object[] nameValues)
    {
        super(category, description, nameValues);
    }

    public boolean getShowMethodSignatures()
    {
        return getBoolean(SHOW_METHOD_SIGNATURES_KEY);
    }

    public boolean getShowPercentages()
    {
        return getBoolean(SHOW_PERCENTAGES_KEY);
    }

    public boolean getShowPackageNames()
    {
        return getBoolean(SHOW_PACKAGE_NAMES_KEY);
    }

    /**
     * The superclass is not called here; true is passed as the default for signatures and
     * percentages, false for package names.
     */
    public boolean loadSettings(Object base)
    {
        loadBooleanSetting(CATEGORY, SHOW_METHOD_SIGNATURES_KEY, true);
        loadBooleanSetting(CATEGORY, SHOW_PERCENTAGES_KEY, true);
        loadBooleanSetting(CATEGORY, SHOW_PACKAGE_NAMES_KEY, false);

        // done
        return (true);
    }

    /**
     * Values come from the getters, so what is written is whatever the map holds now, including
     * edits made after loading.
     */
    public void storeSettings(Object base)
    {
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   SHOW_METHOD_SIGNATURES_KEY,
                                                   getShowMethodSignatures());
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   SHOW_PERCENTAGES_KEY,
                                                   getShowPercentages());
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   SHOW_PACKAGE_NAMES_KEY,
                                                   getShowPackageNames());
    }

    protected Component getView(int index)
    {
        // The component comes from the Editable that getEditable returns for the same index.
        return getEditable(index).getView();
    }

    protected Component createView()
    {
        return null;
    }

    public int getEditableCount()
    {
        return KEYS.length;
    }

    public Editable getEditable(int index)
    {
        return null;
    }
}
