package com.klg.dratafen.options;

import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.heap.options.HeapDisplayDataOptions;
import com.klg.dratafen.profiler.options.ProfilerDisplayDataOptions;
import com.raldaro.commonui.editor.EditablesTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Extension of {@link Options} to include the combined session options
 * This includes all display/settings sections plus the colour options.
 */
public class CombinedOptions extends Options
{
    protected CombinedColourOptions mCombinedColourOptions;
    protected CoverageDisplayDataOptions mCoverageDisplayDataOptions;
    protected HeapDisplayDataOptions mHeapDisplayDataOptions;
    protected ProfilerDisplayDataOptions mProfilerDisplayDataOptions;

    /**
     * Initialise our options, all set to default values
     */
    public CombinedOptions()
    {
        // These fields are given the combined variants after super(), so later load, store and
        // edit calls act on them.
        super();
        mGeneralOptions = new CombinedGeneralOptions();
        mSessionOptions = new CombinedSessionOptions();
        mCombinedColourOptions = new CombinedColourOptions();
        mDisplayDataOptions = new CombinedDisplayDataOptions();
        // The coverage, heap and profiler display sections exist only in this class, so the
        // overrides below must load, store and register them.
        mCoverageDisplayDataOptions = new CoverageDisplayDataOptions();
        mHeapDisplayDataOptions = new HeapDisplayDataOptions();
        mProfilerDisplayDataOptions = new ProfilerDisplayDataOptions();
        mMessageOptions = new CombinedMessageOptions();
    }

    /**
     * Get the colour options for the session.
     */
    public CombinedColourOptions getCombinedColourOptions()
    {
        return mCombinedColourOptions;
    }
    /**
     * Get the coverage options for the session.
     */
    public CoverageDisplayDataOptions getCoverageDisplayDataOptions()
    {
        return mCoverageDisplayDataOptions;
    }
    /**
     * Get the heap options for the session.
     */
    public HeapDisplayDataOptions getHeapDisplayDataOptions()
    {
        return mHeapDisplayDataOptions;
    }
    /**
     * Get the profiler options for the session.
     */
    public ProfilerDisplayDataOptions getProfilerDisplayDataOptions()
    {
        return mProfilerDisplayDataOptions;
    }

    /**
     * Ask the sections in our Options to load their settings.
     */
    public void loadOptions()
    {
        // Call our super class for the shared options
        super.loadOptions();
        // Now the colour options and the combined session options
        mCombinedColourOptions.loadSettings(null);
        // Each section reads its own settings with no callback data. The sections shared with the
        // superclass are loaded here through their combined subclasses, after super.loadOptions.
        mGeneralOptions.loadSettings(null);
        mSessionOptions.loadSettings(null);
        mDisplayDataOptions.loadSettings(null);
        mCoverageDisplayDataOptions.loadSettings(null);
        mHeapDisplayDataOptions.loadSettings(null);
        mProfilerDisplayDataOptions.loadSettings(null);
        mMessageOptions.loadSettings(null);
    }

    /**
     * Ask the sections in our Options to store their settings.
     */
    public void storeOptions()
    {
        // Storing follows the same section order as loadOptions, with the shared options written
        // first.
        super.storeOptions();
        // Now all the combined session options
        mCombinedColourOptions.storeSettings(null);
        mGeneralOptions.storeSettings(null);
        mSessionOptions.storeSettings(null);
        mDisplayDataOptions.storeSettings(null);
        mCoverageDisplayDataOptions.storeSettings(null);
        mHeapDisplayDataOptions.storeSettings(null);
        mProfilerDisplayDataOptions.storeSettings(null);
        mMessageOptions.storeSettings(null);
    }

    /**
     * Display a dialog allowing the settings to be modified, including tree nodes
     * for the coverage, heap and profiler display data.
     */
    public void editOptions()
    {
        // The editor and its tree are built once and reused on later calls. This keeps each dirty
        // listener registration to a single one per section.
        if (mEditor == null)
        {
            // Set up the tree of options
            EditablesTreeNode general = new EditablesTreeNode(getGeneralOptions().getEditables());

            EditablesTreeNode appearance = new EditablesTreeNode(getAppearanceOptions().getEditables());

            EditablesTreeNode session = new EditablesTreeNode(getSessionOptions().getEditables());

            EditablesTreeNode advanced = new EditablesTreeNode(getAdvancedOptions().getEditables());

            EditablesTreeNode colours = new EditablesTreeNode(getCombinedColourOptions().getEditables());

            EditablesTreeNode tableExport = new EditablesTreeNode(getTableExportOptions().getEditables());

            EditablesTreeNode print = new EditablesTreeNode(getPrintOptions().getEditables());
            EditablesTreeNode printContent = new EditablesTreeNode(getPrintContentOptions().getEditables());
            EditablesTreeNode printHeaderFooter = new EditablesTreeNode(getPrintHeaderFooterOptions().getEditables());

            EditablesTreeNode display = new EditablesTreeNode(getDisplayDataOptions().getEditables());
            EditablesTreeNode coverageDisplay = new EditablesTreeNode(getCoverageDisplayDataOptions().getEditables());
            EditablesTreeNode heapDisplay = new EditablesTreeNode(getHeapDisplayDataOptions().getEditables());
            EditablesTreeNode profilerDisplay = new EditablesTreeNode(getProfilerDisplayDataOptions().getEditables());

            EditablesTreeNode messageop = new EditablesTreeNode(getMessageOptions().getEditables());

            EditablesTreeNode sourcePath = new EditablesTreeNode(getSourcePathOptions().getEditables());

            // Sibling order in the tree follows add order. Advanced sits under session, the two
            // print subsections under print, and the coverage, heap and profiler sections under
            // display.
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            root.add(general);
            root.add(appearance);
            root.add(session);
            session.add(advanced);
            root.add(colours);
            root.add(tableExport);
            root.add(print);
            print.add(printContent);
            print.add(printHeaderFooter);
            root.add(display);
            display.add(coverageDisplay);
            display.add(heapDisplay);
            display.add(profilerDisplay);
            root.add(messageop);
            root.add(sourcePath);

            // The one editor instance is both the dialog and the dirty listener for every section.
            mEditor = new OptionsEditor(root);
            mEditor.setIsResizable(false);
            // Every section placed in the tree registers the editor, so a change on any page
            // reaches it. A section added to the tree needs a matching line here.
            getGeneralOptions().addDirtyListener(mEditor);
            getAppearanceOptions().addDirtyListener(mEditor);
            getSessionOptions().addDirtyListener(mEditor);
            getAdvancedOptions().addDirtyListener(mEditor);
            getCombinedColourOptions().addDirtyListener(mEditor);
            getDisplayDataOptions().addDirtyListener(mEditor);
            getCoverageDisplayDataOptions().addDirtyListener(mEditor);
            getHeapDisplayDataOptions().addDirtyListener(mEditor);
            getProfilerDisplayDataOptions().addDirtyListener(mEditor);
                    getTableExportOptions().addDirtyListener(mEditor);
            getPrintOptions().addDirtyListener(mEditor);
            getPrintContentOptions().addDirtyListener(mEditor);
            getPrintHeaderFooterOptions().addDirtyListener(mEditor);
            getMessageOptions().addDirtyListener(mEditor);
            getSourcePathOptions().addDirtyListener(mEditor);
        }
        // Do the edit
        mEditor.edit();
    }
}
