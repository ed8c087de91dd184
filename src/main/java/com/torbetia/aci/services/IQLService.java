package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ConceptIQLRule;
import com.torbetia.aci.businessobjects.ConceptQuery;
import com.torbetia.aci.businessobjects.Document;
import com.torbetia.aci.businessobjects.IQLFieldMatch;
import com.torbetia.aci.businessobjects.IQLQuery;
import com.torbetia.aci.businessobjects.IQLRule;
import com.torbetia.aci.businessobjects.ManualIQLRule;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.IndexingException;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of {@link IQLFunctionality}. This implementation is
 * responsible for performing IQL actions against the ACI server.
 */
class IQLService extends AciService implements IQLFunctionality {

	/** Standard commons logging object */
	private final Log log = LogFactory.getLog(IQLService.class);

	/** End of line character for DRE IDX records */
	private static final String NEW_LINE = "\n";

	/** Equals character for DRE IDX records */
	private static final String EQUALS = "=";

	/** Start of a DRE IDX field value */
	private static final String FIELD_VALUE_START = "=\"";

	/** End of a DRE IDX field value */
	private static final String FIELD_VALUE_END = "\"\n";

	/** Prefix for generated rule references */
	private static final String RULE_REF_PREFIX = "IQLRULE_";

	/** Custom DRE IDX field Prefix */
	private static final String CUSTOM_FIELD_PREFIX = "CUSTOM_";

	/** IQL Rule keywords field name */
	private static final String KEYWORD_FIELD_NAME = "KEYWORDS";

	/** IQL type field name */
	private static final String TYPE_FIELD_NAME = "TYPE";

	/** IQL query field name */
	private static final String QUERY_FIELD_NAME = "STOREDQUERY";

	/** Number of documents field name */
	private static final String NUMDOCS_FIELD_NAME = "NUMDOCS";

	/** Language type field name */
	private static final String LANGUAGE_TYPE_FIELD_NAME = "LANGTYPE";

	/** Document title field name */
	private static final String DOC_TITLE_FIELD_NAME = "DOCTITLE";

	/** Document summary field name */
	private static final String DOC_SUMMARY_FIELD_NAME = "DOCSUMMARY";

	/** Document Reference field name */
	private static final String DOC_REF_FIELD_NAME = "DOCREF";

	/** Field name for the rule's "use all terms" flag */
	private static final String USE_ALL_TERMS_FIELD_NAME = "USEALLTERMS";

	/** Comparison string for manual rules */
	private static final String MANUAL_TYPE = "manual";

	/** Comparison string for concept rules */
	private static final String CONCEPT_TYPE = "concept";

	/** Maximum number of rules to return */
	private static final int MAX_NUM_RULES = 99999;

	/** Concept retrieval service used for queries and content retrieval */
	private final ConceptRetrievalFunctionality retrievalFun;

	/** The name of the IQL rules database */
	private String rulesEnsembleName = "IQLRules";

	/** Indexing service for indexing (dreadd, dredelete, etc.) */
	private final IndexingService indexingService;

