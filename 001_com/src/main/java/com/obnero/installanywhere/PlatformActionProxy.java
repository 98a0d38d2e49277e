/*
 * Runs platform-specific install or uninstall steps by reflection. Each entry point maps the
 * platform string to a bit-coded ID and loads
 * com.obnero.installanywhere.platform.<PLATFORM>_PlatformAction. If that class is not found, it
 * falls back to the WINDOWS, UNIX or NOARCH class. It then invokes that class's install or
 * uninstall method with the proxy and the action items read from the document's platform.actions
 * element. A missing class or a reflective failure is printed to the console and never thrown to
 * the caller.
 */
package com.obnero.installanywhere;

import com.obnero.installanywhere.platform.PlatformActionItem;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class PlatformActionProxy {

	public static void install(InstallerProxy ip, String platform, Document doc) {
		System.out.println("*** PlatformActionProxy.install() ***");
		int platformID = getPlatformID(platform);

		Class klass = null;
		// A null or unknown platform gives ID 0 and goes straight to the general class, which for
		// ID 0 is NOARCH; a specific class that cannot be found also falls back here.
		if (platformID != 0) {
			String name = "com.obnero.installanywhere.platform."+platform+"_PlatformAction";
			klass = loadPlatformActionsClass(name);
		}
		if (klass == null) {
			String platformActionClassName = "com.obnero.installanywhere.platform."+getGeneralPlatformActionsName(platformID)+"_PlatformAction";
			klass = loadPlatformActionsClass(platformActionClassName);
		}
		if (klass == null)
			return;

		try {
			// newInstance needs a public no-argument constructor; failures here, in the method
			// lookup or inside the invoked method all end in the catch below, so the installer
			// carries on.
			Object platformAction = klass.newInstance();

			Method method = klass.getMethod("install", InstallerConstants.PLATFORM_ACTION_SIG_INSTALL);
			// items is null when the document has no platform.actions element or no action
			// matched, and it is passed on as null.
			PlatformActionItem[] items = getPlatformActionItems(doc, platformID, true);

			method.invoke(platformAction, new Object[] { ip, items });
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	public static void uninstall(UninstallerProxy up, String platform, Document doc) {
		System.out.println("*** PlatformActionProxy.uninstall() ***");
		int platformID = getPlatformID(platform);

		Class klass = null;
		if (platformID != 0) {
			String name = "com.obnero.installanywhere.platform."+platform+"_PlatformAction";
			klass = loadPlatformActionsClass(name);
		}
		if (klass == null) {
			String platformActionClassName = "com.obnero.installanywhere.platform."+getGeneralPlatformActionsName(platformID)+"_PlatformAction";
			klass = loadPlatformActionsClass(platformActionClassName);
		}
		if (klass == null)
			return;

		try {
			Object platformAction = klass.newInstance();

			Method method = klass.getMethod("uninstall", InstallerConstants.PLATFORM_ACTION_SIG_UNINSTALL);
			// false selects uninstall.action elements instead of install.action.
			PlatformActionItem[] items = getPlatformActionItems(doc, platformID, false);

			method.invoke(platformAction, new Object[] { up, items });
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	private static PlatformActionItem[] getPlatformActionItems(Document doc, int targetPlatformID, boolean install) {
		Element platformActions = doc.getRootElement().getChild("platform.actions");
		if (platformActions == null) return null;

		List actionItems = new ArrayList();
		List items = platformActions.getChildren(install ? "install.action" : "uninstall.action");
		for (int i = 0, n = items.size(); i < n; ++i) {
			Element installAction = (Element)items.get(i);
			String platform = installAction.getAttributeValue("platform");
			// An action without a platform attribute applies to every target. Otherwise the IDs
			// are ANDed: target LINUX 0x1300 with action UNIX 0x1000 gives 0x1000, a match; an
			// unrecognised attribute maps to 0 and never matches.
			if (platform == null || (targetPlatformID & getPlatformID(platform)) != 0) {
				List list = installAction.getChildren();
				Map params = new HashMap(list.size());
				for (int j = 0, m = list.size(); j < m; ++j) {
					Element child = (Element)list.get(j);
					// Every child element adds one name/value pair whatever its tag; a repeated
					// name keeps the last value.
					params.put(child.getAttributeValue("name"), child.getAttributeValue("value"));
				}
				String name = installAction.getAttributeValue("name");
				actionItems.add(new PlatformActionItem(name, params));
			}
		}

		return actionItems.size() == 0 ? null : (PlatformActionItem[])actionItems.toArray(new PlatformActionItem[actionItems.size()]);
	}



	private static Class loadPlatformActionsClass(String name) {
		Class klass = null;
		try {
			klass = Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			System.err.println("*** unable to locate platform action class: " + name);
		}

		return klass;
	}

	
	/**
	 * NOARCH (0x1010) carries both the 0x0010 and 0x1000 bits, so it resolves to WINDOWS here; ID
	 * 0 has neither bit and yields NOARCH.
	 */
	public static String getGeneralPlatformActionsName(int platformID) {
		if (isWindowsPlatform(platformID))
			return "WINDOWS";
		else if (isUnixPlatform(platformID))
			return "UNIX";

		return "NOARCH";
	}

	/**
	 * Specific Windows IDs share bit 0x0010, and specific Unix IDs share bit 0x1000, with their
	 * family entry; the bit tests below and the item filter rely on this. Matching is exact and
	 * case-sensitive.
	 */
	public static int getPlatformID(String platform) {
		if (platform == null)
			return 0;
		
		if (platform.equals("WIN95"))	return 0x0011;
		else if (platform.equals("WIN98"))	return 0x0012;
		else if (platform.equals("WINME"))	return 0x0013;
		
		else if (platform.equals("WINNT"))	return 0x0014;
		else if (platform.equals("WIN2K"))	return 0x0015;
		else if (platform.equals("WINXP"))	return 0x0016;
		else if (platform.equals("WIN2K3"))	return 0x0017;

		else if (platform.equals("SOLARIS"))	return 0x1100;
		else if (platform.equals("SUNOS"))	return 0x1200;
		else if (platform.equals("LINUX"))	return 0x1300;
		else if (platform.equals("HPUX"))	return 0x1400;
		else if (platform.equals("AIX"))	return 0x1500;
		else if (platform.equals("MACOSX"))	return 0x1600;

		else if (platform.equals("WINDOWS"))	return 0x0010;
		else if (platform.equals("UNIX"))	return 0x1000;
		else if (platform.equals("NOARCH"))	return 0x1010;

		return 0;
	}

	public static boolean isWindowsPlatform(int platformID) { return (platformID & 0x0010) > 0; };

	public static boolean isUnixPlatform(int platformID) { return (platformID & 0x1000) > 0; };
}
