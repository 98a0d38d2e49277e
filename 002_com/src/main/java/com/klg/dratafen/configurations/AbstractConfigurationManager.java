package com.klg.dratafen.configurations;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPFilterData;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.JplFileFormatException;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.configurations.ui.ConfigurationConflictDialog;
import com.raldaro.dratafen.support.jplfile.JplFileGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * An abstract base class for configuration managers.
 *
 */
public abstract class AbstractConfigurationManager {
	
	// A list of all configurations for one application type
	protected Vector configurations;
	
	// The currently active configuration.
	protected int activeConfigurationIndex;
	
	// The full file name of the configurations file in the settings
	// directory.
	protected String configurationFilename;
	
	/**
	 * Get the currently active configuration.
	 * 
	 * @return the currently active configuration
	 */
	public abstract AbstractConfiguration getActiveConfiguration();
	
	/**
	 * Write the current set of configurations to a persistent state.
	 */
	public abstract void commitConfigurations();
	
	/**
	 * Create a configuration from the values stored in a JPL file.
	 * 
	 * @param jplFile the file from which to obtain the values
	 * @return a configuration stored in the JPL
	 */
	protected abstract AbstractConfiguration createConfiguration(JplFile jplFile);
	
	/**
	 * Create a configuration by copying values from an existing
	 * configuration.
	 * 
	 * @param name the name the configuration should have
	 * @param config the configuration to copy from
	 * @return a configuration that is the same as the given configuration
	 *         except for its name
	 */
	protected abstract AbstractConfiguration createConfiguration(String name, AbstractConfiguration config);
	
	/**
	 * Save properties from the currently active configuration to the JPL.
	 * 
	 * @param jplFile the jpl to write to
	 */
	public abstract void saveActiveConfigurationToJPL(JplFile jplFile);
	
	/**
	 * Save properties from the currently active configuration to a table.
	 * 
	 * @param properties the table to write to
	 */
	public abstract void saveActiveConfigurationToProperties(Hashtable properties);
	
	/**
	 * Replace the values in one configuration with the values in another.
	 * 
	 * @param existingConfig the configuration to replace the values in
	 * @param newConfig the configuration to take the values from
	 */
	protected abstract void replaceConfigurationValues(AbstractConfiguration existingConfig,
									         		   AbstractConfiguration newConfig);
	
	/**
	 * Reset the name of a configuration to something that is unique in the
	 * existing configurations.
	 * 
	 * @param config the configuration to rename
	 */
	protected abstract void setUniqueConfigurationName(AbstractConfiguration config);
	
	/**
	 * Base step for subclasses: empties the list and marks no active configuration (-1). Overrides
	 * call this first and then fill the list.
	 */
	protected void readConfigurations() {
		configurations = new Vector();
		activeConfigurationIndex = -1;
	}
	
	/**
	 * An unknown or null name falls back to the first configuration. The index stays -1 only when
	 * the list is empty.
	 */
	protected void initActiveConfigurationIndex(String configName) {
		activeConfigurationIndex = findConfiguration(configName);
		if (activeConfigurationIndex == -1 && configurations.size() > 0) {
			activeConfigurationIndex = 0;
		}
	}
	
	/*
	 * Find a configuration name in the configurations list.
	 * 
	 * @param configName name of the configuration to find.
	 * @return if the configuration name is found, return the index of
	 *         the configuration. If not found, return -1.
	 */
	private int findConfiguration(String configName) {
		// Returns the first configuration whose name equals configName exactly, so the match is
		// case-sensitive. Returns -1 for an empty list.
		int index = -1;
		AbstractConfiguration configuration = null;
		boolean configFound = false;
		for (int conIndex = 0; conIndex < configurations.size() &&
							   !configFound; conIndex++) {
			configuration = (AbstractConfiguration)configurations.get(conIndex);
			if (configuration.getName().equals(configName)) {
				index = conIndex;
				configFound = true;
			}
		}
		return index;
	}
	
	/**
	 * Get the names of all the known configurations.
	 * 
	 * @return A Vector of Strings, each item of the Vector is a
	 *         configuration name.
	 */
	public Vector getConfigurationNames() {
		// Names come back in list order, so position i here matches getConfigurationAt(i).
		Vector names = new Vector(configurations.size());
		for (int i = 0; i < configurations.size(); i++) {
			AbstractConfiguration configuration =
				(AbstractConfiguration)configurations.get(i);
			names.add(configuration.getName());
		}
		return names;
	}
	
	/**
	 * Determine whether a configuration name already exists within
	 * all known configurations.
	 * 
	 * @param configurationName the configuration name to check for
	 * @return true if the configuration name already exists
	 */
	public boolean configurationNameExists(String configurationName) {
		return  findConfiguration(configurationName) != -1;
	}
	
