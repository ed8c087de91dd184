/*
 * Root checked exception for ACI errors; each constructor hands its message, its cause or both
 * unchanged to Exception.
 */
package com.torbetia.aci.exceptions;

public class AciException extends Exception {
	private static final long serialVersionUID = 2L;

	public AciException() {
		super();
	}

	public AciException(String sString) {
		super(sString);
	}

    public AciException(String sString, Throwable thrw) {
        super(sString, thrw);
    }

    public AciException(Throwable thrw) {
        super(thrw);
    }

}
