package com.obnero.licensing.cmdline;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  A command-line parser.
 *
 *
 **/

public class CommandParser {

  /**
   * Value returned by <code>parse</code> to indicate that only global
   * options and no command were specified.
   **/
  public static final int NO_COMMAND = -1;

  /**
   * The program name.
   */
  protected String program;

  /**
   * The global options.
   */
  protected Option[] options;

  /**
   * The list of commands.
   */
  protected Command[] commands;

  /**
   * A hashtable of commands keyed on command name
   * to allow fast access to commands.
   */
  protected HashMap map = new HashMap();


  /**
   * Creates a new instance of <code>CommandParser</code>.
   *
   * @param aProgram The program name.
   * @param theOptions The global options for this command.
   *        There must be at least one (<code>help</code>).
   * @param theCommands The list of commands for this command line parser.
   *        There must be at least one.
   */
  public CommandParser(String aProgram, Option[] theOptions, Command[] theCommands)
  {
    // Only null is rejected; empty arrays are accepted.
    if (theOptions == null) {
      throw new IllegalArgumentException("At least one global option must be specified ('help')");
    }
    if (theCommands == null) {
      throw new IllegalArgumentException("At least one command must be specified");
    }

    this.program = aProgram;
    this.options = theOptions;
    this.commands = theCommands;

    rehash();
  }


  /**
   * Recalculates the internal table used to access
   * the commands by command name.
   **/

  public void rehash() {
    // Must be called again after the commands array is replaced, since parse looks commands up
    // here and returns the index assigned below. A duplicate name throws part way through, leaving
    // the map partly filled.
    this.map.clear();
    for (int i = 0; i < this.commands.length; i++) {
      Command current = this.commands[i];
      String name = current.getName();

      // Paranoia check: the command names must be unique
      if (this.map.containsKey(name)) {
        throw new IllegalArgumentException("Duplicated command name: " + name);
      }

      current.index = i;
      this.map.put(name, current);
    }
  }


  public String getProgram() {
    return this.program;
  }

  public void setProgram(String aProgram) {
    this.program = aProgram;
  }

  /**
   * Returns the number of global options in this command line parser.
   *
   */

  public int getOptionCount() {
    return this.options.length;
  }

  /**
   * Returns the global option at index <code>i</code> in this command
   * line interface.
   *
   * @param i The index of the option to retrieve.
   */

  public Option getOption(int i) {
    return this.options[i];
  }

  /**
   * Returns the number of commands that this command line parser can parse.
   *
   */

  public int getCommandCount() {
    return this.commands.length;
  }

  /**
   * Returns the command at index <code>i</code> in this command line
   * interface.
   *
   * @param i The index of the command to retrieve.
   */

  public Command getCommand(int i) {
    return this.commands[i];
  }

  /**
   * The Java Class of the Boolean type.
   * @see java.lang.Boolean
   **/
  static Class booleanClass;

  /**
   * The Java Class of the Integer type.
   * @see java.lang.Integer
   **/
  static Class integerClass;


  /**
   * Parses one argument as an option. A value is only set
   * for boolean options.
   *
   * @param set The list of options to search.
   * @param arg The next item on the command line that is being parsed.
   */

  private static void parseOption(Option[] set, String arg) throws CommandParseException {
    if (set == null) {
      // Error codes: -1 unknown option, -2 bad boolean value, -3 unknown or disabled command, -4
      // bad or missing argument.
      throw new CommandParseException("Invalid option", -1, arg);
    }

    for (int i = 0; i < set.length; i++) {
      Option currentOption = set[i];
      if ( currentOption.matches(arg)) {
        // The value is everything after the first '=', e.g. "-verbose=false" gives "false".
        // Options of other types are matched but get no value here.
        int sep = arg.indexOf('=');
        String value = (sep == -1) ? null : arg.substring(sep + 1);

        Class optionClass = currentOption.getType();

        if (optionClass == (booleanClass != null ? booleanClass :
                            (booleanClass = CommandParser.loadClass("java.lang.Boolean")))
            ) {
          if (value != null) {
            // "true" and "false" are accepted in any case; a bare flag with no '=' means TRUE.
            if ( !"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
              throw new CommandParseException("Invalid option value", -2, value);
            }
          }
          currentOption.setValue((value == null) ? Boolean.TRUE : Boolean.valueOf(value));
        }

        return;
      }
    }
    throw new CommandParseException("Invalid option", -1, arg);
  }


  /*===========================================================================*
   * Parsing Methods.
   *===========================================================================*/

  /**
   * Parses a command line.
   *
   * @param lineArgs The arguments passed to the main method.
   * @return The index of the command that has been parsed,
   *         or NO_COMMAND if no command was specified.
   */

