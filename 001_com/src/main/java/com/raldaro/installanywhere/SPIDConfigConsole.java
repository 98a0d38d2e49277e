package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.Socket;
import java.util.StringTokenizer;

public class SPIDConfigConsole extends JavaAgentConfigConsole {

	@Override
	public boolean setup() {
		// These statics must be set before super.setup(), because the superclass reads them when
		// it prompts.
		sHostDefault = SPIDConfigSilent.DEFAULT_AGENT_HOST;
		sPortDefault = SPIDConfigSilent.DEFAULT_AGENT_PORT;
		sHostMessage = "foglight.spid.message.text";
		sHostPrompt = "foglight.spid.hosts.prompt";
		return super.setup();
	}
	
	@Override
	protected boolean validateHostName(String hostName) {
		// Accepts a comma-separated list, and each host must pass the single-host rules.
		return AgentUtils.validateHostNames(hostName);
	}
	
	/**
	 * The code run when the panel is displayed. This shows the panel and
	 * processes input. In addition this will request user confirmation if the
	 * user input results in an unreachable host:port combination.
	 */
	public void executeConsoleAction() throws PreviousRequestException {

		boolean notReachable = true;
		while (notReachable) {
			super.executeConsoleAction();
			// now check for reachability of host:port combination
			int port = Integer.parseInt(sPort);
			StringTokenizer hosts = new StringTokenizer(sHost, ",");
			boolean abort = false;
			String notReachableHosts = "";
			while (hosts.hasMoreTokens()) {
				String thisHost = hosts.nextToken().trim();
				try {
					// Opening and closing a socket is the reachability test. Any exception,
					// including an unknown host, marks that host as unreachable.
					new Socket(thisHost, port).close();
				} catch (Exception e) {
					if (notReachableHosts.length() > 0) {
						notReachableHosts += ", ";
					}
					notReachableHosts += thisHost + ":" + sPort;
					abort = true;
				}
			}
			if (!abort) {
				notReachable = false;
			} else {
				ResourceManager rm = ResourceManager.getInstance();
				// Answering yes keeps the entered values and exits the loop; answering no repeats
				// both prompts.
				notReachable = !mConsole
						.promptAndYesNoChoice(rm.getStringFormatted(
								"foglight.spid.hosts.unreachable.error",
								notReachableHosts));
			}
		}
	}

}
