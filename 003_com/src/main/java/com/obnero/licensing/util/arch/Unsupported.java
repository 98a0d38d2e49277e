package com.obnero.licensing.util.arch;

/**
 * An architecture that no other class matches, named after its
 * <code>os.arch</code> value.
 */
class Unsupported extends Arch
{
  private final String name;

  Unsupported(String name)
  {
    this.name = name;
  }

  /**
   * @return the lower-case <code>os.arch</code> value
   */
  public String getName()
  {
    return name;
  }

  /** Never matches: this architecture is chosen when no other one matches. */
  protected boolean matches(String arch)
  {
    return false;
  }
}
