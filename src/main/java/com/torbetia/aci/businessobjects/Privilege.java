package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <p>Represents a privilege for communities. A privilege can be T/F (or on/off, active/inactive) or
 * store a set of values (such as allowed communities).</p>
 * 
 */
public class Privilege extends AciBusinessObject implements Serializable {

    private static final long serialVersionUID = 4433316488686906785L;

    /**
     * The name of this privilege
     */
    private String privilegeName = "";

    /**
     * A set of values stored for this privilege
     */
    private final ArrayList values = new ArrayList();

    /**
     * To indicate if this privilege is allowed to store multiple values, or if when <code>setValues(List)</code> is
     * called, only the first element should be used, and <code>addValue</code> will overwrite any existing values.
     */
    private boolean singleValued = false;

    public Privilege() {
        super();
    }

    /**
     * Create a Privilege with the given privilege name
     * 
     * @param basePrivilegeName The name to use
     */
    public Privilege(String basePrivilegeName) {
        if(basePrivilegeName == null) {
            throw new IllegalArgumentException("Name must not be null when using this constructor");
        }
        this.privilegeName = basePrivilegeName;
    }

    /**
     * Create a Privilege with the given privilege name, and mark if it should store a single or multiple value
     * 
     * @param basePrivilegeName    The name to use
     * @param valuesAreSingular    true if this privilege should only store one value
     */
    public Privilege(String basePrivilegeName, boolean valuesAreSingular) {
        if(basePrivilegeName == null) {
            throw new IllegalArgumentException("Name must not be null when using this constructor");
        }
        this.privilegeName = basePrivilegeName;
        this.singleValued = valuesAreSingular;
    }

    public void setPrivilegeName(String privilegeName) {
        if(privilegeName != null) {
            this.privilegeName = privilegeName;    
        }
    }

    /**
     * Set allowed values for this privilege. Only the first entry in the list will be used if the Privilege is set to be
     * singularly valued
     * 
     * @param values a List of the values for this privilege
     */
    public void setValues(List values) {

        if(values != null) {
            // Values are cleared even when the new list is empty. A null list leaves the values
            // unchanged.
            clearValues();
            
            // A single-valued privilege given an empty list ends up with no values.
            if(isSingleValued() && !values.isEmpty()) {
                this.values.add(values.get(0));
            } else {
                // Unlike addValue, duplicates in the list are kept.
                this.values.addAll(values);
            }
        }
    }

    /**
     * Add a value to the list of privileges. Only one value will be stored if this privilege is singly valued, since
     * all previous values are removed before the given value is added.
     *
     * @param value The value to add
     */
    public void addValue(String value) {

        if(isSingleValued()) {
            // blank it, and add this val
            clearValues();
            // A null value is stored too. For a single-valued privilege it replaces the old value.
            this.values.add(value);
        } else if(!this.values.contains(value)) {
            // skip duplicates
            this.values.add(value);
        }
    }

    /**
     * Remove one of the values from the list, if it exists
     * 
     * @param value The value to remove
     */
    public void removeValue(String value) {
        // Only the first occurrence is removed. Duplicates added through setValues stay.
        int valIdx = this.values.indexOf(value);

        if(valIdx != -1) {
            this.values.remove(valIdx);
        }
    }

    /**
     * Empties the values list The name of this Privilege <b>will not</b> be changed/reset
     */
    public void clearValues() {
        this.values.clear();
    }

    public String getPrivilegeName() {
        return this.privilegeName;
    }

    /**
     * Retrieves all set values for this privilege. The returned ArrayList is just a clone of this group's stored values.
     * This prevents any accidental modification of the lists.
     * 
     * @return A clone of the ArrayList of allowed values for this privilege
     */
    public ArrayList getValues() {
        // A shallow copy: the list is new, but the elements are the stored objects.
        return (ArrayList) this.values.clone();
    }
    
    /**
     * Retrieve a single value that applies to this privilege. This method does not return a clone since it only
     * returns a stored String.
     * 
     * @param index The index of the entry that is requested. This will be ignored for singularly valued privileges
     * @return The value stored at the given index
     */
    public String getValue(int index) {
        int valIndex = index;
        if(isSingleValued()) {
            // The index is ignored when single-valued. An empty list still throws
            // IndexOutOfBoundsException.
            valIndex = 0;
        }
        
        // The cast throws ClassCastException if setValues stored something other than a String.
        return (String) this.values.get(valIndex);
    }

    public void setSingleValued(boolean valuesAreSingular) {
        // Switching to single-valued does not trim values already stored. Extra values stay until
        // the next setValues or addValue.
        this.singleValued = valuesAreSingular;
    }

    public boolean isSingleValued() {
        return singleValued;
    }
    
    /**
     * Equality uses the name only, ignoring case. Values and the single-valued setting do not
     * count.
     */
    public boolean equals(Object o) {
        boolean eq = false;
        if(o instanceof Privilege) {
            // getPrivilegeName never returns null, since the default is "" and both constructors
            // and the setter refuse null.
            eq = ((Privilege)o).getPrivilegeName().equalsIgnoreCase(getPrivilegeName());
        }
        return eq;
    }

    /**
     * Equal privileges, whose names differ at most in case, have the same hash code.
     */
    public int hashCode() {
        return getPrivilegeName().toLowerCase(Locale.ENGLISH).hashCode();
    }

    public String toString() {
        StringBuffer sbPrivilege = new StringBuffer(80);
        sbPrivilege.append("Privilege ").append(this.getPrivilegeName())
                .append(", values:\n");
        Iterator itValues = this.getValues().iterator();
        while(itValues.hasNext()) {
            sbPrivilege.append("         ").append((String)itValues.next()).append('\n');
        }
        sbPrivilege.append('\n');

        // Add if it's a single value field
        if(isSingleValued()) {
            sbPrivilege.append("         (single valued)\n");
        } else {
            sbPrivilege.append("         (multi valued)\n");
        }

        return sbPrivilege.toString();
    }
}
