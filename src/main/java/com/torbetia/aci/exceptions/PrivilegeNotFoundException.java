/*
 * Reports a privilege missing on IDOL; getMessage overrides the text given to super and reads only
 * the field.
 */
package com.torbetia.aci.exceptions;

public class PrivilegeNotFoundException extends IDOLException {
	private String _sPrivilegename;

	public PrivilegeNotFoundException(String sPrivilegename) {
		super("The privilege " + sPrivilegename + " does not exist on IDOL.");
	}

	public void setPrivilegename(String sPrivilegename) {
		_sPrivilegename = sPrivilegename;
	}

	public String getMessage() {
		String sMessage = "";

		// The constructor never sets this field, so the generic text is returned until
		// setPrivilegename supplies a name.
		if( _sPrivilegename == null ) {
			sMessage = "The privilege could not be found on IDOL.";
		}
		else {
			sMessage = "The privilege " + _sPrivilegename + " could not be found on IDOL.";
		}

		return sMessage;
	}
}
