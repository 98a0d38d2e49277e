package com.obnero.licensing.util.os;

/**
 * The environment variables of this process.
 */
public class Environment
{
  private static final Environment instance = new Environment();

  private Environment()
  {
  }

  /** Returns the environment of this process. */
  public static Environment getInstance()
  {
    return instance;
  }

  /** Returns true if the variable is set. */
  public boolean hasEnv(String name)
  {
    return System.getenv(name) != null;
  }

  /** Returns the value of the variable, or null if it is not set. */
  public String getEnv(String name)
  {
    return System.getenv(name);
  }
}
