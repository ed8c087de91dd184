/*
 * Wraps ACI actions sent to one server as Java calls. Each public method builds an AciAction with
 * a fixed action name and ActionParameter entries, runs it through executeAction from AciService,
 * and walks the returned AciResponse tree by tag name. Query, suggest, content and list calls pass
 * the response through checkResponse and then buildResultListFromAciResponse. Parametric and tag
 * methods turn autn:field and autn:value elements into lists or a ParametricFieldValueSet. The
 * status getters each send their own GetStatus through doGetStatus and read one section of the
 * reply, so no status is cached between them.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.DatabaseDetails;
import com.torbetia.aci.businessobjects.LanguageDetails;
import com.torbetia.aci.businessobjects.ParametricFieldValue;
import com.torbetia.aci.businessobjects.ParametricFieldValueSet;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.SecurityType;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Declares no fields of its own, so connection details come only from the AciService constructors
 * these forward to.
 */
class SuirService extends AciService implements ConceptRetrievalFunctionality, HyperlinkingFunctionality, LiteRetrievalFunctionality, ParametricRetrievalFunctionality {
    public SuirService(){
        super();
    }

    public SuirService(AciConnectionDetails aciServiceDetails) {
        super(aciServiceDetails);
    }

    public SuirService(String szHostName, int nAciPort) {
        super(szHostName, nAciPort);
    }

    /**
     * Sends the text as a single Text parameter, so no other query options go with it.
     */
    public ResultList doQuery(String sQueryText) throws SecurityInfoExpiredException, AciException, IDOLException {
        ArrayList queryParams = new ArrayList();
        queryParams.add(new ActionParameter("Text", sQueryText));
        return this.doQuery(queryParams);
    }

    /**
     * The caller's list becomes the action's whole parameter set, and a response error is thrown
     * before any result list is built.
     */
    public ResultList doQuery(ArrayList alQueryParameters) throws SecurityInfoExpiredException, AciException, IDOLException {
        AciAction queryAction = new AciAction("Query");
        queryAction.setParameters(alQueryParameters);
        return this.checkResponseAndBuildResultList(this.executeAction(queryAction));
    }

    /**
     * Same flow as doQuery but with action SuggestOnText; the list is passed as given, so any text
     * must already be in it.
     */
    public ResultList doSuggestOnText(ArrayList alQueryParameters) throws SecurityInfoExpiredException, AciException, IDOLException {
        AciAction queryAction = new AciAction("SuggestOnText");
        queryAction.setParameters(alQueryParameters);
        return this.checkResponseAndBuildResultList(this.executeAction(queryAction));
    }

    // Granular search methods

    public ResultList doQuery(String sQueryText, ArrayList alQueryParameters) throws SecurityInfoExpiredException, AciException, IDOLException {
        // A null list is replaced with a new one, but a supplied list gets Text appended to it in
        // place, so it still holds that entry afterwards and passing it again sends a second Text.
        if(alQueryParameters == null){
            alQueryParameters = new ArrayList();
        }
        alQueryParameters.add(new ActionParameter("Text", sQueryText));
        return this.doQuery(alQueryParameters);
    }

    // Other methods

    public ResultList doSuggest(ArrayList alDocuments) throws SecurityInfoExpiredException, AciException, IDOLException {
        // Passing null parameters lets the two-argument form create an empty list.
        return this.doSuggest(alDocuments, null);
    }

    public ResultList doSuggest(ArrayList alDocuments, ArrayList alSuggestParameters) throws SecurityInfoExpiredException, AciException, IDOLException {
        if(alSuggestParameters == null){
            alSuggestParameters = new ArrayList();
        }
        // Documents become one extra parameter from documentsToActionParameter, appended to the
        // caller's list when one is given; with null documents only the supplied parameters are
        // sent.
        if(alDocuments != null) {
            alSuggestParameters.add(this.documentsToActionParameter(alDocuments));
        }
        AciAction suggestAction = new AciAction("Suggest");
        suggestAction.setParameters(alSuggestParameters);
        return this.checkResponseAndBuildResultList(this.executeAction(suggestAction));
    }

