package com.klg.jclass.sreport;

import com.klg.jclass.sreport.adobe.postscript.AFMParser;
import com.klg.jclass.sreport.resources.LocaleBundle;
import com.klg.jclass.util.internal.ObjectInfo;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.Licenses;
import com.obnero.licensing.util.HostUtils;
import com.obnero.licensing.util.Platform;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.SortedSet;

/**
 *  Checks the ServerReport license file.
 *  <p>
 *  Note that because this class has a static instance and a private
 *  constructor, the license code is run only once.
 */
public class Redir {

	/* constants for internal redirection */
        /** License file name. */
	private static final String LICENSE_FILE = "jclass-serverviews.licenses";
        /** Product ID. */
	private static final String PRODUCT      = "jclass.serverreport";
        /** Suite ID. */
	private static final String SUITE        = "jclass.serverviews";
        /** OEM ID. */
	private static final String OEM          = "oem";
        /** OEM Class property. */
	private static final String OEM_CLASS    = "oem.class";
        /** Evaluation ID. */
	private static final String EVALUATION   = "evaluation";
        /** Purchase ID. */
	private static final String PURCHASE     = "purchase";
        /** Type Property. */
	private static final String TYPE         = "type";
        /** Production property prefix. */
	private static final String PRODUCTION   = "production.";
        /** Development property prefix. */
	private static final String DEVELOPMENT  = "development.";
        /** Production hosts property. */
	private static final String PRODUCTION_HOSTS = PRODUCTION  + "hosts";
        /** Production OS property. */
	private static final String PRODUCTION_OS    = PRODUCTION  + "os";
        /** Production architecture property. */
	private static final String PRODUCTION_ARCHITECTURE = PRODUCTION  + "architecture";
        /** Development hosts property. */
	private static final String DEVELOPMENT_HOSTS= DEVELOPMENT + "hosts";

	/** Different license return codes, in 'priority' order. */
	public static final int PERMANENT_LICENSE   = 0;
        /** Different license return codes, in 'priority' order. */
	public static final int TIME_LIMITED        = 1;
        /** Different license return codes, in 'priority' order. */
	public static final int EXPIRED_TIME_LIMITED= 2;
        /** Different license return codes, in 'priority' order. */
	public static final int CURRENT_LICENSE_IS_NULL = 3;
        /** Different license return codes, in 'priority' order. */
	public static final int HOST_NOT_VALID      = 4;
        /** Different license return codes, in 'priority' order. */
	public static final int INVALID_LICENSE_VERSION = 5;
        /** Different license return codes, in 'priority' order. */
	public static final int INVALID_LICENSE     = 6;
        /** Different license return codes, in 'priority' order. */
	public static final int INVALID_TYPE        = 7;
        /** Different license return codes, in 'priority' order. */
	public static final int INVALID_PRODUCT     = 8;
        /** Different license return codes, in 'priority' order. */
	public static final int INVALID_OEM_LICENSE = 9;
        /** Different license return codes, in 'priority' order. */
	public static final int INVALID_OPERATING_SYSTEM = 10;
        /** Different license return codes, in 'priority' order. */
	public static final int INVALID_ARCHITECTURE = 11;

	/** License type codes: missing or unknown type. */
	public static final int TYPE_ERROR          = -1;
        /** License type codes: evaluation license. */
	public static final int TYPE_EVALUATION     = 0;
        /** License type codes: purchased license. */
	public static final int TYPE_PURCHASE       = 1;
        /** License type codes: OEM license. */
	public static final int TYPE_OEM            = 2;

	// Time Since Epoch
	private long timeValue = System.currentTimeMillis();
	/**
	 * Cache for getValue(). A computed value is never 0, because the sum is at least 2 and the
	 * fallback lies between 19 and 118.
	 */
	private int  curValue  = 0;

	// Gets the redirection instance
	private static final Redir redirInstance = new Redir();
	/**
	 * Set only by the constructor. It is true only when the selected license examines as permanent
	 * or time limited.
	 */
	private boolean licenseValid;

	// Error messages from the license check
	private String[] licenseErrorMessage = new String[10];

