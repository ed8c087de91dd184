/*
 * Wraps an ACI error string for a wrong parameter; the two-argument form also names the attempted
 * action, placed in parentheses.
 */
package com.torbetia.aci.exceptions;

public class BadParameterException extends AciException {
	public BadParameterException(String sAttemptedAction, String sACIErrorString) {
		super("A parameter was incorrect in the action (" + sAttemptedAction +
		") you attempted: " + sACIErrorString);
	}

	public BadParameterException(String sACIErrorString) {
		super("A parameter was incorrect in the action you attempted: " +
			sACIErrorString);
	}
}
