package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.businessobjects.ConceptIQLRule;
import com.torbetia.aci.businessobjects.IQLQuery;
import com.torbetia.aci.businessobjects.IQLRule;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.encryption.BTEAEncryptionDetails;
import com.torbetia.encryption.EncryptionDetails;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Overall Service interface to the Aci Backend.
 * Instantiate this class with or without an {@link com.torbetia.aci.AciConnectionDetails}
 * object in order to connect to IDOL Server. Use the <code>useXXXXXFunctionality</code> methods
 * to return a functionality interface that will provide access to different set of commands.
 */
public class IDOLService {
	protected AciConnectionDetails _queryConnectionDetails = new AciConnectionDetails();
	protected AciConnectionDetails _userConnectionDetails = new AciConnectionDetails();
	protected AciConnectionDetails _categoryConnectionDetails = new AciConnectionDetails();
	protected EncryptionDetails _encryptionDetails = new BTEAEncryptionDetails();
	protected boolean callDocsByReference = true;
    /**
     * This stays null until a tag name is set, and null is what the services receive in that case.
     */
    protected String _resultIdxContentTagName;
    protected int indexPort = -1;

	private NoreService noreService;
	private LauneService launeService;
	private SuirService suirService;
    private IQLService iqlService;
    private QuerySummaryManagerService querySummaryManagerService;
    private IndexingService indexingService;


	/**
	 * Empty Constructor.
	 */
	public IDOLService() { }

	/**
	 * Constructs an IDOL Connection with the provided details. You can use the same connection details.
	 *
	 * @param	idolConnectionDetails	AciConnectionDetails to use for all IDOL connections
	 */
	public IDOLService(AciConnectionDetails idolConnectionDetails) {
		if (idolConnectionDetails == null)
			throw new IllegalArgumentException("idolConnectionDetails must not be null");
		// Each role gets its own copy, so later changes to one role's details do not affect the
		// others.
		_queryConnectionDetails =  new AciConnectionDetails(idolConnectionDetails);
		_userConnectionDetails = new AciConnectionDetails(idolConnectionDetails);
		_categoryConnectionDetails = new AciConnectionDetails(idolConnectionDetails);
	}

	/**
	 * Constructs an IDOL Connection with separate details for the query, user and category connections. If you would like to use the same connection details, please
	 * use <code>public IDOLService(AciConnectionDetails idolConnectionDetails)</code> instead.
	 *
	 * @param	queryConnectionDetails		AciConnectionDetails to use for all Query-related connections
	 * @param	userConnectionDetails		AciConnectionDetails to use for all User-related connections
	 * @param	categoryConnectionDetails	AciConnectionDetails to use for all Category-related connections
	 */
	public IDOLService(AciConnectionDetails queryConnectionDetails, AciConnectionDetails userConnectionDetails, AciConnectionDetails categoryConnectionDetails) {
		if (queryConnectionDetails == null)
			throw new IllegalArgumentException("queryConnectionDetails must not be null");
		if (userConnectionDetails == null)
			throw new IllegalArgumentException("userConnectionDetails must not be null");
		if (categoryConnectionDetails == null)
			throw new IllegalArgumentException("categoryConnectionDetails must not be null");

		_queryConnectionDetails = new AciConnectionDetails(queryConnectionDetails);
		_userConnectionDetails = new AciConnectionDetails(userConnectionDetails);
		_categoryConnectionDetails = new AciConnectionDetails(categoryConnectionDetails);
	}

