package com.torbetia.aci.services;

import com.torbetia.aci.businessobjects.ParametricFieldValueSet;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.IDOLException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lookups of parametric field names and their values, optionally restricted by other field values
 * or by a query.
 */
public interface ParametricRetrievalFunctionality {
    /**
     * This gets a list of parametric field names for the set of cached databases.
     * 
     * @return list of parametric field names
     * @throws AciException
     */
    public ArrayList getParametricFieldNames() throws AciException,
            IDOLException;

    /**
     * This takes a set of restrictions which are used to restrict the search when looking for field values for another
     * field. For example, release dates for a movie published by a particular studio.
     * 
     * @param fieldName the field whose values are wanted
     * @param restrictions a table of field name / field value restriction pairs
     * @param params query parameters
     * @throws AciException
     */
    public ArrayList getParametricFieldValues(String fieldName, Hashtable restrictions, ArrayList params)
            throws AciException, IDOLException;

    /**
     * Gets a list of the parametric field values across the documents returned by a query.
     * 
     * @param fieldName the field, or comma-separated fields, whose values are wanted
     * @param params query parameters, such as the Text that restricts the returned documents
     * @return a list of field values
     * @throws AciException if an error occurred whilst communicating with the idol server.
     */
    public ArrayList getQueryParametricFieldValues(String fieldName, ArrayList params)
            throws AciException, IDOLException;

    /**
     * Counterpart of getQueryParametricFieldValues that also returns counts. The list's element
     * type is not fixed by this signature.
     */
    public ArrayList getQueryParametricFieldValuesWithCount(String fieldName, ArrayList params)
            throws AciException, IDOLException;

    /**
     * Differs in name from the method above only by "Fields". It returns a ParametricFieldValueSet
     * instead of a list.
     */
    public ParametricFieldValueSet getQueryParametricFieldsValuesWithCount(String fieldName, ArrayList params)
            throws AciException, IDOLException;

}
