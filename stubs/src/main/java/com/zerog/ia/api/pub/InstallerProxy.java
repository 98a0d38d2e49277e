/*
 * Stand-in for the installer framework's API (a host program that can't be had): the proxy an
 * install step gets. Resources come from the class path; an abort is recorded for the host,
 * which runs no further steps.
 */
package com.zerog.ia.api.pub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class InstallerProxy extends CustomCodeProxy implements ResourceAccess {
	private boolean aborted;
	private int abortCode;

	public InstallerProxy(Properties variables, Map services) {
		super(variables, services);
	}

	/** A leading "/" is optional; the path is looked up on the class path. */
	public URL getResource(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		return Thread.currentThread().getContextClassLoader().getResource(name);
	}

	/**
	 * Copies the content to a new temporary file, deleted when the VM exits. A null URL (a
	 * resource that is not there) throws IOException.
	 */
	public File saveURLContentToFile(URL url) throws IOException {
		if (url == null) {
			throw new IOException("no such resource");
		}
		String name = new File(url.getPath()).getName();
		File file = File.createTempFile("ia", "_" + name);
		file.deleteOnExit();
		InputStream in = url.openStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				in.transferTo(out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	public void abortInstallation(int code) {
		aborted = true;
		abortCode = code;
	}

	/** Whether abortInstallation was called, with any code. */
	public boolean isAborted() {
		return aborted;
	}

	/** The code given to abortInstallation. */
	public int getAbortCode() {
		return abortCode;
	}
}
