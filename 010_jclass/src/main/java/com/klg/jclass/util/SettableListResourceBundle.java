/*
 * Holds string values added at run time and serves them through the usual ResourceBundle lookup.
 */
package com.klg.jclass.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * A resource bundle filled at run time.
 */
public class SettableListResourceBundle extends ResourceBundle {

	protected Hashtable contents = new Hashtable();

	public void add(String key, String value) {
		contents.put(key, value);
	}

	/**
	 * Null for an unknown key lets the lookup fall back to a parent bundle or throw.
	 */
	protected Object handleGetObject(String key) {
		return contents.get(key);
	}

	public Enumeration getKeys() {
		return contents.keys();
	}
}
