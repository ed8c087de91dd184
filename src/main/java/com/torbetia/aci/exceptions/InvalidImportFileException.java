/*
 * Reports an import file in an invalid format; getMessage rebuilds the text from the stored file
 * name on each call, so the setter changes it later.
 */
package com.torbetia.aci.exceptions;

public class InvalidImportFileException extends IDOLException {
	private String fileNameName;

	public InvalidImportFileException() {
		super();
	}

	public InvalidImportFileException(String sFileNameName) {
		fileNameName = sFileNameName;
	}

	public void setFileNameName(String sFileNameName) {
		fileNameName = sFileNameName;
	}

	public String getMessage() {
		String sMessage = "";

		// A null name, as after the no-argument constructor, gives this generic text.
		if( fileNameName == null ) {
			sMessage = "The import file is not in a valid format.";
		}
		else {
			sMessage = "The import file " + fileNameName + " is not in a valid format.";
		}

		return sMessage;
	}
}
