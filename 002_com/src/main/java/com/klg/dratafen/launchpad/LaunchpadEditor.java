package com.klg.dratafen.launchpad;

import com.klg.dratafen.ApplicationTypeDialog;
import com.klg.dratafen.ErrorDialog;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.configurations.ui.J2EEManageApplicationsDialog;
import com.klg.dratafen.configurations.ui.J2SEManageApplicationsDialog;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.util.OSUtilities;
import com.raldaro.commonui.editor.Editables;
import com.raldaro.commonui.editor.EditablesTreeNode;
import com.raldaro.commonui.editor.TreeEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class uses the TreeEditor to display a dialog with all the
 * configuration settings you can specify for a run.
 */
public class LaunchpadEditor extends TreeEditor implements TreeSelectionListener
{
	private static final Dimension WINDOWS_PREFERRED_SIZE = new Dimension(350,27);
	private static final Dimension UNIX_PREFERRED_SIZE = new Dimension(325, 27);

	private static LaunchpadEditor launchpadEditor;

	// Make accessible
	protected static Launchpad launchpad;

	/**
	 * Constructor initializes JTree
	 * @param root the root node of the EditableTree which is used by the editor
	 */
	public LaunchpadEditor(final TreeNode root)
	{
		super(JPApplication.appl.getTopFrame(), JPResourceManager.getInstance().getString("J2SELaunchpadTitle"), root);
		// The last constructed editor is kept so the static getTree and updateTitle can reach it.
		launchpadEditor = this;
	}

	public static Launchpad getLaunchpad() { return launchpad; }
	/**
	 * This throws NullPointerException if no editor has been constructed yet.
	 */
	public static JTree getTree()		   { return ((TreeEditor.EditorComponent) launchpadEditor.getEditorComponent()).getTree();}


	protected JDialog dialog;
	protected Vector errors; //validation errors are here

	protected JButton okButton;
	protected JButton mSaveButton;
	protected JButton mSaveAsButton;
	protected JButton mRunButton;
	protected JButton helpButton;

	protected JComboBox configurationNameList;
	protected JButton viewConfigurationsButton;
	private ActionListener listener;


