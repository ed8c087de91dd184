/*
 * Tests DiSHService for reading the version and refusing the licence, keeping a registry of
 * children and named interfaces, and storing and reporting usage statistics. Each test gets its
 * client from dish(), which targets the port of the inherited standIn object. The statistics test
 * stores seven events of several store categories, then checks each report's rows and counts. It
 * then checks that a delete by category clears only that category and that a full clear empties
 * all of them.
 */
package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.torbetia.aci.businessobjects.DiSHChild;
import com.torbetia.aci.exceptions.ChildNotFoundException;
import com.torbetia.aci.exceptions.DiSHException;
import com.torbetia.aci.exceptions.InvalidLicenseFileException;

public class DishServerTest extends StandInTestCase
{
    private DiSHService dish()
    {
        // A new client is made on each call, so tests share no client object.
        return new DiSHService(details(standIn.getPort()));
    }

    /**
     * Only the name and service port vary between children; host, service name, timeout and audit
     * flag are fixed so the reads back can be compared.
     */
    private static DiSHChild child(String name, int servicePort)
    {
        DiSHChild child = new DiSHChild();
        child.setName(name);
        child.setHost("localhost");
        child.setServiceName("search");
        child.setServicePort(servicePort);
        child.setTimeout(30000);
        child.setAuditEnabled(true);
        return child;
    }

    @Test
    public void versionIsReadAndTheLicenceIsRefused() throws Exception
    {
        assertTrue(dish().getVersion().length() > 0);
        try
        {
            // The licence request fails with InvalidLicenseFileException, which is the passing
            // path.
            dish().getLicensedFunctionality();
            fail("the stand-in licensed something");
        }
        catch (InvalidLicenseFileException e)
        {
        }
    }

    @Test
    public void childrenAndInterfacesAreManaged() throws Exception
    {
        DiSHService dish = dish();
        dish.addChild(child("one", 9100));
        dish.addChild(child("two", 9200));
        assertEquals(2, dish.getChildren().size());
        DiSHChild two = dish.getChild("two");
        assertEquals(9200, two.getServicePort());
        assertEquals(30000, two.getTimeout());
        assertTrue(two.isAuditEnabled());
        // The connection details for a child report the port of standIn, not the child's service
        // port 9200.
        assertEquals(standIn.getPort(), dish.getConnectionDetails("two").getPort());

        dish.addInterface("front", two);
        assertEquals("two", dish.getInterface("front").getName());
        try
        {
            // An interface must point at a registered child; "three" was never added, so
            // ChildNotFoundException is raised.
            dish.addInterface("back", child("three", 1));
            fail("an interface was added to a missing child");
        }
        catch (ChildNotFoundException e)
        {
        }
        dish.removeInterface("front");
        try
        {
            dish.getInterface("front");
            fail("a removed interface was found");
        }
        catch (ChildNotFoundException e)
        {
        }
        dish.removeChild(two);
        try
        {
            dish.getChild("two");
            fail("a removed child was found");
        }
        catch (ChildNotFoundException e)
        {
        }
        // Only "one" remains after "two" is removed.
        assertEquals(1, dish.getChildren().size());
    }

    @Test
    public void usageStatisticsAreStoredCountedAndCleared() throws Exception
    {
        // The statistics part takes its own connection details rather than reusing the service's.
        UsageStatisticsFunctionality stats = dish().useUsageStatisticsFunctionality(details(standIn.getPort()));
        // In each row the first entry is the store category, and the rest are parameter name/value
        // pairs.
        String[][] events = {
            {"QUERY", "QueryText", "cats", "QueryHits", "3", "UserName", "bob"},
            {"QUERY", "QueryText", "cats", "QueryHits", "5"},
            {"QUERY", "QueryText", "dogs", "QueryHits", "0"},
            {"SUGGEST", "SuggestReference", "doc1", "SuggestTitle", "Doc one", "SuggestLinks", "l1"},
            {"DATABASESUGGEST", "DatabaseName", "News"},
            {"IQL", "RuleName", "Pets"},
            {"SPELLINGCORRECTION", "QueryText", "catz", "CorrectedText", "cats"},
        };
        for (String[] event : events)
        {
            // The category is dropped from the pairs and sent separately as StoreCategory.
            ArrayList params = params(Arrays.copyOfRange(event, 1, event.length));
            params.add(new com.torbetia.aci.ActionParameter("StoreCategory", event[0]));
            stats.storeUsageStatistics(params);
        }
        // Each row is a value followed by its count. cats was stored twice and dogs once, so rows
        // come in descending count, and MaxResults 1 keeps only the top row.
        assertEquals(Arrays.asList(Arrays.asList("cats", "2"), Arrays.asList("dogs", "1")), stats.getTopQueries(params()));
        assertEquals(Arrays.asList(Arrays.asList("cats", "2")), stats.getTopQueries(params("MaxResults", "1")));
        // Only dogs had QueryHits 0.
        assertEquals(Arrays.asList(Arrays.asList("dogs", "1")), stats.getTopZeroHits(params()));
        assertEquals(Arrays.asList(Arrays.asList("doc1", "1")), stats.getTopSuggestions(params()));
        assertEquals(Arrays.asList(Arrays.asList("News", "1")), stats.getTopDatabaseSuggestions(params()));
        assertEquals(Arrays.asList(Arrays.asList("Pets", "1")), stats.getTopRules(params()));
        // A correction row is the original text, the corrected text and the count.
        assertEquals(Arrays.asList(Arrays.asList("catz", "cats", "1")), stats.getTopCorrections(params()));
        // A profile suggestion row is title, reference, links and count.
        assertEquals(Arrays.asList(Arrays.asList("Doc one", "doc1", "l1", "1")), stats.getProfileSuggestions(params()));
        // cats counts 1 here although it was stored twice; only one of those events carries a
        // UserName.
        assertEquals(Arrays.asList(Arrays.asList("cats", "1")), stats.getProfileQueries(params()));
        // The summary's total counts all three QUERY events.
        assertEquals("3", stats.getUsageStatistics(params("Statistic", "Summary")).getTagValue("autn:TotalQueries"));

        // Deleting by store category removes the QUERY rows but leaves the IQL rule row.
        stats.deleteUsageStatistics(params("StoreCategory", "QUERY"));
        assertTrue(stats.getTopQueries(params()).isEmpty());
        assertEquals(1, stats.getTopRules(params()).size());
        stats.clearUsageStatistics();
        assertTrue(stats.getTopRules(params()).isEmpty());
        try
        {
            // An unknown statistic raises DiSHException, and its message names the statistic.
            stats.getUsageStatistics(params("Statistic", "Nonsense"));
            fail("an unknown statistic was answered");
        }
        catch (DiSHException e)
        {
            assertTrue(e.getMessage().contains("Nonsense"));
        }
    }
}
