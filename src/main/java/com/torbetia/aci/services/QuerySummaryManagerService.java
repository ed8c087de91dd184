package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Document;
import com.torbetia.aci.businessobjects.QuerySummaryResult;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.IndexingException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Query summary results are stored as documents whose reference is "QSRESULT_" plus the search
 * term, in the results database. Reads go through retrievalFun. Writes go through a dedicated
 * IndexingService on the indexing port.
 */
public class QuerySummaryManagerService extends AciService implements QuerySummaryManagerFunctionality {

    private final Log log = LogFactory.getLog(QuerySummaryManagerService.class);

    private static final String NEW_LINE = "\n";

    private static final String EQUALS = "=";

    private static final String FIELD_VALUE_START = EQUALS + '\"';

    /**
     * With FIELD_VALUE_START this wraps a field value. For example, outputFieldString("QSTERMS",
     * "a,b") gives "#DREFIELD QSTERMS=\"a,b\"\n".
     */
    private static final String FIELD_VALUE_END = '\"' + NEW_LINE;

    /**
     * The reference prefix of query summary result documents.
     */
    private static final String QS_RESULT_REF_PREFIX = "QSRESULT_";

    /**
     * The name of the QS terms field.
     */
    private static final String QUERY_SUMMARY_TERMS_FIELD_NAME = "QSTERMS";

    /**
     * This is sent as MaxResults, so doList returns at most 99999 results.
     */
    private static final int MAX_NUM_RULES = 99999;

    /**
     * The connector to the ACI action server that will be used by this Query Summary manager to perform the necessary
     * QS operations.
     */
    private final ConceptRetrievalFunctionality retrievalFun;

    /**
     * The database name of the query summary results. The default db name is QSResults; a different name can be set
     * using the setQuerySummaryResultsEnsembleName method.
     */
    private String querySummaryResultsEnsembleName = "QSResults";

    /**
     * The service that will be used to send indexing commands to the ACI to add QS result data.
     */
    private final IndexingService indexingService;

    private int minScore;

    /**
     * Constructs a query summary manager service.
     *
     * @param idolDetails The connection details to the ACI Action Server.
     * @param retrievalFun The ConceptRetrievalFunctionality to be used.
     * @param indexingEnginePort The port that the indexing engine is running on.
     */
    public QuerySummaryManagerService(final AciConnectionDetails idolDetails,
            final ConceptRetrievalFunctionality retrievalFun, final int indexingEnginePort) {
        super(idolDetails);
        this.retrievalFun = retrievalFun;

        // Create a new indexing service to index Query Summary Results into ACI
        indexingService = new IndexingService(idolDetails.getProtocol(), idolDetails.getHost(), indexingEnginePort);
        // -1 marks "not set". Any value outside 0 to 100 means no MinScore parameter is sent.
        minScore = -1; // valid is between 0 and 100
    }

    /**
     * Sets the name of the QS Results database. If an instance of the ACI is running with multiple databases, this is
     * used to limit query summary operations to a specific instance.
     * <p/>
     * A default database name of QSResults is assumed.
     *
     * @param dbName the name of the database to query.
     */
    public void setQuerySummaryResultsEnsembleName(final String dbName) {
        querySummaryResultsEnsembleName = dbName;
    }

    /**
     * Retrieves the name of the QS Results database. If an instance of the ACI is running with multiple databases, this
     * is used to limit query summary operations to a specific instance.
     *
     * @return The target database name.
     */
    public String getQuerySummaryResultsEnsembleName() {
        return querySummaryResultsEnsembleName;
    }

    /**
     * Set the minimum score to be included in the possible query summary search results. Valid values are between 0
     * and 100.
     *
     * @param minScore The minimum score.
     */
    public void setMinScore(final int minScore) {
        this.minScore = minScore;
    }

    /**
     * Get the minimum score to be included in the query summary search results.
     *
     * @return The minimum score to be used during searching.
     */
    public int getMinScore() {
        return minScore;
    }