	// Gets a URL to the license file
	private URL licenseFileURL = null;
	/**
	 * Holds one slot per license in the file plus a last slot kept for the placeholder
	 * selectLicense() adds when nothing qualifies. Loops over real licenses stop at length - 1.
	 */
	private Indicator[] licenseDB = null;
	/**
	 * Stays null when the file is missing or unreadable, or no table was built. The public is*
	 * methods then treat every flag as false.
	 */
	private Indicator currentLicense = null;

	// Derives a value from timeValue: the sum of up to eleven divisors
	// (starting at 2) not above its square root, or a fallback when
	// there are none
	private final int getValue() {
		// Computed once and cached; 0 means not yet computed. Example: for timeValue 100 the root
		// is 10, the divisors from 2 to 10 are 2, 4, 5 and 10, so the value is 21.
		if (curValue == 0) {
			long curLong = 1L;
			long subCurLong = 0L;
			int curInt = 2;
			int count = 1;
			// Steps up by 10 past the square root, then back down by 1, so curLong ends as the
			// floor of sqrt(timeValue).
			while (curLong * curLong <= timeValue) {
				curLong += 10L;
			}
			while (curLong * curLong > timeValue) {
				curLong -= 1L;
			}
			// count starts at 1, so at most eleven divisors are added.
			while (count < 12 && curInt <= curLong) {
				if (timeValue % curInt == 0L) {
					subCurLong += (long) curInt;
					count++;
				}
				curInt++;
			}

			// No divisor up to the root was found. Example: for 101 this gives 101 % 100 + 19 =
			// 20.
			if (subCurLong == 0L)
				curValue = (int) (timeValue % 100L + 19L);
			else
				curValue = (int) subCurLong;
		}

			return curValue;
	}

	/********************************************************************
	 * This method is used to obtain the OEM class from the license
	 * properties.
	 * @returns the property value with key = 'oem.class'; 
	 *  null if the license is null or no such property exists.
	 ********************************************************************/
	private String getOEMClass(LicenseProperties license) {
		return (license == null) ? null : license.getProperty(OEM_CLASS);
	}

	/********************************************************************
	 * This method is used to determine whether the OEM class name
	 * passed should be used as a valid OEM class
	 * @param className the full class name of the OEM class
	 * @return true iff className names a loadable class, the object
	 * from AFMParser is an ObjectInfo of exactly that class, and it
	 * validates against the time value
	 ********************************************************************/
	private boolean hasValidOEMLicense(String className) {
		if (className == null)
			return false;
		Class c = null;
		try {
			// If loading throws an Exception, c stays null and the result is false.
			c = Class.forName(className);	
		} catch (Exception e) {
		}
		if (c == null)
			return false;
		Object object = AFMParser.getObject();
		if (object == null || !(object instanceof ObjectInfo) || !c.isInstance(object))
			return false;
		// isInstance alone would accept a subclass; the name test requires the exact class.
		if (!object.getClass().getName().equals(className))
			return false; 
		// The object's answer for timeValue must equal getValue(), which is derived from the same
		// timeValue.
		if (((ObjectInfo)object).isValidObject(timeValue) == getValue())
			return true;
		return false;
	}

	/** Populate the licenseDB[] from the license file */
	private void getLicenseDB() throws IOException {
		Licenses licenses = new Licenses(licenseFileURL);
		if (licenses == null) return;
		Iterator iterator = licenses.iterator();
		if (iterator == null) return;
		// One extra slot for the placeholder; see licenseDB.
		licenseDB = new Indicator[licenses.size() + 1];
		int i = 0;
		while (iterator.hasNext()) {
			LicenseProperties ll = (LicenseProperties) iterator.next();
			licenseDB[i] = new Indicator(ll);
			i++;
		}
	}
	
