package com.torbetia.aci.services;

import com.torbetia.aci.businessobjects.QuerySummaryResult;
import com.torbetia.aci.exceptions.AciException;

import java.util.ArrayList;

/**
 * Management of the stored query summary results.
 */
public interface QuerySummaryManagerFunctionality {
    /**
     * Gets the query summary result with the specified search term.
     */
    public QuerySummaryResult getQuerySummaryResult(String searchTerm) throws AciException;

    /**
     * get a list of all the query summary results
     */
    public ArrayList getQuerySummaryResults() throws AciException;

    /**
     * Create a query summary result.
     */
    public QuerySummaryResult createQuerySummaryResult(QuerySummaryResult result)
            throws AciException;

    /**
     * This is used to update a query summary result
     */
    public QuerySummaryResult updateQuerySummaryResult(QuerySummaryResult result)
            throws AciException;

    /**
     * deletes a query summary result
     */
    public void deleteQuerySummaryResult(QuerySummaryResult result) throws AciException;

    /**
     * Searches through all the query summary objects in the system for those matching the query text
     */
    public ArrayList getMatchingQuerySummaryResults(String queryText) throws AciException;

    /**
     * The query summary results have to be stored in a specific database. This is set in this property.
     */
    public void setQuerySummaryResultsEnsembleName(String Name);

    /**
     * Returns the database name set by setQuerySummaryResultsEnsembleName, where query summary
     * results are stored.
     */
    public String getQuerySummaryResultsEnsembleName();

    /**
     * Sets the minimum score to match in the query summary database
     */
    public void setMinScore(int minScore);

    /**
     * Returns the minimum score set by setMinScore, used when matching against the query summary
     * database.
     */
    public int getMinScore();
}
