/*
 * Loads package groups from PackageColorGroups.properties in the application support directory,
 * once, when the singleton is first requested. The Frameworks and JDK entries are comma-separated
 * lists kept as hashtables keyed by package name, so duplicates collapse. Any other key is read as
 * a server group only when first asked for, and is then cached. A missing or unreadable file
 * leaves every group empty.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.JPApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class PackageColourGroupsManager {

	private final static String PROPERTY_FRAMEWORKS = "Frameworks";
	private final static String PROPERTY_JDK = "JDK";

	private static PackageColourGroupsManager instance;

	private Properties groupsFile;
	private Hashtable frameworksList = new Hashtable();
	private Hashtable jdkList = new Hashtable();

	/**
	 * Filled lazily by getServerPackages, so isServerPackage sees a group only after that method
	 * has loaded it.
	 */
	private Hashtable serverGroups = new Hashtable();

	/**
	 * Returns an instance of the singleton.
	 */
	public static PackageColourGroupsManager getInstance() {
		if (instance == null) {
			instance = new PackageColourGroupsManager();
		}
		return instance;
	}

	/**
	 * Returns true if the package is part of the frameworks group.
	 */
	public boolean isFrameworkPackage(String pckgName) {
		return frameworksList.containsKey(pckgName);
	}

	/**
	 * Returns true if the package is part of the jdk group.
	 */
	public boolean isJDKPackage(String pckgName) {
		return jdkList.containsKey(pckgName);
	}

	/**
	 * Returns true if the package is part of the server group.
	 */

	public boolean isServerPackage(String serverGroup, String pckgName) {
		Hashtable serverPackages = (Hashtable) serverGroups.get(serverGroup);
		if (serverPackages != null) {
			return serverPackages.containsKey(pckgName);
		} else {
			return false;
		}
	}

	/**
	 * Private constructor.
	 */
	private PackageColourGroupsManager() {
		initGroups();
	}

	private void initGroups() {
		String dirName = JPApplication.getSupportDirectory();
		// With no support directory the file is looked for in the working directory.
		if (dirName == null) dirName = "."; //$NON-NLS-1$
		String iniFileName = dirName + System.getProperty("file.separator") + "PackageColorGroups.properties"; //$NON-NLS-1$ //$NON-NLS-2$

		groupsFile = new Properties();
		try (FileInputStream in = new FileInputStream(iniFileName)) {
			groupsFile.load(in);
		} catch (IOException ex) {
			//missing or unreadable file: the groups stay empty
		}

		String property = groupsFile.getProperty(PROPERTY_FRAMEWORKS);
		if (property != null) readGroups(property, frameworksList);

		property = groupsFile.getProperty(PROPERTY_JDK);
		if (property != null) readGroups(property, jdkList);
	}

	private void readGroups(String property, Hashtable groupsList) {
		// Entries are not trimmed, so "a, b" stores " b" with its leading space.
		String[] packages = property.split(","); //$NON-NLS-1$
		for (int i = 0; i < packages.length; i++) {
			groupsList.put(packages[i], packages[i]);
		}
	}

	public List getFrameworksGroup() {
		// Each call returns a fresh list in the hashtable's enumeration order, which need not
		// match the file order.
		Enumeration elements = frameworksList.elements();
		List packages = new ArrayList();
		while (elements.hasMoreElements()) {
			packages.add(elements.nextElement());
		}
		return packages;
	}

	public List getJDKGroup() {
		Enumeration elements = jdkList.elements();
		List packages = new ArrayList();
		while (elements.hasMoreElements()) {
			packages.add(elements.nextElement());
		}
		return packages;
	}

	/**
	 * Returns the packages in the given server group.
	 */
	public List getServerPackages(String serverGroup) {
		Hashtable packages = null;
		if (serverGroups.containsKey(serverGroup)) {
			packages = (Hashtable) serverGroups.get(serverGroup);
		} else {
			// The server group name is itself the property key; an unknown name is not cached and
			// is looked up again on each call.
			String property = groupsFile.getProperty(serverGroup);
			if (property != null) {
				packages = new Hashtable();
				readGroups(property, packages);
				serverGroups.put(serverGroup, packages);
			}
		}
		if (packages == null) {
			// An unknown group yields an empty list, never null.
			return new ArrayList();
		}
		Enumeration elements = packages.elements();
		List packageList = new ArrayList();
		while (elements.hasMoreElements()) {
			packageList.add(elements.nextElement());
		}
		return packageList;
	}

}
