package com.torbetia.aci.businessobjects;

import com.torbetia.aci.constants.IDOLEncodings;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.torbetia.utilities.StringUtils.atof;
import static com.torbetia.utilities.StringUtils.atoi;
import static com.torbetia.utilities.StringUtils.strValid;

/**
 * ResultDocument extends {@link Document} to support the additional properties returned when a document is included
 * within a results list.
 * <p>
 *
 * In addition to the standard {@link Document} properties, ResultDocument supports:
 * <ul>
 * <li>Database - stored in the autn:database field.</li>
 * <li>Document reference - taken from autn:reference, autn:url or the DREREFERENCE content field.</li>
 * <li>Document ID.</li>
 * <li>Document section.</li>
 * <li>Document weight - the document's relevance in results lists.</li>
 * <li>Links - a comma separated list of links related to the document.</li>
 * <li>Document summary.</li>
 * <li>Encoding - the character encoding of the document, taken from autn:languageencoding if set.</li>
 * <li>Title - taken from autn:title or the DRETITLE content field.</li>
 * <li>Document content fields, repeated and not.</li>
 * <li>IDOL specific fields like autn:database.</li>
 * </ul>
 * <p>
 *
 * Any field which doesn't have a corresponding getter or setter can be accessed using addAutnField, addContentField,
 * removeAutnField and removeContentField.
 * <p>
 *
 * @see com.torbetia.aci.businessobjects.Document for a list of the fields handled by this class.
 * @see com.torbetia.aci.businessobjects.ResultList for containing ResultDocuments.
 */
public class ResultDocument extends Document implements Serializable {

    private static final long serialVersionUID = -1040219660849527940L;

    /* predefined autn fields */
    public static final String REFERENCE_AUTN_FIELD_NAME = "autn:reference";
    public static final String URL_AUTN_FIELD_NAME = "autn:url";
    public static final String ID_AUTN_FIELD_NAME = "autn:id";
    public static final String SECTION_AUTN_FIELD_NAME = "autn:section";
    public static final String WEIGHT_AUTN_FIELD_NAME = "autn:weight";
    public static final String LINKS_AUTN_FIELD_NAME = "autn:links";
    public static final String DATABASE_AUTN_FIELD_NAME = "autn:database";
    public static final String TITLE_AUTN_FIELD_NAME = "autn:title";
    public static final String SUMMARY_AUTN_FIELD_NAME = "autn:summary";
    public static final String CONTENT_AUTN_FIELD_NAME = "autn:content";
    public static final String REF_ENCODING_AUTN_FIELD_NAME = "autn:languageencoding";

    /* various known field names */
    public static final String REFERENCE_CONTENT_FIELD_NAME = "DREREFERENCE";
    public static final String TITLE_CONTENT_FIELD_NAME = "DRETITLE";

    private static final String LINKS_SEPARATOR = ",";

    /* content field names (upper case) and their lists of values */
    private final HashMap contentFields = new HashMap();

    /* IDOL autn fields names and their values */
    private final HashMap autnFields = new HashMap();

    /**
     * Creates a ResultDocument with null attributes.
     */
    public ResultDocument() {
    }

    /**
     * Creates a ResultDocument with the attributes passed in.
     * 
     * @param docReference
     *            the unique ID for the document.
     */
    public ResultDocument(final String docReference) {
        // The reference goes to the superclass and also into autn:reference. getDocReference reads
        // the autn fields first, so the autn copy decides what callers see.
        super(docReference);

        // The value is put straight into the map, which for a valid string has the same effect as
        // addAutnField.
        if (strValid(docReference)) {
            autnFields.put(REFERENCE_AUTN_FIELD_NAME, docReference);
        }
    }

    /**
     * @see com.torbetia.aci.businessobjects.Document#setDocReference(String) for details.
     * @param docReference
     *            the unique reference for the current document.
     */
    public void setDocReference(final String docReference) {
        // An invalid reference reaches the superclass only. Any earlier autn:reference stays in
        // place, and getDocReference keeps returning it.
        super.setDocReference(docReference);

        if (strValid(docReference)) {
            addAutnField(REFERENCE_AUTN_FIELD_NAME, docReference);
        }
    }

    /**
     * Sets the document's unique ID, used by IDOL for quick-lookups.
     * 
     * @param docID
     *            the document's unique ID.
     */
    public void setDocID(final String docID) {

        // Only valid IDs are stored, so this setter cannot clear an existing autn:id. Use
        // removeAutnField for that.
        if (StringUtils.strValid(docID)) {
            addAutnField(ID_AUTN_FIELD_NAME, docID);
        }
    }

