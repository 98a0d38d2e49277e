package com.klg.dratafen.profheap;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Class for loading and managing the package colour pattern descriptions.
 */
public class PackageColourAssignmentsManager {

	/**
	 * Singleton.
	 */
	private static PackageColourAssignmentsManager instance;
	/**
	 * The property holds comma-separated "pattern:colourName" entries. For example,
	 * "java.util:Red" gives names starting with "java.util" the colour read from resource key
	 * "RedColorRGB".
	 */
	public static final String INI_SECTION = "PackageColourAssignments";
	public static final String INI_PROPERTY = "PackageColours";

	/**
	 * This colour will be assigned to all packages that do not have a mapping.
	 * Note that it cannot be changed. As soon as you wish to change it, you add a mapping for "*".
	 */

	private static Color defaultColour;
	/**
	 * List order decides colours, since findMatch returns the first matching entry.
	 */
	private Vector packageColourAssignments;

	private String frameworksColorString;
	private String jdkColorString;
	private String serverColorString;
	private Color frameworksColor;
	private Color jdkColor;
	private Color serverColor;

	private List colourAssignmentListeners = new ArrayList();

	/**
	 * Returns an instance of the singleton.
	 */
	public static PackageColourAssignmentsManager getInstance() {
		if (instance == null) {
			instance = new PackageColourAssignmentsManager();
		}
		return instance;
	}

	/**
	 * Private constructor.
	 */
	private PackageColourAssignmentsManager() {
		this.defaultColour = BaseMetric.convertStringToColor(JPResourceManager.getInstance().getString("packageDefaultColour"));

		packageColourAssignments = new Vector();
		// User entries are added before the groups so that their patterns come first in the list
		// and take precedence.
		loadUserAssignedColors();

		loadGroupColors();
		loadPackageGroups();
	}

	private void loadGroupColors() {
		// A missing ini entry falls back to the colour name "Gray"; the RGB value is read from
		// resource key name + "ColorRGB".
		frameworksColorString = JPIniFileManager.getInstance().getIniString(INI_SECTION, "frameworksColor", "Gray");
		frameworksColor = BaseMetric.convertStringToColor(JPResourceManager.getInstance().getString(frameworksColorString + "ColorRGB"));

		jdkColorString = JPIniFileManager.getInstance().getIniString(INI_SECTION, "jdkColor", "Gray");
		jdkColor = BaseMetric.convertStringToColor(JPResourceManager.getInstance().getString(jdkColorString + "ColorRGB"));

		serverColorString = JPIniFileManager.getInstance().getIniString(INI_SECTION, "serverColor", "Gray");
		serverColor = BaseMetric.convertStringToColor(JPResourceManager.getInstance().getString(serverColorString + "ColorRGB"));
	}

	private void loadUserAssignedColors() {
		String packageString = JPIniFileManager.getInstance().getIniString(INI_SECTION, INI_PROPERTY, null);
		if (packageString != null) {
			String[] packages = packageString.split(",");
			for (int i = 0; i < packages.length; i++) {
				String packageEntry = packages[i];
				// Splits at the first colon. Entries are not trimmed, so spaces around a comma
				// become part of the pattern.
				int colonIndex = packageEntry.indexOf(':');
				if (colonIndex < 0) continue;
				String packageName = packageEntry.substring(0, colonIndex);
				String colorName = packageEntry.substring(colonIndex + 1);
				addAssignment(packageName, BaseMetric.convertStringToColor(JPResourceManager.getInstance().getString(
						colorName + "ColorRGB")), colorName, PackageDescription.TYPE_USER, true);
			}
		}
	}

	/**
	 * Returns true if there are any user-assigned colours.
	 */
	public boolean hasUserAssignments() {
		for (int i = 0; i < packageColourAssignments.size(); i++) {
			if (((PackageDescription) packageColourAssignments.get(i)).isUserAssignedColour()) return true;
		}
		return false;
	}

	/**
	 * The default color to use in package view. Package view uses this color if no other color is assigned to
	 * a package.
	 */
	public Color getDefaultColour() {
		return (this.defaultColour);
	}

	public String getFrameworksColorString() {
		return frameworksColorString;
	}

	public String getJDKColorString() {
		return jdkColorString;
	}

	public String getServerColorString() {
		return serverColorString;
	}

	/**
	 * Returns the live list, not a copy. assignmentsUpdated replaces it, so a reference kept by a
	 * caller stops reflecting later reloads.
	 */
	public List getPackageColourAssignments() {
		return packageColourAssignments;
	}

