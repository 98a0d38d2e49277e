package com.obnero.licensing.cmdline;

import java.util.List;

/**
 *  An item of a command line: a command, an option or an argument, with the
 *  value the parser has given it.
 *
 **/

public class CommandItem {

  /** The name of this item. **/
  protected String name;

  /** The description of this item. **/
  protected String description;

  /** The value given by the parser, or null if none was given. **/
  protected Object value;

  /**
   * Creates a new item.
   *
   * @param name The name of the new item.
   * @param description The description of the new item.
   **/
  public CommandItem(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return this.description;
  }

  /** Sets the value of this item. **/
  public void setValue(Object newValue) {
    this.value = newValue;
  }

  /** Returns the value as a string, or null if no value was given. **/
  public String stringValue() {
    return (this.value == null) ? null : this.value.toString();
  }

  /** Returns the value as an int, or -1 if no number was given. **/
  public int intValue() {
    return (this.value instanceof Number) ? ((Number) this.value).intValue() : -1;
  }

  /** Returns the value of a list item, or null if no value was given. **/
  public List listValue() {
    return (List) this.value;
  }

  /** Returns the value as a boolean, false if no value was given. **/
  public boolean booleanValue() {
    return Boolean.TRUE.equals(this.value);
  }
}
