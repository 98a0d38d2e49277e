/*
 * Holds one package-to-colour assignment: the name, its group type, the colour and its resource
 * name, plus a regular expression built from the name that is used to test class or package names.
 */
package com.klg.dratafen.profheap;

import java.awt.Color;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Contains information about a package.
 */
public class PackageDescription {
	public static final int TYPE_FRAMEWORKS = 1;
	public static final int TYPE_COLLECTIONS = 2;
	public static final int TYPE_JDK = 3;
	public static final int TYPE_SERVER = 4;
	public static final int TYPE_USER = 1000;

	private int packageType;
	private Color colour;
	private String colourString;
	private String packageName;
	private Pattern packagePattern;
	/**
	 * Set for colours taken from the user's ini entry; addAssignment lets only such assignments
	 * replace the colour of an existing match.
	 */
	private boolean userAssignedColour;

	public PackageDescription(String packageName, int packageType, Color colour, String colourString, boolean userAssignedColour) {
		this.packageName = packageName;
		this.packageType = packageType;
		this.colourString = colourString;
		this.colour = colour;
		this.userAssignedColour = userAssignedColour;

		try {
			// The name is used as a regex prefix, so "java.util" becomes "java.util.*", which
			// matches "java.util.Map" and any name that starts that way, with each dot matching
			// any character.
			packagePattern = Pattern.compile(packageName + ".*"); //$NON-NLS-1$
		} catch (PatternSyntaxException ex) {
			//a lone "*" is no valid pattern; treat it as matching everything
			if (packageName.equals("*")) { //$NON-NLS-1$
				packagePattern = Pattern.compile(".*"); //$NON-NLS-1$
			}
		}
	}

	public void setColour(Color colour) {
		this.colour = colour;
	}

	public Color getColour() {
		return colour;
	}

	public String getColourString() {
		return colourString;
	}

	public String getPackageName() {
		return packageName;
	}

	public Pattern getPackagePattern() {
		return packagePattern;
	}

	public boolean isUserAssignedColour() {
		return userAssignedColour;
	}

	/**
	 * Marks whether the colour was assigned by the user.
	 */
	public void setUserAssignedColour(boolean userAssignedColour) {
		this.userAssignedColour = userAssignedColour;
	}

}
