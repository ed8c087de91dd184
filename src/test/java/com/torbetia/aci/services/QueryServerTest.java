/*
 * Drives IDOLService's query, list, content, suggestion, parametric and status calls against a
 * fresh server per test. Most tests first call indexThree, so the expected references, orders and
 * counts follow from those three documents. The last test parses hand-built error replies and
 * passes them to IDOLResponseChecker, to pin down which exception class each error description
 * maps to. references is static and package-visible, so IndexingTest and UserServerTest compare
 * their result lists with it too.
 */
package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Hashtable;

import org.junit.Test;

import com.torbetia.aci.businessobjects.DatabaseDetails;
import com.torbetia.aci.businessobjects.Document;
import com.torbetia.aci.businessobjects.LanguageDetails;
import com.torbetia.aci.businessobjects.ParametricFieldValue;
import com.torbetia.aci.businessobjects.ParametricFieldValueSet;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.XMLResultDocument;
import com.torbetia.aci.exceptions.IDOLException;

public class QueryServerTest extends StandInTestCase
{
    /**
     * Casts each document to ResultDocument and keeps its reference, in getDocuments order. Any
     * other document type fails the cast.
     */
    static List references(ResultList results)
    {
        return collect(results.getDocuments(), doc -> ((ResultDocument) doc).getDocReference());
    }

    /**
     * Two documents in News and one in Motors. cats and dogs share RATING 5, and cats and cars
     * share the same AUTHOR value, which the parametric test counts on.
     */
    private void indexThree() throws Exception
    {
        index("cats", "All about cats", "News", "Cats purr and sleep", "AUTHOR=ann", "RATING=5");
        index("dogs", "Dogs", "News", "Dogs bark at cats", "AUTHOR=bob", "RATING=5");
        index("cars", "Cars", "Motors", "Engines roar", "AUTHOR=ann", "RATING=3");
    }

    @Test
    public void statusListsDatabasesLanguagesAndIndexPort() throws Exception
    {
        indexThree();
        // Databases are listed in the order they were first indexed into.
        assertEquals(Arrays.asList("News", "Motors"), idol.getDatabases());
        DatabaseDetails news = (DatabaseDetails) idol.getDatabaseDetails().get(0);
        assertEquals(2, news.getDocuments());
        // All three documents were indexed with LanguageType englishUTF8 by index(), and they are
        // all counted under ENGLISH.
        LanguageDetails english = (LanguageDetails) idol.getLanguageDetails().get(0);
        assertEquals("ENGLISH", english.getLanguage());
        assertEquals(3, english.getDocuments());
        assertEquals(Arrays.asList("englishUTF8"), idol.getLanguages());
        assertEquals(standIn.getPort(), idol.getIndexPort());
        assertEquals("LDAP", ((com.torbetia.aci.businessobjects.SecurityType) idol.getSecurityTypes().get(0)).getRepositoryName());
    }

    @Test
    public void queryFindsIndexedDocumentsByWords() throws Exception
    {
        indexThree();
        // Within News, cats matches both words and dogs only "cats", so cats ranks first with the
        // full weight of 100.
        ResultList results = idol.useConceptRetrievalFunctionality().doQuery("cats purr", params("DatabaseMatch", "News"));
        assertEquals(Arrays.asList("cats", "dogs"), references(results));
        ResultDocument first = (ResultDocument) results.getDocuments().get(0);
        assertTrue(first instanceof XMLResultDocument);
        assertEquals("All about cats", first.getTitle());
        assertEquals("ann", first.getContentFieldValue("AUTHOR"));
        assertEquals(100f, first.getWeight(), 0f);
        assertEquals(2, results.getTotalHits());
        // MaxResults limits the returned documents but not getTotalHits: both cats and dogs
        // contain "cats", so the total stays 2.
        assertEquals(2, idol.useConceptRetrievalFunctionality().doQuery("cats", params("MaxResults", "1")).getTotalHits());
        // The overload that takes only parameters carries the text as a Text parameter. The AUTHOR
        // match removes dogs, and cars never contains "cats".
        assertEquals(Arrays.asList("cats"), references(idol.useConceptRetrievalFunctionality().doQuery(
            params("Text", "cats", "FieldText", "MATCH{ann}:AUTHOR", "MinScore", "50"))));
        try
        {
            // With no Text parameter, the server's error becomes an IDOLException whose message
            // mentions Text.
            idol.useConceptRetrievalFunctionality().doQuery(params("DatabaseMatch", "News"));
            fail("a query without text was answered");
        }
        catch (IDOLException e)
        {
            assertTrue(e.getMessage().contains("Text"));
        }
    }

    @Test
    public void contentIsFetchedByReferenceOrId() throws Exception
    {
        indexThree();
        ConceptRetrievalFunctionality retrieval = idol.useConceptRetrievalFunctionality();
        // contains calls new Document("dogs").equals on each element. The check passes if it
        // equals either the bare reference string or another Document with the same reference.
        assertTrue(Arrays.asList("dogs", new Document("dogs")).contains(new Document("dogs")));
        // The unknown reference is simply left out, and the order of the request list is kept
        // (dogs before cars).
        ResultList content = retrieval.getContent(new ArrayList(Arrays.asList(new Document("dogs"), new Document("cars"),
                                                                              new Document("unknown"))), null);
        assertEquals(Arrays.asList("dogs", "cars"), references(content));
        // The full body text is returned as the DRECONTENT field.
        assertEquals("Engines roar", ((ResultDocument) content.getDocuments().get(1)).getContentFieldValue("DRECONTENT"));

        // With setCallDocsByReference(false), the second service asks for content by document id.
        // It passes the ResultDocument from the first call, which carries that id, and the
        // reference still comes back even with Print set to none.
        IDOLService byId = new IDOLService(details(standIn.getPort()));
        byId.setCallDocsByReference(false);
        assertEquals(Arrays.asList("dogs"), references(byId.useConceptRetrievalFunctionality().getContent(
            new ArrayList(content.getDocuments().subList(0, 1)), params("Print", "none"))));
    }

