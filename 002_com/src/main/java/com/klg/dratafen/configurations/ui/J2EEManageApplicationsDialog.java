/*
 * Presents J2EE configurations and integrations as two tabs in one dialog, opened from either of
 * two actions, one of which preselects the integrations tab. Changing tabs keeps both sides in
 * step: leaving the configurations tab pushes the selected module to JPIntegrate, and returning
 * pulls JPIntegrate's choice back and rechecks the mandatory fields. Each tab keeps its own window
 * title, swapped on each change. A status label is static and shared by all instances.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.integration.JPIntegrate;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class J2EEManageApplicationsDialog extends AbstractManageApplicationsDialog implements ChangeListener
{
	private JTabbedPane                    tabbedPane_;
	/**
	 * Both tab titles start as the display title and are later overwritten with whatever title was
	 * showing when that tab was left.
	 */
	private String                         configurationsTabTitle_ = getDisplayTitle();
	private String                         integrationsTabTitle_ = configurationsTabTitle_;

	private J2EEManageConfigurationsPanel  managePanel_;
	/**
	 * The panel, label and message are static, so every dialog instance shares them. The message
	 * text is read once, when the class loads.
	 */
	static JPPanel  incompleteOpMsgPanel;
	static JLabel incompleteMsgLabel;
	static String INCOMPLETE_OP_MSG = JPResourceManager.getInstance().getString("incompleteOpMsg");
	
	static
	{
		incompleteOpMsgPanel = new JPPanel();
		incompleteOpMsgPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		incompleteOpMsgPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		incompleteMsgLabel = new JLabel();
		incompleteOpMsgPanel.add(incompleteMsgLabel);
	}

	public J2EEManageApplicationsDialog()
	{
		super("ManageJ2EEApplications", true, incompleteOpMsgPanel);
		// A single space keeps the label's height and clears any message left by an earlier
		// dialog.
		incompleteMsgLabel.setText(" ");
	}


	public static class ManageJ2EEApplicationsAction extends JPAction
	{
		private static final String ACTION_NAME = "ManageJ2EEApplications";


		public ManageJ2EEApplicationsAction()
		{
			super(ACTION_NAME, true);
		}


		public void actionPerformed(ActionEvent e)
		{
			J2EEManageApplicationsDialog man = new J2EEManageApplicationsDialog();
			man.setVisible(true);
		}
	}

	public static class ManageJ2EEIntegrationsAction  extends JPAction
	{
		private static final String ACTION_NAME = "JPASIntegrate";

		public ManageJ2EEIntegrationsAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			J2EEManageApplicationsDialog man = new J2EEManageApplicationsDialog();
			// Needs tabbedPane_ to exist already when the constructor returns.
			man.selectIntegrationsTab();
			man.setVisible(true);
		}
   	}


	protected AbstractManageConfigurationsPanel getConfigPanel()
	{
		// Created once and reused, so the tab and the stateChanged casts see the same panel.
		if(managePanel_ == null)
		{
			managePanel_ = new J2EEManageConfigurationsPanel(this);
		}
		return managePanel_;
	}


	public String getDisplayTitle()
	{
		return JPResourceManager.getInstance().getTitle("ManageJ2EEApplicationsDisplay");
	}


	public String getEditTitle()
	{
		return JPResourceManager.getInstance().getTitle("ManageJ2EEApplicationsEdit");
	}


	public String getCopyTitle()
	{
		return JPResourceManager.getInstance().getTitle("ManageJ2EEApplicationsCopy");
	}


	public String getCreateTitle()
	{
		return JPResourceManager.getInstance().getTitle("ManageJ2EEApplicationsAdd");
	}


	protected void initUI()
	{
		configPanel = getConfigPanel();
		configPanel.setButtonsEnabledState();

		tabbedPane_ = new JTabbedPane();
		// Tab order matters: index 0 is configurations and index 1 is integrations, as assumed by
		// selectIntegrationsTab and stateChanged.
		tabbedPane_.add(JPResourceManager.getInstance().getString("ConfigurationsTab"), configPanel);
		tabbedPane_.add(JPResourceManager.getInstance().getString("IntegrationsTab"), JPIntegrate.getInstance().createContent(this));
		tabbedPane_.addChangeListener(this);
		setDrawingArea(tabbedPane_);

		// With Cancel removed, the OK button is relabelled Close and serves as the only exit.
		removeButton(CANCEL);
		String buttonText = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("close"), okButton);
		okButton.setText(buttonText);
		setTitle(getDisplayTitle());
	}


	public void setIntegrationsTabTitle(String title)
	{
		integrationsTabTitle_ = title;
		setTitle(integrationsTabTitle_);
	}


	public void selectIntegrationsTab()
	{
		tabbedPane_.setSelectedIndex(1);
	}


	/**
	 * Saves the title of the tab being left and shows the title of the tab being entered.
	 * Returning to configurations resyncs integrations and re-evaluates Apply.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(tabbedPane_.getSelectedIndex() == 0)
		{
			((J2EEManageConfigurationsPanel) configPanel).reinitIntegrations();
			integrationsTabTitle_ = getTitle();
			setTitle(configurationsTabTitle_);
			getConfigPanel().getEditPanel().checkMandatoryFields();
			incompleteMsgLabel.setText(" ");
		}
		else
		{
			((J2EEManageConfigurationsPanel) configPanel).initIntegrationsTab();
			configurationsTabTitle_ = getTitle();
			setTitle(integrationsTabTitle_);
			// In any mode other than 4, opening integrations shows the incomplete-operation
			// message.
			if(mode != 4)
			{
				incompleteMsgLabel.setText(INCOMPLETE_OP_MSG);
			}
			else
			{
				incompleteMsgLabel.setText(" ");
			}
		}
	}

}
