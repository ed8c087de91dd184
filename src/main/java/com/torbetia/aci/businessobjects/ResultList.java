package com.torbetia.aci.businessobjects;

import com.torbetia.aci.AciResponse;
import com.torbetia.utilities.CSVTokenizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.torbetia.utilities.StringUtils.atoi;
import static com.torbetia.utilities.StringUtils.strValid;

/**
 * <p>
 * ResultList provides helper methods for adding and manipulating the results of a query. It holds the list of
 * ResultDocument objects and the fields of the header response.
 * <p>
 *
 * Header fields handled by the convenience getters:
 * <pre>
 * {@code
 *  <autn:querysummary>...</autn:querysummary>
 *  <autn:spelling>...</autn:spelling>
 *  <autn:spellingquery>...</autn:spellingquery>
 *  <autn:totalhits>...</autn:totalhits>
 *  <autn:totaldbdocs>...</autn:totaldbdocs>
 *  <autn:totaldbsecs>...</autn:totaldbsecs>
 *  <autn:state>...</autn:state>
 *  }
 * </pre>
 *
 * <p>
 *
 * {@link #getDocuments()} and {@link #getMetaDataFields()} return shallow copies; {@link #iterator()} gives access
 * to the underlying document list.
 * <p>
 *
 * Defaults: int getters return 0 and String getters return null when the field is not available.
 * <p>
 */
public class ResultList implements Serializable {

    private static final long serialVersionUID = 6544256457043551228L;

    /* predefined autn fields in the results list header */
    public static final String SPELLING_LIST_AUTN_FIELD_NAME = "autn:spelling";
    public static final String SPELLING_QUERY_AUTN_FIELD_NAME = "autn:spellingquery";
    public static final String QUERY_SUMMARY_AUTN_FIELD_NAME = "autn:querysummary";
    public static final String TOTAL_HITS_AUTN_FIELD_NAME = "autn:totalhits";
    public static final String TOTAL_DATABASE_DOCS_AUTN_FIELD_NAME = "autn:totaldbdocs";
    public static final String TOTAL_DATABASE_SECS_AUTN_FIELD_NAME = "autn:totaldbsecs";
    public static final String STATE_ID_AUTN_FIELD_NAME = "autn:state";

    private static final String CSV_SEPARATOR = ",";

    /* field names and their associated values */
    private final HashMap metaDataFields = new HashMap();

    /* documents retrieved during the query */
    private final ArrayList documents = new ArrayList();

    /**
     * Creates an empty results list.
     */
    public ResultList() {
    }

    /**
     * Creates the results list.
     *
     * @param documents
     *            the list of results documents.
     */
    public ResultList(final List documents) {

        // A null list gives an empty result list. Documents equal by section and reference are
        // kept only once.
        if (documents != null) {
            addDocumentList(documents);
        }
    }

    /**
     * Sets the fields in the header response.
     *
     * @param metaDataFields
     *            the metadata field names and their associated value.
     */
    public void setMetaDataFields(final Map metaDataFields) {

        // The old fields are cleared first. AciResponse values are stored as they are, other
        // non-null values are wrapped through toString, and null values and non-String keys are
        // skipped.
        if (metaDataFields != null) {
            clearMetaDataFields();

            final Iterator fields = metaDataFields.keySet().iterator();
            while (fields.hasNext()) {
                final Object key = fields.next();

                if (key instanceof String) {
                    final Object value = metaDataFields.get(key);

                    if (value instanceof AciResponse) {
                        addMetaDataField((String) key, (AciResponse) value);
                    } else if (value != null) {
                        addMetaDataField((String) key, value.toString());
                    }
                }
            }
        }
    }

    /**
     * Adds the specified response field if not null. If a value already exists it is overridden by the value passed
     * in.
     *
     * @param metaDataFieldName
     *            the name of the field to set the value for.
     * @param metaDataFieldValue
     *            the value for the field.
     */
    public void addMetaDataField(final String metaDataFieldName, final String metaDataFieldValue) {

        if (metaDataFieldName != null) {
            if (metaDataFieldValue == null) {
                this.metaDataFields.remove(metaDataFieldName);
            } else {
                // The plain value is wrapped in an AciResponse named after the field, so every
                // stored entry is an AciResponse.
                this.addMetaDataField(metaDataFieldName, new AciResponse(metaDataFieldName, metaDataFieldValue));
            }
        }
    }

    /**
     * Adds the specified response field if not null. If a value already exists it will be overridden by the value
     * passed in.
     *
     * @param metaDataFieldName
     *            name of the field to set the value for.
     * @param metaDataField
     *            the field data, a AciResponse which contains the attributes associated with a AciResponse field.
     */
    public void addMetaDataField(final String metaDataFieldName, final AciResponse metaDataField) {

        if (metaDataFieldName != null) {
            if (metaDataField == null) {
                this.metaDataFields.remove(metaDataFieldName);
            } else {
                this.metaDataFields.put(metaDataFieldName, metaDataField);
            }
        }
    }

