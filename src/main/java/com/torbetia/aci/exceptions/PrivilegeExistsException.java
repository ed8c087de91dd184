/*
 * Reports a privilege that already exists on IDOL, with the message built from the stored name on
 * each call.
 */
package com.torbetia.aci.exceptions;

public class PrivilegeExistsException extends IDOLException {
	/**
	 * Starts empty and both writers skip null, so the named form is always used; an empty name
	 * gives "The privilege  already exists on IDOL." with a double space.
	 */
	private String privilegename = "";

	public PrivilegeExistsException(String sPrivilegename) {
		if( sPrivilegename != null ) {
			privilegename = sPrivilegename;
		}
	}

	public void setPrivilegename(String sPrivilegename) {
		if( sPrivilegename != null ) {
			privilegename = sPrivilegename;
		}
	}

	public String getMessage() {
		String sMessage = "";

		if( privilegename == null ) {
			sMessage = "The privilege already exists on IDOL.";
		}
		else {
			sMessage = "The privilege " + privilegename + " already exists on IDOL.";
		}

		return sMessage;
	}
}
