/*
 * Stand-in for the installer framework's API (a host program that can't be had): the installer's
 * output stream.
 */
package com.zerog.ia.api.pub;

import java.io.PrintStream;

public class IASys {
	public static PrintStream out = System.out;
}
