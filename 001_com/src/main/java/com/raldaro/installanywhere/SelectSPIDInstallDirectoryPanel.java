package com.raldaro.installanywhere;

import com.obnero.installanywhere.DocumentResourceBuilder;
import com.obnero.installanywhere.ResourceManager;
import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerResources;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//---------------------------------------------------------------------
// PLEASE NOTE: Due to the hand-written nature of user panels, some
// bugs may still remain. Also the information that the API provides
// is limited. Therefore, while there is always the chance that not
// everything may work as expected, the programmer should be able
// to work around any of these limitations.
//---------------------------------------------------------------------

public class SelectSPIDInstallDirectoryPanel extends CustomCodePanel implements ActionListener
{
	/**
	 * The field users can enter text into.
	 */
	private JTextField directoryField;
	
	/**
	 * JButton that will reset the text field to the default value.
	 */ 
	private JButton resetButton;
	
	/**
	 * JButton that will call up a JFileChooser.
	 */
	private JButton browseButton;
	
	private JFileChooser directoryChooser;

	/**
	 * The default destination directory.
	 */
	private File defaultDirectory;
	
	/**
	 * When true the document is valid.
	 */
	private boolean directoryValid;

	/**
	 * initUI guards building the components and initialized guards filling in the default
	 * directory. Neither is ever reset, so returning to this panel keeps the user's last entry.
	 */
	private boolean initialized = false;
	private boolean initUI = false;

	private String sVersion;
	private String sProduct;
	
	/**
	 * Builds the panel's components.
	 */
	public void createPanel()
	{
		ResourceManager rm = ResourceManager.getInstance();
		rm.loadResourceBundle("com.raldaro.installanywhere.resources.InstallerResources");
		
		directoryField = new JTextField();
		directoryField.addActionListener(this);

		//--------------------------------------------------------------------------
		// If you need to do any entry validation, rather than assuming anything
		// will be valid, you must use a DocumentVerifier. In this case we are
		// asking for a destination directory so we verify that it is not a file
		// and is absolute. Please note that
		// it is possible to use several verifiers in the same field. This is done
		// by calling registerDocumentVerifier() for the same field multiple times.
		//--------------------------------------------------------------------------
		
		DocumentResourceBuilder.registerDocumentVerifier(directoryField, new DirectoryVerifier());

		//--------------------------------------------------------------------------
		// Create a JPanel that will hold the directory field and the directory 
		// field's label. 
		//--------------------------------------------------------------------------

		JPanel pane = new JPanel(new GridBagLayout());
		// A non-opaque panel does not paint its own background, so the installer's background
		// shows through.
		pane.setOpaque(false);

		// This constraints object is reused for every add. GridBagLayout copies the constraints
		// when a component is added, so later changes only affect later components.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
		JLabel label = new JLabel(rm.getStringFormatted("spid.agent.install.panel", sProduct));
		// Pick the bold text for Windows and regular text elsewhere.
		label.setFont(new Font("Dialog", System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? Font.BOLD : Font.PLAIN, 12));
		pane.add(label, gbc);
		gbc.gridx = 0;
		// Moves to the next row, under the label. weightx 1.0 with HORIZONTAL fill lets the text
		// field stretch to the panel's width.
		gbc.gridy++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pane.add(directoryField, gbc);
		
		//----------------------------------------------------------------------------------
		// Create a JPanel that will hold the Reset and Browse buttons.
		//----------------------------------------------------------------------------------

		resetButton = new JButton(rm.getString("label.reset"));
		resetButton.addActionListener(this);
		browseButton = new JButton(rm.getString("label.browse"));
		browseButton.addActionListener(this);
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.setOpaque(false);
		buttonPane.add(resetButton);
		buttonPane.add(browseButton);
		
		//-----------------------------------------------------------------------------
		// Add the JPanels that contain the directory field and directory field labels
		// and the buttons to this panel
		//-----------------------------------------------------------------------------
		setLayout(new GridBagLayout());
		// gbc still carries weightx 1.0 and the insets from above, so both inner panels stretch
		// across this panel.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(pane, gbc);
		gbc.gridy++;
		add(buttonPane, gbc);
		// Only the glue gets vertical weight, so it takes all the spare height and keeps the field
		// and buttons at the top.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;

		//--------------------------------------------------------------------------
		// Add this in so the above two components don't expand to the center of
		// this panel
		//--------------------------------------------------------------------------

		add(Box.createVerticalGlue(), gbc);
		
		//--------------------------------------------------------------------------
		// Create the file chooser to use for directory selection
		//--------------------------------------------------------------------------

		directoryChooser = new JFileChooser();
		directoryChooser.setControlButtonsAreShown(true);
		directoryChooser.setDialogTitle(rm.getStringFormatted("spid.agent.install.label.browse.title", sProduct));
		directoryChooser.setApproveButtonText(rm.getString("label.browse.select"));
		directoryChooser.setApproveButtonToolTipText(rm.getString("label.browse.tip"));
		// Only directories can be picked, and only one at a time.
		directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		directoryChooser.setMultiSelectionEnabled(false);
		
		initUI = true;
	}
	
