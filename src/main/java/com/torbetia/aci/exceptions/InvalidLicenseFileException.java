/*
 * Exception with a fixed message for an invalid or missing server license file.
 */
package com.torbetia.aci.exceptions;

public class InvalidLicenseFileException extends DiSHException {
	public InvalidLicenseFileException() {
		super("Your server license file is invalid or missing.");
	}
}
