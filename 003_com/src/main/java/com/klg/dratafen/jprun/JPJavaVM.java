/*
 * Probes the running VM and checks a product license, writing both to a report file and signalling
 * the outcome through the exit code. The report holds the echoed first argument, then each system
 * property as a key line and a value line, then a marker line and either the validator's error
 * text or the serial number. The exit code is 0 for a valid license, INVALID_LICENSE when
 * validation returns no properties, and 1 for a wrong argument count or an I/O error.
 */
package com.klg.dratafen.jprun;

import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.LicenseProperties;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JPJavaVM
{

/**
 * Marker line separating the property pairs from the license result in the report.
 */
protected static final String LICENSE_MESSAGE_KEY =
    "$$Quest-Software-DrataFen-License-Message$$";
protected static final int INVALID_LICENSE = 10;

public JPJavaVM()
{
}

public static void main(String[] args)
{
    int exitValue = 0;

    // Expected arguments: text echoed as the first line, report path, product name, license key.
    if (args.length != 4)
    {
        System.err.println("error: invalid commandline");
        System.exit(1);
    }

    final String productName = args[2];
    final String licenseKey = args[3];

    try
    {

        // Passing false truncates any existing report instead of appending to it.
        FileWriter fwriter = new FileWriter(args[1], false);
        PrintWriter out = new PrintWriter(fwriter);

        // first line is the first argument
        out.print(args[0] + "\n");

        // std system properties
        final Set stdprops = System.getProperties().entrySet();

        for (Iterator it = stdprops.iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry)it.next();
            String key = (String)e.getKey();
            String value = (String)e.getValue();

            // Values are flattened to one line so a reader can pair each key with its value by
            // line position.
            value = value.replace('\n', ' ');

            // A substitute keeps the value line non-empty.
            if (value.length() == 0)
                value = "JP_EMPTY";

            out.print(key + "\n" + value + "\n");
        }

        // license client properties
        final LicenseValidator valObj =
            new LicenseValidator( productName,
                                  licenseKey,
                                  null,
                                  false,
                                  true,
                                  true
                                 );
        out.print(LICENSE_MESSAGE_KEY + "\n") ;
        final LicenseProperties prop = valObj.checkForValidProduct();
        if (prop == null)
        {
            final String msg = valObj.getFullErrorMessage();
            out.print(msg);
            exitValue = INVALID_LICENSE;
        }

        else
        {       
            String serialNumber = prop.getSerialNumber();
            if ( LicenseValidator.isDesktopLicense(prop) )
            {
                out.print("DrataFen local license serial: ");
                out.print(serialNumber);
                out.print("\n");
            }
            else
            {
                out.print("DrataFen serial: ");
                out.print(serialNumber);
                out.print("\n");
            }
            valObj.deleteLogFile();
        }

        out.flush();
        out.close();
    }
    catch (IOException e)
    {
        System.err.println(e.getMessage());
        e.printStackTrace();
        System.exit(1);
    }
    System.exit(exitValue);
}

}
