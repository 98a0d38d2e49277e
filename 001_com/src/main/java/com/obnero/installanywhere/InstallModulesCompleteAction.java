package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Runs once the bundles are chosen. It marks every module element installed "true" or "false" from
 * the chosen bundle list, runs the platform install actions, and then writes the module document
 * back next to the uninstaller.
 */
public class InstallModulesCompleteAction extends CustomCodeAction {
	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy installerProxy) {
		File installPath = new File(installerProxy.substitute("$USER_INSTALL_DIR$"));

		ModuleManager moduleManager = ModuleManager.getInstance();
		File directory = new File(installerProxy.substitute("$OBNERO_UNINSTALLER$")).getParentFile();

		// get the module document
		Document moduleDocument = moduleManager.loadModule(directory);
		if (moduleDocument == null) {
			moduleDocument = moduleManager.getDefaultModule();
		}

		// create a list from the selection list
		List selected = new ArrayList();
		// Ids are matched exactly, so spaces around commas keep a module from matching. An empty
		// list marks every module "false".
		StringTokenizer st = new StringTokenizer(installerProxy.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$"), ",");
		while (st.hasMoreTokens()) {
			selected.add(st.nextToken());
		}

		// iterate over all modules
		Stack elements = new Stack();
		Stack indices = new Stack();
		Element e = moduleDocument.getRootElement();
		int count, i = 0;
		boolean navigateAtStart = false;

		while (e != null) {
			// get container element children
			List childList = e.getChildren();
			count = (childList == null) ? 0 : childList.size();

			// On returning to a parent, its children were already marked on the first visit, so
			// marking is skipped.
			if (navigateAtStart || count == 0) {
				navigateAtStart = false;
			} else {
				for (int j = 0; j < count; j++) {
					Element child = (Element) childList.get(j);
					if (child.getName().equals(ModuleConstants.XMLTAG_MODULE)) {
						if (selected.contains(child.getAttributeValue(ModuleConstants.XMLATTR_MODULE_ID))) {
							child.setAttribute(ModuleConstants.XMLATTR_MODULE_INSTALLED, "true");
						} else {
							child.setAttribute(ModuleConstants.XMLATTR_MODULE_INSTALLED, "false");
						}
					}
				}
			}

			if (i < count) {
				// push the current node for later processing
				elements.push(e);
				// Saving i + 1 makes the walk resume with the next sibling after this child's
				// subtree.
				indices.push(new Integer(i + 1));

				// traverse another node
				e = (Element) childList.get(i);
				i = 0;
			} else if (!elements.empty()) {
				// pop another snapshot
				navigateAtStart = true;

				e = (Element) elements.pop();
				i = ((Integer) indices.pop()).intValue();
			} else {
				break;
			}
		}

		// add the install directory to the system properties for the arguments
		System.setProperty("obnero.install.path", installPath.getAbsolutePath());

		// run the platform install actions of the module document
		PlatformActionProxy.install(installerProxy, installerProxy.substitute("$OBNERO_PLATFORM$"), moduleDocument);

		// check the bundled JRE status and whether LAX was installed
		int jreStatus = ((InstallerResources)installerProxy.getService(InstallerResources.class)).getBundledJREStatus();
		String lax = installerProxy.substitute("$OBNERO_LAX_INSTALLED$");
		// An unset variable counts as LAX not installed.
		if (lax == null) {
			lax = "false";
		}
		if (jreStatus == 1 || (jreStatus == 2 && lax.equals("true"))) {
			try {
				new File(directory, "jvm.properties").createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// store the modified module content
		try {
			// The DOCTYPE names the DTD that resolveEntity serves from resources, so the
			// validating reader can load this file again.
			moduleDocument.getDocType().setSystemID("modules.dtd");
			moduleManager.storeModule(directory, moduleDocument);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// do NOT do cleanup yet
		System.setProperty("obnero.cleanup", Boolean.FALSE.toString());
	}

	public void uninstall(UninstallerProxy uninstallerProxy) {}
}
