/*
 * Reports a child service missing on DiSH, building the message from the optional child name on
 * every getMessage call.
 */
package com.torbetia.aci.exceptions;

public class ChildNotFoundException extends DiSHException {
	private String childName;

	public ChildNotFoundException() {
		super();
	}

	public ChildNotFoundException(String sChildName) {
		childName = sChildName;
	}

	public void setChildName(String sChildName) {
		childName = sChildName;
	}

	public String getMessage() {
		String sMessage = "";

		// Both the no-argument constructor and a null name lead to this generic sentence.
		if( childName == null ) {
			sMessage = "The child service could not be found on DiSH.";
		}
		else {
			sMessage = "The child service " + childName + " could not be found on DiSH.";
		}

		return sMessage;
	}
}
