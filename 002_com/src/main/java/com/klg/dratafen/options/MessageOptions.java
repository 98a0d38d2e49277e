/*
 * Manages the system message options: whether to show system messages, whether to log them,
 * whether logging goes to the system console or to a file, and the file name. loadSettings and
 * storeSettings map these to one ini category and fold the on/off flag and the target into a
 * single integer under LogMessages. createView builds a checkbox plus a logging panel with a
 * checkbox, two radio buttons, a file field and a browse button, all taken from the lazily built
 * editables, and listeners keep their enabled states in step with the log checkbox.
 * getMessageProperty turns the current choice into a "system" entry and joins a caller's table
 * into one comma-separated string.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.LogBrowseCallbackAdapter;
import com.klg.dratafen.components.BrowseButton;
import com.raldaro.commonui.button.MasterButton;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.editor.views.TextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MessageOptions extends BasicMutableSettings 
{
	protected static final String CATEGORY    = "MessageCategory";
	protected static final String DESCRIPTION = "MessageDescription";
	protected static final String HELP_KEY    = "Message";

	public static final String SYSTEM_CATEGORY       = "system";
	public static final String SYSTEM_CONSOLE_VALUE  = "default";
	public static final String NONE_VALUE            = "none";

	/**
	 * These are the values held under LOG_TO_KEY. LOG_NONE is only written to the ini and has no
	 * radio button, because "no logging" is shown as the unchecked LogMessages box.
	 */
	public static final int LOG_SYSTEM_CONSOLE = 0;
	public static final int LOG_FILE           = 1;
	public static final int LOG_NONE           = 2;
	
	protected static final String SHOW_SYSTEM_MESSAGES_KEY = "ShowSystemMessages";
	protected static final String LOG_MESSAGES_KEY         = "LogMessages";
	protected static final String LOG_TO_KEY               = "LogTo";
	protected static final String FILE_KEY                 = "File";

	/**
	 * Used whenever the stored or edited file name is null or empty.
	 */
	protected static final String DEFAULT_LOG_NAME = "dratafen_system_messages.log";

	protected Editable[] mEditables;
	
	public MessageOptions() 
	{
		super(getResource(CATEGORY), getResource(DESCRIPTION), new Object[] 
		{
			SHOW_SYSTEM_MESSAGES_KEY, Boolean.FALSE, 
			LOG_MESSAGES_KEY,         Boolean.TRUE, 
			LOG_TO_KEY,               new Integer(LOG_SYSTEM_CONSOLE), 
			FILE_KEY,                 ""
		});

		// This order fixes editable indexes 0 to 3, which createView and createMessagePanel pass
		// by number. KEYS is static, so each construction reassigns it for the whole class.
		KEYS = new String[]
		{ 
			SHOW_SYSTEM_MESSAGES_KEY, 
			LOG_MESSAGES_KEY, 
			LOG_TO_KEY, 
			FILE_KEY
		};

		setHelpKey(HELP_KEY);
	}
	
	/**
	 * Hands the caller's key/default pairs straight to the base; KEYS and the help key are not
	 * assigned here.
	 */
	public MessageOptions(String category, String description, Object[] data) 
	{
		super(category, description, data);
	}
	
	public boolean getShowSystemMessages() 
	{
		return getBoolean(SHOW_SYSTEM_MESSAGES_KEY);
	}
	
	public boolean getLogMessages() 
	{
		return getBoolean(LOG_MESSAGES_KEY);
	}
	
	public int getLogTo() 
	{
		return getInt(LOG_TO_KEY);
	}
	
	public String getFile() 
	{
		String file = (String) get(FILE_KEY);
		
		// An empty string counts as unset, so callers never receive "" and storeSettings always
		// has a name to write.
		return (file == null || file.length() == 0) ? DEFAULT_LOG_NAME : file;
	}
	
	public boolean loadSettings(Object editor) 
	{
		super.loadSettings(editor);

		loadBooleanSetting(CATEGORY, SHOW_SYSTEM_MESSAGES_KEY, false);
		
		// One integer encodes both switches: 0 or 1 means logging is on with that target, and 2
		// means logging is off. For example, an ini value of 1 gives LogMessages true and LogTo 1
		// (file), while a value of 2 gives false and leaves LogTo at its default or earlier value.
		int value = loadIntegerSetting(CATEGORY, LOG_MESSAGES_KEY, LOG_SYSTEM_CONSOLE);
		
		// Replaces whatever LOG_MESSAGES_KEY held with a Boolean, matching the type given in the
		// constructor defaults.
		put(LOG_MESSAGES_KEY, (value == LOG_NONE) ? Boolean.FALSE : Boolean.TRUE);
		
		if (value != LOG_NONE) 
		{
			put(LOG_TO_KEY, new Integer(value));
		}

		JPIniFileManager   manager = JPIniFileManager.getInstance();
		// Read as a raw string with a null default, so a missing entry and an empty entry both
		// fall back to DEFAULT_LOG_NAME.
		String fileName           = manager.getIniString(CATEGORY, FILE_KEY, null);

		if (fileName == null || fileName.length() == 0) 
		{
			fileName = DEFAULT_LOG_NAME;
		}
		
		put(FILE_KEY, fileName);

		return true;
	}

	public void storeSettings(Object editor) 
	{
		super.storeSettings(editor);

		JPIniFileManager manager = JPIniFileManager.getInstance();

		manager.setIniValue(CATEGORY, SHOW_SYSTEM_MESSAGES_KEY, getShowSystemMessages());
		
		// This is the inverse of loadSettings: LogTo is not stored on its own but as the
		// LogMessages value, or as LOG_NONE when logging is off.
		if (getLogMessages()) 
		{
			manager.setIniValue(CATEGORY, LOG_MESSAGES_KEY, getLogTo());
		}
		else 
		{
			manager.setIniValue(CATEGORY, LOG_MESSAGES_KEY, LOG_NONE);
		}
		
		String fileName = getFile();

		// A name without any dot gets ".log" appended, so "messages" is written as "messages.log"
		// and "out.txt" is kept as it is. A dot anywhere, including in a directory part,
		// suppresses the suffix.
		if (fileName != null && fileName.length() > 0 && fileName.indexOf('.') == -1) 
		{
			fileName = fileName + ".log";
		}
		
		manager.setIniValue(CATEGORY, FILE_KEY, fileName);
	}
	
	protected Component getView(int index) 
	{
		return getEditable(index).getView();
	}
	
	protected Component createView() 
	{
	 	// The cast relies on the BooleanCheckBoxView's view being a JCheckBox. The label text is
	 	// set here because the editable was created with an empty label.
	 	JCheckBox showSystemMessagesCheckBox = (JCheckBox) getView(0);
	 	showSystemMessagesCheckBox.setText(getResource(KEYS[0]));
		
		JPanel outerMessageLoggingPanel = new PreferredHeightPanel();
		outerMessageLoggingPanel.setLayout(new GridLayout(0, 1));
		outerMessageLoggingPanel.add(showSystemMessagesCheckBox);
		
		// The browse callback is given the file field (editable 3), and FILES_AND_DIRECTORIES lets
		// the chooser select directories as well as files.
		BrowseButton browseButton = new BrowseButton(
			new LogBrowseCallbackAdapter((JTextField) getView(3), JFileChooser.FILES_AND_DIRECTORIES)
		);
		// Indexes 1, 2 and 3 are the log checkbox, the target radio group and the file field, in
		// KEYS order.
		JPanel messagePanel = createMessagePanel("SystemMessagesTitle", 1, 2, 3, browseButton);
		
		JPanel centeredView = new JPanel();
		centeredView.setLayout(new BoxLayout(centeredView, BoxLayout.Y_AXIS));
		centeredView.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centeredView.add(outerMessageLoggingPanel);
		centeredView.add(Box.createVerticalStrut(5));
		centeredView.add(messagePanel);
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(centeredView, BorderLayout.WEST);
		
		// The initial enabled states come from the current values, and the listeners added in
		// createMessagePanel take over afterwards. For example, with logging on and LogTo 0, both
		// radio buttons are enabled but the field and browse button are disabled.
		IntegerRadioButtonGroup radioButtonGroup = (IntegerRadioButtonGroup) 
			((EditableOption) getEditable(2)).getValueView();
		
		boolean selected = getLogMessages();
		
		// getButtonAt is given the LOG_ constants, and the group was built with exactly the values
		// 0 and 1.
		JRadioButton selectedConsoleRadioButton = radioButtonGroup.getButtonAt(LOG_SYSTEM_CONSOLE);
		selectedConsoleRadioButton.setEnabled(selected);
		
		JRadioButton selectedFileRadioButton = radioButtonGroup.getButtonAt(LOG_FILE);
		selectedFileRadioButton.setEnabled(selected);
		
		getView(3).setEnabled(selected && getLogTo() == LOG_FILE);
		
		browseButton.setEnabled(selected && getLogTo() == LOG_FILE);
		
		return wrapper;
	}

	public int getEditableCount() 
	{
		return KEYS.length;
	}

	public Editable getEditable(int index) 
	{
		if (mEditables == null) 
		{
			// Built only once, so createView and createMessagePanel get the same views, and the
			// listeners are attached to the components actually shown.
			mEditables = new Editable[getEditableCount()];
			
			mEditables[0] = new EditableOption(
				KEYS[0], "", new BooleanCheckBoxView(), this, KEYS[0], Boolean.class
			);
			mEditables[1] = new EditableOption(
				KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], Boolean.class
			);
			// Only the console and file values get buttons.
			mEditables[2] = new EditableOption(
				KEYS[2], "", new IntegerRadioButtonGroup(new int[] { LOG_SYSTEM_CONSOLE, LOG_FILE }),
				this, KEYS[2], Integer.class
			);
			mEditables[3] = new EditableOption(
				KEYS[3], "", new TextFieldView(20), this, KEYS[3], String.class
			);
		}

		return mEditables[index];
	}
	
	protected JPanel createMessagePanel(
		String titleResourceKey, 
		int checkBoxEditableIndex, 
		int radioButtonEditableIndex, 
		int fileTextFieldEditableIndex, 
		final BrowseButton browseButton
	) 
	{
		JPanel messageLoggingPanel = new PreferredHeightPanel();
		messageLoggingPanel.setLayout(new BorderLayout());

		Border border = BorderFactory.createTitledBorder(
			JPResourceManager.getInstance().getString(titleResourceKey)
		);
		CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(
			border, BasicMutableSettings.EMPTY_BORDER
		);
		messageLoggingPanel.setBorder(compoundBorder);

		// getValueView is declared on EditableOption, so the editable at this index must be one.
		IntegerRadioButtonGroup radioButtonGroup = (IntegerRadioButtonGroup) 
			((EditableOption) getEditable(radioButtonEditableIndex)).getValueView();
		
		JRadioButton[] buttons = radioButtonGroup.getButtons();
		
		// Any radio click marks the page dirty, in addition to the modifiedListener added to two
		// of the buttons below.
		for (int i = 0; i < buttons.length; ++i) 
		{
			buttons[i].addActionListener(new AbstractAction() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					notifyDirtyListener(true);
				}
			});
		}
		
		final JRadioButton systemConsoleRadioButton = radioButtonGroup.getButtonAt(LOG_SYSTEM_CONSOLE);
		systemConsoleRadioButton.setText(getResource("SystemConsole"));
		systemConsoleRadioButton.addActionListener(modifiedListener);
		
		final JRadioButton fileRadioButton = radioButtonGroup.getButtonAt(LOG_FILE);
		fileRadioButton.setText(getResource("LogFile"));
		fileRadioButton.addActionListener(modifiedListener);
	
		final JTextField fileField = (JTextField) getView(fileTextFieldEditableIndex);
		// Each insert, remove or attribute change in the field reaches both this listener and the
		// modifiedListener added further down.
		fileField.getDocument().addDocumentListener(new TextFieldDocumentListener());
		
		final JCheckBox logSystemMessagesCheckBox = (JCheckBox) getView(checkBoxEditableIndex);
		logSystemMessagesCheckBox.setText(getResource(KEYS[checkBoxEditableIndex]));
		logSystemMessagesCheckBox.addActionListener(modifiedListener);
		// Keeps the controls consistent when logging is toggled: the radio buttons follow the
		// checkbox, while the field and browse button also need the file option selected.
		logSystemMessagesCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean selected = logSystemMessagesCheckBox.isSelected();
				
				systemConsoleRadioButton.setEnabled(selected);
				fileRadioButton.setEnabled(selected);
				fileField.setEnabled(selected && fileRadioButton.isSelected());
				browseButton.setEnabled(selected && fileRadioButton.isSelected());
				notifyDirtyListener(true);
			}
		});

		messageLoggingPanel.add(logSystemMessagesCheckBox, BorderLayout.NORTH);
		
		JPanel innerMessageLoggingPanel = new PreferredHeightPanel();
		innerMessageLoggingPanel.setLayout(new GridLayout(0, 1));
		innerMessageLoggingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The 20-pixel left inset indents the radio choices under the checkbox.
		innerMessageLoggingPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		
		JPanel filePanel = new PreferredHeightPanel();
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		innerMessageLoggingPanel.add(systemConsoleRadioButton);
		filePanel.add(fileRadioButton);
		filePanel.add(fileField);
		fileField.getDocument().addDocumentListener(modifiedListener);
		filePanel.add(browseButton);
		
		innerMessageLoggingPanel.add(filePanel);
		
		messageLoggingPanel.add(innerMessageLoggingPanel, BorderLayout.SOUTH);
		
		// Given the file radio button and, as its components, the field and browse button; the
		// instance is not kept in a field.
		new MasterButton(
			fileRadioButton, 
			new Component[] { fileField, browseButton }
		);
		
		return messageLoggingPanel;
	}
	
	/**
	 * Writes the "system" entry into the caller's table, changing it, and then joins every entry.
	 * For example, console logging with an otherwise empty table returns "system:default", and
	 * with logging off it returns "system:none". Entry order follows Hashtable enumeration, not
	 * insertion order.
	 */
	public String getMessageProperty(Hashtable messageTable) 
	{
		if (getLogMessages()) 
		{
			// If LogTo is neither 0 nor 1, no case matches and any "system" entry already in the
			// table is left unchanged.
			switch (getLogTo()) 
			{
				case LOG_SYSTEM_CONSOLE :
				{
					messageTable.put(MessageOptions.SYSTEM_CATEGORY, MessageOptions.SYSTEM_CONSOLE_VALUE);
					break;
				}
				case LOG_FILE :
				{
					messageTable.put(MessageOptions.SYSTEM_CATEGORY, getFile());
					break;
				}
			}
		}
		else 
		{
			messageTable.put(MessageOptions.SYSTEM_CATEGORY, MessageOptions.NONE_VALUE);
		}

		StringBuffer messageBuffer = new StringBuffer(50);

		for (Enumeration e = messageTable.keys(); e.hasMoreElements(); ) 
		{
			String key = (String) e.nextElement();

			messageBuffer.append(key + ":" + messageTable.get(key));

			// A comma goes only between entries, so there is no trailing separator, and an empty
			// table yields an empty string.
			if (e.hasMoreElements()) 
			{
				messageBuffer.append(',');
			}
		}
		
		return messageBuffer.toString();
	}

	protected static String[] KEYS;
	
	/**
	 * Marks the page dirty on any change to the file field's document.
	 */
	private class TextFieldDocumentListener implements DocumentListener
	{
		public void changedUpdate(DocumentEvent e) 
		{
			notifyDirtyListener(true);
		}
		
		public void insertUpdate(DocumentEvent e) 
		{
			notifyDirtyListener(true);
		}
		
		public void removeUpdate(DocumentEvent e) 
		{
			notifyDirtyListener(true);
		}
	}
}
