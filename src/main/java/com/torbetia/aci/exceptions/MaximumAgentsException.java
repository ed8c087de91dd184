/*
 * Reports a user who already holds the maximum number of agents; getMessage ignores the text given
 * to super and reads only the field.
 */
package com.torbetia.aci.exceptions;

public class MaximumAgentsException extends IDOLException {
	private String username;

	public MaximumAgentsException(String sUsername) {
		super("The user " + sUsername + " already has the maximum number of agents allowed.");
	}

	public void setUsername(String sUsername) {
		username = sUsername;
	}

	public String getMessage() {
		String sMessage = "";

		// The constructor never sets username, so this text is returned until setUsername supplies
		// a name.
		if( username == null ) {
			sMessage = "The user already has the maximum number of agents allowed.";
		}
		else {
			sMessage = "The user " + username + " already has the maximum number of agents allowed.";
		}

		return sMessage;
	}
}