	/**
	 * Add a configuration but don't make it the active configuration.
	 */
	public void addConfiguration(AbstractConfiguration config) {
		// The active index is left alone. If the list was empty it stays -1.
		configurations.add(config);
	}
	
	/**
	 * Add a configuration to the end of the list and make that configuration
	 * active.
	 * 
	 * @param config the configuration to add
	 */
	public void addConfigurationAndMakeActive(AbstractConfiguration config) {
		configurations.add(config);
		activeConfigurationIndex = configurations.size() - 1;
	}
	
	/**
	 * Remove a configuration from the list.  If there are no configurations
	 * left, make the active configuration index undefined.
	 * 
	 * @param index the index of the configuration to remove
	 */
	public void removeConfiguration(int index) {
		// The active index is reset only when the list becomes empty. Otherwise it is left
		// unchanged, even if it now points past the end or at a different configuration.
		configurations.remove(index);
		if (configurations.size() == 0) {
			activeConfigurationIndex = -1;
		} 
	}

	/**
	 * Get the index of the currently active configuration.
	 * 
	 * @return the index of the active configuration
	 */
	public int getActiveConfigurationIndex() {
		return activeConfigurationIndex;
	}
	
	/**
	 * Set the current active configuration by index.
	 * 
	 * @param index index of the active configuration
	 */
	public void setActiveConfigurationIndex(int index) {
		// There is no range check here. -1 means no active configuration.
		activeConfigurationIndex = index;
	}
	
	/**
	 * Get the number of configuration in the list.
	 * 
	 * @return the number of configurations
	 */
	public int getNumConfigurations() {
		return configurations.size();
	}
	
	/**
	 * Get the configuration at a specific index.
	 * 
	 * @param index the index of the configuration to get
	 * @return the configuration at the index
	 */
	public AbstractConfiguration getConfigurationAt(int index) {
		return (AbstractConfiguration)configurations.get(index);
	}
	
	/**
	 * Load a configuration from a JPL file.
	 * 
	 * @param jpl the JPL to load from
	 * @param alertUser whether to alert the user if a configuration
	 *                  can't be created
	 * 
	 * @return the configuration stored in the JPL or null if the application
	 *         type is not correct for this particular configuration type
	 */
	public AbstractConfiguration loadConfigurationFromJPL(JplFile jpl, boolean alertUser) {
		// A null from createConfiguration means the JPL cannot give a configuration of this type.
		// The error dialog is shown only when alertUser is set and the file is not the defaults
		// JPL for its own type. That path comparison ignores case.
		AbstractConfiguration returnConfig = null;
		AbstractConfiguration jplConfig = createConfiguration(jpl);
		if (jplConfig == null) {
			String jplName = jpl.getJplFileName();
			String defaultJplName = JPApplication.getHome() + File.separator + 
									"support" + File.separator +
									JPConsole.instance.getJplDefaultsFileName(JplFile.getJplFileType(jplName));
			if (!jplName.toLowerCase().equals(defaultJplName.toLowerCase()) && alertUser) {
				String message = JPResourceManager.getInstance().
				getMessage("ConfigurationFromJPLError",jpl.getJplFileName());
				JOptionPane.showMessageDialog(JPApplication.appl.getFrame(), message,
						 JPResourceManager.getInstance().getTitle("ConfigurationFromJPLError"), 
						 JOptionPane.ERROR_MESSAGE); 
			}
		} else {
			// The stored name may be missing or empty. processConfiguration treats both the same
			// way.
			String configurationName = jpl.getProperty(
										"console_configuration_name");
			returnConfig = processConfiguration(jplConfig, configurationName, jpl); 
		}
		return returnConfig;
	}
	
	/**
	 * Load a configuration from a JPL file.
	 * 
	 * @param jplFile the JPL to load from
	 * 
	 */
	public AbstractConfiguration loadConfigurationFromJPL(File jplFile) {
		JplFile jpl = null;
		// A missing file, an unreadable file or a directory returns null without any dialog.
		if (jplFile.exists() && jplFile.canRead() && jplFile.isFile()) {
			JplFile loadedJpl = null;
			int jplType = JplFile.getJplFileType(jplFile.getAbsolutePath());
			loadedJpl = JPConsole.instance.createJplFile(jplFile.getAbsolutePath(), jplType); 
			try {
				loadedJpl.load();
			} catch (JplFileFormatException ex) {
				String message = JPResourceManager.getInstance().
					getMessage("RDloadError",jplFile);
				message += JPResourceManager.getInstance().getLabel("JPLObsolete");
				JOptionPane.showMessageDialog(JPApplication.appl.getFrame(), message,
					 JPResourceManager.getInstance().getTitle("loadError"), 
					 JOptionPane.ERROR_MESSAGE);
				return null;
			} catch (IOException ex) {
				String message = JPResourceManager.getInstance().
					getMessage("RDloadError",jplFile);
				message += JPResourceManager.getInstance().
							getLabel("JPLUnableToParseDocument");
				JOptionPane.showMessageDialog(JPApplication.appl.getFrame(),
					message, JPResourceManager.getInstance().getTitle("loadError"),
					JOptionPane.ERROR_MESSAGE);
				return null;
			}
			jpl = loadedJpl;
		} else {
			return null;
		}
		// Files chosen through this overload always alert the user on a type mismatch.
		return loadConfigurationFromJPL(jpl, true);
	}
	