	//---------------------------------------------------------
	// Use this method to setup the initial state of your panel.
	//---------------------------------------------------------
	public boolean setupUI(CustomCodePanelProxy ccpp)
	{
		if (!initUI)
		{
			// These must be read before createPanel, because its label and chooser title are
			// formatted with sProduct.
			sVersion = ccpp.substitute("$SPID_VERSION_DIR$");
			sProduct = ccpp.substitute("$SPID_PRODUCT_NAME$");
			
			createPanel();
		}
		if (!initialized)
		{
			// before removing the following line, please heed this warning:
			// Under some UNIX JVMs, the setText() call below adversely affects focus management.
			// Make sure that you run this test thoroughly if you need to
			// use this method in your panel. This seems to affect every text component
			// on that style of platform, so if you are using any of them, you will
			// most likely be affected here.
			initialized = true;
			// The default is captured once here and reused by the Reset button.
			defaultDirectory = new File(ccpp.substitute("$USER_INSTALL_DIR$"));
			directoryField.setText(defaultDirectory.getAbsolutePath());			
			directoryChooser.setCurrentDirectory(defaultDirectory);
		}
		return true;
	}
	
	public void panelIsDisplayed()
	{
		// Syncs the Next button with directoryValid, which the verifier last set for the field's
		// current text.
		setNextButtonState();
	}
	
	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodePanel#okToContinue()
	 */
	public boolean okToContinue()
	{
		// Checks run in order: spid folder, spid/<version> folder, spi.jar, then write access.
		// Each failure shows its own dialog (verifyInstall shows one itself) and keeps the user on
		// this panel.
		boolean ok = true;
		String directoryName = directoryField.getText();
		File directory = new File(directoryName);

		if (! verifyInstallDir(directoryName)) 
		{
			showErrorDialog();
			ok = false;
		}
		else if (!verifyVersion(directoryName, sVersion)) 
		{
			showErrorDialogVersion();
			ok = false;
		}
		else if (!verifyInstall(directoryName, sVersion))
		{
			ok = false;
		}
		else if (!directory.canWrite())
		{
			ResourceManager rm = ResourceManager.getInstance();
			new ZGStandardDialog(rm.getString("label.error.title"), rm.getString("error.exception.notwriteable.label"), rm.getString("error.exception.notwriteable.text")).show();
			ok = false;
		}
		

		if (ok)
		{
			//---------------------------------------------------------------------------------
			// Store the chosen directory as the install directory.
			//---------------------------------------------------------------------------------

			InstallerResources ir = (InstallerResources)customCodePanelProxy.getService(installerResourcesClass == null ? (installerResourcesClass = classForName("com.zerog.ia.api.pub.InstallerResources")) : installerResourcesClass);
			String actualFile;
			try {
				// getCanonicalPath can throw IOException. Falling back to the absolute path means
				// an install directory is still set.
				actualFile=directory.getCanonicalPath();
			} catch (IOException e1) {
				actualFile=directory.getAbsolutePath();
			}
			ir.setInstallDirectory(actualFile);
		}
		
		return ok;
	}

