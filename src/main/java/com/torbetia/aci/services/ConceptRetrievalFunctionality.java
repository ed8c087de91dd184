/*
 * Declares search and retrieval operations that take their options as raw ArrayList parameter
 * lists and return a ResultList or an untyped list, throwing AciException or IDOLException.
 * getContent, both doQuery overloads and doSuggestOnText also declare
 * SecurityInfoExpiredException; the field lookups and doList do not.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Interface for Concept Retrieval methods used for searching and retrieving documents.
 */
public interface ConceptRetrievalFunctionality
{

    public abstract ArrayList getDocumentFieldsForType(String documentType) throws AciException, IDOLException ;

    public abstract ArrayList getPossibleDocumentFieldValues(String fieldName, Hashtable otherFieldValuesForFilter, ArrayList parameters) throws AciException, IDOLException;
    
    public abstract ResultList getContent(ArrayList documentsToGetContentFor, ArrayList standardParameters) throws SecurityInfoExpiredException, AciException, IDOLException ;

    /**
     * One overload takes the search string as its own argument; the other takes only the parameter
     * list.
     */
    public abstract ResultList doQuery(String searchString, ArrayList parameters) throws SecurityInfoExpiredException, AciException, IDOLException ;

    public abstract ResultList doQuery(ArrayList parameters) throws SecurityInfoExpiredException, AciException, IDOLException ;

    public abstract ResultList doSuggestOnText(ArrayList parameters) throws SecurityInfoExpiredException, AciException, IDOLException ;

    public abstract ResultList doList(ArrayList parameters) throws AciException, IDOLException ;

}
