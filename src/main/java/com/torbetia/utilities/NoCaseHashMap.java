package com.torbetia.utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * NoCaseHashMap is a HashMap using unique String keys that are case insensitive.
 * Essentially duplicates of keys (String) that differ in case will overwrite the map rather than duplicate.
 */
public class NoCaseHashMap extends HashMap
{

    /** Constructs an empty <tt>HashMap</tt> with the default initial capacity
     * (16) and the default load factor (0.75).
     */
    public NoCaseHashMap()
    {
        super();
    }
    /**
     * Constructs an empty <tt>HashMap</tt> with the specified initial
     * capacity and the specified load factor.
     *
     * @param initialCapacity the initial capacity of the <tt>HashMap</tt>.
     * @param loadFactor the load factor of the <tt>HashMap</tt>
     * @throws IllegalArgumentException if the initial capacity is less
     *         than zero, or if the load factor is nonpositive.
     */
    public NoCaseHashMap(int initialCapacity, float loadFactor)
    {
        super( initialCapacity, loadFactor);
    }
    /**
     * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
     * and the default load factor (0.75).
     *
     * @param  initialCapacity the initial capacity.
     * @throws IllegalArgumentException if the initial capacity is less
     *         than zero.
     */
    public NoCaseHashMap(int initialCapacity)
    {
        super( initialCapacity);
    }
    /**
     * Constructs a new <tt>NoCaseHashMap</tt> with the same mappings as the
     * specified <tt>Map</tt>.  The <tt>NoCaseHashMap</tt> is created with
     * default load factor (0.75) and an initial capacity sufficient to
     * hold the mappings in the specified <tt>Map</tt>.
     *
     * @param   map the map whose mappings are to be placed in this map.
     * @throws NullPointerException if the specified map is null.
     */
    public NoCaseHashMap(Map map)
    {
        super( map);
    }

    /**
     * Return the object from a case insensitive key.
     *
     * @param sKey The case insensitive String key.
     *
     * @return An Object matching the key.
     */
     public Object get(String sKey)
     {
         // get(Object) hands String keys to this method, so the lookup ignores case however the key
         // is typed. Each call scans every key, so its cost grows with the map size.
         Object oValue = null;

         // Get iterator of keys.
         Iterator itKeys = keySet().iterator();

         // Loop thru hash map looking keywords.
         while(itKeys.hasNext())
         {
             Object oKey = itKeys.next();

             // We are only interested in keys that are Strings.
             if(oKey instanceof String)
             {
                 String sHashKey = (String)oKey;

                 // Match case insensitive.
                 if(sHashKey.equalsIgnoreCase(sKey))
                 {
                     // The inherited exact lookup. The loop does not stop at a match, so if
                     // several keys differ only in case, the last one the iterator yields wins.
                     oValue = super.get(oKey); // Got match!
                 }
             }
          }

          return oValue;
     }

    /**
     * Return the object from a key, ignoring case when the key is a String.
     *
     * @param oKey The key.
     *
     * @return An Object matching the key.
     */
    public Object get(Object oKey)
    {
        return (oKey instanceof String) ? get((String) oKey) : super.get(oKey);
    }

    /**
     * Associates the specified value with the specified key in this NoCaseHashMap.
     * If the NoCaseHashMap previously contained a mapping for this key, the old
     * value is replaced.
     *
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     * @return previous value associated with specified key, or <tt>null</tt>
     *	       if there was no mapping for key.  A <tt>null</tt> return can
     *	       also indicate that the HashMap previously associated
     *	       <tt>null</tt> with the specified key.
     */
    public Object put(Object key, Object value)
    {
        Object returnValue;
        // A key that matches ignoring case is removed first, so the map keeps one entry and the
        // stored key takes the new casing. For example, put("Name", 1) then put("NAME", 2) leaves
        // only "NAME" mapped to 2 and returns 1.
        if (this.containsKey(key))
        {
            final Object removed = this.remove( key );
            super.put(key, value);
            returnValue = removed;
        }
        else
        {
            returnValue = super.put(key, value);
        }
        return returnValue;
    }

    /**
     * Returns <tt>true</tt> if this NoCaseHashMap contains a mapping for the specified
     * key. Will do it case insensitively if the key is a string.
     *
     * @param key key whose presence in this Map is to be tested.
     * @return <tt>true</tt> if this NoCaseHashMap contains a mapping for the specified
     * key.
     */
    public boolean containsKey(Object key)
    {
        boolean bContained = false;
        // Only String keys are matched ignoring case, by a scan of every key. Other keys,
        // including null, use the exact inherited check.
        if (key instanceof String)
        {
            final String sKey = (String)key;

            // Get iterator of keys.
            final Iterator itKeys = this.keySet().iterator();

            // Loop thru hash map looking keywords.
            while(itKeys.hasNext())
            {
                final Object oKey = itKeys.next();

                // We are only interested in keys that are Strings.
                if(oKey instanceof String)
                {
                    bContained = ((String)oKey).equalsIgnoreCase(sKey);
                    if ( bContained )
                    {
                        break;
                    }
                }
            }
        }
        else
        {
            bContained = super.containsKey(key);
        }

        return bContained;
    }

    /**
     * Removes the mapping for this key from this map if present.
     *
     * @param key key whose mapping is to be removed from the map.
     * @return previous value associated with specified key, or <tt>null</tt>
     * if there was no mapping for key.  (A <tt>null</tt> return can
     * also indicate that the map previously associated <tt>null</tt>
     * with the specified key.)
     */
    public Object remove(Object key)
    {
        Object oRemoved = null;
        if (key instanceof String)
        {
            String sKey = (String)key;

            // Get iterator of keys.
            Iterator itKeys = this.keySet().iterator();

            // Loop thru hash map looking keywords.
            while(itKeys.hasNext())
            {
                Object oKey = itKeys.next();

                // We are only interested in keys that are Strings.
                if(oKey instanceof String)
                {
                    if ( ((String)oKey).equalsIgnoreCase(sKey) )
                    {
                        oRemoved = super.remove(oKey);
                        // Stopping at once is required. super.remove changes the map while the key
                        // iterator is open, so going on would throw
                        // ConcurrentModificationException. Only the first key that matches
                        // ignoring case is removed.
                        break;
                    }
                }
            }
        }
        else
        {
            oRemoved = super.remove(key);
        }

        return oRemoved;
    }

}