    public ResultList getContent(ArrayList alDocuments) throws SecurityInfoExpiredException, AciException, IDOLException {
        return this.getContent(alDocuments, null);
    }

    /**
     * Mirrors doSuggest with action GetContent, with the same null handling and the same append to
     * the caller's list.
     */
    public ResultList getContent(ArrayList alDocuments, ArrayList alGetContentParameters) throws SecurityInfoExpiredException, AciException, IDOLException {
        if(alGetContentParameters == null){
            alGetContentParameters = new ArrayList();
        }
        if(alDocuments != null) {
            alGetContentParameters.add(this.documentsToActionParameter(alDocuments));
        }
        AciAction getContentAction = new AciAction("GetContent");
        getContentAction.setParameters(alGetContentParameters);
        return this.checkResponseAndBuildResultList(this.executeAction(getContentAction));
    }

    public ResultList doList() throws AciException, IDOLException {
        return this.doList(null);
    }

    public ResultList doList(ArrayList alListParameters) throws AciException, IDOLException {
        AciAction doListAction = new AciAction("List");
        // The list is handed to setParameters even when null, which is what doList() does.
        doListAction.setParameters(alListParameters);
        return this.checkResponseAndBuildResultList(this.executeAction(doListAction));
    }

    /**
     * Asks GetTagNames for FieldType Parametric and returns the names as strings.
     */
    public ArrayList getParametricFieldNames() throws AciException, IDOLException {
        return this.getAvailableDocumentFields("Parametric");
    }

    public ArrayList getParametricFieldValues(String sFieldName, Hashtable restrictions, ArrayList alActionParameters) throws AciException, IDOLException {
        // getAvailableDocumentFieldValues does exactly as its name suggests; gets a list of possible values
        // for a supplied field
        return this.getAvailableDocumentFieldValues(sFieldName, restrictions, alActionParameters);
    }

    public ArrayList getQueryParametricFieldValues(String sFieldName, ArrayList alActionParameters) throws AciException, IDOLException {
        // With countDocuments false the returned list holds plain String values.
        return getQueryParametricFieldValues(sFieldName, alActionParameters, false);
    }

    public ArrayList getQueryParametricFieldValuesWithCount(String sFieldName, ArrayList alActionParameters) throws AciException, IDOLException {
        // With countDocuments true the list holds ParametricFieldValue objects carrying each
        // value's count instead of strings.
        return getQueryParametricFieldValues(sFieldName, alActionParameters, true);
    }

    public ParametricFieldValueSet getQueryParametricFieldsValuesWithCount(String sFieldNames, ArrayList alActionParameters) throws AciException, IDOLException {
        // Returns values grouped by field name; sFieldNames is sent unchanged as the FieldName
        // parameter.
        return getQueryParametricFieldsValues(sFieldNames, alActionParameters, true);
    }

    public ParametricFieldValueSet getQueryParametricFieldsValues(String sFieldNames) throws AciException, IDOLException {
        // Sends no extra parameters and asks for no counts; a null or invalid name means no
        // FieldName is sent at all.
        return getQueryParametricFieldsValues(sFieldNames, null, false);
    }

