package com.obnero.licensing.util.os;

import com.obnero.licensing.util.Logger;
import com.obnero.licensing.util.arch.Arch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * The OS class defines the common operating systems that are supported. Each
 * implementation defines multiple names that resolve to the OS based on the
 * <code>os.name</code> and <code>os.version</code> system properties. However,
 * the <code>os.name</code> must be definitive enough to override the particular
 * <code>os.version</code>.
 */
public abstract class OS
{

  private static final Logger logger = Logger.getLogger();
  /**
   * Strategy used to display a URL in a browser.
   */
  public static interface BrowserLaunchStrategy
  {
    /**
     * Display the URL provided by the host Operating System.
     * @param url the url to display to the client's broswer
     * @return whether the method was successful
     */
    public boolean displayURL(String url);
  }

  /**
   * Resolved once from the system properties on the first getCurrent call.
   */
  private static OS current;

  /** Handle to the browser launcher. May be set in subclasses as needed. */
  protected BrowserLaunchStrategy browserLauncher;

  /** The number of physical processors on the system. */
  protected static int physicalCPUCount = -1;

  /** The number of online processors on the system. */
  protected static int onlineCPUCount = -1;

  /** The total number of processors on the system. */
  protected static int totalCPUCount = -1;

  /**
   * The operating system's hostname or null if one is not set.
   */
  protected static String hostname = null;

  /** List of OS classes. */
  private static final OS[] list = {
      new Windows(),
      new Solaris(),
      new Linux(),
      new AIX(),
      new HPUX(),
      new OS390(),
      new MacOsX()};

  /** The default unsupported OS. */
  private static final OS unsupported = new Unsupported();

  /**
   * Gets the current OS based on the system properties, <code>os.name</code> and
   * <code>os.version</code>.
   * @return the operating system object that matches the running OS
   */
  public static OS getCurrent()
  {
    if (current == null)
    {
      current = getOS(System.getProperty("os.name"),
        System.getProperty("os.version"));
    }
    return current;
  }

  /**
   * Returns the OS object based on the given <code>os.name</code> and
   * <code>os.version</code> values.
   * @return the operating system object
   */
  public static OS getOS(String name, String version)
  {
    OS os;

    // Lowercased here so every matches() receives lowercase text. A null name or version throws
    // NullPointerException.
    String name_lc = name.toLowerCase();
    String version_lc = version.toLowerCase();

    // The first match in list order wins, so entry order decides between implementations whose
    // names overlap.
    for (int i = 0; i < list.length; i++)
    {
      os = list[i];
      if (os.matches(name_lc, version_lc))
      {
        return os;
      }
    }

    // The unmatched pair is logged in its original case. All unmatched systems share one
    // Unsupported instance.
    logger.warning(OS.class, "error.os.unsupportedOS", null, new StringBuffer().append(name).append("/").append(version).toString());

    // Not found
    return unsupported;
  }

  /** The OS's extension to be used for executable files (such as .exe on Windows). */
  protected final String exeExtension;

  /**
   * The default extension for executable files.
   */
  private static final String DEFAULT_EXE_EXTENSION = ".bin";

  /**
   * Base constructor that sets the exeExtension to ".bin".
   */
  protected OS()
  {
    this(DEFAULT_EXE_EXTENSION);
  }

  /**
   * Pass in an extension for executable files (such as .exe on Windows).
   * @param ext the extension including the dot (.)
   */
  protected OS(String ext)
  {
    // The extension, including its dot, is appended verbatim to the hostinfo resource path and the
    // temp file suffix.
    exeExtension = ext;
  }

  /**
   * Sets the strategy that will be used to launch the browser.
   * @param browserLauncher the browser launch strategy
   */
  public void setBrowserLaunchStrategy(BrowserLaunchStrategy browserLauncher)
  {
    this.browserLauncher = browserLauncher;
  }

  /**
   * Get the OS name.
   * @return the OS name
   */
  public abstract String getName();

  /**
   * Returns true if the OS matches the running OS.
   * @param name the operating system name (lower case)
   * @param version the operating system version (lower case)
   * @return true if the OS matches; otherwise, returns false
   */
  protected abstract boolean matches(String name, String version);

  /**
   * Return the number of physical processors of the machine.
   */
  public int getPhysicalProcessors()
  {
    // The counts are static and shared by all OS instances, and -1 means not computed. A count
    // that getProcessorsImpl leaves at -1 is recomputed on every call. The same applies to the two
    // getters below.
    if (physicalCPUCount == -1)
    {
      getProcessorsImpl();
    }
    return physicalCPUCount;
  }

  /**
   * Return the number of online processors of the machine.
   */
  public int getOnlineProcessors()
  {
    if (onlineCPUCount == -1)
    {
      getProcessorsImpl();
    }
    return onlineCPUCount;
  }

  /**
   * Return the total number of processors of the machine.
   */
  public int getTotalProcessors()
  {
    if (totalCPUCount == -1)
    {
      getProcessorsImpl();
    }
    return totalCPUCount;
  }

  /**
   * Implementation method which determines the processor counts of the machine.
   */
  protected abstract void getProcessorsImpl();

  /**
   * Get the hostname.  If the host OS has trouble indicating the host name,
   * it will return a null value.
   */
  public abstract String getHostName();

  /**
   * Get an environment variable.
   * @param name variable name
   * @return the value or null if it doesn't exist
   */
  public String getEnv(String name)
  {
    Environment e = Environment.getInstance();
    if (e.hasEnv(name))
    {
      return e.getEnv(name);
    }
    else
    {
      return null;
    }
  }

  /**
   * Get the command to list environment variables.
   * @return the command tokens or null if they don't exist
   */
  protected abstract String[] getEnvCommand();

