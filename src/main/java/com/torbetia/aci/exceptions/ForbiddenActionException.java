/*
 * Fixed message for an action the client forbids; the one-argument form inserts the action name in
 * parentheses.
 */
package com.torbetia.aci.exceptions;

public class ForbiddenActionException extends AciException {
    public ForbiddenActionException() {
        super("The action you attempted is forbidden by your client.");
    }

    public ForbiddenActionException(String sAttemptedAction) {
        super("The action you attempted (" + sAttemptedAction +
            ") is forbidden by your client.");
    }
}