    private ParametricFieldValueSet getQueryParametricFieldsValues(String sFieldName, List alActionParameters, boolean countDocuments) throws AciException, IDOLException {
        AciAction getQueryTagValuesAction = new AciAction("GetQueryTagValues");
        // parameter validation
        if (StringUtils.strValid(sFieldName)) {
            getQueryTagValuesAction.setParameter(new ActionParameter("FieldName", sFieldName));
        }
        if (alActionParameters != null && !alActionParameters.isEmpty()) {
            // The cast needs an ArrayList at run time although the signature takes List; the
            // public callers here pass an ArrayList or null.
            getQueryTagValuesAction.setParameters((ArrayList) alActionParameters);
        }
        if (countDocuments) {
            // The count attribute is read in the loop below only when this flag is set.
            getQueryTagValuesAction.setParameter(new ActionParameter("DocumentCount", true));
        }
        AciResponse response = this.executeAction(getQueryTagValuesAction);
        // Errors surface here, before any parsing starts.
        this.checkResponse(response);
        //build Dictionary
        ParametricFieldValueSet pfvs = new ParametricFieldValueSet();
        // Walks each autn:field sibling, reading autn:name, autn:number_of_values and the optional
        // autn:total_values, which becomes 0 when absent.
        AciResponse acirField = response.findFirstOccurrence("autn:field");
        while (acirField != null) {
            AciResponse acirTagValues;
            String fieldName = acirField.findFirstOccurrence("autn:name").getValue();
            // Check for empty values
            int numberOfValues = StringUtils.atoi(acirField.findFirstOccurrence("autn:number_of_values").getValue(), 0);
            AciResponse acirTotalValues = acirField.findFirstOccurrence("autn:total_values");
            int totalValues = (acirTotalValues == null) ? 0 : StringUtils.atoi(acirTotalValues.getValue(), 0);
            // numberOfValues is stored as reported, not as the number of entries added below,
            // since empty values are skipped.
            pfvs.setNumberOfValues(fieldName, numberOfValues);
            pfvs.setTotalValues(fieldName, totalValues);

            // A field reporting zero values still gets one null entry so it shows up in the set;
            // for example, number_of_values 0 skips the value loop entirely.
            if(numberOfValues == 0) {
                pfvs.addValue(fieldName, null);
            } else {
                acirTagValues = acirField.findFirstOccurrence("autn:value");
                while(acirTagValues != null){
                    String fieldValue = acirTagValues.getValue();
                    if(StringUtils.strValid(fieldValue)) {
                        if(countDocuments){
                            // For example, count "42" gives a ParametricFieldValue with 42, while
                            // without DocumentCount each value is stored with -1.
                            int docCnt = StringUtils.atoi(acirTagValues.getAttribute("count"), 0);
                            pfvs.addValue(fieldName, new ParametricFieldValue(fieldValue, fieldName, docCnt));
                        }else{
                            pfvs.addValue(fieldName, new ParametricFieldValue(fieldValue, fieldName, -1));
                        }
                    }
                    acirTagValues = acirTagValues.next("autn:value");
                }
            }
            acirField = acirField.next("autn:field");
        }

        return pfvs;
    }

    public ArrayList getQueryParametricFieldValuesWithCount() throws AciException, IDOLException {
        // With no field name and no parameters, every field the server returns is flattened into
        // one list with counts.
        return getQueryParametricFieldValues(null, null, true);
    }

    /**
     * Sends the same request as the set-building method, but puts the values of all fields into
     * one flat list without field names, so a value found under two fields appears twice.
     */
    private ArrayList getQueryParametricFieldValues(String sFieldName, List alActionParameters, boolean countDocuments) throws AciException, IDOLException {
        AciAction getQueryTagValuesAction = new AciAction("GetQueryTagValues");
        // parameter validation
        if (StringUtils.strValid(sFieldName)) {
            getQueryTagValuesAction.setParameter(new ActionParameter("FieldName", sFieldName));
        }
        if (alActionParameters != null && !alActionParameters.isEmpty()) {
            getQueryTagValuesAction.setParameters((ArrayList) alActionParameters);
        }
        if (countDocuments) {
            getQueryTagValuesAction.setParameter(new ActionParameter("DocumentCount", true));
        }
        AciResponse response = this.executeAction(getQueryTagValuesAction);
        this.checkResponse(response);
        //build ArrayList
        ArrayList alTagValues = new ArrayList();
        AciResponse acirField = response.findFirstOccurrence("autn:field");
        while (acirField != null) {
            // Values are found with findFirstEnclosedOccurrence here, while the set-building
            // method uses findFirstOccurrence.
            AciResponse acirTagValues = acirField.findFirstEnclosedOccurrence("autn:value");
            while (acirTagValues != null) {
                String fieldValue = acirTagValues.getValue();
                if (StringUtils.strValid(fieldValue)) {
                    if(countDocuments){
                        int docCnt = StringUtils.atoi(acirTagValues.getAttribute("count"), 0);
                        // The element type depends on countDocuments: a two-argument
                        // ParametricFieldValue with no field name, or the raw String.
                        alTagValues.add(new ParametricFieldValue(fieldValue, docCnt));                
                    }else{
                        alTagValues.add(fieldValue);
                    }
                }
                acirTagValues = acirTagValues.next("autn:value");
            }
            acirField = acirField.next("autn:field");
        }
        return alTagValues;
    }