	/** Initialize all the members of the licenseDB[] */
	private void testLicenses() {
		// Checks run in order, and a failing one skips the rest. A license dropped early keeps the
		// Indicator defaults: host 12, OS 14 and architecture 17.
		for (int i = 0; i < licenseDB.length - 1; i++) {
			Indicator indicator = licenseDB[i];
			LicenseProperties license = indicator.license;
			// Check valid 
			if (!license.isValid()) continue;
			indicator.isValid = true;
			
			// Check type
			indicator.type = calculateType(license.getProperty(TYPE));
			if (indicator.type == TYPE_ERROR)
				continue;
			
			// Check product
			String product = license.getProduct();
			if (product == null) continue;
			if (!product.equals(PRODUCT) &&
			    !product.equals(SUITE)) continue;
			indicator.isProductOK = true;
			
			// Check version
			indicator.isVersionOK = isLicenseVersion(license, "license_version");
			
			// Check time limit
			indicator.isTimeLimited = license.isEvalCopy("expiry");
			indicator.isExpired = license.isDateExpired("expiry");
			
			// If this is an OEM license do no more
			if (indicator.type == TYPE_OEM)
				return;

			// The development hosts are checked only when the
			// production hosts do not match (1 = host OK,
			// 12 = host property not set)
			int p = license.validateHost(PRODUCTION_HOSTS);
			int d = 12;
			// An evaluation license is never treated as development. For other types, the
			// development list wins when it matches, or when no production hosts are listed.
			if (p != 1 
				&& indicator.type != TYPE_EVALUATION) {
				d = license.validateHost(DEVELOPMENT_HOSTS);
				if (d != 12
					&& (d == 1 ||
					p == 12))
					indicator.developmentLicense = true;
			}			
			// hostCode reports the result of the list the license was judged by.
			indicator.hostCode = (indicator.developmentLicense ? d : p);
			
			// Development licenses keep the defaults 14 and 17, which count as "not named" later.
			if (!indicator.developmentLicense) {
				// Check the OS and architecture properties
				indicator.osCode = license.validateOperatingSystem(PRODUCTION_OS);
				indicator.archCode = license.validateArchitecture(PRODUCTION_ARCHITECTURE);
			}
		}
	}
	
	/** Select best license from the licenseDB[]; if no such license is
	    found, then assign a failed one.  Mark the appropriate flag as
	    selected. */
	private Indicator selectLicense() {

		Indicator best = null;
		boolean localhostOK = false;

		// An OEM license with a valid version is taken at once.
		// Otherwise the first valid license becomes the best, and a
		// later one replaces it if it is unexpired, of the right
		// version, type and product, and either the best is not valid
		// for this host, has a bad version, is an expired time
		// limited copy, or the new one is a non-evaluation license
		// valid for this host.  A non-evaluation, unexpired
		// production license valid for this host ends the search.
		for (int i = 0; i < licenseDB.length - 1; i++) {

			Indicator curLic = licenseDB[i];
			if (!curLic.isValid) continue;

			// If this is an OEM return the license
			if (curLic.type == TYPE_OEM && curLic.isVersionOK) {
				best = curLic;
				break;
			}
			
			// Host OK (1); OS and architecture OK (1) or not named (14, 17)
			boolean curHostOK = (curLic.hostCode == 1);
			if (curHostOK && !curLic.developmentLicense) { 
				curHostOK = (curLic.osCode == 14 ||
					curLic.osCode == 1) &&
					(curLic.archCode == 17 ||
					 curLic.archCode == 1);
			}

			if (best == null
				|| (!curLic.isExpired && curLic.isVersionOK
					&& curLic.type != TYPE_ERROR && curLic.isProductOK
					&& (!localhostOK
						|| !best.isVersionOK
						|| (best.isTimeLimited && best.isExpired)
						|| (curLic.type != TYPE_EVALUATION && curHostOK)))) {
				best = curLic;
				localhostOK = curHostOK;
				if (best.type != TYPE_EVALUATION 
					&& !best.isExpired
					&& best.isVersionOK
					&& !best.developmentLicense
					&& curHostOK)
						break;
			}
		}
		// If we got nothing then use an empty licenseProperties object
		// this will then be set as the invalid object
		if (best == null)  {
			// This placeholder never went through testLicenses(). Its isValid stays false, so
			// examineLicense() reports INVALID_LICENSE. The same happens when the file holds no
			// licenses.
			best = new Indicator(new LicenseProperties());
			best.isSelected = true;
			licenseDB[licenseDB.length - 1] = best;
		}
		best.isSelected = true;
		return best;
	}

	/**
	 * Time limited copies give TIME_LIMITED or EXPIRED_TIME_LIMITED; all others give
	 * PERMANENT_LICENSE.
	 */
	private int getLicenseDuration(Indicator intBest) {
		if (intBest.isTimeLimited) {
			if (intBest.isExpired) {
				return EXPIRED_TIME_LIMITED;
			} 
			return TIME_LIMITED;
		}
		return PERMANENT_LICENSE;
	}

