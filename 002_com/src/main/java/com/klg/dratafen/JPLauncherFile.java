package com.klg.dratafen;

import com.klg.dratafen.configurations.AbstractConfiguration;
import com.klg.dratafen.configurations.AbstractConfigurationManager;
import com.klg.dratafen.configurations.ConfigurationLoadException;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.raldaro.dratafen.support.jplfile.JplFileGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Class to handle launcher files.
 */
public class JPLauncherFile {

  // Supported version info
  public static final float MINIMUM_SUPPORTED_VERSION = (float)2.0;
  
  /**
   * Both limits are 2.0, so only a jpl_version that parses to 2.0, such as "2" or "2.00", is
   * accepted.
   */
  public static final float CURRENT_SUPPORTED_VERSION = (float)2.0;
  
  /**
   * DrataFen versions are compared with the dots removed: "6.0.0" is 600 and "7.0.3" is 703, and
   * both limits are inclusive.
   */
  public static final int MINIMUM_SUPPORTED_DRATAFEN_VERSION = 600;

  public static final int CURRENT_SUPPORTED_DRATAFEN_VERSION = 703;

  public static final String MINIMUM_SUPPORTED_DRATAFEN_VERSION_STRING = "6.0.0";

  /** Holds the full path of the last JPL file read or written. */
  public static String filename;

  /** Reads the specified JPL file.
   * @param filename The name of the JPL file to read.
   * @exception JPLauncherFileException If an error occurs reading the JPL file.
   * @exception ConfigurationLoadException If an error occurs while "loading"
   *     the JPL file.
   * @returns a RunSettings object containing the settings loaded from the
   * JPL file, or null if the file cannot be read.
   */
  public static RunSettings readFile(String filename)
    throws JPLauncherFileException, ConfigurationLoadException
  {
    JPResourceManager res = JPResourceManager.getInstance();
    // A null name throws, while a missing, unreadable or non-regular file returns null.
    if (filename == null) {
      throw new JPLauncherFileException(res.getLabel("JPLNoFilenameSpecified"));
    }

    File file = new File(filename);
    if (!file.exists() || !file.canRead() || !file.isFile()) {
      return null;
    }
    // If the canonical path fails, the previous filename stays. The field is set even when loading
    // fails later.
    try {
      // remember the full pathname
      JPLauncherFile.filename = file.getCanonicalPath();
    }
    catch (IOException ie) {
    }

    int type = JplFile.getJplFileType(filename);
    JplFile jpl = JPConsole.instance.createJplFile(filename, type);
    // A format error means an obsolete file; any other load failure is reported as unparsable.
    try {
      jpl.load();
    }
    catch (JplFileFormatException fe) {
      throw new JPLauncherFileException(res.getLabel("JPLObsolete"));
    }
    catch (Exception e) {
      throw new JPLauncherFileException(res.getLabel("JPLUnableToParseDocument"));
    }

    RunSettings runSettings = new RunSettings();

    try {

      // Work out if we can load this file.
      String jplVersion = jpl.getProperty("jpl_version");
      if (jplVersion != null) {
        jplVersion = jplVersion.trim();
      }

      if (!versionIsValid(jplVersion)) {
        throw new JPLauncherFileException(res.getMessage("JPLUnsupportedDocumentVersion", new Object[] { new Float(MINIMUM_SUPPORTED_VERSION), new Float(CURRENT_SUPPORTED_VERSION) }));
      }

      // get the dratafen version for later
      String main_version_str = jpl.getProperty("dratafen_version").trim();
      // A missing dratafen_version fails on trim and surfaces as JPLUnableToImportDocument. Removing
      // dots turns "7.1" into 71, which is below the minimum.
      StringBuffer buf = new StringBuffer(main_version_str);
      int i = buf.indexOf(".");
      while (i != -1) {
        buf.deleteCharAt(i);
        i = buf.indexOf(".");
      }

      int main_version = Integer.parseInt(buf.toString());
      if (main_version < MINIMUM_SUPPORTED_DRATAFEN_VERSION || main_version > CURRENT_SUPPORTED_DRATAFEN_VERSION) {
          throw new JPLauncherFileException(res.getMessage("JPLUnsupportedDrataFenVersion", new Object[] { MINIMUM_SUPPORTED_DRATAFEN_VERSION_STRING }));
      }

      // If we get here, then we can now continue to load the settings.

      // Load the configuration. Note... in the first instance we bypass 
      // configuration modification checks.
      AbstractConfiguration configuration = null;
      AbstractConfigurationManager configMgr = null;
      // Any value other than "true" after trimming selects the J2EE manager.
      boolean isApplication = "true".equals(jpl.getProperty("-jp_is_application").trim());
      if (isApplication) { //is standalone 
          configMgr = J2SEConfigurationManager.getInstance();
          configuration = configMgr.loadConfigurationFromJPL(jpl, false);
      } else {
          configMgr = J2EEConfigurationManager.getInstance();
          configuration = configMgr.loadConfigurationFromJPL(jpl, false);
      }
      // Run settings are read and configurations committed only when a configuration came back.
      if (configuration != null) {
        // Read the jpl properties (analysis, etc)
        runSettings.getJplValues(jpl);
        configMgr.commitConfigurations();
      } else {
          throw new ConfigurationLoadException();
      }
        
    } catch (JPLauncherFileException e) {
        // Rethrown unchanged, so their specific messages are not replaced by the generic one
        // below.
        throw e;
    } catch (ConfigurationLoadException e) {
        throw e;
    } catch (Exception e) {
      throw new JPLauncherFileException(res.getLabel("JPLUnableToImportDocument"));
    }

    return runSettings;
  }


