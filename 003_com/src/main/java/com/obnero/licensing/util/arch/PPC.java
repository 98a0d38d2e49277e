package com.obnero.licensing.util.arch;

/**
 * The PowerPC architecture.
 */
class PPC extends Arch
{
  /** The architecture name */
  public static final String ARCH_NAME = "ppc";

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
    return arch.startsWith("ppc") || arch.startsWith("power");
  }
}