	/** Checks that the current license meets whatever criteria we have;
	    returns a code indicating an exception type, an OK status, etc. */
	private int examineLicense(Indicator current) {

		// There is no license or the license is null
		if (current == null || current.license == null)
			return CURRENT_LICENSE_IS_NULL;

		// If license is invalid return with error
		if (!current.isValid) 
			return INVALID_LICENSE;

		// The first failing check decides the code reported. Reordering these changes which error
		// the user sees.
		if (current.type == TYPE_ERROR)
			return INVALID_TYPE;

		if (!current.isProductOK) 
			return INVALID_PRODUCT;

		if (!current.isVersionOK)
			return INVALID_LICENSE_VERSION;

		// If this is an OEM return the license before checking the Host
		if (current.type == TYPE_OEM) {
			// OEM licenses skip the host, OS and architecture checks; only the OEM class decides.
			if (hasValidOEMLicense(getOEMClass(current.license)))
				return getLicenseDuration(current); 
			else
				return INVALID_OEM_LICENSE;
		}

		// If we don't have a valid host fail
		if (current.hostCode != 1)
			return HOST_NOT_VALID;

		// If this is not a development license
		if (!current.developmentLicense) {

			// 1 is a match and 14 or 17 mean not named, as in selectLicense().
			if (current.osCode != 1 &&
				current.osCode != 14)
				return INVALID_OPERATING_SYSTEM;
	
			if (current.archCode != 1 &&
				current.archCode != 17)
				return INVALID_ARCHITECTURE;
		}

		return getLicenseDuration(current);
	}

	/********************************************************************
	 * Check for valid license type
	 ********************************************************************/
	private int calculateType(String stringType) {
		// Matching ignores case. Null or any other text gives TYPE_ERROR.
		int type = TYPE_ERROR;
		if (stringType == null) return type;
		if (stringType.equalsIgnoreCase(EVALUATION))
			type = TYPE_EVALUATION;
		else if (stringType.equalsIgnoreCase(PURCHASE))
			type = TYPE_PURCHASE;			
		else if (stringType.equalsIgnoreCase(OEM)) 
			type = TYPE_OEM;
		return type;
	}

	private String getTypeString(int type, boolean isDevelopment) {
		String messageOut = "Error";
		if (type == TYPE_EVALUATION) 
			messageOut = "Evaluation";
		else if (type == TYPE_PURCHASE)
			messageOut = (isDevelopment) ? "Development" : "Production";
		else if (type == TYPE_OEM)
			messageOut = "OEM";
		return messageOut;

	}

