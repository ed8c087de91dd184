package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Represents an IDOL query.
 *
 */
public class ConceptQuery {

    /** Concept string */
    private String conceptString;

    /** Relevance threshold for the concept query. */
    private int threshold;

    /** The number of results from the query. */
    private int numResults;

    /** Field matches. */
    private ArrayList fieldMatchs;

    /** Keywords for this query. */
    private ArrayList keywords;

    /** The language of this query. */
    private String languageType;



    /**
     * Simple constructor doing the bare minimum of initializing the
     * members.
     */
    public ConceptQuery() {
        // Threshold 40 and 6 results are the defaults. Strings start empty and lists start empty,
        // so a new query never returns null from its getters.
        super();
        conceptString = "";
        languageType = "";
        threshold = 40;
        numResults = 6;
        fieldMatchs = new ArrayList();
        keywords = new ArrayList();
    }

    /**
     * Sets the term string to use for calculating relevant terms.
     *
     * @param concept  Term string
     *
     * @throws IllegalArgumentException If the string is null
     */
    public void setConceptString(String concept)
    {
        if (concept != null)
        {
            // Surrounding whitespace is trimmed, so the stored string can differ from the one
            // passed; " cats " is stored as "cats".
            conceptString = concept.trim();
        }
        else
        {
            throw new IllegalArgumentException("Can't set concept string to null");
        }
    }


    /**
     * Returns the current string of relevant terms.
     *
     * @return string Term string
     */
    public String getConceptString()
    {
        return conceptString;
    }


    /**
     * Sets the relevance threshold.
     *
     * @param threshold The threshold to use
     */
    public void setThreshold(int threshold)
    {
        this.threshold = threshold;
    }


    /**
     * Returns the current relevance threshold
     *
     * @return The threshold for the rule
     */
    public int getThreshold()
    {
        return threshold;
    }


    /**
     * Set the number of results from the query
     */
    public void setNumResults(int numResults)
    {
        this.numResults = numResults;
    }

    /**
     * Get the number of results from the query
     */
    public int getNumResults()
    {
        return numResults;
    }


    /**
     * Add a keyword to the keywords.
     *
     * @param keyword The keyword to add
     *
     * @throws IllegalArgumentException If the keyword is invalid
     */
    public void addKeyword(String keyword) {
        // Only keywords that StringUtils.strValid accepts are stored; any other keyword throws and
        // the list is left unchanged.
        if (StringUtils.strValid(keyword)) {
            keywords.add(keyword);
        } else {
            throw new IllegalArgumentException("Illegal keyword");
        }
    }


    /**
     * Set keywords, entirely replacing any old ones
     *
     * @param keywords A List of strings representing keywords
     *
     * @throws IllegalArgumentException If the keywords object is null
     */
    public void setKeywords(List keywords) {
        if (keywords == null) {
            throw new IllegalArgumentException("Can't set keywords to null");
        } else {
            // An ArrayList is kept, not copied, so the caller's later changes show here. Any other
            // List type is copied.
            this.keywords = (keywords instanceof ArrayList) ? (ArrayList) keywords : new ArrayList(keywords);
        }
    }

    /**
     * Get keywords
     *
     * @return ArrayList   List of keywords
     */
    public ArrayList getKeywords() {
        return keywords;
    }

    /**
     * Set the language of this query
     *
     * @param languageType       Language type
     */

    public void setLanguageType(String languageType) {
        // Unlike the other setters, null is accepted here, and toString then prints "null" for the
        // language.
        this.languageType = languageType;
    }

    /**
     * Get the language of this query
     *
     * @return String       Language type
     */
    public String getLanguageType() {
        return languageType;
    }



    /**
     * Add a field match to the list of stored field matches.
     *
     * @param match The match to add
     *
     * @throws IllegalArgumentException If the match object is null
     */
    public void addFieldMatch(IQLFieldMatch match) {
        if (match != null) {
            fieldMatchs.add(match);
        } else {
            throw new IllegalArgumentException("Can't add a null IQLFieldMatch");
        }
    }

    /**
     * Set the list of field matches
     *
     * @param matchs A List of IQLFieldMatch objects.
     *
     * @throws IllegalArgumentException If the List object is null
     */
    public void setFieldMatchs(ArrayList matchs) {
        if (matchs == null) {
            throw new IllegalArgumentException("Can't set field matches to null");
        } else {
            // The list is kept as given. Every element must be an IQLFieldMatch, or toString
            // throws ClassCastException.
            fieldMatchs = matchs;
        }
    }

    /**
     * Get the stored field matches.
     */
    public ArrayList getFieldMatchs() {
        return fieldMatchs;
    }


    /**
     * Provide a string representation of this object.
     */
    public String toString() {
        // For example, language "english", keyword "cat" and concept "pets" with match TITLE=dog
        // give "Language: english\nKeywords: [cat]\nConcept: pets\nField matches: \n\tTITLE =
        // dog\n".
        StringBuffer sbRule = new StringBuffer(100);
        sbRule.append("Language: ").append(getLanguageType());
        sbRule.append("\nKeywords: ").append(getKeywords().toString());
        sbRule.append("\nConcept: ").append(getConceptString());
        sbRule.append("\nField matches: \n");
        Iterator itFieldMatchs = getFieldMatchs().iterator();
        while (itFieldMatchs.hasNext()) {
            IQLFieldMatch match = (IQLFieldMatch) itFieldMatchs.next();
            sbRule.append('\t').append(match.getName()).append(" = ").append(match.getValue()).append('\n');
        }
        return sbRule.toString();
    }
}
