/*
 * Reports a role that already exists on IDOL, with the message rebuilt from the stored name on
 * each call.
 */
package com.torbetia.aci.exceptions;

public class RoleExistsException extends IDOLException {

    private String _sRolename;

    // CONSTRUCTORS
    public RoleExistsException(String sRolename) {
        // Null becomes empty and the setter skips null, so getMessage always takes the named form;
        // an empty name gives "The role  already exists on IDOL."
        _sRolename = sRolename == null ? "" : sRolename;
    }

    // ACCESSOR METHODS
    public void setRolename(String sRolename) {
        if (sRolename != null) {
            _sRolename = sRolename;
        }
    }

    // OTHER METHODS
    public String getMessage() {
        return _sRolename == null
            ? "The role already exists on IDOL."
            : "The role " + _sRolename + " already exists on IDOL.";
    }
}