	/** Based on the code we may have, set the error message as needed */
	private void setOutputErrorMsg(Indicator current, int selectedCode, String[] damn, int indx) {
		// No current license
		if (current == null || damn == null) 
			return;

		// License is Invalid
		if (selectedCode == INVALID_LICENSE) {
			damn[indx] = LocaleBundle.string("License must have serial number, product, & valid signature");
			indx++;
			return;
		}

		// Type Invalid
		if (selectedCode == INVALID_TYPE) {
			damn[indx] = LocaleBundle.string("License has invalid or missing type field");
			indx++;
			return;
		}

		// Product is Invalid
		if (selectedCode == INVALID_PRODUCT) {
			damn[indx] = LocaleBundle.string("Invalid product - license is not for ServerReport");
			indx++;
			return;
		}

		// Version is Invalid
		if (selectedCode == INVALID_LICENSE_VERSION) {
			// The version text is appended after the localized message.
			damn[indx] = LocaleBundle.string("License version is not valid for ServerReport")
							+ "5.0";                                         
			indx++;
			damn[indx] = LocaleBundle.string("The serial number is: ")  + 
						 ((current.license == null) ? "" : current.license.getSerialNumber());
			indx++;
			return;
		}

		// OEM is Invalid
		if (selectedCode == INVALID_OEM_LICENSE) {
			damn[indx] = LocaleBundle.string("Invalid OEM license");
			indx++;
			return;
		}
		
		// Operating System Invalid
		if (selectedCode == INVALID_OPERATING_SYSTEM) {
			// The OS, architecture and expiry branches fall through to the host messages below.
			// The most written in one call is five entries: two here plus three for host codes 2
			// or 3. That fits the ten-slot arrays.
			damn[indx] = LocaleBundle.string("Invalid Operating System");
			indx++;
			damn[indx] = Platform.getOSName();
			indx++;

		// Architecture Invalid
		} else if (selectedCode == INVALID_ARCHITECTURE) {
			damn[indx] = LocaleBundle.string("Invalid Architecture");
			indx++;
			damn[indx] = Platform.getArchName();
			indx++;

		// Expired
		} else if (selectedCode == EXPIRED_TIME_LIMITED) {
			damn[indx] = LocaleBundle.string("Expired time limited copy");
			indx++;
			// An expired OEM license stops here. Its host was never checked and hostCode still
			// holds the default 12, which would otherwise add "Could not find the host property".
			if (current.type == TYPE_OEM)
				return;
		}

		// Host validation codes
		if (current.hostCode == 11) {
			damn[indx] = LocaleBundle.string("Null parameter passed to validation call");
			indx++;
		} else if (current.hostCode == 13) {
			damn[indx] = LocaleBundle.string("Could not get the name of the local host");
			indx++;
		} else if (current.hostCode == 12) {
			damn[indx] = LocaleBundle.string("Could not find the host property");
			indx++;
		// Invalid host
		} else if (current.hostCode == 2 ||
			   current.hostCode == 3) {
			damn[indx] = LocaleBundle.string("ServerReport not licensed for local host: ");
			indx++;
			damn[indx] = getLocalHostInfo();
			indx++;
			damn[indx] = LocaleBundle.string("The serial number is: ")  + 
						 ((current.license == null) ? "" : current.license.getSerialNumber());
			indx++;
		} 
	}

	/********************************************************************
	 * Print licensing info for this license
	 * @param license LicenseProperties object for the license being examined
	 * @param output to write information to.
	 ********************************************************************/
	private void printLicense(LicenseProperties license, DataOutputStream output) throws IOException {

		if (license == null) return;

		// writeBytes keeps only the low byte of each char.
		output.writeBytes("Product: " + license.getProduct() + "\n");
		output.writeBytes("Serial Number: " + license.getSerialNumber() + "\n");
		String property = license.getProperty("license_version");
		output.writeBytes("License Version String: " + property + '\n');
		int type = calculateType(license.getProperty(TYPE));
		if (type == TYPE_ERROR)
			return;

		boolean isDevelopment = false;
		// Applies the same development rule as testLicenses(), but only to purchase licenses.
		if (type == TYPE_PURCHASE) {
			int p = license.validateHost(PRODUCTION_HOSTS);
			int d = 12;
			if (p != 1 
				&& type != TYPE_EVALUATION) {
				d = license.validateHost(DEVELOPMENT_HOSTS);
				if (d != 12
					&& (d == 1 ||
					p == 12))
					isDevelopment = true;
			}			
		}
		output.writeBytes("License Type: " + getTypeString(type, isDevelopment) + '\n');
		// For OEM licenses only the class is printed; hosts, expiry, OS and architecture are not.
		if (type == TYPE_OEM) {
			output.writeBytes("OEM class: " + getOEMClass(license) + '\n');
			return;
		}

		String tmpStr = (isDevelopment) ? license.getProperty(DEVELOPMENT_HOSTS) : license.getProperty(PRODUCTION_HOSTS);
		if (tmpStr == null) tmpStr="none";
		output.writeBytes("Hosts: " + tmpStr + '\n');

		String expiry = "expiry";
		// "expired" first holds the time limited flag, then whether that limit has passed.
		boolean expired = license.isEvalCopy(expiry);
		output.writeBytes("Time Limited: " + expired + '\n');
		tmpStr = (expired ? license.getProperty(expiry) : "None");
		expired = expired && license.isDateExpired(expiry);
		property = expired ? " (Expired)" : "";
		output.writeBytes("Expiry Date: " + tmpStr + property + '\n');

		if (!isDevelopment) {
			property = license.getProperty(PRODUCTION_OS);
			if (property != null)
				output.writeBytes("Operating System: " + property + '\n');
			property = license.getProperty(PRODUCTION_ARCHITECTURE);
			if (property != null) 
				output.writeBytes("Architecture: " + property + '\n');
			
		}
	}