  public int parse(String[] lineArgs) throws CommandParseException
  {
    int currentArgument = 0;

    // First parse global options.
    while (currentArgument < lineArgs.length) {
      String current = lineArgs[currentArgument];

      // Parse global options.
      if (current.length() == 0 || current.charAt(0) != '-') {
        break; // No more global options, next must be the command.
      }
      currentArgument++;

      parseOption(this.options, current);
    }

    // Empty input, or input holding only global options, returns NO_COMMAND after those options
    // have been applied.
    if (currentArgument == lineArgs.length) {
      return NO_COMMAND;
    }

    // Verify that this command is supported.
    Command currentCommand = (Command) this.map.get(lineArgs[currentArgument++]);
    // A disabled command is rejected the same way as an unknown one.
    if (currentCommand == null || !currentCommand.isEnabled()) {
      throw new CommandParseException("Invalid command", -3, lineArgs[currentArgument - 1]);
    }


    // Parse the command's options and arguments.
    int currentIndex = 0; // Current index in the argument array;

    while (currentArgument < lineArgs.length) {
      String currentArg = lineArgs[currentArgument++];

      // After the command name, options and plain arguments may be mixed in any order.
      if (currentArg.length() > 0 && currentArg.charAt(0) == '-') {
        parseOption(currentCommand.getOptions(), currentArg);
      }
      else { // Plain arguments.
        if (currentCommand.getArguments() == null || currentCommand.getArgumentCount() == 0) {
          throw new CommandParseException("Invalid argument", -4, currentArg);
        }

        if (currentIndex < currentCommand.getArgumentCount()) { // This is the current argument value

          Argument currentArgument2 = currentCommand.getArgument(currentIndex++);

          // A list argument starts a fresh list with this value; it collects the remaining plain
          // values only when it is the last declared argument, otherwise later values fill the
          // following arguments.
          if (currentArgument2.isList()) { // A list argument collects this and the remaining args

            // Sized for the remaining command-line items, the most the list can receive.
            List values = new ArrayList(lineArgs.length - currentArgument);

            values.add(currentArg);
            currentArgument2.setValue(values);
          } else {
            Class argumentClass = currentArgument2.getType();

            if (argumentClass == (integerClass != null ? integerClass :
                                  (integerClass = CommandParser.loadClass("java.lang.Integer")))
                ) {
              try {
                // Integer-typed arguments are parsed as decimal; a non-numeric value is reported
                // as code -4.
                currentArgument2.setValue(new Integer(currentArg));
              } catch (NumberFormatException e) {
                throw new CommandParseException("Invalid integer argument", -4, currentArg);
              }
            } else {
              currentArgument2.setValue(currentArg);
            }
          }
          continue;
        } else { // Use the last one, if it is a list, then it takes the current arg
          // Values beyond the declared arguments are appended to the last one if it is a list, and
          // rejected otherwise.
          Argument currentArgument2 = currentCommand.getArgument(currentCommand.getArgumentCount() - 1);
          if (currentArgument2.isList()) {
            List values = currentArgument2.listValue();
            values.add(currentArg);
          } else {
            throw new CommandParseException("Invalid argument", -4, currentArg);
          }
          continue;
        }
      }
    }

    // A mandatory argument is missing.
    if ((currentIndex < currentCommand.getArgumentCount()) && !currentCommand.getArgument(currentIndex).isOptional()) {
      throw new CommandParseException("Invalid number of arguments", -4, null);
    }

    // The index assigned by rehash, i.e. the command's position in the commands array.
    return currentCommand.index;
  } // parse()


  /*===========================================================================*
   * Output.
   *===========================================================================*/

  /**
   * Prints out a usage message for this argument set.
   *
   * @param out The Stream used to print the message.
   */

  public void printUsage(PrintStream out) {
    out.print("Usage: ");
    out.print(this.program);
    out.println(" <global_options> <command> <command_args>");
    out.println("Valid global options:");
    out.println();

    for (int i = 0; i < this.options.length; i++) {
      this.options[i].printDescription(out, false);
    }

    out.println();
    out.println("Valid commands:");

    for (int i = 0; i < this.commands.length; i++) {
      Command current = this.commands[i];
      // Disabled commands are left out of the usage text, matching parse, which rejects them.
      if ( current.isEnabled()) {
        out.println();

        out.print(current.getName());
        for (int j = 0; j < current.getOptionCount(); j++) {
          current.getOption(j).print(out);
        }
        for (int j = 0; j < current.getArgumentCount(); j++) {
          current.getArgument(j).print(out);
        }
        out.println();

        out.println(current.getDescription());
        for (int j = 0; j < current.getOptionCount(); j++) {
          current.getOption(j).printDescription(out, true);
        }
        for (int j = 0; j < current.getArgumentCount(); j++) {
          current.getArgument(j).printDescription(out);
        }
      }
    }
  }


  /**
   * Loads the specified class.
   *
   * @param className The name of the class to load.
   * @return the loaded class.
   **/

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Turning the checked exception into an error lets the lazy class caches be filled inside
      // expressions without a try block.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


}
