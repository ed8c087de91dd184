/*
 * Reports a role missing on IDOL; getMessage overrides the text given to super and reads only the
 * field.
 */
package com.torbetia.aci.exceptions;

public class RoleNotFoundException extends IDOLException {
    private String _sRolename;

    public RoleNotFoundException(String sRolename) {
        super("The role " + sRolename + " does not exist on IDOL.");
    }

    public void setRolename(String sRolename) {
        _sRolename = sRolename;
    }

    public String getMessage() {
        String sMessage = "";

        // The constructor never sets this field, so this generic text holds until setRolename
        // supplies a name.
        if( _sRolename == null ) {
            sMessage = "The role could not be found on IDOL.";
        }
        else {
            sMessage = "The role " + _sRolename + " could not be found on IDOL.";
        }

        return sMessage;
    }
}
