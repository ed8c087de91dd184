package com.torbetia.aci.businessobjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A collection of BusinessObjects for containing the values for a given set of parametric fields. This is useful
 * because the number and content of returned values is not declared or easily determined otherwise.
 * 
 */
public class ParametricFieldValueSet {

    /**
     * The number of values for each field returned
     */
    private Map numberOfValues = new HashMap();
    
    /**
     * The total number of values for each parametric field. This may be greater than the number of results returned.
     */
    private Map totalValues = new HashMap();

    /**
     * The individual values for each parametric field, such as the number of documents containing the field "book" in
     * the field "rating"
     */
    private Map data = new HashMap();

    public ParametricFieldValueSet() {
        super();
    }

    /**
     * @return The collection of ParametricFieldValues for each parametric field requested, stored in a Java Map.
     */
    public Map getData() {
        return data;
    }

    /**
     * Sets the collection of ParametricFieldValues for this dataset, stored in a Java Map
     * 
     * @param data A collection of ParametricFieldValues for each parametric field
     */
    public void setData(Map data) {
        // Replaces the map wholesale. getValues accepts either ArrayList or Object[] values, but
        // addValue casts to ArrayList.
        this.data = data;
    }
    
    /**
     * Check if the values for the given parametric field have been requested and loaded
     * 
     * @param field The parametric field to check
     * @return true if the field has values
     */
    public boolean containsField(String field) {
    	// The name is used exactly as given, without the lower-casing and prefix stripping applied
    	// when storing. Pass the stored key, such as "rating".
    	return this.data.containsKey(field);
    }
    
    /**
     * @return the set of all available parametric fields based on the values returned from the server
     */
    public Set keySet() {
    	return this.data.keySet();
    }

    public void setNumberOfValues(String field, int numberOfValues) {
        // Keys are lower-cased with the default locale, then a leading "document/" (9 characters)
        // is dropped. For example, "DOCUMENT/Rating" is stored as "rating".
        String fieldname = storedName(field);
        this.numberOfValues.put(fieldname, new Integer(numberOfValues));
    }
    /**
     * The name under which a field is stored: lower-cased, without a leading "document/".
     */
    private static String storedName(String field) {
        String fieldname = field.toLowerCase(Locale.getDefault());
        return fieldname.startsWith("document/") ? fieldname.substring(9) : fieldname;
    }

    public int getNumberOfValues(String field) {
        // Lookups take the name as it is stored, so "document/rating" finds "rating".
        Integer count = (Integer)numberOfValues.get(storedName(field));
        // A field never set gives 0, the same as a stored 0.
        return count == null ? 0 : count.intValue();
    }

    public void setTotalValues(String field, int totalValues) {
        String fieldname = storedName(field);
        this.totalValues.put(fieldname, new Integer(totalValues));
    }
    public int getTotalValues(String field) {
    	Integer count = (Integer)totalValues.get(storedName(field));
        return count == null ? 0 : count.intValue();
    }

    /**
     * Add a field value to the set
     * 
     * @param field The field name
     * @param value A named parametric field value with its statistics, such as the number of documents
     */
    public void addValue(String field, ParametricFieldValue value) {
        String fieldname = storedName(field);

        if(!this.data.containsKey(fieldname)) {
            // The list is created on the first value added for a field.
            this.data.put(fieldname, new ArrayList());
        }

        ArrayList al = (ArrayList)this.data.get(fieldname);

        // Values keep the order they were added, and duplicates are kept.
        al.add(value);
    }

    /**
     * Return a list of fieldvalues for one parametric field
     * 
     * @param field The name of the parametric field
     * @return A list of ParametricFieldValue objects (names and statistics)
     */
    public ArrayList getValues(String field) {

        // The name as it is stored, as in getNumberOfValues. Returns null for an unknown field or a
        // value that is neither ArrayList nor Object[].
        Object o = this.data.get(storedName(field));

        ArrayList al = null;

        if(o instanceof ArrayList) {
            al = (ArrayList)o;
        } else if(o instanceof Object[]) {
            // An Object[] is copied into a new list, so changes to the result are not stored back.
            // A stored ArrayList is returned as is.
            al = new ArrayList(Arrays.asList((Object[])o));
        }

        return al;
    }

}
