package com.obnero.licensing.cmdline;

import java.io.PrintStream;

/**
 *  An argument of a command line command.
 *
 *
 **/

public class Argument extends CommandItem {

  /**
   * Boolean indicating if this argument is optional.
   **/
  protected boolean optional;

  /**
   * The Java type of the value of this argument.
   * Can be List.class, which indicates that further arguments
   * will be assigned to it.
   **/
  private final Class type;

  /**
   * The Java Class of the String type.
   * @see java.lang.String
   **/
  static Class stringClass;

  /**
   * The Java Class of the List type.
   * @see java.util.List
   **/
  static Class listClass;

  /**
   * Creates a new instance of <code>Argument</code>,
   * that is not optional and holds a string.
   *
   * @param name The name of the new argument.
   * @param description The description of the new argument.
   **/
  public Argument(String name, String description) {
    // The String class is loaded on first use and cached in a static field shared with typeOf and
    // isList; concurrent first calls only load the same class twice.
    this(name, description, false, stringClass != null ? stringClass : (stringClass = CommandParser.loadClass("java.lang.String")));
  }

  /**
   * Creates a new instance of <code>Argument</code>,
   * that holds a string.
   *
   * @param name The name of the new argument.
   * @param description The description of the new argument.
   * @param optional Indicates <code>true</code> if the new argument is optional,
   *        <code>false</code> if it is mandatory.
   * @param aList Indicates <code>true</code> if the new argument is a list,
   *        <code>false</code> if it is a single string.
   **/
  public Argument(String name, String description, boolean optional, boolean aList) {
    // The aList flag chooses between java.util.List and java.lang.String as the argument type.
    this(name, description, optional, typeOf(aList));
  }

  private static Class typeOf(boolean aList) {
    return aList ?
      (listClass != null ? listClass : (listClass = CommandParser.loadClass("java.util.List"))) :
      (stringClass != null ? stringClass : (stringClass = CommandParser.loadClass("java.lang.String")));
  }


  /**
   * Constructor for creating a new <code>Argument</code> object.
   *
   * @param name The name of the new argument.
   * @param description The description of the new argument.
   * @param optional Indicates <code>true</code> if the new argument is optional,
   *        <code>false</code> if it is mandatory.
   * @param aType The Java type of the new argument. Typically <code>String.class</code>
   *        or <code>List.class</code> (the latter indicates that further arguments
   *        will be assigned to it).
   **/
  public Argument(String name, String description, boolean optional, Class aType) {
    super(name, description);
    this.optional = optional;
    this.type = aType;
  }

  /** Is this argument optional?   **/

  public boolean isOptional() {
    return this.optional;
  }

  /** Sets if this argument is optional.           */

  public void setOptional(boolean newValue) {
    this.optional = newValue;
  }

  /**
   * Returns the Java type of the argument.
   * Typically <code>String.class</code> or <code>List.class</code>
   * (the latter indicates that further arguments will be assigned to it).
   **/

  public Class getType() {
    return this.type;
  }

  /** Is this argument a list?     */

  public boolean isList() {
    // Identity comparison with java.util.List: an argument typed as ArrayList or another List
    // subtype is not treated as a list.
    return this.type == (listClass != null ? listClass : (listClass = CommandParser.loadClass("java.util.List")));
  }


  /**
   * Prints the argument to the given print stream.
   *
   * @param out The print stream to print the argument to.
   **/

  public void print(PrintStream out) {
    // Prints e.g. " [<files> ...]" for an optional list argument and " <name>" for a mandatory
    // string; the leading space separates it from the command name.
    out.print(' ');
    if ( this.optional) {
      out.print('[');
    }
    out.print('<');
    out.print(this.name);
    out.print('>');
    if ( isList()) {
      out.print(" ...");
    }
    if ( this.optional) {
      out.print(']');
    }
  }


  /**
   * Prints the argument to the given print stream in long format.
   *
   * @param out The print stream to print the argument to.
   **/

  public void printDescription(PrintStream out) {
    out.print("    ");
    out.print(this.name);
    // Pads the name so descriptions start in column 29: a 4-character name gets 29 - 4 - 4 = 21
    // spaces.
    out.print("                             ".substring(4 + this.name.length()));
    out.println(this.description);
  }


}