    /**
     * Removes all metadata fields and their associate values.
     */
    public void clearMetaDataFields() {
        this.metaDataFields.clear();
    }

    /**
     * <p>
     * Null list entries are ignored.
     * <p>
     *
     * @param documents
     *            the list of ResultDocuments to add.
     */
    public void setDocuments(final List documents) {

        if (documents != null) {
            clearDocuments();
            addDocumentList(documents);
        }
    }

    /**
     * <p>
     * Null documents are ignored.
     * <p>
     *
     * @param document
     *            the document to add.
     */
    public void addDocument(final ResultDocument document) {

        // contains uses ResultDocument.equals and scans the whole list. Adding n documents one by
        // one therefore costs on the order of n squared comparisons.
        if ((document != null) && !this.documents.contains(document)) {
            addResultDocument(document);
        }
    }

    /**
     * Adds all ResultDocuments of another list.
     *
     * <p>
     * Null list entries are ignored.
     * <p>
     *
     * @param documents
     *            the list of ResultDocuments to be added.
     */
    public void addDocuments(final List documents) {

        if (documents != null) {
            addDocumentList(documents);
        }
    }

    /**
     * <p>
     * Null or invalid list entries are ignored.
     * <p>
     *
     * @param documents
     *            the list of ResultDocuments to be added.
     */
    private void addDocumentList(final List documents) {
        final Iterator docs = documents.iterator();

        while (docs.hasNext()) {
            final Object doc = docs.next();
            // Entries that are not ResultDocuments, null included, are skipped without error.
            if (doc instanceof ResultDocument) {
                addResultDocument((ResultDocument) doc);
            }
        }
    }

    /**
     * Adds the document unless an equal one is already in the list.
     *
     * @param document
     *            the document to add.
     */
    private void addResultDocument(final ResultDocument document) {

        // The first document with a given reference and section wins. Later equal ones are dropped
        // even if their other fields differ.
        if (!this.documents.contains(document)) {
            this.documents.add(document);
        }
    }

    /**
     * Removes a document from the list.
     *
     * @param document
     *            the document to remove.
     */
    public void removeDocument(final Document document) {

        if (document != null) {
            // Removes only the first element equal to the argument. Nothing happens if none
            // matches.
            this.documents.remove(document);
        }
    }

    /**
     * Remove all documents from the list.
     */
    public void clearDocuments() {
        this.documents.clear();
    }

    /**
     * Returns a copy of the document list.
     *
     * @return all the documents in the results list.
     */
    public ArrayList getDocuments() {
        // get the list (shallow copy)
        return (ArrayList) this.documents.clone();
    }

    /**
     * Searches for and returns the requested document by reference if it exists in the list returned.
     *
     * @param docReference
     *            the document reference.
     * @return the ResultDocument specified, or null if not found.
     */
    public ResultDocument getDocumentByReference(final String docReference) {

        if (strValid(docReference)) {
            // The search runs over a copy, so changing the list from another thread cannot break
            // the loop. The first match is returned, and getDocReference applies its
            // autn:reference, autn:url and DREREFERENCE fallback.
            final Iterator docs = getDocuments().iterator();
            while (docs.hasNext()) {
                final ResultDocument doc = (ResultDocument) docs.next();
                if (docReference.equals(doc.getDocReference())) {
                    return doc;
                }
            }
        }

        return null;
    }

    /**
     * @return the header response field names and their value.
     */
    public HashMap getMetaDataFields() {
        // The copy is shallow: the AciResponse objects are shared with this list.
        return (HashMap) this.metaDataFields.clone();
    }

    /**
     * Returns the header response field for the requested field name.
     *
     * @param metaDataFieldName
     *            the name of the field to retrieve.
     * @return the AciResponse or null if not found.
     */
    public AciResponse getMetaDataField(final String metaDataFieldName) {
        return (AciResponse) this.metaDataFields.get(metaDataFieldName);
    }

    /**
     * Convenience method for returning header response field, an overload method is provided for specifying a default
     * value.
     *
     * @param metaDataFieldName
     *            the name of the field to return the value for.
     * @return the response field value or null if not found.
     */
    public String getMetaDataFieldValue(final String metaDataFieldName) {
        return getMetaDataFieldValue(metaDataFieldName, null);
    }

