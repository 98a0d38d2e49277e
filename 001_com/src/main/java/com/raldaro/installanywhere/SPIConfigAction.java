/*
 * Builds the path to ORBInitRefs.xml and reads the host list and port from installer variables. It
 * then passes them to ORBInitRefsXML.modifyFile and fails the install on any result other than 1.
 * Uninstall does nothing.
 */
package com.raldaro.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SPIConfigAction extends CustomCodeAction {

	private static String sXMLFile;
	private static String sHosts;
	private static String sPort;
	
	public void install(InstallerProxy ip) throws InstallException {
		sXMLFile = ip.substitute("$USER_MAGIC_FOLDER_1$$/$cache$/$SPINetwork$/$SPINetwork$/$0$/$ORBInitRefs.xml");
		sHosts = ip.substitute("$AGENT_HOST$").trim();
		sPort = ip.substitute("$AGENT_PORT$").trim();
		System.out.println("SPIConfigAction:install() configuring file: " + sXMLFile);
		System.out.println("                          for hosts: " + sHosts);
		System.out.println("                            on port: " + sPort);

		// The host text is split on commas, so "a,b" writes two NameService rows with the same
		// trimmed port. A 0 means the file could not be loaded, parsed or written.
		int result = ORBInitRefsXML.modifyFile(sXMLFile, sHosts, sPort);
		if (result != 1) {
			throw new FatalInstallException(
					"SPIConfigAction:install() - failed to update ORBInitRefs.xml file with host information");
		}
	}

	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "  ";
	}

	public String getUninstallStatusMessage() {
		return "  ";
	}

}
