/*
 * Wraps an ACI error string for a missing required parameter; the two-argument form also names the
 * attempted action in parentheses.
 */
package com.torbetia.aci.exceptions;

public class MissingParameterException extends AciException {
	public MissingParameterException(String sAttemptedAction, String sACIErrorString) {
		super("A required parameter was missing from the action (" + sAttemptedAction +
		") you attempted: " + sACIErrorString);
	}

	public MissingParameterException(String sACIErrorString) {
		super("A required parameter was missing from the action you attempted: " +
			sACIErrorString);
	}
}
