package com.torbetia.aci.exceptions;

import com.torbetia.utilities.StringUtils;

/**
 * Exception thrown when a user tries to delete a role that has children
 */
public class RoleDeleteException extends IDOLException {


    /**
     * This class has no constructor setting rolename, so the name appears only after setRolename.
     */
    private String rolename;

    public void setRolename( String rolename ) {
        this.rolename = rolename;
    }

    /**
     * A name that fails StringUtils.strValid falls back to the text without a role name.
     */
    public String getMessage() {
        String sMessage = "";
        if (StringUtils.strValid(this.rolename)) {
            sMessage = "Unable to delete " + this.rolename + " as it has children.";
        } else {
            sMessage = "Unable to delete the role as it has children.";
        }
        return sMessage;
    }

}
