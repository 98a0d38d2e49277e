package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import javax.swing.UIManager;

/**
 * Custom action whose only effect is switching Swing to the Metal look and feel during install.
 * Uninstall does nothing.
 */
public class VistaLookAndFeelBug extends CustomCodeAction {

   //------------------------------------------------------------------------------------
   // The standard InstallAnywhere Custom Action API methods
   // public void install(InstallerProxy installerProxy)
   // public void uninstall(UninstallerProxy uninstallerProxy)
   // public String getInstallStatusMessage()
   // public String getUninstallStatusMessage()
   //------------------------------------------------------------------------------------

   /**
    * Set the look and feel to Metal.
    * 
    * @param installerProxy The installation instance for your application.
    * @exception InstallException A failure occurred during installation.
    * @see InstallException
    */
   @Override
   public void install(InstallerProxy installerProxy) throws InstallException {
      System.out.println("*** VistaLookAndFeelBug:install()");

      try {
         // Any failure is printed and swallowed, so install never throws from here and carries on
         // with the current look and feel.
         UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
         System.out.println("*** Set Look and feel to Metal");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Does nothing.
    * 
    * @param uninstallerProxy The uninstallation instance for your application.
    * @exception InstallException A failure occurred during uninstallation.
    * @see InstallException
    */
   @Override
   public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
   }

   /**
    * Return a short (one-line) string describing what the installation action is doing (what to tell the user during 
    * installation).
    * 
    * @return The status message describing the installation action.
    */
   @Override
   public String getInstallStatusMessage() {
      // A blank-looking status message. The uninstall status message returns the same value.
      return "  ";
   }

   /**
    * Return a short (one-line) string describing what the uninstallation action is doing (what to tell the user during
    * uninstallation).
    * 
    * @return The status message describing the uninstallation action.
    */
   @Override
   public String getUninstallStatusMessage() {
      return "  ";
   }
}
