/*
 * Sparc architecture support that derives processor counts from a property-style string and trims
 * the physical count using the output of /usr/sbin/psrinfo -p. parseCPUInfo reads OnlineProcessors
 * into both the physical and online slots and ConfiguredProcessors into the total slot, then calls
 * psrinfo to cap the physical value. Any count that is not positive is logged and replaced by -2.
 */
package com.obnero.licensing.util.arch;

import com.obnero.licensing.util.Logger;
import com.obnero.licensing.util.PropertyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

class Sparc extends Arch
{
  private static final Logger logger = Logger.getLogger();

  /** The architecture name */
  public static final String ARCH_NAME = "sparc";
  
  /**
   * @return the architecture name
   */
  public String getName () {
    return ARCH_NAME;
  }

  /**
   * @param arch the lower-case architecture name
   * @return true if the name contains "sparc"
   */
  protected boolean matches(String arch) {
    // The name is expected in lower case, and any name containing "sparc", such as "sparcv9",
    // matches.
    return (arch.indexOf(ARCH_NAME) != -1);
  }

  /** {@inheritDoc} */
  public int[] parseCPUInfo (String str) {
    // The slots are physical, online and total, and -2 marks a count that is not valid.
    int retArray[] = {-2, -2, -2};
    retArray[0] = PropertyUtils.readPropertyInt(str, "OnlineProcessors", "=");
    retArray[1] = PropertyUtils.readPropertyInt(str, "OnlineProcessors", "=");
    retArray[2] = PropertyUtils.readPropertyInt(str, "ConfiguredProcessors", "=");

    // Cap the physical count at the number reported by psrinfo -p
    int psrinfo = psrinfo();
    // psrinfo returns 0 when it cannot get a count, so the cap applies only to a positive result;
    // for example, OnlineProcessors=8 with psrinfo reporting 2 gives a physical count of 2.
    if ((psrinfo > 0) && (retArray[0] > psrinfo))
      retArray[0] = psrinfo;

    if (retArray[1] <= 0) {
      logger.warning(this,"warn.onlineProcessors.notValid");
      retArray[1] = -2;
    }
    if (retArray[0] <= 0) {
      logger.warning(this,"warn.physicalProcessors.notValid");
      retArray[0] = -2;
    }
    if (retArray[2] <= 0) {
      logger.warning(this,"warn.totalProcessors.notValid");
      retArray[2] = -2;
    }

    return retArray;
  }

    private int psrinfo() {

        int result = 0;
        String command = "/usr/sbin/psrinfo";
        String[] cmnd = {command, "-p"};

        if (new File(command).exists()) {
            Process process = null;
            StringBuffer sbResults = new StringBuffer();

            try {
                process = Runtime.getRuntime().exec(cmnd);
                Reader stdoutReader = new InputStreamReader(process.getInputStream());
                char[] inputBuffer = new char[1024];

                int r;
                while ((r = stdoutReader.read(inputBuffer)) != -1) {
                    sbResults.append(inputBuffer, 0, r);
                }

                // The output is trimmed so that a trailing newline does not break the parse, and
                // non-numeric output leaves result at 0.
                int processors = Integer.parseInt(sbResults.toString().trim());

                if (processors > 0)
                    result = processors;

                return result;
            }
            catch (IOException e) {
                logger.warning(Sparc.class, "error.os.cannotExecuteCommand", e, cmnd[0]);
            }
            catch (NumberFormatException e) {
                logger.warning(Sparc.class, "error.invalid.number", e, cmnd[0], sbResults.toString().trim());
            }
            finally {
                // The process is destroyed whether parsing succeeded, failed or returned early at
                // 473.
                if (process != null) {
                    process.destroy();
                }
            }
        }

        return result;
    }
}
