/*
 * Checks LicenseProperties' individual validations and the Licenses database loader built on
 * isValid. Properties are set as strings by key. Each check is handed the key name to inspect and
 * returns a boolean or a status constant.
 */
package com.obnero.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obnero.licensing.util.HostUtils;
import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Platform;

/** The checks of a licence's properties, and the licence database that rests on them. */
public class LicensePropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void noLicenceIsValidBecauseNoSignatureCanBeVerified() {
        // isValid first reports the missing signature key, and getErrorMessage gives the reason
        // from the last check.
        LicenseProperties p = new LicenseProperties();
        p.setProperty("serial_number", "S-1");
        p.setProperty("product", "dratafen.suite");
        assertFalse(p.isValid());
        assertEquals(I18n.get("error.license.keyMissing", "obnero.license.signature"), p.getErrorMessage());
        // With a signature present but unverifiable, the licence stays invalid and the reason
        // changes to match.
        p.setProperty("obnero.license.signature", "c2lnbmF0dXJl");
        assertFalse(p.isValid());
        assertEquals(I18n.get("error.license.signature.unverifiable"), p.getErrorMessage());
    }

    @Test
    public void databaseWithAnInvalidLicenceDoesNotLoad() throws Exception {
        File db = tmp.newFile("dratafen.licenses");
        FileWriter w = new FileWriter(db);
        // The database format: license blocks of key=value lines inside a licenses element. This
        // licence has no signature, so loading fails.
        w.write("<licenses>\n<license>\nserial_number=S-2\nproduct=dratafen.suite\n</license>\n</licenses>\n");
        w.close();
        try {
            new Licenses(db);
            fail("an invalid licence was loaded");
        } catch (IOException e) {
            // The IOException names the serial number of the licence that failed.
            assertTrue(e.getMessage(), e.getMessage().contains("S-2"));
        }
        // A missing file loads as an empty database rather than failing.
        assertEquals(0, new Licenses(new File(tmp.getRoot(), "absent.licenses")).size());
    }

    @Test
    public void hostAndOperatingSystemCodes() {
        LicenseProperties p = new LicenseProperties();
        // A null key name gives NULL_ARGUMENT, and a key that is not set gives HOST_MISSING.
        assertEquals(LicenseProperties.NULL_ARGUMENT, p.validateHost(null));
        assertEquals(LicenseProperties.HOST_MISSING, p.validateHost("hosts"));
        // A name under the reserved .invalid domain never names this machine, so it cannot match.
        p.setProperty("hosts", "elsewhere.invalid");
        assertEquals(LicenseProperties.HOST_NOT_VALID, p.validateHost("hosts"));
        // A comma-separated list with spaces after the comma. One entry among this host's valid
        // names is enough to pass.
        p.setProperty("hosts", "elsewhere.invalid, " + HostUtils.getValidHostNames().first());
        assertEquals(LicenseProperties.VALID, p.validateHost("hosts"));

        assertEquals(LicenseProperties.OS_MISSING, p.validateOperatingSystem("os"));
        p.setProperty("os", "plan9");
        assertEquals(LicenseProperties.OS_NOT_VALID, p.validateOperatingSystem("os"));
        // The current operating system's name, upper-cased, is accepted as one entry of the list.
        p.setProperty("os", "plan9," + Platform.getOSName().toUpperCase());
        assertEquals(LicenseProperties.VALID, p.validateOperatingSystem("os"));
    }

    @Test
    public void expiryAndIssueDates() {
        LicenseProperties p = new LicenseProperties();
        // An absent expiry date counts as not expired, while an absent issue date counts as not
        // valid.
        assertFalse("no expiry date never expires", p.isDateExpired("expiry"));
        assertFalse("an issue date is required", p.isIssueDateValid("issued"));
        // Dates are written as year/month/day. 2000/01/01 is in the past, so it has expired and is
        // a valid issue date.
        p.setProperty("expiry", "2000/01/01");
        p.setProperty("issued", "2000/01/01");
        assertTrue(p.isDateExpired("expiry"));
        assertTrue(p.isIssueDateValid("issued"));
        p.setProperty("expiry", "2999/12/31");
        p.setProperty("issued", "2999/12/31");
        assertFalse(p.isDateExpired("expiry"));
        assertFalse("an issue date in the future", p.isIssueDateValid("issued"));
        // A day.month.year date is not read, and the expiry check treats it as already passed.
        p.setProperty("expiry", "31.12.2999");
        assertTrue("an unreadable date counts as passed", p.isDateExpired("expiry"));
    }
}
