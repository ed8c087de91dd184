/*
 * Tests IQLFunctionality rules on the inherited idol service. The first test covers creating,
 * reading, updating and deleting concept and manual rules, how references are built, and switching
 * the rules ensemble. The second covers matching rules against an IQLQuery, fetching rule and
 * query results, and expanding query text. Concept rules come from conceptRule(), which splits
 * keywords on spaces and fixes threshold and result count. Manual rules list chosen documents,
 * with keywords or field matches.
 */
package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.torbetia.aci.businessobjects.ConceptIQLRule;
import com.torbetia.aci.businessobjects.IQLFieldMatch;
import com.torbetia.aci.businessobjects.IQLQuery;
import com.torbetia.aci.businessobjects.IQLRule;
import com.torbetia.aci.businessobjects.ManualIQLRule;
import com.torbetia.aci.businessobjects.ResultDocument;

public class IQLTest extends StandInTestCase
{
    private static ConceptIQLRule conceptRule(String title, String keywords, String query)
    {
        ConceptIQLRule rule = new ConceptIQLRule(title);
        // Each space-separated word becomes one keyword, so "cat kitty" gives two.
        rule.setKeywords(list((Object[]) keywords.split(" ")));
        rule.setQueryString(query);
        rule.setThreshold(10);
        rule.setNumResults(5);
        return rule;
    }

    private static List titles(List rules)
    {
        return collect(rules, rule -> ((IQLRule) rule).getTitle());
    }

    @Test
    public void rulesAreCreatedReadUpdatedAndDeleted() throws Exception
    {
        IQLFunctionality iql = idol.useIQLFunctionality();
        ConceptIQLRule pets = (ConceptIQLRule) iql.createRule(conceptRule("My Pets", "cat kitty", "purr"));
        // The reference is "IQLRULE_" plus the percent-encoded title, so the space becomes %20.
        assertEquals("IQLRULE_My%20Pets", pets.getReference());
        // A second rule with the same title gets the suffix "0", while a lookup by title still
        // returns the first.
        assertEquals("IQLRULE_My%20Pets0", iql.createRule(conceptRule("My Pets", "dog", "bark")).getReference());
        assertEquals("IQLRULE_My%20Pets", iql.getRule("My Pets").getReference());
        ManualIQLRule manual = new ManualIQLRule("Picks");
        ResultDocument pick = new ResultDocument("doc1");
        pick.setTitle("Pick one");
        pick.addContentField("AUTHOR", "ann");
        manual.addResultDocument(pick);
        // Ten more documents, doc2 to doc11, give the rule eleven results; the check at 587 shows
        // the last keeps its field and its place.
        for (int i = 1; i <= 10; i++)
        {
            ResultDocument other = new ResultDocument("doc" + (i + 1));
            other.addContentField("AUTHOR", "writer" + i);
            manual.addResultDocument(other);
        }
        manual.addFieldMatch(new IQLFieldMatch("REGION", "north"));
        iql.createRule(manual);
        // The count is 3: both "My Pets" rules and Picks.
        assertEquals(3, iql.getRuleList().size());

        ConceptIQLRule read = (ConceptIQLRule) iql.getRuleByReference("IQLRULE_My%20Pets");
        assertEquals("purr", read.getQueryString());
        assertEquals(Arrays.asList("cat", "kitty"), read.getKeywords());
        ManualIQLRule picks = (ManualIQLRule) iql.getRule("Picks");
        ResultDocument stored = (ResultDocument) picks.getResultDocuments().get(0);
        assertEquals("doc1", stored.getDocReference());
        assertEquals("ann", stored.getContentFieldValue("AUTHOR"));
        // The title is not stored as a content field, so only AUTHOR is listed.
        assertEquals(Arrays.asList("AUTHOR"), new ArrayList(stored.getContentFields().keySet()));
        assertEquals("writer10", ((ResultDocument) picks.getResultDocuments().get(10)).getContentFieldValue("AUTHOR"));
        assertEquals("north", ((IQLFieldMatch) picks.getFieldMatchs().get(0)).getValue());
        // An unknown reference yields null rather than an exception.
        assertNull(iql.getRuleByReference("IQLRULE_Nothing"));

        ConceptIQLRule update = conceptRule("Picks", "pick", "chosen");
        // Updating by title keeps Picks' reference even though the rule changes from manual to
        // concept.
        assertEquals(picks.getReference(), iql.updateRule(update).getReference());
        assertTrue(iql.getRule("Picks") instanceof ConceptIQLRule);
        iql.deleteRule(pets);
        ConceptIQLRule byTitle = new ConceptIQLRule("Picks");
        // A fresh rule holding only the title is enough to delete, so deletion goes by title.
        iql.deleteRule(byTitle);
        assertEquals(Arrays.asList("My Pets"), titles(iql.getRuleList()));
        // With the first "My Pets" deleted, the title lookup finds the suffixed one.
        assertEquals("IQLRULE_My%20Pets0", iql.getRule("My Pets").getReference());

        iql.setRulesEnsembleName("OtherRules");
        assertEquals("OtherRules", iql.getRulesEnsembleName());
        // The list is empty under the new ensemble name, so rules are held per ensemble.
        assertTrue(iql.getRuleList().isEmpty());
    }

