/*
 * Holds the message logging settings for three kinds of messages (system, threshold and deadlock)
 * as keyed entries, and moves them between the "MessageCategory" ini section, an editing panel and
 * a category mask. The constructor seeds the defaults and fixes the KEYS order, whose positions 0
 * to 9 are the indices that getEditable, getView and createView use. loadSettings and
 * storeSettings convert each category between one ini integer (LOG_NONE when off, otherwise the
 * destination) and two entries: an on/off flag and a destination. getMessageProperty turns the
 * current entries into per-category values in a caller-supplied table.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.LogBrowseCallbackAdapter;
import com.klg.dratafen.components.BrowseButton;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.editor.views.TextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A class for encapsulating the messaging options taken from a session.
 */
public class CombinedMessageOptions extends MessageOptions
{
    // Keys used for get and put.

    //Threshold messages keys.
    /** Key used for logging threshold messages. */
    protected static final String THRESHOLD_LOG_MESSAGES_KEY = "LogAsserts";
    /**
     * Category name written into the mask by getMessageProperty; it is a mask key, not an ini key.
     */
    private static final String THRESHOLD_ASSERTS_CATEGORY = "threshold_assert";
    /** Key used for threshold messages log destination. */
    protected static final String THRESHOLD_LOG_TO_KEY = "ThresholdLogTo";
    /** Key used for the threshold messages log filename. */
    protected static final String THRESHOLD_FILE_KEY = "ThresholdFile";
    /** Default Threshold messages log file. */
    protected static final String THRESHOLD_DEFAULT_LOG_NAME = "dratafen_threshold_messages.log";

    //Deadlock messages keys.
    /** Key used for logging deadlock messages. */
    protected static final String DEADLOCK_LOG_MESSAGES_KEY = "LogDeadlocks";
    /**
     * Mask key for deadlock messages in getMessageProperty, in the same way as
     * THRESHOLD_ASSERTS_CATEGORY.
     */
    private static final String DEADLOCK_CATEGORY = "deadlock";
    /** Key used for deadlock messages log destination. */
    protected static final String DEADLOCK_LOG_TO_KEY = "DeadlockLogTo";
    /** Key used for the deadlock messages log filename. */
    protected static final String DEADLOCK_FILE_KEY = "DeadlockFile";
    /** Default Deadlock messages log file. */
    protected static final String DEADLOCK_DEFAULT_LOG_NAME = "dratafen_deadlock_messages.log";


    /**
     * The superclass receives the category and description resources and a flat array of
     * alternating key and default value. File entries default to "", which the file getters later
     * replace with a default log name.
     */
    public CombinedMessageOptions()
    {
        super(
              getResource("MessageCategory"),
              getResource("MessageDescription"),
              new Object[] {
                  "ShowSystemMessages", Boolean.FALSE,
                  "LogMessages", Boolean.TRUE,
                  "LogTo", Integer.valueOf(LOG_SYSTEM_CONSOLE),
                  "File", "",
                  THRESHOLD_LOG_MESSAGES_KEY, Boolean.TRUE,
                  THRESHOLD_LOG_TO_KEY, Integer.valueOf(LOG_SYSTEM_CONSOLE),
                  THRESHOLD_FILE_KEY, "",
                  DEADLOCK_LOG_MESSAGES_KEY, Boolean.TRUE,
                  DEADLOCK_LOG_TO_KEY, Integer.valueOf(LOG_SYSTEM_CONSOLE),
                  DEADLOCK_FILE_KEY, "",
              }
             );
        
        // Positions here are the indices used by getEditable and createView: 0 show system, 1 to 3
        // system flag, destination and file, 4 to 6 threshold, 7 to 9 deadlock. Reordering this
        // array without changing those indices would attach views and casts to the wrong entries.
        KEYS = new String[] {
            "ShowSystemMessages",
            "LogMessages",
            "LogTo",
            "File",
            THRESHOLD_LOG_MESSAGES_KEY,
            THRESHOLD_LOG_TO_KEY,
            THRESHOLD_FILE_KEY,
            DEADLOCK_LOG_MESSAGES_KEY,
            DEADLOCK_LOG_TO_KEY,
            DEADLOCK_FILE_KEY,
        };
        setHelpKey("Message");
    }