    /**
     * Sets the document title.
     * 
     * @param title
     *            document's title.
     * 
     * @see com.torbetia.aci.businessobjects.Document#setTitle(String) for details.
     */
    public void setTitle(final String title) {
        // getTitle reads autn:title first and falls back to the DRETITLE content field. So a title
        // set here takes precedence over DRETITLE.
        super.setTitle(title);

        if (strValid(title)) {
            addAutnField(TITLE_AUTN_FIELD_NAME, title);
        }
    }

    /**
     * Sets the document section; negative values are ignored.
     * 
     * @param section
     *            the document section.
     */
    public void setDocSection(final int section) {

        // The section is stored as decimal text, e.g. 3 becomes "3". getDocSection parses it back
        // and reads a missing section as 0.
        if (section >= 0) {
            addAutnField(ResultDocument.SECTION_AUTN_FIELD_NAME, "" + section);
        }
    }

    /**
     * Sets a document's content encoding standard.
     * 
     * @param referenceEncoding
     *            the document content encoding.
     * 
     * @see com.torbetia.aci.businessobjects.Document#setReferenceEncoding(String) for details.
     */
    public void setReferenceEncoding(final String referenceEncoding) {
        // The encoding is kept both in the superclass and in autn:languageencoding.
        // getReferenceEncoding prefers the autn value, normalised through
        // IDOLEncodings.getStandardForm.
        super.setReferenceEncoding(referenceEncoding);

        if (strValid(referenceEncoding)) {
            addAutnField(REF_ENCODING_AUTN_FIELD_NAME, referenceEncoding);
        }
    }

    /**
     * @see com.torbetia.aci.businessobjects.Document#setDatabase(String)
     */
    public void setDatabase(final String server) {
        // getDatabase reads only autn:database. An invalid name is therefore stored in the
        // superclass but never returned by this class's getter.
        super.setDatabase(server);

        if (strValid(server)) {
            addAutnField(DATABASE_AUTN_FIELD_NAME, server);
        }
    }

    /**
     * Sets the document weight; negative values are ignored.
     * 
     * @param docWeight
     *            the document weight.
     */
    public void setWeight(final float docWeight) {

        // NaN fails this test as well as negative values. The float's string form is stored, e.g.
        // 0.75f becomes "0.75", and getWeight parses it back.
        if (docWeight >= 0) {
            addAutnField(ResultDocument.WEIGHT_AUTN_FIELD_NAME, "" + docWeight);
        }
    }

    /**
     * Sets the list of links related to this document.
     * 
     * Any previously stored links are replaced by the new ones.
     * 
     * It is upto the caller to ensure that all links in the list are valid URLs.
     * No validation is performed is this function.
     * 
     * @param linksList
     *            the list containing URLs.
     */
    public void setLinks(final List linksList) {

        // A null list leaves the current links untouched. Otherwise the old links are cleared
        // first so the new list replaces them. Null entries are skipped and other objects are
        // stored through toString.
        if (linksList != null) {
            clearLinks();
            final int nNumLinks = linksList.size();
            for (int loop = 0; loop < nNumLinks; loop++) {
                final Object link = linksList.get(loop);
                if (link != null) {
                    addLink(link.toString());
                }
            } // end FOR loop
        } // end IF links is not null
    }

    /**
     * Adds another link to the list if valid.
     * 
     * @param linkURL
     *            the link to add.
     * 
     *            <br>
     *            <br>
     *            It is upto the caller to ensure that the link is a valid URL.
     *            No validation is performed is this function.
     */
    public void addLink(final String linkURL) {

        if (strValid(linkURL)) {

            // links are stored as a comma separated list which may be
            // empty and may not end with a comma, hence we need to ensure
            // the comma separator before adding another entry.
            String linksCSV = getAutnFieldValue(LINKS_AUTN_FIELD_NAME, "");
            // The separator is added only between entries, e.g. "a" plus b gives "a,b", and "a,"
            // plus b also gives "a,b". The first link is stored with no leading comma.
            if (!linksCSV.endsWith(LINKS_SEPARATOR) && linksCSV.length() > 0) {
                linksCSV += LINKS_SEPARATOR;
            }

            // adding the new link to the current list
            linksCSV += linkURL;

            // save the new links
            addAutnField(LINKS_AUTN_FIELD_NAME, linksCSV);
        } // end IF link is valid
    }

