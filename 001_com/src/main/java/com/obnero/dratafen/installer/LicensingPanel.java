/*
 * Builds a two-tab licensing panel for the installer: one tab shows the node-locked licenses read
 * from the license database, and the other shows the floating-license server status. Each tab
 * falls back to a label with the validator's error text when its query fails. setupUI does the
 * build, and okToContinue applies the chosen server and releases resources afterwards. The
 * validator, manager and tab pane built in setupUI are shared with okToContinue.
 */
package com.obnero.dratafen.installer;

import com.obnero.installanywhere.ResourceManager;
import com.obnero.dratafen.licensing.DrataFenLicensingPanel;
import com.obnero.dratafen.licensing.DrataFenLicensingResource;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.InvalidLicenseException;
import com.obnero.licensing.Licenses;
import com.obnero.licensing.client.LicenseManager;
import com.obnero.licensing.swing.LicenseServerPanel;
import com.obnero.licensing.swing.Util;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Custom code panel for licensing.
 */
public class LicensingPanel extends CustomCodePanel {

	/**
	 * Serves as the guard against rebuilding in setupUI, but it is set only when the database
	 * query succeeds.
	 */
	private Licenses licensingDatabase;
	private LicenseValidator licenseValidator;
	private LicenseManager licensingManager;
	private JTabbedPane licensingPane;
	private LicenseServerPanel licensingServerPanel;

	public String getTitle() {
		return ResourceManager.getInstance().getString("licensing.title");
	}
	
	public boolean setupUI(CustomCodePanelProxy prx) {
		// Returning early keeps repeated calls from adding a second set of tabs.
		if (licensingDatabase != null) return true;
		
		String productName = prx.substitute("$OBNERO_PRODUCT$");
		String installRoot = prx.substitute("$USER_INSTALL_DIR$");
		licenseValidator = new LicenseValidator(productName, installRoot, null, false, false, false);
		licensingPane = new JTabbedPane();
		licensingPane.setOpaque(true);

		// Add a panel for node-locked licensing
		try {
			// Clearing earlier messages before each query means the error label shows only that
			// query's failure.
			licenseValidator.clearErrorMessages();
			licensingDatabase = licenseValidator.queryLicenseDB();
			DrataFenLicensingPanel nodeLockPanel = createLicensingPanel(licensingDatabase);
			// Clears the table's preset viewport size.
			nodeLockPanel.getTable().setPreferredScrollableViewportSize(null);
			licensingPane.addTab(DrataFenLicensingResource.getString("licNodeTabTitle"), nodeLockPanel);
		} catch (InvalidLicenseException e){
			JLabel errorLabel = new JLabel(licenseValidator.getFullErrorMessage());
			JPanel errorPanel = new JPanel();
			errorPanel.add(errorLabel);
			licensingPane.add(DrataFenLicensingResource.getString("licNodeTabTitle"), errorPanel);
		}
		
		// Add a panel for floating licensing
		licenseValidator.clearErrorMessages();
		licensingManager = licenseValidator.queryLicenseManager();
		// A null manager stands for a failed floating-license query; its cause is then read from
		// the validator's messages.
		if(licensingManager != null){
			licensingServerPanel = new LicenseServerPanel(licensingManager);
			JPanel pane = licensingServerPanel.getStatusPanel();
			// With seven fixed rows, the six blank panels fill the rows beneath the existing
			// status content, so it does not stretch over the whole height.
			pane.setLayout(new GridLayout(7,1));
			pane.add(new JPanel());
			pane.add(new JPanel());
			pane.add(new JPanel());
			pane.add(new JPanel());
			pane.add(new JPanel());
			pane.add(new JPanel());
			licensingPane.add(DrataFenLicensingResource.getString("licFloatTabTitle"), licensingServerPanel);
		} else {
			JLabel errorLabel = new JLabel(licenseValidator.getFullErrorMessage());
			JPanel errorPanel = new JPanel();
			errorPanel.add(errorLabel);
			licensingPane.add(DrataFenLicensingResource.getString("licFloatTabTitle"), errorPanel);
		}		
		add(licensingPane);
		
		return true;
	}
	/**
	 * Runs the steps in order: apply the server choice, return any license held by the manager,
	 * then delete the validator's log file. It always allows the installer to continue.
	 */
	public boolean okToContinue() {
		//
		// Check if the Floating License Panel is displayed
		//
		if(licensingPane.getSelectedComponent() == licensingServerPanel){
			licensingServerPanel.setNewServer();
			System.out.println("*** licensing server was set");
		}

		//
		// Return any license
		//
		if(licensingManager != null){
			licensingManager.returnLicense();
		}		

		//
		// Clean up license logging
		//
		if(licenseValidator != null){
			licenseValidator.deleteLogFile();
		}
		
		return true;		
	}
	
	private DrataFenLicensingPanel createLicensingPanel(Licenses licensingDatabase){
		// new Boolean(String) is true only for "true" in any letter case, so a missing or other
		// value selects the standard panel.
		if (! (new Boolean(ResourceManager.getInstance().getString("licensing.free")).booleanValue())){
			return new DrataFenLicensingPanel(licensingDatabase);
		} else {
			return new DrataFenLicensingPanel(licensingDatabase,
						DrataFenLicensingResource.getString("licPanelURLFreeBuy"),
						DrataFenLicensingResource.getString("licPanelURLFreeEval"),
						DrataFenLicensingResource.getString("licPanelURLProd"))
			{ // anonymous iniitalizer block
				{
					// The instance initializer runs after the superclass constructor, so the
					// inherited button already exists when it is relabelled.
					buyButton.setText(DrataFenLicensingResource.getString("licPanelFreeBuyButtonLabel"));
				}
				// Opens the evaluation URL in a browser instead of running the panel's own
				// evaluation step.
				public void eval(){
					Util.displayURL( this, getEvalURL());
				}
				};			
		}
	}
	

	
}
