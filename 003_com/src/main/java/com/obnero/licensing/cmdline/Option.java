package com.obnero.licensing.cmdline;

import java.io.PrintStream;

/**
 *  An option of a command line: <code>-x</code> or <code>--name</code>,
 *  optionally followed by <code>=value</code>.
 *
 **/

public class Option extends CommandItem {

  /** The one-letter name of this option. **/
  private final char shortName;

  /** The Java type of the value of this option, typically Boolean. **/
  private final Class type;

  /**
   * Creates a new option.
   *
   * @param name The long name of the new option.
   * @param shortName The one-letter name of the new option.
   * @param description The description of the new option.
   * @param aType The Java type of the value of the new option.
   **/
  public Option(String name, char shortName, String description, Class aType) {
    super(name, description);
    this.shortName = shortName;
    this.type = aType;
  }

  /** Returns the Java type of the value of this option. **/
  public Class getType() {
    return this.type;
  }

  /**
   * Does the command line item name this option? <code>-x</code> and
   * <code>--name</code> do, also when followed by <code>=value</code>.
   *
   * @param arg The command line item, starting with '-'.
   **/
  public boolean matches(String arg) {
    int sep = arg.indexOf('=');
    String option = (sep == -1) ? arg : arg.substring(0, sep);
    return option.equals("--" + this.name) || option.equals("-" + this.shortName);
  }

  /**
   * Prints the option for the usage line of a command, e.g. " [-r]".
   *
   * @param out The print stream to print the option to.
   **/
  public void print(PrintStream out) {
    out.print(" [-");
    out.print(this.shortName);
    out.print(']');
  }

  /**
   * Prints the option with its description.
   *
   * @param out The print stream to print the option to.
   * @param indent <code>true</code> to indent it as the option of a command.
   **/
  public void printDescription(PrintStream out, boolean indent) {
    String text = (indent ? "    -" : "-") + this.shortName + ", --" + this.name;
    out.print(text);
    // Pads the names so descriptions start in column 29, as for arguments.
    out.print("                             ".substring(Math.min(28, text.length())));
    out.println(this.description);
  }
}
