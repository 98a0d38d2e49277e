package com.obnero.installanywhere;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class manages resource I/O. It gives access to loaded resource bundles and to resources located relative to
 * this class.
 */
public class ResourceManager {

	/**
	 * Created on first use and shared by every action in the same class loader, so bundles loaded
	 * by one action are visible to the others.
	 */
	private static ResourceManager _instance = null;

	/**
	 * Parallel lists: the same index holds a bundle's name and the bundle. Add and remove always
	 * touch both together.
	 */
	private final List _resourceBundleNameList;
	private final List _resourceBundleList;

	public static ResourceManager getInstance() {
		if (_instance == null) {
			_instance = new ResourceManager();
		}

		return _instance;
	}

	private ResourceManager() {
		_resourceBundleNameList = new ArrayList();
		_resourceBundleList = new ArrayList();
	}

	public void loadResourceBundle(String bundleName) {
		// A missing bundle throws MissingResourceException here, before the lists change. Loading
		// a name a second time keeps its first position.
		final ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		if (!_resourceBundleNameList.contains(bundleName)) {
			_resourceBundleNameList.add(bundleName);
			_resourceBundleList.add(bundle);
		}
	}

	public void unloadResourceBundle(String bundleName) {
		final int index = _resourceBundleNameList.indexOf(bundleName);
		if (index >= 0) {
			_resourceBundleNameList.remove(index);
			_resourceBundleList.remove(index);
		}
	}

	public URL getResource(String path) {
		// The class is looked up once and cached in the static field below.
		final Class rmClass = (resourceManagerClass == null ? (resourceManagerClass = classForName("com.obnero.installanywhere.ResourceManager")) : resourceManagerClass);
		return rmClass.getResource(path);
	}

	public InputStream getResourceAsStream(String path) {
		final Class rmClass = (resourceManagerClass == null ? (resourceManagerClass = classForName("com.obnero.installanywhere.ResourceManager")) : resourceManagerClass);

		return rmClass.getResourceAsStream(path);
	}

	public String getString(String key) {
		String s = null;

		// Searches from the last loaded bundle back to the first, so later bundles override
		// earlier ones for the same key.
		for (int i = _resourceBundleList.size() - 1; i >= 0 && s == null; --i) {
			try {
				final ResourceBundle bundle = (ResourceBundle) _resourceBundleList.get(i);
				s = bundle.getString(key);
			} catch (MissingResourceException nsre) {
				// do nothing
			}
		}

		if (s == null) {// throw an exception
			// Never returns null. A key missing from every bundle throws.
			throw new MissingResourceException("unable to find resource: " + key, "ResourceManager", key);
		}

		return s;
	}

	public String getStringFormatted(String key, String arg) {
		return getStringFormatted(key, new String[] { arg });
	}

	public String getStringFormatted(String key, String[] args) {
		// MessageFormat rules apply: {0} is the first argument, and single quotes escape text.
		return MessageFormat.format(getString(key), args);
	}

	// util method that simplifies the catching exceptions when we know for 100%
	// certain that the class that
	// we are looking for will be found
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			// Turns the checked exception into an error so callers need no try block.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	// this is set lazily by getResource() and getResourceAsStream()
	static Class resourceManagerClass;
}