	public String getTitle()
	{
		// Use this method to set what you want to be displayed as the title of 
		// your panel.
		return ResourceManager.getInstance().getStringFormatted("spid.agent.install.title", sProduct);
	}

	/**
	 * Handles actionPerformed for the directory field and the Reset and Browse
	 * buttons. For the next- and previous-mapped
	 * buttons there is no need to write action performed code for them, as they are
	 * handled by the installer for you.
	 * 
	 * @param ae An ActionEvent built by the system for us.
	*/
	public void actionPerformed(ActionEvent ae)
	{
		Object source = ae.getSource();
		// Pressing Enter in the text field runs the first three checks here, and goNext is called
		// only when all of them pass.
		if (source == directoryField) 
		{
			// Go to the next panel only when the entered directory holds
			// a valid SPID install.
			
			boolean bContinue = false;
			
			String sDirectory = directoryField.getText();
			
			if (! verifyInstallDir(sDirectory)) 
			{
				showErrorDialog();
			}
			else if (!verifyVersion(sDirectory, sVersion)) 
			{
				showErrorDialogVersion();
			}
			else if (verifyInstall(sDirectory, sVersion))
			{
				bContinue = true;
			}
			
			if (bContinue) {
				((GUIAccess)customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass)).goNext();
			}
		}
		else if (source == resetButton)
		{
			directoryField.setText(defaultDirectory.getAbsolutePath());
		}
		else if (source == browseButton)
		{
			// Keep showing the chooser until a valid SPID directory is
			// selected or the dialog is cancelled.
			boolean bContinue = false;
				
			// The chooser is shown again after each failed pick and returns on cancel. Only the
			// spid and version folders are checked here; spi.jar is checked in okToContinue.
			while (!bContinue) 
			{
				ResourceManager rm = ResourceManager.getInstance();
				int iBrowseReturnValue = directoryChooser.showDialog(this, rm.getString("label.browse.select"));
				if (iBrowseReturnValue == JFileChooser.CANCEL_OPTION) 
				{
					return;
				}
				else if (iBrowseReturnValue == JFileChooser.APPROVE_OPTION) 
				{
					String sDirectory = directoryChooser.getSelectedFile().getAbsolutePath();
					if (! verifyInstallDir(sDirectory)) 
					{
						showErrorDialog();
					}
					else if (!verifyVersion(sDirectory,sVersion)) 
					{
						showErrorDialogVersion();
					}
					else
					{
						bContinue = true;
					}
			
					// The field is updated even after a failed pick, so the user sees what was
					// chosen.
					directoryField.setText(sDirectory);
				}
			}
		}
	}

	private void setNextButtonState()
	{
		((GUIAccess)customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass)).setNextButtonEnabled(directoryValid);
	}
	
	/**
	 * Registered on the text field in createPanel. It clears directoryValid first, so every early
	 * exit leaves Next disabled.
	 */
	private class DirectoryVerifier implements DocumentResourceBuilder.DocumentVerifier
	{
		public void verify(String directoryName) throws DocumentResourceBuilder.DocumentVerifierException
		{
			DocumentResourceBuilder.DocumentVerifierException documentException = null;
			ResourceManager rm = ResourceManager.getInstance();
			// set the directoryValid flag to false in case the following rules fail
			directoryValid = false;
			
			// Empty text disables Next without showing an error message.
			if ((directoryName == null) || (directoryName.length() == 0))
			{
				setNextButtonState();
				return;
			}

			File directory = new File(directoryName);
			if (directory.exists() && (! directory.isDirectory()))
			{
				documentException = new DocumentResourceBuilder.DocumentVerifierException(rm.getString("error.exception.isfile"));
			}
			else
			{
				//-----------------------------------------------------------------------
				// The following line will prevent users from installing anything
				// in a relative directory. If you wish to allow this, just
				// remove the conditional and what's in the braces.
				//-----------------------------------------------------------------------

				if (! directory.isAbsolute())
				{
					documentException = new DocumentResourceBuilder.DocumentVerifierException(rm.getString("error.exception.relative"));
				}
				else
				{
					directoryValid = true;
				}
			}

			// Called before the throw so the Next button is updated on both success and failure.
			setNextButtonState();
			
			if (documentException != null)
			{
				throw documentException;
			}
		}
	}

	private boolean verifyInstallDir(String sDir)
	{
		File file = null;
		// For "/opt/app" this checks /opt/app/spid.
		file = new File(sDir + File.separator + "spid");
		System.out.println("*** SelectSPIDInstallDirectoryPanel:verifyInstallDir() checking-> " + file.getPath());
		if (file != null && file.exists() && file.isDirectory())
		{
			return true;
		}
		return false;
	}
	
	private boolean verifyVersion(String sDir, String sVersion)
	{
		File file = null;
		// For "/opt/app" and version "v1" this checks /opt/app/spid/v1.
		file = new File(sDir + File.separator + "spid" + File.separator + sVersion);
		System.out.println("*** SelectSPIDInstallDirectoryPanel:verifyVersion() checking-> " + file.getPath());
		if (file != null && file.exists() && file.isDirectory())
		{
			return true;
		}
		return false;
	}
	
	private boolean verifyInstall(String sDir, String sVersion)
	{
		boolean bInstalled = false;
        String CLASS_NAME = "com.raldaro.spi.common.SPI";
		// For "/opt/app" and version "v1" this is /opt/app/spid/v1/lib/spi.jar.
		File file = new File(sDir + File.separator + "spid" + File.separator + sVersion + File.separator + "lib" + File.separator + "spi.jar");
		System.out.println("*** SelectSPIDInstallDirectoryPanel:verifyInstall() checking-> " + file.getPath());
		if (file.exists())
			   {
			       File jar = new File(file.getAbsolutePath());
			       try
			       {
			           // If the file exists
			           if(file.exists())
			           {
			               // If the JRE is 1.5
			               if(System.getProperty("java.version").startsWith("1.5"))
			               {
			                   URL url[] = { jar.toURL() };
			                   URLClassLoader loader = new URLClassLoader(url);
			                   loader.loadClass(CLASS_NAME);
			                   System.out.println("Constuctor found for class:" + CLASS_NAME);
			                   bInstalled = true;
			               }
			               // If the JRE is not 1.5
			               else
			               {
			                   
			               }
			               bInstalled = true;
			           }
			       }
			       catch (MalformedURLException ex)
			       {
			           System.out.println("Failed to find spi.jar");
			       }
			       catch(ClassNotFoundException ex)
			       {
			           System.out.println("Class was not found:"+CLASS_NAME);
			       }
			   }
				else
			System.out.println(sProduct + " is not installed at this directory/location");
		
		// Shows the same invalid-directory dialog as a missing spid folder, which is why callers
		// add no dialog of their own.
		if (bInstalled == false)
			showErrorDialog();
		
		return bInstalled;
	}
	
	private void showErrorDialog()
	{
		ResourceManager rm = ResourceManager.getInstance();
		new ZGStandardDialog(rm.getString("label.error.warning.title"), rm.getStringFormatted("spid.agent.install.exception.invaliddir.label", sProduct), rm.getStringFormatted("spid.agent.install.exception.invaliddir.text", sProduct)).show();
	}
	
	private void showErrorDialogVersion()
	{
		ResourceManager rm = ResourceManager.getInstance();
		new ZGStandardDialog(rm.getString("label.error.warning.title"), rm.getString("spid.agent.install.exception.invalidVersion.label"), rm.getStringFormatted("spid.agent.install.exception.invalidVersion.text", new String[] {sVersion, sProduct})).show();
	}


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the inline service lookups need no
     * try block.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	static Class installerResourcesClass;
	static Class guiAccessClass;

}
