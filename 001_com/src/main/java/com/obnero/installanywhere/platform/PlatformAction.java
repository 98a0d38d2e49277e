package com.obnero.installanywhere.platform;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Interface to allow for install/uninstall platform specific actions to be taken in 
 * install and uninstall.
 *
 */
public interface PlatformAction {

   /**
    * The item array may be null. AbstractPlatformAction treats null as no items.
    */
   public void install(InstallerProxy proxy, PlatformActionItem[] actionItemArray);
   public void uninstall(UninstallerProxy proxy, PlatformActionItem[] actionItemArray);

}
