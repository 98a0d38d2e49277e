package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * The verify flag makes the check run on a forward visit and be skipped once on the next visit
 * after it has already moved forward.
 */
public class VerifyVersionPanel extends CustomCodePanel {

   private boolean verify = true;

   public String getTitle() {
      return ResourceManager.getInstance().getString("verifyversion.title");
   }

   /**
      Disables the Next and Previous buttons. If the verification has already
      moved on, the verify flag is reset and the panel is skipped.

      @param proxy The CustomCodePanelProxy that is now visible.
   */
   public boolean setupUI(CustomCodePanelProxy proxy) {

      // Disable the Next and Previous buttons so we can verify our
      // version data before moving on.

      GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
      guiAccess.setNextButtonEnabled(false);
      guiAccess.setPreviousButtonEnabled(false);

      // Returning false skips this panel. The flag is reset so that the visit after that runs the
      // check again.
      if (verify) {
         return true;
      } else {
         verify = true;
         return false;
      }
   }

   /**
      Checks whether the parent directory of $OBNERO_UNINSTALLER$ (the common
      location for uninstallers for this product) conflicts with an existing install.
      On a conflict, asks the user whether to continue; answering No takes the user
      back to the previous panel. Otherwise, clears the verify flag and takes the
      user forward to the next panel.
   */
   public void panelIsDisplayed() {

      // Ask the module manager whether the uninstaller directory conflicts
      // with an existing install.

      ModuleManager moduleManager = ModuleManager.getInstance();
      // The conflict test uses the parent directory of the substituted uninstaller path, not the
      // path itself.
      File file = new File(customCodePanelProxy.substitute("$OBNERO_UNINSTALLER$"));
      boolean isInstallConflict = moduleManager.isInstallConflict(file.getParentFile());

      if (isInstallConflict) {
         // Tell the user about the conflict and give them a Yes or No choice. If they
         // answer No, we take them back to the previous panel; otherwise we go on.

         int status;
         StringBuffer text = new StringBuffer();
         ResourceManager resManager = ResourceManager.getInstance();

         text.append(resManager.getString("verifyversion.error.badpath.label"));
         text.append("\n\n");
         text.append(resManager.getString("verifyversion.error.badpath.text"));

         status = JOptionPane.showConfirmDialog(this,
                                                text.toString(),
                                                resManager.getString("verifyversion.error.badpath.title"),
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE);
         // Only an explicit No goes back. Closing the dialog returns CLOSED_OPTION and goes on to
         // the next panel, the same as Yes.
         if (status == JOptionPane.NO_OPTION) {
            // Get the GUIAccess class so we can goPrevious().
            GUIAccess guiAccess;
            guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
            guiAccess.goPrevious();

            return;
         }
      }

      // Cleared before goNext so that when the user comes back to this panel, setupUI skips it
      // instead of running the check again.
      verify = false;

      // Now we can go to the next panel.
      GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
      guiAccess.goNext();
   }

}
