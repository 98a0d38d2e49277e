/*
 * Keeps an ordered list of entries, each pairing an integer value with a label and optional user
 * data, and maps between a position in the list and the value stored there. Positions run from 0
 * to getCount()-1; a bad position gives null or INVALID_VALUE, and a value that is not found gives
 * INVALID_NUMBER.
 */
package com.klg.dratafen;

import java.util.Vector;

public
class EntryList implements Cloneable {
  public static int INVALID_VALUE = -1;
  public static int INVALID_NUMBER = -2;
  Vector entries=new Vector();

  public synchronized Object clone() {
    EntryList cloned_entry=new EntryList();
    for (int i = 0; i < entries.size(); i++) {
      // Each entry is copied, so the clone's list can change on its own, though the user data
      // objects stay shared.
      cloned_entry.entries.addElement(((Entry)entries.elementAt(i)).clone());
    }
    return cloned_entry;
  }
  public int getCount() {
    return entries.size();
  }
  public Entry add(int value, String label) {
    Entry new_entry=new Entry(value, label);
    entries.addElement(new_entry);
    return new_entry;
  }
  public Entry add(int value, String label, Object user_data) {
    Entry new_entry=new Entry(value, label, user_data);
    entries.addElement(new_entry);
    return new_entry;
  }
  public Entry getEntry(int num) {
    return
	(num < 0 || num >= getCount()) ?
	null :
	(Entry)entries.elementAt(num);
  }
  public Object getUserData(int num) {
    Entry entry=getEntry(num);
    return entry == null ? null : entry.getUserData();
  }
  public int getValue(int num) {
    return
	(num < 0 || num >= getCount()) ?
	INVALID_VALUE :
	getEntry(num).value;
  }
  public String getLabel(int num) {
    // Unlike getValue, there is no range check here, so num must be a valid position.
    return
	getEntry(num).label;
  }
  public int getNumber(int value) {
    // Linear search that returns the first position holding the value; when values repeat, later
    // positions are never found.
    for (int i = 0, count = getCount(); i < count; ++i) {
      if (getEntry(i).value == value) {
	return i;
      }
    }
    return INVALID_NUMBER;
  }
  public class Entry implements Cloneable {
    int value;
    String label;
    Object user_data;
    public Entry(int value, String label) {
      this.value=value;
      this.label=label;
    }
    public Entry(int value, String label, Object user_data) {
      this(value, label);
      this.user_data=user_data;
    }
    public Object getUserData() {
      return user_data;
    }
    public synchronized Object clone() {
      return new Entry(value, label, user_data);
    }
  }
}