    public ArrayList getDocumentFieldsForType(String sType) throws AciException, IDOLException {
        // Same call as getAvailableDocumentFields.
        return this.getAvailableDocumentFields(sType);
    }

    public ArrayList getPossibleDocumentFieldValues(String sFieldName, Hashtable restrictions, ArrayList alActionParameters) throws AciException, IDOLException {
        // Same call as getAvailableDocumentFieldValues.
        return this.getAvailableDocumentFieldValues(sFieldName, restrictions, alActionParameters);
    }

    public ArrayList getAvailableDocumentFields(String sType) throws AciException, IDOLException {
        AciAction getTagNamesAction = new AciAction("GetTagNames");
        // A null or invalid type sends GetTagNames without FieldType.
        if(StringUtils.strValid(sType)){
            getTagNamesAction.setParameter(new ActionParameter("FieldType", sType));
        }
        AciResponse response = this.executeAction(getTagNamesAction);
        this.checkResponse(response);
        ArrayList alDocFields = new ArrayList();
        // Steps with the unfiltered next() from the first autn:name and keeps only siblings named
        // autn:name (case-insensitive), so other elements between them are passed over.
        AciResponse acirFieldName = response.findFirstOccurrence("autn:name");
        while(acirFieldName != null){
            if(acirFieldName.getName().equalsIgnoreCase("autn:name")){
                alDocFields.add(acirFieldName.getValue());
            }
            acirFieldName = acirFieldName.next();
        }
        return alDocFields;
    }

    public ArrayList getAvailableDocumentFieldValues(String sFieldName, Hashtable restrictions, ArrayList alActionParameters) throws AciException, IDOLException {
        AciAction getTagValuesAction = new AciAction("GetTagValues");
        if(StringUtils.strValid(sFieldName)){
            getTagValuesAction.setParameter(new ActionParameter("FieldName", sFieldName));
        }
        // Each pair becomes MATCH{value}:key+ and pairs are joined by AND+, in the Hashtable's
        // enumeration order, for example {a=x, b=y} can give MATCH{x}:a+AND+MATCH{y}:b+; a
        // non-String key or value throws ClassCastException, and an empty table still sends an
        // empty Restriction.
        if(restrictions != null){
            StringBuffer restrictionString = new StringBuffer();
            String key = null;
            String value = null;

            int i = 0;
            for(Enumeration restrictionKeys = restrictions.keys();(restrictionKeys.hasMoreElements());){
                if(i > 0){
                    restrictionString.append("AND+");
                }
                key = (String)restrictionKeys.nextElement();
                value = (String)restrictions.get(key);
                restrictionString.append("MATCH{");
                restrictionString.append(value);
                restrictionString.append("}:");
                restrictionString.append(key);
                restrictionString.append('+');
                i++;
            }
            getTagValuesAction.setParameter(new ActionParameter("Restriction", restrictionString.toString()));
        }
        // Extra parameters are applied only when the list has entries.
        if(alActionParameters != null && !alActionParameters.isEmpty()){
            getTagValuesAction.setParameters(alActionParameters);
        }
        AciResponse response = this.executeAction(getTagValuesAction);
        this.checkResponse(response);
        ArrayList alTagValues = new ArrayList();
        AciResponse acirField = response.findFirstOccurrence("autn:field");
        while (acirField != null) {
            AciResponse acirTagValues = acirField.findFirstOccurrence("autn:value");
            String value;
            while (acirTagValues != null){
                value = acirTagValues.getValue();
                // Values are de-duplicated across all fields with a linear contains and then
                // sorted in natural String order; fields with [b, a] and [a, c] give [a, b, c].
                if(!alTagValues.contains(value)) {
                    alTagValues.add(value);
                }
                acirTagValues = acirTagValues.next("autn:value");
            }
            acirField = acirField.next("autn:field");
        }
        Collections.sort(alTagValues);
        return alTagValues;
    }

