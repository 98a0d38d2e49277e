package com.klg.dratafen.configurations;

import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.util.OSUtilities;
import com.klg.dratafen.wizard.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Manages the set of configurations for J2EE applications.
 *
 */
public class J2EEConfigurationManager extends AbstractConfigurationManager {
	
	private static J2EEConfigurationManager instance;
	
	/**
	 * Created on first use. The constructor reads the configurations file at once.
	 */
	public static J2EEConfigurationManager getInstance() {
		if (instance == null) {
			instance = new J2EEConfigurationManager();
		}
		return instance;
	}
	
	private J2EEConfigurationManager() {
		String settingsFolder = JPApplication.appl.getConfigDirectory();
		// The separator depends on the platform. The file always lives in the application's config
		// directory.
		if (OSUtilities.isUnix) {
			configurationFilename = settingsFolder + "/J2EEConfigurations.properties";
		} else {
			configurationFilename = settingsFolder + "\\J2EEConfigurations.properties";
		}
		readConfigurations();
	}

	/**
	 * Read the configurations from a persistent location.
	 */
	protected void readConfigurations() {
		super.readConfigurations();
		// Read the java properties file that stores the saved J2EE configurations.
		FileInputStream configFile = null;
		try {
			configFile = new FileInputStream(new File(configurationFilename));
			Properties configProperties  = new Properties();
			configProperties.load(configFile);
			// The keys are Configuration.<n>.Name, .ApplicationServerName, .IntegrationID and
			// .J2EEElement_<k>. Reading stops at the first n that has no Name.
			int configNum = 0;
			boolean done = false;
			while (!done) {
				// Read the configurations one at a time.
				StringBuffer configProperty = new StringBuffer("Configuration.");
				configProperty.append(configNum);
				// numberLength marks the end of "Configuration.<n>", so each suffix replaces the
				// previous one.
				int numberLength = configProperty.length();
				configProperty.append(".Name");
				String name = configProperties.getProperty(configProperty.toString());
				if (name == null) {
					done = true;
					String activeConfig = 
						JPIniFileManager.getInstance().getIniString("Configurations",
								   								    "ActiveJ2EEConfiguration",
								   								    null);
					// The active configuration is resolved only after every entry has been read. A
					// missing ini value gives null, which falls back to index 0, or -1 when the
					// list is empty.
					initActiveConfigurationIndex(activeConfig);
				} else {
					configProperty.setLength(numberLength);
					configProperty.append(".ApplicationServerName");
					String serverName = configProperties.getProperty(configProperty.toString());
					// An incomplete entry is skipped but numbering continues. The next commit
					// renumbers the list from 0, so the skipped entry is not written back.
					if (serverName == null) {
						// Skip an incomplete configuration.
					} else {
						configProperty.setLength(numberLength);
						configProperty.append(".IntegrationID");
						String intID = configProperties.getProperty(configProperty.toString());
						if (intID == null) {
							// Skip an incomplete configuration.
						} else {
							configProperty.setLength(numberLength);
							configProperty.append(".J2EEElement_");
							int baseLength = configProperty.length();
							Vector j2eeElements = new Vector();
							int elementNum = 0;
							configProperty.append(elementNum);
							String element = configProperties.getProperty(configProperty.toString());
							// Element keys must run contiguously from 0. The first gap ends that
							// configuration's elements.
							while (element != null) {
								j2eeElements.add(element);
								configProperty.setLength(baseLength);
								elementNum++;
								configProperty.append(elementNum);
								element = configProperties.getProperty(configProperty.toString());
							}
							configurations.add(new J2EEConfiguration(name, serverName, intID, j2eeElements));
						}
					}
				}
				configNum++;
			}
		} catch (FileNotFoundException ex) {
			// No worries.
		} catch (IOException ex) {
			// Properties.load is the only call here that throws IOException, so the list is still
			// empty when this is reported.
			StringBuffer message = new StringBuffer(
				JPResourceManager.getInstance().getString("J2EEConfigurationFileReadError"));
			message.append(": ");
			message.append(ex.getLocalizedMessage());
			message.append("\n");
			SystemMessageList.getInstance().addToMessageList(
				new FormattedMsgJDK15((byte) 2,
								  message.toString()));
		} finally {
			if (configFile != null) {
				try {
					configFile.close();
				} catch (IOException ex) {
					// not much to do
				}
			}
		}
	}
	
