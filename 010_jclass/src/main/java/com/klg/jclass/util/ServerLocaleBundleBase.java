package com.klg.jclass.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the LocaleBundle classes: resource bundles loaded once per locale and kept in a cache
 * per bundle.
 */
public class ServerLocaleBundleBase {

	protected static Hashtable caches = new Hashtable();

	/**
	 * Returns the cache of the bundle with the given base name.
	 */
	public static synchronized Hashtable getCache(String bundlePath) {
		Hashtable cache = (Hashtable) caches.get(bundlePath);
		if (cache == null) {
			cache = new Hashtable();
			caches.put(bundlePath, cache);
		}
		return cache;
	}

	/**
	 * Returns the bundle for the locale, loading it into the cache the first time.
	 */
	public static ResourceBundle getBundle(Hashtable cache, Locale locale, String bundlePath) {
		synchronized (cache) {
			ResourceBundle bundle = (ResourceBundle) cache.get(locale);
			if (bundle == null) {
				bundle = ResourceBundle.getBundle(bundlePath, locale);
				cache.put(locale, bundle);
			}
			return bundle;
		}
	}

	/**
	 * Returns the bundle for the language and country.
	 */
	public static ResourceBundle getBundle(Hashtable cache, String language, String country, String bundlePath) {
		return getBundle(cache, new Locale(language, country), bundlePath);
	}
}
