/*
 * Stand-in for the installer framework's API (a host program that can't be had): access to the
 * resources packed with the installer.
 */
package com.zerog.ia.api.pub;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public interface ResourceAccess {
	URL getResource(String path);

	File saveURLContentToFile(URL url) throws IOException;
}
