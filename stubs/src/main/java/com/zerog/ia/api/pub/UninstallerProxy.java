/*
 * Stand-in for the installer framework's API (a host program that can't be had): the proxy an
 * uninstall step gets.
 */
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.Properties;

public class UninstallerProxy extends CustomCodeProxy {
	public UninstallerProxy(Properties variables, Map services) {
		super(variables, services);
	}
}
