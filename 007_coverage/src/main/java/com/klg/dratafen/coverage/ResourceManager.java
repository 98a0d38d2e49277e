package com.klg.dratafen.coverage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* This class acts as a lookup for resources.  It searches all loaded
* resource bundles when looking for a resource.
*/
final class ResourceManager {
    /**
     * Parallel lists: index i of the names matches index i of the bundles, in load order.
     */
    private static final List resourceBundleNameList = new ArrayList();
    private static final List resourceBundleList     = new ArrayList();

    /**
     * Resources will be looked for in decending order
     * from most recently loaded to least recently loaded.
     */
    static void loadBundle(String bundleName) {
	// Skip bundles that have been loaded before so the
	// search ordering is not changed.

	if(resourceBundleNameList.contains(bundleName)) {
	    return;
	}

	ResourceBundle rb = ResourceBundle.getBundle(bundleName);
	if(rb == null) {
	    throw new NullPointerException(
			    new StringBuffer()
			    .append("unable to locate resource bundle: ")
			    .append(bundleName)
			    .toString());
	}

	// Both lists grow together to keep their indexes aligned.
	resourceBundleNameList.add(bundleName);
	resourceBundleList    .add(rb);
    }

    /**
     * Returns the specified resource value.  All currently loaded bundles
     * will be search in decending order from most recently loaded to least
     * recently loaded.
     */
    static String getString(String key) {
	String rst = null;

	// The scan starts at the most recently loaded bundle, and the first bundle holding the key
	// wins. If no bundle has it, MissingResourceException names the key.
	int  scan = resourceBundleList.size()-1;

	while(scan >= 0 && rst == null) {
	    try {
		rst = ((ResourceBundle)resourceBundleList.get(scan)).getString(key);
	    }
	    catch(MissingResourceException mre) {
		// Ignore and fall through
	    }

	    scan--;
	}

	if(rst == null) {
	    throw new MissingResourceException(
			    new StringBuffer()
			    .append("unable to find resource: ")
			    .append(key)
			    .toString(),
			    "ResourceManager",
			    key);
	}

	return rst;
    }

    /**
     * Returns the specified resource value with the provided value
     * filled in.
     *
     * @param  key           name of resource to lookup
     * @param  val           String to insert into resource string
     *
     * @return               String of specified resource with
     *                       provided value inserted into place holder
     */
    static String getStringFormatted(String key, String val) {
	return getStringFormatted(key,new String[]{val});
    }

    /**
     * Returns the specified resource value with the provided value
     * filled in.
     *
     * @param  key           name of resource to lookup
     * @param  vals          array of Strings to insert into resource string
     *
     * @return               String of specified resource with
     *                       provided values inserted into place holders
     */
    static String getStringFormatted(String key, String[] vals) {
	// MessageFormat rules apply to the resource text. "{0} classes" with "5" gives "5 classes",
	// and single quotes in the text act as quoting.
	return MessageFormat.format(getString(key), vals);
    }
}