	/**
	 * Write the current set of configurations to a persistent state.
	 */
	public void commitConfigurations() {
		// Store the J2EE configurations to a file.
		FileOutputStream configFile = null;
		try {
			// Opening the stream truncates the file before anything is stored.
			configFile = new FileOutputStream(new File(configurationFilename));
			Properties configProperties  = new Properties();
			// Keys use list positions, so every commit writes indices contiguously from 0.
			for (int i = 0; i < configurations.size(); i++) {
 				StringBuffer configProperty = new StringBuffer(30);
				// Store the configuration values.
				J2EEConfiguration configuration =
					(J2EEConfiguration)configurations.get(i);
				configProperty.append("Configuration.");
				configProperty.append(i);
				int numberLength = configProperty.length();
				configProperty.append(".Name");
				configProperties.setProperty(configProperty.toString(),
											 configuration.getName());
				configProperty.setLength(numberLength);
				configProperty.append(".ApplicationServerName");
				configProperties.setProperty(configProperty.toString(),
											 configuration.getApplicationServerName());
				configProperty.setLength(numberLength);
				configProperty.append(".IntegrationID");
				configProperties.setProperty(configProperty.toString(),
											 configuration.getIntegrationID());
				configProperty.setLength(numberLength);
				configProperty.append(".J2EEElement_");
				int baseLength = configProperty.length();
				Vector elements = configuration.getJ2EEElements();
				for (int j = 0; j < elements.size(); j++) {
					String element = (String)elements.elementAt(j);
					configProperty.append(j);
					configProperties.setProperty(configProperty.toString(),
							 					 element);
					configProperty.setLength(baseLength);
				}
				// store runs once per configuration and writes all entries gathered so far. When
				// the file is read back, later duplicates of a key overwrite earlier ones. With no
				// configurations, neither this nor the ini update runs, and the file is left
				// empty.
				configProperties.store(configFile, null);
				// Save the name of the current configuration in the ini file.
				String activeConfigName = "";
				// An empty name is saved when there is no active configuration.
				if (configurations.size() > 0 && activeConfigurationIndex != -1) {
					activeConfigName = 
						((J2EEConfiguration)configurations.get(activeConfigurationIndex)).getName();
				}
				JPIniFileManager.getInstance().setIniValue("Configurations",
														   "ActiveJ2EEConfiguration",
														   activeConfigName);
			}
		} catch (FileNotFoundException ex) {
			StringBuffer message = new StringBuffer(
				JPResourceManager.getInstance().getString("J2EEConfigurationWriteReadError"));
			message.append(": ");
			message.append(ex.getLocalizedMessage());
			message.append("\n");
			SystemMessageList.getInstance().addToMessageList(
				new FormattedMsgJDK15((byte) 2,
								  message.toString()));
		} catch (IOException ex) {
			StringBuffer message = new StringBuffer(
				JPResourceManager.getInstance().getString("J2EEConfigurationWriteReadError"));
			message.append(": ");
			message.append(ex.getLocalizedMessage());
			message.append("\n");
			SystemMessageList.getInstance().addToMessageList(
				new FormattedMsgJDK15((byte) 2,
								  message.toString()));
		} finally {
			if (configFile != null) {
				try {
					configFile.close();
				} catch (IOException ex) {
					// Not much to do
				}
			}
		}
	}
	
	/**
	 * Get the currently active configuration.
	 * 
	 * @return the currently active configuration
	 */
	public AbstractConfiguration getActiveConfiguration() {
		// A fresh default is returned. It is not added to the list.
		if (activeConfigurationIndex == -1) {
			return new J2EEConfiguration();
		}
		return (J2EEConfiguration)configurations.get(activeConfigurationIndex);
	}
	
	/**
	 * Save properties from the currently active configuration to the JPL.
	 * 
	 * @param jplFile the jpl to write to
	 */
	public void saveActiveConfigurationToJPL(JplFile jplFile) {
		// The active index must be valid. At -1 the lookup throws.
		J2EEConfiguration	configuration =
			(J2EEConfiguration)configurations.get(activeConfigurationIndex);
		jplFile.setProperty("-jp_is_application", "false");
		jplFile.setProperty("console_app_server",
						configuration.getApplicationServerName());
		jplFile.setProperty("console_integration_id",
						configuration.getIntegrationID());
		// The ";" separator must match the one createConfiguration uses to split this property
		// back.
		jplFile.setProperty("console_j2ee_elements",
						Utils.createOneString(configuration.getJ2EEElements(),";"));

		// The program name mirrors the application server name.
		jplFile.setProperty("-jp_program_name",
						configuration.getApplicationServerName());
		jplFile.setProperty("console_configuration_name",
				configuration.getName());
	}
	/**
	 * Save properties from the currently active configuration to properties list.
	 * 
	 * @param properties which contains the properties needed for this run.
	 */
	public void saveActiveConfigurationToProperties(Hashtable properties) {
		// This writes the same keys and values as saveActiveConfigurationToJPL. Keep the two in
		// step.
		J2EEConfiguration configuration = (J2EEConfiguration)configurations.get(activeConfigurationIndex);
		properties.put("-jp_is_application", "false");
		properties.put("console_app_server", configuration.getApplicationServerName());
		properties.put("console_integration_id", configuration.getIntegrationID());
		properties.put("console_j2ee_elements", Utils.createOneString(configuration.getJ2EEElements(),";"));
		properties.put("-jp_program_name", configuration.getApplicationServerName());
		properties.put("console_configuration_name",configuration.getName());
	}
	/**
	 * Replace the values in one configuration with the values in another.
	 * 
	 * @param existingConfig the configuration to replace the values in
	 * @param newConfig the configuration to take the values from
	 */
	protected void replaceConfigurationValues(AbstractConfiguration existingConfig,
						         		      AbstractConfiguration newConfig) {
		// Only the values change. The existing configuration keeps its name and its place in the
		// list.
		J2EEConfiguration existing = (J2EEConfiguration)existingConfig;
		J2EEConfiguration newJ2EE = (J2EEConfiguration)newConfig;
		existing.setApplicationServerName(newJ2EE.getApplicationServerName());
		existing.setIntegrationID(newJ2EE.getIntegrationID());
		existing.setJ2EEElements(newJ2EE.getJ2EEElements());
	}
	
