package com.klg.dratafen.configurations;

import java.util.Vector;

/**
 * J2EE configuration class.
 *
 */
public class J2EEConfiguration extends AbstractConfiguration {
	
	// The name of the J2EE application server
	private String applicationServerName;
	
	// The J2EE integration id
	private String integrationID;
	
	// The set of elements to collect for J2EE data
	private Vector j2eeElements;
	
	/**
	 * The constructor for the configuration with all internal defaults.
	 */
	public J2EEConfiguration() {
		// The defaults are empty strings and an empty vector, never null.
		name = "";
		applicationServerName = "";
		integrationID = "";
		j2eeElements = new Vector();
	}
	
	/**
	 * The constructor for the configuration.
	 * 
	 * @param name
	 * @param applicationServerName
	 * @param integrationID
	 * @param j2eeElements
	 */
	public J2EEConfiguration(String name,
							 String applicationServerName,
							 String integrationID,
							 Vector j2eeElements) {
		this.name = name;
		this.applicationServerName = applicationServerName;
		this.integrationID = integrationID;
		// A null vector becomes an empty one. A non-null vector is stored by reference, so later
		// changes to the caller's vector show up here.
		if (j2eeElements == null) {
			this.j2eeElements = new Vector();
		} else {
			this.j2eeElements = j2eeElements;
		}
	}

	/**
	 * @return Returns the applicationServerName.
	 */
	public String getApplicationServerName() {
		return applicationServerName;
	}
	/**
	 * @param applicationServerName The applicationServerName to set.
	 */
	public void setApplicationServerName(String applicationServerName) {
		this.applicationServerName = applicationServerName;
	}
	/**
	 * @return Returns the integrationID.
	 */
	public String getIntegrationID() {
		return integrationID;
	}
	/**
	 * @param integrationID The integrationID to set.
	 */
	public void setIntegrationID(String integrationID) {
		this.integrationID = integrationID;
	}
	
	/**
	 * Set the J2EE elements.
	 * 
	 * @param elements the elements to set
	 */
	public void setJ2EEElements(Vector elements) {
		// The elements are copied one by one into this configuration's own vector, so the argument
		// is not shared afterwards. elements must be non-null.
		if (elements == j2eeElements) {
			return;
		}
		if (j2eeElements == null) {
			j2eeElements = new Vector();
		} else {
			j2eeElements.removeAllElements();
		}
		for (int i = 0; i < elements.size(); i++) {
			j2eeElements.add(elements.elementAt(i));
		}
	}
	
	/**
	 * Get the J2EE elements.
	 * 
	 * @return the J2EE elements to use at collect time
	 */
	public Vector getJ2EEElements() {
		// This is the live vector. Changes to it alter this configuration.
		return j2eeElements;
	}
	
	/**
	 * Test whether the J2EE configuration values match the values
	 * in another J2EE configuration.
	 * 
	 * @return true if the values match
	 */
	protected boolean configurationMatches(AbstractConfiguration config) {
		// config must be a J2EEConfiguration, or the cast throws. The element vectors match only
		// when they hold equal items in the same order.
		J2EEConfiguration j2eeConfig = (J2EEConfiguration)config;
		if (j2eeConfig.getApplicationServerName() == null && 
			applicationServerName != null) {
			return false;
		} else if (j2eeConfig.getApplicationServerName() != null &&
				   !j2eeConfig.getApplicationServerName().equals(applicationServerName)) {
			return false;
		}
		
		if (j2eeConfig.getIntegrationID() == null && integrationID != null) {
			return false;
		} else if (j2eeConfig.getIntegrationID() != null &&
				   !j2eeConfig.getIntegrationID().equals(integrationID)) {
			return false;
		}
		
		if (j2eeConfig.getJ2EEElements() == null && j2eeElements != null) {
			return false;
		} else if (!j2eeConfig.getJ2EEElements().equals(j2eeElements)) {
			return false;
		}
		
		return true;
	}
}
