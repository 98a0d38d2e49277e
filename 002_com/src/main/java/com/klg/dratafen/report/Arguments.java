/*
 * Parses command-line style options of the form -name or -name=value against typed argument
 * definitions held per instance, and reports missing or bad options. Callers first register
 * options with add, addString or addSelection (adding choices to a selection), then call
 * processArgs, then read results with getIntValue or getStringValue. Before parsing, transformArgs
 * can splice in lines read from a file named by a name=path entry. The help string, program name
 * and preamble are static, so every instance shares them when printing usage or errors.
 */
package com.klg.dratafen.report;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.Print;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Class to process (command-line or otherwise) arguments
 */
public class Arguments {
  private final static Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());
  /**
   * Static, so one value serves all instances; when non-null, error() prints it after the message
   * instead of the usage list.
   */
  static String help_string = null;
  /**
   * Sentinel: an int argument created with this default becomes required, and an int value that
   * was never given stays at it.
   */
  public final static int NoValue = -1;

  public static void setHelpString(String str) {
    help_string = str;
  }

  /**
   * When non-null, error() prefixes non-empty messages with this name and a colon.
   */
  static String program_name = null;

  public static void setName(String str) {
    program_name = str;
  }

  /**
   * Printed by usage() after any message and before the documented arguments.
   */
  static String program_preamble = null;

  public static void setPreamble(String str) {
    program_preamble = str;
  }

  /**
   * Replaces the last "arg_file=path" argument with the arguments read from that file,
   * dropping any other occurrences of it.
   */
  public static String[] transformArgs(String[] argv, String arg_file) {
    INIT_LOG.fine("looking for -jp_input arg");
    // Matched as a prefix, so with arg_file "f" the entry "f=a.txt" matches but a bare "f" does
    // not.
    String to_search_with_file = arg_file + "=";

    //Pre-process argument list
    List to_remove = new ArrayList(argv.length);

    //Loop thru and find all the arg names
    for (int i = 0; i < argv.length; i++) {
      if (argv[i].startsWith(to_search_with_file)) to_remove.add(Integer.valueOf(i));
    }
    //Only grab the last one
    int num_to_remove = to_remove.size();
    // Without a match the same array object is handed back.
    if (num_to_remove == 0) return argv; //no arguments to remove (likely)
    else if (num_to_remove > 1) {
      Print.warning(JPResourceManager.getInstance().
              getMessage("argMultipleArgWarning", arg_file));
    }
    INIT_LOG.fine("found -jp_input arg");

    // Only the last occurrence is expanded; earlier ones are simply dropped.
    Object[] read_args = expandArgs(argv[((Integer) to_remove.get(num_to_remove - 1)).intValue()], arg_file);
    // Example: argv {"a", "f=x", "b", "f=y"} with two lines read from y gives length 4 - 2 + 2 =
    // 4.
    String[] transformed_args = new String[argv.length - to_remove.size() + read_args.length];

    //dump all the args, removing the flagged ones; the last one is replaced by the expanded ones.
    int removal_index = 0;
    int out = 0;
    int j = 0;
    int k = 0;
    Iterator iter = to_remove.iterator();
    // to_remove is non-empty here, so this first next() has an element; its indexes ascend in scan
    // order, letting one pass walk argv and the flag list together.
    Integer flag = (Integer) iter.next();
    j = flag.intValue();
    // Tracing {"a", "f=x", "b", "f=y"}: index 1 is skipped and j moves to 3, then index 3 inserts
    // the lines read from y, giving {"a", "b", line1, line2}.
    for (int i = 0; i < argv.length; i++) {
      if (i == j) {
        removal_index++;
        if (removal_index == num_to_remove) { //grab the expanded ones
          for (k = 0; k < read_args.length; k++) {
            transformed_args[out++] = (String) read_args[k];
          }
        } else { //not the last one, move along
          // Another flagged index still remains here because removal_index is below num_to_remove.
          flag = (Integer) iter.next();
          j = flag.intValue();
        }
      } else transformed_args[out++] = argv[i];
    }

    return transformed_args;
  }

  private static Object[] expandArgs(String shell_arg, String arg_file) {
    String to_search_with_file = arg_file + "=";
    List input_args = new ArrayList();
    // The path is everything after the prefix, so "f=a.txt" gives "a.txt".
    String fname = shell_arg.substring(to_search_with_file.length());
    INIT_LOG.fine("reading -jp_input args from file: " + fname);
    BufferedReader rdr;
    try {
      rdr = new BufferedReader(new FileReader(fname));
    } catch (FileNotFoundException fnfe) {
      Print.warning(JPResourceManager.getInstance().getMessage("argFileNotFoundWarning", new Object[]{fname, arg_file}));
      // A missing file yields no arguments, so transformArgs just drops the flagged entries.
      return input_args.toArray();
    }

    String arg = null;
    try {
      while ((arg = rdr.readLine()) != null) {
        // Each non-empty line becomes one argument as written; lines that are themselves name=path
        // entries are skipped, so files are not expanded recursively.
        if (arg.length() > 0 &&
                !arg.startsWith(to_search_with_file)) {
          INIT_LOG.finer("adding arg from -jp_input file: " + arg);
          input_args.add(arg);
        }
      }
    } catch (IOException e) {
    }
    // A read error stops reading but keeps the lines already collected; a close error is ignored
    // as well.
    try {
      rdr.close();
    } catch (IOException e) {
    }

    return input_args.toArray();
  }

  /**
   * Registered definitions in insertion order; usage() prints in this order and getArg returns the
   * first name match.
   */
  List args = new Vector(10);

  /**
   * default constructor.
   */
  public Arguments() {
  }

  /**
   * Class to handle particular argument
   *
   * @see Arguments
   */
  public abstract class ArgType {
    /**
     * Lowercased name without the leading dash, compared against by getArg and reported in error
     * messages.
     */
    String argument;
    String comment;
    /**
     * When true, processArgs lists the argument as missing unless it was invoked, and the typed
     * getValue methods throw.
     */
    boolean must_specify;
    boolean documented;
    boolean invoked;

    public ArgType(String arg, String comment, boolean spec) {
      this.argument = arg.toLowerCase();
      this.comment = comment;
      this.must_specify = spec;
      // A null comment hides the argument from usage().
      this.documented = (comment != null);
      invoked = false;
    }

    public boolean isDocumented() {
      return documented;
    }

    void setInvoked() {
      invoked = true;
    }

    public boolean invoked() {
      return invoked;
    }

    public String toString() {
      return isDocumented() ? comment : "";
    }

  }

  /**
   * Case-insensitive linear search; an unknown name throws rather than returning null, which
   * processArgs turns into an error message.
   */
  public ArgType getArg(String argument) throws IllegalArgumentException {
    ArgType arg_type;

    if (argument == null) {
      throw new IllegalArgumentException("Need an argument");
    }
    String name = argument.toLowerCase();

    for (int i = 0; i < args.size(); i++) {
      arg_type = (ArgType) args.get(i);
      if (name.equals(arg_type.argument)) {
        return arg_type;
      }
    }

    throw new IllegalArgumentException("invalid argument: " + argument);
  }

  public void add(String argument, String comment, int default_value,
                  int min, int max) throws IllegalArgumentException {
    argument = argument.toLowerCase();
    if (args.contains(argument)) {
      throw new IllegalArgumentException("arguments already contains " + argument);
    }
    // The constructor throws IllegalArgumentException when max is below min or a non-NoValue
    // default lies outside the range.
    ArgType arg = new ArgTypeInt(argument, comment, default_value, min, max);
    args.add(arg);
  }

  public ArgTypeStringSelection addSelection(String argument, String comment,
                                             String default_value) throws IllegalArgumentException {
    argument = argument.toLowerCase();
    if (args.contains(argument)) {
      throw new IllegalArgumentException("arguments already contains " + argument);
    }
    ArgTypeStringSelection arg_ss = new ArgTypeStringSelection(argument, comment, default_value);
    args.add(arg_ss);
    // Returned so the caller can register its choices with add(String, int).
    return arg_ss;
  }

  public ArgType addString(String argument, String comment, String default_value,
                           boolean spec) throws IllegalArgumentException {
    argument = argument.toLowerCase();
    if (args.contains(argument)) {
      throw new IllegalArgumentException("arguments already contains " + argument);
    }
    ArgType arg_string = new ArgTypeString(argument, comment, default_value, spec);
    args.add(arg_string);

    return arg_string;
  }

  /**
   * Class to handle particular arguments.
   *
   * @see Arguments
   */
  public class ArgTypeString extends ArgType {
    private String value;
    protected String default_value;

    /**
     * An invoked value wins, then a required but missing argument throws, otherwise the lowercased
     * default is returned, which may be null.
     */
    public final String getValue() throws IllegalArgumentException {
      if (invoked) return value;
      if (must_specify) {
        throw new IllegalArgumentException(this.argument + " hasn't been specified");
      }
      return default_value;
    }

    ArgTypeString(String arg, String comment, String def_value,
                  boolean spec) throws IllegalArgumentException {
      super(arg, comment, spec);
      if (def_value != null) default_value = def_value.toLowerCase(); //all values are downcased
      else default_value = null;
    }

    /**
     * Rejects a second occurrence and an empty value, so "-name=" fails; the stored value keeps
     * its original case, unlike the default.
     */
    protected void setInvoked(String val) throws IllegalArgumentException {
      if (invoked) {
        throw new IllegalArgumentException(argument + " must be specified only once");
      }
      if (val == null || val.length() == 0) {
        throw new IllegalArgumentException(argument + " must have a value specified");
      }
      value = val;
      invoked = true;
    }
  }


  /**
   * Special class to handle string arguments.
   *
   * @see Arguments
   */
  public class ArgTypeStringSelection extends ArgTypeString {
    /**
     * Fixed capacity: add() throws once five choices exist.
     */
    private final int MAXCHOICES = 5;

    Value[] choices = new Value[MAXCHOICES];
    int numchoices;

    ArgTypeStringSelection(String argument, String comment, String default_val) throws IllegalArgumentException {
      // A selection without a default is required.
      super(argument, comment, default_val, default_val == null);
    }

    protected void setInvoked(String val) throws IllegalArgumentException {
      if (invoked) {
        throw new IllegalArgumentException(argument + " must be specified only once");
      }
      if (val == null || val.length() == 0) {
        throw new IllegalArgumentException(argument + " must have a value specified");
      }
      // Stores the int mapped to the chosen name, and keeps the string itself in value.
      this.intValue = getValue(val);
      super.setInvoked(val);
    }

    public void add(String stringVal, int intVal) throws IllegalArgumentException {
      if (numchoices >= MAXCHOICES) {
        throw new IllegalArgumentException(this.argument + " already has enough " +
                "options, can't add " + stringVal);
      }
      if (stringVal == null) {
        throw new IllegalArgumentException("Must specify name for option");
      }
      // Choices are lowercased so getValue(String) matches case-insensitively; a repeated name is
      // stored again, but only the first match is ever returned.
      choices[numchoices++] = new Value(stringVal.toLowerCase(), intVal);
    }

    /**
     * -1 means no choice has been stored through setInvoked.
     */
    int intValue = -1;

    /**
     * @return int value specified for the argument: if not provided, the return value
     *         will be the value specified by the default string value.
     */
    int getIntValue() throws IllegalArgumentException {
      if (intValue != -1) return intValue;
      if (must_specify || default_value == null) {
        throw new IllegalArgumentException(this.argument + " doesn't have an int value");
      }
      // Without a stored choice the default string is mapped through the choices, so default
      // "fast" with choice ("fast", 2) gives 2.
      return getValue(default_value);
    }

    public int getValue(String stringVal) throws IllegalArgumentException {
      String lower = stringVal.toLowerCase();
      for (int i = 0; i < numchoices; i++) {
        if (lower.equals(choices[i].toString())) {
          return choices[i].value;
        }
      }
      throw new IllegalArgumentException(this.argument + " had an invalid value " + stringVal);
    }

    class Value {
      String choice;
      int value;

      Value(String what, int i) {
        choice = what;
        value = i;
      }

      public String toString() {
        return choice;
      }
    }
  }

  /**
   * Class to handle particular (int) argument
   *
   * @see Arguments
   */
  public class ArgTypeInt extends ArgType {

    int min;
    int max;
    int value;
    int default_value;

    ArgTypeInt(String arg, String comment, int def_value,
               int min_val, int max_val) throws IllegalArgumentException {
      // Required exactly when the default is NoValue.
      super(arg, comment, def_value == NoValue);
      if (max_val < min_val) {
        throw new IllegalArgumentException(arg + " has min " + min_val +
                " greater than max " + max_val);
      }
      if (def_value != NoValue && (def_value < min_val || def_value > max_val)) {
        throw new IllegalArgumentException(arg + " has default " + def_value +
                " not between " + min_val + " and " + max_val);
      }
      min = min_val;
      max = max_val;
      default_value = def_value;
      // Stays NoValue if the option is given without "=value".
      value = NoValue;
    }

    public int getValue() throws IllegalArgumentException {
      if (invoked) {
        // A bare "-count" sets invoked but leaves value at NoValue, so the default is returned.
        if (value != NoValue) return value;
        else return default_value;
      }

      if (must_specify) {
        throw new IllegalArgumentException(argument + " hasn't been specified");
      }
      return default_value;
    }

    public boolean equals(Object that) {
      ArgType at = (ArgType) that;
      return this.argument.equals(at.argument);
    }

    void setInvoked(int val) throws IllegalArgumentException {
      // The range is inclusive: with min 1 and max 10, both 1 and 10 pass and 11 throws.
      if (val < min || val > max) {
        throw new IllegalArgumentException("Value " + val + " not between " + min + " and " + max);
      }
      this.value = val;
      invoked = true;
    }
  }

  private void error(String str) {
    // With program name "tool", the message "bad" becomes "tool: bad".
    if (program_name != null && str != null && str.length() > 0) str = program_name + ": " + str;
    // Without a help string the full usage list is printed; otherwise only the message followed by
    // the help text goes through Print.err.
    if (help_string == null) {
      usage(str);
    } else {
      Print.err(str + help_string);
    }
  }

  /**
   * generate line indicating how to use this process.
   */
  public void usage(String msg) {
    if (msg != null && msg.length() > 0) {
      Print.msg(msg);
    }
    if (program_preamble != null) {
      Print.msg(program_preamble);
    }

    for (int i = 0; i < args.size(); i++) {
      ArgType at = (ArgType) args.get(i);
      if (at.isDocumented()) Print.msg(at.toString());
    }
  }

  /**
   * Process the arguments.
   */
  public boolean processArgs(String argv[]) {

    // An empty argument list counts as failure without printing anything.
    if (argv.length == 0)
      return false;

    boolean failed = false;

    try {

      String argument;
      int i;
      int j;
      for (i = 0; i < argv.length; i++) {
        // Entries not starting with '-' are ignored.
        if (argv[i].length() > 0 && argv[i].charAt(0) == '-') {//looks like an argument
          argument = null;
          // j is -1 or greater than 0, since index 0 holds '-'; "-size=3" gives name "size" and
          // value "3".
          j = argv[i].indexOf('=');
          if (j > 0) {
            argument = argv[i].substring(1, j);
          } else {
            argument = argv[i].substring(1);
          }

          ArgType arg_type = this.getArg(argument);
          //now set the value (retrieved from -param=value)
          if (j == -1) arg_type.setInvoked();
          else {
            // Selections are also ArgTypeString, so their override checks the value against the
            // registered choices.
            if (arg_type instanceof ArgTypeString) {
              ((ArgTypeString) arg_type).setInvoked(argv[i].substring(j + 1));
            } else if (arg_type instanceof ArgTypeInt) {
              // A non-numeric value throws NumberFormatException, a subclass of
              // IllegalArgumentException, so the catch below reports it.
              int argument_value = Integer.parseInt(argv[i].substring(j + 1));
              ((ArgTypeInt) arg_type).setInvoked(argument_value);
            } else throw new IllegalArgumentException("unsupported argument type");
          }
        }
      }

      ArgType arg_type;
      StringBuffer error = new StringBuffer("some required arguments not specified:");
      // Runs after every entry has been applied, so all missing required arguments are listed in
      // one message.
      for (i = 0; i < args.size(); i++) {
        arg_type = (ArgType) args.get(i);
        if (arg_type.must_specify && !arg_type.invoked) {
          failed = true;
          error.append("\n\t" + arg_type.argument);
        }
      }
      error.append("\n");
      if (failed) error(error.toString());
    } catch (IllegalArgumentException e) {
      error("error processing arguments: " + e.getMessage() + "\n");
      // The first bad entry aborts parsing; entries after it are not applied.
      return false;
    }

    return !failed;
  }

  /**
   * Get an integer value, use 0 as the default for invalid values.
   */
  public int getIntValue(String str) {
    return getIntValue(str, false);
  }

  /**
   * Get an integer value, use 0 as the default for invalid values; returns -1 for
   * arguments that were not given when skip_uninvoked is set.
   */
  public int getIntValue(String str, boolean skip_uninvoked) {
    try {
      ArgType at = getArg(str);
      // When skipping, -1 is returned before any type check, even for a string argument.
      if (skip_uninvoked && !at.invoked()) return -1;
      else if (at instanceof ArgTypeInt) {
        return ((ArgTypeInt) at).getValue();
      } else if (at instanceof ArgTypeStringSelection) {
        return ((ArgTypeStringSelection) at).getIntValue();
      }
      throw new IllegalArgumentException(at.argument + " is not of integer type");
    } catch (IllegalArgumentException e) {
      Print.err(e + "");
      // Every failure, unknown names included, is printed and mapped to 0.
      return 0;
    }
  }

  /**
   * Get a String value.
   */
  public String getStringValue(String str) {
    try {
      ArgType at = getArg(str);
      if (at instanceof ArgTypeString) {
        // For a selection this returns the chosen string, not its int.
        return ((ArgTypeString) at).getValue();
      }
      throw new IllegalArgumentException(at.argument + " is not of string type");
    } catch (IllegalArgumentException e) {
      Print.err(e + "");
      // Errors are printed and yield an empty string.
      return "";
    }
  }

}
