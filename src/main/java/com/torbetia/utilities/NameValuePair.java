package com.torbetia.utilities;

import java.io.Serializable;

/**
 * Represent an HTTP parameter or header value.  A NameValuePair can be
 * sorted by name then value.
 */
public class NameValuePair implements Comparable, Serializable
{
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 3451771824435235845L;

    /** The name */
    private String name = "";

    /** The value */
    private String value = "";

    /**
     * Constructor.
     */
    public NameValuePair()
    {
    }

    /**
     * Default Constructor taking a name and a value.  The value may be null.
     *
     * @param sName The name.
     * @param sValue The value.
     */
    public NameValuePair(String sName, String sValue)
    {
        // Both fields keep their initial value unless isNotEmpty accepts the argument, and the
        // value is checked independently of the name.
        if (StringUtils.isNotEmpty(sName))
        {
            name = sName;
        }

        if (StringUtils.isNotEmpty(sValue))
        {
            value = sValue;
        }
    }


    /**
     * Sorts by name then value.
     * <p>
     * @param obj Object to compare.
     * <p>
     * @return  <code>0</code> if equal, a negative value if this sorts
     *          before obj, and a positive value if this sorts after obj.
     */
    public int compareTo(Object obj)
    {
        int returnValue = 0;
        final NameValuePair pair = (NameValuePair)obj;
        // Comparison is case-sensitive and goes by name first, then value; for example ("a", "2")
        // sorts before ("b", "1"). obj must be a NameValuePair, or the cast throws
        // ClassCastException.
        returnValue = this.name.compareTo(pair.getName());
        if (returnValue == 0)
        {
            returnValue = this.value.compareTo(pair.getValue());
        }
        return returnValue;
    }

    /**
     * @param sName The name to set.
     */
    public void setName(String sName)
    {
        // A rejected argument leaves the previous name in place rather than clearing it.
        if (StringUtils.isNotEmpty(sName))
        {
            this.name = sName;
        }
    }

    /**
     * @param sValue The value to set.
     */
    public void setValue(String sValue)
    {
        // A rejected argument leaves the previous value in place rather than clearing it.
        if (StringUtils.isNotEmpty(sValue))
        {
            this.value = sValue;
        }
    }

    /**
     * @return The value.
     */
    public String getValue()
    {
        return this.value;
    }

    /**
     * @return The name.
     */
    public String getName()
    {
        return this.name;
    }
}
