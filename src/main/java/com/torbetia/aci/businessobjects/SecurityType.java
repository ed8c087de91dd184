package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import static com.torbetia.utilities.StringUtils.strValid;

/**
 * Class is used to store the security field details for an IDOL Server repository type.
 * 
 */
public class SecurityType implements Serializable {

    private static final long serialVersionUID = -2857835112162249702L;

    private String repositoryName = "";
    private final HashMap securityFields = new HashMap();

    /**
     * Creates a security type with an empty name and no fields.
     */
    public SecurityType() {
        super();
    }

    /**
     * Initialises the Security Type with the specified name.
     * 
     * Throws an {@link IllegalArgumentException} if the type name is null.
     * 
     * <p>
     * 
     * @param sRepositoryName
     *            the unique name of the security type.
     */
    public SecurityType(String sRepositoryName) {
        this();

        // Only null is rejected, so an empty name is accepted.
        if (sRepositoryName == null) {
            throw new IllegalArgumentException("Security type name must not be null");
        }
        this.repositoryName = sRepositoryName;
    }

    /**
     * Sets the name of the security type.
     * 
     * @param sTypeName
     *            the name of the security type, ignored if null.
     */
    public void setRepositoryName(String sTypeName) {
        if (sTypeName != null) {
            this.repositoryName = sTypeName;
        }
    }

    /**
     * Replaces the security fields with the entries of the given map.
     * 
     * <p>
     * 
     * @param fieldMap
     *            the security fields associated with the security type.
     */
    public void setSecurityFields(Map fieldMap) {
        if (fieldMap != null) {
            this.clearSecurityFields();

            // Keys and values are copied by reference and not type-checked. The getters cast
            // values to String, so entries must hold Strings.
            this.securityFields.putAll(fieldMap);
        }
    }

    /**
     * Sets the specified security field to the value specified.
     * 
     * @param sFieldname
     *            the field name, ignored if null.
     * @param sFieldValue
     *            the field's value, can be empty or null.
     */
    public void setSecurityFieldValue(String sFieldname, String sFieldValue) {
        if (sFieldname != null) {
            // A null value is stored under the name. The field stays listed, and
            // getSecurityFieldValue returns the default for it.
            this.securityFields.put(sFieldname, sFieldValue);
        }
    }

    /**
     * Removes the specified field
     * 
     * @param sFieldname
     *            the field to remove.
     */
    public void removeSecurityField(String sFieldname) {
        if (sFieldname != null) {
            this.securityFields.remove(sFieldname);
        }
    }

    /**
     * Clears all security fields stored with this security type.
     */
    public void clearSecurityFields() {
        this.securityFields.clear();
    }

    /**
     * Returns the name of the security type.
     * 
     * @return the name of the security type.
     */
    public String getRepositoryName() {
        return this.repositoryName;
    }

    /**
     * Returns the map of security fields and their values.
     * 
     * @return the security type fields.
     */
    public HashMap getSecurityFields() {
        // returns a shallow copy of the field list.
        return (HashMap) this.securityFields.clone();
    }

    /**
     * Returns the names of the security type fields.
     * 
     * @return the security type field Names.
     */
    public Set getSecurityFieldNames() {
        // This is the live key set, so removing a name through it also removes the field. Changing
        // the fields while iterating it makes the iterator fail.
        return securityFields.keySet();
    }

    /**
     * Returns the security field value for the named field or the default value.
     * 
     * @param sFieldname
     *            the security field name.
     * @param sDefaultValue
     *            a default to use if no value is available for the requested field.
     * @return the field value if it exists or sDefaultValue.
     */
    public String getSecurityFieldValue(String sFieldname, String sDefaultValue) {
        String sFieldValue = (String) securityFields.get(sFieldname);
        // A stored value that fails strValid is replaced by the default, just like a missing one.
        if (!strValid(sFieldValue)) {
            sFieldValue = sDefaultValue;
        }

        return sFieldValue;
    }

    /**
     * Returns the security field value for the named field.
     * 
     * @param sFieldname
     *            the security field name.
     * @return the field value if it exists otherwise null.
     */
    public String getSecurityFieldValue(String sFieldname) {
        return getSecurityFieldValue(sFieldname, null);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer sbType = new StringBuffer();

        // security type name
        sbType.append(getRepositoryName()).append('\n');

        // one line per security field
        Iterator itSecurityTypeFields = getSecurityFieldNames().iterator();
        while (itSecurityTypeFields.hasNext()) {
            String sSecTypeFieldName = (String) itSecurityTypeFields.next();

            // The "" default makes missing or invalid values print as empty instead of "null".
            sbType.append('\t').append(sSecTypeFieldName).append(" = ").append(
                    getSecurityFieldValue(sSecTypeFieldName, "")).append('\n');
        }

        return sbType.toString();
    }

}
