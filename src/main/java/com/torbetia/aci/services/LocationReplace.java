package com.torbetia.aci.services;

/**
 * Utility class to store a start, end and replacement string.
 */
class LocationReplace {

	int startIndex;

	int endIndex;

	String replace;

	/**
	 * Stores the three values as given, with no checks.
	 */
	LocationReplace(final int startIndex, final int endIndex, final String replace) {
		super();
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.replace = replace;
	}
}
