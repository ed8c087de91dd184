/*
 * Reports a category missing on IDOL; the message is rebuilt from the stored name on each call, so
 * setCategoryName changes it after construction.
 */
package com.torbetia.aci.exceptions;

public class InvalidCategoryException extends IDOLException {
	private String categoryName;

	public InvalidCategoryException() {
		super();
	}

	public InvalidCategoryException(String sCategoryName) {
		categoryName = sCategoryName;
	}

	public void setCategoryName(String sCategoryName) {
		categoryName = sCategoryName;
	}

	public String getMessage() {
		String sMessage = "";

		// A null name, as after the no-argument constructor, gives this generic text.
		if( categoryName == null ) {
			sMessage = "The category could not be found on IDOL.";
		}
		else {
			sMessage = "The category " + categoryName + " could not be found on IDOL.";
		}

		return sMessage;
	}
}
