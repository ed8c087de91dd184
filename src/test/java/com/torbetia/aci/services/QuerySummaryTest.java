/*
 * Checks QuerySummaryManagerFunctionality's stored query summary results, each a search term with
 * a list of terms. The tests cover creating, reading, updating and deleting results, switching the
 * ensemble name that scopes them, and matching them against a text under different minimum scores.
 * Each test starts with a fresh server, so no results exist beforehand.
 */
package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.torbetia.aci.businessobjects.QuerySummaryResult;

public class QuerySummaryTest extends StandInTestCase
{
    /**
     * Keeps each result's search term, in list order.
     */
    private static List terms(List results)
    {
        return collect(results, result -> ((QuerySummaryResult) result).getSearchTerm());
    }

    @Test
    public void resultsAreCreatedReadUpdatedAndDeleted() throws Exception
    {
        QuerySummaryManagerFunctionality qsm = idol.useQuerySummaryManagerFunctionality();
        qsm.createQuerySummaryResult(new QuerySummaryResult("red wine", list("merlot", "shiraz")));
        // A result may be stored with an empty term list.
        qsm.createQuerySummaryResult(new QuerySummaryResult("beer", new ArrayList()));
        assertEquals(Arrays.asList("merlot", "shiraz"), qsm.getQuerySummaryResult("red wine").getQuerySummaryTerms());
        // Results are listed in creation order.
        assertEquals(Arrays.asList("red wine", "beer"), terms(qsm.getQuerySummaryResults()));
        // An unknown search term gives null rather than an exception.
        assertNull(qsm.getQuerySummaryResult("cider"));

        qsm.updateQuerySummaryResult(new QuerySummaryResult("beer", list("ale")));
        assertEquals(Arrays.asList("ale"), qsm.getQuerySummaryResult("beer").getQuerySummaryTerms());
        // The delete is matched by search term; the term list passed here is empty.
        qsm.deleteQuerySummaryResult(new QuerySummaryResult("red wine", new ArrayList()));
        assertEquals(Arrays.asList("beer"), terms(qsm.getQuerySummaryResults()));

        // Results stored under the previous ensemble name are not visible under the new one, so
        // the list is empty after the switch.
        qsm.setQuerySummaryResultsEnsembleName("OtherResults");
        assertEquals("OtherResults", qsm.getQuerySummaryResultsEnsembleName());
        assertEquals(Arrays.asList(), terms(qsm.getQuerySummaryResults()));

        // Newlines inside the terms are read back as spaces, while the search term with its
        // newline still works as a lookup key.
        qsm.createQuerySummaryResult(new QuerySummaryResult("port\nwine", list("ruby\ntawny", "vintage")));
        assertEquals(Arrays.asList("ruby tawny", "vintage"), qsm.getQuerySummaryResult("port\nwine").getQuerySummaryTerms());
    }

    @Test
    public void matchingResultsHonourTheMinimumScore() throws Exception
    {
        QuerySummaryManagerFunctionality qsm = idol.useQuerySummaryManagerFunctionality();
        qsm.createQuerySummaryResult(new QuerySummaryResult("red wine", list("merlot")));
        qsm.createQuerySummaryResult(new QuerySummaryResult("white wine", list("riesling")));
        qsm.createQuerySummaryResult(new QuerySummaryResult("beer", list("ale")));
        // At the default minimum score, "white wine" matches "red wine" through the shared word,
        // and "beer" does not match.
        assertEquals(Arrays.asList("red wine", "white wine"), terms(qsm.getMatchingQuerySummaryResults("red wine")));
        // At 60, only the exact search term still matches.
        qsm.setMinScore(60);
        assertEquals(Arrays.asList("red wine"), terms(qsm.getMatchingQuerySummaryResults("red wine")));
        // A minimum of 101 gives the same two results as the default, so a value over 100 does not
        // act as a stricter filter.
        qsm.setMinScore(101);
        assertEquals(Arrays.asList("red wine", "white wine"), terms(qsm.getMatchingQuerySummaryResults("red wine")));
    }
}
