/*
 * Stand-in for the installer framework's API (a host program that can't be had): the user asked a
 * console step to go back to the previous step.
 */
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception {
	public PreviousRequestException() {
	}
}
