/*
 * Holds two session preferences, whether to connect to the engine automatically and when to prompt
 * on session exit. Each is stored under a string key with a default passed to the base class, read
 * from and written back to the ini file under one category, and shown in a Swing panel with a
 * check box and a combo box. The editables are built lazily in getEditable, and createView reaches
 * their views through getView. The no-argument constructor fills the static KEYS array that
 * getEditableCount and getEditable read; the three-argument constructor leaves it untouched, so
 * those methods depend on the no-argument constructor having run.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPLabel;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.StringComboBoxView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class SessionOptions extends BasicMutableSettings
{
    protected static final String CATEGORY = "SessionCategory";
    protected static final String DESCRIPTION = "SessionDescription";
    protected static final String HELP_KEY = "Session";

    public static final int PROMPT_ERROR = 0;
    public static final int PROMPT_NEVER = 1;
    public static final int PROMPT_ALWAYS = 2;

    /**
     * The two arrays are kept in the same order, so index i pairs a stored prompt value with its
     * resource label key in the combo box.
     */
    protected static final int[] promptInts = new int[] { PROMPT_ERROR, PROMPT_NEVER, PROMPT_ALWAYS };
    protected static final String[] promptKeys = new String[] { "PromptOnSessionExitError", "PromptOnSessionExitNever", "PromptOnSessionExitAlways" };

    protected static final String AUTO_CONNECT_TO_ENGINE_KEY = "AutoConnectToEngine";
    protected static final String PROMPT_ON_SESSION_EXIT_KEY = "PromptOnSessionExit";
    /**
     * Index 0 is the auto-connect key and index 1 the prompt key, matching the positions that
     * getEditable fills and createView reads.
     */
    protected static String[] KEYS;

    protected Editable[] mEditables;

    /**
     * Cached Class objects, resolved on first use in getEditable through classForName and reused
     * afterwards.
     */
    static Class booleanClass;

    static Class integerClass;

    public SessionOptions()
    {
        // Defaults are laid out as key, value pairs: auto-connect on, and prompt only on error
        // (PROMPT_ERROR, 0).
        super(getResource(CATEGORY),
              getResource(DESCRIPTION),
              new Object[] {
                      AUTO_CONNECT_TO_ENGINE_KEY, Boolean.TRUE,
                      PROMPT_ON_SESSION_EXIT_KEY, Integer.valueOf(PROMPT_ERROR) });
        KEYS= new String[] { AUTO_CONNECT_TO_ENGINE_KEY, PROMPT_ON_SESSION_EXIT_KEY };
        setHelpKey(HELP_KEY);
    }

    public SessionOptions(String category, String description, Object[] defaults)
    {
        super(category, description, defaults);
    }

    public boolean getAutoConnectToEngine()
    {
        return this.getBoolean(AUTO_CONNECT_TO_ENGINE_KEY);
    }

    public int getPromptOnSessionExit()
    {
        return this.getInt(PROMPT_ON_SESSION_EXIT_KEY);
    }

    public boolean loadSettings(Object object)
    {
        super.loadSettings(object);
        loadBooleanSetting(CATEGORY, AUTO_CONNECT_TO_ENGINE_KEY, true);
        // The default matches the constructor's default.
        loadIntegerSetting(CATEGORY, PROMPT_ON_SESSION_EXIT_KEY, PROMPT_ERROR);
        // Reports success whatever the base load returned.
        return true;
    }

    public void storeSettings(Object object)
    {
        super.storeSettings(object);
        // The prompt setting is written as its numeric code (0, 1 or 2), which loadSettings reads
        // back as an integer.
        JPIniFileManager.getInstance().setIniValue(CATEGORY, AUTO_CONNECT_TO_ENGINE_KEY, this.getAutoConnectToEngine());
        JPIniFileManager.getInstance().setIniValue(CATEGORY, PROMPT_ON_SESSION_EXIT_KEY, this.getPromptOnSessionExit());
    }

    protected Component getView(int n)
    {
        // Calling this creates the editables on first use, so createView needs no separate setup
        // step.
        return getEditable(n).getView();
    }

    protected Component createView()
    {
        // The casts rely on the order set in getEditable: index 0 holds the check box view and
        // index 1 the combo box view.
        JCheckBox jCheckBox = (JCheckBox)getView(0);
        jCheckBox.setText(getResource(KEYS[0]));
        // Under a desktop license the check box is shown but cannot be changed; the stored value
        // is not altered here.
        if (JPConsole.instance.isUsingDesktopLicense())
        {
            jCheckBox.setEnabled(false);
        }
        CompoundBorder border = new CompoundBorder(createTitledBorder("DrataFenEngineStartTitle"), EMPTY_BORDER);
        JPanel jPanel = new PreferredHeightPanel();
        jPanel.setAlignmentX(0.0f);
        jPanel.setBorder(border);
        jPanel.setLayout(new GridLayout(0, 1));
        jPanel.add(jCheckBox);
        JPLabel jPLabel = new JPLabel(PROMPT_ON_SESSION_EXIT_KEY);
        JComboBox jComboBox = (JComboBox)getView(1);
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new FlowLayout(0));
        panel.add(jPLabel);
        panel.add(jComboBox);
        CompoundBorder border1 = new CompoundBorder(createTitledBorder("SessionExitTitle"), EMPTY_BORDER);
        JPanel jPanel2 = new PreferredHeightPanel();
        jPanel2.setAlignmentX(0.0f);
        jPanel2.setBorder(border1);
        jPanel2.setLayout(new GridLayout(0, 1));
        jPanel2.add(panel);
        // The two titled panels are stacked vertically with a 5-pixel gap, and placing the stack
        // at the west of a BorderLayout keeps it at the left at its preferred width.
        JPanel jPanel3 = new JPanel();
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.Y_AXIS));
        jPanel3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel3.add(jPanel);
        jPanel3.add(Box.createVerticalStrut(5));
        jPanel3.add(jPanel2);
        JPanel jPanel4 = new JPanel();
        jPanel4.setLayout(new BorderLayout());
        jPanel4.add(jPanel3, "West");
        return jPanel4;
    }

    public int getEditableCount()
    {
        // Follows KEYS, so it is 2 once the no-argument constructor has run.
        return KEYS.length;
    }

    public Editable getEditable(int n)
    {
        // Both editables are built once and the same instances are returned on later calls; n must
        // be 0 or 1.
        if (mEditables == null)
        {
            mEditables = new Editable[this.getEditableCount()];
            mEditables[0] = new EditableOption(KEYS[0], "", new BooleanCheckBoxView(), this, KEYS[0],  booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
            // The combo box shows the labels looked up for promptKeys, paired by index with the
            // values in promptInts.
            mEditables[1] = new EditableOption(KEYS[1], "", new StringComboBoxView(promptInts, JPResourceManager.getInstance().getLabels(promptKeys)), this, KEYS[1],  integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
        }
        return mEditables[n];
    }

    static Class classForName(String string)
    {
        try
        {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e)
        {
            // A missing core class is rethrown as an Error carrying the original exception as its
            // cause, so callers need not handle a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


}
