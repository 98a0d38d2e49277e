/*
 * Keeps one shared list of system messages and shows it in a tabbed view, while the menu items and
 * buttons bound to SHOW_MESSAGE_LIST_ACTION show whether unseen messages are waiting.
 * addToMessageList sends fatal and error messages to a modal dialog. It queues every other message
 * on the Swing event thread, where the message is appended to the DefaultListModel and the action
 * icon switches between the new, old and no-message states. Each panel made by
 * createMessageListPanel renders that same model and overwrites the shared list field, and its
 * Clear button empties the model and disables the action. The lock object groups model changes
 * with the matching icon state.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPMenuItem;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.messages.FormattedMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * Message list of warnings and errors that come back from the system.
 */
public class SystemMessageList
{
    /**
     * Created eagerly. Its constructor only builds the empty model, so it does not depend on the
     * static fields initialized after it.
     */
    private static SystemMessageList ourInstance = new SystemMessageList();
    public static final String SHOW_MESSAGE_LIST_ACTION = "showMessageList";
    public static final String MESSAGE_LIST_NAME = "MessageList";
    
	/**
	 * Read once when the class loads, so later option changes do not affect toolbar icons.
	 * DrataFen.app must already exist before this class is first used.
	 */
	private static final boolean wantLargeIcons = DrataFen.app.getOptions().getAppearanceOptions().getUseLargeIconsOnToolbar();

    private static final ImageIcon NEW_MESSAGE_STATE_ICON =
        JPResourceManager.getInstance().getIcon("newMessageList");
    private static final ImageIcon NO_MESSAGE_STATE_ICON =
        JPResourceManager.getInstance().getIcon("noMessageList");
    private static final ImageIcon OLD_MESSAGE_STATE_ICON =
        JPResourceManager.getInstance().getIcon("oldMessageList");

    /**
     * Toolbar variants, returned by getToolbarIcon only when wantLargeIcons is true.
     */
    private static final ImageIcon NEW_MESSAGE_STATE_ICON_TOOLBAR =
        JPResourceManager.getInstance().getIcon("newMessageList24");
    private static final ImageIcon NO_MESSAGE_STATE_ICON_TOOLBAR =
        JPResourceManager.getInstance().getIcon("noMessageList24");
    private static final ImageIcon OLD_MESSAGE_STATE_ICON_TOOLBAR =
        JPResourceManager.getInstance().getIcon("oldMessageList24");

    private static final ImageIcon WARNING_ICON =
        JPResourceManager.getInstance().getIcon("WarningMessage");
    private static final ImageIcon INFO_ICON =
        JPResourceManager.getInstance().getIcon("InfoMessage");

    private static String errorTitle = JPResourceManager.getInstance().getString("ErrorMessageBoxTitle");
    private static String fatalTitle = JPResourceManager.getInstance().getString("FatalMessageBoxTitle");
    
    /**
     * Shared by every MessageListPanel's JList, so messages added before a panel exists appear as
     * soon as one is built.
     */
    private DefaultListModel messageList;
    /**
     * Assigned by each MessageListPanel.layoutView, so it refers to the most recently built
     * panel's list and is null until one is built.
     */
    private JList list;
    private JButton clearButton;

    public static synchronized SystemMessageList getInstance()
    {
        return ourInstance;
    }

    public MessageListPanel createMessageListPanel()
    {
        return this.new MessageListPanel();
    }

    /**
     * Monitor that keeps model changes and state updates together in addToMessageList and
     * clearMessageList.
     */
    private Boolean lock = new Boolean(true);
    /**
     * Written only in setUIState, so currentIcon and currentEnabledState trail any setState call
     * still queued on the event thread.
     */
    private Icon currentIcon;
    private boolean currentEnabledState;

    public SystemMessageList()
    {
    	messageList = new DefaultListModel();
    }

    /**
     * Before any state change currentIcon is null, and the old-message icon is reported.
     */
    public Icon getCurrentIcon()
    {
        return currentIcon == null ? OLD_MESSAGE_STATE_ICON : currentIcon;
    }

    public Icon getCurrentToolbarIcon()
	{
		// Maps the current icon to its toolbar form. For example, NEW_MESSAGE_STATE_ICON with
		// large icons on gives the newMessageList24 icon.
		return currentIcon == null
			? getToolbarIcon(OLD_MESSAGE_STATE_ICON)
			: getToolbarIcon(currentIcon);
	}

