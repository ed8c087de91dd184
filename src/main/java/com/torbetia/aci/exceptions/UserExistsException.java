/*
 * Reports a user that already exists on IDOL, with the message rebuilt from the stored name on
 * each call.
 */
package com.torbetia.aci.exceptions;

public class UserExistsException extends IDOLException {

    private String _sUsername;

    public UserExistsException(String sUsername) {
        // Null becomes empty and the setter skips null, so getMessage always takes the named form;
        // an empty name gives "The user  already exists on IDOL."
        _sUsername = sUsername == null ? "" : sUsername;
    }

    public void setUsername(String sUsername) {
        if (sUsername != null) {
            _sUsername = sUsername;
        }
    }

    public String getMessage() {
        return _sUsername == null
            ? "The user already exists on IDOL."
            : "The user " + _sUsername + " already exists on IDOL.";
    }
}