    public ArrayList getSecurityTypes() throws AciException {
        ArrayList alSecurity = new ArrayList();
        // A null status response gives an empty list.
        AciResponse response = this.doGetStatus();
        if (response != null) {
            AciResponse acirSecurityTypes = response.findFirstOccurrence("security_settings");
            if(acirSecurityTypes != null ){
                AciResponse acirSecurity = acirSecurityTypes.findFirstOccurrence("security_type");
                while(acirSecurity != null){
                    // getTagValue is given "" as the default, so a security_type without a name
                    // tag becomes a SecurityType with an empty name.
                    alSecurity.add(new SecurityType(acirSecurity.getTagValue("name", "")));
                    acirSecurity = acirSecurity.next("security_type");
                }
            }
        }
        return alSecurity;
    }

    /**
     * Returns only the name of each language_type, as strings.
     */
    public ArrayList getLanguages() throws AciException {
        ArrayList alLanguages = new ArrayList();
        AciResponse response = this.doGetStatus();
        if (response != null) {
            AciResponse acirLanguageTypes = response.findFirstOccurrence("language_type_settings");
            if(acirLanguageTypes != null ){
                AciResponse acirLanguage = acirLanguageTypes.findFirstOccurrence("language_type");
                while(acirLanguage != null){
                    alLanguages.add(acirLanguage.getTagValue("name", ""));
                    acirLanguage = acirLanguage.next("language_type");
                }
            }
        }
        return alLanguages;
    }

     public ArrayList getLanguageDetails() throws AciException {
        ArrayList alLanguages = new ArrayList();
        AciResponse response = this.doGetStatus();
        if (response != null) {
            AciResponse acirLanguageTypes = response.findFirstOccurrence("language_type_settings");
            if(acirLanguageTypes != null ){
                AciResponse acirLanguage = acirLanguageTypes.findFirstOccurrence("language_type");
                while(acirLanguage != null){
                    String name = acirLanguage.getTagValue("name", "");
                    String language = acirLanguage.getTagValue("language", "");
                    String encoding = acirLanguage.getTagValue("encoding", "");
                    String documents = acirLanguage.getTagValue("documents", "");
                    String sections = acirLanguage.getTagValue("sections", "");

                    // Each count is parsed on its own, and one that fails to parse is 0. For
                    // example, documents "" with sections "7" gives 0 and 7.
                    long lDocuments = StringUtils.atol(documents, 0);
                    long lSections = StringUtils.atol(sections, 0);

                    // The five-argument LanguageDetails is used only when both language and
                    // encoding are non-empty; a language with no encoding falls back to the
                    // name-and-counts form.
                    if(!"".equals(language) && !"".equals(encoding)) {
                         alLanguages.add(new LanguageDetails(name, language, encoding, lDocuments, lSections));
                    } else {
                        alLanguages.add(new LanguageDetails(name, lDocuments, lSections));
                    }

                    acirLanguage = acirLanguage.next("language_type");
                }
            }
        }
        return alLanguages;
    }