	/**
	 * Sets the EncryptionDetails to be used by subsequent ACI Actions
	 * @param	encryptionDetails	The EncryptionDetails to use
	 */
	public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
		// A null argument is ignored, so the BTEA default or the last value set stays in use.
		if (encryptionDetails != null)
			_encryptionDetails = encryptionDetails;
	}

	/**
	 * Returns the EncryptionDetails that is currently in use.
	 * @return	The EncryptionDetails that is currently in use.
	 */
	public EncryptionDetails getEncryptionDetails() {
		return _encryptionDetails;
	}

	/**
	 * Changes how IDOLService will call QueryService.Query. By default, IDOLService will call it by reference.
	 *
	 * @param callDocsByReference	Set to 'true' if you wish for this IDOLService to call the Query command
	 * by reference.
	 */
	public void setCallDocsByReference(boolean callDocsByReference) {
		this.callDocsByReference = callDocsByReference;
	}

	/**
	 * Returns if IDOLService will call Query by Reference.
	 *
	 * @return	isCallDocsByReference
	 */
	public boolean isCallingDocsByReference() {
		return callDocsByReference;
	}

	/**
	 * Change the value of the IdxContent accessor tag in the returned list of DocContent objects while using
	 * IDOLService. By ONLY using IDOLService (and its related functionality object), you can now be sure that
	 * IdxContent parameter is used when accessing the data from the results of the Query object
	 * <p>
	 * Ex.<code>
	 * <br>&nbsp;&nbsp;&nbsp;<b>List listDocs = queryDocs.getResponseData();</b>
	 * <br>&nbsp;&nbsp;&nbsp;ListIterator li=listReferences.listIterator();
	 * <br>&nbsp;&nbsp;&nbsp;String referenceID;
	 * <br>&nbsp;&nbsp;&nbsp;while (li.hasNext()){
	 * <br>&nbsp;&nbsp;&nbsp;&nbsp;DocContent dc = (DocContent)litr.next();
	 * <br>&nbsp;&nbsp;&nbsp;&nbsp;<b>String doc = (String)dc.get("CONTENT");</b>
	 * <br>&nbsp;&nbsp;&nbsp;}
	 * </code>
	 *
	 * @param	resultIdxContentTagName	detailed documentation within each of the function
	 */
    public void setResultIdxContentTagName(String resultIdxContentTagName){
        _resultIdxContentTagName=resultIdxContentTagName;
    }

	/**
	 * View the AciAction to see if IdxContent is returned in the correct tag related to it.
	 *
	 * @return	resultIdxContentTagName
	 */
    public String getResultIdxContentTagName(){
        return _resultIdxContentTagName;
    }

	/**
	 * Sets the AciConnectionDetails to connect to query server
	 *
	 * @param	queryConnectionDetails	the details to use
	 */
	public void setQueryConnectionDetails(AciConnectionDetails queryConnectionDetails) {

		// A null argument is ignored, so the current details stay in place. The details are
		// copied, so later changes made by the caller do not reach this object. Services already
		// created keep the details they were built with.
		if (queryConnectionDetails != null)
			_queryConnectionDetails = new AciConnectionDetails(queryConnectionDetails);
	}

	/**
	 * A copy is returned, so changing it does not alter the details this object uses.
	 */
	public AciConnectionDetails getQueryConnectionDetails() {
		return new AciConnectionDetails(_queryConnectionDetails);
	}

	/**
	 * Sets the AciConnectionDetails to connect to user server
	 *
	 * @param	userConnectionDetails	the details to use
	 */
	public void setUserConnectionDetails(AciConnectionDetails userConnectionDetails) {
		if (userConnectionDetails != null)
			_userConnectionDetails = new AciConnectionDetails(userConnectionDetails);
	}

	public AciConnectionDetails getUserConnectionDetails() {
		return new AciConnectionDetails(_userConnectionDetails);
	}

	/**
	 * Sets the AciConnectionDetails to connect to category server
	 *
	 * @param	categoryConnectionDetails	the details to use
	 */
	public void setCategoryConnectionDetails(AciConnectionDetails categoryConnectionDetails) {
		if (categoryConnectionDetails != null)
			_categoryConnectionDetails = new AciConnectionDetails(categoryConnectionDetails);
	}

	public AciConnectionDetails getCategoryConnectionDetails() {
		return new AciConnectionDetails(_categoryConnectionDetails);
	}

	/**
	 * Returns an ArrayList (String) of Databases in this IDOL Server instance
	 * @return ArrayList (String) of Databases in this IDOL Server instance
	 * @throws AciException thrown if ArrayList could not be retrieved
	 */
	public ArrayList getDatabases() throws AciException {
		return getQueryInstance().getDatabases();
	}

	/**
	 * Returns an ArrayList (DatabaseDetails) of DatabaseDetails in this IDOL Server instance
	 * @return ArrayList (DatabaseDetails) of Databases in this IDOL Server instance
	 * @throws AciException thrown if ArrayList could not be retrieved
	 */
	public ArrayList getDatabaseDetails() throws AciException {
		return getQueryInstance().getDatabaseDetails();
	}

	/**
	 * Returns an ArrayList (String) of all Languages available in this IDOL server
	 * @return      ArrayList (String) of all Languages available in this IDOL server
	 * @throws AciException thrown if ArrayList could not be retrieved
	 */
	public ArrayList getLanguages() throws AciException {
		return getQueryInstance().getLanguages();
	}

	/**
	 * Returns an ArrayList (LanguageDetails) of all Languages available in this IDOL server
	 * @return	ArrayList (LanguageDetails) of all Languages available in this IDOL server
	 * @throws	AciException	thrown if ArrayList could not be retrieved
	 */
	public ArrayList getLanguageDetails() throws AciException {
		return getQueryInstance().getLanguageDetails();
	}

	/**
	 * Returns an ArrayList (String) of the security types
	 * @return	ArrayList (String) of the security types
	 * @throws	AciException	thrown if ArrayList could not be retrieved
	 */
	public ArrayList getSecurityTypes() throws AciException {
		return getQueryInstance().getSecurityTypes();
	}

	/**
	 * Returns the port of the Index Server in IDOL, fetching it from the query server if the stored port is not valid
	 * @return	The index port in IDOL
	 * @throws	AciException	thrown if the port could not be retrieved
	 */
	public int getIndexPort() throws AciException {
		// The default of -1, or any value outside the TCP port range 0..65535, makes the port be
		// fetched from the query server. The fetched port is cached for later calls.
		if (indexPort < 0 || indexPort > 65535)
			indexPort = getQueryInstance().getIndexPort();
		return indexPort;
	}

	/**
	 * An out-of-range value stored here makes the next getIndexPort call fetch the port from the
	 * server again.
	 */
	public void setIndexPort(int indexPort) {
		this.indexPort = indexPort;
	}

	/**
	 * Functionalities served by the same server role share one service instance. For example, the
	 * agent, collaboration, profiling and user functionalities all return the same object.
	 */
	public AgentFunctionality useAgentFunctionality(){
		return getUserInstance();
	}

	public ChannelsFunctionality useChannelsFunctionality(){
		return getCategoryInstance();
	}

	public ClusteringFunctionality useClusteringFunctionality(){
		return getCategoryInstance();
	}

	public CollaborationFunctionality useCollaborationFunctionality(){
		return getUserInstance();
	}

	public ConceptRetrievalFunctionality useConceptRetrievalFunctionality(){
		return getQueryInstance();
	}

	public HyperlinkingFunctionality useHyperlinkingFunctionality(){
		return getQueryInstance();
	}

	public LiteRetrievalFunctionality useLiteRetrievalFunctionality(){
		return getQueryInstance();
	}

	public ParametricRetrievalFunctionality useParametricRetrievalFunctionality(){
		return getQueryInstance();
	}

	public ProfilingFunctionality useProfilingFunctionality(){
		return getUserInstance();
	}

	public TaxonomyFunctionality useTaxonomyFunctionality(){
		return getCategoryInstance();
	}

	public UserFunctionality useUserFunctionality(){
		return getUserInstance();
	}

    public IQLFunctionality useIQLFunctionality() throws AciException{
        return getIQLInstance();
    }
        
    public QuerySummaryManagerFunctionality useQuerySummaryManagerFunctionality() throws AciException{
        return getQuerySummaryManagerInstance();
    }

    public IndexingFunctionality useIndexingFunctionality() throws AciException{
        return getIndexingInstance();
    }

	public String toString() {
		StringBuffer sbIDOL = new StringBuffer(200);
		sbIDOL.append("This IDOLService is currently set to use the following connections:\n");

		sbIDOL.append("Query - \n");
		sbIDOL.append(getQueryConnectionDetails().toString());


		sbIDOL.append("User - \n");
		sbIDOL.append(getUserConnectionDetails().toString());

		sbIDOL.append("Category - \n");
		sbIDOL.append(getCategoryConnectionDetails().toString());

		return sbIDOL.toString();
	}

	/**
	 * Each service is built once, on first use, and takes the encryption, by-reference and tag
	 * settings current at that moment. Calling the setters after that does not change a service
	 * that already exists.
	 */
	private NoreService getUserInstance(){
		if (noreService == null){
			noreService = new NoreService(getUserConnectionDetails());
			noreService.setEncryptionDetails(getEncryptionDetails());
			noreService.setCallDocsByReference(isCallingDocsByReference());
            noreService.setResultIdxContentTagName(getResultIdxContentTagName());
		}

		return noreService;
	}

	private LauneService getCategoryInstance(){
		if (launeService == null){
			launeService = new LauneService(getCategoryConnectionDetails());
			launeService.setEncryptionDetails(getEncryptionDetails());
			launeService.setCallDocsByReference(isCallingDocsByReference());
            launeService.setResultIdxContentTagName(getResultIdxContentTagName());
		}

		return launeService;
	}

	private SuirService getQueryInstance(){
		if (suirService == null){
			suirService = new SuirService(getQueryConnectionDetails());
			suirService.setEncryptionDetails(getEncryptionDetails());
			suirService.setCallDocsByReference(isCallingDocsByReference());
            suirService.setResultIdxContentTagName(getResultIdxContentTagName());
		}

		return suirService;
	}
    private IQLService getIQLInstance() throws AciException {
        if (iqlService == null){
            // This also creates the query service and may ask the server for the index port, so it
            // can throw AciException.
            iqlService = new IQLService(getQueryConnectionDetails(), useConceptRetrievalFunctionality(), getIndexPort());
            iqlService.setEncryptionDetails(getEncryptionDetails());
            iqlService.setResultIdxContentTagName(getResultIdxContentTagName());
        }

        return iqlService;
    }
    private QuerySummaryManagerService getQuerySummaryManagerInstance() throws AciException {
        if (querySummaryManagerService == null){
            querySummaryManagerService = new QuerySummaryManagerService(getQueryConnectionDetails(), useConceptRetrievalFunctionality(), getIndexPort());
            querySummaryManagerService.setEncryptionDetails(getEncryptionDetails());
            querySummaryManagerService.setResultIdxContentTagName(getResultIdxContentTagName());
        }

        return querySummaryManagerService;
    }
    private IndexingService getIndexingInstance() throws AciException {
        if (indexingService == null){
            AciConnectionDetails connectionDetails = getQueryConnectionDetails();
            // The indexing service uses the query server's protocol and host together with the
            // index port. It does not receive encryption details or a tag name.
            indexingService = new IndexingService(connectionDetails.getProtocol(),connectionDetails.getHost(), getIndexPort());
        }

        return indexingService;
    }

    public String expandQuery(String searchTerm,List IQL_Results) {
            return createQueryFromIQLResponse(searchTerm, IQL_Results);
    }

    // Replaces each search term matched by a concept rule with a bracketed list of the rule concepts.
    private static String createQueryFromIQLResponse(String searchterm, List list) {

            // A null or empty rule list returns the search term unchanged.
            if (list == null || list.isEmpty()) return searchterm;

            // Spaces, brackets, colons and braces separate search terms. Only whole terms found in
            // this table can be expanded by a rule keyword.
            String[] searchTerms = searchterm.split("[ ():{}]+");
            Hashtable tokens = new Hashtable();
            for (int i = 0; i < searchTerms.length; i++) {
                    tokens.put(searchTerms[i], "");
            }

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                    IQLRule rule = (IQLRule) iterator.next();
                    // Rules that are not concept rules never contribute to the expansion.
                    if (rule instanceof ConceptIQLRule) {
                            ArrayList keywords = rule.getKeywords();
                            Iterator itKeywords = keywords.iterator();

                            String keyword;
                            while (itKeywords.hasNext()) {
                                    if (tokens.containsKey(keyword = (String) itKeywords.next())) {
                                            String concept = ((ConceptIQLRule) rule).getQueryString();
                                        // The rule's keyword CSV is used when the rule has no
                                        // query string.
                                        if (concept == null || concept.length() == 0) {
                                            concept = rule.getKeywordCSV();
                                        }

                                        String value;
                                        // When several concept rules match the same keyword, their
                                        // concepts are joined with ", ". A concept equal to the
                                        // whole current value is stored once instead of being
                                        // appended.
                                        if (!(value = (String) tokens.get(keyword)).equals("") && !value.equals(concept)) {
                                                    tokens.put(keyword, value + ", " + concept);
                                            } else {
                                                    tokens.put(keyword, concept);
                                            }
                                    }
                            }
                    }
            }

            // The iteration order of the Hashtable is unspecified, so the entries reach
            // replaceList in no fixed order. The shifting step below does not depend on that
            // order.
            Iterator itTokens = tokens.keySet().iterator();
            ArrayList replaceList = new ArrayList();

            while (itTokens.hasNext()) {
                    String keyword = (String) itTokens.next();
                    String value = (String) tokens.get(keyword);
                    // An empty value means no concept rule matched this term, so the term is left
                    // unchanged.
                    if (value.length() == 0) continue;

                    int indexof;
                    // The search restarts just past each match, so each occurrence of a keyword is
                    // recorded once. Matches inside a longer word are rejected by getLoneIndex.
                    for (int fromindex = 0; (indexof = getLoneIndex(searchterm, keyword, fromindex)) != -1; fromindex = indexof + keyword.length())
                                    replaceList.add(new LocationReplace(indexof, indexof + keyword.length(), value));
            }

            StringBuffer temp = new StringBuffer();
            for (int i = 0; i < replaceList.size(); i++) {
                    temp.delete(0, temp.length());

                    LocationReplace lreplace = (LocationReplace) replaceList.get(i);
                    temp.append(searchterm.substring(0,lreplace.startIndex));
                    temp.append('(');
                    temp.append(lreplace.replace);
                    temp.append(')');
                    temp.append(searchterm.substring(lreplace.endIndex));

                    //All the above to swap the substring from the replace list

                    int diff = lreplace.endIndex-lreplace.startIndex;

                    // Each splice changes the string's length, so every entry that starts at or
                    // after the replaced span is moved by the replacement's length plus 2 for the
                    // brackets, minus the span's length. For example, in "cat dog", replacing
                    // "cat" at [0,3] with "feline" gives "(feline) dog", and "dog" moves from
                    // [4,7] by 6+2-3=5 to [9,12]. Entries before the span keep their indices, so
                    // the entries can be applied in any order.
                    for (int j = 0; j < replaceList.size(); j++) {
                            LocationReplace lrx = (LocationReplace) replaceList.get(j);
                            if (lrx.startIndex >= lreplace.endIndex) {
                                    lrx.startIndex+=lreplace.replace.length()+2-diff;
                                    lrx.endIndex+=lreplace.replace.length()+2-diff;
                            }
                    }
                    // From here on, every remaining entry's indices refer to this updated string.
                    searchterm=temp.toString();
            }
            return searchterm;
    }

    // Returns the index of the first target in source from fromindex that is bounded by non-letters, or -1 if none is.
    public static int getLoneIndex(String source, String target, int fromindex) {
            int indexof = source.indexOf(target, fromindex);

            if (indexof == -1)
                    return -1;

            int before = indexof - 1;
            int after = indexof + target.length();

            // Only letters count as part of a word, so digits, punctuation and string edges all
            // bound a match. For example, "cat" matches in "cat1" but not in "cats".
            if (before >= 0 && Character.isLetter(source.charAt(before))) {
                    return getLoneIndex(source, target, indexof + 1);
            }

            if (after < source.length() && Character.isLetter(source.charAt(after))) {
                    return getLoneIndex(source, target, indexof + 1);

            }
            return indexof;
    }

    /**
     * The IQL service is created on first use, and the rules it returns are applied to this same
     * search term.
     */
    public String expandQuery(String searchterm) throws AciException {
        IQLFunctionality qfunc = useIQLFunctionality();
        IQLQuery iquery = new IQLQuery();
        iquery.setConceptString(searchterm);
        ArrayList rules = qfunc.getMatchingRules(iquery);
        return expandQuery(searchterm, rules);

    }
}
