package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Handles the numbered pairs OBNERO_LAUNCHER_ICON_n / OBNERO_LAUNCHER_FILES_n from n = 0,
 * replacing the icon of each listed launcher executable.
 */
public class PatchIconsAction extends CustomCodeAction {
	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy installerProxy) throws InstallException {
		System.out.println("*** patching icons");

		// load library
		if (!LibraryLoader.load(installerProxy, "/customcode.dll")) {
			return;
		}

		// process the numbered icon / launcher list pairs
		int i = 0;
		boolean process = true;

		while (process) {
			// get all information
			String iconName = installerProxy.substitute("$OBNERO_LAUNCHER_ICON_" + String.valueOf(i) + "$");
			// i advances here so both lookups use the same n and every continue below moves on to
			// the next pair.
			String launcherList = installerProxy.substitute("$OBNERO_LAUNCHER_FILES_" + String.valueOf(i++) + "$");

			// stop processing when no further icon name exists
			if (iconName == null || iconName.length() == 0) {
				process = false;
				continue;
			}

			// extract the icon into a temporary location
			File iconFile = null;

			try {
				iconFile = installerProxy.saveURLContentToFile(installerProxy.getResource(iconName));
			} catch (IOException _ioex) {
				_ioex.printStackTrace();
			}

			// An icon that cannot be extracted skips only its own pair.
			if (iconFile == null || !iconFile.isFile()) {
				System.out.println("*** unable to extract icon: " + iconName);
				continue;
			}

			// apply the icon to all documents in the list
			StringTokenizer tokenizer = new StringTokenizer(launcherList, ",");

			while (tokenizer.hasMoreTokens()) {
				// get launcher path
				String launcherPath = tokenizer.nextToken();

				// get handle to the executable
				File launcherFile = new File(launcherPath + ".exe");
				System.out.println("\tprocessing launcher: " + launcherFile.getAbsolutePath());


				// see if the launcher exists
				if (!launcherFile.isFile()) {
					System.out.println("\texecutable does not exist");
					continue;
				}

				// icon file next to the launcher
				File extractedIcon = new File(launcherPath + ".ico");
				System.out.println("\tprocessing icon:     " + extractedIcon.getAbsolutePath());

				// create an empty file
				File outputFile = null;
				try {
					// The temp file sits beside the launcher so the renames below stay within one
					// directory.
					outputFile = File.createTempFile("launcher", ".exe", launcherFile.getParentFile());
				} catch (IOException _ioex) {
					_ioex.printStackTrace();
					System.out.println("\tunable to crate temp file");
					continue;
				}
				System.out.println("\tcreated temp file:   " + outputFile.getAbsolutePath());

				// patch the file
				if (!patchIcon(launcherFile.getAbsolutePath(), outputFile.getAbsolutePath(), iconFile.getAbsolutePath())) {
					System.out.println("\tunable to patch file");
					outputFile.delete();
					continue;
				}

				// placeholder for the launcher file backup
				File processedFile = null;

				// replace the file
				processedFile = new File(launcherFile.getAbsolutePath() + "-backup");
				// The launcher is moved aside so its name is free. If the rename below fails, it
				// is moved back.
				launcherFile.renameTo(processedFile);

				if (outputFile.renameTo(launcherFile)) {
					System.out.println("\tfile successfully patched");

					// delete the backup
					if (processedFile != null) {
						processedFile.delete();
					}

					// delete the icon file
					if (extractedIcon.isFile()) {
						extractedIcon.delete();
					}
				} else {
					System.out.println("\terror renaming launcher file");
					outputFile.delete();

					// try to restore the file
					processedFile.renameTo(launcherFile);
				}
			}
		}
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {}

	// *************************************
	// ** native methods

	// console test code
	public static void main(String[] args) {
		// Loads the library from the library path rather than from resources. Arguments: launcher,
		// output, icon.
		System.loadLibrary("customcode");
		patchIcon(args[0], args[1], args[2]);
	}

	/**
	 * Returns false when patching fails; the caller then deletes the output file.
	 */
	private static native boolean patchIcon(String launcherPath, String outputPath, String iconPath);
}
