package com.klg.dratafen.licenseui;

import com.obnero.dratafen.licensing.DrataFenLicensingPanel;
import com.obnero.dratafen.licensing.DrataFenLicensingResource;
import com.obnero.licensing.Licenses;
import com.obnero.licensing.util.I18n;

import java.awt.event.ActionEvent;

 /**
  * A licensing panel that tells a LicenseChangeListener after licenses are added or removed, and
  * then resets the buy button text and the buy and evaluation URLs.
  */
 public class ConsoleLicensingPanel extends DrataFenLicensingPanel {
 
     private LicenseChangeListener mLicenseChangeListener;
     
     /**
      * Create a license panel for the given licenses.
      */
     public ConsoleLicensingPanel(Licenses licenses, LicenseChangeListener licenseChangeListener)
     {
         super(licenses);
         mLicenseChangeListener = licenseChangeListener;
         
         // This runs after super so the buy text and URLs set here replace the base panel's
         // values.
         updateButtons();
     }
 
     public void actionPerformed(ActionEvent evt) {
 
         // The superclass handles the event first, so the listener sees the updated licenses. The
         // listener must not be null.
         super.actionPerformed(evt);
         Object source = evt.getSource();
 
         // if a change has been made to the licenses, notify the listener
         // so it can refresh itself.
         if (source == addButton || source == removeButton) {
 		    mLicenseChangeListener.licenseChanged();
             updateButtons();
         }
     }
 
     private void updateButtons() {
 
 	    buyButton.setText(I18n.get("button.buy"));
 
         setBuyURL(DrataFenLicensingResource.getString("licPanelURLBuy"));
         setEvalURL(DrataFenLicensingResource.getString("licPanelURLEval"));
     }
 }
