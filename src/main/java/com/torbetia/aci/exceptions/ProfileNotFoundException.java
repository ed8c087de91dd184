/*
 * Reports a profile missing on IDOL; getMessage overrides the text given to super, so the "does
 * not exist" wording never appears and only the field counts.
 */
package com.torbetia.aci.exceptions;

public class ProfileNotFoundException extends IDOLException {
	private String _sProfilename;

        public ProfileNotFoundException(String sProfilename) {
                super("The profile " + sProfilename + " does not exist on IDOL.");
        }

        public void setProfilename(String sProfilename) {
                _sProfilename = sProfilename;
        }

        public String getMessage() {
                String sMessage = "";

                // The constructor leaves the field null, so this generic sentence holds until
                // setProfilename supplies a name; setting it back to null restores it.
                if( _sProfilename == null ) {
                        sMessage = "The profile could not be found on IDOL.";
                }
                else {
                        sMessage = "The profile " + _sProfilename + " could not be found on IDOL.";
                }

         return sMessage;
        }
}
