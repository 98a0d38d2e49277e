/*
 * Keeps the application-wide preferences: start and exit flags, the temporary files directory, and
 * the web browser choice, executable and options. loadSettings fills the settings map from the ini
 * file under GeneralCategory and turns existing paths into canonical ones on non-Unix systems;
 * storeSettings writes every value back from the getters. createView builds the page from editors
 * that getEditable creates on first use in KEYS order. Only four editors are built, so the browser
 * entries are loaded and stored but not edited on this page. getTemporaryDirectory is static and
 * reads the ini file directly.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.util.OSUtilities;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.TextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class GeneralOptions extends BasicMutableSettings
{
    public static final String CATEGORY = "GeneralCategory";
    protected static final String DESCRIPTION = "GeneralDescription";
    protected static final String HELP_KEY = "General";
    protected static final String SHOW_WELCOME_SCREEN_KEY = "ShowWelcomeScreen";
    protected static final String WARN_ON_UNSAVED_SNAPSHOTS_KEY =
            "WarnOnUnsavedSnapshots";
    protected static final String AUTOSAVE_SESSION_SETTINGS_KEY =
            "AutosaveSessionSettings";
    public static final String TEMPORARY_FILES_DIRECTORY_KEY =
            "TemporaryFilesDirectory";

    public static final String WEB_BROWSER_CHOICE_KEY = "WebBrowserChoice";
    public static final String WEB_BROWSER_FILE_KEY = "WebBrowserFile";
    public static final String WEB_BROWSER_OPTS_KEY = "WebBrowserOptions";

    /**
     * These are the values stored under WEB_BROWSER_CHOICE_KEY; 0 is also the default loadSettings
     * passes when reading the choice.
     */
    public static final int WEB_BROWSER_SYS_DEFAULT = 0;
    public static final int WEB_BROWSER_USER_DEFINED = 1;

    /**
     * The editors and the view index into this array, so it needs at least four entries in the
     * order welcome screen, unsaved-snapshot warning, autosave, temporary directory.
     */
    protected static String[] KEYS;

    public GeneralOptions(String category,
                          String description,
                          Object[] nameValues)
    {
        super(category, description, nameValues);
    }

    public boolean getShowWelcomeScreen()
    {
        return getBoolean(SHOW_WELCOME_SCREEN_KEY);
    }

    public boolean getWarnOnUnsavedSnapshots()
    {
        return getBoolean(WARN_ON_UNSAVED_SNAPSHOTS_KEY);
    }

    public boolean getAutosaveSessionSettings()
    {
        return getBoolean(AUTOSAVE_SESSION_SETTINGS_KEY);
    }

    public void setAutosaveSessionSettings(boolean value)
    {
        // The new value goes into the map, and then storeSettings writes all seven keys rather
        // than only this one, so any other unstored in-memory change is saved as well.
        put(AUTOSAVE_SESSION_SETTINGS_KEY, value ? Boolean.TRUE :
            Boolean.FALSE);

        // save
        storeSettings(null);
    }

    public String getTemporaryFilesDirectory()
    {
        // The cast expects a String or null under this key; loadSettings stores the String result
        // of getTemporaryDirectory there.
        return ((String)get(TEMPORARY_FILES_DIRECTORY_KEY));
    }

    public int getWebBrowserChoice()
    {
        return (getInt(WEB_BROWSER_CHOICE_KEY));
    }

    public String getWebBrowserExecutable()
    {
        return ((String)get(WEB_BROWSER_FILE_KEY));
    }

    public String getWebBrowserOptions()
    {
        return ((String)get(WEB_BROWSER_OPTS_KEY));
    }

    /**
     * The system directory from SystemInterface is the fallback, and the ini entry replaces it
     * when the entry is non-null and non-empty; an ini entry of "" keeps the system directory. It
     * reads the ini file rather than the settings map, so it can run before loadSettings and does
     * not see edits that have not been stored.
     */
    public static String getTemporaryDirectory()
    {
        // default
        String tempDir = SystemInterface.getTempFileDirectory();

        // get user one
        String str =
                JPIniFileManager.getInstance().getIniString(
                        CATEGORY,
                        TEMPORARY_FILES_DIRECTORY_KEY,
                        null);

        if (str != null && str.length() > 0)
        {
            tempDir = str;
        }

        // get canonical path
        try
        {
            // Outside Unix, an existing path is replaced by its canonical form; a path that does
            // not exist, or a null, is returned unchanged.
            if (!OSUtilities.isUnix && tempDir != null)
            {
                File f = new File(tempDir);

                if (f.exists())
                {
                    // If getCanonicalPath throws IOException, the empty catch leaves tempDir as it
                    // was before canonicalization.
                    tempDir = f.getCanonicalPath();
                }
            }
        }
        catch (java.io.IOException ioe)
        {
        }

        // done
        return (tempDir);
    }

    public boolean loadSettings(Object base)
    {
        loadBooleanSetting(CATEGORY, SHOW_WELCOME_SCREEN_KEY, true);
        loadBooleanSetting(CATEGORY, WARN_ON_UNSAVED_SNAPSHOTS_KEY, true);
        loadBooleanSetting(CATEGORY, AUTOSAVE_SESSION_SETTINGS_KEY, false);
        // The resolved path is stored, not the raw ini entry, so after a load and a store an empty
        // ini entry is replaced by the system directory.
        put(TEMPORARY_FILES_DIRECTORY_KEY, getTemporaryDirectory());

        // The result of loadIntegerSetting is put in the map under the same key, with
        // WEB_BROWSER_SYS_DEFAULT as the default.
        put(WEB_BROWSER_CHOICE_KEY,
            loadIntegerSetting(CATEGORY,
                               WEB_BROWSER_CHOICE_KEY,
                               WEB_BROWSER_SYS_DEFAULT));

        // The executable path gets the same non-Unix canonicalization as the temporary directory;
        // a missing entry stays null and is put in the map as null.
        String file = JPIniFileManager.getInstance().getIniString(
                CATEGORY,
                WEB_BROWSER_FILE_KEY,
                null);
        try
        {
            if (!OSUtilities.isUnix && file != null)
            {
                File f = new File(file);

                if (f.exists())
                {
                    file = f.getCanonicalPath();
                }
            }
        }
        catch (java.io.IOException ioe)
        {
        }

        put(WEB_BROWSER_FILE_KEY, file);

        // Browser options are taken from the ini file as stored, with null as the default and no
        // path handling.
        put(WEB_BROWSER_OPTS_KEY,
            JPIniFileManager.getInstance().getIniString(CATEGORY,
                                                        WEB_BROWSER_OPTS_KEY,
                                                        null));

        // done
        return (true);
    }

    public void storeSettings(Object base)
    {
        // All seven keys are written, including the three browser entries that have no editor on
        // this page; setAutosaveSessionSettings calls this to save its change.
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   SHOW_WELCOME_SCREEN_KEY,
                                                   getShowWelcomeScreen());
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   WARN_ON_UNSAVED_SNAPSHOTS_KEY,
                                                   getWarnOnUnsavedSnapshots());
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   AUTOSAVE_SESSION_SETTINGS_KEY,
                                                   getAutosaveSessionSettings());
        JPIniFileManager.getInstance().setIniValue(
                CATEGORY,
                TEMPORARY_FILES_DIRECTORY_KEY,
                getTemporaryFilesDirectory());
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   WEB_BROWSER_CHOICE_KEY,
                                                   getWebBrowserChoice());
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   WEB_BROWSER_FILE_KEY,
                                                   getWebBrowserExecutable());
        JPIniFileManager.getInstance().setIniValue(CATEGORY,
                                                   WEB_BROWSER_OPTS_KEY,
                                                   getWebBrowserOptions());
    }

    protected Component createView()
    {
        // step 1 - wire key components
        JCheckBox ac = (JCheckBox)getView(0);
        // Index 0 is the welcome screen flag, and the cast above depends on getEditable giving it
        // a BooleanCheckBoxView.
        ac.setText(getResource(KEYS[0]));

        // create border
        Border border = new CompoundBorder(createTitledBorder(
                "DrataFenStartTitle"), EMPTY_BORDER);

        // step 2 - create start panel
        JPanel p = new PreferredHeightPanel();
        p.setAlignmentX(Component.LEFT_ALIGNMENT);
        p.setBorder(border);
        p.setLayout(new GridLayout(0, 1));
        p.add(ac);

        // Indices 1 and 2, the unsaved-snapshot warning and autosave, are grouped under the exit
        // title below.
        JCheckBox chkShowWarnings = (JCheckBox)getView(1);
        chkShowWarnings.setText(getResource(KEYS[1]));

        JCheckBox chkAutoSave = (JCheckBox)getView(2);
        chkAutoSave.setText(getResource(KEYS[2]));

        Border exitBorder = new CompoundBorder(createTitledBorder(
                "DrataFenExitTitle"), EMPTY_BORDER);
        JPanel exitPanel = new PreferredHeightPanel();
        exitPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        exitPanel.setBorder(exitBorder);
        exitPanel.setLayout(new GridLayout(0, 1));
        exitPanel.add(chkShowWarnings);
        exitPanel.add(chkAutoSave);

        Border tempFilesBorder = new CompoundBorder(createTitledBorder(
                "TemporaryFilesTitle"), EMPTY_BORDER);

        JPanel tempFilesPanel = new PreferredHeightPanel();
        tempFilesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        tempFilesPanel.setLayout(new GridLayout(0, 1));
        tempFilesPanel.setBorder(tempFilesBorder);

        JPanel tempDirPanel = new PreferredHeightPanel();
        // FlowLayout with a 2-pixel horizontal gap and no vertical gap keeps label, field and
        // browse button on one line, left-aligned.
        tempDirPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

        // Index 3 is the directory editor built with a TextFieldView, and this cast depends on its
        // view being a JTextField.
        JTextField tf = (JTextField)getView(3);
        tempDirPanel.add(new JPLabel("TemporaryFilesDirectory"));
        tempDirPanel.add(tf);
        // The adapter is given the same text field and DIRECTORIES_ONLY as the file chooser mode.
        BrowseCallbackAdapter cb =
                new BrowseCallbackAdapter(tf, JFileChooser.DIRECTORIES_ONLY);
        tempDirPanel.add(new BrowseButton(cb));
        tempFilesPanel.add(tempDirPanel);

        JPLabel note = new JPLabel("snapshotsDirNote");
        // The note is set in a plain 12-point Serif font, unlike the other labels on this page.
        note.setFont(new Font("Serif", Font.PLAIN, 12));
        tempFilesPanel.add(note);

        // step 3 - stack the panels
        JPanel rp = new JPanel();
        // The three groups are stacked with 5-pixel struts and a 10-pixel margin, and placed in
        // BorderLayout.WEST below so the stack keeps its preferred width.
        rp.setLayout(new BoxLayout(rp, BoxLayout.Y_AXIS));
        rp.setBorder(new EmptyBorder(10, 10, 10, 10));
        rp.add(p);
        rp.add(Box.createVerticalStrut(5));
        rp.add(exitPanel);
        rp.add(Box.createVerticalStrut(5));
        rp.add(tempFilesPanel);

        // step 4 - create base panel
        JPanel bp = new JPanel();
        bp.setLayout(new BorderLayout());
        bp.add(rp, BorderLayout.WEST);

        // return base
        return (bp);
    }

    /**
     * This is called from within createView whenever a new
     * value is needed.
     *
     */
    protected Component getView(int index)
    {
        // The first call builds all four editors through getEditable, so later calls here return
        // components from the same cached editors.
        return (getEditable(index).getView());
    }

    public int getEditableCount()
    {
        // getEditable sizes its array from this, so KEYS must be assigned before the first
        // getEditable call.
        return (KEYS.length);
    }

    /**
     * This is the default implementation of editable for
     * simple properties
     *
     */
    public Editable getEditable(int index)
    {
        // do we need to create the array?
        if (mEditables == null)
        {
            // create the array
            mEditables = new Editable[getEditableCount()];

            // Editors 0 to 2 are check boxes bound to Boolean values, and each one uses the KEYS
            // entry at its index as both name and settings key.
            mEditables[0] = new EditableOption(
                    KEYS[0],
                    "",
                    new BooleanCheckBoxView(),
                    this,
                    KEYS[0],
                    Boolean.class);

            mEditables[1] = new EditableOption(
                    KEYS[1],
                    "",
                    new BooleanCheckBoxView(),
                    this,
                    KEYS[1],
                    Boolean.class);

            mEditables[2] = new EditableOption(
                    KEYS[2],
                    "",
                    new BooleanCheckBoxView(),
                    this,
                    KEYS[2],
                    Boolean.class);

            // Editor 3 binds a TextFieldView built with 25 to the directory key as a String; KEYS
            // needs at least four entries or these assignments go out of bounds.
            mEditables[3] = new EditableOption(
                    KEYS[3],
                    "",
                    new TextFieldView(25),
                    this,
                    KEYS[3],
                    String.class);
        }

        // done
        return (mEditables[index]);
    }

    /**
     * Each instance has its own editor cache, which stays null until the first getEditable call
     * and is not cleared by any shown code.
     */
    protected Editable mEditables[];
}
