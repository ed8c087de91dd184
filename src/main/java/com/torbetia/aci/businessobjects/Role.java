package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A role is a logical name for a group of users with the same permissions.
 * 
 * <p>
 * 
 * This class is used when the only information required is the role name. Roles are compared and ordered by name,
 * ignoring case.
 * 
 */
public class Role extends AciBusinessObject implements Comparable, Serializable {

    private static final long serialVersionUID = -8289129217920910385L;

    /* the name of the role */
    private String rolename = "";

    /**
     * Creates a role with an empty name.
     */
    public Role() {
        super();
    }

    /**
     * Creates a role with the specified role name.
     * 
     * Throws an {@link IllegalArgumentException} if the role name is not specified or is invalid.
     * 
     * <p>
     * 
     * @param rolename
     *            the name of the role.
     */
    public Role(String rolename) {
        this();

        // Only this constructor rejects invalid names. setRolename accepts any non-null string,
        // and the no-argument constructor leaves "".
        if (StringUtils.strValid(rolename)) {
            this.rolename = rolename;
        } else {
            throw new IllegalArgumentException("Role must have a role name when using this constructor");
        }
    }

    /**
     * Sets the role's name; null is ignored.
     * 
     * @param sRolename
     *            the name of the role.
     */
    public void setRolename(String sRolename) {
        if (sRolename != null) {
            rolename = sRolename;
        }
    }

    /**
     * Returns the name of the role.
     * 
     * @return the name of the role.
     */
    public String getRolename() {
        return rolename;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer sbRepository = new StringBuffer().append("Role ").append(getRolename());

        return sbRepository.toString();
    }

    /*
     * Use the role name for a comparison.
     */
    public boolean equals(Object obj) {
        boolean bEqual = false;
        if (obj instanceof Role) {
            // Equality ignores case, matching compareTo. getRolename cannot be null because the
            // field starts as "" and setRolename rejects null.
            bEqual = ((Role) obj).getRolename().equalsIgnoreCase(this.getRolename());
        }
        return bEqual;
    }

    /*
     * Equal roles, whose names differ at most in case, have the same hash code.
     */
    public int hashCode() {
        return this.getRolename().toLowerCase(Locale.ENGLISH).hashCode();
    }

    /*
     * Use the role name for ordering
     */
    public int compareTo(Object obj) {
        // A non-Role argument throws ClassCastException, and null throws NullPointerException.
        Role role = (Role) obj;
        return this.rolename.compareToIgnoreCase(role.getRolename());
    }

}