    /**
     * Retrieves the QuerySummaryResult that matches the search term from the ACI. This forms the bases of a
     * QuerySummary.<br> This is quicker to retrieve than executing a {@link
     * QuerySummaryManagerFunctionality#getMatchingQuerySummaryResults(java.lang.String)} as this doesn't perform a
     * query.
     *
     * @param searchTerm The search term of the QuerySummaryResult to retrieve.
     * @return The QuerySummaryResult matching the search term.
     * @throws AciException If there is a problem performing the operation.
     */
    public QuerySummaryResult getQuerySummaryResult(final String searchTerm) throws AciException {
        // Build query parameters
        final ArrayList doGetContentParameters = new ArrayList();
        doGetContentParameters.add(new ActionParameter("OutputEncoding", "UTF8"));
        doGetContentParameters.add(new ActionParameter("Print", "all"));
        doGetContentParameters.add(new ActionParameter("DatabaseMatch", getQuerySummaryResultsEnsembleName()));

        final ArrayList querySummaryResultDoc = new ArrayList();
        // This must match the #DREREFERENCE written by convertQuerySummaryResultToIDX, which uses
        // the same prefix and the unencoded search term on one line.
        querySummaryResultDoc.add(new Document(QS_RESULT_REF_PREFIX + oneLine(searchTerm)));

        ResultList resultList = null;

        // get the getContent results
        try {
            // A failure on this first attempt is logged and swallowed, so the retry below still
            // runs.
            resultList = retrievalFun.getContent(querySummaryResultDoc, doGetContentParameters);
        } catch (IDOLException idole) {
            log.error("IDOLException caught while getting content.", idole);
        }

        if (resultList == null || resultList.getDocumentCount() == 0) {
            try {
                // Waits 500 ms before a single retry, covering a result that was only just
                // indexed. If the sleep is interrupted, the retry runs anyway and the interrupt is kept.
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                log.error("Interrupted while waiting...", ie);
                Thread.currentThread().interrupt();
            }
            // Wait and retry once if nothing was found
            resultList = retrievalFun.getContent(querySummaryResultDoc, doGetContentParameters);
        }

        QuerySummaryResult querySummaryResult = null;

        // Only the first document is used. Null is returned when nothing is found.
        if (resultList.getDocumentCount() > 0) {
            querySummaryResult = buildQuerySummaryResultFromDocument((ResultDocument) resultList.getDocuments().get(0));
        }

        return querySummaryResult;
    }

    /**
     * Retrieves all of the QuerySummaryResult objects from the ACI server using a doList.<br> The number of QSResults
     * retrieved is capped at 99999.
     *
     * @return The QuerySummaryResult objects as an ArrayList containing QuerySummaryResult objects.
     */
    public ArrayList getQuerySummaryResults() throws AciException {
        // Build query parameters
        final ArrayList doListParameters = new ArrayList();

        doListParameters.add(new ActionParameter("DatabaseMatch", getQuerySummaryResultsEnsembleName()));
        doListParameters.add(new ActionParameter("MaxResults", MAX_NUM_RULES));
        doListParameters.add(new ActionParameter("OutputEncoding", "UTF8"));
        doListParameters.add(new ActionParameter("Print", "all"));

        // Retrieve all query summary results.
        final ResultList querySummaryResultDocumentsList = retrievalFun.doList(doListParameters);

        // Convert all query summary result documents to query summary results.
        final ArrayList querySummaryResultList = new ArrayList();
        QuerySummaryResult querySummaryResult;
        // Results are converted in the order doList returned them.
        for (Iterator itQuerySummaryResultDocuments = querySummaryResultDocumentsList.iterator();
                itQuerySummaryResultDocuments.hasNext();) {
            querySummaryResult = buildQuerySummaryResultFromDocument((ResultDocument) itQuerySummaryResultDocuments.
                    next());
            querySummaryResultList.add(querySummaryResult);
        }

        return querySummaryResultList;
    }

