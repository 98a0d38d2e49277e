package com.klg.jclass.util;

/**
 * Thrown when a component is used without a valid licence.
 */
public class RuntimeLicenseException extends RuntimeException {

	public RuntimeLicenseException(String message) {
		super(message);
	}
}