    /** Return <code>true</code> if threshold messages should be logged. */
    public boolean getThresholdLogMessages()
    {
        return getBoolean(THRESHOLD_LOG_MESSAGES_KEY);
    }

    /** Return the integer constant representing what to log threshold messages to. */
    public int getThresholdLogTo()
    {
        return getInt(THRESHOLD_LOG_TO_KEY);
    }

    /** Return the filename the threshold messages should be logged to. */
    public String getThresholdFile()
    {
        // A missing or empty entry gives the default name, so this never returns null or "". For
        // example, the constructor default "" yields "dratafen_threshold_messages.log".
        String file = (String )get(THRESHOLD_FILE_KEY);
        if (file == null || file.length() == 0)
            file = THRESHOLD_DEFAULT_LOG_NAME;
        return file;
    }

    /** Return <code>true</code> if deadlock messages should be logged. */
    public boolean getDeadlockLogMessages()
    {
        return getBoolean(DEADLOCK_LOG_MESSAGES_KEY);
    }

    /** Return the integer constant representing what to log deadlock messages to. */
    public int getDeadlockLogTo()
    {
        return getInt(DEADLOCK_LOG_TO_KEY);
    }

    /** Return the filename the deadlock messages should be logged to. */
    public String getDeadlockFile()
    {
        // Same fallback as getThresholdFile, using "dratafen_deadlock_messages.log".
        String file = (String )get(DEADLOCK_FILE_KEY);
        if (file == null || file.length() == 0)
            file = DEADLOCK_DEFAULT_LOG_NAME;
        return file;
    }
    
    /** See {@link Options#loadSettings}. */
    public boolean loadSettings(Object callbackData)
    {
        // The superclass handles the system message keys first; this method then reads only the
        // threshold and deadlock entries.
        super.loadSettings(callbackData);

        // Threshold messages; a stored value of LOG_NONE means not logged
        int val = loadIntegerSetting("MessageCategory",THRESHOLD_LOG_MESSAGES_KEY,LOG_SYSTEM_CONSOLE);
        // Any stored value other than LOG_NONE switches logging on. That includes a missing entry,
        // which reads as LOG_SYSTEM_CONSOLE.
        put(THRESHOLD_LOG_MESSAGES_KEY,val == LOG_NONE ? Boolean.FALSE : Boolean.TRUE);
        // When logging is off, the destination keeps its current value rather than taking
        // LOG_NONE. The radio group has no button for LOG_NONE.
        if (val != LOG_NONE)
            put(THRESHOLD_LOG_TO_KEY,Integer.valueOf(val));
        // The file name is read as a raw string with null as its default, so an absent key and an
        // empty value both fall back to the default log name. After loading, the entry is
        // therefore never empty.
        String assertsFile = JPIniFileManager.getInstance().getIniString("MessageCategory",
                                                                     THRESHOLD_FILE_KEY,
                                                                     null);
        if (assertsFile == null || assertsFile.length() == 0)
            assertsFile = THRESHOLD_DEFAULT_LOG_NAME;
        put(THRESHOLD_FILE_KEY,assertsFile);

        // Deadlock messages
        val = loadIntegerSetting("MessageCategory",DEADLOCK_LOG_MESSAGES_KEY,LOG_SYSTEM_CONSOLE);
        put(DEADLOCK_LOG_MESSAGES_KEY,val == LOG_NONE ? Boolean.FALSE : Boolean.TRUE);
        if (val != LOG_NONE)
            put(DEADLOCK_LOG_TO_KEY,Integer.valueOf(val));
        String deadlockFile = JPIniFileManager.getInstance().getIniString("MessageCategory",
                                                                     DEADLOCK_FILE_KEY,
                                                                     null);
        if (deadlockFile == null || deadlockFile.length() == 0)
            deadlockFile = DEADLOCK_DEFAULT_LOG_NAME;
        put(DEADLOCK_FILE_KEY,deadlockFile);
        // The superclass result is not used; this method returns true in every case.
        return true; 
    }

