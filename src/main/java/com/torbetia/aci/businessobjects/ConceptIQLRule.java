/*
 * Stores a rule whose query is a ConceptQuery, and turns that query's concept string, threshold
 * and result count into one "!"-separated field value and back.
 */
package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

/**
 *
 * Represents a rule in a database.  It is a rule based
 * upon an IDOL query.
 *
 */
public class ConceptIQLRule
    extends IQLRule
{
    private static final String SEPARATOR = "!";


    /**
     * Never null: both constructors create one and setQuery rejects null, so the delegating
     * getters and setters below can call it freely.
     */
    private ConceptQuery query;


    public ConceptIQLRule() {
        super();
        query = new ConceptQuery();
    }

    public ConceptIQLRule(String title) {
        super(title);
        query = new ConceptQuery();
    }


    /**
     * Example: "cats!50!10" gives concept "cats", threshold 50 and 10 results; "!40!6" also works
     * and gives an empty concept. Any other part count, such as from a concept that itself
     * contains "!", throws IllegalArgumentException.
     */
    public void parseQueryFromIDXField(String queryFromIDX) {
        String[] queryStrings = queryFromIDX.split(SEPARATOR);
        if (queryStrings.length == 3) {
            setQueryString(queryStrings[0]);
            setThreshold(StringUtils.atoi(queryStrings[1], 40));
            setNumResults(StringUtils.atoi(queryStrings[2], 6));
        } else {
            throw new IllegalArgumentException("Illegal IDX field");
        }
    }


    public String writeIDXQueryFieldValue() {
        StringBuffer queryField = new StringBuffer();
        queryField.append(getQueryString()).append(SEPARATOR);
        queryField.append(getThreshold()).append(SEPARATOR);
        queryField.append(getNumResults());
        return queryField.toString();
    }

    public void setQuery(ConceptQuery query) {
        if (query == null) {
            throw new IllegalArgumentException("Can't set a null ConceptQuery");
        }
        this.query = query;
    }

    public ConceptQuery getQuery() {
        return query;
    }

    /**
     * ConceptQuery trims the concept and throws IllegalArgumentException on null.
     */
    public void setQueryString(String concept) {
        query.setConceptString(concept);
    }

    public String getQueryString() {
        return query.getConceptString();
    }

    public void setThreshold(int threshold) {
        query.setThreshold(threshold);
    }

    public int getThreshold() {
        return query.getThreshold();
    }

    public void setNumResults(int numResults) {
        query.setNumResults(numResults);
    }

    public int getNumResults() {
        return query.getNumResults();
    }


    public String toString() {
        StringBuffer sbRule = new StringBuffer();
        sbRule.append(super.toString());
        sbRule.append("Stored query: ").append(writeIDXQueryFieldValue()).append('\n');
        return sbRule.toString();
    }
}
