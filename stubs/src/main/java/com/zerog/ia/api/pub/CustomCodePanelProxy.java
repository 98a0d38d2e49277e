/*
 * Stand-in for the installer framework's API (a host program that can't be had): the proxy a
 * custom panel gets.
 */
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.Properties;

public class CustomCodePanelProxy extends CustomCodeProxy {
	public CustomCodePanelProxy(Properties variables, Map services) {
		super(variables, services);
	}
}