     /**
      * Returns database names as strings, in the order their database elements appear in the
      * status reply.
      */
     public ArrayList getDatabases() throws AciException {
        ArrayList alLanguages = new ArrayList();
        AciResponse response = this.doGetStatus();
        if (response != null) {
            AciResponse acirDatabases = response.findFirstOccurrence("databases");
            if(acirDatabases != null ){
                AciResponse acirDatabase = acirDatabases.findFirstOccurrence("database");
                while(acirDatabase != null){
                    alLanguages.add(acirDatabase.getTagValue("name", ""));
                    acirDatabase = acirDatabase.next("database");
                }
            }
        }
        return alLanguages;
    }

     public ArrayList getDatabaseDetails() throws AciException {
        ArrayList alDatabases = new ArrayList();
        AciResponse response = this.doGetStatus();
        if (response != null) {
            AciResponse acirDatabases = response.findFirstOccurrence("databases");
            if(acirDatabases != null ){
                AciResponse acirDatabase = acirDatabases.findFirstOccurrence("database");
                while(acirDatabase != null){
                    String name = acirDatabase.getTagValue("name", "");
                    String documents = acirDatabase.getTagValue("documents", "");
                    String sections = acirDatabase.getTagValue("sections", "");
                    String internal = acirDatabase.getTagValue("internal", "");
                    String readonly = acirDatabase.getTagValue("readonly", "");

                    // Only a case-insensitive "true" sets a flag, so "TRUE" gives true while "yes"
                    // or a missing tag gives false.
                    boolean bInternal = (internal != null && internal.equalsIgnoreCase("true"));
                    boolean bReadonly = (readonly != null && readonly.equalsIgnoreCase("true"));

                    // Counts use atol with 0 as the default, as in getLanguageDetails.
                    long lDocuments = StringUtils.atol(documents, 0);
                    long lSections = StringUtils.atol(sections, 0);

                    alDatabases.add(new DatabaseDetails(name, lDocuments, lSections, bInternal, bReadonly));
                    acirDatabase = acirDatabase.next("database");
                }
            }
        }
        return alDatabases;
    }

    public AciResponse doGetStatus() throws AciException {
        AciAction getStatusAction = new AciAction("GetStatus");
        AciResponse response = this.executeAction(getStatusAction);
        // Errors reported in the response are swallowed here, so callers get the response even
        // when it holds an error and must cope with missing sections; AciException from
        // executeAction still propagates.
        try {
            this.checkResponse(response);
        } catch (IDOLException se) {
            // ignore
        }
        return response;
    }

    public int getIndexPort() throws AciException, NumberFormatException {
        // 9001 is returned when the status response is null or has no indexport element.
        int indexPort = 9001;
        AciResponse response = this.doGetStatus();
        if (response != null) {
            AciResponse acirIndexPort = response.findFirstOccurrence("indexport");
            if (acirIndexPort != null) {
                // Reads the indexport tag inside the indexport element; a non-numeric value throws
                // NumberFormatException to the caller, as declared.
                indexPort = Integer.parseInt(acirIndexPort.getTagValue("indexport"));
            }
        }
        return indexPort;
    }

    /**
     * Used by doQuery, doSuggestOnText, doSuggest, getContent and doList.
     */
    private ResultList checkResponseAndBuildResultList(AciResponse response) throws SecurityInfoExpiredException, AciException, IDOLException {
        // check for any problems in the response
        this.checkResponse(response);
        // if we're here then everything's okay. Therefore build a result list
        return this.buildResultListFromAciResponse(response);
    }

    private void checkResponse(AciResponse response) throws SecurityInfoExpiredException, IDOLException {
        // check for any problems in the response
        IDOLException idolException = IDOLResponseChecker.check(response);
        // A null result from the checker means no error; any returned exception is thrown, never
        // logged or returned.
        if (idolException != null) {
            // if it's a SecurityInfoExpiredException then rethrow it without wrapping it
            if(idolException instanceof SecurityInfoExpiredException) {
                SecurityInfoExpiredException securityInfoExpiredException = (SecurityInfoExpiredException) idolException;
                throw securityInfoExpiredException;
            } else throw idolException;
        }
    }
}
