/*
 * Extracts a native library resource to a file and loads it into the JVM, returning true at once
 * for names already loaded; returns false only when extraction throws an IOException.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.ResourceAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LibraryLoader {
	private static final List libraryList = new ArrayList();

	public static boolean load(ResourceAccess resourceProxy, String libraryName) {
		if (libraryList.contains(libraryName)) {
			return true;
		}

		try {
			File libraryFile = resourceProxy.saveURLContentToFile(resourceProxy.getResource(libraryName));
			System.out.println("*** extracted registry DLL to: " + libraryFile.getAbsolutePath());
			System.load(libraryFile.getAbsolutePath());
			// The name is recorded only after System.load returns, so a failed attempt is retried
			// on a later call.
			libraryList.add(libraryName);
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}
}