    /** See {@link Options#storeSettings}. */
    public void storeSettings(Object callbackData)
    {
        // The superclass stores the system message keys. The threshold and deadlock keys below go
        // into the same "MessageCategory" section.
        super.storeSettings(callbackData);
        // This is the inverse of loadSettings. The on/off flag and the destination share one ini
        // value: LOG_NONE when off, otherwise the destination. While logging is off, the
        // destination is therefore not kept in the ini.
        JPIniFileManager mgr = JPIniFileManager.getInstance();
        // Threshold messages
        if (getThresholdLogMessages())
            mgr.setIniValue("MessageCategory",THRESHOLD_LOG_MESSAGES_KEY,getThresholdLogTo());
        else
            mgr.setIniValue("MessageCategory",THRESHOLD_LOG_MESSAGES_KEY,LOG_NONE);
        // getThresholdFile never returns empty, so the default name is written when the entry is
        // blank. A name with no dot anywhere gets ".log" appended, e.g. "asserts" becomes
        // "asserts.log". A dot anywhere blocks the suffix, so "run.d/out" is written unchanged.
        // Only the ini value gets the suffix; the in-memory entry keeps the name as typed.
        String assertsFile = getThresholdFile();
        if (assertsFile != null && assertsFile.length() > 0 &&
            (assertsFile.indexOf('.') == -1))
            assertsFile += ".log";
        mgr.setIniValue("MessageCategory",THRESHOLD_FILE_KEY,assertsFile);

        // Deadlock messages
        if (getDeadlockLogMessages())
            mgr.setIniValue("MessageCategory",DEADLOCK_LOG_MESSAGES_KEY,getDeadlockLogTo());
        else
            mgr.setIniValue("MessageCategory",DEADLOCK_LOG_MESSAGES_KEY,LOG_NONE);
        // Same suffix rule as for the threshold file: "deadlocks" is stored as "deadlocks.log",
        // while "dl.txt" is stored as is.
        String deadlockFile = getDeadlockFile();
        if (deadlockFile != null && deadlockFile.length() > 0 &&
            (deadlockFile.indexOf('.') == -1))
            deadlockFile += ".log";
        mgr.setIniValue("MessageCategory",DEADLOCK_FILE_KEY,deadlockFile);
    }