	/** Prints all error messages in a collection out to the output stream */
	private void printErrorMessage(String[] errorList, DataOutputStream out) throws IOException {
		for (int i = 0; i < errorList.length; i++) {
			if (errorList[i] != null)
				out.writeBytes("\t" + errorList[i] + '\n');
		}
	}

	/**
	 * This method prints the license information to the given
	 * output stream.
	 */
	private void printLicenseInfo(OutputStream outputStream) throws IOException {

		if (outputStream == null) return;

		// Buffered, so the many small writes below reach the caller's stream only on flush.
		if (!(outputStream instanceof BufferedOutputStream))
			outputStream = new BufferedOutputStream(outputStream);

		DataOutputStream out = new DataOutputStream(outputStream);

		out.writeBytes("\nLicense trace for " + PRODUCT + " version 5.0\n");
		out.writeBytes("\nPlatform Information:\n\n");
		out.writeBytes("\tLocal host: " + getLocalHostInfo() + '\n');
		out.writeBytes("\tOperating Sytem: " + Platform.getOSName() + '\n');
		out.writeBytes("\tArchitecture: " + Platform.getArchName() + '\n');

		out.writeBytes("\nLicensing Information:\n\n");

		out.writeBytes("\tLicense filename: " + LICENSE_FILE + '\n');
		if (licenseFileURL == null) {
			printErrorMessage(licenseErrorMessage, out);
			out.flush();
			return;
		}

		out.writeBytes("\tLicense URL used: " + licenseFileURL + '\n');
		if (licenseDB == null) {
			printErrorMessage(licenseErrorMessage, out);
			out.flush();
			return;
		}

		// length - 1 leaves out the spare slot, so a placeholder license is never listed.
		out.writeBytes("\tFound " + (licenseDB.length - 1) + " licenses in license file\n");

		for (int i = 0; i < licenseDB.length - 1; i++) {

			Indicator lic = licenseDB[i];
			LicenseProperties license = lic.license;
			String isSelected = lic.isSelected ? " (Selected License)" : "";
			out.writeBytes("\nLicense Number: " + i + isSelected + '\n');

			if (!license.isValid()) {
				out.writeBytes("Invalid License: " + license.getErrorMessage() + '\n');
				continue;
			}

			printLicense(license, out);
			
			out.writeBytes("Conclusion for this license: ");
			// Re-examined for each license in the file, not only the selected one. For OEM
			// licenses this asks AFMParser again.
			int lType = examineLicense(lic);
			switch(lType) {
				case PERMANENT_LICENSE:
					out.writeBytes("Permanent license\n");
					break;
				case TIME_LIMITED:
					out.writeBytes("Time limited license\n");
					break;
				default:
					out.writeBytes("Error\n");
					// A fresh array for each license keeps messages from different licenses apart.
					String[] damn = new String[10];
					setOutputErrorMsg(lic, lType, damn, 0);
					printErrorMessage(damn, out);
					break;
			}
		}
		// Flushed but not closed, so the caller's stream stays open.
		out.flush();
	}

	/** Get a name for the host where this license is being used */
	private String getLocalHostInfo() {

		String validNames = null;
		SortedSet hosts = HostUtils.getValidHostNames();
		// Null names are skipped and the rest are joined by commas. With the default strings this
		// reads, for example, "alpha,beta with 2 CPUs".
		for (Iterator i = hosts.iterator(); i.hasNext();) {
 			String s = (String)i.next();
			if (s == null)
				continue;
			validNames = (validNames == null) ? s : validNames	+ "," + s;
		}

		if (validNames == null)
			validNames = HostUtils.getBestHostName();
		int nCpu = Platform.getPhysicalProcessors();
		validNames = validNames + LocaleBundle.string(" with ") + nCpu + LocaleBundle.string(" CPUs");

		return validNames;
	}