    /**
     * Removes a link from the list
     * 
     * @param linkURL
     *            the link to remove.
     */
    public void removeLink(final String linkURL) {

        if (strValid(linkURL)) {
            // The list is parsed, the first entry equal to linkURL is removed, and setLinks
            // rewrites the whole field. Duplicate links therefore lose only one occurrence per
            // call.
            final String links = getAutnFieldValue(LINKS_AUTN_FIELD_NAME, "");
            final CSVTokenizer tokenizer = new CSVTokenizer(links, LINKS_SEPARATOR);
            final ArrayList linksList = tokenizer.asList();
            linksList.remove(linkURL);

            // Update the list with the removed link
            setLinks(linksList);
        } // end IF link is valid
    }

    /**
     * Remove all the links related to this document.
     */
    public void clearLinks() {
        // The key stays present with an empty value rather than being removed, so getAutnFields
        // still lists autn:links.
        addAutnField(LINKS_AUTN_FIELD_NAME, "");
    }

    /**
     * Sets (replaces the current) summary string.
     * 
     * @param summary
     *            the new summary string.
     */
    public void setSummary(final String summary) {

        // Only null is rejected here, while the other setters filter through strValid.
        if (summary != null) {
            addAutnField(SUMMARY_AUTN_FIELD_NAME, summary);
        }
    }

    /**
     * @see com.torbetia.aci.businessobjects.Document#getDocReference()
     */
    public String getDocReference() {

        // Look for a known reference field
        String documentReference = getAutnFieldValue(REFERENCE_AUTN_FIELD_NAME, "");
        // Lookup order is autn:reference, then autn:url, then the DREREFERENCE content field. The
        // "" defaults mean this never returns null, which equals relies on.
        if (!strValid(documentReference)) {
            documentReference = getAutnFieldValue(URL_AUTN_FIELD_NAME, "");
        }

        // look for it in the content fields
        if (!strValid(documentReference)) {
            documentReference = getContentFieldValue(REFERENCE_CONTENT_FIELD_NAME, "");
        }

        return documentReference;
    }

    /**
     * Returns the sub-document reference if applicable.
     * 
     * @return the sub-document section.
     */
    public int getDocSection() {
        // A missing or unparsable section reads as 0, the same as a real section 0.
        return atoi(getAutnFieldValue(SECTION_AUTN_FIELD_NAME), 0);
    }

    /**
     * Returns the title from the autn:title field.
     * If a title cannot be found in the appropriate autn field a second
     * attempt will be made using DRETITLE.
     * 
     * @return a title if one is available or an empty String.
     */
    public String getTitle() {

        String docTitle = getAutnFieldValue(TITLE_AUTN_FIELD_NAME, "");

        if (!strValid(docTitle)) {
            docTitle = getContentFieldValue(TITLE_CONTENT_FIELD_NAME, "");
        }

        return docTitle;
    }

    /**
     * @see com.torbetia.aci.businessobjects.Document#getDatabase()
     */
    public String getDatabase() {
        return getAutnFieldValue(DATABASE_AUTN_FIELD_NAME, "");
    }

    /**
     * Replaces the content fields with the String entries of the given map.
     * 
     * @param contentFields
     *            the content fields to set.
     */
    public void setContentFields(final Map contentFields) {

        if (contentFields != null) {
            // The old fields are cleared before copying. Entries whose key or value is not a
            // String are skipped without error, and each value becomes a single-entry list.
            clearContentFields();

            final Iterator fields = contentFields.keySet().iterator();
            while (fields.hasNext()) {
                final Object key = fields.next();

                if (key instanceof String) {
                    final Object value = contentFields.get(key);

                    if (value instanceof String) {
                        addContentField((String) key, (String) value);
                    }
                }
            }
        }
    }

    /**
     * Adds a content field value to the document; a null value removes the field.
     * 
     * @param fieldName
     *            content fields have uppercase names.
     * @param fieldValue
     *            value associated with the field.
     */
    public void addContentField(final String fieldName, final String fieldValue) {

        if (strValid(fieldName)) {
            // A null value drops every stored value for the field, not just one.
            if (fieldValue == null) {
                removeContentField(fieldName);
            } else {
                // Names are upper-cased with the default locale. Every lookup and removal must use
                // the same conversion, or a name like "title" would miss "TITLE".
                ArrayList curValues = ((ArrayList) this.contentFields.get(fieldName.toUpperCase(Locale
                        .getDefault())));
                if (curValues == null) {
                    curValues = new ArrayList();
                    this.contentFields.put(fieldName.toUpperCase(Locale.getDefault()), curValues);
                }

                curValues.add(fieldValue);
            }
        }
    }

