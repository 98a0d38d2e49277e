package com.obnero.licensing.client;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.common.ServerAddress;
import com.obnero.licensing.common.TypeConverters;
import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Logger;
import com.obnero.licensing.util.PropertyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Adler32;

/**
 * A license response received from a licensing server, including its
 * expiry date and license properties.
 */
public class LicenseResponse {

    public final static int CLASS_UNSPECIFIED = 0;
    public final static int CLASS_NO_LICENSE_ON_SERVER = 1;
    public final static int CLASS_LICENSE_DENIED = 2;
    public final static int CLASS_LICENSE_ISSUED = 3;
    public final static int CLASS_SERVER_NOT_CONFIGURED = 4;

    // The property bundle we use to read/write from/to streams.
    private HashMap properties = new HashMap();

    private int licenseClass;
    private Date expiryDate = null;
    private LicenseProperties licenseProperties = null;
    private long leaseLength = 0L;
    private static final Logger logger = Logger.getLogger();


    /**
     * Creates a new license response with a non-issued state and no message.
     */
    public LicenseResponse() {
    }


    /**
     * Load a license response from the server.
     * This doesn't store it, just creates it in memory.
     */
    public LicenseResponse(InputStream is)
            throws IOException {
        this(is, null);
    }

    /**
     * Load a license response from the server.
     * This doesn't store it, just creates it in memory.
     */
    public LicenseResponse(InputStream is, String challenge)
            throws IOException {

        load(is);

        logger.debug(this, properties.toString());
        logger.debug(this, "------------------------");
        String type = (String) properties.get("response.class");
        if (type.equals("IssuedLicense")) {
            String response = calculateResponse(challenge, (String) properties.get("response.primary.host"));
            String propsResponse = (String) properties.get("response.challenge");
            if (propsResponse == null || !propsResponse.equals(response)) {
                throw new IOException(I18n.get("error.response.notValid", propsResponse, challenge));
            }
            licenseClass = LicenseResponse.CLASS_LICENSE_ISSUED;
            getLicenseProperties();
            if (licenseProperties.isValid()) {
                String length = licenseProperties.getProperty("lease_length");
                try {
                    leaseLength = Long.parseLong(length);
                } catch (NumberFormatException e) {
                    leaseLength = 0L;
                }
                String exp = (String) properties.get("response.expiry");
                if (exp == null) {
                    long time = System.currentTimeMillis();
                    expiryDate = new Date(time + leaseLength);
                    properties.put("response.expiry", TypeConverters.gmtDateToString(expiryDate));
                } else {
                    try {
                        expiryDate = TypeConverters.gmtDateFromString(exp);
                    } catch (ParseException e) {
                        // don't do anything here
                    }
                }
            } else {
                throw new IOException(I18n.get("error.license.notValid", licenseProperties.getErrorMessage()));
            }
        } else if (type.equals("LicenseDenied")) {
            licenseClass = CLASS_LICENSE_DENIED;
        } else if (type.equals("NoValidLicense")) {
            licenseClass = CLASS_NO_LICENSE_ON_SERVER;
        } else if (type.equals("ServerNotConfigured")) {
            licenseClass = CLASS_SERVER_NOT_CONFIGURED;
        } else {
            licenseClass = CLASS_UNSPECIFIED;
        }
    }

    /**
     * Return the underlying licenseProperties object.
     */
    public LicenseProperties getLicenseProperties() {
        logger.debug(this, "getLicenseProperties()");
        if (licenseProperties == null) {
            logger.debug(this, "\tbuilding LicenseProperties");
            HashMap map = new HashMap();
            Iterator i = properties.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                if (!((String) e.getKey()).startsWith("response")) {
                    map.put(e.getKey(), e.getValue());
                }
            }
            licenseProperties = new LicenseProperties();
            licenseProperties.loadFromMap(map);
        }
        logger.debug(this, "\treturning LicenseProperties = " + licenseProperties);
        return licenseProperties;
    }


    /**
     * Return the lease length of the license represented by this response.
     */
    public long getLeaseLength() {
        return leaseLength;
    }


    /**
     * Find out the unique ID of the original request that caused this response.
     */
    public String getResponseId() {
        return (String) properties.get("response.id");
    }


    public String getMessage() {
        return (String) properties.get("response.message");
    }


    /**
     * Find out the unique license serial number which has been assigned
     * to this license.
     */
    public String getSerialNumber() {
        return (String) properties.get("serial_number");
    }


    /**
     * Get the numeric message code that came with this message.
     */
    public int getMessageCode() {
        int code = -1;
        try {
            code = Integer.parseInt((String) properties.get("response.code"));
        } catch (NumberFormatException ignored) {
        }
        return code;
    }


    /**
     * Returns the class of response received from the server.
     * One of:
     * <li>CLASS_UNSPECIFIED
     * <li>CLASS_NO_LICENSE_ON_SERVER
     * <li>CLASS_LICENSE_DENIED
     * <li>CLASS_LICENSE_ISSUED
     * <li>CLASS_SERVER_NOT_CONFIGURED
     */
    public int getLicenseResponseClass() {
        return licenseClass;
    }


    /**
     * Check if the lease attached to this license has run out.
     * Only a response of class CLASS_LICENSE_ISSUED can have an unexpired lease.
     */
    public boolean isLeaseExpired() {
        if (licenseClass == CLASS_LICENSE_ISSUED) {
            if (expiryDate == null) {
                // null expiry date = never expires
                return false;
            } else {
                return System.currentTimeMillis() >=
                        expiryDate.getTime();
            }
        }
        // Not found or denied: 
        return true;
    }


    /**
     * Return the primary server.
     * May be null.
     */
    public ServerAddress getPrimaryServer() {
        return ServerAddress.createFromProperties(properties, "response.primary");
    }


    /**
     * Return the backup server.
     * May be null.
     */
    public ServerAddress getBackupServer() {
        return ServerAddress.createFromProperties(properties, "response.backup");
    }


    /**
     * Returns the recommended server to switch to after getting this response.
     */
    public ServerAddress getRecommendedServer() {
        return ServerAddress.createFromProperties(properties, "response.recommended");
    }


    /**
     * Use the content from the specified map to populate the property
     * bundle.
     */
    public void loadFromMap(Map map) {
        properties.putAll(map);
    }

    /**
     * Load the properties from an InputStream.
     */
    public void load(InputStream is) throws IOException {
        PropertyUtils.loadFromReader(properties, new InputStreamReader(is, "8859_1"));
    }


    /**
     * Store the properties into an OutputStream.
     */
    public void store(OutputStream os) throws IOException {
        PropertyUtils.writeToWriter(properties, new OutputStreamWriter(os));
    }

    public static String calculateResponse(String challenge, String host) {
        logger.debug(LicenseResponse.class, "CalcResponse(" + challenge + "," + host + ")");
        String data = challenge + host;

        Adler32 checker = new Adler32();

        try {
            checker.update(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.debug(LicenseResponse.class, "UnsupportedEncodingException caught", e);
        }
        logger.debug(LicenseResponse.class, "\tresponse = " + checker.getValue());

        return String.valueOf(checker.getValue());
    }
}