    /**
     * Builds the panel from the views of the editables created in getEditable, looked up by KEYS
     * index. It stacks the "show system messages" box above three message sections. It then sets
     * each section's initial enabled state from the current entries.
     */
    protected Component createView()
    {
    	// The cast depends on index 0 being the BooleanCheckBoxView entry from getEditable. Its
    	// label comes from the resource named by KEYS[0].
    	JCheckBox showSystemMessagesCheckBox  = (JCheckBox)getView(0);
    	showSystemMessagesCheckBox.setText(getResource(KEYS[0]));
    	// A click marks the options dirty, so a listener registered through addDirtyListener is
    	// told of an unsaved change.
    	showSystemMessagesCheckBox.addActionListener(new AbstractAction()
    	{
    		public void actionPerformed(ActionEvent ae)
    		{
    			notifyDirtyListener(true);
    		}
    	});

    	// GridLayout(0,1) gives a single column with as many rows as are added.
    	JPanel smPanel = new PreferredHeightPanel();
    	smPanel.setLayout(new GridLayout(0,1));
    	smPanel.add(showSystemMessagesCheckBox);

    	// Each browse button fills the text field of its category's file index (3, 6 or 9).
    	// FILES_AND_DIRECTORIES lets the chooser accept a directory as well as a file.
    	BrowseButton systemBrowse = new BrowseButton(new LogBrowseCallbackAdapter((JTextField )getView(3),JFileChooser.FILES_AND_DIRECTORIES));
    	// The arguments are a title resource and the indices of the flag, destination and file
    	// views, followed by the browse button that belongs with that file field.
    	JPanel sysPanel = createMessagePanel("SystemMessagesTitle",1,2,3,systemBrowse);
    	BrowseButton threshBrowse = new BrowseButton(new LogBrowseCallbackAdapter((JTextField )getView(6),JFileChooser.FILES_AND_DIRECTORIES));
    	JPanel threshPanel = createMessagePanel("AssertMessagesTitle",4,5,6,threshBrowse);
    	BrowseButton deadlockBrowse = new BrowseButton(new LogBrowseCallbackAdapter((JTextField )getView(9),JFileChooser.FILES_AND_DIRECTORIES));
    	JPanel deadlockPanel = createMessagePanel("DeadlockMessagesTitle",7,8,9,deadlockBrowse);
    	
        // Sections stack vertically with 5-pixel gaps inside a 10-pixel empty border.
        JPanel rhsPanel = new JPanel();
        rhsPanel.setLayout(new BoxLayout(rhsPanel,BoxLayout.Y_AXIS));
        rhsPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        rhsPanel.add(smPanel);
        rhsPanel.add(Box.createVerticalStrut(5));
        rhsPanel.add(sysPanel);
        rhsPanel.add(Box.createVerticalStrut(5));
        rhsPanel.add(threshPanel);
        rhsPanel.add(Box.createVerticalStrut(5));
        rhsPanel.add(deadlockPanel);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Placing the stack at WEST keeps it at its preferred width on the left, not stretched
        // across the panel.
        panel.add(rhsPanel,BorderLayout.WEST);

        // Enable/Disable sub-panels; the file field and browse button only apply when logging to a file.
        IntegerRadioButtonGroup systemLogToGroup = (IntegerRadioButtonGroup )((EditableOption )getEditable(2)).getValueView();
        boolean logSysMessages = getLogMessages();
        systemLogToGroup.getButtonAt(0).setEnabled(logSysMessages);
        systemLogToGroup.getButtonAt(1).setEnabled(logSysMessages);
        // The file field and browse button need both conditions: logging on and LOG_FILE chosen.
        // With logging on but console chosen, both stay disabled while the radio buttons remain
        // enabled.
        getView(3).setEnabled(logSysMessages && getLogTo() == LOG_FILE);
        systemBrowse.setEnabled(logSysMessages && getLogTo() == LOG_FILE);

        // Same enabling rules for the threshold section, using indices 5 and 6 and the threshold
        // getters.
        IntegerRadioButtonGroup thresholdLogToGroup = (IntegerRadioButtonGroup )((EditableOption )getEditable(5)).getValueView();
        boolean logThreshMessages = getThresholdLogMessages();
        thresholdLogToGroup.getButtonAt(0).setEnabled(logThreshMessages);
        thresholdLogToGroup.getButtonAt(1).setEnabled(logThreshMessages);
        getView(6).setEnabled(logThreshMessages && getThresholdLogTo() == LOG_FILE);
        threshBrowse.setEnabled(logThreshMessages && getThresholdLogTo() == LOG_FILE);

        // Same enabling rules for the deadlock section, using indices 8 and 9.
        IntegerRadioButtonGroup deadlockLogToGroup = (IntegerRadioButtonGroup )((EditableOption )getEditable(8)).getValueView();
        boolean logDlMessages = getDeadlockLogMessages();
        deadlockLogToGroup.getButtonAt(0).setEnabled(logDlMessages);
        deadlockLogToGroup.getButtonAt(1).setEnabled(logDlMessages);
        getView(9).setEnabled(logDlMessages && getDeadlockLogTo() == LOG_FILE);
        deadlockBrowse.setEnabled(logDlMessages && getDeadlockLogTo() == LOG_FILE);
        return panel;
    }