  /** Writes the properties to the given file
   * @param filename the full path of the jpl file to write.
   * @param runSettings the run settings to save.
   * @exception JPLauncherFileException on error
   */
  public static void writeFile(String filename, RunSettings runSettings)
    throws JPLauncherFileException
  {
    // The active configuration goes into the table before the run settings. The filename is
    // recorded only after generation succeeds.
    try {
      Hashtable table = new Hashtable();

      // Add the settings for the app type
      if (runSettings.isJ2SE()) {
        // Access the standard settings via the standalone configuration manager
        AbstractConfigurationManager manager = J2SEConfigurationManager.getInstance();
        // Save the active configuration to the hashtable
        manager.saveActiveConfigurationToProperties(table);
      }
      else {

        // Access the j2ee settings via the j2ee configuration manager
        AbstractConfigurationManager manager = J2EEConfigurationManager.getInstance();
        // Save the active configuration to the hashtable
        manager.saveActiveConfigurationToProperties(table);
      }

      // Set the values for the given run settings in the hashtable
      runSettings.setJplValues(table);

      // write the JPL file
      (new JplFileGenerator(filename, table, JPConsole.instance.getJplFilterPropertyName(runSettings.getFunction()))).generate(true, JPConsole.instance.getJplAnalysisProperties(runSettings.getFunction()), JPConsole.instance.getJplConsoleProperties(runSettings.getFunction()));

      // remember the filename
      JPLauncherFile.filename = filename;
    }
    catch (IOException ioe) {
      // The detail message follows after a blank line.
      throw new JPLauncherFileException(JPResourceManager.getInstance().getLabel("JPLUnableToCreateDocument") + "\n\n" + ioe.getMessage());
    }
    catch (Exception e) {
      throw new JPLauncherFileException(JPResourceManager.getInstance().getLabel("JPLUnableToExportDocument") + "\n\n" + e.getMessage());
    }
  }
  
  
  /**
   * Null or unparsable text is invalid, and the range is inclusive.
   */
  private static boolean versionIsValid(String versionNumber) {
    if (versionNumber == null) {
      return false;
    }
    try {
      float version = Float.valueOf(versionNumber).floatValue();
      return (version >= MINIMUM_SUPPORTED_VERSION) && (version <= CURRENT_SUPPORTED_VERSION);
    } catch (Exception e) {
      return false;
    }
  }
}