	/**
	 * Initialize the dialog: add the active configuration panel on top
	 * and set up the tree, help, title and buttons.
	 */
	protected void initDialog(JDialog dialog)
	{
		super.initDialog(dialog);
		this.dialog = dialog;

		// Practically disable expanding/collapsing nodes by clicking
		JTree tree = ((TreeEditor.EditorComponent) getEditorComponent()).getTree();
		// A toggle count of 5000 means double-clicks never expand or collapse nodes in practice.
		tree.setToggleClickCount(5000);

		// The selection listener is only added below, so help for a node selected before that is
		// set here.
		if (tree.getSelectionPath() != null)
		{
			setHelpForPath(tree.getSelectionPath());
		}
		tree.addTreeSelectionListener(this);
		// This reads this.dialog, so it must stay after the assignment above.
		updateTitleHelper();

		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Object source = evt.getSource();
				if (source == configurationNameList)
				{
					JComboBox combo = (JComboBox)evt.getSource();
					// The index matches the manager's order because the combo is filled from
					// getConfigurationNames in that order.
					int index = combo.getSelectedIndex();
					if (launchpad instanceof J2SELaunchpad)
					{
						J2SEConfigurationManager.getInstance().setActiveConfigurationIndex(index);
						JPIniFileManager.getInstance().setIniValue("Configurations", "ActiveJ2SEConfiguration", (String)combo.getSelectedItem());
					}
					else
					{
						J2EEConfigurationManager.getInstance().setActiveConfigurationIndex(index);
						JPIniFileManager.getInstance().setIniValue("Configurations", "ActiveJ2EEConfiguration", (String)combo.getSelectedItem());
					}

					launchpad.activeConfigurationChanged();
					RunSettingsMgr.getInstance().setConfigurationModified(true);
				}
				else if (source == viewConfigurationsButton)
				{
					if (launchpad instanceof J2SELaunchpad)
					{
						new J2SEManageApplicationsDialog().setVisible(true);
					}
					else
					{
						new J2EEManageApplicationsDialog().setVisible(true);
					}
					// The list is rebuilt and reselected only when the configuration has been
					// flagged as modified.
					if (RunSettingsMgr.getInstance().isConfigurationModified())
					{
						setConfigurationDropdown();
						setActiveConfiguration();
					}
				}
			}
		};

		//create top panel
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		topPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
																	   JPResourceManager.getInstance().getString("ApplicationSettings")));

		JPanel combosPanel = new JPanel();
		combosPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel(JPResourceManager.getInstance().getString("ActiveConfiguration"));
		combosPanel.add(label, BorderLayout.WEST);

		// The preferred size is fixed regardless of content: 325x27 on Unix, 350x27 elsewhere.
		configurationNameList = new JComboBox()
		{
			//force the box to a fixed size
			public Dimension getPreferredSize()
			{
				Dimension d;
				if (OSUtilities.isUnix)
				{
					d = UNIX_PREFERRED_SIZE;
				}
				else
				{
					//increase the size of the list on windows...
					d = WINDOWS_PREFERRED_SIZE;
				}
				return d;
			}
		};
		// This reads okButton, mRunButton, mSaveButton and mSaveAsButton. The create...Button
		// methods must have assigned them by now, or this throws NullPointerException.
		setConfigurationDropdown();
		combosPanel.add(configurationNameList, BorderLayout.CENTER);

		viewConfigurationsButton = new JButton();
		String text = JPResourceManager.getInstance().getString("ManageConfigurationsButton");
		text = JPUtil.removeMnemonic(text, viewConfigurationsButton);
		viewConfigurationsButton.setText(text);

		//select the active configuration without notifying the listener
		configurationNameList.removeActionListener(listener);
		setActiveConfiguration();
		// This leaves exactly one registration. It is also added when the list only holds the
		// "none defined" placeholder.
		configurationNameList.addActionListener(listener);

		viewConfigurationsButton.addActionListener(listener);
		viewConfigurationsButton.setToolTipText(JPResourceManager.getInstance().getString("ManageConfigurationsTooltip"));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(viewConfigurationsButton);

		topPanel.add(combosPanel, BorderLayout.CENTER);
		topPanel.add(buttonPanel, BorderLayout.EAST);

		((JPanel) dialog.getContentPane()).add(topPanel, BorderLayout.NORTH);

		JPViewerAgent viewerAgent = DrataFen.app.getViewerAgent();
		// Run stays disabled while the profiled program is alive. Otherwise Run is the default
		// button, so Enter triggers it.
		if (viewerAgent != null && viewerAgent.isProgramAlive())
		{
			//then the run button is disabled
			mRunButton.setEnabled(false);
		}
		else
		{
			//allow users to confirm their settings (until the app is already running)
			dialog.getRootPane().setDefaultButton(mRunButton);
		}

		// The static launchpad must be set before the dialog is built. The size and the
		// notification below both dereference it.
		dialog.setSize(launchpad.getDesiredSize());

		// The listener was suppressed for the initial selection, so the launchpad is told about
		// the active configuration once here.
		launchpad.activeConfigurationChanged();
	}


	/**
	 * Set the help location for the selected node.
	 */
	public void valueChanged(TreeSelectionEvent evt)
	{
		if (evt.getPath() != null) setHelpForPath(evt.getPath());
	}

	private void setHelpForPath(TreePath path)
	{
		// Every node in the tree is assumed to be an EditablesTreeNode.
		EditablesTreeNode treeNode = (EditablesTreeNode) path.getLastPathComponent();

		Editables editable = treeNode.getEditables();
		if (editable != null)
		{
			int count = getEditorViewCount();
			// The first view sharing the node's Editables supplies the help key. Its view is
			// assumed to be a BasicMutableSettings.
			for (int i = 0; i < count; i++)
			{
				if (getEditorView(i).getEditables() == editable)
				{
					//change help setting
					BasicMutableSettings settings = (BasicMutableSettings) getEditorView(i);
					JPJavaHelp help = JPApplication.appl.getHelp();

					String helpKey = settings.getHelpKey();

					String helpID = JPResourceManager.getInstance().getHelp( helpKey );

					try
					{
						// A NullPointerException from help setup is swallowed, so the dialog still
						// opens without context help.
						help.enableHelp(dialog, helpID);
						help.enableButtonHelp(helpID, helpButton);
					}
					catch (NullPointerException exc)
					{
						//help could not be set up; ignore
					}
					return;
				}
			}
		}
	}

	/**
	 * This rebuilds the dropdown with the listener detached, so removeAllItems and addItem fire no
	 * configuration change. With no configurations, a placeholder is shown, the combo and OK, Run,
	 * Save and Save As are disabled, and the listener is not re-added.
	 */
	private void setConfigurationDropdown()
	{
		configurationNameList.removeActionListener(listener);
		configurationNameList.removeAllItems();
		Vector items;
		if (launchpad instanceof J2SELaunchpad)
		{
			items = J2SEConfigurationManager.getInstance().getConfigurationNames();
		}
		else
		{
			items = J2EEConfigurationManager.getInstance().getConfigurationNames();
		}
		// The manager's name list is assumed non-null.
		if (items.size() == 0)
		{
			configurationNameList.addItem(JPResourceManager.getInstance().getString("NoConfigurationsDefined"));
			configurationNameList.setEnabled(false);
			okButton.setEnabled(false);
			mRunButton.setEnabled(false);
			mSaveAsButton.setEnabled(false);
			mSaveButton.setEnabled(false);
		}
		else
		{
			for (int i = 0; i < items.size(); i++)
			{
				configurationNameList.addItem(items.get(i));

			}
			configurationNameList.setEnabled(true);
			configurationNameList.addActionListener(listener);
			okButton.setEnabled(true);
			mSaveAsButton.setEnabled(true);
			mSaveButton.setEnabled(true);
			JPViewerAgent viewerAgent = DrataFen.app.getViewerAgent();
			// Run is re-enabled only when no profiled program is alive.
			if (viewerAgent == null || !viewerAgent.isProgramAlive())
			{
				//allow users to confirm their settings (until the app is already running)
				mRunButton.setEnabled(true);
			}
		}
	}

	private void setActiveConfiguration()
	{
		int activeIndex = -1;

		if (launchpad instanceof J2SELaunchpad)
		{
			activeIndex = J2SEConfigurationManager.getInstance().getActiveConfigurationIndex();
		}
		else
		{
			activeIndex = J2EEConfigurationManager.getInstance().getActiveConfigurationIndex();
		}

		// -1 means no active configuration, so the first entry is selected instead. That is the
		// placeholder when the list is empty.
		configurationNameList.setSelectedIndex(activeIndex == -1 ? 0 : activeIndex);
	}



	// 	///////////////////////////////////////////////////
	//
	//	CREATE BUTTONS
	//
	//	///////////////////////////////////////////////////

	protected JButton createOkButton()
	{
		okButton = new JButton();

		String text = JPResourceManager.getInstance().getLabel("ok");
		text = JPUtil.removeMnemonic(text, okButton);
		okButton.setText(text);
		return okButton;
	}

	protected JButton createCancelButton()
	{
		JButton button = new JButton();
		String text = JPResourceManager.getInstance().getLabel("cancel");
		text = JPUtil.removeMnemonic(text, button);
		button.setText(text);
		return button;
	}

	protected JButton createHelpButton()
	{
		helpButton = new JButton();
		String text = JPResourceManager.getInstance().getLabel("help");
		text = JPUtil.removeMnemonic(text, helpButton);
		helpButton.setText(text);
		return helpButton;
	}


	/**
	 * Create the Run push button for the dialog.
	 */
	protected JButton createApplyButton()
	{
		mRunButton = new JButton();
		String text = JPResourceManager.getInstance().getLabel("run");
		text = JPUtil.removeMnemonic(text, mRunButton);
		mRunButton.setText(text);
		return mRunButton;
	}

	/**
	 * Create the additional Save and Save As buttons for the dialog.
	 */
	protected JButton[] getAdditionalButtons()
	{
		// The buttons are ordered Save, then Save As.
		JButton[] btns = new JButton[2];

		mSaveButton = new JButton();
		String text = JPResourceManager.getInstance().getLabel("RDsave");
		text = JPUtil.removeMnemonic(text, mSaveButton);
		mSaveButton.setText(text);
		mSaveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				doSave();
			}
		});
		btns[0] = mSaveButton;

		mSaveAsButton = new JButton();
		text = JPResourceManager.getInstance().getLabel("RDsaveAs");
		text = JPUtil.removeMnemonic(text, mSaveAsButton);
		mSaveAsButton.setText(text);
		mSaveAsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				doSaveAs();
			}
		});
		btns[1] = mSaveAsButton;

		return btns;
	}

	/** This method is what happens when they press RUN */
	protected void doApply()
	{
		if (saveSettings())
		{
			// The editor is disposed before the run action is invoked.
			disposeEditor();

			//we can now jump into the running mode!
			JPApplication.getActionManager().invokeAction("run");
		}
		//we will stay on editing mode if the settings are not valid
	}

	/** This method is what happens when they press OK */
	protected void doOkay()
	{
		if (saveSettings()) disposeEditor();
		//we will stay on editing mode if the settings are not valid
	}

	protected void doCancel()
	{
		//first restore the cache
		RunSettingsMgr.getInstance().restoreCachedSettings();
		super.doCancel();
	}

	/** saves the settings since they don't want to run yet */
	protected void doSave()
	{
		if (saveSettings()) JPApplication.getActionManager().invokeAction("saveSettings", new ActionEvent(this, 0, null));
	}

	/** saves the settings since they don't want to run yet */
	protected void doSaveAs()
	{
		if (saveSettings()) JPApplication.getActionManager().invokeAction("saveAsSettings", new ActionEvent(this, 0, null));
	}

	/** saves the modified settings and checks for errors */
	private boolean saveSettings()
	{
		//get last field value
		checkAllEdits();

		//get last settings...
		fireEditEvent(0); //this will tell the views to save their information

		if (!isValidConfiguration())
		{
			// This local variable hides the dialog field.
			ErrorDialog dialog = new ErrorDialog( "LaunchpadErrors", errors);
			dialog.pack();
			dialog.setVisible(true);
		}
		else
		{
			launchpad.storeSettings();
			return true;
		}

		return false;
	}

	/** Validates the settings; the launchpad collects the errors found. */
	public boolean isValidConfiguration()
	{
		// A fresh vector is created on each call. The field keeps the last result for ErrorDialog.
		errors = new Vector();

		launchpad.validateSettings(errors);

		return errors.size() == 0;
	}


	//*--- Title Helper ----------------------------------------------------

	/*
	 * Set the title of the editor with the name of the current settings file
	 */
	private void updateTitleHelper()
	{
		String newTitle = JPResourceManager.getInstance().getMessage("DrataFenSettings",RunSettingsMgr.getInstance().getSettingsFileLabel());

		// The title is only set when it differs from the current one.
		if ( ! newTitle.equals(dialog.getTitle()) ) dialog.setTitle(newTitle);
	}

	public static void updateTitle()
	{
		// This does nothing until an editor has been constructed.
		if (launchpadEditor != null) launchpadEditor.updateTitleHelper();
	}

	//*--- Actions ---------------------------------------------------------

	/**
	 * Action to load and edit an existing DrataFen RunSettings file.
	 */
	public static class LoadSettingsAction extends JPAction
	{
		public static final String ACTION_NAME = "loadSettings";

		public LoadSettingsAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent evt)
		{
			// The current settings are assumed non-null here, unlike in OpenSettingsAction.
			RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
			if (settings.isJ2SE())
			{
				launchpad = JPConsole.instance.createJ2SELaunchpad(settings.getFunction());
			}
			else
			{
				launchpad = JPConsole.instance.createJ2EELaunchpad(settings.getFunction());
			}
			// The wait cursor is cleared even if loading throws. In that case editSettings is not
			// reached.
			try
			{
				//this method can take long
				JPApplication.appl.setWaitCursor(true);
				launchpad.loadSettings();
			}
			finally
			{
				JPApplication.appl.setWaitCursor(false);
			}
			launchpad.editSettings();
		}
	}

	/** Action to open the current settings and edit them. */
	public static class OpenSettingsAction extends JPAction
	{
		public static final String ACTION_NAME = "openSettings";
		protected int mode;

		public OpenSettingsAction()
		{
			super(ACTION_NAME, true);
		}

		public OpenSettingsAction(String actionName)
		{
			super(actionName, true);
		}

		public void actionPerformed(ActionEvent evt)
		{
			// The cache is taken before anything else, even when returning early below, so
			// doCancel can restore it.
			RunSettingsMgr.getInstance().setCachedSettings();

			RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
			if (settings == null)
			{
				//then we weren't able to successfully complete the load
				return;
			}

			boolean createConfiguration = false;

			//check current configurations
			if (settings.isJ2SE())
			{
				// An index of -1 means the manager for this settings kind has no active
				// configuration.
				createConfiguration = (J2SEConfigurationManager.getInstance().getActiveConfigurationIndex() == -1);
			}
			else
			{
				createConfiguration = (J2EEConfigurationManager.getInstance().getActiveConfigurationIndex() == -1);
			}

			// The type prompt appears only for settings with no file and app type 1. It bypasses
			// createConfiguration.
			if ((RunSettingsMgr.getInstance().getSettingsFile() == null) && (settings.getAppType() == 1))
			{
				//then we need to prompt them for our app type
				ApplicationTypeDialog dialog = new ApplicationTypeDialog();
				dialog.pack();
				dialog.setVisible(true);
				JPActionManager actionManager = JPApplication.getActionManager();
				if (dialog.proceed())
				{
					// 0, 1 and 2 map to memory, performance and coverage. Other values, or
					// declining the dialog, do nothing.
					int type = dialog.getAnaysisType();
					if (dialog.wantsJ2SE())
					{
						switch (type)
						{
								//memory
							case 0:
								actionManager.invokeAction("memoryJ2SESettings",evt);
								break;

								//performance
							case 1:
								actionManager.invokeAction("performanceJ2SESettings",evt);
								break;

								//coverage
							case 2:
								actionManager.invokeAction("coverageJ2SESettings",evt);
								break;
						}
					}
					else
					{
						switch (type)
						{
								//memory
							case 0:
								actionManager.invokeAction("memoryJ2EESettings",evt);
								break;

								//performance
							case 1:
								actionManager.invokeAction("performanceJ2EESettings",evt);
								break;

								//coverage
							case 2:
								actionManager.invokeAction("coverageJ2EESettings",evt);
								break;
						}
					}
				}
			}
			else
			{
				// With no active configuration, the settings are switched to J2EE even if they
				// were J2SE.
				if (createConfiguration)
				{
					settings = RunSettingsMgr.getInstance().getCurrentSettings();
					settings.setIsJ2SE(false);

					//we may have to kick into EJB mode...
					launchpad = JPConsole.instance.createJ2EELaunchpad(settings.getFunction());
				}
				else if (settings.isJ2SE())
				{
					launchpad = JPConsole.instance.createJ2SELaunchpad(settings.getFunction());
				}
				else
				{
					launchpad = JPConsole.instance.createJ2EELaunchpad(settings.getFunction());
				}
				try
				{
					//this method can take long
					JPApplication.appl.setWaitCursor(true);
					launchpad.loadSettings();
				}
				finally
				{
					JPApplication.appl.setWaitCursor(false);
				}
				launchpad.editSettings();
			}
		}
	}


}