	/** Private constructor; reads and checks the license file once. */
	private Redir () {

		// Assume it is not valid
		licenseValid = false;
		// The file is looked up through the class loader that loaded Redir.
		licenseFileURL = this.getClass().getClassLoader().getResource(LICENSE_FILE);

		// First check if the license file is on the CLASSPATH
		if (licenseFileURL == null) {
			licenseErrorMessage[0] = LocaleBundle.string("License file does not exist on CLASSPATH");
			return;
		}

		// License file is available
		try {
			getLicenseDB();
		} catch (IOException e) {
			licenseDB = null;
			licenseErrorMessage[0] = LocaleBundle.string("Unable to handle ServerReport license file");
			licenseErrorMessage[1] = e.getMessage();
			return;
		}

		if (licenseDB == null) {
			licenseErrorMessage[0] = LocaleBundle.string("Could not find any licenses in license file");
			return;
		}

		// testLicenses() must run first, because selection and examination read the flags it sets.
		testLicenses(); 
		currentLicense   = selectLicense();
		int exp = examineLicense(currentLicense);

		if (exp == PERMANENT_LICENSE || exp == TIME_LIMITED) 
			licenseValid = true;

		// For CURRENT_LICENSE_IS_NULL no message is written and the array stays empty.
		if (!licenseValid && exp != CURRENT_LICENSE_IS_NULL) {
			setOutputErrorMsg(currentLicense, exp, licenseErrorMessage, 0);
		}
	}

	public static long getTimeValue() { return redirInstance.timeValue; }

	public static int isValid() {
		// Returns getValue() for a valid license and 0 otherwise.
		return (redirInstance.licenseValid) ? redirInstance.getValue() : 0;
	}

	public static int isEval() {
		boolean ibit = false;
		if (redirInstance.currentLicense != null)
			ibit = (redirInstance.currentLicense.type == TYPE_EVALUATION);
		// The sense is inverted: 0 means the license is an evaluation one. Any other result means
		// it is not.
		return (ibit) ? 0 : redirInstance.getValue();
	}

	public static int isExpired() {
		boolean ibit = false;
		if (redirInstance.currentLicense != null)
			ibit = redirInstance.currentLicense.isExpired;
		// 0 means the selected license has expired.
		return (ibit) ? 0 : redirInstance.getValue();
	}

	public static int isDevelopmentLicense() {
		boolean ibit = false;
		if (redirInstance.currentLicense != null)
			ibit = redirInstance.currentLicense.developmentLicense;
		// 0 means the selected license is a development one.
		return (ibit) ? 0 : redirInstance.getValue();
	}


	public static void printLicenseTrace(OutputStream outputStream) throws IOException {
		redirInstance.printLicenseInfo(outputStream);
	}

	public static String[] getLicenseExceptionMessage() {
		// Returns the array itself, so a caller that changes an entry changes what later traces
		// print.
		return redirInstance.licenseErrorMessage;
	}

	/**
	 * This method determines if the version number of the license is
	 * correct for ServerReport 5.0
	 * @param licenseProperties the properties of this license
	 * @param key the key wanted in the license properties
	 * @return <b>TRUE</b> if this is a license intended for ServerReport 5.0
	 ********************************************************************/
	private boolean isLicenseVersion(LicenseProperties licenseProperties, String key) {

		// If not good arguments
		if (licenseProperties == null || key == null)
			return false;

		// Check that we have a version
		String ret = licenseProperties.getProperty(key);
		if (ret == null)
			return false;

		// This is an exact match: "5.00" or " 5.0" fail.
		return ret.equals("5.0");
	}

	/** Utilities object to hold a flags for a license.  Not meant to be persistent */
	private class Indicator {
		/**
		 * The defaults mean "host property not set" (12) and "OS or architecture not named" (14,
		 * 17). A license never checked keeps them.
		 */
		int hostCode              = 12;
		boolean developmentLicense= false;
		boolean isProductOK       = false;
		boolean isValid           = false;
		int type                  = TYPE_ERROR;
		boolean isTimeLimited     = false;
		boolean isExpired         = false;
		boolean isVersionOK       = false;
		boolean isSelected        = false;
		int osCode                = 14;
		int archCode              = 17;
		LicenseProperties license = null;
		
		Indicator(LicenseProperties l) {
			// A null argument is replaced, so license is never null in a constructed Indicator.
			if (l == null) l = new LicenseProperties();
			license = l;			
		}
	}
}
