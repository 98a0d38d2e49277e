package com.obnero.licensing;

import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Logger;
import com.obnero.licensing.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * AbstractLicenses contains code shared by licenses collections.
 */
public abstract class AbstractLicenses implements LicenseCollection {

    /**
     * TreeMap containing the licenses.
     */
    protected TreeMap map = new TreeMap();

    /**
     * Shortcut to the logger.
     */
    protected static final Logger logger = Logger.getLogger();

    /**
     * Return the number of licenses in the collection.
     */
    public int size() {
	return map.size();
    }

    /**
     * Return the number of licenses in the collection.
     */
    public int getSize() {
	return map.size();
    }

    /**
     * Add the specified license to the collection. Note the database is NOT
     * automatically stored.
     *
     * @return true if the license has been added, false if overwritten
     * @exception InvalidLicenseException if the license is not valid
     */
    public boolean add(LicenseProperties props) throws InvalidLicenseException {
	if (props == null) {
	    throw new InvalidLicenseException("license properties may not be null");
        }
	if (!props.isValid()) {
	    throw new InvalidLicenseException("LicenseProperties is not valid");
        }

	// The map is keyed by serial number, so adding a license whose serial is already present
	// replaces the old entry and returns false.
	return map.put(props.getSerialNumber(), props) == null;
    }

    /**
     * Remove the specified license (identified by its serial number) from the
     * collection. Note the database is NOT automatically stored.
     *
     * @return true if the license has been removed, false if the collection did
     *         not contain such a license
     */
    public boolean remove(String serialNumber) {
	return map.remove(serialNumber) != null;
    }

    /**
     * Return the specified license in the collection.
     */
    public LicenseProperties get(String serialNumber) {
	LicenseProperties p = (LicenseProperties) map.get(serialNumber);
	return p;
    }

    /**
     * Return the licenses of the collection.
     */
    public Iterator iterator() {
	return map.values().iterator();
    }

    /**
     * Abstract method to be overriden by subclasses to store the collection.
     *
     * @exception IOException is an I/O error occurs saving the collection
     */
    public abstract void store() throws IOException;

    /**
     * Load licenses from the specified input stream.
     *
     * @exception IOException is an I/O error occurs reading the input stream
     */
    public void load(InputStream inputStream) throws IOException {

	// read each line of input
	BufferedReader in = new BufferedReader(new InputStreamReader(
		inputStream));
	String line = in.readLine();
	HashMap propertyMap = null;
	String[] array = new String[2]; // holds the key/value

	// Only lines between a "<license>" line and the next "</license>" line are read as properties.
	// Everything else is skipped, including the "<licenses>" wrapper that store writes. A block
	// still open at end of input is dropped.
	while (line != null) {
	    if (propertyMap != null) {
		if (line.startsWith("</license>")) {
		    LicenseProperties licProps = new LicenseProperties();
		    licProps.loadFromMap(propertyMap);
		    String serialNumber = (String) propertyMap.get("serial_number");

		    // An invalid license aborts the whole load, and licenses read before it stay in the
		    // map.
		    if (!licProps.isValid()) {
			String msg = I18n.get("error.license.loading", serialNumber, licProps.getErrorMessage());
			throw new IOException(msg);
		    }

		    // store the license
		    if (map.put(serialNumber, licProps) != null) {
			// A serial number seen twice ends the load. By this point the second block has already
			// taken the first one's place in the map.
			String msg = I18n.get("error.license.duplicated", serialNumber);
			throw new IOException(msg);
		    }

		    propertyMap = null;
		}
		else {
		    logger.debug(this, "processing line = " + line);

		    if (PropertyUtils.parseLine(line, array)) {
			String key = array[0];
			String value = array[1];
			// Cleared after each use so no key or value carries over to the next line.
			array[0] = array[1] = null;

			logger.debug(this, "Setting prop(" + key + ", " + value + ")");
			propertyMap.put(key, value);
		    }
		}
	    }
	    else if (line.startsWith("<license>")) {
		propertyMap = new HashMap();
	    }
	    else {
		logger.debug(this, "Skipping line = \"" + line + "\"");
	    }

	    line = in.readLine();
	}

	// Closing the reader also closes the caller's stream.
	in.close();
    }

    /**
     * Store the licenses to the specified output stream.
     *
     * @exception IOException is an I/O error occurs writting to the output
     *            stream
     */
    public void store(OutputStream outputStream) throws IOException {

	BufferedWriter out = new BufferedWriter(
		new OutputStreamWriter(outputStream));

	// write the licenses
	Iterator iter = iterator();

	out.write("<licenses>");
	out.newLine();

	// The iterator comes from the TreeMap, so licenses are written in serial-number order. Each
	// one is wrapped in the markers that load expects.
	while (iter.hasNext()) {
	    LicenseProperties props = (LicenseProperties) iter.next();
	    out.write("<license>");
	    out.newLine();
	    props.store(out);
	    out.write("</license>");
	    out.newLine();
	}

	out.write("</licenses>");
	out.newLine();
	// Closing the writer also closes the caller's stream.
	out.close();
    }
}
