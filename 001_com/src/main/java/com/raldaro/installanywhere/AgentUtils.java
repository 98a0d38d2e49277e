package com.raldaro.installanywhere;

import java.util.StringTokenizer;

/**
 * Static checks shared by the console, GUI and silent configuration actions.
 */
public class AgentUtils {

	/**
	 * Verify that the string represents a valid host address
	 * 
	 * @param hostname
	 *            - hostname to examine.
	 * @return boolean value indicating host naming compliance.
	 */
	public static boolean validateHostName(String hostname) {

		boolean hasLetter = false;

		// The hostname must not be null. Lowercasing first lets the checks below test only
		// 'a'-'z'.
		String lcHost = hostname.toLowerCase();
		if (lcHost.length() == 0)
			return false;
		int len = lcHost.length() - 1;

		for (int i = 0; i <= len; i++) {
			if (lcHost.charAt(i) >= 'a' && lcHost.charAt(i) <= 'z') {
				hasLetter = true;
				break;
			}

		}

		// A name that contains any letter must start with a letter, so "1host" fails and "host1"
		// passes.
		if (hasLetter == true && (lcHost.charAt(0) < 'a' || lcHost.charAt(0) > 'z'))
			return false;

		for (int j = 0; j <= len; j++)
			if ((lcHost.charAt(j) < 'a' || lcHost.charAt(j) > 'z') && (lcHost.charAt(j) < '0' || lcHost.charAt(j) > '9')
					&& lcHost.charAt(j) != '-' && lcHost.charAt(j) != '.')
				return false;

		// A trailing '-' or '.' is rejected, so "host." fails.
		if (lcHost.charAt(len) == '-' || lcHost.charAt(len) == '.')
			return false;
		return true;
	}

	/**
	 * Verify that the port value is a valid port address
	 * 
	 * @param portString
	 *            - host port value.
	 * @return boolean value representing is port value is valid or not.
	 */
	public static boolean validatePort(String portString) {
		int port = -1;
		try {
			port = Integer.parseInt(portString);
			// The accepted range is 0 to 65535, with 0 included.
			if (port < 0 || port > 65535)
				return false;
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Verify the hostnames against host naming convention
	 * 
	 * @param hostnames
	 *            - comma separated list of hostnames.
	 * @return true if every hostname is valid, otherwise false.
	 */
	public static boolean validateHostNames(String hostnames) {
		// StringTokenizer skips empty tokens, so "a,,b" checks only "a" and "b", and an empty list
		// returns true.
		StringTokenizer hosts = new StringTokenizer(hostnames, ",");
		while (hosts.hasMoreTokens()) {
			String thisHost = hosts.nextToken();
			System.out.println("AgentUtils.validateHostNames() : validateing host \"" + thisHost.trim() + "\"");
			if (!validateHostName(thisHost.trim())) {
				return false;
			}
		}
		return true;
	}
}