	/**
	 * Create a configuration by copying values from an existing
	 * configuration.
	 * 
	 * @param name the name the configuration should have
	 * @param configFrom the configuration to copy from
	 * @return a configuration that is the same as the given configuration
	 *         except for its name
	 */
	protected AbstractConfiguration createConfiguration(String name,
			                                            AbstractConfiguration configFrom) {
		// The element vector is passed through, and the constructor keeps it by reference, so the
		// copy and the source share it.
		J2EEConfiguration baseConfig = (J2EEConfiguration)configFrom;
		return new J2EEConfiguration(name,
									 baseConfig.getApplicationServerName(),
									 baseConfig.getIntegrationID(),
									 baseConfig.getJ2EEElements());
	}
	
	/**
	 * Create a configuration from the values stored in a JPL file.
	 * 
	 * @param jpl the file from which to obtain the values
	 * @return a configuration stored in the JPL
	 */
	protected AbstractConfiguration createConfiguration(JplFile jpl) {
		String isApplication = jpl.getProperty("-jp_is_application");
		if (isApplication != null) {
			isApplication = isApplication.trim();
		}
    	// Only JPLs whose -jp_is_application trims to "false" are accepted. Anything else,
    	// including a missing value, shows an error and returns null.
    	if (!"false".equals(isApplication)) {
    		JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
					JPResourceManager.getInstance().getString("J2EEWrongApplicationType"),
					JPResourceManager.getInstance().getString("WrongApplicationTypeTitle"),
					JOptionPane.ERROR_MESSAGE);
    		return null;								
    	} else {
    		String application_server_name =
    			jpl.getProperty("console_app_server");
    		// A missing server name or integration ID returns null without a dialog. The caller
    		// decides whether to alert the user.
    		if (application_server_name == null ||
    			application_server_name.length() == 0) {
    			return null;
    		} else {
    			String intID = jpl.getProperty("console_integration_id");
    			if (intID == null || intID.length() == 0) {
    				return null;
    			} else {
    		    	ArrayList parsedJ2EEElements =
    		    		Utils.tokenize(jpl.getProperty("console_j2ee_elements"),
      			    		   ";");
    		    	Vector j2eeElements = new Vector(parsedJ2EEElements);
    		    	// The name is left empty. processConfiguration assigns either the JPL's name
    		    	// or a unique one.
    		    	return new J2EEConfiguration("", application_server_name,
    		    			 					     intID, j2eeElements);
    			}
    		}
    	}
	}
	
	/**
	 * Reset the name of a configuration to something that is unique in the
	 * existing configurations.
	 * 
	 * @param configToChange the configuration to rename
	 */
	protected void setUniqueConfigurationName(AbstractConfiguration configToChange) {
		J2EEConfiguration j2eeConfig = (J2EEConfiguration)configToChange;
		// The integration ID is the base of the name. If "ID" is taken, the configuration becomes
		// "ID_1".
		j2eeConfig.setName(ensureUniqueness(j2eeConfig.getIntegrationID()));
	}
	
	/**
	 * A modification has been made to an integrationID.  Rename any
	 * instances of the old name with the new name.
	 * 
	 * @param oldName the name that changed
	 * @param newName the new name that replaces the old name
	 */
	public void updateIntegrationID(String oldName,
									String newName) {
		// Every configuration whose integration ID equals oldName is updated. Configuration names
		// are left as they are, and the file is written only when something changed.
		boolean namesChanged = false;
		for (int i = 0; i < configurations.size(); i++) {
			J2EEConfiguration j2eeConfig =
				(J2EEConfiguration)configurations.get(i);
			if (j2eeConfig.getIntegrationID().equals(oldName)) {
				j2eeConfig.setIntegrationID(newName);
				namesChanged = true;
			}
		}
		if (namesChanged) {
			commitConfigurations();
		}
	}
}
