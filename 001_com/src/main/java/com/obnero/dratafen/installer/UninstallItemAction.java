/*
 * Runs one configurable platform clean-up step when the product is uninstalled. install only logs.
 * uninstall records the UI mode and install path as system properties, then reads an action name
 * from installer variables. For the two recognised action prefixes, it gathers that action's
 * settings into a map. It wraps the map in a single PlatformActionItem and hands it to the inner
 * AbstractPlatformAction subclass. The fields hold the action and its parallel name/value arrays
 * between these steps.
 */
package com.obnero.dratafen.installer;

import com.obnero.installanywhere.platform.AbstractPlatformAction;
import com.obnero.installanywhere.platform.PlatformActionItem;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UninstallItemAction extends CustomCodeAction {
	/**
	 * name and value are parallel arrays, and itemcount is their length; it stays zero when no
	 * action is recognised.
	 */
	String action;
	String[] name;
	String[] value;
	int itemcount = 0;
	
	public void install( InstallerProxy proxy ) throws InstallException {
		System.out.println( "*** UninstallItemAction:install()" );
	}
	
	public void uninstall( UninstallerProxy proxy ) throws InstallException {
		System.out.println( "*** UninstallItemAction:uninstall()" );
		
		String uimode = proxy.substitute("$INSTALLER_UI$");	// e.g. SWING, AWT or CONSOLE
		String installPathAndProd = proxy.substitute("$USER_INSTALL_DIR$");

		System.out.println("*** InstallModulesAction.uninstall() - uimode="+uimode+"***");
		// The property is "false" when the UI mode contains swing or awt in any case, and "true"
		// otherwise; for example, CONSOLE gives "true".
		System.setProperty("obnero.uninstall.silent",
			(uimode.toLowerCase().indexOf("swing") >= 0 ||
			 uimode.toLowerCase().indexOf("awt") >= 0)?
				String.valueOf(false):String.valueOf(true));
		System.out.println("*** InstallModulesAction.uninstall() - uimode="+uimode+"***");
		String silent = System.getProperty("obnero.uninstall.silent");
		System.out.println("*** InstallModulesAction.uninstall() - silent="+silent+"***");
		System.setProperty( "obnero.install.path", new File(installPathAndProd).getAbsolutePath());
		
		// The action name comes from the $uninstall.action$ variable after variable expansion.
		action = installerProxy.substitute((String)installerProxy.getVariable("$uninstall.action$"));
		
		if (action!=null) {
			// The match is by prefix, so any name beginning with delete.directory takes this
			// branch and needs a path and a type.
			if(action.startsWith("delete.directory")) {
				itemcount = 2;
				name = new String[itemcount]; value = new String[itemcount];
				name[0] = "directory.path";
				value[0] = installerProxy.substitute((String)installerProxy.getVariable("$directory.path$"));
				name[1] = "directory.type";
				value[1] = installerProxy.substitute((String)installerProxy.getVariable("$directory.type$"));
			} else if(action.startsWith("delete.files")) {
				itemcount = 3;
				name = new String[itemcount]; value = new String[itemcount];
				name[0] = "file.location";
				value[0] = installerProxy.substitute((String)installerProxy.getVariable("$file.location$"));
				name[1] = "file.extensions";
				value[1] = installerProxy.substitute((String)installerProxy.getVariable("$file.extensions$"));
				name[2] = "file.type";
				value[2] = installerProxy.substitute((String)installerProxy.getVariable("$file.type$"));
			}
		}

		// A null or unmatched action leaves itemcount at zero, so no platform action runs.
		if(itemcount != 0) {
			  Map purgeProperties = new HashMap(itemcount);
			  
			  for (int j = 0;j<itemcount;j++) {
				  purgeProperties.put(name[j],value[j]);
				  System.out.println(name[j]+"="+value[j]);
			  }
			  List purgeUninstallActionList = new ArrayList();
			  // The full action string, not only its prefix, becomes the item's action name.
			  purgeUninstallActionList.add(new PlatformActionItem(action,purgeProperties));
			  PlatformActionItem[] purgeUninstallActions = (PlatformActionItem[])purgeUninstallActionList.toArray(new PlatformActionItem[purgeUninstallActionList.size()]);
			  new GenericPlatformAction().uninstall( proxy, purgeUninstallActions );
		}
	}
	
	/**
	 * Returning null supplies no status text for either phase.
	 */
	public String getInstallStatusMessage() {
		return null;
	}
	public String getUninstallStatusMessage() {
		return null;
	}
	
	/**
	 * Only adds a log line before each phase and leaves the work to AbstractPlatformAction.
	 */
	public class GenericPlatformAction extends AbstractPlatformAction
	{
			public void install( InstallerProxy proxy, PlatformActionItem[] installActionItemList ) {
			   System.out.println("*** GenericPlatformAction.install() ***");
			   super.install(proxy,installActionItemList);
			}
			
			public void uninstall( UninstallerProxy proxy, PlatformActionItem[] uninstallActionItemList ) {
			  System.out.println("*** GenericPlatformAction.uninstall() ***");
			  super.uninstall(proxy,uninstallActionItemList);
			}
	}
}
