/*
 * Base for DiSH errors, passing an optional message to AciException.
 */
package com.torbetia.aci.exceptions;

public class DiSHException extends AciException {
    public DiSHException() {
        super();
    }

    public DiSHException(String sMessage) {
        super(sMessage);
    }
}
