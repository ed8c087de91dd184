package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the parts of one query: concept text, keywords, a language type and metadata field
 * matches. The concept and the field matches together give the field text.
 */
public class IQLQuery {

    /**
     * For containing distinct metadata matches
     */
    private ArrayList fieldMatchs = new ArrayList();

    /**
     * The keywords of this query
     */
    private ArrayList keywords = new ArrayList();
    private String conceptString = "";
    private String languageType = "";
    private boolean usingAllTerms = false;

    public static final String KEYWORDS_FIELD_NAME = "keywords";
    private static final String SPACE = " ";
    public static final String KEYWORD_CSV_SEPARATOR = SPACE;

    public void setConceptString(String concept) {
        if(concept == null) {
            throw new IllegalArgumentException("Can't set concept string to null");
        }

        // The concept is stored trimmed, so the emptiness checks in the getters only see inner
        // spaces.
        this.conceptString = concept.trim();
    }

    public String getConceptString() {
        // An empty concept reads back as "*", so callers never get an empty string here.
        if(conceptString == null || conceptString.trim().length() == 0) {
            return "*";
        }
        return conceptString;
    }

    public String getConceptStringCSV() {
        // Returns null rather than an empty string when there is no concept. getFieldTextString
        // uses that null to leave out the TERM clause.
        if(conceptString == null || conceptString.trim().length() <= 0) {
            return null;
        }
        // Each single space becomes a comma, so "red car" gives "red,car" and "red  car" gives
        // "red,,car".
        return conceptString.replace(' ',',');
    }

    public void addKeyword(String keyword) {
        if(keyword == null) {
            throw new IllegalArgumentException("Can't add a null keyword");
        }
        keywords.add(keyword);
    }

    public void setKeywords(List keywords) {
        if(keywords == null) {
            throw new IllegalArgumentException("Can't set keywords to null");
        }
        // A given ArrayList is kept, not copied, so later changes by the caller show here. Any
        // other List is copied.
        this.keywords = (keywords instanceof ArrayList) ? (ArrayList)keywords : new ArrayList(keywords);
    }

    public ArrayList getKeywords() {
        return this.keywords;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public String getLanguageType() {
        return this.languageType;
    }

    public void setUsingAllTerms(boolean useAllTerms) {
        this.usingAllTerms = useAllTerms;
    }
    public boolean isUsingAllTerms() {
        return this.usingAllTerms;
    }

    public void addFieldMatch(IQLFieldMatch match) {
        if(match == null) {
            throw new IllegalArgumentException("Can't add a null field match");
        }
        fieldMatchs.add(match);
    }

    public void setFieldMatchs(List matchs) {
        if(matchs == null) {
            throw new IllegalArgumentException("Can't set field matches to null");
        }
        // An ArrayList is kept, not copied, and any other List copied, as with setKeywords.
        this.fieldMatchs = (matchs instanceof ArrayList) ? (ArrayList)matchs : new ArrayList(matchs);
    }

    public ArrayList getFieldMatchs() {
        return this.fieldMatchs;
    }

    /**
     * Builds the field text, using this query's all-terms setting.
     *
     * @param keywordFieldName The indexed field containing keywords
     * @param customFieldPrefix Any prefix to apply to custom fields
     * @return The field text of this query
     */
    public String getFieldTextString(String keywordFieldName, String customFieldPrefix) {
        return getFieldTextString(keywordFieldName, customFieldPrefix, isUsingAllTerms());
    }

    /**
     * Builds the field text from the concept terms and the field matches, joined by +AND+.
     *
     * @param keywordFieldName The indexed field containing keywords
     * @param customFieldPrefix Any prefix to apply to custom fields
     * @param allTerms If all concept terms must match (TERMALL) rather than any of them (TERM)
     * @return The field text of this query
     */
    public String getFieldTextString(String keywordFieldName, String customFieldPrefix, boolean allTerms) {

        StringBuffer fieldText = new StringBuffer(30);

        if(getConceptStringCSV() != null) {
            if(allTerms == true) {
                fieldText.append("TERMALL{");
            } else {
                fieldText.append("TERM{");
            }
            fieldText.append(
                    getConceptStringCSV()
            ).append("}:*/").append(
                    keywordFieldName
            );
        }

        Iterator matchs = this.getFieldMatchs().iterator();
        IQLFieldMatch match;

        while(matchs.hasNext()) {
            match = (IQLFieldMatch) matchs.next();
            fieldText.append("+AND+MATCH{").append(
                    match.getValue()
            ).append("}:*/").append(
                    customFieldPrefix
            ).append(
                    match.getName()
            );
        }

        // Without concept terms the text starts with a dangling +AND+
        if(fieldText.indexOf("+AND+") == 0) {
            // Removes exactly the five characters of "+AND+". With no concept and no matches the
            // result is an empty string.
            fieldText.delete(0, 5);
        }
        return fieldText.toString();
    }

    public String getKeywordCSV() {
        // Keywords are joined with the same single space as KEYWORD_CSV_SEPARATOR.
        return StringUtils.combine(this.getKeywords(), SPACE);
    }

    /**
     * Builds a text value of this query.
     *
     * @return The created string value of this query.
     */
    public String toString() {

        StringBuffer sbRule = new StringBuffer(60);
        sbRule.append("Language: ").append(this.getLanguageType());
        sbRule.append("\nKeywords: ").append(this.getKeywordCSV());
        sbRule.append("\nConcept: ").append(this.getConceptString());
        sbRule.append("\nField matches: \n");

        // Add all field restrictions
        Iterator itFieldMatchs = this.getFieldMatchs().iterator(); 
        IQLFieldMatch aMatch;
    
        while(itFieldMatchs.hasNext()) {
            aMatch = (IQLFieldMatch) itFieldMatchs.next();
            sbRule.append('\t').append(aMatch.getName()).append(" = ").append(aMatch.getValue()).append('\n');
        }

        return sbRule.toString();
    }
    
}
