/*
 * Turns an AciResponse whose response tag reads ERROR into a DiSHException, mapping two known
 * descriptions to specific subclasses; a null or non-error response yields null.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.exceptions.ChildNotFoundException;
import com.torbetia.aci.exceptions.DiSHException;
import com.torbetia.aci.exceptions.InvalidLicenseFileException;

class DiSHResponseChecker {
	public static DiSHException check(AciResponse res) {
		if ((res != null) && "ERROR".equals(res.getTagValue("response", ""))) {
			String description = res.getTagValue("errordescription", "");

			// Matched case-sensitively, unlike "No matches".
			if (description.equals("Your server license file is invalid or missing")) {
				return new InvalidLicenseFileException();
			}
			else if (description.equalsIgnoreCase("No matches") || description.equals("Specified child does not exist")) {
				return new ChildNotFoundException();
			}

			return new DiSHException(description);
		}
		return null;
	}
}
