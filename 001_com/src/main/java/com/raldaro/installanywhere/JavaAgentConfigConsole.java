package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * This class subclasses a CustomCodeConsoleAction to provide a custom console
 * mode panel for agent host and port configuration. This sets installer
 * variables according to the input values.
 */

public class JavaAgentConfigConsole extends CustomCodeConsoleAction {

	// reference to UI console class for IA
	protected ConsoleUtils mConsole;

	// reference to localized strings
	private ResourceManager rm;

	// variables to hold agent host
	protected static String sHost;
	/**
	 * These are static so SPIDConfigConsole can read the accepted values after calling
	 * executeConsoleAction.
	 */
	protected static String sPort;

	// default values to show on console panel
	protected static String sHostDefault = JavaAgentConfigSilent.DEFAULT_AGENT_HOST;
	/**
	 * Subclasses overwrite these defaults and prompt keys in setup() before calling super.setup().
	 */
	protected static String sPortDefault = JavaAgentConfigSilent.DEFAULT_AGENT_PORT;

	// prompt to show for agent host prompt
	protected static String sHostPrompt = "foglight.java.agent.host.prompt";

	// panel description text
	protected static String sHostMessage = "foglight.java.agent.message.text";

	// used to store product name
	private static String sProduct;

	/**
	 * Sets up action and captures reference to console utilities class.
	 */
	public boolean setup() {
		// setup() must run before executeConsoleAction. A false return means the ConsoleUtils
		// service was not available.
		sProduct = consoleProxy.substitute("$PRODUCT_NAME$");
		this.mConsole = (ConsoleUtils) consoleProxy.getService(classForName("com.zerog.ia.api.pub.ConsoleUtils"));
		this.rm = ResourceManager.getInstance();
		this.rm.loadResourceBundle("com.raldaro.installanywhere.resources.InstallerResources");

		if (this.mConsole != null) {
			return true;
		}

		return false;
	}

	/**
	 * The code run when the panel is displayed. This shows the panel and
	 * processes input.
	 */
	public void executeConsoleAction() throws PreviousRequestException {

		this.mConsole.wprintlnWithBreaks(this.rm.getStringFormatted(sHostMessage, sProduct));

		boolean hostOk = false;
		boolean portOk = false;

		// The prompt repeats until the host is valid. validateHostName is overridable, so a
		// subclass can accept a comma-separated list.
		while (!hostOk) {
			sHost = this.mConsole.promptAndGetValueWithDefaultValue(this.rm.getString(sHostPrompt),
					sHostDefault).trim();

			// verify host
			if (sHost == null || sHost.equals("") || !validateHostName(sHost)) {
				printErrorHost();
			} else
				hostOk = true;
		}

		// The port prompt is reached only after an accepted host.
		while (!portOk) {
			sPort = this.mConsole.promptAndGetValueWithDefaultValue(this.rm.getString("foglight.java.agent.port.prompt"),
					sPortDefault).trim();
			// verify port
			if (sPort == null || sPort.equals("") || !AgentUtils.validatePort(sPort)) {
				printErrorPort();
			} else
				portOk = true;
		}

		// set variable
		consoleProxy.setVariable("AGENT_HOST", sHost);
		consoleProxy.setVariable("AGENT_PORT", sPort);
	}

	/**
	 * verifies hostName against host naming rules
	 * 
	 * @param hostName
	 * @return boolean - true if hostname is valid otherwise false
	 */
	protected boolean validateHostName(String hostName){
		return AgentUtils.validateHostName(hostName);
	}

	/**
	 * Returns the title of panel.
	 */
	public String getTitle() {
		return this.rm.getStringFormatted("foglight.java.agent.message.title", sProduct);
	}

	/**
	 * Prints an informative error message for an invalid port number.
	 */
	private void printErrorPort() throws PreviousRequestException {
		this.mConsole.wprintlnWithBreaks(this.rm.getString("foglight.java.agent.message.invalid.portnumber"));
	}

	/**
	 * Prints an informative error message for an invalid host.
	 */
	private void printErrorHost() throws PreviousRequestException {
		this.mConsole.wprintlnWithBreaks(this.rm.getString("foglight.java.agent.message.invalid.hostname"));
	}

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so that
	 * setup() need not declare it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