    @Test
    public void listGivesADatabase() throws Exception
    {
        indexThree();
        // The lowercase "news" still matches News, so database matching ignores case here.
        assertEquals(Arrays.asList("cats", "dogs"), references(idol.useConceptRetrievalFunctionality().doList(
            params("DatabaseMatch", "news"))));
        assertEquals(1, idol.useConceptRetrievalFunctionality().doList(params("MaxResults", "1")).getDocumentCount());
    }

    @Test
    public void similarDocumentsLeaveTheSourceOut() throws Exception
    {
        indexThree();
        // A fourth document in Motors that shares both "purr" and "cats" with the cats document.
        index("purr", "Purring", "Motors", "Engines purr like cats");
        // Only cats and purr contain "purr", so those two are suggested.
        assertEquals(Arrays.asList("cats", "purr"), references(idol.useConceptRetrievalFunctionality().doSuggestOnText(
            params("Text", "purr"))));
        ResultList cats = idol.useConceptRetrievalFunctionality().doQuery("purr", params("DatabaseMatch", "News"));
        // The query returns only the cats document. Suggesting from it within Motors yields purr
        // and not cars, which shares no words with it.
        ResultList similar = idol.useHyperlinkingFunctionality().doSuggest(cats.getDocuments(), params("DatabaseMatch", "Motors"));
        assertEquals(Arrays.asList("purr"), references(similar));
    }

    @Test
    public void fieldNamesAndValuesAreCounted() throws Exception
    {
        indexThree();
        ConceptRetrievalFunctionality retrieval = idol.useConceptRetrievalFunctionality();
        // Fields indexed as #DREFIELD lines are reported as Parametric, in the order they were
        // first indexed.
        assertEquals(Arrays.asList("AUTHOR", "RATING"), retrieval.getDocumentFieldsForType("Parametric"));
        // Maps a field name to the value it must have. With RATING 5 only cats and dogs qualify,
        // and each distinct AUTHOR value among them is listed once.
        Hashtable restriction = new Hashtable();
        restriction.put("RATING", "5");
        assertEquals(Arrays.asList("ann", "bob"), retrieval.getPossibleDocumentFieldValues("AUTHOR", restriction, null));

        ParametricRetrievalFunctionality parametric = idol.useParametricRetrievalFunctionality();
        assertEquals(Arrays.asList("AUTHOR", "RATING"), parametric.getParametricFieldNames());
        assertEquals(Arrays.asList("ann", "bob"), parametric.getParametricFieldValues("AUTHOR", null, null));
        // Text cats matches cats and dogs, which both have RATING 5, giving the single value "5".
        assertEquals(Arrays.asList("5"), parametric.getQueryParametricFieldValues("RATING", params("Text", "cats")));
        // A comma-separated field list yields each field's values in turn: first AUTHOR's, then
        // RATING's.
        assertEquals(Arrays.asList("ann", "bob", "5", "3"), parametric.getQueryParametricFieldValues("AUTHOR,RATING",
            params("Text", "*")));
        ParametricFieldValue five = (ParametricFieldValue) parametric.getQueryParametricFieldValuesWithCount("RATING",
            params("Text", "*")).get(0);
        assertEquals("5", five.getName());
        assertEquals(2, five.getDocumentCount());
        ParametricFieldValueSet set = parametric.getQueryParametricFieldsValuesWithCount("AUTHOR,RATING", params("Text", "*"));
        // The set is looked up with lowercase field names. RATING has 2 distinct values, AUTHOR's
        // values span 3 documents, and its first value occurs in 2 of them.
        assertEquals(2, set.getNumberOfValues("rating"));
        assertEquals(3, set.getTotalValues("author"));
        assertEquals(2, ((ParametricFieldValue) set.getValues("author").get(0)).getDocumentCount());
    }

    @Test
    public void errorRepliesBecomeTheNamedExceptions() throws Exception
    {
        // Each pair gives an error description and the simple class name it must map to. An
        // unknown description and an empty one both fall back to the base IDOLException.
        String[][] cases = {
            {"Invalid category ID", "InvalidCategoryException"},
            {"Error: User Not Found", "UserNotFoundException"},
            {"Error: This role has children", "RoleDeleteException"},
            {"Something odd", "IDOLException"},
            {"", "IDOLException"},
        };
        for (String[] c : cases)
        {
            // A minimal ERROR response whose only varying part is the errordescription text.
            String reply = "<?xml version=\"1.0\"?><autnresponse><response>ERROR</response><responsedata><error>"
                + "<errorstring>ERR</errorstring><errordescription>" + c[0] + "</errordescription></error></responsedata></autnresponse>";
            // The reply is parsed from a string without any server. check returns the exception
            // rather than throwing it.
            IDOLException e = IDOLResponseChecker.check(com.torbetia.aci.AciConnection.parseResponseInputSource(
                new org.xml.sax.InputSource(new java.io.StringReader(reply))));
            assertEquals(c[1], e.getClass().getSimpleName());
        }
        try
        {
            // Passing null parameters means no Text is sent, and the exact error message is
            // checked.
            idol.useConceptRetrievalFunctionality().doSuggestOnText(null);
            fail();
        }
        catch (IDOLException e)
        {
            assertEquals("The Text parameter is missing", e.getMessage());
        }
    }
}