    public boolean getCurrentEnabledState()
    {
        return currentEnabledState;
    }

    public void addToMessageList(final FormattedMsgJDK15 msg)
    {
        // Fatal (fatal title) and error (error title) severities open a modal dialog and are never
        // added to the list. All other severities are appended.
        if (msg.severity == FormattedMsg.SEVERITY_FATAL || msg.severity == FormattedMsg.SEVERITY_ERROR) {
            displayError(msg);
        } else {
            // Deferred to the event thread so the view check, the append and the scroll all run
            // where the Swing components live, and setState applies at once there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    synchronized (ConsoleMainFrame.windowLock) {
                        boolean isOnScreen = JPConsole.instance.getSelectedViewManager().viewExists(MESSAGE_LIST_NAME);
                        boolean isEmpty = messageList.getSize() == 0;
                        synchronized (lock) {
                            // There are three cases. If the view is shown and the list is empty,
                            // the icon becomes old. If the view is hidden, the icon becomes new,
                            // for example with 3 stored messages. If the view is shown and already
                            // holds messages, the icon stays as it is. Each change enables the
                            // action.
                            if (isOnScreen && isEmpty) {
                                setState(OLD_MESSAGE_STATE_ICON, true);
                            } else if (!isOnScreen) {
                                setState(NEW_MESSAGE_STATE_ICON, true);
                            }
                            messageList.addElement(msg);
                            if (isOnScreen) {
                                // Scrolls to the index just added. list is set only by
                                // MessageListPanel.layoutView, so this relies on the view named
                                // MESSAGE_LIST_NAME having been built from such a panel.
                                list.ensureIndexIsVisible(messageList.size() - 1);
                            }
                        }
                        // Only a hidden view is opened, and only when the show-system-messages
                        // option is on; the action reuses an existing view or adds a new panel.
                        if (DrataFen.app.getOptions().getMessageOptions().getShowSystemMessages() && (!isOnScreen)) {
                            JPApplication.getActionManager().invokeAction(SHOW_MESSAGE_LIST_ACTION);
                        }
                    }
                }
            });
        }
    }

	private void displayError(final FormattedMsgJDK15 msg)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The fatal title is chosen only for SEVERITY_FATAL. Every other severity that
				// reaches here, which is only error, gets the error title.
				JOptionPane.showMessageDialog(
					DrataFen.app.getTopFrame(),
					msg.toString(),
					msg.severity == FormattedMsg.SEVERITY_FATAL
						? fatalTitle
						: errorTitle,
					JOptionPane.ERROR_MESSAGE);
			}
		});
	}

    public void clearMessageList()
	{
		// The model is cleared on the calling thread. If that is not the event thread, the icon
		// update is queued; from the Clear button it runs at once.
		synchronized(lock)
		{
			messageList.clear();
            // Disables the action and its components until addToMessageList enables them again.
            setState(NO_MESSAGE_STATE_ICON, false);
		}
	}

    private void setState(final Icon icon, final boolean state)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            setUIState(icon, state);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    setUIState(icon, state);
                }
            });
        }
    }

    private void setUIState(Icon icon, boolean state)
    {
        Vector components = DrataFen.getActionManager().getActionComponents(
                SHOW_MESSAGE_LIST_ACTION);
        for (int i = 0; i < components.size(); i++)
        {
            Component c = (Component) components.get(i);
            // Menu items get the small icon. Every other component registered for the action is
            // cast to AbstractButton, so only buttons may be registered besides menu items.
            if (c instanceof JPMenuItem)
            {
                JPMenuItem menuItem = (JPMenuItem) c;
                menuItem.setIcon(icon);
                menuItem.setEnabled(state);
            }
            else
            {
                AbstractButton button = (AbstractButton) c;
                // Focusability follows the enabled flag, so a disabled toolbar button also leaves
                // keyboard focus traversal.
                button.setFocusable(state);
                button.setIcon(getToolbarIcon(icon));
                button.setEnabled(state);
            }
        }
        currentIcon = icon;
        currentEnabledState = state;
    }

	public ImageIcon getToolbarIcon(Icon icon)
	{

		// Matching is by identity against the small icons. Any other icon, including
		// NO_MESSAGE_STATE_ICON, a toolbar variant or null, maps to the no-message pair.
		if (icon == OLD_MESSAGE_STATE_ICON)
		{
			return wantLargeIcons
					? OLD_MESSAGE_STATE_ICON_TOOLBAR
					: OLD_MESSAGE_STATE_ICON;
		}
		else
		if (icon == NEW_MESSAGE_STATE_ICON)
		{
			return wantLargeIcons
					? NEW_MESSAGE_STATE_ICON_TOOLBAR
					: NEW_MESSAGE_STATE_ICON;

		}
		else
		{
			return wantLargeIcons
					? NO_MESSAGE_STATE_ICON_TOOLBAR
					: NO_MESSAGE_STATE_ICON;

		}
	}

    /**
     * Action registered under SHOW_MESSAGE_LIST_ACTION. Its static show() can also be called
     * without an event.
     */
    static class ShowMessageListAction extends JPAction
    {
        public ShowMessageListAction()
        {
            super(SystemMessageList.SHOW_MESSAGE_LIST_ACTION);
        }

        static void show()
        {
            // Reusing an existing view keeps the shared list field pointing at the visible panel.
            // A new panel is made and added only when none exists.
            if (JPConsole.instance.getSelectedViewManager().viewExists(MESSAGE_LIST_NAME))
            {
                JPConsole.instance.getSelectedViewManager().showView(MESSAGE_LIST_NAME);
            }
            else
            {
                MessageListPanel messageListPanel = SystemMessageList.getInstance().createMessageListPanel();
                JPConsole.instance.getSelectedViewManager().addView(messageListPanel);
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            show();
        }
    }

	class MessageListPanel extends JPPanel implements JPTabbedView
	{
		public MessageListPanel()
		{
			layoutView();
		}

		private void layoutView()
		{
			setLayout(new BorderLayout());
			// Binds to the singleton's model and replaces the outer list field used by
			// addToMessageList.
			list = new JList(messageList);
			list.setCellRenderer(new MyCellRenderer());
			JScrollPane sp = new JScrollPane(list);
			add(sp, BorderLayout.CENTER);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			clearButton = new JButton(JPResourceManager.getInstance().getString("Clear"));
			clearButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					clearMessageList();
				}
			});
			buttonPanel.add(clearButton);
			add(buttonPanel, BorderLayout.SOUTH);
		}

		public int getTabLocation()
		{
			return TabLocations.MESSAGE_LIST_LOCATION;
		}

		public String getViewName()
		{
			return MESSAGE_LIST_NAME;
		}

		public String getTabTooltip()
		{
			return JPResourceManager.getInstance().getString("MessageListTooltip");
		}

		public void initState()
		{
            // Opening the view marks messages as seen by switching to the old-message icon with
            // the action enabled.
            setState(OLD_MESSAGE_STATE_ICON, true);
			//go straight to the end
			list.ensureIndexIsVisible(messageList.size() - 1);
		}

		/**
		 * Messages live in the singleton's model, not in the panel, so there is no per-panel state
		 * to save.
		 */
		public void storeState()
		{
		}

		public String getTabTitle()
		{
			return JPResourceManager.getInstance().getTitle("MessageList");
		}

		public Icon getTabIcon()
		{
			// Looked up by the same key as OLD_MESSAGE_STATE_ICON, so the tab shows the
			// old-message image whatever the current state is.
			return JPResourceManager.getInstance().getIcon("oldMessageList");
		}

		/* (non-Javadoc)
		 * @see com.klg.dratafen.JPTabbedView#isSnapshotView()
		 */
		public boolean isSnapshotView()
		{
			return false;
		}

		/* (non-Javadoc)
		 * @see com.klg.dratafen.JPTabbedView#isRuntimeView()
		 */
		public boolean isRuntimeView()
		{
			return false;
		}
	}

	/**
	 * A single label is reused for every cell, so each call resets text, icon, colors, enabled
	 * state and font.
	 */
	static class MyCellRenderer extends JLabel implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            setText(value.toString());
            // Elements must be FormattedMsg instances. A warning severity shows the warning icon, and
            // anything else shows the info icon.
            setIcon(((FormattedMsg) value).severity == FormattedMsg.SEVERITY_WARNING ? WARNING_ICON : INFO_ICON);

            // Colors come from the list, so the cell follows its list's selection and normal
            // colors.
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // JLabel is not opaque by default, so without this call the background colors set
            // above would not be painted.
            setOpaque(true);

            return this;
        }
    }
}