    public Editable getEditable(int index)
    {
        // The array is built on the first call only; later calls return the same objects, so
        // createView and the dialog share one set of views. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        if (mEditables == null)
        {
            // Each editable binds a view to this options object under the KEYS entry of the same
            // index, typed as Boolean, Integer or String to match the default stored in the
            // constructor.
            mEditables = new Editable[getEditableCount()];
            mEditables[0] = new EditableOption(KEYS[0],
                                               "",
                                               new BooleanCheckBoxView(),
                                               this,
                                               KEYS[0],
                                               Boolean.class);
            mEditables[1] = new EditableOption(KEYS[1],
                                               "",
                                               new BooleanCheckBoxView(),
                                               this,
                                               KEYS[1],
                                               Boolean.class);
            // The group offers only LOG_SYSTEM_CONSOLE and LOG_FILE. LOG_NONE appears only in the
            // ini, as the off marker.
            mEditables[2] = new EditableOption(KEYS[2],
                                               "",
                                               new IntegerRadioButtonGroup(new int[] {LOG_SYSTEM_CONSOLE, LOG_FILE}),
                                               this,
                                               KEYS[2],
                                               Integer.class);
            // The system file entry is edited as plain text. Its browse button in createView
            // writes into this same view.
            mEditables[3] = new EditableOption(KEYS[3],
                                               "",
                                               new TextFieldView(20),
                                               this,
                                               KEYS[3],
                                               String.class);
            mEditables[4] = new EditableOption(KEYS[4],
                                               "",
                                               new BooleanCheckBoxView(),
                                               this,
                                               KEYS[4],
                                               Boolean.class);
            // The threshold destination offers the same two choices as the system group, so
            // LOG_NONE never reaches the entry through the view.
            mEditables[5] = new EditableOption(KEYS[5],
                                               "",
                                               new IntegerRadioButtonGroup(new int[] {LOG_SYSTEM_CONSOLE, LOG_FILE}),
                                               this,
                                               KEYS[5],
                                               Integer.class);
            mEditables[6] = new EditableOption(KEYS[6],
                                               "",
                                               new TextFieldView(20),
                                               this,
                                               KEYS[6],
                                               String.class);
            mEditables[7] = new EditableOption(KEYS[7],
                                               "",
                                               new BooleanCheckBoxView(),
                                               this,
                                               KEYS[7],
                                               Boolean.class);
            // The deadlock destination uses the same two-choice group; createView enables its
            // buttons from getDeadlockLogMessages.
            mEditables[8] = new EditableOption(KEYS[8],
                                               "",
                                               new IntegerRadioButtonGroup(new int[] {LOG_SYSTEM_CONSOLE, LOG_FILE}),
                                               this,
                                               KEYS[8],
                                               Integer.class);
            mEditables[9] = new EditableOption(KEYS[9],
                                               "",
                                               new TextFieldView(20),
                                               this,
                                               KEYS[9],
                                               String.class);
        }
        return mEditables[index];
    }


    public String getMessageProperty(Hashtable mask)
    {
        // The caller's table is modified in place before it goes to the superclass. Each category
        // gets "none" when off, "default" for LOG_SYSTEM_CONSOLE, or the file name for LOG_FILE.
        // Any other destination adds no entry, so whatever the mask already held for that category
        // stays.
        if (getThresholdLogMessages())
        {
            // The switch has no default branch, so a destination that is neither console nor file
            // falls through without writing a mask entry.
            switch (getThresholdLogTo())
            {
                case LOG_SYSTEM_CONSOLE:
                    mask.put(THRESHOLD_ASSERTS_CATEGORY, "default");
                    break;
                case LOG_FILE:
                    // getThresholdFile substitutes the default name for an empty entry. For
                    // example, with LOG_FILE and a blank entry the mask gets
                    // "dratafen_threshold_messages.log".
                    mask.put(THRESHOLD_ASSERTS_CATEGORY, getThresholdFile());
                    break;
            }
        }
        else
        {
            mask.put(THRESHOLD_ASSERTS_CATEGORY, "none");
        }

        if (getDeadlockLogMessages())
        {
            switch (getDeadlockLogTo())
            {
                case LOG_SYSTEM_CONSOLE:
                    mask.put(DEADLOCK_CATEGORY, "default");
                    break;
                case LOG_FILE:
                    // Same default-name fallback as the threshold case, giving
                    // "dratafen_deadlock_messages.log" for a blank entry.
                    mask.put(DEADLOCK_CATEGORY, getDeadlockFile());
                    break;
            }
        }
        else
        {
            mask.put(DEADLOCK_CATEGORY, "none");
        }
        // The superclass receives the mask with both categories already set and supplies the
        // returned string.
        return super.getMessageProperty(mask);
    }
}
