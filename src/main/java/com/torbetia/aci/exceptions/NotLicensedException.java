/*
 * Names the attempted action that is not licensed for the server.
 */
package com.torbetia.aci.exceptions;

public class NotLicensedException extends AciException {
	public NotLicensedException(String sAttemptedAction) {
		super("The action you attempted (" + sAttemptedAction +
			") is not licensed for your server.");
	}
}