  /**
   * Display the URL provided by the host Operating System.
   * @param url the url to display to the client's broswer
   * @return whether the method was successful
   */
  public boolean displayURL(String url)
  {
    // Throws NullPointerException if no strategy has been set.
    return this.browserLauncher.displayURL(url);
  }

  /**
   * Returns the name of the current OS.
   */
  public String toString()
  {
    return getName();
  }

  /**
   * Copies the entire contents of the input stream to the output stream. Will
   * also close both streams when done.
   *
   * @param stmOut stream to which content should be written
   * @param stmIn stream from which content shall be read
   * @throws IOException if any exception occurs
   */
  protected static void copy(final InputStream stmIn, final OutputStream stmOut) throws IOException
  {
    // Both streams are closed on every path, even when reading or writing throws. Close failures
    // are only logged, so they never hide the copy's own exception.
    try
    {
      final byte[] buf = new byte[1024];
      int r;
      while ((r = stmIn.read(buf)) != -1)
      {
          stmOut.write(buf, 0, r);
      }
    }
    finally
    {
      try
      {
        stmIn.close();
      }
      catch (IOException ie)
      {
        // ignored
        logger.debug(OS.class, "Ignoring error on input stream close", ie);
      }
      try
      {
        stmOut.close();
      }
      catch (IOException ie)
      {
        // ignored
        logger.debug(OS.class, "Ignoring error on output stream close", ie);
      }
    }
  }

  /**
   * Reads the contents of a file and returns a String object.
   * @param filename the path to the file
   * @return the contents of the file, or an empty string if it could not be read
   */
  protected static String readFile(String filename)
  {
    // Returns an empty string for a missing or unreadable file. If reading fails partway, the text
    // read so far is returned. Callers cannot tell an error from an empty file except through the
    // log.
    StringBuffer sbResults = new StringBuffer();
    File file = new File(filename);
    if (file.isFile() && file.canRead())
    {
      try
      {
        Reader stdoutReader = new FileReader(file);
        char[] inputBuffer = new char[1024];

        int r;
        while ((r = stdoutReader.read(inputBuffer)) != -1)
        {
          sbResults.append(inputBuffer, 0, r);
        }

        stdoutReader.close();
      }
      catch (FileNotFoundException e)
      {
        logger.error(OS.class, "error.os.fileDoesNotExists", e, filename);
      }
      catch (IOException e)
      {
        logger.error(OS.class, "error.os.errorReadingFile", e, filename);
      }
    }
    else
    {
      logger.error(OS.class, "error.os.errorReadingFile", null, filename);
    }
    return sbResults.toString();
  }

  /**
   * Convenience method to execute the command and return the result to standard
   * out.
   * @param cmnd the command to execute
   * @return the result of the command, or an empty string if it could not be executed
   */
  protected static String executeCommand(String[] cmnd)
  {
    Process process = null;
    StringBuffer sbResults = new StringBuffer();

    try
    {
      // Only standard output is read. Returns what was read before any failure, or an empty string
      // if exec itself fails.
      process = Runtime.getRuntime().exec(cmnd);
      Reader stdoutReader = new InputStreamReader(process.getInputStream());
      char[] inputBuffer = new char[1024];

      int r;
      while ((r = stdoutReader.read(inputBuffer)) != -1)
      {
        sbResults.append(inputBuffer, 0, r);
      }
    }
    catch (IOException e)
    {
      logger.warning(OS.class, "error.os.cannotExecuteCommand", e, cmnd[0]);
    }
    finally
    {
        if (process != null) {
            // The process is destroyed on every path once started.
            process.destroy();
        }
    }

    return sbResults.toString();
  }

  /**
   * Extracts the hostinfo binary that is included in the jar.
   *
   * @param os The name of the operating system
   * @param arch The name of the operating system's architecture
   *
   * @return The hostinfo file if successful.
   *
   * @throws Exception if the required files were not found in the jar or the
   * file could not be written out to the filesystem
   */
  protected File extractHostInfo(String os, String arch) throws Exception
  {
    if (os == null || os.trim().length() == 0)
    {
      throw new Exception("OS name is null or empty");
    }

    if (arch == null || arch.trim().length() == 0)
    {
      throw new Exception("Architecture name is null or empty");
    }

    // For example, os "linux", arch "x86" and extension ".bin" give "/bin/linux/x86/hostinfo.bin".
    StringBuffer sb = new StringBuffer("/bin/");
    sb.append(os).append("/").append(arch).append("/hostinfo").append(exeExtension);
    // The leading '/' resolves the path from the classpath root, whatever the subclass's package.
    InputStream stmIn = getClass().getResourceAsStream(sb.toString());

    if (stmIn == null)
    {
      throw new Exception(sb.toString() + " not found in the classpath");
    }

    // Write the file out to a temporary location
    final File file = File.createTempFile("hostinfo", exeExtension);

    // This is a backstop only. getHostInfoData deletes the file as soon as it has run.
    file.deleteOnExit();
    copy(stmIn, new FileOutputStream(file));

    return file;
  }

  /** Cached information from the hostinfo executable. */
  private String hostinfoData;

  /** Gets the lazily-cached hostinfo data. */
  protected String getHostInfoData() throws Exception
  {
    File tmpFile = null;
    // The data is cached per instance. An exception leaves it null, so the next call retries.
    // Empty output is cached as an empty string and not retried.
    if (hostinfoData == null)
    {
      try
      {
        tmpFile = extractHostInfo(getName(), Arch.getCurrent().getName());
        hostinfoData = OS.executeCommand(new String[] {tmpFile.getAbsolutePath()});
      }
      finally
      {
        // The extracted binary is deleted whether or not running it succeeded.
        if (tmpFile != null)
        {
          tmpFile.delete();
        }
      }
    }
    return this.hostinfoData;
  }

}
