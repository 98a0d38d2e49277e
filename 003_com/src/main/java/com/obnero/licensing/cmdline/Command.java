package com.obnero.licensing.cmdline;

/**
 *  A command of a command line, with its options and arguments.
 *
 **/

public class Command extends CommandItem {

  /** The position of this command in its parser, set by the parser. **/
  int index;

  /** Disabled commands are neither parsed nor shown in the usage. **/
  private boolean enabled = true;

  /** The options of this command, or null. **/
  private final Option[] options;

  /** The arguments of this command, or null. **/
  private final Argument[] arguments;

  /**
   * Creates a command without options or arguments.
   *
   * @param name The name of the new command.
   * @param description The description of the new command.
   **/
  public Command(String name, String description) {
    this(name, description, null, null);
  }

  /**
   * Creates a command.
   *
   * @param name The name of the new command.
   * @param description The description of the new command.
   * @param theOptions The options of the command, or null.
   * @param theArguments The arguments of the command, or null. Only the last
   *        one may be a list.
   **/
  public Command(String name, String description, Option[] theOptions, Argument[] theArguments) {
    super(name, description);
    this.options = theOptions;
    this.arguments = theArguments;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean newValue) {
    this.enabled = newValue;
  }

  /** Returns the options, or null if the command has none. **/
  public Option[] getOptions() {
    return this.options;
  }

  /** Returns the arguments, or null if the command has none. **/
  public Argument[] getArguments() {
    return this.arguments;
  }

  public int getOptionCount() {
    return (this.options == null) ? 0 : this.options.length;
  }

  public int getArgumentCount() {
    return (this.arguments == null) ? 0 : this.arguments.length;
  }

  public Option getOption(int i) {
    return this.options[i];
  }

  public Argument getArgument(int i) {
    return this.arguments[i];
  }
}
