package com.obnero.licensing.util.arch;

/**
 * The 64-bit x86 architecture.
 */
class AMD64 extends Arch
{
  /** The architecture name */
  public static final String ARCH_NAME = "amd64";

  /**
   * @return the architecture name
   */
  public String getName()
  {
    return ARCH_NAME;
  }

  /** {@inheritDoc} */
  protected boolean matches(String arch)
  {
    return arch.equals("amd64") || arch.equals("x86_64");
  }
}
