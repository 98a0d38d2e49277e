/*
 * Menu action that opens the remote attach dialog and, unless it is cancelled, attaches to a
 * session using the dialog's run settings; under a desktop license the action starts disabled.
 */
package com.klg.dratafen;

import java.awt.event.ActionEvent;

public class AttachToSessionAction extends JPAction
{
   public static final String ACTION_NAME = "attachSession";
   public AttachToSessionAction()
   {
      super(ACTION_NAME);
      if (DrataFen.app.isUsingDesktopLicense())
      {
         setEnabled(false);
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      JPAttachToRCMDialog dialog = new JPAttachToRCMDialog();

      dialog.setVisible(true);
      cancelled = dialog.getButtonIndex() != 0;

      if(cancelled)
        return;

      Run.attachToSession(dialog.getRunSettings());
   }
}
