package com.obnero.licensing.util.arch;

import com.obnero.licensing.util.PropertyUtils;

/**
 * The Arch class defines the processor architectures that are known. Each
 * implementation matches the names of the <code>os.arch</code> system
 * property that resolve to it.
 */
public abstract class Arch
{
  /** Resolved once from the system property on the first getCurrent call. */
  private static Arch current;

  /** List of Arch classes; the first match wins. */
  private static final Arch[] list = {
      new Sparc(),
      new AMD64(),
      new X86(),
      new PPC()};

  /**
   * Gets the current architecture based on the system property
   * <code>os.arch</code>.
   * @return the matching architecture, or an unsupported one named after
   * <code>os.arch</code>
   */
  public static Arch getCurrent()
  {
    if (current == null)
    {
      String arch = System.getProperty("os.arch").toLowerCase();
      for (int i = 0; i < list.length && current == null; i++)
      {
        if (list[i].matches(arch))
        {
          current = list[i];
        }
      }
      if (current == null)
      {
        current = new Unsupported(arch);
      }
    }
    return current;
  }

  /**
   * @return the architecture name
   */
  public abstract String getName();

  /**
   * @param arch the lower-case <code>os.arch</code> value
   * @return true if the value names this architecture
   */
  protected abstract boolean matches(String arch);

  /**
   * Reads the processor counts from the output of the hostinfo utility.
   * @param str the hostinfo output
   * @return the physical, online and total counts; -2 marks a count that
   * could not be read as a positive number
   */
  public int[] parseCPUInfo(String str)
  {
    int online = PropertyUtils.readPropertyInt(str, "OnlineProcessors", "=");
    int total = PropertyUtils.readPropertyInt(str, "ConfiguredProcessors", "=");
    online = (online > 0) ? online : -2;
    total = (total > 0) ? total : -2;
    return new int[] {online, online, total};
  }

  /** Returns the architecture name. */
  public String toString()
  {
    return getName();
  }
}
