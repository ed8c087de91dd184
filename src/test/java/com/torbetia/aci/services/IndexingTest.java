/*
 * Checks the indexing commands by their effect on later queries, listings and the database list of
 * the server that StandInTestCase starts for each test. The main test is one ordered sequence in
 * which every step depends on the state the earlier steps left: add, replace, field change, delete
 * by reference and by id, undelete, database create and removal, then sync, expire and the two
 * exports. A second IndexingService with ISO-8859-1 encoding then checks that a non-ASCII
 * reference survives indexing and querying. The other test checks that bad index data and removing
 * an absent database both raise IndexingException.
 */
package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import com.torbetia.aci.exceptions.IndexingException;

public class IndexingTest extends StandInTestCase
{
    /**
     * Two documents in News that both contain "beta". Only r1 contains "alpha" and has a TAG
     * field, so a query for beta should find both and a query for alpha only r1.
     */
    private static final String IDX = "#DREREFERENCE r1\n#DRETITLE One\n#DREDBNAME News\n#DREFIELD TAG=\"x\"\n#DRECONTENT\nalpha beta\n#DREENDDOC\n"
        + "#DREREFERENCE r2\n#DRETITLE Two\n#DREDBNAME News\n#DRECONTENT\nbeta gamma\n#DREENDDOC\n";

    /**
     * Reuses QueryServerTest.references, so the result lists the matching references in the order
     * the query returns them.
     */
    private Object references(String text) throws Exception
    {
        return QueryServerTest.references(idol.useConceptRetrievalFunctionality().doQuery(text, null));
    }

    @Test
    public void indexCommandsChangeWhatQueriesFind() throws Exception
    {
        IndexingFunctionality indexing = idol.useIndexingFunctionality();
        // The number returned here is only compared with later return values. The replace below
        // must return a larger one.
        long first = indexing.dreAdd(IDX, params());
        assertEquals(Arrays.asList("r1", "r2"), references("beta"));
        // Re-sending the same references with r1's alpha changed to delta replaces r1 in place:
        // the count check below still sees 2 documents.
        assertTrue(indexing.dreReplace(IDX.replace("alpha", "delta"), params()) > first);
        assertEquals(Arrays.asList("r1"), references("delta"));
        assertEquals(2, idol.useConceptRetrievalFunctionality().doList(params()).getDocumentCount());

        // The value is sent URL-encoded as y%20z and read back as "y z".
        indexing.dreChangeMeta(params("docs", "r1", "field", "TAG", "value", "y%20z"));
        assertEquals("y z", ((com.torbetia.aci.businessobjects.ResultDocument) idol.useConceptRetrievalFunctionality()
            .doQuery("delta", null).getDocuments().get(0)).getContentFieldValue("TAG"));
        // Restricting the delete to database Other leaves r1 in News untouched, so both documents
        // still match.
        indexing.dreDelete(params("docs", "r1", "DREdbname", "Other"));
        assertEquals(Arrays.asList("r1", "r2"), references("beta"));
        // References are joined with '+'. The unknown r9 raises no error, and r1 is removed.
        indexing.dreDelete(params("docs", "r1+r9"));
        assertEquals(Arrays.asList("r2"), references("beta"));
        // After this delete, beta finds nothing, so id 4 is r2's id at this point in the sequence.
        // The undelete below restores r2 by that same id.
        indexing.dreDeleteDoc(params("docs", "4"));
        assertEquals(Arrays.asList(), references("beta"));
        indexing.dreUndeleteDoc(params("docs", "4"));
        assertEquals(Arrays.asList("r2"), references("beta"));

        indexing.dreCreateDbase(params("DREdbname", "Empty"));
        // Databases are listed in creation order.
        assertEquals(Arrays.asList("News", "Empty"), idol.getDatabases());
        indexing.dreDelDbase(params("DREdbname", "Empty"));
        // Deleting Empty and then removing News leaves no databases at all.
        indexing.dreRemoveDbase(params("DREdbname", "News"));
        assertEquals(Arrays.asList(), idol.getDatabases());
        long last = indexing.dreSync(params());
        // Expire returns exactly one more than the preceding sync, so consecutive commands get
        // consecutive numbers.
        assertEquals(last + 1, indexing.dreExpire(params()));
        // The two exports are only required not to throw.
        indexing.dreExportIdx(params());
        indexing.dreExportXml(params());

        // This service talks to the same port directly. With setIndexEncoding set to ISO-8859-1,
        // the é in the reference must come back unchanged through a query made via idol.
        IndexingService latin = new IndexingService("HTTP", "localhost", standIn.getPort());
        latin.setIndexEncoding("ISO-8859-1");
        latin.dreAdd("#DREREFERENCE caf\u00e9\n#DRECONTENT\ncaf\u00e9 au lait\n#DREENDDOC\n", params());
        assertEquals(Arrays.asList("caf\u00e9"), references("lait"));
    }

    @Test
    public void replyWithoutIndexIdIsAnIndexingException() throws Exception
    {
        try
        {
            // The text has no #DREREFERENCE, so the add must fail with an IndexingException whose
            // message starts with ERROR.
            idol.useIndexingFunctionality().dreAdd("no reference here", params());
            fail("bad index data was accepted");
        }
        catch (IndexingException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("ERROR"));
        }
        try
        {
            idol.useIndexingFunctionality().dreRemoveDbase(params("DREdbname", "Missing"));
            fail("a missing database was removed");
        }
        catch (IndexingException e)
        {
            // The exception message must name the database that was asked for.
            assertTrue(e.getMessage(), e.getMessage().contains("Missing"));
        }
    }
}