	private void loadPackageGroups() {
		List frameworks = PackageColourGroupsManager.getInstance().getFrameworksGroup();
		for (int i = 0; i < frameworks.size(); i++) {
			addAssignment((String) frameworks.get(i), frameworksColor, frameworksColorString, PackageDescription.TYPE_FRAMEWORKS,
					false);
		}

		List jdk = PackageColourGroupsManager.getInstance().getJDKGroup();
		for (int i = 0; i < jdk.size(); i++) {
			addAssignment((String) jdk.get(i), jdkColor, jdkColorString, PackageDescription.TYPE_JDK, false);
		}
	}

	/**
	 * Loads the packages for the given server. The assignment type is server and the special colour
	 * for the serverGroup will be used.
	 */
	public void loadServerGroup(String serverName) {
		if (serverName != null) {
			// Spaces become underscores to form the groups-file key: "a b" is looked up as "a_b".
			serverName = serverName.replace(' ', '_');
			List serverPackages = PackageColourGroupsManager.getInstance().getServerPackages(serverName);
			for (int i = 0; i < serverPackages.size(); i++) {
				addAssignment((String) serverPackages.get(i), serverColor, serverColorString, PackageDescription.TYPE_SERVER,
						false);
			}
		}
	}

	/**
	 * Adds a package/colour assignment. If the package already matches an assignment, only a user-assigned
	 * colour that differs from the current one overrides it; otherwise the new assignment is ignored.
	 * 
	 * @param pckgName the pattern for the package/class
	 * @param colour the colour to use
	 * @param colourString the colour name used to look up the colour in the resources
	 * @param type the type of colour assignment, the colour used depends on the type i.e. frameworks as specified in
	 *        the ini
	 */
	public void addAssignment(String pckgName, Color colour, String colourString, int type, boolean userAssignedColour) {
		// An existing match is found by pattern, so a name covered by an earlier, broader pattern
		// counts as present. After "java", adding "java.util" adds nothing, and a user colour for
		// it recolours the "java" entry. The old entry keeps its type and colour name.
		PackageDescription oldDescription = findMatch(pckgName);
		if (oldDescription != null) {
			if (userAssignedColour) {
				if (!colour.equals(oldDescription.getColour())) {
					//override the colour for the user assigned one
					oldDescription.setColour(colour);
					oldDescription.setUserAssignedColour(userAssignedColour);
				}
				return;
			}
		} else {
			PackageDescription newDescription = new PackageDescription(pckgName, type, colour, colourString, userAssignedColour);
			packageColourAssignments.add(newDescription);
		}
	}

	/**
	 * Reloads the colour assignments and notifies the listeners.
	 */
	public void assignmentsUpdated() {
		//re-load the packages and colour assignments
		packageColourAssignments = new Vector();
		// The new list drops server-group entries added by loadServerGroup until that is called
		// again.
		loadUserAssignedColors();

		loadGroupColors();
		loadPackageGroups();

		//notify listeners
		for (int i = 0; i < colourAssignmentListeners.size(); i++) {
			((PackageColourAssignmentListener) colourAssignmentListeners.get(i)).colourAssignmentsChanged();
		}
	}

	/**
	 * Obtains the color to be used for the given package or class name.
	 * 
	 * @param classOrPackageName the package name or the fully qualified class name.
	 * @return the color to be used for display, or the default color if no assignment is defined for this package or class
	 *         name.
	 */
	public Color getPackageColour(String classOrPackageName) {
		PackageDescription description = findMatch(classOrPackageName);
		if (description == null) {
			return (this.defaultColour);
		}
		return (description.getColour());
	}

	public PackageDescription findMatch(String classOrPackageName) {
		int result = -1;

		// Full match against a pattern ending in ".*", so a description matches every name it
		// prefixes.
		for (int i = 0; i < packageColourAssignments.size() && (result == -1); i++) {
			if ((((PackageDescription) packageColourAssignments.get(i)).getPackagePattern()).matcher(classOrPackageName).matches()) {
				//the first matching description wins
				return (PackageDescription) packageColourAssignments.get(i);
			}
		}

		return null;
	}

	public void addPackageColourAssignmentListener(PackageColourAssignmentListener listener) {
		colourAssignmentListeners.add(listener);
	}

	public void removePackageColourAssignmentListener(PackageColourAssignmentListener listener) {
		colourAssignmentListeners.remove(listener);
	}

	public static interface PackageColourAssignmentListener {
		public void colourAssignmentsChanged();
	}

}
