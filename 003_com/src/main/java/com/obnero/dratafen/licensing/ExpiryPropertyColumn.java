/*
 * Supplies the expiry column of the licensing panel, showing a license's expiry property, or a
 * localized not-available text when it has none.
 */
package com.obnero.dratafen.licensing;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.swing.PropertyColumn;

public class ExpiryPropertyColumn implements PropertyColumn
{


    public String getHeading(){ return DrataFenLicensingResource.getString("ExpiryPropertyColumn.heading");  }

    public String getValue(LicenseProperties e) 
    {
        String exp = e.getProperty("expiry");
        if ( exp == null )
            exp = DrataFenLicensingResource.getString("ExpiryPropertyColumn.value.na");
        return exp; 
    }

}
