package com.obnero.licensing.util.arch;

/**
 * The 32-bit x86 architecture.
 */
class X86 extends Arch
{
  /** The architecture name */
  public static final String ARCH_NAME = "x86";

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
    return arch.equals("x86") || (arch.length() == 4 && arch.charAt(0) == 'i' && arch.endsWith("86"));
  }
}