    /**
     * Removes a content field from the document.
     * 
     * @param fieldName
     *            content field names are always uppercase.
     */
    public void removeContentField(final String fieldName) {

        if (strValid(fieldName)) {
            this.contentFields.remove(fieldName.toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Removes all content fields from the document.
     */
    public void clearContentFields() {
        this.contentFields.clear();
    }

    /**
     * Adds a set of IDOL fields to the document.
     * 
     * @param autnFields
     *            <a fieldName,fieldValue> map.
     */
    public void setAutnFields(final Map autnFields) {
        if (autnFields != null) {
            clearAutnFields();

            final Iterator fields = autnFields.keySet().iterator();
            while (fields.hasNext()) {
                final Object key = fields.next();

                if (key instanceof String) {
                    final Object value = autnFields.get(key);

                    if (value instanceof String) {
                        addAutnField((String) key, (String) value);
                    }
                }
            }
        }
    }

    /**
     * Adds an IDOL specific field and value to the document.
     * 
     * @param fieldName
     *            field name.
     * @param fieldValue
     *            field value.
     */
    public void addAutnField(final String fieldName, final String fieldValue) {

        if (strValid(fieldName)) {
            if (fieldValue == null) {
                removeAutnField(fieldName);
            } else {
                // Autn names are stored as given and are case-sensitive, unlike content fields. A
                // new value replaces the old one instead of being appended.
                this.autnFields.put(fieldName, fieldValue);
            }
        }
    }

    /**
     * Removes an IDOL specific field from the document.
     * 
     * @param fieldName
     *            field name.
     */
    public void removeAutnField(final String fieldName) {
        // There is no name check here. Removing a null or unknown name is a no-op for HashMap.
        this.autnFields.remove(fieldName);
    }

    /**
     * Removes all IDOL fields from the document.
     */
    public void clearAutnFields() {
        this.autnFields.clear();
    }

    /**
     * Retrieves the document weight as returned in the results list.
     * 
     * @return the document weight.
     */
    public float getWeight() {
        return atof(getAutnFieldValue(WEIGHT_AUTN_FIELD_NAME, ""), 0.0F);
    }

    /**
     * Retrieves the list of links related to this document.
     * 
     * @return the list containing URLs.
     */
    public ArrayList getLinks() {
        // The CSV is parsed on every call. The returned list is new, so changing it does not
        // affect the stored links.
        final String linksCSV = getAutnFieldValue(LINKS_AUTN_FIELD_NAME, "");
        final CSVTokenizer tokenizer = new CSVTokenizer(linksCSV, LINKS_SEPARATOR);
        return tokenizer.asList();
    }

    /**
     * Returns (if defined) the document summary.
     * 
     * @return the document summary.
     */
    public String getSummary() {
        return getAutnFieldValue(SUMMARY_AUTN_FIELD_NAME, "");
    }

    /**
     * Retrieves the document content encoding value.
     * 
     * @return the autn encoding in its standard form if set, otherwise the encoding held by {@link Document}.
     * 
     * @see com.torbetia.aci.businessobjects.Document#getReferenceEncoding() for details.
     */
    public String getReferenceEncoding() {

        // Look in the AUTN name-space
        String encoding = getAutnFieldValue(REF_ENCODING_AUTN_FIELD_NAME, "");
        if (strValid(encoding)) {
            // Only a valid autn value is normalised. Otherwise the superclass value is returned as
            // it is.
            return IDOLEncodings.getStandardForm(encoding);
        }

        // Use the super method
        return super.getReferenceEncoding();
    }

    /**
     * Returns the document's unique ID, used by IDOL for quick-lookups.
     * 
     * @return the document's unique ID.
     */
    public String getDocID() {
        return getAutnFieldValue(ID_AUTN_FIELD_NAME, "");
    }

    /**
     * Gets the document's content fields, a repeated field set will appear only once with its last value.
     * 
     * @return the ContentFields.
     */
    public HashMap getContentFields() {
        // Each name maps to its last value as a String, not to the value list. Earlier repeats are
        // dropped, e.g. AUTHOR with values x then y gives AUTHOR=y.
        final HashMap allContentFields = new HashMap();

        final Iterator fieldNames = this.contentFields.keySet().iterator();
        while (fieldNames.hasNext()) {
            final String fieldName = (String) fieldNames.next();
            allContentFields.put(fieldName, getContentFieldValue(fieldName));
        }

        return allContentFields;
    }

    /**
     * Retrieves a representative value for content fields which are repeated.
     * 
     * @param contentFieldName
     *            the name of the field to retrieve a value for.
     * @param defaultValue
     *            a default to use if no value is available for the requested field.
     * @return a String value associated with the field specified by <b>contentFieldName</b> if available, or
     *         <b>defaultValue</b> otherwise.
     */
    public String getContentFieldValue(final String contentFieldName, final String defaultValue) {
        final String contentFieldValue = getContentFieldValue(contentFieldName);

        if (strValid(contentFieldValue)) {
            return contentFieldValue;
        } else {
            return defaultValue;
        }
    }

    /**
     * Retrieves a representative value for content fields which are repeated. This method returns the last entry in
     * the list of repeated fields.
     * 
     * @param contentFieldName
     *            the name of the field to retrieve a value for.
     * @return a String value associated with the field specified by <b>contentFieldName</b> if available, or
     *         <b>null</b> otherwise.
     */
    public String getContentFieldValue(final String contentFieldName) {
        final ArrayList contentFieldValues = getContentFieldValues(contentFieldName);

        // getContentFieldValues never returns null, so an empty list is the only "missing" case.
        if (contentFieldValues.isEmpty()) {
            return null;
        }

        // Return the last value of a repeated set of values.
        return (String) contentFieldValues.get(contentFieldValues.size() - 1);
    }

    /**
     * Retrieves all the document values for content fields which are repeated.
     * 
     * @param contentFieldName
     *            the name of the field to retrieve all values for.
     * @return an ArrayList of String objects.
     */
    public ArrayList getContentFieldValues(final String contentFieldName) {

        if (!strValid(contentFieldName)) {
            return new ArrayList();
        }

        final ArrayList fieldValues = ((ArrayList) this.contentFields.get(contentFieldName.toUpperCase(Locale.getDefault())));
        if (fieldValues == null) {
            // return an empty array
            return new ArrayList();
        }

        // ArrayList containing a shallow copy of the array used internally to
        // maintain this list. i.e. Cloned array however components are not cloned.
        return (ArrayList) fieldValues.clone();
    }

    /**
     * Returns a copy of the document's IDOL fields and values.
     * 
     * @return the IDOL fields and values.
     */
    public HashMap getAutnFields() {
        // a shallow copy of the object
        return (HashMap) this.autnFields.clone();
    }

    /**
     * Returns the value for the requested IDOL field.
     * 
     * @param autnFieldName
     *            defined IDOL field string.
     * @param defaultValue
     *            a default to use if no value is available for the requested field.
     * @return the value associated with the specified IDOL field.
     */
    public String getAutnFieldValue(final String autnFieldName, final String defaultValue) {
        // The default is also returned when a value is present but fails strValid.
        final String autnFieldValue = getAutnFieldValue(autnFieldName);

        if (strValid(autnFieldValue)) {
            return autnFieldValue;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the value for the requested IDOL field.
     * 
     * @param autnFieldName
     *            defined IDOL field string.
     * @return the value associated with the specified IDOL field or null if the field is not set.
     */
    public String getAutnFieldValue(final String autnFieldName) {
        return (String) this.autnFields.get(autnFieldName);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Field names appear in HashMap iteration order, not insertion order. A repeated field
        // prints one line per value.
        final StringBuffer result = new StringBuffer(1024);

        result.append("Title:     ").append(getTitle());
        result.append("\nReference: ").append(getDocReference());
        result.append("\nID:        ").append(getDocID());
        result.append("\nDatabase:  ").append(getDatabase());
        result.append("\nWeight:    ").append(getWeight());
        result.append("\nSummary:   ").append(getSummary());

        final Iterator fieldNames = this.contentFields.keySet().iterator();
        while (fieldNames.hasNext()) {
            final String fieldName = (String) fieldNames.next();
            final ArrayList fieldValueList = (ArrayList) this.contentFields.get(fieldName);
            final Iterator fieldValues = fieldValueList.iterator();

            while (fieldValues.hasNext()) {
                result.append('\n').append(fieldName).append(" : ").append((String) fieldValues.next());
            }
        }

        return result.toString();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object obj) {

        // Only return true if the object is a Resultdocument and
        // has the same doc section and document reference as this object
        if (obj instanceof ResultDocument) {
            final ResultDocument resultDoc = (ResultDocument) obj;
            // Two documents are equal when their section and reference match, whatever their other
            // fields. ResultList uses this to drop duplicates.
            return (resultDoc.getDocSection() == getDocSection() && resultDoc.getDocReference().equals(
                    getDocReference()));
        }
        return false;
    }

}
