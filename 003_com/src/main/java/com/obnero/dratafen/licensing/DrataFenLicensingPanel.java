/*
 * Extends the library licensing panel with a license type column and an expiry column. Its
 * purchase, evaluation and product links come either from the resource bundle or from the caller.
 * main is a manual test that shows the panel in a modal dialog for the license file named by its
 * first argument.
 */
package com.obnero.dratafen.licensing;

import com.obnero.licensing.Licenses;
import com.obnero.licensing.swing.DefaultPropertyColumn;
import com.obnero.licensing.swing.LicensingPanel;

import java.awt.GridLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The GUI panel to configure licenses. 
 * <p>
 * @see LicensingPanel
 */
public class DrataFenLicensingPanel extends LicensingPanel 
{

/**
 * Constructs a new licensepanel.
 */
public DrataFenLicensingPanel(Licenses licenses)
{
    this(licenses, 
        DrataFenLicensingResource.getString("licPanelURLBuy"),
        DrataFenLicensingResource.getString("licPanelURLEval"),
        DrataFenLicensingResource.getString("licPanelURLProd"));
}


public DrataFenLicensingPanel(Licenses licenses, 
                            String buyUrlString,
                            String evalUrlString,
                            String prodUrlString)
{
    super(licenses, buyUrlString, evalUrlString, prodUrlString);

    // The column list is read from the superclass, extended and set back, so the two new columns
    // follow the existing ones.
    Vector v = getPropertyColumnList();
    v.add(new DefaultPropertyColumn("type", DrataFenLicensingResource.getString("DrataFenLicensingPanel.heading.type")));
    v.add(new ExpiryPropertyColumn());

    setPropertyColumnList(v);
    setParameterizedBuyURL(false);
    setBuyAlways(true);
}


public static void main(String[] argv)
{
    LicensingPanel p = null;

    try
    {
        p = new DrataFenLicensingPanel( new Licenses(new File(argv[0])),
            "http://www.vim.org",
            "http://www.toronto.com",
            "http://java.vendor.example");
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }

    //test
    JDialog dialog = new JDialog((JFrame)null);
    dialog.getContentPane().setLayout(new GridLayout(1,1));
    dialog.setModal(true);

    dialog.setTitle("Test Licensing Panel");
    dialog.getContentPane().add(p, 0);
    dialog.pack();
    // setVisible blocks until the modal dialog is closed, after which the process exits.
    dialog.setVisible(true);

    System.exit(0);
}

}
