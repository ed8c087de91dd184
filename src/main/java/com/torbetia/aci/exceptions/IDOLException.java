/*
 * Base for IDOL errors; constructors pass an optional message or cause on to AciException.
 */
package com.torbetia.aci.exceptions;

public class IDOLException extends AciException { 
	public IDOLException() {
		super();
	}

	public IDOLException(String sMessage) {
		super(sMessage);
	}

    public IDOLException(Throwable thrw) {
        super(thrw);
    }
}