	/**
	 * A configuration has been extracted from a JPL file.  Make it the
	 * active configuration in the set of configurtions.  If the JPL has
	 * a configuration name:
	 * <ul>
	 *   <li>If it has the same name as an existing configuration with
	 *       different values, ask the user how to resolve the conflict.</li>
	 *   <li>If the JPL's name doesn't match an existing configuration name,
	 *       use a configuration with matching values if there is one,
	 *       otherwise add it and make it the active one.</li>
	 * </ul>
	 * 
	 * If the JPL doesn't have a configuration name:
	 * <ul>
	 *   <li>If all of the values of the configuration from the JPL match
	 *       an existing configuration, keep the existing one.</li>
	 *   <li>If none of the existing configuration values match, create a
	 *       new one.</li>
	 * </ul>
	 * 
	 * @param fromJPL the configuration copy obtained from the JPL
	 * @param name the configuration name taken from the jpl file
	 * @param jpl the jpl to write to
	 * 
	 * @return the active configuration
	 */
	private AbstractConfiguration processConfiguration(AbstractConfiguration fromJPL,
										               String name,
										               JplFile jpl) {
		// jplUpdated is set only when the user agrees to write the chosen name back into the JPL.
		// Declining instead marks the run settings as modified.
		AbstractConfiguration returnConfig = null;
		boolean jplUpdated = false;
		if (name == null || name.length() == 0) {
			AbstractConfiguration match = getMatchingConfiguration(fromJPL);
			if (match != null) {
				// Use the configuration that already exists
				activeConfigurationIndex = findConfiguration(match.getName());
				returnConfig = match;
				String message = JPResourceManager.getInstance().
				getMessage("MatchingConfigurationExistsText", match.getName());
				String title = JPResourceManager.getInstance().
					  		   getTitle("MatchingConfigurationExists");
				// JOptionPane.OK_OPTION and YES_OPTION are both 0, so this test means the user
				// chose Yes.
				if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
						       DrataFen.app.getTopFrame(),
							   new String(message),
							   new String(title),
							   JOptionPane.YES_NO_OPTION)) {
					jplUpdated = true;
				} else {
					RunSettingsMgr.getInstance().setConfigurationModified(true);
				}
			} else {
				// It is a new configuration, so generate a new name
				// and add it to the configurations list.
				setUniqueConfigurationName(fromJPL);
				configurations.add(fromJPL);
				activeConfigurationIndex = configurations.size() - 1;
				returnConfig = fromJPL;
				String message = JPResourceManager.getInstance().
				getMessage("NewConfigurationCreatedText", fromJPL.getName());
				String title = JPResourceManager.getInstance().
					  		   getTitle("NewConfigurationCreated");
				if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
						       DrataFen.app.getTopFrame(),
							   new String(message),
							   new String(title),
							   JOptionPane.YES_NO_OPTION)) {
					jplUpdated = true;
				} else {
					RunSettingsMgr.getInstance().setConfigurationModified(true);
				}
			}
		} else {
			int index = findConfiguration(name);
			if (index == -1) {
				AbstractConfiguration match = getMatchingConfiguration(fromJPL);
				if (match != null) {
					// Use the configuration that already exists
					activeConfigurationIndex = findConfiguration(match.getName());
					returnConfig = match;
					String message = JPResourceManager.getInstance().
					getMessage("MatchingConfigurationExistsText", match.getName());
					String title = JPResourceManager.getInstance().
						  		   getTitle("MatchingConfigurationExists");
					if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
							       DrataFen.app.getTopFrame(),
								   new String(message),
								   new String(title),
								   JOptionPane.YES_NO_OPTION)) {
						jplUpdated = true;
					} else {
						RunSettingsMgr.getInstance().setConfigurationModified(true);
					}
				} else {
					// Add the JPL's new configuration.
					fromJPL.setName(name);
					configurations.add(fromJPL);
					activeConfigurationIndex = configurations.size() - 1;
					commitConfigurations();
					returnConfig = fromJPL;
				}
			} else {
				AbstractConfiguration existingConfig = 
					(AbstractConfiguration)configurations.get(index);
				// This equality decides whether the existing entry is reused or the conflict
				// dialog is shown.
				if (configurations.get(index).equals(fromJPL)) {
					// The configuration is unchanged
					activeConfigurationIndex = index;
					returnConfig	= (AbstractConfiguration)configurations.get(index);
				} else {
					// The configuration is different, so ask the user to
					// clarify how to handle the difference.
					ConfigurationConflictDialog conflictDialog = 
						new ConfigurationConflictDialog(fromJPL, existingConfig);
					conflictDialog.setVisible(true);
					// If the user does not proceed, returnConfig stays null and the active index
					// is unchanged, so the load yields null.
					if (conflictDialog.proceed()) {
						// Update the configuration in the list with
						// the new values.
						if (conflictDialog.replaceConfiguration()) {
							replaceConfigurationValues(existingConfig, fromJPL);
							returnConfig = existingConfig;
							activeConfigurationIndex = index;
						} else if (conflictDialog.createConfiguration()){
							returnConfig = createConfiguration(
											conflictDialog.getCreateConfigurationName(),
											fromJPL);
							addConfigurationAndMakeActive(returnConfig);
							RunSettingsMgr.getInstance().setConfigurationModified(true);
						} else {
							// The old configuration was kept.
							activeConfigurationIndex = index;
							returnConfig = existingConfig;
							RunSettingsMgr.getInstance().setConfigurationModified(true);
						}
					}
				}
			}
		}
		// returnConfig is non-null here, because every branch that sets jplUpdated also assigns
		// it.
		if (jplUpdated) {
			jpl.setProperty("console_configuration_name",
							returnConfig.getName());
			try {
				// The generator reads Strings and Vectors of Strings: the filters and triggers,
				// which the JPL holds as objects, go to it in their JPL form.
				Hashtable jplProperties = new Hashtable(jpl.getJplProperties());
				String[] listKeys = { jpl.getFilterProperty(), "-jp_trigger" };
				for (int i = 0; i < listKeys.length; i++) {
					Vector values = jpl.getListProperty(listKeys[i]);
					if (values != null) {
						Vector strings = new Vector(values.size());
						for (int j = 0; j < values.size(); j++) {
							Object value = values.get(j);
							strings.add(value instanceof JPFilterData ? ((JPFilterData) value).toFullParam()
									: value.toString());
						}
						jplProperties.put(listKeys[i], strings);
					}
				}
				// The function name maps to an index: "performance" gives 1, "coverage" gives 2,
				// and anything else, including a missing value, gives 0.
				String functionName = jpl.getProperty("-jp_function");
				int jplFunction = 0;
				if ("performance".equals(functionName)) {
					jplFunction = 1;
				} else if ("coverage".equals(functionName)) {
					jplFunction = 2;
				}
				JplFileGenerator generator = new JplFileGenerator(jpl.getJplFileName(),
					jplProperties,
					JPConsole.instance.getJplFilterPropertyName(jplFunction));
				// On a write failure the user is told and the settings are marked modified. The
				// JPL object still holds the new configuration name in memory.
				generator.generate(true, JPConsole.instance.getJplAnalysisProperties(jplFunction),
					JPConsole.instance.getJplConsoleProperties(jplFunction));
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
					JPResourceManager.getInstance().getLabel("JPLUnableToExportDocument") + "\n\n" + ex.getMessage(),
					jpl.getJplFileName(), JOptionPane.ERROR_MESSAGE);
				RunSettingsMgr.getInstance().setConfigurationModified(true);
			}
		}
		return returnConfig;
	}

	/**
	 * Find a configuration that matches all of the values in the
	 * configuration.
	 * 
	 * @param fromJPL the configuration to match
	 * @return a matching configuration
	 */
	private AbstractConfiguration getMatchingConfiguration(AbstractConfiguration fromJPL) {
		// Returns the first equal configuration in list order. Returns null when none matches or
		// the list is empty.
		for (int i = 0; i < configurations.size(); i++) {
			if (configurations.get(i).equals(fromJPL)) {
				return (AbstractConfiguration)configurations.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Ensure that the given String is unique among all of the known
	 * configuration names.
	 * 
	 * @param name String to make unique	
	 */
	protected String ensureUniqueness(String name) {
		// A free name is returned unchanged. Otherwise the code tries a numbered suffix, for
		// example "Web" becomes "Web_1", and if that is taken, "Web_2".
		if (configurationNameExists(name)) {
			StringBuffer newName = new StringBuffer(name + '_');
			int count = 1;
			boolean done = false;
			// Truncating to baseLength keeps "name_", so each try replaces the old number instead
			// of appending to it ("Web_2", not "Web_12").
			int baseLength = newName.length();
			while (!done) {
				newName.append(count);
				boolean exists = configurationNameExists(newName.toString());
				if (exists) {
					count++;
					newName.setLength(baseLength);
				} else {
					done = true;
					name = newName.toString();
				}
			}
		}
		return name;
	}
}
