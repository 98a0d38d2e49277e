/*
 * Windows platform action that logs each call to standard output and hands the same proxy and
 * items to AbstractPlatformAction, which owns all install and uninstall behaviour.
 */
package com.obnero.installanywhere.platform;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class WINDOWS_PlatformAction extends AbstractPlatformAction {

   //------------------------------------------------------------------------
   // From: com.obnero.installanywhere.platform.PlatformAction
   //------------------------------------------------------------------------

   public void install(InstallerProxy proxy, PlatformActionItem[] actionItemArray) {
      System.out.println("*** WINDOWS_PlatformAction.install() ***");

      super.install(proxy, actionItemArray);
   }

   public void uninstall(UninstallerProxy proxy, PlatformActionItem[] actionItemArray) {
      System.out.println("*** WINDOWS_PlatformAction.uninstall() ***");

      // Deletion prompts, silent-mode skipping and ${name} expansion all happen in the superclass.
      super.uninstall(proxy, actionItemArray);
   }

}
