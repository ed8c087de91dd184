/*
 * Exception with a fixed message for when the configured data IDOL cannot be contacted.
 */
package com.torbetia.aci.exceptions;

public class DataStoreNotFoundException extends IDOLException {
	public DataStoreNotFoundException() {
		super("The configured data IDOL could not be contacted.");
	}
}