    public QuerySummaryResult createQuerySummaryResult(QuerySummaryResult querySummaryResult) throws AciException {
        try {
            // The index queue id from dreAdd is discarded, and the same object is returned. With
            // an empty parameter list, all targeting comes from the IDX body, including
            // #DREDBNAME.
            indexingService.dreAdd(convertQuerySummaryResultToIDX(querySummaryResult), new ArrayList());
        } catch (IndexingException ie) {
            throw new AciException(ie);
        }
        return querySummaryResult;
    }

    public QuerySummaryResult updateQuerySummaryResult(QuerySummaryResult querySummaryResult) throws AciException {
        // Update is the same call as create. Both send DREADDDATA with the same #DREREFERENCE.
        return createQuerySummaryResult(querySummaryResult);
    }

    public void deleteQuerySummaryResult(final QuerySummaryResult querySummaryResult) throws AciException {
        ArrayList queryParameters = new ArrayList();
        // the search term prefixed with QSRESULT_
        queryParameters.add(new ActionParameter("docs",
                URLEncode(QS_RESULT_REF_PREFIX + oneLine(querySummaryResult.getSearchTerm()))));
        // Deletion targets the configured results database by name.
        queryParameters.add(new ActionParameter("DREdbname", getQuerySummaryResultsEnsembleName()));

        try {
            indexingService.dreDelete(queryParameters);
        } catch (IndexingException ie) {
            throw new AciException(ie);
        }
    }

    /**
     * Retrieves all query summary results matched by the given queryText.
     *
     * @param queryText The query text that will be used to match records.
     * @return A ArrayList of QuerySummaryResults that match the supplied query text.
     * @throws AciException If there is a problem performing the query.
     */
    public ArrayList getMatchingQuerySummaryResults(String queryText) throws AciException {

        // Build query parameters
        final ArrayList queryParameters = new ArrayList();
        queryParameters.add(new ActionParameter("OutputEncoding", "UTF8"));
        queryParameters.add(new ActionParameter("Text", queryText));
        queryParameters.add(new ActionParameter("DatabaseMatch", getQuerySummaryResultsEnsembleName()));
        queryParameters.add(new ActionParameter("OutputEncoding", "utf-8"));
        queryParameters.add(new ActionParameter("Print", "all"));
        // only give back query summary results with at least this score, if a valid one is set
        if (0 <= getMinScore() && getMinScore() <= 100) {
            queryParameters.add(new ActionParameter("MinScore", getMinScore()));
        }

        // Retrieve all query summary results that match the query text.
        final ResultList matchingQuerySummaryResultDocumentsList = retrievalFun.doQuery(queryParameters);

        // Build a list of all matching document query summary results.

        final ArrayList querySummaryResultList = new ArrayList();

        QuerySummaryResult querySummaryResult;
        for (Iterator itQuerySummaryResultDocuments = matchingQuerySummaryResultDocumentsList.iterator();
                itQuerySummaryResultDocuments.hasNext();) {
            querySummaryResult = buildQuerySummaryResultFromDocument((ResultDocument) itQuerySummaryResultDocuments.
                    next());
            querySummaryResultList.add(querySummaryResult);
        }

        return querySummaryResultList;
    }

