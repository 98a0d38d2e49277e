package com.obnero.installanywhere;

import com.obnero.installanywhere.platform.PlatformActionItem;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Signatures of the install and uninstall methods that PlatformActionProxy looks up on a platform
 * action class.
 */
public interface InstallerConstants {
	Class[] PLATFORM_ACTION_SIG_INSTALL = { InstallerProxy.class, PlatformActionItem[].class };
	Class[] PLATFORM_ACTION_SIG_UNINSTALL = { UninstallerProxy.class, PlatformActionItem[].class };
}
