/*
 * Stand-in for the installer framework's API (a host program that can't be had): the variable
 * store and service registry that every proxy the framework hands to custom code shares. A
 * variable set as NAME and one read as $NAME$ are the same variable. The framework's built-in
 * variables that the custom code reads: $/$ the file separator, $JAVA_EXECUTABLE$ the java of
 * this VM, $lax.nl.env.NAME$ the environment variable NAME; a variable that is set comes first.
 */
package com.zerog.ia.api.pub;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomCodeProxy {
	private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z0-9_.\\-]+|/)\\$");
	private static final String ENVIRONMENT = "lax.nl.env.";

	private final Properties variables;
	private final Map services;

	/**
	 * Both arguments are shared, not copied: variables set here are seen by every proxy over the
	 * same store, and services maps a Class to the object getService returns for it.
	 */
	public CustomCodeProxy(Properties variables, Map services) {
		this.variables = variables;
		this.services = services;
	}

	/**
	 * Returns the raw value, with no substitution, or null when the variable is not set.
	 */
	public Object getVariable(String name) {
		return variables.getProperty(key(name));
	}

	public void setVariable(String name, String value) {
		variables.setProperty(key(name), value);
	}

	/**
	 * Replaces each $NAME$ by the variable's value, itself substituted, else by the built-in
	 * variable; an unset variable gives "". Null stays null.
	 */
	public String substitute(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = variables.getProperty(m.group(1));
			value = value != null ? substitute(value) : builtIn(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The built-in variable's value, or null when there is none. */
	private static String builtIn(String name) {
		if (name.equals("/")) {
			return File.separator;
		} else if (name.equals("JAVA_EXECUTABLE")) {
			return new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath();
		} else if (name.startsWith(ENVIRONMENT)) {
			return System.getenv(name.substring(ENVIRONMENT.length()));
		}
		return null;
	}

	public Object getService(Class type) {
		return services.get(type);
	}

	/** NAME, $NAME and $NAME$ all name the variable NAME. */
	private static String key(String name) {
		String k = name.startsWith("$") ? name.substring(1) : name;
		return k.endsWith("$") ? k.substring(0, k.length() - 1) : k;
	}
}
