package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.NameValuePair;

import java.util.Locale;

/**
 *
 * Represents a match on a field name.
 *
 * Field names are always uppercase.
 */
public class IQLFieldMatch
    extends NameValuePair
{
    /**
     * Extends NameValuePair with a constructor that upcases the given
     * field name.
     * @param name The field name
     * @param value The field value
     */
    public IQLFieldMatch(String name, String value)
    {
        // Upper-casing uses English case mapping, so "title" becomes "TITLE" in any default
        // locale. A null name throws NullPointerException.
        super(name.toUpperCase(Locale.ENGLISH), value);
    }

}
