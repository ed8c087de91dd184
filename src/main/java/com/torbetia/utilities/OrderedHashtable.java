package com.torbetia.utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Use this class instead of java.util.Hashtable if you
 * need seriously predictable behaviour (i.e. if you need
 * Enumeration.nextElement() to return elements according
 * to the order in which they were put()ed into the HashTable.
 * <P>
 * The keys()method returns an Enumeration of the elements
 * in the order they were added.
 */
public class OrderedHashtable extends Hashtable
{
    /**
     * Variable to hold our order.
     */
    private final Vector vect = new Vector();

    /**
     * Inserts a name-value pair into the OrderedHashtable.
     *
     * @param   name    The key (name) to add a value for.
     * @param   value   The value for this key.
     * <br>
     * @return Returns the previous value the key mapped to,
     * or <b>null</b> if it didn't map to anything.
     */
    public Object put(Object name, Object value)
    {
        // A key that is put again keeps its original place in the order, and only its value
        // changes. Hashtable.put rejects a null key or value before the order vector is touched.
        final Object ret = super.put(name, value);
        // contains compares with equals and scans the whole vector, so each put costs time in
        // proportion to the number of keys.
        if (!vect.contains(name))
        {
            vect.add(name);
        }
        return ret;
    }

    /**
     * Removes the key (and its corresponding value) from the OrderedHashtable.
     *
     * @param   name    The key to remove.
     * <br>
     * @return  The value that the key had mapped to, or <b>null</b> if it
     * wasn't currently mapped.
     */
    public Object remove(Object name)
    {
        final Object ret = super.remove(name);
        for (int i = 0; i < vect.size(); i++)
        {
            if (vect.elementAt(i).equals(name))
            {
                vect.removeElementAt(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Removes every key, and so empties the order too.
     */
    public synchronized void clear()
    {
        super.clear();
        vect.clear();
    }

    /**
     * Returns an enumeration of listing of the keys in the correct order (i.e. oldest first).
     * <br>
     * @return  An enumeration of keys.
     */
    public Enumeration keys()
    {
        // Only keys() follows insertion order; elements(), keySet() and entrySet() are inherited
        // from Hashtable.
        return vect.elements();
    }
}
