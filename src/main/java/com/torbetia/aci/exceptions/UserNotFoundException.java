/*
 * Reports a user missing on IDOL; getMessage overrides the text given to super and reads only the
 * field.
 */
package com.torbetia.aci.exceptions;

public class UserNotFoundException extends IDOLException {
	private String _sUsername;

	public UserNotFoundException(String sUsername) {
		super("The user " + sUsername + " does not exist on IDOL.");
	}

	public void setUsername(String sUsername) {
		_sUsername = sUsername;
	}

	public String getMessage() {
		String sMessage = "";

		// The constructor never sets this field, so this generic text holds until setUsername
		// supplies a name.
		if( _sUsername == null ) {
			sMessage = "The user could not be found on IDOL.";
		}
		else {
			sMessage = "The user " + _sUsername + " could not be found on IDOL.";
		}

		return sMessage;
	}
}