    @Test
    public void matchingRulesGiveResultsAndExpandQueries() throws Exception
    {
        index("p1", "Purring", "News", "a cat will purr");
        index("p2", "Barking", "News", "a dog will bark");
        IQLFunctionality iql = idol.useIQLFunctionality();
        iql.createRule(conceptRule("Cats", "cat kitty", "purr"));
        iql.createRule(conceptRule("Dogs", "dog", "bark"));
        ManualIQLRule manual = new ManualIQLRule("Kittens");
        manual.addKeyword("kitty");
        manual.setResultDocuments(Arrays.asList(new ResultDocument("chosen")));
        iql.createRule(manual);

        IQLQuery query = new IQLQuery();
        query.setConceptString("kitty");
        // Both rules with the keyword kitty match: the concept rule Cats and the manual rule
        // Kittens.
        assertEquals(Arrays.asList("Cats", "Kittens"), titles(iql.getMatchingRules(query)));
        query.setUsingAllTerms(true);
        query.setConceptString("kitty dog");
        // With all terms required, no rule holds both kitty and dog, so nothing matches.
        assertTrue(iql.getMatchingRules(query).isEmpty());

        IQLRule dogs = iql.getRule("Dogs");
        // A concept rule's results run its query "bark" in News and find p2; a manual rule returns
        // its chosen documents.
        assertEquals(Arrays.asList("p2"), QueryServerTest.references(iql.getRuleResults(dogs, params("DatabaseMatch", "News"))));
        assertEquals(Arrays.asList("chosen"), QueryServerTest.references(iql.getRuleResults(iql.getRule("Kittens"))));
        query = new IQLQuery();
        query.setConceptString("kitty");
        // kitty leads to the Cats rule's query "purr", which finds p1; the manual rule's document
        // is not included here.
        assertEquals(Arrays.asList("p1"), QueryServerTest.references(iql.getQueryResults(query, params("DatabaseMatch", "News"))));
        ArrayList extra = params("DatabaseMatch", "News");
        // The "all" variant adds the manual rule's document after p1, and the caller's list keeps
        // its single parameter.
        assertEquals(Arrays.asList("p1", "chosen"), QueryServerTest.references(iql.getAllQueryResults(query, extra)));
        assertEquals(1, extra.size());
        // Each whole word that is a rule keyword is replaced by that rule's query in brackets.
        // "food" and "fish" match no rule and stay, and "cats" is not the keyword "cat".
        assertEquals("(purr) food", idol.expandQuery("cat food"));
        assertEquals("fish", idol.expandQuery("fish"));
        assertEquals("cats (purr)", idol.expandQuery("cats cat"));
    }
}
