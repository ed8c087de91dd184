package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.XMLResultDocument;

public class QueryServerTest extends StandInTestCase
{
    private static ArrayList references(ResultList results)
    {
        ArrayList references = new ArrayList();
        for (Object doc : results.getDocuments())
        {
            references.add(((ResultDocument) doc).getDocReference());
        }
        return references;
    }

    @Test
    public void queryFindsIndexedDocumentsByWords() throws Exception
    {
        index("cats", "All about cats", "News", "Cats purr and sleep", "AUTHOR=ann");
        index("dogs", "Dogs", "News", "Dogs bark at cats");
        index("cars", "Cars", "Motors", "Engines roar");
        ResultList results = idol.useConceptRetrievalFunctionality().doQuery("cats purr", params("DatabaseMatch", "News"));
        assertEquals(Arrays.asList("cats", "dogs"), references(results));
        ResultDocument first = (ResultDocument) results.getDocuments().get(0);
        assertTrue(first instanceof XMLResultDocument);
        assertEquals("All about cats", first.getTitle());
        assertEquals("ann", first.getContentFieldValue("AUTHOR"));
        assertEquals(100f, first.getWeight(), 0f);
        assertEquals(2, results.getTotalHits());
    }
}
