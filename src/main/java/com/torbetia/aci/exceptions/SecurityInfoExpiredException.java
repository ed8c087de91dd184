/*
 * IDOL error with a fixed message asking for a fresh securityinfo token.
 */
package com.torbetia.aci.exceptions;

public class SecurityInfoExpiredException extends IDOLException {
	public SecurityInfoExpiredException() {
		super("The securityinfo token has expired. Please request an updated one.");
	}
}
