package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * This class subclasses CustomCodeAction to configure the agent host and port
 * in silent mode.
 * <p>
 * This sets the agent host installer variable according to the value passed in
 * the response file.
 */

public class JavaAgentConfigSilent extends CustomCodeAction {

	// default values for agent host and port
	protected static String DEFAULT_AGENT_HOST = "localhost";
	/**
	 * These defaults are also read by the console and GUI actions.
	 */
	protected static String DEFAULT_AGENT_PORT = "41705";
	protected String sHost;
	protected String sPort;
	protected static String sHostDefault = DEFAULT_AGENT_HOST;
	protected static String sPortDefault = DEFAULT_AGENT_PORT;

	// reference to localized strings
	private ResourceManager rm;

	/**
	 * Validates the host and port variables and stores them, aborting the
	 * installation if either is invalid.
	 */
	public void install(InstallerProxy proxy) throws InstallException {
		System.out.println("*** JavaAgentConfigSilent:install() ***");

		this.rm = ResourceManager.getInstance();
		this.rm.loadResourceBundle("com.raldaro.installanywhere.resources.InstallerResources");

		// obtain host and port variables set in the response file
		sHost = proxy.substitute("$AGENT_HOST$").trim();
		sPort = proxy.substitute("$AGENT_PORT$").trim();

		System.out.println("*** JavaAgentConfigSilent:install() $AGENT_HOST$ = " + sHost);
		System.out.println("*** JavaAgentConfigSilent:install() $AGENT_PORT$ = " + sPort);

		// if value provided empty, or not passed, use defaults
		if (sHost == null || sHost.length() == 0)
			sHost = sHostDefault;
		if (sPort == null || sPort.length() == 0)
			sPort = sPortDefault;

		System.out.println("*** JavaAgentConfigSilent:install() host = " + sHost);
		System.out.println("*** JavaAgentConfigSilent:install() port = " + sPort);

		// Any validation failure aborts the installation with code -1, and in that case neither
		// variable is set.
		try {
			// verify hostName
			if (!validateHostName(sHost)) {
				throw new Exception(this.rm.getString("foglight.java.agent.message.invalid.hostname"));
			}

			// verify port
			if (!AgentUtils.validatePort(sPort)) {
				throw new Exception(this.rm.getString("foglight.java.agent.message.invalid.portnumber"));
			}

			// set variable
			proxy.setVariable("AGENT_HOST", sHost);
			proxy.setVariable("AGENT_PORT", sPort);

		} catch (Exception e) {
			IASys.out.println("Invalid parameter specified - " + e.getMessage());
			proxy.abortInstallation(-1);
		}
	}
	
	/**
	 * verifies hostName against host naming rules
	 * 
	 * @param hostName
	 * @return boolean - true if hostname is valid otherwise false
	 */
	protected boolean validateHostName(String hostName){
		// Override point used by subclasses to accept a different host format.
		return AgentUtils.validateHostName(hostName);
	}


	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
	}

	public String getInstallStatusMessage() {
		// Blank status text shown while the action runs.
		return "  ";
	}

	public String getUninstallStatusMessage() {
		return "  ";
	}

}
