/*
 * Holds a user's account record: name, password, email, security info, free-form named fields,
 * security types, roles, privileges, an agent quota and a last-login time. Setters ignore null, so
 * the string fields never become null. List setters replace contents wholesale, while add methods
 * skip entries already present by equals. Getters hand out shallow clones of the lists and field
 * map, and toString builds a multi-line text dump that includes only non-empty sections.
 */
package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User extends AciBusinessObject implements Serializable {
    /**
     * Fixes the serialized form's version id; changing it makes previously serialized User objects
     * fail to deserialize.
     */
    private static final long serialVersionUID = -8544240474704646521L;

    public static final int DEFAULT_MAX_AGENTS = 10;

    private String username = "";
    private String password = "";
    private String email = "";
    private String securityInfo = "";

    private final ArrayList securityTypes = new ArrayList();
    private final HashMap userFields = new HashMap();
    private final ArrayList roles = new ArrayList();
    private final ArrayList privileges = new ArrayList();

    /**
     * Upper bound that setNumAgents clamps to; it starts at DEFAULT_MAX_AGENTS.
     */
    private int maxAgents = DEFAULT_MAX_AGENTS;

    private int numAgents = 0;
    /**
     * Stays null until setLastLoggedIn is called; toString omits the login line while it is null.
     */
    private Date lastLoggedIn;

    public User() {
    }

    public User(final String username) {
        this();
        // Rejects null up front so username keeps the non-null guarantee given by the setters and
        // the field default.
        if (username == null) {
            throw new IllegalArgumentException("Username must not be null");
        }
        this.username = username;
    }

    public void setUserID(final String sUserID) {
        // The id is held by the parent class through setUID, not in a field here.
        setUID(sUserID);
    }

    public void setUsername(final String sUsername) {
        // A null argument is ignored and the previous value kept; the same rule holds for
        // password, email and security info.
        if (sUsername != null) {
            this.username = sUsername;
        }
    }

    public void setPassword(final String sPassword) {
        if (sPassword != null) {
            this.password = sPassword;
        }
    }

    public void setEmail(final String sEmailAddress) {
        if (sEmailAddress != null) {
            this.email = sEmailAddress;
        }
    }

    public void setSecurityInfo(final String sSecurityInfo) {
        if (sSecurityInfo != null) {
            this.securityInfo = sSecurityInfo;
        }
    }

    public void setUserFields(final Map fieldMap) {
        if (fieldMap != null) {
            clearUserFields();
            // Copies only the entries, so later changes to fieldMap are not seen here, though the
            // value objects themselves are shared.
            this.userFields.putAll(fieldMap);
        }
    }

    public void setUserField(final String sFieldname, final String sFieldValue) {
        if (sFieldname != null) {
            // Unlike the string setters, a null value is stored as is.
            this.userFields.put(sFieldname, sFieldValue);
        }
    }

    public void removeUserField(final String sFieldname) {
        if (sFieldname != null) {
            this.userFields.remove(sFieldname);
        }
    }

    public void clearUserFields() {
        this.userFields.clear();
    }

    public void setSecurityTypes(final List alSecurityTypes) {
        if (alSecurityTypes != null) {
            clearSecurityTypes();
            this.securityTypes.addAll(alSecurityTypes);
        }
    }

    public void addSecurityType(final SecurityType securityType) {
        // Duplicates are detected with equals, so adding an equal SecurityType twice keeps one
        // entry; addRole and addPrivilege follow the same rule.
        if (!this.securityTypes.contains(securityType)) {
            this.securityTypes.add(securityType);
        }
    }

    public void removeSecurityType(final SecurityType securityType) {
        // Removes only the first equal entry; an absent entry is ignored.
        final int nIdx = this.securityTypes.indexOf(securityType);
        if (nIdx != -1) {
            this.securityTypes.remove(nIdx);
        }
    }

    public void clearSecurityTypes() {
        this.securityTypes.clear();
    }

    public void setRoles(final List alRoles) {
        if (alRoles != null) {
            clearRoles();
            this.roles.addAll(alRoles);
        }
    }

    public void addRole(final Role role) {
        if (!this.roles.contains(role)) {
            this.roles.add(role);
        }
    }

    public void removeRole(final Role role) {
        final int nIdx = this.roles.indexOf(role);
        if (nIdx != -1) {
            this.roles.remove(nIdx);
        }
    }

    public void clearRoles() {
        this.roles.clear();
    }

    public void setPrivileges(final List alPrivileges) {
        if (alPrivileges != null) {
            clearPrivileges();
            this.privileges.addAll(alPrivileges);
        }
    }

    public void addPrivilege(final Privilege privilege) {
        if (!this.privileges.contains(privilege)) {
            this.privileges.add(privilege);
        }
    }

    public void removePrivilege(final Privilege privilege) {
        final int nIdx = this.privileges.indexOf(privilege);
        if (nIdx != -1) {
            this.privileges.remove(nIdx);
        }
    }

    public void clearPrivileges() {
        this.privileges.clear();
    }

    public void setMaxAgents(final int nMaxAgents) {
        // Zero is accepted and negatives are ignored. Lowering the limit does not reduce a
        // numAgents already set above it.
        if (nMaxAgents > -1) {
            this.maxAgents = nMaxAgents;
        }
    }

    public void setNumAgents(final int nNumAgents) {
        // Clamps to maxAgents before the sign check: with maxAgents 10, setting 15 stores 10,
        // while -3 stays -3 and is ignored.
        final int newNumAgents = Math.min(nNumAgents, this.maxAgents);
        if (newNumAgents > -1) {
            this.numAgents = newNumAgents;
        }
    }

    public String getUsername() {
        return this.username;
    }

    public String getUserID() {
        return getUID();
    }

    public String getPassword() {
        return this.password;
    }

    public String getEmail() {
        return this.email;
    }

    public String getSecurityInfo() {
        return this.securityInfo;
    }

    public ArrayList getSecurityTypes() {
        // Shallow clone: callers can reorder or resize the returned list without touching this
        // user, but the SecurityType objects are shared.
        return (ArrayList) this.securityTypes.clone();
    }

    public Map getUserFields() {
        return (Map) this.userFields.clone();
    }

    public Set getUserFieldNames() {
        // Unlike getUserFields, this is the live key set of the field map.
        return this.userFields.keySet();
    }

    public String getUserFieldValue(final String sFieldname, final String sDefaultValue) {
        String sFieldValue = (String) this.userFields.get(sFieldname);
        // A name with no entry yields null here; the stored value is replaced by sDefaultValue
        // whenever StringUtils.strValid rejects it.
        if (!StringUtils.strValid(sFieldValue)) {
            sFieldValue = sDefaultValue;
        }
        return sFieldValue;
    }

    public String getUserFieldValue(final String sFieldname) {
        // Passing null as the default means callers get null rather than an empty string for
        // missing or rejected values.
        return getUserFieldValue(sFieldname, null);
    }

    public ArrayList getRoles() {
        return (ArrayList) this.roles.clone();
    }

    public boolean isUserInRole(final Role role) {
        return this.roles.contains(role);
    }

    public ArrayList getPrivileges() {
        return (ArrayList) this.privileges.clone();
    }

    public ArrayList getPrivilegeValues(final String sPrivilegeName) {
        ArrayList alPrivilegeValues = new ArrayList();
        // Matching is case-insensitive and stops at the first privilege with that name; with no
        // match, or a name strValid rejects, a new empty list is returned.
        if (StringUtils.strValid(sPrivilegeName)) {
            for (final Iterator itPrivileges = getPrivileges().iterator(); itPrivileges.hasNext();) {
                final Privilege privilege = (Privilege) itPrivileges.next();
                if (privilege.getPrivilegeName().equalsIgnoreCase(sPrivilegeName)) {
                    // Returns whatever list getValues gives, without making a copy here.
                    alPrivilegeValues = privilege.getValues();
                    break;
                }
            }
        }

        return alPrivilegeValues;
    }

    public int getMaxAgents() {
        return this.maxAgents;
    }

    public int getNumAgents() {
        return this.numAgents;
    }

    @Override
    public String toString() {
        final StringBuffer sbUser = new StringBuffer(200);
        sbUser.append("Name:\t").append(getUsername());
        // The UID line is printed only when there is no username to identify the user.
        if (getUsername() == null || getUsername().equals("")) {
            sbUser.append("\nAID:\t").append(getUID());
        }
        if (lastLoggedIn != null) {
            // SimpleDateFormat with no pattern uses the default locale's short date and time
            // style.
            sbUser.append("\nLast logged in:\t").append(new SimpleDateFormat().format(lastLoggedIn));
        }
        sbUser.append("\nAgents:\t").append(getNumAgents()).append('/').append(getMaxAgents());
        sbUser.append("\nEmail:\t").append(getEmail());
        sbUser.append("\nSecInfo:\t").append(getSecurityInfo()).append('\n');

        final ArrayList alFieldNames = new ArrayList(getUserFieldNames());
        // Sorting gives a repeatable field listing regardless of HashMap order.
        Collections.sort(alFieldNames, FIELD_COMPARATOR);
        // Each of these for-with-break blocks runs its body at most once, so a section heading is
        // written only when the collection is non-empty.
        for (final Iterator itFieldNames = alFieldNames.iterator(); itFieldNames.hasNext();) {
            sbUser.append("Fields:\n");
            for (; itFieldNames.hasNext();) {
                final String sFieldName = (String) itFieldNames.next();
                sbUser.append('\t').append(sFieldName).append(" = ").append(getUserFieldValue(sFieldName, "")).append('\n');
            }
            break;
        }

        for (final Iterator itSecurityTypes = getSecurityTypes().iterator(); itSecurityTypes.hasNext();) {
            sbUser.append("Security:\n");
            for (; itSecurityTypes.hasNext();) {
                final SecurityType securityType = (SecurityType) itSecurityTypes.next();
                sbUser.append('\t').append(securityType.getRepositoryName()).append('\n');
                for (final Iterator itSecurityTypeFields = securityType.getSecurityFieldNames().iterator(); itSecurityTypeFields.hasNext();) {
                    final String sSecTypeFieldName = (String) itSecurityTypeFields.next();
                    sbUser.append("\t\t").append(sSecTypeFieldName).append(" = ").append(securityType.getSecurityFieldValue(sSecTypeFieldName, "")).append('\n');
                }
            }
            break;
        }

        for (final Iterator itRoles = getRoles().iterator(); itRoles.hasNext();) {
            sbUser.append("Roles:\t");
            for (; itRoles.hasNext();) {
                sbUser.append(((Role) itRoles.next()).getRolename());
                // Commas go only between role names, with none after the last.
                if (itRoles.hasNext()) {
                    sbUser.append(',');
                }
            }
            sbUser.append('\n');
            break;
        }

        for (final Iterator itPrivileges = getPrivileges().iterator(); itPrivileges.hasNext();) {
            sbUser.append("Privileges:\n");
            for (; itPrivileges.hasNext();) {
                final Privilege privilege = (Privilege) itPrivileges.next();
                sbUser.append('\t').append(privilege.getPrivilegeName()).append(" - ");
                for (final Iterator itValues = privilege.getValues().iterator(); itValues.hasNext();) {
                    sbUser.append((String) itValues.next());
                    if (itValues.hasNext()) {
                        sbUser.append(',');
                    }
                }
                sbUser.append('\n');
            }
            break;
        }

        return sbUser.toString();
    }

    @SuppressWarnings("rawtypes")
    // Raw Comparator over String field names
    private static final Comparator FIELD_COMPARATOR = new Comparator() {
        public int compare(final Object obj1, final Object obj2) {
            return ((String) obj1).compareTo((String) obj2);
        }

        @Override
        public boolean equals(final Object obj) {
            return true;
        }
    };

    public Date getLastLoggedIn() {
        return lastLoggedIn;
    }

    public void setLastLoggedIn(final Date lastLoggedIn) {
        this.lastLoggedIn = lastLoggedIn;
    }
}
