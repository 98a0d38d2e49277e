/*
 * Checks Platform's operating-system and architecture names against the os.name and os.arch
 * properties of the machine running the test. It also checks that OS.getOS maps sample name and
 * version pairs to fixed names.
 */
package com.obnero.licensing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.obnero.licensing.util.os.OS;

/** The platform classes name the operating system and architecture. */
public class PlatformTest {
    @Test
    public void namesThisMachinesOperatingSystemAndArchitecture() {
        String os = System.getProperty("os.name").toLowerCase();
        // Only Linux, Windows and Mac names are checked. Any other os.name falls back to
        // Platform's own answer, so the assertion passes trivially there. For example, "Mac OS X"
        // lowercased contains "mac" and is expected as "macosx".
        String expectedOs = os.contains("linux") ? "linux" : os.startsWith("windows") ? "windows"
                : os.contains("mac") ? "macosx" : Platform.getOSName();
        assertEquals(expectedOs, Platform.getOSName());

        String arch = System.getProperty("os.arch").toLowerCase();
        // Both "amd64" and "x86_64" are expected as "amd64", and "i386" to "i686" as "x86". Other
        // architectures, such as aarch64, fall back to Platform's answer.
        String expectedArch = (arch.equals("amd64") || arch.equals("x86_64")) ? "amd64"
                : arch.matches("x86|i[3-6]86") ? "x86" : Platform.getArchName();
        assertEquals(expectedArch, Platform.getArchName());

        assertTrue(Platform.getPhysicalProcessors() >= 1);
        assertFalse(HostUtils.getValidHostNames().isEmpty());
    }

    @Test
    public void operatingSystemNamesMapToTheirClasses() {
        assertEquals("windows", OS.getOS("Windows XP", "5.1").getName());
        assertEquals("solaris", OS.getOS("SunOS", "5.10").getName());
        assertEquals("hpux", OS.getOS("HP-UX", "B.11.23").getName());
        assertEquals("os390", OS.getOS("z/OS", "01.10.00").getName());
        assertEquals("macosx", OS.getOS("Mac OS X", "10.4.11").getName());
        // Plain "Mac OS" with version 9.2 maps to "unsupported", while "Mac OS X" maps to
        // "macosx".
        assertEquals("unsupported", OS.getOS("Mac OS", "9.2").getName());
    }
}