    /**
     * Convenience method for returning header response field, an overload method is provided for specifying a default
     * value.
     *
     * @param metaDataFieldName
     *            the name of the field to return the value for.
     * @param defaultValue
     *            a default to use if no value is available for the requested field.
     * @return the header response field value or defaultValue if not found.
     */
    public String getMetaDataFieldValue(final String metaDataFieldName, final String defaultValue) {
        final AciResponse field = getMetaDataField(metaDataFieldName);

        if (field != null) {
            final String fieldValue = field.getValue();
            // A value that fails strValid counts as absent, so the default is returned.
            if (strValid(fieldValue)) {
                return fieldValue;
            }
        }

        return defaultValue;
    }

    /**
     * Convenience method for getting an ArrayList containing the spelling suggestions for the user's query. Returns
     * an empty list if no suggestions are available.
     *
     * @return the spelling suggestions list if available.
     *
     * @see #getMetaDataFieldValue(String) for details on how information for the header response is accessed.
     */
    public ArrayList getSpellingList() {

        // The CSV is parsed on every call, and a new list is returned each time.
        final String spellingListCSV = getMetaDataFieldValue(SPELLING_LIST_AUTN_FIELD_NAME);
        if (strValid(spellingListCSV)) {
            final CSVTokenizer tokenizer = new CSVTokenizer(spellingListCSV, CSV_SEPARATOR);
            final ArrayList spellingList = tokenizer.asList();
            return spellingList;
        } else {
            return new ArrayList();
        }
    }

    /**
     * The spelling correction used in the query if available.
     *
     * @return the spelling corrected query or null.
     *
     * @see #getMetaDataFieldValue(String) for details on how information for the header response is accessed.
     */
    public String getSpellingQuery() {
        return getMetaDataFieldValue(SPELLING_QUERY_AUTN_FIELD_NAME);
    }

    /**
     * Returns the querysummary as a list if possible.
     *
     * @return the querysummary if possible, an empty list if not available.
     *
     * @see #getMetaDataFieldValue(String) for details on how information for the header response is accessed.
     */
    public ArrayList getQuerySummary() {

        final String querySummaryCSV = getMetaDataFieldValue(QUERY_SUMMARY_AUTN_FIELD_NAME);
        if (strValid(querySummaryCSV)) {
            final CSVTokenizer tokenizer = new CSVTokenizer(querySummaryCSV, CSV_SEPARATOR);
            final ArrayList querySummary = tokenizer.asList();
            return querySummary;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Returns totalhits if possible.
     *
     * @return totalhits the number of hits.
     *
     * @see #getMetaDataFieldValue(String) for details on how information from the header response is accessed.
     */
    public int getTotalHits() {
        // A missing or unparsable count reads as 0, the same as a real zero.
        return atoi(getMetaDataFieldValue(TOTAL_HITS_AUTN_FIELD_NAME), 0);
    }

    /**
     * Return total database docs if possible.
     *
     * @return the total database docs.
     *
     * @see #getMetaDataFieldValue(String) for details on how information for the header response is accessed.
     */
    public int getTotalDatabaseDocs() {
        return atoi(getMetaDataFieldValue(TOTAL_DATABASE_DOCS_AUTN_FIELD_NAME), 0);
    }

    /**
     * Return total database sections if possible.
     *
     * @return the total database sections.
     *
     * @see #getMetaDataFieldValue(String) for details on how information for the header response is accessed.
     */
    public int getTotalDatabaseSecs() {
        return atoi(getMetaDataFieldValue(TOTAL_DATABASE_SECS_AUTN_FIELD_NAME), 0);
    }

    /**
     *
     * @return the state identifier.
     */
    public String getStateId() {
        return getMetaDataFieldValue(STATE_ID_AUTN_FIELD_NAME);
    }

    /**
     * Returns an iterator for stepping through all the documents in the list.
     *
     * @return an iterator set to the first entry in the list.
     */
    public Iterator iterator() {
        // This iterates the live list, so removing through it changes this ResultList. Adding
        // documents during iteration makes the iterator fail.
        return this.documents.iterator();
    }

    /**
     * Returns the number of documents in the list.
     *
     * @return the number of documents.
     */
    public int getDocumentCount() {
        return this.documents.size();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Values go through getMetaDataFieldValue, so an invalid value prints as "null". Field
        // order follows HashMap iteration.
        final StringBuffer result = new StringBuffer(10240);

        final Iterator itMetaDataFields = this.getMetaDataFields().keySet().iterator();
        while (itMetaDataFields.hasNext()) {
            final String fieldName = (String) itMetaDataFields.next();

            result.append(fieldName).append(" = ").append(getMetaDataFieldValue(fieldName)).append('\n');
        }
        result.append('\n');

        if (getDocumentCount() > 0) {
            final Iterator docs = this.iterator();
            while (docs.hasNext()) {
                final ResultDocument doc = (ResultDocument) docs.next();
                result.append(doc.getDocReference()).append('\n');
            }
        } else {
            result.append("No documents");
        }

        return result.toString();
    }
}