    /**
     * Builds a QuerySummaryResult from the specified ResultDocument.
     *
     * @param resultDocument The ResultDocument
     * @return The QuerySummaryResult.
     */
    private QuerySummaryResult buildQuerySummaryResultFromDocument(final ResultDocument resultDocument) {
        QuerySummaryResult querySummaryResult = new QuerySummaryResult();

        // The search term is read back from the DRECONTENT field, defaulting to "".
        // convertQuerySummaryResultToIDX writes the term as the document content.
        querySummaryResult.setSearchTerm(resultDocument.getContentFieldValue("DRECONTENT", ""));

        // Split the QS terms
        final String qsTerms = resultDocument.getContentFieldValue(QUERY_SUMMARY_TERMS_FIELD_NAME);

        // This is the reverse of the comma join in convertQuerySummaryResultToIDX. StringTokenizer
        // drops empty tokens, so "a,,b" gives [a, b], and a term containing a comma comes back
        // split in two. A null field value throws a NullPointerException here.
        final StringTokenizer stTerms = new StringTokenizer(qsTerms, ",");

        final ArrayList alTerms = new ArrayList(stTerms.countTokens());
        while (stTerms.hasMoreTokens()) {
            alTerms.add(stTerms.nextToken());
        }
        querySummaryResult.setQuerySummaryTerms(alTerms);

        return querySummaryResult;
    }

    /**
     * Converts a QuerySummaryResult object to an idx file {@link String} for the QuerySummary "Search Term".
     *
     * @param querySummaryResult The QuerySummaryResult to be converted.
     * @return The query summary result as a {@link String} idx formatted entry.
     */
    private String convertQuerySummaryResultToIDX(final QuerySummaryResult querySummaryResult) {
        final StringBuffer sbQuerySummaryResultIdx = new StringBuffer(100);
        // The search term is written on one line, otherwise unescaped, into the reference, the title and the content.
        final String searchTerm = oneLine(querySummaryResult.getSearchTerm());
        sbQuerySummaryResultIdx.append("#DREREFERENCE ").append(QS_RESULT_REF_PREFIX).append(searchTerm).append(NEW_LINE);
        sbQuerySummaryResultIdx.append("#DRETITLE ").append(searchTerm).append(NEW_LINE);
        sbQuerySummaryResultIdx.append("#DREDBNAME ").append(getQuerySummaryResultsEnsembleName()).append(NEW_LINE);

        final ArrayList alQSTerms = querySummaryResult.getQuerySummaryTerms();

        final Iterator itQSTerms = alQSTerms.iterator();
        final StringBuffer sbQSTerms = new StringBuffer();
        while (itQSTerms.hasNext()) {
            // The comma goes before every term except the first. For example, [x, y] gives "x,y",
            // and an empty list gives QSTERMS="".
            if (sbQSTerms.length() > 0) {
                sbQSTerms.append(',');
            }
            sbQSTerms.append(itQSTerms.next());
        }
        sbQuerySummaryResultIdx.append(outputFieldString(QUERY_SUMMARY_TERMS_FIELD_NAME, oneLine(sbQSTerms.toString())));

        // Append #DRECONTENT and content end markers
        sbQuerySummaryResultIdx.append("#DRECONTENT").append(NEW_LINE).append(searchTerm).
                append(NEW_LINE).append(NEW_LINE);
        sbQuerySummaryResultIdx.append("#DREENDDOC").append(NEW_LINE);
        // The trailing "#DREENDDATAREFERENCE" contains "#DREENDDATA", so IndexingService sends
        // this body without appending a terminator.
        sbQuerySummaryResultIdx.append("#DREENDDATAREFERENCE").append(NEW_LINE).append(NEW_LINE);

        return sbQuerySummaryResultIdx.toString();
    }

    /**
     * Keeps a value on one IDX line: each line break becomes a space, so no part of the value starts a line of its own.
     *
     * @param value The value to be written.
     * @return The value without line breaks.
     */
    private static String oneLine(final String value) {
        return value.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * Convenience method to generate an #DREFIELD string for the specified field name and value.
     *
     * @param fieldName The field name.
     * @param fieldValue The field value.
     * @return The #DREFIELD entry for the specified field name and value.
     */
    private String outputFieldString(final String fieldName, final String fieldValue) {
        return new StringBuffer().append("#DREFIELD ").append(fieldName).append(FIELD_VALUE_START).
                append(fieldValue).append(FIELD_VALUE_END).toString();
    }

}