	/**
	 * Creates a new {@link IQLService} instance, using the specified
	 * information.
	 * 
	 * @param idolDetails
	 *            The details necessary to connect to an ACI Server
	 * @param retrievalFun
	 *            An instance of a Concept Retrival service
	 * @param indexPort
	 *            The port the IDOL server listens for indexing commands on
	 */
	public IQLService(AciConnectionDetails idolDetails, ConceptRetrievalFunctionality retrievalFun, int indexPort) {
		super(idolDetails);
		this.retrievalFun = retrievalFun;
		// Indexing goes to the same protocol and host but on the separate index port, using the
		// connection's character encoding.
		this.indexingService = new IndexingService(idolDetails.getProtocol(), idolDetails.getHost(), indexPort);
		indexingService.setIndexEncoding(idolDetails.getCharacterEncoding());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#getRule(java.lang.String)
	 */
	public IQLRule getRule(String title) throws AciException {

		// Every lookup fetches the whole rule list and scans it for the title.
		ArrayList ruleList = getRuleList();
		return findRuleInRuleList(title, null, ruleList);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#getRuleByReference(java.lang
	 * .String)
	 */
	public IQLRule getRuleByReference(String reference) throws AciException {
		IQLRule rule = null;
		if (reference != null) {
			ArrayList doGetContentParameters = new ArrayList();
			doGetContentParameters.add(new ActionParameter("DatabaseMatch", getRulesEnsembleName()));
			doGetContentParameters.add(new ActionParameter("OutputEncoding", "UTF8"));
			doGetContentParameters.add(new ActionParameter("Print", "all"));
			ArrayList ruleDoc = new ArrayList();
			ruleDoc.add(new Document(reference));

			ResultList resultList = null;
			try {
				resultList = retrievalFun.getContent(ruleDoc, doGetContentParameters);
			} catch (IDOLException idole) {
				log.error("IDOLException caught while getting content.", idole);
			}

			// Documents might not have been added to the IDOL database yet,
			// they might be
			// in the queue, so wait then try again.
			if (resultList == null || resultList.getDocumentCount() == 0) {
				try {
					// A rule just sent to dreAdd may still be waiting in the indexing queue, so an
					// empty or failed first fetch is retried once after 500 ms. An IDOLException
					// from the retry is not caught here and reaches the caller.
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					log.error("Interrupted while waiting...", ie);
				}

				resultList = retrievalFun.getContent(ruleDoc, doGetContentParameters);
			}

			if (resultList.getDocumentCount() > 0) {
				ResultDocument ruleDocument = (ResultDocument) resultList.getDocuments().get(0);
				rule = buildRuleFromDocument(ruleDocument);
			}
		}
		return rule;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torbetia.aci.services.IQLFunctionality#getRuleList()
	 */
	public ArrayList getRuleList() throws AciException {

		ArrayList doListParameters = new ArrayList();
		doListParameters.add(new ActionParameter("DatabaseMatch", getRulesEnsembleName()));
		// Text "*" with AnyLanguage lists every rule in the rules database regardless of language,
		// capped at MAX_NUM_RULES.
		doListParameters.add(new ActionParameter("MaxResults", MAX_NUM_RULES));
		doListParameters.add(new ActionParameter("OutputEncoding", "UTF8"));
		doListParameters.add(new ActionParameter("Print", "all"));
		doListParameters.add(new ActionParameter("Text", "*"));
		doListParameters.add(new ActionParameter("AnyLanguage", "true"));

		ResultList ruleDocumentsList = retrievalFun.doQuery(doListParameters);

		ArrayList ruleList = new ArrayList();

		Iterator itRuleDocuments = ruleDocumentsList.iterator();

		while (itRuleDocuments.hasNext()) {
			IQLRule rule = buildRuleFromDocument((ResultDocument) itRuleDocuments.next());
			if (rule != null) {
				ruleList.add(rule);
			}
		}

		return ruleList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#createRule(com.torbetia.aci
	 * .businessobjects.IQLRule)
	 */
	public IQLRule createRule(IQLRule rule) throws AciException {

		// process created using the following
		// rule must be a valid rule and has a reference (or minimally a title)
		// for to be able to be added (has to be created/updated)

		if (rule != null && (rule.getReference() != null || rule.getTitle() != null)) {
			// first see if the reference does not exist (ie not valid creates
			// one)
			if (!StringUtils.strValid(rule.getReference())) {
				// can only create a reference if title exists
				// now create a unique reference using reference must be unique

				// retrieve list of existing rules
				ArrayList ruleList = getRuleList();

				// create a default reference based upon title
				int num = 0;
				// The reference is URL-encoded before the uniqueness check, so it is compared
				// against stored references in encoded form.
				String ref = URLEncode(RULE_REF_PREFIX + rule.getTitle());

				// to test if unique
				IQLRule tryRule = findRuleInRuleList(null, ref, ruleList);
				// The first candidate is the prefix plus the title. Each clash then appends a
				// counter starting at 0, e.g. title "News" gives IQLRULE_News, then IQLRULE_News0,
				// then IQLRULE_News1.
				while (tryRule != null) {
					ref = URLEncode(RULE_REF_PREFIX + rule.getTitle() + num++);
					tryRule = findRuleInRuleList(null, ref, ruleList);
				}
				// should generate unique reference (as long as goes below
				// MAX_INT rules)
				rule.setReference(ref);
			}

			ArrayList params = new ArrayList();
			// The rule's language type is passed to dreAdd so the record is indexed under that
			// language.
			params.add(new ActionParameter("LanguageType", rule.getLanguageType()));

			try {
				// added above we are able to "update" the reference by means of
				// Dreadd.
				indexingService.dreAdd(convertIQLRuleToIDX(rule), params);
			} catch (IndexingException ie) {
				// Indexing failures reach callers as AciException.
				throw new AciException(ie);
			}
		}

		return rule;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#updateRule(com.torbetia.aci
	 * .businessobjects.IQLRule)
	 */
	public IQLRule updateRule(IQLRule rule) throws AciException {

		if (rule != null && (rule.getReference() != null || rule.getTitle() != null)) {
			// With no reference, the rule is looked up by title to reuse its reference. If no rule
			// has that title, createRule generates a new one.
			if (rule.getReference() == null || rule.getReference().equals("")) {
				IQLRule oldRule = getRule(rule.getTitle());
				if (oldRule != null) {
					rule.setReference(oldRule.getReference());
				}
			}
		}

		return createRule(rule);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#deleteRule(com.torbetia.aci
	 * .businessobjects.IQLRule)
	 */
	public void deleteRule(IQLRule rule) throws AciException {

		// process delete using the following

		if (rule != null && (rule.getReference() != null || rule.getTitle() != null)) {

			// first see if the reference does not exist
			if (!StringUtils.strValid(rule.getReference())) {
				// can only delete a reference if title exists
				// .. try and retrieve the reference from the title
				IQLRule oldRule = getRule(rule.getTitle());
				// If no stored rule has this title, the reference stays empty and nothing is
				// deleted.
				if (oldRule != null) {
					rule.setReference(oldRule.getReference());
				}
			}

			// must have a reference that is valid by now
			if (StringUtils.strValid(rule.getReference())) {
				ArrayList params = new ArrayList();
				params.add(new ActionParameter("docs", URLEncode(rule.getReference())));
				params.add(new ActionParameter("DREdbname", getRulesEnsembleName()));

				try {
					indexingService.dreDelete(params);
				} catch (IndexingException ie) {
					throw new AciException(ie);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#getMatchingRules(com.torbetia
	 * .aci.businessobjects.IQLQuery)
	 */
	public ArrayList getMatchingRules(IQLQuery query) throws AciException {
		ArrayList queryParameters = convertIQLQueryToActionParameters(query);
		queryParameters.add(new ActionParameter("OutputEncoding", "UTF8"));
		// LanguageType is sent only when the query sets a non-empty value.
		if (StringUtils.strValid(query.getLanguageType())) {
			queryParameters.add(new ActionParameter("LanguageType", query.getLanguageType()));
		}

		ResultList matchingRuleDocumentsList = retrievalFun.doQuery(queryParameters);

		ArrayList ruleList = new ArrayList();

		Iterator itRuleDocuments = matchingRuleDocumentsList.iterator();

		while (itRuleDocuments.hasNext()) {
			IQLRule rule = buildRuleFromDocument((ResultDocument) itRuleDocuments.next());
			if (rule != null) {
				ruleList.add(rule);
			}
		}

		return ruleList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#getRuleResults(com.torbetia
	 * .aci.businessobjects.IQLRule, java.util.ArrayList)
	 */
	public ResultList getRuleResults(IQLRule rule, ArrayList queryParameters) throws AciException {
		ResultList ruleResultList = new ResultList();

		// Manual rules return their stored documents without querying. Concept rules run their
		// query. Any other rule type yields an empty result list.
		if (rule instanceof ManualIQLRule) {
			ruleResultList.setDocuments(((ManualIQLRule) rule).getResultDocuments());
		} else if (rule instanceof ConceptIQLRule) {
			// The rule's query parameters are appended to a copy of the list the caller passed in,
			// so the caller's list is left as it was.
			queryParameters = (queryParameters == null) ? new ArrayList() : new ArrayList(queryParameters);
			queryParameters.addAll(convertIQLRuleToActionParameters((ConceptIQLRule) rule));
			queryParameters.add(new ActionParameter("OutputEncoding", "UTF8"));

			if (StringUtils.strValid(rule.getLanguageType())) {
				queryParameters.add(new ActionParameter("LanguageType", rule.getLanguageType()));
			}

			ResultList queryResults = retrievalFun.doQuery(queryParameters);
			ruleResultList.setDocuments(queryResults.getDocuments());
		}

		return ruleResultList;
	}

	public ResultList getRuleResults(IQLRule rule) throws AciException {
		return getRuleResults(rule, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#getQueryResults(com.torbetia
	 * .aci.businessobjects.IQLQuery, java.util.ArrayList)
	 */
	public ResultList getQueryResults(IQLQuery query, ArrayList extraQueryParameters) throws AciException {
		ArrayList matchingRulesList = getMatchingRules(query);
		ResultList ruleResults = new ResultList();
		if (!matchingRulesList.isEmpty()) {
			// Only the first rule, in the order the rules query returned them, supplies results.
			ruleResults = getRuleResults((IQLRule) matchingRulesList.get(0), extraQueryParameters);
		}

		return ruleResults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#getAllQueryResults(com.torbetia
	 * .aci.businessobjects.IQLQuery, java.util.ArrayList)
	 */
	public ResultList getAllQueryResults(IQLQuery query, ArrayList extraQueryParameters) throws AciException {
		ArrayList matchingRulesList = getMatchingRules(query);

		ResultList queryResults = new ResultList();
		int matchingRuleCnt = matchingRulesList.size();

		if (matchingRuleCnt > 0) {
			// Results of every matching rule are concatenated in rule order, and documents found
			// by several rules appear more than once.
			queryResults = getRuleResults((IQLRule) matchingRulesList.get(0), extraQueryParameters);

			for (int ruleIdx = 1; ruleIdx < matchingRuleCnt; ruleIdx++) {
				ResultList additionalRuleResults = getRuleResults((IQLRule) matchingRulesList.get(ruleIdx), extraQueryParameters);
				queryResults.addDocuments(additionalRuleResults.getDocuments());
			}
		}

		return queryResults;
	}

	public ResultList getQueryResults(IQLQuery query) throws AciException {
		return getQueryResults(query, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torbetia.aci.services.IQLFunctionality#setRulesEnsembleName(java.lang
	 * .String)
	 */
	public void setRulesEnsembleName(String databaseName) {
		// The new name applies to all later listing, matching, adding and deleting of rules.
		rulesEnsembleName = databaseName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torbetia.aci.services.IQLFunctionality#getRulesEnsembleName()
	 */
	public String getRulesEnsembleName() {
		return rulesEnsembleName;
	}

	/**
	 * Converts a ConceptIQLRule into a list of ActionParameters.
	 * 
	 * @param rule
	 *            ConceptIQLRule to convert to ActionParameters
	 * @return ArrayList ActionParameters
	 */
	private ArrayList convertIQLRuleToActionParameters(ConceptIQLRule rule) {
		ConceptQuery query = rule.getQuery();
		ArrayList parameters = new ArrayList();

		if (query != null) {
			parameters.add(new ActionParameter("Text", query.getConceptString()));
			parameters.add(new ActionParameter("MaxResults", query.getNumResults()));
			parameters.add(new ActionParameter("MinScore", query.getThreshold()));
			parameters.add(new ActionParameter("OutputEncoding", "utf-8"));
			parameters.add(new ActionParameter("Print", "all"));

		}

		return parameters;
	}

	/**
	 * Converts an IQLQuery into a list of ActionParameters for querying the
	 * rules database.
	 */
	private ArrayList convertIQLQueryToActionParameters(IQLQuery query) {
		ArrayList parameters = new ArrayList();

		parameters.add(new ActionParameter("Text", query.getConceptString()));
		parameters.add(new ActionParameter("DatabaseMatch", getRulesEnsembleName()));
		parameters.add(new ActionParameter("OutputEncoding", "utf-8"));
		parameters.add(new ActionParameter("Print", "all"));

		String fieldText = query.getFieldTextString(KEYWORD_FIELD_NAME, CUSTOM_FIELD_PREFIX);
		if (StringUtils.strValid(fieldText)) {
			parameters.add(new ActionParameter("FieldText", fieldText));
		}

		return parameters;
	}

	/**
	 * Builds and returns an IQLRule from a {@link ResultDocument}.
	 * 
	 * @param ruleDocument
	 *            the rule document
	 * @return The built {@link IQLRule}
	 */
	private IQLRule buildRuleFromDocument(ResultDocument ruleDocument) {
		IQLRule rule = null;

		// get rule type
		String type = ruleDocument.getContentFieldValue(TYPE_FIELD_NAME, "");
		// The TYPE field decides the rule subclass. A missing or unknown type gives null, which
		// getRuleList and getMatchingRules drop.
		if (type.equals(MANUAL_TYPE)) {
			rule = new ManualIQLRule();
			// A missing or non-numeric NUMDOCS counts as 0, so no result documents are rebuilt.
			int nDocCnt = StringUtils.atoi(ruleDocument.getContentFieldValue(NUMDOCS_FIELD_NAME, ""), 0);

			HashMap fields = ruleDocument.getContentFields();

			// Per-document fields are stored with the document index as a suffix, as written by
			// convertIQLRuleToIDX. For example, DOCTITLE1 is the title of document 1.
			for (int nDocIdx = 0; nDocIdx < nDocCnt; nDocIdx++) {
				ResultDocument doc = new ResultDocument();
				doc.setTitle(ruleDocument.getContentFieldValue(DOC_TITLE_FIELD_NAME + nDocIdx, ""));
				doc.setSummary(ruleDocument.getContentFieldValue(DOC_SUMMARY_FIELD_NAME + nDocIdx, ""));
				doc.setDocReference(ruleDocument.getContentFieldValue(DOC_REF_FIELD_NAME + nDocIdx, ""));

				Iterator it = fields.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					// don't add common items we do individual (title, summary,
					// ref)
					if (!key.equalsIgnoreCase(DOC_TITLE_FIELD_NAME + nDocIdx) && !key.equalsIgnoreCase(DOC_SUMMARY_FIELD_NAME + nDocIdx)
							&& !key.equalsIgnoreCase(DOC_REF_FIELD_NAME + nDocIdx)) {

						String sDocIdx = ("" + nDocIdx).trim();
						String value = fields.get(key) == null ? null : fields.get(key).toString();

						// Other fields carrying exactly this index have the suffix stripped, e.g.
						// AUTHOR0 becomes content field AUTHOR on document 0, but AUTHOR10 does not.
						int nSuffixStart = key.length() - sDocIdx.length();
						if (key.endsWith(sDocIdx) && nSuffixStart > 0 && !Character.isDigit(key.charAt(nSuffixStart - 1))) {
							key = key.substring(0, nSuffixStart);
							doc.addContentField(key, value);
						}
					}
				}

				((ManualIQLRule) rule).addResultDocument(doc);
			}
		} else if (type.equals(CONCEPT_TYPE)) {
			rule = new ConceptIQLRule();
			((ConceptIQLRule) rule).parseQueryFromIDXField(ruleDocument.getContentFieldValue(QUERY_FIELD_NAME, ""));

		}

		if (rule != null) {
			rule.setReference(ruleDocument.getDocReference());
			rule.setTitle(ruleDocument.getTitle());
			// DRECONTENT holds the concept string written in the #DRECONTENT section of the IDX
			// record.
			rule.setConceptString(ruleDocument.getContentFieldValue("DRECONTENT", ""));

			// now set keywords
			rule.setKeywords(new CSVTokenizer(ruleDocument.getContentFieldValue(KEYWORD_FIELD_NAME, ""), " ").asList());

			rule.setLanguageType(ruleDocument.getContentFieldValue(LANGUAGE_TYPE_FIELD_NAME, ""));
			// A missing or unparseable flag reads as false.
			rule.setUsingAllTerms(StringUtils.atob(ruleDocument.getContentFieldValue(USE_ALL_TERMS_FIELD_NAME, ""), false));

			// now set any custom fields
			Iterator contentFields = ruleDocument.getContentFields().keySet().iterator();

			while (contentFields.hasNext()) {
				String fieldName = (String) contentFields.next();
				// The prefix check ignores case, using the default locale. The prefix is removed,
				// so CUSTOM_REGION becomes a field match named REGION, the inverse of what
				// convertIQLRuleToIDX writes.
				if (fieldName.toUpperCase(Locale.getDefault()).startsWith(CUSTOM_FIELD_PREFIX)) {
					String shortFieldName = fieldName.substring(CUSTOM_FIELD_PREFIX.length(), fieldName.length());
					rule.addFieldMatch(new IQLFieldMatch(shortFieldName, ruleDocument.getContentFieldValue(fieldName, "")));
				}
			}
		}

		return rule;
	}

	/**
	 * Returns an IQLRule as a String formatted in IDX syntax.
	 * 
	 * @param rule
	 *            The IQL rule to convert.
	 * @return The formatted string
	 */
	private String convertIQLRuleToIDX(IQLRule rule) {

		StringBuffer sbRuleIdx = new StringBuffer(120);
		// The reference must be non-null here. It is trimmed, while the title is written as it
		// stands.
		sbRuleIdx.append("#DREREFERENCE ").append(rule.getReference().trim()).append(NEW_LINE);
		sbRuleIdx.append("#DRETITLE ").append(rule.getTitle()).append(NEW_LINE);
		sbRuleIdx.append("#DREDBNAME ").append(getRulesEnsembleName()).append(NEW_LINE);

		// Append keywords
		sbRuleIdx.append(outputFieldString(KEYWORD_FIELD_NAME, rule.getKeywordCSV()));

		// append the languageType
		sbRuleIdx.append(outputFieldString(LANGUAGE_TYPE_FIELD_NAME, rule.getLanguageType()));

		// append the usingall terms
		sbRuleIdx.append(outputFieldString(USE_ALL_TERMS_FIELD_NAME, rule.isUsingAllTerms() + ""));

		// if manual append the type, number of documents and the title, summary
		// ref and custom fields
		if (rule instanceof ManualIQLRule) {
			// If the saved ruled is a manual rule, append the defined documents
			// to the Idx
			// append the type
			sbRuleIdx.append(outputFieldString(TYPE_FIELD_NAME, MANUAL_TYPE));

			ArrayList definedDocuments = ((ManualIQLRule) rule).getResultDocuments();

			// append number of documents
			sbRuleIdx.append(outputFieldString(NUMDOCS_FIELD_NAME, definedDocuments.size() + ""));

			Iterator itDefinedDocuments = definedDocuments.iterator();
			int nDocIdx = 0;
			while (itDefinedDocuments.hasNext()) {

				ResultDocument document = (ResultDocument) itDefinedDocuments.next();

				// write documents title
				sbRuleIdx.append(outputFieldString(DOC_TITLE_FIELD_NAME + nDocIdx, document.getTitle()));
				// write the documents summary
				sbRuleIdx.append(outputFieldString(DOC_SUMMARY_FIELD_NAME + nDocIdx, document.getSummary()));
				// write the documents reference
				sbRuleIdx.append(outputFieldString(DOC_REF_FIELD_NAME + nDocIdx, document.getDocReference()));

				HashMap fields = document.getContentFields();

				Iterator it = fields.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					// don't add common items we do individual (title, summary,
					// ref)
					if (!key.equalsIgnoreCase(DOC_TITLE_FIELD_NAME) && !key.equalsIgnoreCase(DOC_SUMMARY_FIELD_NAME)
							&& !key.equalsIgnoreCase(DOC_REF_FIELD_NAME)) {
						String value = (String) fields.get(key);

						// append manual field
						sbRuleIdx.append(outputFieldString(key + nDocIdx, value));
					}
				}

				nDocIdx++;
			}// end append manual rules documents

		} else if (rule instanceof ConceptIQLRule) {
			// append the type
			sbRuleIdx.append(outputFieldString(TYPE_FIELD_NAME, CONCEPT_TYPE));

			sbRuleIdx.append(outputFieldString(QUERY_FIELD_NAME, ((ConceptIQLRule) rule).writeIDXQueryFieldValue()));
		}// end manual rule processing

		// Now append any matching fields
		Iterator matchs = rule.getFieldMatchs().iterator();
		while (matchs.hasNext()) {
			IQLFieldMatch match = (IQLFieldMatch) matchs.next();
			// Field matches are stored with the CUSTOM_ prefix so buildRuleFromDocument can tell
			// them apart from the rule's own fields.
			sbRuleIdx.append(outputFieldString(CUSTOM_FIELD_PREFIX + match.getName(), match.getValue()));
		}

		// add the rules content text
		sbRuleIdx.append("#DRECONTENT" + "\n").append(rule.getConceptString()).append(NEW_LINE).append(NEW_LINE);

		// append the "enddocument" flag
		sbRuleIdx.append("#DREENDDOC").append(NEW_LINE);

		// append the "end data reference" flag
		sbRuleIdx.append("#DREENDDATAREFERENCE").append(NEW_LINE).append(NEW_LINE);

		return (sbRuleIdx.toString());
	}

	/**
	 * returns an IQLRule by matching against a list of given parameters.
	 * 
	 * @param title
	 *            The title to match with (any rule with this title will be
	 *            considered a match)
	 * @param reference
	 *            The reference to match with (any rule with this reference will
	 *            be considered a match)
	 * @param ruleList
	 *            The available rules
	 * 
	 * @return The first matching IQLRule, or null if no rule was found
	 */
	private IQLRule findRuleInRuleList(String title, String reference, ArrayList ruleList) {

		IQLRule returnVal = null;
		// cannot have an "empty" match against all (title or reference must be
		// not null)
		if (ruleList != null && (title != null || reference != null)) {
			for (int nLoop = 0; nLoop < ruleList.size(); nLoop++) {
				Object obj = ruleList.get(nLoop);
				if (obj instanceof IQLRule) {
					IQLRule rule = (IQLRule) obj;

					String ruleTitle = rule.getTitle();
					// A null criterion is ignored. When both are given, a rule must match both.
					if (title == null || (ruleTitle != null && ruleTitle.equals(title))) {
						// either its in reference or its null (overrides any
						// title passed in)
						String ruleRef = rule.getReference();
						if (reference == null || (ruleRef != null && ruleRef.equals(reference))) {
							// The first matching rule in the list wins.
							returnVal = rule;
							break;
						}
					}
				}
			}
		}

		return returnVal;
	}

	/**
	 * Returns a field string for the Idx file.
	 * 
	 * @param fieldName
	 *            name of the field.
	 * @param fieldValue
	 *            value of the field.
	 * @return A string representing an IDX field.
	 */
	private String outputFieldString(String fieldName, String fieldValue) {
		// Produces one IDX field line, e.g. ("NUMDOCS", "2") gives #DREFIELD NUMDOCS="2" and a
		// newline. A null value is written as the text null.
		return "#DREFIELD " + fieldName + FIELD_VALUE_START + fieldValue + FIELD_VALUE_END;
	}
}
